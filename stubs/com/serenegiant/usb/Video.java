// Stand-in for the UVC camera library's raw-frame holder (com.serenegiant.usb): keeps the latest raw YUV frame
// handed to it.
package com.serenegiant.usb;

public class Video {
    private static final Video INSTANCE = new Video();

    private byte[] mRawYuv;

    private Video() {
    }

    public static Video getInstance() {
        return INSTANCE;
    }

    public synchronized void setRawYuv(byte[] rawYuv) {
        mRawYuv = rawYuv;
    }
}
