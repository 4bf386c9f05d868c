// Stand-in for the borescope device's SDK (com.jni, com.jnibean): one frame interval a camera size offers.
package com.jni.AOADeviceHandle;

public class AOADeviceCameraInterval {
    /** In 100 ns units: 333333 is 30 frames a second. */
    public int Interval;

    @Override
    public String toString() {
        return "AOADeviceCameraInterval{" + Interval + "}";
    }
}
