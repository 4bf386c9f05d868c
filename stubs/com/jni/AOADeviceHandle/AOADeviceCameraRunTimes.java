// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the camera's run statistics.
package com.jni.AOADeviceHandle;

public class AOADeviceCameraRunTimes {
    /** Number of device starts. */
    public int StartTime;
    /** Minutes of use. */
    public int usedTimes;
}
