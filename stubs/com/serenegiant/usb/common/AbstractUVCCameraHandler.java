// Stand-in for the UVC camera library's camera handler (com.serenegiant.usb.common): only its listener types are
// used; the stand-in's camera work is done by com.jiangdg.usbcamera.UVCCameraHelper.
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {

    private AbstractUVCCameraHandler() {
    }

    public interface OnPreViewResultListener {
        /** One preview frame as NV21 bytes. */
        void onPreviewResult(byte[] nv21Yuv);
    }

    public interface OnCaptureListener {
        void onCaptureResult(String picPath);
    }

    public interface OnEncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

        void onRecordResult(String videoPath);
    }
}
