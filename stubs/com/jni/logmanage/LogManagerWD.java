// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the SDK's log mask (0 off, 0xFFFFFF all on).
package com.jni.logmanage;

public class LogManagerWD {
    public static int LOG_SWITCH = 0;
}
