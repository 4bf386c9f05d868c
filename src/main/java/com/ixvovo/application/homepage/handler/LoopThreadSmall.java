/*
 * A drawing thread that, while its running flag is set, requests one camera frame at a time from
 * the device command API, decodes it at half size and paints it at the surface's top-left corner.
 * Each drawn frame is also passed to the recorder singleton while recording is on.
 * startSendRecoder picks the output file and starts the recorder, sendFinishRecoder stops it, and
 * onRecoderAddFrameFinish is the recorder's callback on this object. A frame whose take flag is 1
 * is forwarded to the handler from setmHandler, which must be set before such a frame arrives.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.renvenix.UStorageDeviceCommandAPI;
import com.renvenix.logmanage.LogWD;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.homepage.HomepageActivity;
import com.ixvovo.application.homepage.recoder.I4seasonRecoderInstanse;
import com.ixvovo.application.homepage.recoder.RecoderVideoRunable;
import com.ixvovo.application.homepage.view.MicroscopeSurfaceView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.videolan.libvlc.Media;

/**
 * 小画面的循环绘制线程
 *
 */
public class LoopThreadSmall extends Thread implements RecoderVideoRunable.RecoderDelegate {
    private Media media;
    private SurfaceHolder surfaceHolder;
    private Context context;
    private Handler mHandler;
    private Paint paint;
    //相机数据
    private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();

    // 线程是否继续
    private volatile boolean isRunning;

    private int srceenWidth;
    private int srceenHeight;

    public LoopThreadSmall(SurfaceHolder surfaceHolder, Context context) {
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        isRunning = false;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        srceenWidth = windowManager.getDefaultDisplay().getWidth();
        srceenHeight = windowManager.getDefaultDisplay().getHeight();
        paint = new Paint();

    }

    @Override
    public void run() {
        // isRunning is volatile, so a setRunning(false) from another thread is seen here. A
        // failed frame ends only that frame.
        while (isRunning) {
            try {
                // Drawing happens under the holder's monitor, so other code that synchronizes on
                // the same holder waits for a whole frame.
                synchronized (surfaceHolder) {
                    doDraw();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取一帧相机数据并绘制
     */
    private void doDraw() {
        int errCode;
        // 获取相机数据
        LogWD.writeMsg(this, 8, "请求画面");
        // A single constant decides between the Wi-Fi and the wired request; both fill the same
        // reused data object.
        if (Constant.IS_WIFI_CAMERA) {
            errCode = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(aoaDeviceCameraData);
        } else {
            errCode = UStorageDeviceCommandAPI.getInstance().cameraGet(aoaDeviceCameraData);
        }
        // A nonzero error code drops the frame with no wait, so the loop asks again at once.
        if (errCode == 0) {
            if (aoaDeviceCameraData.data == null) {
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "没有数据");
                // With no bytes the loop sleeps 10 ms before the next request instead of spinning.
                SystemClock.sleep(10);
            } else {
                // The canvas is locked before the take check and the decode, so every return below
                // must post it when it is non-null.
                Canvas canvas = surfaceHolder.lockCanvas(null);
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "aoaDeviceCameraData.data.length：" + aoaDeviceCameraData.data.length);
                boolean take = aoaDeviceCameraData.take == 1;
                if (take) {
                    com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "物理拍摄按键按下");
                    Message message = Message.obtain();
                    message.what = HomepageActivity.DEVICE_TAKE_PHOTO_CLICK;
                    // The message carries the same object that every later camera request is
                    // given, not a copy.
                    message.obj = aoaDeviceCameraData;
                    mHandler.sendMessage(message);
                }
                Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);
                // An undecodable frame, or no canvas because the surface is gone, is skipped; a
                // locked canvas is still posted.
                if (bitmap == null || canvas == null) {
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                    return;
                }
                // The frame is handed to the recorder before it is drawn; videoRecorder adds it
                // only while recording is on.
                videoRecorder(bitmap);
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "转化完成");
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "width: " + bitmap.getWidth() + "---height" + bitmap.getHeight());
                // Clearing with SRC wipes the previous frame, because the half-size bitmap may not
                // cover the whole surface.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                //从surfaceView的(0,0)坐标开始绘制图片
                canvas.drawBitmap(bitmap, 0, 0, paint);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 录制视频的数据传递
     *
     * @param dataBuffer
     */
    private void sendRecoderData(byte[] dataBuffer) {
        // While recording, each call flips the shared flag: 0 becomes 1, and any other value
        // becomes 0.
        if (Constant.IS_RECODER_VIDEO) {

            if (Constant.IS_RECODER_DATA == 0) {

                Constant.IS_RECODER_DATA = 1;

            } else {

                Constant.IS_RECODER_DATA = 0;
            }
        }
    }

    /**
     * 字节数组转bitmap
     *
     * @param byteArray
     */
    public Bitmap byteToBitmap(byte[] byteArray) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A sample size of 2 halves both sides, so a 1920x1080 frame decodes to 960x540, a quarter
        // of the pixels.
        opt.inSampleSize = 2;
        InputStream is = new ByteArrayInputStream(byteArray);
        SoftReference softReference = new SoftReference(BitmapFactory.decodeStream(is, null, opt));
        // Undecodable bytes yield null here, which the caller skips.
        Bitmap bitmap = (Bitmap) softReference.get();
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    private boolean isLand;

    public boolean isLand() {
        return isLand;
    }

    public void setLand(boolean land) {
        isLand = land;
    }


    public void setMedia(Media media) {
        this.media = media;
        // The config request runs on its own thread, so the caller is not blocked.
        new Thread() {
            @Override
            public void run() {
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
            }
        }.start();
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    private String mVideoSavePath;

    public void startSendRecoder() {
        //生成文件名称
        String audioVideoSaveName = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        // On Android Q and later the video goes to the app's own Movies folder and is copied out
        // in onRecoderAddFrameFinish; below Q it is written straight to the shared save path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String tpDataSavePath = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
            File tpSavePath = new File(tpDataSavePath);
            if (!tpSavePath.exists()) {
                tpSavePath.mkdirs();
            }
            File tempFile = new File(tpDataSavePath, "Video_" + audioVideoSaveName + Constant.SAVE_VIDEO_SUFFIX);
            // A file with the same name is removed and recreated empty, so the recorder starts on
            // an empty file.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mVideoSavePath = tempFile.getAbsolutePath();
        } else {
            String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video" + "_" + audioVideoSaveName + Constant.SAVE_VIDEO_SUFFIX;
            com.ixvovo.application.logmanage.LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
            mVideoSavePath = savePath;
        }
        // This object is passed as the delegate, so the recorder reports completion through
        // onRecoderAddFrameFinish.
        I4seasonRecoderInstanse.getInstance().startRecoder(Constant.BITMAP_WIDTH, Constant.BITMAP_HEIGHT,
                false, false, mVideoSavePath, this);
        // The flag is set only after the recorder starts, so frames drawn earlier are not added.
        IS_RECODEER = true;
        com.ixvovo.application.logmanage.LogWD.writeMsg(this, 16, "startAviVideoRecord: ");
    }

    private boolean IS_RECODEER = false;
    MicroscopeSurfaceView.finishRecoderInterface finishRecoderInterface;

    @Override
    public void onRecoderAddFrameFinish(boolean isFinish) {
        com.ixvovo.application.logmanage.LogWD.writeMsg(this, 16, "onRecoderAddFrameFinish: " + isFinish);
        // Below Q the video is written straight to the save path, so no copy is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // mVideoSavePath is the path chosen by the most recent startSendRecoder.
            File privateFile = new File(mVideoSavePath);
            //转移到公共目录
            FileUtil.copyPrivateToPictures(context, privateFile.getAbsolutePath(), privateFile.getName());
            //删除应用私有目录的文件
            privateFile.delete();
            // The shared recording path is updated only on Q and later, as the shared save folder
            // plus the copied file's name.
            Constant.RECODER_VIDEO_PATH = AppPathInfo.getSaveCameraDataPath()
                    + File.separator + privateFile.getName();
        }
        // The callback is the one stored by the most recent sendFinishRecoder; if none was stored,
        // nothing is notified.
        if (null != finishRecoderInterface) {
            finishRecoderInterface.finish();
        }
    }

    /**
     * 编码摄像头数据
     *
     * @param bitmap
     */
    private void videoRecorder(Bitmap bitmap) {
        com.ixvovo.application.logmanage.LogWD.writeMsg(this, 16, "videoRecorder: ");
        if (IS_RECODEER) {

            I4seasonRecoderInstanse.getInstance().addRecoderFrame(bitmap);
        }
    }

    public void sendFinishRecoder(MicroscopeSurfaceView.finishRecoderInterface finishRecoderInterface) {
        // The callback is stored before the stop request, so it is already in place when the
        // recorder reports that it has finished.
        this.finishRecoderInterface = finishRecoderInterface;
        // The flag is cleared before stopping, so the drawing thread stops adding frames to a
        // recorder that is shutting down.
        IS_RECODEER = false;
        I4seasonRecoderInstanse.getInstance().stopRecoder();
        com.ixvovo.application.logmanage.LogWD.writeMsg(this, 16, "sendFinishRecoder: ");
    }

}
