// Stand-in for the UVC camera library's camera chooser (com.serenegiant.usb): only the interface its host
// implements is used.
package com.serenegiant.usb;

public final class CameraDialog {

    private CameraDialog() {
    }

    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
