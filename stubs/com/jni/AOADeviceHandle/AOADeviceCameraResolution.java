// Stand-in for the borescope device's SDK (com.jni, com.jnibean): one resolution a camera format offers.
package com.jni.AOADeviceHandle;

public class AOADeviceCameraResolution {
    public int wWidth;
    public int wHeight;
    /** In 100 ns units. */
    public int dwDefaultFrameInterval;

    public void SetWidth(int width) {
        wWidth = width;
    }

    public void SetHeight(int height) {
        wHeight = height;
    }

    @Override
    public String toString() {
        return "AOADeviceCameraResolution{" + wWidth + "x" + wHeight + ", defaultInterval=" + dwDefaultFrameInterval + "}";
    }
}
