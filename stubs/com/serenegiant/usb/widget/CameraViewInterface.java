// Stand-in for the UVC camera library's camera view contract (com.serenegiant.usb.widget).
package com.serenegiant.usb.widget;

import android.graphics.Bitmap;
import android.view.Surface;

public interface CameraViewInterface {

    void setCallback(Callback callback);

    /** Shows one preview frame; called on the main thread. The view keeps the bitmap until the next one. */
    void showFrame(Bitmap frame);

    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }
}
