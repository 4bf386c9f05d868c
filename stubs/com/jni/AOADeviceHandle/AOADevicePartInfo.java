// Stand-in for the borescope device's SDK (com.jni, com.jnibean): one partition of the device disk.
package com.jni.AOADeviceHandle;

public class AOADevicePartInfo {
}
