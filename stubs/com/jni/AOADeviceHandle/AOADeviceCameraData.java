// Stand-in for the borescope device's SDK (com.jni, com.jnibean): one camera frame with the key state that came with it.
package com.jni.AOADeviceHandle;

public class AOADeviceCameraData {
    /** JPEG bytes of the frame, null when there is none. */
    public byte[] data;
    /** Format type of the camera config the frame was taken with (1 MJPEG, 2 YUV, 5 I420). */
    public int type;
    /** Keys pressed since the last frame: 1 shutter, 2 record, 3 both, 0 none. */
    public int take;
    /** 1 zoom out, 2 zoom in, 0 none. */
    public int zoom;
    /** 1 when the zoom-ratio key was pressed. */
    public int zoom_change;
    /** Image filter mode; the stand-in has only mode 0. */
    public int mode;
}
