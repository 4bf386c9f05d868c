/*
 * Pulls camera frames from a USB or Wi‑Fi device on a loop, turns each frame into a rotated and
 * zoom-cropped Bitmap, and posts it to a Handler for display. The same loop forwards the device's
 * physical photo, record and zoom buttons as Handler messages, and reports a drop to offline
 * through DeviceStatusDelegate. The latest frame is kept in mBitmap, which photo capture saves and
 * a recording timer feeds to the encoder. setLoopThreadRotationParametes must supply the Handler
 * and the shared AOADeviceCameraData before start(), since the loop reads both on every pass.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.renvenix.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.ixvovo.application.WDApplication;
import com.ixvovo.application.encoder.RecodeInstans;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.HomepageActivity;
import com.ixvovo.application.homepage.recoder.I4seasonRecoderInstanse;
import com.ixvovo.application.homepage.recoder.RecoderVideoRunable;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.pdfmake.thumbnails.ImgUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.videolan.libvlc.Media;

/**
 * 图像接收类
 */
public class LoopThreadRotation extends Thread {
    private static LoopThreadRotation instance;
    private static Lock mLock = new ReentrantLock();
    /**
     * Device status shared with the delegate. It starts at OFFLINE_STATUS, and the loop only ever
     * moves it from ONLINE_STATUS to OFFLINE_STATUS, so an offline report fires only after some
     * caller has set it to ONLINE_STATUS.
     */
    public int CURRENT_DEVICE_STATUS = 1;
    /**
     * ——————图像状态码———————
     */

    public static final int OFFLINE_STATUS = 1;                     //离线
    public static final int REFLASH_IMAGE_SHOW = 100;               //显示图像帧数据
    public static final int TAKE_VIDEO_RECODER_ERROR = 101;         //录制视频出错
    public static final int DEVICE_OFFLINE = 102;                     //设备断开连接

    public static final int IMAGE_ZOOM_SMALL = 301;                   //缩小函数
    public static final int IMAGE_ZOOM_BIG = 302;                   //放大函数

    public static final int ONLINE_STATUS = 0;                      //在线
    private DeviceStatusDelegate deviceStatusDelegate;
    private Handler mHandler;                                   //接口
    private AOADeviceCameraData aoaDeviceCameraData;        //设备摄像头数据
    private boolean mDevViceoFirstClick = true;

    private boolean isRunning = true;
    private boolean mIsStart = false;

    private Timer timer;
    /**
     * Newest decoded frame, written by the receive loop and read by takePhoto and the recording
     * timer on other threads.
     */
    private Bitmap mBitmap;
    private boolean IS_RECODEER = false;

    private finishRecoderInterface finishRecoderInterface;
    private String mVideoSavePath;
    private Media media;

    //单例模式
    private LoopThreadRotation() {
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing callers from each building one.
     */
    public static LoopThreadRotation getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new LoopThreadRotation();
            }
            mLock.unlock();
        }
        return instance;
    }

    /**
     * 设备状态委托
     */
    public void setDeviceStatusDelegate(DeviceStatusDelegate deviceStatusDelegate) {
        this.deviceStatusDelegate = deviceStatusDelegate;
    }

    /**
     * 设置接口，和AOA相机数据
     */
    public void setLoopThreadRotationParametes(Handler mHandler, AOADeviceCameraData aoaDeviceCameraData) {
        this.mHandler = mHandler;
        this.aoaDeviceCameraData = aoaDeviceCameraData;
    }

    @Override
    public void run() {
        mIsStart = true;
        while (true) {
            try {
                if (!isRunning) {
                    break;
                }
                acceptImageData();
            } catch (Exception e) {
                e.printStackTrace();
                LogWD.writeMsg(e);
            } catch (OutOfMemoryError error) {
                LogWD.writeMsg(error);
            }
        }
    }

    /**
     * 接收图像数据
     */
    private void acceptImageData() {
        LogWD.writeMsg(this, Log.VERBOSE,"请求画面");

        int errCode;
        if (!Constant.IS_WIFI_CAMERA) {                   //如果是USB设备
            // The call fills the shared aoaDeviceCameraData in place. The returned code picks the
            // branch below: above zero means a reply arrived, zero means nothing yet, below zero
            // means the link failed.
            errCode = UStorageDeviceCommandAPI.getInstance().cameraGet(aoaDeviceCameraData);
        } else {                                            //如果是wifi设备
            errCode = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(aoaDeviceCameraData);
        }
        LogWD.writeMsg(this, Log.VERBOSE,"请求画面 errCode: " + errCode);
        if (errCode > 0) {
            //如果没有数据
            if (aoaDeviceCameraData.data == null) {
                LogWD.writeMsg(this, Log.VERBOSE,"没有数据");
                // A short sleep keeps the loop from spinning when the device answers but sends no
                // image.
                SystemClock.sleep(10);

                //如果有数据
            } else {
                // Without a Handler there is nowhere to send button events or frames, so the whole
                // reply is dropped.
                if (mHandler == null) {
                    return;
                }

                //物理摄像头拍照
                if (aoaDeviceCameraData.take == 1) {
                    LogWD.writeMsg(this, Log.VERBOSE,"物理拍摄按键按下");
                    Message msg = Message.obtain();
                    msg.what = HomepageActivity.DEVICE_TAKE_PHOTO_CLICK;
                    mHandler.sendMessage(msg);
                }

                //物理摄像头录制
                if (aoaDeviceCameraData.take == 2) {
                    LogWD.writeMsg(this, Log.VERBOSE,"物理录制按键按下  ");
                    Message msg = Message.obtain();
                    msg.what = HomepageActivity.DEVICE_TAKE_VIDEO_CLICK;
                    mHandler.sendMessage(msg);
                }

                //画面缩小
                if (aoaDeviceCameraData.zoom == 1) {
                    LogWD.writeMsg(this, Log.VERBOSE,"缩小");
                    mHandler.sendEmptyMessage(IMAGE_ZOOM_SMALL);
                }
                //画面放大
                if (aoaDeviceCameraData.zoom == 2) {
                    LogWD.writeMsg(this, Log.VERBOSE,"放大");
                    mHandler.sendEmptyMessage(IMAGE_ZOOM_BIG);
                }
                //切换画面缩放比例
                if (aoaDeviceCameraData.zoom_change == 1) {
                    // Advances the shared ratio first, so the crop a few lines below already uses
                    // the new value in this same pass.
                    changeZoomRatio(FunctionSwitch.zoomRatio);
                    mHandler.sendEmptyMessage(IMAGE_ZOOM_BIG);
                }

                // A null result means the bytes did not decode, and the frame is skipped without
                // updating mBitmap.
                Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);
                if (bitmap == null) {
                    return;
                }
                bitmap = cuttingZoom(bitmap, FunctionSwitch.zoomRatio);
                mBitmap = bitmap;
                Constant.BITMAP_WIDTH = bitmap.getWidth();
                Constant.BITMAP_HEIGHT = bitmap.getHeight();
                Constant.mCurrentWidth = bitmap.getHeight();
                //录制视频
                videoRecorder(bitmap);
                Message msg = Message.obtain();
                msg.what = REFLASH_IMAGE_SHOW;
                msg.obj = bitmap;
                mHandler.sendMessage(msg);
            }

            //没有获取到视频数据   errCode=0
        } else if (errCode == 0) {
            SystemClock.sleep(20);

            //errCode<0   则代表有异常发生
        } else if (errCode < 0) {
            LogWD.writeMsg(this, 16, "wifi掉线");
            if (deviceStatusDelegate != null) {
                // Reports only on the online-to-offline edge, so repeated errors while already
                // offline do not call the delegate again. The 500 ms sleep then slows retries.
                if (CURRENT_DEVICE_STATUS == ONLINE_STATUS) {
                    CURRENT_DEVICE_STATUS = OFFLINE_STATUS;
                    deviceStatusDelegate.deviceStatusChange(OFFLINE_STATUS);
                }
            }
            SystemClock.sleep(500);
        }
    }

    /**
     * 将收到的data数据生成bitmap图像
     */
    public Bitmap byteToBitmap(byte[] data) {
        // inSampleSize 1 decodes at full resolution. CAMERA_ROTATE is applied afterwards as a
        // rotation in degrees; for example, 90 turns a 1920x1080 frame into 1080x1920.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        InputStream inputStream = new ByteArrayInputStream(data);
        SoftReference<Bitmap> bitmapReference = new SoftReference<>(BitmapFactory.decodeStream(inputStream, null, options));
        Bitmap bmp = bitmapReference.get();
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Constant.CAMERA_ROTATE == 0) {
            return bmp;
        } else {
            return rotateBitmap(bmp, Constant.CAMERA_ROTATE);
        }
    }

    /**
     * Rotates with a Matrix about the origin. createBitmap places the rotated result in a new
     * bitmap sized to its bounds. A null input, such as a failed decode, comes back as null.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        return newBM;
    }


    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public AOADeviceCameraData getAoaDeviceCameraData() {
        return aoaDeviceCameraData;
    }

    public void setAoaDeviceCameraData(AOADeviceCameraData aoaDeviceCameraData) {
        this.aoaDeviceCameraData = aoaDeviceCameraData;
    }

    public boolean ismIsStart() {
        return mIsStart;
    }

    /**
     * Saves the current mBitmap off the UI thread and posts the Boolean outcome as
     * TAKE_PHOTO_BACK. mHandler must already be set, or the send fails inside the worker thread.
     */
    public void takePhoto(final Context context) {
        new Thread() {
            @Override
            public void run() {
                boolean savePhotoSuccful = isSavePhotoSuccful(mBitmap, context);
                Message msg = Message.obtain();
                msg.what = HomepageActivity.TAKE_PHOTO_BACK;
                msg.obj = savePhotoSuccful;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Builds a file name from the current time formatted by getMsecTimeFromLong, with colons
     * swapped for underscores so the text is usable in a file name. A time watermark is drawn when
     * the TIME_STAMP preference is on, and it defaults to on. Any exception is caught and reported
     * as false.
     */
    public boolean isSavePhotoSuccful(Bitmap mBitmap, Context context) {
        try {
            String mSystemTime = System.currentTimeMillis() + "";
            long mlongSystemTime = Long.valueOf(mSystemTime).longValue();
            mSystemTime = UtilTools.getMsecTimeFromLong(mlongSystemTime);
            String mNewSystemTime = mSystemTime.replace(":", "_");


            File file = new File(AppPathInfo.getSaveCameraDataPath());
            if (!file.exists()) {
                UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
            }

            //设置是否打时间戳
            if (WDApplication.getInstance().getSpUtils().getBoolean(Constant.TIME_STAMP, true)) {
                mBitmap = FileUtil.AddTimeWatermark(mBitmap);
            }

            boolean isSaveSuc = false;
            // From Android Q onward the image goes through UtilTools.saveBitmap. Older versions
            // write straight to the save folder path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isSaveSuc = takePhoto2HightVersion(mNewSystemTime, mBitmap, context);
            } else {
                isSaveSuc = takePhoto2LowerVersion(mNewSystemTime, mBitmap, context);
            }

            LogWD.writeMsg(context, 16, "take photo save: " + isSaveSuc);
            return isSaveSuc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean takePhoto2LowerVersion(String mNewSystemTime, Bitmap mBitmap, Context context) {
        String SavePaths;
        SavePaths = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + mNewSystemTime + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(context, 16, "take photo savePath: " + SavePaths);
        LogWD.writeMsg(context, 16, "take photo creat savePath: " + UtilTools.createFileInfSdcard(SavePaths));
        boolean isSaveSuc = FileUtil.bytesToImageBitmap(mBitmap, SavePaths);
        if (isSaveSuc) {
            // Only a successful write is registered with the media database and stored as
            // LAST_SAVE_PATH.
            OperateLocalMedia.getInstance().updateMediaSqlite(context, SavePaths);
            WDApplication.getInstance().getSpUtils().putString(Constant.LAST_SAVE_PATH, SavePaths);
        }
        return isSaveSuc;
    }

    private boolean takePhoto2HightVersion(String mNewSystemTime, Bitmap mBitmap, Context context) {
        boolean isSaveSuc = UtilTools.saveBitmap(context, mBitmap, "Image_" + mNewSystemTime);
        if (isSaveSuc) {
            // The stored path is built the same way as the lower-version path, so LAST_SAVE_PATH
            // has one format on every Android version.
            String SavePaths = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + mNewSystemTime + Constant.SAVE_PHOTO_SUFFIX;
            OperateLocalMedia.getInstance().updateMediaSqlite(context, SavePaths);
            WDApplication.getInstance().getSpUtils().putString(Constant.LAST_SAVE_PATH, SavePaths);
        }
        return isSaveSuc;
    }

    /**
     * Starts a recording. It picks the output file, starts the encoder, then starts a timer that
     * pushes mBitmap to it. Stop it with sendFinishRecoder, which leads the encoder to call
     * onRecoderAddFrameFinish.
     */
    public void startSendRecoder(Context context) {
        String mSystemTime = System.currentTimeMillis() + "";
        long mlongSystemTime = Long.valueOf(mSystemTime).longValue();
        mSystemTime = UtilTools.getMsecTimeFromLong(mlongSystemTime);
        String mNewSystemTime = mSystemTime.replace(":", "_");

        // On Q and later the video is first written to the app's own Movies folder. An existing
        // file with the same name is deleted and an empty one created. The finish callback later
        // copies the file out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String mediaDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
            File file = new File(mediaDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            File destFile = new File(mediaDir, "Video_" + mNewSystemTime + Constant.SAVE_VIDEO_SUFFIX);
            if (destFile.exists()) {
                destFile.delete();
            }

            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mVideoSavePath = destFile.getAbsolutePath();
        } else {
            Constant.RECODER_VIDEO_PATH = mVideoSavePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + mNewSystemTime + Constant.SAVE_VIDEO_SUFFIX;
        }

        int width = Constant.RECODER_VIDEO_WIDTH;
        int height = Constant.RECODER_VIDEO_HEIGHT;
        String info = Build.MANUFACTURER + "_" + Build.MODEL;
        // On Google Pixel models with a 90 or 270 degree camera rotation, a configured 1080x1920
        // size is swapped. The encoder then gets width 1920 and height 1080.
        if ((Constant.CAMERA_ROTATE == 90 || Constant.CAMERA_ROTATE == 270)
                && Constant.RECODER_VIDEO_WIDTH == 1080 && Constant.RECODER_VIDEO_HEIGHT == 1920
                && info.contains("Google_Pixel")) {
            width = Constant.RECODER_VIDEO_HEIGHT;
            height = Constant.RECODER_VIDEO_WIDTH;
        }
        I4seasonRecoderInstanse.getInstance().startRecoder(width, height,
                false, false, mVideoSavePath, new RecoderVideoRunable.RecoderDelegate() {
                    @Override
                    public void onRecoderAddFrameFinish(boolean isRecodeSuc) {
                        // Stops the frame timer so no more frames are queued once the encoder has
                        // finished.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        IS_RECODEER = false;
                        LogWD.writeMsg(this, 16, "onRecoderAddFrameFinish: " + isRecodeSuc);
                        // From Android Q the video is written to app-private storage and copied
                        // out only after recording ends. The private file is deleted, and
                        // RECODER_VIDEO_PATH is pointed at the public save folder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            File file = new File(mVideoSavePath);
                            FileUtil.copyPrivateToPictures(context, file.getAbsolutePath(), file.getName());
                            file.delete();
                            Constant.RECODER_VIDEO_PATH = AppPathInfo.getSaveCameraDataPath() + File.separator + file.getName();
                        }
                        // The callback is the one stored by the most recent sendFinishRecoder
                        // call. If recording ends without that call, it may be null or left over
                        // from an earlier recording.
                        if (finishRecoderInterface != null) {
                            finishRecoderInterface.finish();
                        }
                    }
                });
        IS_RECODEER = true;
        // Cancels any timer left from an earlier recording so that two timers never push frames at
        // once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                videoRecorder(mBitmap);
            }
        };

        // Fires at once and then every 62 ms, which is about 16 frames per second. It repeats the
        // newest frame when the device delivers more slowly than that.
        timer.schedule(task, 0, 62);
    }

    /**
     * Passes a frame to the encoder only while Constant.IS_RECODER_VIDEO is set. It is called from
     * both the receive loop and the recording timer.
     */
    public void videoRecorder(Bitmap bitmap) {
        if (Constant.IS_RECODER_VIDEO) {
            Bitmap frame = bitmap;
            String info = Build.MANUFACTURER + "_" + Build.MODEL;
            // On a Pixel 3a with a 90 or 270 degree rotation and a 1080x1920 frame, the frame is
            // turned back by -90 degrees. This matches the width and height swap made when
            // recording started.
            if ((Constant.CAMERA_ROTATE == 90 || Constant.CAMERA_ROTATE == 270) && Constant.BITMAP_WIDTH == 1080 && Constant.BITMAP_HEIGHT == 1920 && info.contains("Google_Pixel 3a")) {
                frame = ImgUtil.rotateBitmapn(bitmap, -90);
            }
            RecodeInstans.getInstance().setFram(frame);
        }
    }

    /**
     * 结束录制
     */

    public void sendFinishRecoder(finishRecoderInterface finishRecoderInterface) {
        // The callback is stored before stopping, so it is in place when the encoder's finish
        // delegate runs. The timer is cancelled first so no frame is added after stopRecoder.
        this.finishRecoderInterface = finishRecoderInterface;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        IS_RECODEER = false;
        I4seasonRecoderInstanse.getInstance().stopRecoder();
    }

    /**
     * 录制结束的接口
     */

    public interface finishRecoderInterface {
        void finish();
    }

    public interface DeviceStatusDelegate {
        void deviceStatusChange(int status);
    }

    /**
     * Emulates digital zoom by cropping a centred region scale times the size and stretching it
     * back to full size. Example: 1920x1080 at 0.8 crops 1536x864 from offset (192, 108), then
     * scales by 1.25 both ways back to 1920x1080. A scale of exactly 1.0 returns the input
     * unchanged.
     */
    public static Bitmap cuttingZoom(Bitmap oriBitmap, float scale) {
        if (scale == 1.0f) {
            return oriBitmap;
        }
        // 获取这个图片的宽和高
        int width = oriBitmap.getWidth();
        int height = oriBitmap.getHeight();
        // 定义裁剪后的宽和高

        int cuttingWidth = (int) (width * scale);
        int cuttingHeight = (int) (height * scale);

        // 从中心对称裁剪，然后再缩放回原尺寸
        Bitmap cuttingBitmap = Bitmap.createBitmap(oriBitmap, (width - cuttingWidth) / 2, (height - cuttingHeight) / 2, cuttingWidth, cuttingHeight, null, false);
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / (float) cuttingWidth);
        float scaleHeight = ((float) height / (float) cuttingHeight);

        matrix.postScale(scaleWidth, scaleHeight);
        // 产生缩放后的Bitmap对象
        Bitmap resizeBitmap = Bitmap.createBitmap(cuttingBitmap, 0, 0, cuttingWidth, cuttingHeight, matrix, true);
        return resizeBitmap;
    }

    /**
     * 循环切换画面缩放比例：1.0 → 0.9 → 0.8 → 0.7 → 0.6 → 1.0
     */

    public void changeZoomRatio(float currentSize) {
        // Exact float comparisons. A ratio outside the five listed values matches nothing, so
        // zoomRatio is left unchanged and the cycle stops advancing.
        if (currentSize == 1.0f) {
            FunctionSwitch.zoomRatio = 0.9f;
        } else if (currentSize == 0.9f) {
            FunctionSwitch.zoomRatio = 0.8f;
        } else if (currentSize == 0.8f) {
            FunctionSwitch.zoomRatio = 0.7f;
        } else if (currentSize == 0.7f) {
            FunctionSwitch.zoomRatio = 0.6f;
        } else if (currentSize == 0.6f) {
            FunctionSwitch.zoomRatio = 1.0f;
        }
    }
}
