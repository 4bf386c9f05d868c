// Stand-in for the UVC camera library's video encoder (com.jiangdg.usbcamera): a worker thread that encodes the JPEG
// frames handed to it into an H.264 MP4 with JCodec, then reports the file through onRecordResult.
package com.jiangdg.usbcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.serenegiant.usb.common.AbstractUVCCameraHandler;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

final class FrameRecorder extends Thread {
    private static final String TAG = "FrameRecorder";
    private static final byte[] END = new byte[0];

    private final BlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<>();
    private final String mPath;
    private final int mFps;
    private final AbstractUVCCameraHandler.OnEncodeResultListener mListener;

    FrameRecorder(String path, int fps, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        super("uvc-recorder");
        mPath = path;
        mFps = fps;
        mListener = listener;
    }

    void add(byte[] jpeg) {
        mFrames.add(jpeg);
    }

    /** No more frames: the thread encodes what is queued, closes the file and reports it. */
    void finish() {
        mFrames.add(END);
    }

    @Override
    public void run() {
        File file = new File(mPath);
        SequenceEncoder encoder = null;
        int frames = 0;
        try {
            for (byte[] jpeg = mFrames.take(); jpeg != END; jpeg = mFrames.take()) {
                Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (frame == null) {
                    continue;
                }
                if (encoder == null) {
                    encoder = SequenceEncoder.createSequenceEncoder(file, mFps);
                }
                encoder.encodeNativeFrame(toPicture(frame));
                frame.recycle();
                frames++;
            }
            if (encoder != null) {
                encoder.finish();
            }
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, "recording " + mPath + " failed", e);
            frames = 0;
        }
        if (frames == 0) {
            file.delete();
            Log.w(TAG, "nothing recorded to " + mPath);
            return;
        }
        if (mListener != null) {
            mListener.onRecordResult(mPath);
        }
    }

    private static Picture toPicture(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        Picture picture = Picture.create(w, h, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0, j = 0; i < argb.length; i++) {
            int c = argb[i];
            rgb[j++] = (byte) (((c >> 16) & 0xff) - 128);
            rgb[j++] = (byte) (((c >> 8) & 0xff) - 128);
            rgb[j++] = (byte) ((c & 0xff) - 128);
        }
        return picture;
    }
}
