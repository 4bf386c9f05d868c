// Stand-in for the UVC camera library's helper (com.jiangdg.usbcamera): a plain USB camera. A camera counts as
// attached while Android's UsbManager lists a USB device; its pictures come from the device stand-in's frame source
// (com.jni.DeviceFrames). Device callbacks arrive on the main looper; capture and record results on worker threads.
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jni.DeviceFrames;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UVCCameraHelper {
    private static final String TAG = "UVCCameraHelper";
    /** Ten preview frames a second. */
    private static final int FRAME_INTERVAL_MS = 100;
    /** Recordings keep every second preview frame (five frames a second), as the MP4 encoder is slow. */
    private static final int RECORD_EVERY = 2;
    private static final int[][] SIZES = {{640, 480}, {1280, 720}, {1920, 1080}};

    private static UVCCameraHelper sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private USBMonitor mUSBMonitor;
    private CameraViewInterface mCameraView;
    private OnMyDevConnectListener mListener;
    private AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener;
    /** The device whose camera is open; null when none is. */
    private UsbDevice mDevice;
    private volatile boolean mOpened;
    private boolean mPreviewing;
    private int mWidth = SIZES[0][0];
    private int mHeight = SIZES[0][1];
    private volatile byte[] mLastFrame;
    private FrameRecorder mRecorder;
    private int mFrameCount;

    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            nextFrame();
        }
    };

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    private UVCCameraHelper() {
    }

    public static synchronized UVCCameraHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UVCCameraHelper();
        }
        return sInstance;
    }

    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        mCameraView = cameraView;
        mListener = listener;
        mUSBMonitor = new USBMonitor(activity.getApplicationContext(), new USBMonitor.OnDeviceListener() {
            @Override
            public void onAttach(UsbDevice device) {
                if (mListener != null) {
                    mListener.onAttachDev(device);
                }
            }

            @Override
            public void onDettach(UsbDevice device) {
                boolean connected = device.equals(mDevice);
                if (mListener != null) {
                    mListener.onDettachDev(device);
                }
                if (connected) {
                    closeCamera();
                    if (mListener != null) {
                        mListener.onDisConnectDev(device);
                    }
                }
            }
        });
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        mPreviewListener = listener;
    }

    public void registerUSB() {
        if (mUSBMonitor != null) {
            mUSBMonitor.register();
        }
    }

    public void unregisterUSB() {
        if (mUSBMonitor != null) {
            mUSBMonitor.unregister();
        }
    }

    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    public int getUsbDeviceCount() {
        return mUSBMonitor == null ? 0 : mUSBMonitor.getDeviceList().size();
    }

    /**
     * Connects to the index-th attached device: with USB permission held the camera opens, starts its preview on the
     * camera view and onConnectDev(device, true) follows; without it onConnectDev(device, false).
     */
    public void requestPermission(int index) {
        List<UsbDevice> devices = mUSBMonitor == null ? new ArrayList<UsbDevice>() : mUSBMonitor.getDeviceList();
        if (index < 0 || index >= devices.size()) {
            Log.w(TAG, "requestPermission(): no USB device " + index);
            return;
        }
        UsbDevice device = devices.get(index);
        // Never prompts the user here; the library's helper calls USBMonitor.requestPermission,
        // which shows the system permission dialog when permission is missing.
        boolean permitted = mUSBMonitor.hasPermission(device);
        if (permitted) {
            openCamera(device);
        } else {
            Log.w(TAG, "requestPermission(): no permission for " + device.getDeviceName());
        }
        postConnect(device, permitted);
    }

    public boolean isCameraOpened() {
        return mOpened;
    }

    public void closeCamera() {
        stopRecording();
        stopPreview();
        mOpened = false;
        mDevice = null;
        mLastFrame = null;
    }

    public void startPreview(CameraViewInterface cameraView) {
        mCameraView = cameraView;
        if (mOpened) {
            mPreviewing = true;
            startFrames();
        }
    }

    public void stopPreview() {
        mPreviewing = false;
    }

    public int getPreviewWidth() {
        return mWidth;
    }

    public int getPreviewHeight() {
        return mHeight;
    }

    /** The open camera's sizes; empty while no camera is open. */
    public List<Size> getSupportedPreviewSizes() {
        List<Size> sizes = new ArrayList<>();
        if (mOpened) {
            for (int[] size : SIZES) {
                sizes.add(new Size(size[0], size[1]));
            }
        }
        return sizes;
    }

    /** Disconnects the camera (onDisConnectDev) and reconnects it at the new size (onConnectDev). */
    public void updateResolution(int width, int height) {
        final UsbDevice device = mDevice;
        if (device == null) {
            Log.w(TAG, "updateResolution(): no camera open");
            return;
        }
        final boolean supported = isSupported(width, height);
        if (supported) {
            mWidth = width;
            mHeight = height;
        }
        closeCamera();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDisConnectDev(device);
                }
                if (supported) {
                    openCamera(device);
                }
                if (mListener != null) {
                    mListener.onConnectDev(device, supported);
                }
            }
        });
    }

    /** Writes the frame shown last (or a fresh one) as a JPEG at path; the listener hears on a worker thread. */
    public void capturePicture(final String path, final AbstractUVCCameraHandler.OnCaptureListener listener) {
        byte[] frame = mLastFrame;
        if (frame == null && mOpened) {
            frame = DeviceFrames.next(mWidth, mHeight);
        }
        if (frame == null) {
            Log.w(TAG, "capturePicture(): no frame to save");
            return;
        }
        final byte[] jpeg = frame;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(jpeg);
                } catch (IOException e) {
                    Log.w(TAG, "capturePicture(): can't write " + path, e);
                    return;
                }
                if (listener != null) {
                    listener.onCaptureResult(path);
                }
            }
        }, "uvc-capture").start();
    }

    public boolean isRecording() {
        return mRecorder != null;
    }

    /** Records the frames from now until stopRecording() as an MP4 at the params' path. */
    public void startRecording(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        if (!mOpened || mRecorder != null) {
            return;
        }
        mRecorder = new FrameRecorder(params.getRecordPath(), 1000 / (FRAME_INTERVAL_MS * RECORD_EVERY), listener);
        mRecorder.start();
        mFrameCount = 0;
        startFrames();
    }

    /** The file is finished on the recorder's thread, which then calls onRecordResult. */
    public void stopRecording() {
        if (mRecorder != null) {
            mRecorder.finish();
            mRecorder = null;
        }
    }

    public void release() {
        closeCamera();
        unregisterUSB();
        mMainHandler.removeCallbacks(mFrameTask);
        mUSBMonitor = null;
        mListener = null;
        mCameraView = null;
        mPreviewListener = null;
    }

    private void openCamera(UsbDevice device) {
        mDevice = device;
        mOpened = true;
        startPreview(mCameraView);
    }

    private void postConnect(final UsbDevice device, final boolean connected) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onConnectDev(device, connected);
                }
            }
        });
    }

    private static boolean isSupported(int width, int height) {
        for (int[] size : SIZES) {
            if (size[0] == width && size[1] == height) {
                return true;
            }
        }
        return false;
    }

    private void startFrames() {
        mMainHandler.removeCallbacks(mFrameTask);
        mMainHandler.post(mFrameTask);
    }

    /** One frame tick on the main looper; it runs while the camera is open and previewing or recording. */
    private void nextFrame() {
        if (!mOpened || (!mPreviewing && mRecorder == null)) {
            return;
        }
        byte[] jpeg = DeviceFrames.next(mWidth, mHeight);
        if (jpeg != null) {
            mLastFrame = jpeg;
            if (mRecorder != null && mFrameCount++ % RECORD_EVERY == 0) {
                mRecorder.add(jpeg);
            }
            if (mPreviewing) {
                showFrame(jpeg);
            }
        }
        mMainHandler.postDelayed(mFrameTask, FRAME_INTERVAL_MS);
    }

    private void showFrame(byte[] jpeg) {
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (frame == null) {
            return;
        }
        if (mPreviewListener != null) {
            mPreviewListener.onPreviewResult(toNv21(frame));
        }
        if (mCameraView != null) {
            mCameraView.showFrame(frame);
        }
    }

    private static byte[] toNv21(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
