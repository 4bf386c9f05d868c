// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the camera's current format, size and frame interval.
package com.jni.AOADeviceHandle;

public class AOADeviceCameraConfig {
    public int wWidth;
    public int wHeight;
    public int bFormatType;
    /** In 100 ns units. */
    public int dwFrameInterval;

    public void SetWidth(int width) {
        wWidth = width;
    }

    public void SetHeight(int height) {
        wHeight = height;
    }

    public void SetFrameInterval(int interval) {
        dwFrameInterval = interval;
    }

    public void SetFormatType(int formatType) {
        bFormatType = formatType;
    }

    @Override
    public String toString() {
        return "AOADeviceCameraConfig{" + wWidth + "x" + wHeight + ", format=" + bFormatType + ", interval=" + dwFrameInterval + "}";
    }
}
