/*
 * Runs a USB camera home screen by connecting its buttons, its preview surface and USB device
 * events to the shared UVCCameraHelper singleton, then saves photos or recordings into the app's
 * camera data folder. USB listening is registered in onStart and unregistered in onStop, while the
 * helper is released only in onDestroy. An attach event asks for permission once, guarded by
 * isRequest. A successful connect or a new surface marks or starts the preview, and a disconnect
 * either just shows a toast after a resolution change or returns to the init screen. Capture and
 * record callbacks store the last saved path in preferences and post messages to mHandler, which
 * refreshes the thumbnail and the recording clock.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.view.GlideCircleTransform;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.extreme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面Activity，通过按钮跳转到设置界面。该界面实现本地拍照和录像功能
 */
public class HomepageOTGCameraActivity extends Activity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback, UVCCameraHelper.OnMyDevConnectListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message codes read by mHandler: TAKE_PHOTO_BACK comes from the capture callback,
     * TAKE_VIDEO_FINISH_RECODER from the record result, and TAKE_VIDEO_REFLASH_TIME from the timer
     * task each second plus once more when a recording ends.
     */
    public static final int TAKE_PHOTO_BACK = 0;
    public static final int TAKE_VIDEO_FINISH_RECODER = 1;
    public static final int TAKE_VIDEO_REFLASH_TIME = 2;

    /**
     * 视频录制计时
     */
    private int mRecoderTime = 0;
    /**
     * 录制圆点透明呼吸动画
     */
    private Animation alphaAnimation;

    /**
     * 主页面 按钮集合
     */
    private ImageView mGotoSetting;
    private ImageView mCameraTakeShow;
    private ImageView mCameraTakeAction;
    private ImageView mCameraSave;
    /**
     * Shows the elapsed recording time, rewritten on each TAKE_VIDEO_REFLASH_TIME message.
     */
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;
    private ImageView mCameraResolution;
    private ImageView mScreenChange;

    /**
     * 主页面 相机显示实例
     */
    private CameraViewInterface mUVCCameraView;

    /**
     * 主页面 按钮背景
     */
    private RelativeLayout mCameraTopBar;
    private RelativeLayout mGotoSettingRl;
    private RelativeLayout mCameraResolutionRl;
    private RelativeLayout mScreenChangeRl;

    /**
     * 动态加载 引导用户首次使用
     */
    private GuideView mGguideView;
    /**
     * While true, onClick returns at once, so no main-page button responds until the guide's click
     * view dismisses it.
     */
    private boolean isGuideViewShow = false;


    /**
     * 真实创建的SharePreference引用
     */
    private SpUtils spUtils;

    /**
     * 拍照还是录像
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;

    /**
     * 当前页面是否在前台显示
     */
    private boolean isVisible = true;

    /**
     * Uvc摄像头辅助类
     */
    private UVCCameraHelper mCameraHelper;

    /**
     * UVC摄像头分辨率相关变量
     */
    private ArrayList<AOADeviceCameraResolution> mResolutionList;
    private PopupWindow popupWindow;
    private Timer timer;

    /**
     * 记录一些flag
     */
    private boolean isRequest;//是否在申请USB权限
    /**
     * isPreview is shared by the surface callbacks and onConnectDev, so each guard below depends
     * on what the others last wrote.
     */
    private boolean isPreview;//是否在预览
    private boolean isLand;//是否横屏显示
    /**
     * Set by onItemClick just before a resolution update, so that the next onDisConnectDev only
     * shows a toast and clears it, instead of leaving the page.
     */
    private boolean isSetResolution = false;


    /**
     * The Handler is built without a Looper argument, so it binds to the thread that constructs
     * the activity and UI updates run there. It overrides dispatchMessage, so only the message
     * codes below are acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TAKE_PHOTO_BACK:
                    mCameraTakeAction.setEnabled(true);
                    showLastTakeDataThumb();
                    UtilTools.showToast(HomepageOTGCameraActivity.this,
                            Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageOTGCameraActivity.this));
                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    showLastTakeDataThumb();
                    UtilTools.showToast(HomepageOTGCameraActivity.this,
                            Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageOTGCameraActivity.this));
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    // mRecoderTime counts whole seconds, while timeToStr is given milliseconds;
                    // for example, 75 ticks become 75000.
                    String recoderTime = VideoUtils.timeToStr(mRecoderTime * 1000);
                    mTakeVideoTime.setText(recoderTime);
                    break;
            }
        }
    };

    //===================================================== Activity生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otgcamera_homepage);
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        // Order matters: initData sets icons on views found by initView, and initListener uses the
        // mCameraHelper that initData fetches.
        initView();
        initData();
        initListener();
        LogWD.writeMsg(this, 8, "HomepageOTGCameraActivity()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the guide comes back each time the page returns until its click
        // view stores the first-run flag as false.
        setGuideView();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Resets a shared static mode flag each time this page starts.
        Constant.IS_USTORAGE_MODE = false;
        // onDisConnectDev reads isVisible to choose between reopening the init screen and
        // finishing.
        isVisible = true;
        if (mCameraHelper != null) {
            //注册USB监听
            mCameraHelper.registerUSB();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        if (mCameraHelper != null) {
            //注销USB监听
            mCameraHelper.unregisterUSB();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //首页退出时弹出 退出dialog，询问是否退出app
                AppExitDialog appExitDialog = new AppExitDialog(this, R.style.wdDialog);
                // Returning true consumes the back key, so the activity does not finish here;
                // leaving is left to the dialog.
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Shared file state, the camera helper and a running recording's timer are released only
        // when the activity is destroyed, not when it stops.
        super.onDestroy();
        FileUtils.releaseFile();
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
        if (timer != null) {
            // Cancelling stops ReflashTimerTask from posting clock updates after the activity is
            // gone.
            timer.cancel();
            timer = null;
        }
    }

    //===================================================== 绑定、初始化一些变量，动态加载、设置监听方法

    private void initView() {
        // The layout view must implement CameraViewInterface and also be a View, because
        // setGuideView casts it back to View as the guide's target.
        mUVCCameraView = (CameraViewInterface) findViewById(R.id.homepage_camera_view);

        mCameraTakeShow = (ImageView) findViewById(R.id.camera_take_action_show);
        mCameraTakeAction = (ImageView) findViewById(R.id.camera_take_action);

        mCameraSave = (ImageView) findViewById(R.id.camera_save_data);
        mTakeVideoTime = (TextView) findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = (View) findViewById(R.id.camera_take_recode_dot);
        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout) findViewById(R.id.camera_take_resolution_rl);

        mGotoSetting = (ImageView) findViewById(R.id.homepage_setting);
        mGotoSettingRl = (RelativeLayout) findViewById(R.id.homepage_setting_rl);

        mScreenChangeRl = (RelativeLayout) findViewById(R.id.camera_take_screen_rl);
        mScreenChange = (ImageView) findViewById(R.id.camera_screen_change);

        mCameraTopBar = (RelativeLayout) findViewById(R.id.camera_top_bar);
    }

    private void initData() {
        spUtils = new SpUtils(this);
        // The flag starts true, so a fresh page always opens in photo mode with the matching
        // icons.
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }
        //UVC摄像头参数初始化类
        mCameraHelper = UVCCameraHelper.getInstance();

        //保存图片按钮设置成上一次拍摄的数据的缩略图
        showLastTakeDataThumb();
    }

    /**
     * 保存图片按钮设置成上一次拍摄的数据的缩略图（相当于相册）
     */
    private void showLastTakeDataThumb() {

        // Any exception from the load, for example Glide refusing a load for a destroyed activity
        // when a late handler message arrives, is printed and the button keeps its previous image.
        try {
            // The empty default means nothing has been saved yet, which selects the default
            // drawable below.
            String lastSavePath = spUtils.getString(Constant.LAST_SAVE_PATH, "");
            if (!TextUtils.isEmpty(lastSavePath)) {
                // CenterCrop fills the button first, and GlideCircleTransform is applied to the
                // cropped result.
                Glide.with(this).load(lastSavePath)
                        .transform(new CenterCrop(this), new GlideCircleTransform(this))
                        .into(mCameraSave);
            } else {
                Glide.with(this).load(R.drawable.ic_camera_photo_default)
                        .transform(new CenterCrop(this), new GlideCircleTransform(this))
                        .into(mCameraSave);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initListener() {
        mGotoSetting.setOnClickListener(this);
        mGotoSettingRl.setOnClickListener(this);
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        mScreenChangeRl.setOnClickListener(this);
        mCameraTakeShow.setOnClickListener(this);
        mCameraTakeShow.setOnClickListener(this);
        mCameraTakeAction.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);

        // Registers this activity for surface create, change and destroy events, which drive
        // starting and stopping the preview.
        mUVCCameraView.setCallback(this);
        //mCameraHelper初始化，传入mUVCCameraView
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, this);
        // The listener body is empty, so preview frames are received but not processed here.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {

            }
        });
    }

    //===================================================== 配置UVC摄像头

    @Override
    public USBMonitor getUSBMonitor() {
        // CameraDialog gets its USB monitor from the helper through this method.
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onDialogResult(boolean canceled) {
        // Only a cancelled dialog produces feedback; a confirmed choice is handled by the USB
        // callbacks.
        if (canceled) {
            UtilTools.showToast(this, "取消操作");
        }
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // Starts the preview only when none is running and the camera is open. Because a
        // successful onConnectDev already sets isPreview to true, a surface created after that
        // does not start the preview from here.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            //开始预览
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Mirrors onSurfaceCreated: the preview stops only if it was marked running and the camera
        // is still open, and isPreview is then cleared so the next surface can start it again.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    //===================================================== UVC摄像头回调

    @Override
    public void onAttachDev(UsbDevice device) {
        // With no USB camera counted, the page shows a toast and makes no permission request.
        if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
            UtilTools.showToast(this, "check no usb camera");
            return;
        }
        // isRequest lets only the first attach request permission; later attach events are ignored
        // until onDettachDev clears the flag.
        if (!isRequest) {
            isRequest = true;
            if (mCameraHelper != null) {
                //获取USB权限
                mCameraHelper.requestPermission(0);
            }
        }
    }

    @Override
    public void onDettachDev(UsbDevice device) {
        // The camera is closed only when a permission request had been made, and clearing
        // isRequest lets the next attach ask again.
        if (isRequest) {
            isRequest = false;
            mCameraHelper.closeCamera();
        }
    }

    @Override
    public void onConnectDev(UsbDevice device, boolean isConnected) {
        // A failed connect clears isPreview, so a later onSurfaceCreated may start the preview
        // once the camera reports it is open.
        if (!isConnected) {
            UtilTools.showToast(this, "fail to connect,please check resolution params");
            isPreview = false;
        } else {
            //连接成功
            isPreview = true;

            UtilTools.showToast(this, "connecting");
            // need to wait UVCCamera initialize over
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Waits 2.5 seconds for UVCCamera to finish initialising; Looper.prepare lets
                    // code on this worker thread create Handlers if it needs to. The looper is
                    // quit first, so it ends once what was posted to it has run.
                    SystemClock.sleep(2500);
                    Looper.prepare();
                    if (mCameraHelper != null) {
                        mCameraHelper.isCameraOpened();
                    }
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
        }
    }

    @Override
    public void onDisConnectDev(UsbDevice device) {
        // Consumes the one-shot flag from onItemClick, so only the first disconnect after choosing
        // a resolution is treated this way.
        if (isSetResolution) {
            isSetResolution = false;
            UtilTools.showToast(this, "disconnecting");
        } else {
            //当前画面可见时重新打开初始化界面，否则关闭
            if (isVisible) {
                // The static flag is set before the init screen is requested.
                Constant.IS_INITPAGE_SHOW = true;
                //重新开启一个初始化界面
                MainFrameHandleInstance.getInstance().showInitActivity(HomepageOTGCameraActivity.this);
            } else {
                // When the page is in the background, it closes instead of opening another screen.
                finish();
            }
        }
    }

    //===================================================== 引导用户使用的GuideView视图

    private void setGuideView() {
        //标识不是第一次运行了，也就是GuideView只显示一次
        if (spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true)) {
            View customView = View.inflate(this, R.layout.guideview_layout, null);
            // The custom guide layout fills its parent so its text can sit over the whole camera
            // view.
            customView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView clickView = (TextView) customView.findViewById(R.id.guide_view_click);
            TextView textView = (TextView) customView.findViewById(R.id.guide_view_content);
            clickView.setText(Strings.getString(R.string.App_GuideView_Click, this));
            textView.setText(Strings.getString(R.string.App_GuideView_Content, this));
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
            clickView.setTypeface(font);
            textView.setTypeface(font);
            // Highlights the camera view with a circular cut-out centred on it; only the click
            // view closes the guide.
            mGguideView = GuideView.Builder.newInstance(this)
                    .setTargetView((View) mUVCCameraView)
                    .setCustomGuideView(customView)
                    .setClickView(clickView)
                    .setDirction(GuideView.Direction.CENTER)
                    .setShape(GuideView.MyShape.CIRCULAR)
                    .setBgColor(getResources().getColor(R.color.guide_view_bg))
                    .setOnClickViewListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mGguideView != null) {
                                //点击后关闭GuideView
                                mGguideView.hide();
                                isGuideViewShow = false;
                                customView.setVisibility(View.GONE);
                                // Storing false makes later setGuideView calls skip the guide, so
                                // it is shown until the user taps through once.
                                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                            }
                        }
                    });
            mGguideView.show();
            //显示GuideView
            isGuideViewShow = true;
        }
    }

    //===================================================== 主页面 button监听

    @Override
    public void onClick(View v) {
        // Every button is blocked while the guide overlay is up.
        if (isGuideViewShow) {
            return;
        }
        switch (v.getId()) {
            //设置
            case R.id.homepage_setting:
            case R.id.homepage_setting_rl:
                // Both the icon and its surrounding layout open settings, so either touch area
                // works.
                MainFrameHandleInstance.getInstance()
                        .showSettingActivity(HomepageOTGCameraActivity.this);
                break;
            //切换拍摄模式
            case R.id.camera_take_action_show:
                //如果当前是拍照模式，就切换成拍视频模式
                if (TAKE_ACTION_IS_PHOTO) {
                    setVideoMode();
                } else {
                    setPhotoMode();
                }
                break;
            //拍摄
            case R.id.camera_take_action:
                // A press with no open camera only shows a toast and leaves the mode and button
                // state unchanged.
                if ((mCameraHelper == null || !mCameraHelper.isCameraOpened())) {
                    UtilTools.showToast(HomepageOTGCameraActivity.this, "sorry,camera open failed");
                    break;
                }
                //拍照
                if (TAKE_ACTION_IS_PHOTO) {
                    //防止点击拍照太快，照片保存成功之后再取消原来不可点击的状态
                    mCameraTakeAction.setEnabled(false);
                    //拍照细节请看takePhoto方法
                    takePhoto();
                } else {
                    //录像细节请看takeVideo方法
                    takeVideo();
                }
                break;
            //保存的数据文件
            case R.id.camera_save_data:
                // The thumbnail button opens the file browser rather than the single last file.
                MainFrameHandleInstance.getInstance().showFileShowActivity(HomepageOTGCameraActivity.this);
                break;
            //切换分辨率
            case R.id.camera_take_more_resolution:
            case R.id.camera_take_resolution_rl:
                // Both the icon and its layout open the resolution popup.
                changeResolution();
                break;
        }
    }

    /**
     * 如果当前是拍照模式，就切换成拍视频模式，重新加载相应的视觉效果
     */
    private void setVideoMode() {
        // Only the mode flag and icons change; the camera itself is not reconfigured until the
        // shutter is pressed.
        TAKE_ACTION_IS_PHOTO = false;
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_photo);
    }

    /**
     * 如果当前是拍照视频模式，就切换成拍照模式，重新加载相应的视觉效果
     */
    private void setPhotoMode() {
        // The shutter icon changes to the photo selector, and the mode button now shows the video
        // icon as the next mode to switch to.
        TAKE_ACTION_IS_PHOTO = true;
        mCameraTakeAction.setImageResource(R.drawable.camera_take_photo_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_video);
    }

    /**
     * uvc拍照
     */
    private void takePhoto() {
        // Colons in the time string are replaced so it can be used in a file name; a time string
        // like 12:30:05 would become 12_30_05.
        String photoName = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        //判断保存目录是否存在，不存在则创建出来
        if (!new File(AppPathInfo.getSaveCameraDataPath()).exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        // The result looks like folder/Image_12_30_05 followed by SAVE_PHOTO_SUFFIX, given the
        // time string above.
        String savePhotoPath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + photoName + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePhotoPath);

        // The callback records the file in the media database and saves it as the last path, then
        // hands UI work to mHandler, which re-enables the shutter. If no result arrives, the
        // shutter stays disabled.
        mCameraHelper.capturePicture(savePhotoPath, new AbstractUVCCameraHandler.OnCaptureListener() {
            @Override
            public void onCaptureResult(String filePath) {
                OperateLocalMedia.getInstance().updateMediaSqlite(HomepageOTGCameraActivity.this, filePath);
                spUtils.putString(Constant.LAST_SAVE_PATH, filePath);
                mHandler.sendEmptyMessage(TAKE_PHOTO_BACK);
            }
        });
    }

    /**
     * uvc摄像头录像
     */
    private void takeVideo() {
        // The same button starts and stops recording; the helper's isRecording state chooses
        // which.
        if (!mCameraHelper.isRecording()) {
            String recoderFileName = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
            String videoPath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + recoderFileName + Constant.SAVE_VIDEO_SUFFIX;
            RecordParams params = new RecordParams();
            params.setRecordPath(videoPath);
            params.setRecordDuration(0);// 设置成0，关闭定时
            params.setVoiceClose(true); // 关闭音频录制
            // The per-chunk encode callback is empty; only the finished file path is used, stored
            // as the last saved path for the thumbnail.
            mCameraHelper.startRecording(params, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                @Override
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {

                }

                @Override
                public void onRecordResult(String videoPath) {
                    spUtils.putString(Constant.LAST_SAVE_PATH, videoPath);
                    //结束录像后刷新界面显示
                    mHandler.sendEmptyMessage(TAKE_VIDEO_FINISH_RECODER);
                }
            });
            UtilTools.showToast(HomepageOTGCameraActivity.this, "start record...");

            //刷新界面为录像中状态
            reflshUI2Recoder();
        } else {
            // The UI is reset right after asking the helper to stop; the thumbnail refreshes
            // later, when onRecordResult posts TAKE_VIDEO_FINISH_RECODER.
            mCameraHelper.stopRecording();
            reflashUI2RecoderEnd();
            UtilTools.showToast(HomepageOTGCameraActivity.this, "stop record...");
        }
    }

    /**
     * Runs on the Timer's own thread: it posts the refresh and then increments mRecoderTime, which
     * the handler reads later on its own thread.
     */
    private class ReflashTimerTask extends TimerTask {

        @Override
        public void run() {
            mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
            mRecoderTime++;
        }
    }

    /**
     * 刷新UI显示拍摄视频进行中
     */
    private void reflshUI2Recoder() {
        // Hides every other control while recording, so settings, resolution, mode switching and
        // the file view cannot be used mid-recording; the top bar is hidden only when isLand is
        // set.
        mGotoSettingRl.setVisibility(View.GONE);
        mScreenChange.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraTakeShow.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mScreenChangeRl.setVisibility(View.GONE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.GONE);
        }
        mCameraTakeAction.setImageResource(R.drawable.ic_camera_take_video_press);
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        //计时器
        timer = new Timer();
        // The first tick comes one second after recording starts, then one every second.
        timer.schedule(new ReflashTimerTask(), 1000, 1000);
        //录制圆点闪烁动画
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
    }

    /**
     * 刷新UI显示拍摄视频结束
     */
    private void reflashUI2RecoderEnd() {
        // Restores the controls hidden by reflshUI2Recoder; the screen-change controls stay GONE
        // in both states.
        mGotoSetting.setVisibility(View.VISIBLE);
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mScreenChange.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraTakeShow.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mScreenChangeRl.setVisibility(View.GONE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        // Stops the clock, resets the count to zero, and posts one more refresh so the label shows
        // zero time instead of the last value.
        timer.cancel();
        timer = null;
        mRecoderTime = 0;
        mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
        mTakeVideoTimeDot.clearAnimation();

    }

    /**
     * 切换分辨率
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match because the adapter and this lookup share the same mResolutionList built
        // in changeResolution.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Set before updateResolution, so the disconnect that may follow is handled as a
        // resolution change in onDisConnectDev.
        isSetResolution = true;
        AOADeviceCameraResolution currResolution = mResolutionList.get(position);

        mCameraHelper.updateResolution(currResolution.wWidth, currResolution.wHeight);

        popupWindow.dismiss();
    }

    /**
     * 选择分辨率（获取当前摄像头支持的分辨率，并显示）
     */
    private void changeResolution() {
        // Each opening inflates a new popup and replaces the popupWindow field and the resolution
        // list.
        View popupWindow_view = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView listView = (ListView) (popupWindow_view.findViewById(R.id.pop_resolution_lv));
        // The config carries the current preview size and is passed to the adapter together with
        // the supported list.
        AOADeviceCameraConfig config = new AOADeviceCameraConfig();
        config.SetWidth(mCameraHelper.getPreviewWidth());
        config.SetHeight(mCameraHelper.getPreviewHeight());

        //读取支持的预览分辨率
        mResolutionList = getResolutionList();
        ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(this, config, mResolutionList);
        listView.setAdapter(resolutionChooseAdapter);
        listView.setOnItemClickListener(this);

        // The popup is 100dp wide and only as tall as its list.
        popupWindow = new PopupWindow(popupWindow_view,
                AppSrceenInfo.getInstance().dip2px(this, 100),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);// 使其可触摸
        // Outside touches are allowed, so tapping elsewhere can dismiss the popup as well as
        // choosing an item.
        popupWindow.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸

        // The x offset centres the 100dp popup under the icon: with dip2px(50) = 150 and a
        // 96px-wide icon, the offset is -150 + 48 = -102, so the 300px popup spans -102 to 198 and
        // its centre sits at 48, the icon's middle.
        popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth() / 2, 0);
    }

    /**
     * 获取分辨率列表
     */
    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        // A null or empty size list gives an empty result, and null entries are skipped, so the
        // popup can show an empty list; the sizes keep the helper's order.
        List<Size> supportedPreviewSizes = mCameraHelper.getSupportedPreviewSizes();
        ArrayList<AOADeviceCameraResolution> resolutions = new ArrayList<>();
        if (supportedPreviewSizes == null || supportedPreviewSizes.size() == 0) {
            return resolutions;
        } else {
            for (Size size : supportedPreviewSizes) {
                if (size != null) {
                    AOADeviceCameraResolution res = new AOADeviceCameraResolution();
                    res.SetWidth(size.width);
                    res.SetHeight(size.height);
                    resolutions.add(res);
                }
            }
        }
        return resolutions;
    }

}
