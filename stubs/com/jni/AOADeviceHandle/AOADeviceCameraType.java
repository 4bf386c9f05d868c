// Stand-in for the borescope device's SDK (com.jni, com.jnibean): one format type the camera offers.
package com.jni.AOADeviceHandle;

public class AOADeviceCameraType {
    /** 1 MJPEG, 2 YUV, 3 NV12, 4 M420, 5 I420. */
    public int Type;

    @Override
    public String toString() {
        return "AOADeviceCameraType{" + Type + "}";
    }
}
