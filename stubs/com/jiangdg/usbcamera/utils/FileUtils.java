// Stand-in for the UVC camera library's file helper (com.jiangdg.usbcamera.utils). The stand-in keeps no file open
// between calls (pictures are written at once, recordings close in stopRecording/closeCamera), so releaseFile has
// nothing to close.
package com.jiangdg.usbcamera.utils;

public class FileUtils {

    private FileUtils() {
    }

    public static void releaseFile() {
    }
}
