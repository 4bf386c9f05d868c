/*
 * Shows the live picture from a connected camera device and lets the user take photos, start and
 * stop video recordings, switch the device resolution, rotate, pan and pinch-zoom the preview. It
 * also reacts to broadcasts about device removal, temperature and language. Frames, photo results,
 * timer ticks, recorder results and resolution results all reach the UI as messages to the
 * main-thread mHandler, posted from the loop-thread singleton, a Timer, worker threads and the
 * recorder callback. Recording state lives in two places: the static Constant.IS_RECODER_VIDEO
 * flag and the timer field, which is non-null while the recording UI is up. Startup runs initView,
 * initData and initListener in that order, and changeLandOrPortrait repeats initView,
 * initDataAfterRotation and initListener. Drag offsets, zoom scale and preview rotation are
 * written to static Constant fields and are not applied to the view here.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.encoder.RecodeInstans;
import com.ixvovo.application.encoder.RecordParams;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.GlideCircleTransform;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.homepage.view.MicroscopeSurfaceView;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.extreme.R;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.Media;

/**
 * One instance serves as the click listener for every button, the touch listener for the preview
 * view, and the item listener for the resolution list, so each callback switches on the view id or
 * the event shape.
 */
public class HomepageActivity extends Activity implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener {
    // 预览视图
    private TransformativeImageView mCameraShowView;
    // 缩略图
    private ImageView mCameraSave;
    // 录像计时
    private LinearLayout mTakeVideoTimeRl;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;
    // 设置进入按钮
    private RelativeLayout mGotoSettingRl;
    private ImageView mGotoSetting;
    // 屏幕旋转按钮
    private ImageView mScreenChange;
    private RelativeLayout mScreenChangeRl;
    // 拍照，录像按钮
    private ImageView mCameraTakeAction;
    private ImageView mCameraTakeShow;
    // 更多部分设置items
    private ImageView mCameraResolution;
    private RelativeLayout mCameraResolutionRl;
    // 顶部栏和底部栏
    private RelativeLayout mCameraTopBar;
    private RelativeLayout mCameraBottomBar;
    // 设备温度
    private TextView mTemperature;
    private TextView mRatioTv;
    // 用户引导View
    private GuideView mGguideView;
    private PopupWindow popupWindow;
    // 全局的Bitmap
    private Bitmap mBitmap;
    // 公共配置类
    private SpUtils spUtils;
    /**
     * Touch bookkeeping: x1/y1 hold the single-finger down point and also serve as the first
     * finger's reference in a pinch, x4/y4 the second finger's down point, and x3/y3 and x5/y5 the
     * two current finger positions during a pinch. All of them are zeroed when a finger of a pinch
     * lifts.
     */
    private float x1 = 0;
    private float x2 = 0;
    private float x3 = 0;
    private float y1 = 0;
    private float y2 = 0;
    private float y3 = 0;
    private float x4 = 0;
    private float x5 = 0;
    private float y4 = 0;
    private float y5 = 0;
    /**
     * Decides what the main shutter button does: true takes a photo, false starts or stops a
     * recording. Both init paths read it to restore the matching mode after a layout rebuild.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;
    private boolean isGetData = true;
    /**
     * While true, onClick and onTouch return at once, so nothing under the first-run guide can be
     * used until its click view is tapped.
     */
    private boolean isGuideViewShow = false;
    private WindowManager.LayoutParams mLayout;
    private WindowManager mWindowManager;
    /**
     * Seconds counter for the recording label; ReflashTimerTask increments it on the Timer thread,
     * and it is reset to 0 whenever a recording ends or is auto-restarted.
     */
    private int mRecoderTime = 0;
    /**
     * Non-null exactly while the recording UI is active: reflshUI2Recoder creates it,
     * reflashUI2RecoderEnd cancels and clears it. takeVideo, phoneAutoRotate, the device start
     * button and the error handler all test it to know whether a recording is running.
     */
    private Timer timer;
    /**
     * True between onStart and onStop. It decides whether a finished recording also refreshes the
     * thumbnail, and whether device removal opens the init page or just finishes this Activity.
     */
    private boolean isVisible = true;
    /**
     * Message codes for mHandler; they share one switch with LoopThreadRotation's codes, so each
     * value here must stay distinct from those.
     */
    public static final int TAKE_PHOTO_BACK = 0;
    public static final int TAKE_VIDEO_REFLASH_TIME = 1;
    public static final int TAKE_VIDEO_START_RECODER = 2;
    public static final int TAKE_VIDEO_RECODER_ERROR = 3;
    public static final int TAKE_VIDEO_FINISH_RECODER = 4;
    public static final int SET_RESOLUTION_BACK = 6;
    public static final int DEVICE_TAKE_PHOTO_CLICK = 5;
    public static final int DEVICE_TAKE_VIDEO_CLICK = 7;
    public static final int DEVICE_START_VIDEO_CLICK = 8;
    public final static int RECODER_AUTO_END = 1002;
    /**
     * Tracks whether the bars were hidden by a tap, so the state can be re-applied after the
     * layout is rebuilt on rotation.
     */
    private boolean mBottonIsHide = false;
    /**
     * Floating view attached through mWindowManager; non-null only while attached, and every
     * removal path clears it so it is not removed twice.
     */
    View mWindowsView;
    /**
     * Single data object handed to the loop thread in initData; the same instance is kept for the
     * Activity's lifetime.
     */
    private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();
    /**
     * Filled by changeResolution and read by position in onItemClick, so the list index must match
     * the adapter rows built from this same list.
     */
    private ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
    /**
     * Shared loop-thread singleton; initData hands it this Activity's handler and data object and
     * starts it only if it is not already running.
     */
    private LoopThreadRotation mThread;

    private Media media;
    /**
     * Last raw screen coordinates of a drag on the floating view.
     */
    float x, y;
    private OrientationEventListener mOrientationListener;
    /**
     * Last orientation snapped by phoneAutoRotate, always one of 0, 90, 180 or 270; it starts at
     * 0.
     */
    private int mOrientation;
    /**
     * True after changeLandOrPortrait picks a landscape orientation; reflashUI2RecoderEnd uses it
     * to show the top bar again.
     */
    private boolean isLand;
    /**
     * Blinking animation for the recording dot, loaded once in onCreate and restarted each time
     * the recording UI is shown.
     */
    private Animation alphaAnimation;
    /**
     * Read by finishRecoderInterface to choose between an automatic restart and a normal finish;
     * takeVideo clears it on every manual start or stop.
     */
    private boolean isAutoStop = false;

    /**
     * 刷新计时控制UI
     */
    private class ReflashTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread. The refresh carries the count before adding one to it, so the
         * label shows the seconds recorded so far.
         */
        @Override
        public void run() {
            mHandler.obtainMessage(TAKE_VIDEO_REFLASH_TIME, mRecoderTime++, 0).sendToTarget();
        }
    }

    /**
     * Created while the Activity is constructed on the main thread, so it binds to the main looper
     * and every case below runs on the UI thread whichever thread sent the message. It overrides
     * dispatchMessage, so a Runnable posted to it would not run; only what/arg/obj messages are
     * handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // obj must be a Boolean; the shutter disabled in onClick for a photo is re-enabled
                // here whatever the result.
                case TAKE_PHOTO_BACK:
                    mCameraTakeAction.setEnabled(true);
                    if ((Boolean) msg.obj) {
                        showLastTakeDataThumb();
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                    } else {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    }
                    break;
                // Each frame replaces mBitmap and the preview image, so the field always holds the
                // latest frame.
                case LoopThreadRotation.REFLASH_IMAGE_SHOW:
                    mBitmap = (Bitmap) msg.obj;
                    mCameraShowView.setImageBitmap(mBitmap);
                    break;
                // arg1 carries whole seconds and is converted to milliseconds for formatting; for
                // example arg1 = 75 becomes 75000 ms. The empty message sent by
                // reflashUI2RecoderEnd has arg1 = 0 and so resets the label.
                case TAKE_VIDEO_REFLASH_TIME:
                    String time = VideoUtils.timeToStr(msg.arg1 * 1000);
                    mTakeVideoTime.setText(time);
                    break;
                // startSendRecoder always sends arg1 = 0, which calls reflshUI2Recoder a second
                // time after takeVideo; the timer guard inside it keeps this from creating a
                // second Timer.
                case TAKE_VIDEO_START_RECODER:
                    if (msg.arg1 == 0) {
                        reflshUI2Recoder();
                    } else {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    }
                    break;
                // RECODER_VIDEO_PATH has already been updated by the recorder callback before this
                // message is sent. The path is saved before the destroyed check so the next
                // thumbnail load finds the new video even if this Activity is gone.
                case TAKE_VIDEO_FINISH_RECODER:
                    spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                    if (isDestroyed() || isFinishing()){
                        return;
                    }
                    // A visible Activity also refreshes the thumbnail; a hidden one only shows the
                    // toast.
                    if (isVisible) {
                        if (msg.arg1 == 0) {
                            showLastTakeDataThumb();
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                        } else {
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                        }
                    } else {
                        if (msg.arg1 == 0) {
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                        } else {
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                        }
                    }
                    break;
                // Stops the recorder first; the UI reset runs only when a Timer exists, because
                // reflashUI2RecoderEnd cancels the Timer without a null check.
                case TAKE_VIDEO_RECODER_ERROR:
                    sendFinishRecoder();
                    if (timer != null) {
                        reflashUI2RecoderEnd();
                    }
                    break;
                // A photo request from the device button is ignored while a recording runs.
                case DEVICE_TAKE_PHOTO_CLICK:
                    if (!Constant.IS_RECODER_VIDEO)
                        takePhoto();
                    break;
                // The device video button always forces video mode, then toggles: it starts when
                // no Timer exists and stops otherwise.
                case DEVICE_TAKE_VIDEO_CLICK:
                    // 切换到录像模式，然后开始或结束录制
                    Log.d("camtrace", "物理按键");
                    setVideoMode();
                    takeVideo();
                    break;
                // Unlike DEVICE_TAKE_VIDEO_CLICK, this only starts; it does nothing if a recording
                // is already running.
                case DEVICE_START_VIDEO_CLICK:
                    Log.d("camtrace", "物理按键开始");
                    if (timer == null) {
                        // 切换到录像模式，然后开始录制
                        setVideoMode();
                        takeVideo();
                    }
                    break;
                case SET_RESOLUTION_BACK:
                    // obj is the boxed int error code from onItemClick's worker thread; 0 means
                    // both the config read and the write succeeded.
                    int errCode = (int) msg.obj;
                    if (errCode == 0) {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                    } else {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    }
                    // Hides the progress dialog that onItemClick showed before starting the device
                    // calls.
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    break;
                case LoopThreadRotation.IMAGE_ZOOM_SMALL:
                    UtilTools.showToast(HomepageActivity.this, "缩小");
                    break;
                // Maps exact zoomRatio values to labels: 1.0 gives 1.0X, 0.9 gives 2.0X, down to
                // 0.6 giving 5.0X. Any other value leaves the label as it was.
                case LoopThreadRotation.IMAGE_ZOOM_BIG:
                    if (FunctionSwitch.zoomRatio == 1.0f) {
                        mRatioTv.setText("1.0X");
                    } else if (FunctionSwitch.zoomRatio == 0.9f) {
                        mRatioTv.setText("2.0X");
                    } else if (FunctionSwitch.zoomRatio == 0.8f) {
                        mRatioTv.setText("3.0X");
                    } else if (FunctionSwitch.zoomRatio == 0.7f) {
                        mRatioTv.setText("4.0X");
                    } else if (FunctionSwitch.zoomRatio == 0.6f) {
                        mRatioTv.setText("5.0X");
                    }
                    break;
                // Automatic restart: the Timer is replaced and the counter reset without calling
                // reflashUI2RecoderEnd, so the recording controls stay hidden and a new file
                // starts at once.
                case RECODER_AUTO_END:
                    // 结束录制
                    Log.d("camtrace", "自动结束  重新录制");
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    mTakeVideoTime.setText("00:00:00");
                    mRecoderTime = 0;
                    // The first tick comes after one second here, while reflshUI2Recoder ticks at
                    // once; the label was already set to zero on the line above.
                    timer = new Timer();
                    timer.schedule(new ReflashTimerTask(), 1000, 1000);
                    // 开始设置录制
                    startSendRecoder();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置当前Activity一直显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The numeric first argument to LogWD is passed unchanged on every call; this Activity
        // uses 8 for lifecycle and receiver logs.
        LogWD.writeMsg(this, 8, "onCreate()");
        // The layout must be set before initView, because initView looks up every view by id in
        // it.
        setContentView(R.layout.activity_homepage);
        // Prepares the shared center progress dialog that onItemClick shows and the
        // SET_RESOLUTION_BACK case hides.
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Z_TYPE.SINGLE_CIRCLE);

        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);

        LogWD.writeMsg(this, 8, "start()");
        // initView must run before initData and initListener, because both use the view fields it
        // fills.
        initView();
        LogWD.writeMsg(this, 8, "initView()");
        initData();
        LogWD.writeMsg(this, 8, "initData()");
        initListener();
        LogWD.writeMsg(this, 8, "HomepageActivity()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogWD.writeMsg(this, 8, "onResume()");
        // Runs on every resume but shows the guide only once per Activity instance and only while
        // the first-run flag is still true. spUtils must already exist, which initData ensures.
        setGuideView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogWD.writeMsg(this, 8, "onStart()");
        // Re-marks the device as present and the app as being in storage mode each time the
        // Activity becomes visible.
        Constant.IS_USTORAGE_MODE = true;
        Constant.IS_DEVICE_PULLOUT = false;
        isVisible = true;
        // Any floating preview still attached is removed when the full Activity is back in front.
        if (mWindowsView != null && mWindowManager != null) {
            mWindowManager.removeView(mWindowsView);
            mWindowsView = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogWD.writeMsg(this, 8, "onStop()");
        // Only the flag changes on stop; recording, the loop thread and the receiver keep running
        // while hidden.
        isVisible = false;
        LogWD.writeMsg(this, 8, "FunctionSwitch.SHOW_WINDOE_VIEW " + FunctionSwitch.SHOW_WINDOE_VIEW);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogWD.writeMsg(this, 8, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    private void setAutoOrentationEvent() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                phoneAutoRotate(orientation);

            }
        };
        mOrientationListener.enable();
    }

    /**
     * Ignores orientation changes while finishing or recording, so the layout is never rebuilt
     * mid-recording.
     */
    private void phoneAutoRotate(int orientation) {
        if (isFinishing() || timer != null || Constant.IS_RECODER_VIDEO) {
            return;
        }
        int lastSaveRotate = mOrientation;
        // Angles are snapped only within 10 degrees of a right angle; for example 85 becomes 90.
        // An angle such as 45 matches no branch, so mOrientation keeps its old value and nothing
        // changes.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            // 手机平放时，检测不到有效的角度
            return;
        } else if (orientation > 350 || orientation < 10) {
            mOrientation = 0;
        } else if (orientation > 80 && orientation < 100) {
            mOrientation = 90;
        } else if (orientation > 170 && orientation < 190) {
            mOrientation = 180;
        } else if (orientation > 260 && orientation < 280) {
            mOrientation = 270;
        }
        // When system auto-rotate is off, mOrientation has already been updated but no rotation is
        // applied. A missing setting is only logged, and the rotation then goes ahead.
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0) {
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The request is first reset to unspecified, then changeLandOrPortrait sets a fixed
        // orientation for the new angle.
        if (lastSaveRotate != mOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            changeLandOrPortrait();
        }
    }

    public void changeLandOrPortrait() {
        // Both 0 and 180 give plain portrait; 90 gives reverse landscape and 270 gives landscape.
        switch (mOrientation) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isLand = false;
                break;
            case 90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                isLand = true;
                break;
            case 180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isLand = false;
                break;
            case 270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLand = true;
                break;
        }
        // The same layout is inflated in both cases, so every view is new and all view fields and
        // listeners must be looked up and set again below.
        if (isLand) {
            setContentView(R.layout.activity_homepage);
        } else {
            setContentView(R.layout.activity_homepage);
        }
        initView();
        // initDataAfterRotation() is used here and not initData(), so the loop thread is not set up
        // or started a second time; it also restores the temperature, the hidden bars and the
        // recording state.
        initDataAfterRotation();
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back never closes the Activity directly; it opens the exit dialog and consumes the
            // key, and the dialog ignores outside touches.
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog dialog = new AppExitDialog(this, R.style.wdDialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogWD.writeMsg(this, 8, "onDestroy()");
        // Unregisters the receiver in the field, the only one registered. The zoom ratio is set
        // back to 1 so that the next start shows 1.0X.
        unregisterReceiver(mRegisterBoadcastReceiver);
        // Cancelling the Timer stops the per-second refresh messages from reaching the handler
        // after destroy.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The orientation listener is disabled so it stops calling phoneAutoRotate on a destroyed
        // Activity.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        FunctionSwitch.zoomRatio = 1;
    }

    /**
     * 初始化控件ID
     */
    private void initView() {
        mTakeVideoTimeRl = findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
        mCameraShowView = findViewById(R.id.homepage_camera_photoview);
        mCameraSave = findViewById(R.id.camera_save_data);
        mCameraTakeAction = findViewById(R.id.camera_take_action);
        mCameraTakeShow = findViewById(R.id.camera_take_action_show);
        mCameraResolution = findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = findViewById(R.id.camera_take_resolution_rl);
        mGotoSetting = findViewById(R.id.homepage_setting);
        mGotoSettingRl = findViewById(R.id.homepage_setting_rl);
        mScreenChangeRl = findViewById(R.id.camera_take_screen_rl);
        mScreenChange = findViewById(R.id.camera_screen_change);
        mCameraTopBar = findViewById(R.id.camera_top_bar);
        mCameraBottomBar = findViewById(R.id.camera_bottom_bar);
        mTemperature = findViewById(R.id.camera_temperature);
        mRatioTv = findViewById(R.id.homepage_ratio_tv);
        // Portrait gives the bars their own background; landscape makes them transparent over the
        // preview.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCameraTopBar.setBackgroundColor(getResources().getColor(R.color.photo_preview_barbg));
            mCameraBottomBar.setBackgroundColor(getResources().getColor(R.color.photo_preview_barbg));
        } else {
            mCameraTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            mCameraBottomBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        // Each rebuild starts with the time label gone and the dot invisible. INVISIBLE keeps the
        // dot's space, and setVideoMode and reflshUI2Recoder show them again when needed.
        mTakeVideoTime.setVisibility(View.GONE);
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化显示数据及广播注册
     */
    private void initData() {
        // SpUtils must exist before setGuideView and showLastTakeDataThumb run, both of which read
        // preferences through it.
        spUtils = new SpUtils(this);
        // 进入显示缩放比例 1.0X
        mRatioTv.setText("1.0X");
        mThread = LoopThreadRotation.getInstance();
        // The handler and data object are set on every initData, so the singleton thread always
        // posts frames to this Activity's handler.
        mThread.setLoopThreadRotationParametes(mHandler, aoaDeviceCameraData);
        // The thread is started only if it is not already running, so a new Activity reuses it.
        if (!mThread.ismIsStart()) {
            mThread.start();
        }

        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }

        // Registering after the views exist lets the temperature case update mTemperature at once.
        registerBoadcastReceiverHandle();
        showLastTakeDataThumb();
    }

    private void initDataAfterRotation() {
        spUtils = new SpUtils(this);
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }

        // The receiver registered before is unregistered when the new one replaces it.
        registerBoadcastReceiverHandle();
        showLastTakeDataThumb();
        // The temperature is redrawn from the value the receiver last stored. It is shown only if
        // that value differs from -1001, and 80 or more flashes red while anything lower is static
        // white: for example 79 is white and 80 is red.
        if (FunctionSwitch.CURRENT_TEMPERATURE != -1001) {
            mTemperature.setVisibility(View.VISIBLE);
            mTemperature.setText("   " + FunctionSwitch.CURRENT_TEMPERATURE + " °C");
            if (FunctionSwitch.CURRENT_TEMPERATURE < 80) {
                mTemperature.clearAnimation();
                mTemperature.setTextColor(Color.WHITE);
            } else {
                UtilTools.startFlick(mTemperature);
                mTemperature.setTextColor(Color.RED);
            }
        }
        // Re-applies the tap-hidden state to the new views so a rebuild does not bring the bars
        // back.
        if (mBottonIsHide) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        // If a recording is still running, the recording UI is restored. The existing Timer makes
        // reflshUI2Recoder skip creating another one, and the top bar is forced visible.
        if (Constant.IS_RECODER_VIDEO) {
            reflshUI2Recoder();
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化点击监听事件
     */
    private void initListener() {
        // Both an icon and its surrounding layout get the same listener, and onClick maps the
        // pairs of ids to one action, so either area works.
        mGotoSetting.setOnClickListener(this);
        mGotoSettingRl.setOnClickListener(this);
        mCameraTakeAction.setOnClickListener(this);
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);
        mScreenChange.setOnClickListener(this);
        mScreenChangeRl.setOnClickListener(this);
        mCameraTakeShow.setOnClickListener(this);
        // Only the preview view gets a touch listener; pan, zoom and the bar toggle all come from
        // it.
        mCameraShowView.setOnTouchListener(this);
    }

    /**
     * 设置导航视图View
     */
    private void setGuideView() {
        // The guide is built only if none is showing and the first-run preference is unset or
        // true.
        if (!isGuideViewShow && spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true)) {
            final View view = View.inflate(this, R.layout.guideview_layout, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            TextView guideViewClick = view.findViewById(R.id.guide_view_click);
            TextView guideViewContent = view.findViewById(R.id.guide_view_content);
            guideViewClick.setText(Strings.getString(R.string.App_GuideView_Click, this));
            guideViewContent.setText(Strings.getString(R.string.App_GuideView_Content, this));
            // Both guide texts use the font loaded from assets, and that asset must exist or
            // createFromAsset fails.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
            guideViewClick.setTypeface(typeface);
            guideViewContent.setTypeface(typeface);
            // The guide circles the preview view; its click view is the only way to close it.
            mGguideView = GuideView.Builder.newInstance(this)
                    .setTargetView(mCameraShowView)
                    .setCustomGuideView(view)
                    .setClickView(guideViewClick)
                    .setDirction(GuideView.Direction.CENTER)
                    .setShape(GuideView.MyShape.CIRCULAR)
                    .setBgColor(getResources().getColor(R.color.guide_view_bg))
                    .setOnClickViewListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mGguideView != null){
                                mGguideView.hide();
                                isGuideViewShow = false;
                                view.setVisibility(View.GONE);
                                // Writing false makes every later setGuideView skip the guide,
                                // including in new Activity instances.
                                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                            }
                        }
                    });
            // The flag is set right after show, which blocks clicks and touches until the guide is
            // closed.
            mGguideView.show();
            isGuideViewShow = true;
        }
    }

    /**
     * 显示设备调用拍照后的缩略图
     */
    private void showLastTakeDataThumb() {
        // The thumbnail source is the last saved path in preferences; an empty string means
        // nothing was saved yet.
        String lastPath = spUtils.getString(Constant.LAST_SAVE_PATH, "");
        LogWD.writeMsg(this, 2, "showLastTakeDataThumb: lastPath： " + lastPath);
        Log.d("camtrace", "showLastTakeDataThumb: lastPath： " + lastPath);
        if (!TextUtils.isEmpty(lastPath)) {
            // A path ending in .mp4 is loaded directly by Glide, cropped into a circle.
            if (lastPath.endsWith(".mp4")) {
                Glide.with(this).load(Uri.fromFile(new File(lastPath))).transform(new CenterCrop(this), new GlideCircleTransform(this)).into(mCameraSave);
            } else {
                // Any other non-empty path triggers a rescan of the camera data on a worker
                // thread, then shows the first scanned file back on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        // The scan runs off the UI thread and receives mHandler.
                        InitCameraDataInstance.getInstance().initCamerData(mHandler);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showScannedFileThumb();
                            }
                        });
                    }
                }.start();
            }

        } else {
            // With no saved path, the default icon is shown with the same crop and circle
            // transforms.
            Glide.with(this).load(R.drawable.ic_camera_photo_default).transform(new CenterCrop(this), new GlideCircleTransform(this)).into(mCameraSave);
        }
    }

    private void showScannedFileThumb() {
        List<FileNode> arrayList = InitCameraDataInstance.getInstance().getFileArray();
        // A null or empty scan result falls back to the default icon.
        if (arrayList == null || arrayList.size() == 0) {
            // 加载默认图片
            Glide.with(this).load(R.drawable.ic_camera_photo_default).transform(new CenterCrop(this), new GlideCircleTransform(this)).into(mCameraSave);
        } else {
            // The thumbnail is taken from the first node in the scanned list, in the order
            // InitCameraDataInstance returns.
            FileNode node = arrayList.get(0);
            Glide.with(this).load(node.getmFilePath()).transform(new CenterCrop(this), new GlideCircleTransform(this)).into(mCameraSave);
        }
    }


    /**
     * 广播注册
     */
    public void registerBoadcastReceiverHandle() {
        // Listens for three action strings: device status change, language change and temperature.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("Device_Temperature");
        // Called on create and after each rotation, so the previous receiver is unregistered first
        // and only one stays registered.
        if (mRegisterBoadcastReceiver != null) {
            unregisterReceiver(mRegisterBoadcastReceiver);
        }
        mRegisterBoadcastReceiver = new HomePageRegisterReceiver();
        UtilTools.registerReceiver(this, mRegisterBoadcastReceiver, intentFilter);
    }

    /**
     * 自定义广播接收，主要用来监听设备状态、语言切换和设备温度的变化
     */
    private class HomePageRegisterReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
            // Switch on the action string; only the three registered actions are handled, and
            // anything else is ignored.
            switch (action) {
                case "languageChangeNotify":
                    setCompanentValue();
                    break;

                case "Device_Temperature":
                    LogWD.writeMsg(this, 4, "温度变化");
                    if (mTemperature != null) {
                        mTemperature.setVisibility(View.VISIBLE);
                        // A missing extra gives -1. The value is stored in FunctionSwitch so
                        // initDataAfterRotation can redraw it after a rebuild.
                        int temperature = intent.getIntExtra("DEVICE_TEMPERATURE_VALUE", -1);
                        FunctionSwitch.CURRENT_TEMPERATURE = temperature;
                        LogWD.writeMsg(this, 4, "温度变化 temperature: " + temperature);
                        mTemperature.setText("   " + temperature + " °C");
                        // Same threshold as initDataAfterRotation: below 80 stops the flicker and
                        // shows white, 80 or more flickers in red.
                        if (temperature < 80) {
                            mTemperature.clearAnimation();
                            mTemperature.setTextColor(Color.WHITE);
                        } else {
                            UtilTools.startFlick(mTemperature);
                            mTemperature.setTextColor(Color.RED);
                        }
                    }
                    break;

                // Device removal: the pull-out flag is set first, any recording is stopped and its
                // UI reset, and the floating view is removed.
                case "DeviceStatusChangeNotifyReflash":
                    //标记为设备拔出
                    Constant.IS_DEVICE_PULLOUT = true;
                    // The Timer check keeps reflashUI2RecoderEnd from running when no recording
                    // exists.
                    if (timer != null) {
                        // 直接结束
                        sendFinishRecoder();
                        reflashUI2RecoderEnd();
                    }
                    if (mWindowsView != null && mWindowManager != null) {
                        mWindowManager.removeView(mWindowsView);
                        mWindowsView = null;
                    }
                    // A visible Activity hands over to the init page; a hidden one only finishes
                    // itself.
                    if (isVisible) {
                        Constant.IS_INITPAGE_SHOW = true;
                        MainFrameHandleInstance.getInstance().showInitActivity(HomepageActivity.this);
                    } else {
                        finish();
                    }
                    if (mTemperature != null) {
                        mTemperature.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * 界面单击事件处理
     */
    @Override
    public void onClick(View v) {
        // Every click is ignored while the guide is showing.
        if (isGuideViewShow) {
            return;
        }
        long currentClickTime = System.currentTimeMillis();
        // Debounce of clickIntervalTime (500 ms) across all buttons. For example, a click at 1000
        // ms is handled, one at 1300 ms is dropped (300 < 500), and one at 1600 ms is handled.
        // Only handled clicks move lastClickTime.
        if ((currentClickTime - lastClickTime) < clickIntervalTime) {
            return;
        }
        lastClickTime = currentClickTime;
        switch (v.getId()) {
            case R.id.camera_save_data:
                MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                break;
            // Only advances Constant.CAMERA_ROTATE; nothing here redraws the preview.
            case R.id.camera_screen_change:
            case R.id.camera_take_screen_rl:
                // 旋转画面
                cameraRotate();
                break;
            case R.id.camera_take_action:
                // In photo mode the shutter is disabled before taking the photo and re-enabled by
                // the TAKE_PHOTO_BACK case, so a double tap cannot start two captures.
                if (TAKE_ACTION_IS_PHOTO) {
                    mCameraTakeAction.setEnabled(false);
                    takePhoto();
                } else {
                    takeVideo();
                }
                break;
            // The mode button flips between photo and video mode; it is hidden during recording,
            // so the mode cannot change mid-recording.
            case R.id.camera_take_action_show:
                if (TAKE_ACTION_IS_PHOTO) {
                    setVideoMode();
                } else {
                    setPhotoMode();
                }
                break;
            // Opens the resolution popup; it reads the device synchronously on the UI thread.
            case R.id.camera_take_more_resolution:
            case R.id.camera_take_resolution_rl:
                changeResolution();
                break;
            case R.id.homepage_setting:
            case R.id.homepage_setting_rl:
                MainFrameHandleInstance.getInstance().showSettingActivity(this);
                break;
            // The ids below belong to the floating view, whose buttons also use this listener.
            case R.id.small_camera_take_action:
                // 拍照
                takePhoto();
                break;
            case R.id.small_rempve_view:
                if (mWindowManager != null && mWindowsView != null) {
                    mWindowManager.removeView(mWindowsView);
                    mWindowsView = null;
                }
                break;
        }
    }

    private void takeVideo() {
        // A manual toggle always clears isAutoStop, so the finish callback reports a normal end.
        isAutoStop = false;
        // The Timer is the running test: none means start a recording, otherwise stop the current
        // one.
        if (timer == null) {
            startSendRecoder();
            reflshUI2Recoder();
        } else {
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
    }

    /**
     * 录取视频UI控制
     */
    private void reflshUI2Recoder() {
        // The global flag is set here as well as in startSendRecoder, so the rotation and
        // device-button checks see the recording even when this is reached through a rebuild.
        Constant.IS_RECODER_VIDEO = true;
        // Hides every control that must not change during a recording: settings, rotate,
        // resolution, mode switch, gallery and the zoom label.
        mGotoSettingRl.setVisibility(View.GONE);
        mScreenChange.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraTakeShow.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mScreenChangeRl.setVisibility(View.GONE);
        mRatioTv.setVisibility(View.GONE);
        mCameraTakeAction.setImageResource(R.drawable.ic_camera_take_video_press);
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        // 立即刷新一次
        if (timer == null) {
            // Only one Timer is created however many times this runs; the zero delay makes the
            // label show 0 seconds immediately.
            timer = new Timer();
            timer.schedule(new ReflashTimerTask(), 0, 1000);
        }
        // The dot animation is restarted on every call, including after a layout rebuild.
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
    }

    private void startSendRecoder() {
        // The file name comes from the current time with ':' replaced by '_'.
        String time = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        Constant.IS_RECODER_VIDEO = true;
        String savePath;
        // From Android 10 (Q) the recording first goes to the app's own Movies folder, which is
        // created if missing; a file with the same name is deleted and an empty one created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
            File moviesDir = new File(externalFilesDir);
            if (!moviesDir.exists()) {
                moviesDir.mkdirs();
            }
            File videoFile = new File(externalFilesDir, "Video_" + time);
            if (videoFile.exists()) {
                videoFile.delete();
            }
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // RECODER_VIDEO_PATH holds the target path until the recorder callback replaces it
            // with the final location.
            savePath = videoFile.getAbsolutePath();
            Constant.RECODER_VIDEO_PATH = savePath;
        } else {
             // Before Q the file is written straight into the shared save folder.
             savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + time;
            LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
            Constant.RECODER_VIDEO_PATH = savePath;
        }

        int width, height;
        width = Constant.BITMAP_WIDTH;
        height = Constant.BITMAP_HEIGHT;
        String deviceName = Build.MANUFACTURER + "_" + Build.MODEL;
        // Width and height are swapped only when the preview is rotated by 90 or 270, the frame is
        // exactly 1080 wide and 1920 high, and the device string matches one of the two models
        // named; 1080x1920 then becomes 1920x1080.
        if ((Constant.CAMERA_ROTATE == 90f || Constant.CAMERA_ROTATE == 270f) && Constant.BITMAP_WIDTH == 1080 && Constant.BITMAP_HEIGHT == 1920) {
            if (deviceName.contains("Google_Pixel 3a") || deviceName.contains("Google_Pixel 4")) {
                width = Constant.BITMAP_HEIGHT;
                height = Constant.BITMAP_WIDTH;
            }
        }
        // Duration 0 is passed to the recorder together with the path chosen above.
        RecordParams params = new RecordParams();
        params.setRecordPath(Constant.RECODER_VIDEO_PATH);
        params.setRecordDuration(0);
        params.setVoiceClose(true);

        RecodeInstans.getInstance().startRecording(params, width, height, 20, path -> {
            // The completion callback moves the finished file on Q: it copies it into shared
            // storage on a new thread, deletes the private copy, points RECODER_VIDEO_PATH at the
            // shared save folder, and only then posts the finish message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                new Thread(() -> {
                    File originFile = new File(path);
                    FileUtil.copyPrivateToPictures(HomepageActivity.this, originFile.getAbsolutePath(), originFile.getName());
                    originFile.delete();
                    Constant.RECODER_VIDEO_PATH = AppPathInfo.getSaveCameraDataPath() + File.separator + originFile.getName();
                    Message msg = Message.obtain();
                    msg.arg1 = 0;
                    msg.what = TAKE_VIDEO_FINISH_RECODER;
                    mHandler.sendMessage(msg);
                }).start();

            } else {
                // Before Q the file is already in shared storage, so it is only added to the media
                // database before the finish message is posted.
                OperateLocalMedia.getInstance().updateMediaSqlite(HomepageActivity.this, path);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = TAKE_VIDEO_FINISH_RECODER;
                mHandler.sendMessage(msg);
                Constant.RECODER_VIDEO_PATH = path;
            }
        });
        LogWD.writeMsg(this, 16, "startAviVideoRecord: ");
        // The start message always carries arg1 = 0, so the handler shows the recording UI
        // whatever startRecording did.
        Message msg = Message.obtain();
        msg.arg1 = 0;
        msg.what = TAKE_VIDEO_START_RECODER;
        mHandler.sendMessage(msg);
    }

    /**
     * 结束录取视频UI控制
     */
    private void reflashUI2RecoderEnd() {
        // Precondition: timer must be non-null, since it is cancelled below without a check; every
        // caller in this class tests it first.
        Constant.IS_RECODER_VIDEO = false;
        mCameraTakeAction.setEnabled(true);
        mGotoSetting.setVisibility(View.VISIBLE);
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mScreenChange.setVisibility(View.VISIBLE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraTakeShow.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mScreenChangeRl.setVisibility(View.VISIBLE);
        mRatioTv.setVisibility(View.VISIBLE);
        // The top bar is shown again only in landscape.
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        timer.cancel();
        timer = null;
        mRecoderTime = 0;
        // The counter is reset first, so this empty message (arg1 = 0) redraws the label at zero
        // seconds.
        mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
        // 停止动画
        mTakeVideoTimeDot.clearAnimation();
    }

    /**
     * 发送结束指令
     */
    private void sendFinishRecoder() {
        // The flag is cleared before stopping, so the photo button and rotation work again at
        // once.
        Constant.IS_RECODER_VIDEO = false;
        RecodeInstans.getInstance().stopRecording();
    }

    /**
     * 拍照处理方法
     */
    private void takePhoto() {
        Log.d("camtrace", "拍照");
        LogWD.writeMsg(this, 16, "take photo");

        // The shutter sound plays before the capture request is handed to the loop thread; the
        // result returns as TAKE_PHOTO_BACK.
        UtilTools.playTakePhotoAudio(this);

        mThread.takePhoto(this);
    }

    /**
     * view.setOnTouch()事件处理
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch so nothing under the guide reacts.
        if (isGuideViewShow){
            // 用户引导Dialog在显示且没有点击时禁止触摸View
            return true;
        }
        // One pointer means pan or tap; two or more means pinch.
        if (event.getPointerCount() == 1) {
            changeTackMode(event);
        } else {
            zoomTackCamera(event);
        }
        // Always consumes the event so this listener keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * Time the last pinch ended; single-finger panning is ignored for one second after it, so the
     * finger left over from a pinch does not move the picture.
     */
    private long pinchEndTime;

    private void zoomTackCamera(MotionEvent event) {
        // getActionIndex is the pointer that just went down or up, used only for the second
        // finger's down point.
        int i = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN://多点触控 第二个点落下
                x4 = event.getX(i);
                y4 = event.getY(i);
                break;
            case MotionEvent.ACTION_MOVE://有点移动
                // Positions 0 and 1 exist because this method is only reached with two or more
                // pointers.
                x3 = event.getX(0);
                y3 = event.getY(0);
                x5 = event.getX(1);
                y5 = event.getY(1);
                // Scale factor = current distance between the fingers / distance between the first
                // finger's down point and the second finger's down point. For example, 200 px
                // growing to 300 px gives v = 1.5, and with CAMERA_SCALING_LAST = 1.0 the new
                // scale is 1.5.
                double sqrt1 = Math.sqrt(Math.pow(x4 - x1, 2) + Math.pow(y4 - y1, 2));
                double sqrt2 = Math.sqrt(Math.pow(x5 - x3, 2) + Math.pow(y5 - y3, 2));
                double v = sqrt2 / sqrt1;
                Constant.CAMERA_SCALING = Constant.CAMERA_SCALING_LAST * v;
                LogWD.writeMsg(this, 2, "sqrt1: " + sqrt1 + "---sqrt2: " + sqrt2 + "---v: " + v + "---Constant.CAMERA_SCALING: " + Constant.CAMERA_SCALING);
                break;
            case MotionEvent.ACTION_POINTER_UP://多点触控 其他手指抬起
                // A lifted finger ends the pinch: the current scale becomes the base for the next
                // one and the time is stored for the one-second pan block.
                pinchEndTime = System.currentTimeMillis();
                Constant.CAMERA_SCALING_LAST = Constant.CAMERA_SCALING;
                x1 = 0;
                x2 = 0;
                x3 = 0;
                x5 = x4 = 0;
                y1 = 0;
                y2 = 0;
                y3 = 0;
                y4 = 0;
                y5 = 0;
                break;
        }
    }

    private void changeTackMode(MotionEvent event) {
        switch (event.getAction()) {
            // The down point is the origin for the pan offset of this gesture.
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // The offset is the previous total plus the movement since down. For example,
                // last_roateX = 10, down at x = 100 and now x = 160 give roateX = 70.
                if (System.currentTimeMillis() - pinchEndTime > 1000) {
                    Constant.roateX = Constant.last_roateX + x - x1;
                    Constant.roateY = Constant.last_roateY + y - y1;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the finger commits the offset as the new base and toggles the bars, so
                // every single-finger tap or drag toggles them.
                Constant.last_roateX = Constant.roateX;
                Constant.last_roateY = Constant.roateY;
                setButtonIsHide();
                break;

            default:
                break;
        }
    }

    private void setVideoMode() {
        // Shows the time label; mCameraTakeShow gets the icon of the other mode, the one it
        // switches to.
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTime.setVisibility(View.VISIBLE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_photo);
    }

    private void setPhotoMode() {
        // Hides the time label and restores the photo shutter and the switch-to-video icon.
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTime.setVisibility(View.GONE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_photo_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_video);
    }

    /***
     * 设置屏幕展示模式
     */
    private void setPhoneOrLand() {
        if (!AppSrceenInfo.getInstance().isPhoneVersion()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 多窗口显示预览
     */
    private void showWindowview() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayout = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayout.format = PixelFormat.RGBA_8888;
        mLayout.gravity = Gravity.LEFT | Gravity.TOP;
        mLayout.width = AppSrceenInfo.getInstance().dip2px(this, 210);
        mLayout.height = AppSrceenInfo.getInstance().dip2px(this, 135);
        mWindowsView = View.inflate(this, R.layout.window_view_camera, null);
        ImageView remove = (ImageView) mWindowsView.findViewById(R.id.small_rempve_view);
        ImageView takePhoto = (ImageView) mWindowsView.findViewById(R.id.small_camera_take_action);
        remove.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        final MicroscopeSurfaceView surfaceView = (MicroscopeSurfaceView) mWindowsView.findViewById(R.id.small_microscope_surfaceview);
        surfaceView.setLand(isLand);
        surfaceView.setMedia(media);
        surfaceView.setmHandler(mHandler);
        surfaceView.setSmall(true);
        mWindowManager.addView(mWindowsView, mLayout);
        mWindowsView.setOnTouchListener(new View.OnTouchListener() {
            float mTouchStartX;
            float mTouchStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                x = event.getRawX();
                y = event.getRawY() - 25;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取相对View的坐标，即以此View左上角为原点
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mLayout.x = (int) (x - mTouchStartX);
                        mLayout.y = (int) (y - mTouchStartY);
                        mWindowManager.updateViewLayout(mWindowsView, mLayout);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 根据配置旋转图片
     */
    private void cameraRotate() {
        // Cycles 0 to 90 to 180 to 270 and back to 0 with exact float compares; any other value,
        // including 0, goes to 90.
        if (Constant.CAMERA_ROTATE == 90f) {
            Constant.CAMERA_ROTATE = 180f;
        } else if (Constant.CAMERA_ROTATE == 180f) {
            Constant.CAMERA_ROTATE = 270f;
        } else if (Constant.CAMERA_ROTATE == 270f) {
            Constant.CAMERA_ROTATE = 0f;
        } else {
            Constant.CAMERA_ROTATE = 90f;
        }
    }

    public void rotateAnim(int rotate) {
        // Any running rotation is cleared first; the new one always starts from 0 degrees around
        // the view center.
        mCameraShowView.clearAnimation();
        RotateAnimation animation = new RotateAnimation(0, rotate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Zero duration with fillAfter makes the rotation instant and keeps it after the animation
        // ends.
        animation.setFillAfter(true);
        animation.setDuration(0);
        animation.setInterpolator(new AccelerateInterpolator());
        mCameraShowView.startAnimation(animation);
    }

    private void setCompanentValue() {
    }

    private void changeResolution() {
        View popView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView resolutionLv = popView.findViewById(R.id.pop_resolution_lv);
        // 获取当前配置的信息，然后获取当前可支持的分辨率列表
        AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
        // The current device config is read first because its format type selects which resolution
        // list is fetched.
        int configErrCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
        LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + configErrCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
        // 得到分辨率信息
        AOADeviceCameraResolution item = new AOADeviceCameraResolution();
        // The list is cleared before the device call fills it, so rows from an earlier popup never
        // remain; error codes are only logged and the popup opens even with an empty list.
        resolutionArray.clear();
        int resolutionErrCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraResolutionGet(item, resolutionArray, aoaDeviceCameraConfig.bFormatType, Constant.CAMERA_MARK);
        LogWD.writeMsg(this, 2, "获取当前可支持分辨率信息: errCode： " + resolutionErrCode + "resolutionArray.size(): " + resolutionArray.size());
        // The adapter gets the current config as well as the list.
        ResolutionChooseAdapter adapter = new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, resolutionArray);
        resolutionLv.setAdapter(adapter);
        resolutionLv.setOnItemClickListener(this);
        // The popup is 100 dp wide and sized to its content in height.
        popupWindow = new PopupWindow(popView, AppSrceenInfo.getInstance().dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // The popup's left edge is shifted left by 50 dp (half its width) and right by half the
        // button width, which centers it under the button. For example, with 150 px for 50 dp and
        // a 48 px button the x offset is -126 px.
        popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth() / 2, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The dialog is shown and the popup dismissed on the UI thread; the blocking device calls
        // run on a worker thread.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        new Thread() {
            @Override
            public void run() {
                // The row position indexes resolutionArray directly, so the list must not change
                // between popup and click.
                AOADeviceCameraResolution resolution = resolutionArray.get(position);
                // 获取当前配置的信息，然后设置选中的分辨率
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
                LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                // The config is written only if it was read; otherwise the read error code is what
                // gets reported.
                if (errCode == 0) {
                    // Only width, height and the selected entry's default frame interval are
                    // changed; the rest of the config read above is written back as read.
                    aoaDeviceCameraConfig.SetWidth(resolution.wWidth);
                    aoaDeviceCameraConfig.SetHeight(resolution.wHeight);
                    aoaDeviceCameraConfig.SetFrameInterval(resolution.dwDefaultFrameInterval);
                    errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
                    LogWD.writeMsg(this, 2, "设置当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                }
                Message msg = Message.obtain();
                msg.what = SET_RESOLUTION_BACK;
                // errCode is boxed as Integer for the handler, which unboxes it for the success
                // test.
                msg.obj = errCode;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 设备拍照方法保存图片
     */
    private boolean isSavePhotoSuccful(AOADeviceCameraData aoaDeviceCameraData) {
        String time = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        if (!new File(AppPathInfo.getSaveCameraDataPath()).exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + time + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);

        boolean isCreat = UtilTools.createFileInfSdcard(savePath);
        LogWD.writeMsg(this, 16, "take photo creat savePath: " + isCreat);

        boolean save = false;
        if (isCreat) {
            if (spUtils.getBoolean(Constant.TIME_STAMP, true)) {
                Bitmap bitmap = FileUtil.byteToBitmap(aoaDeviceCameraData.data);
                bitmap = FileUtil.AddTimeWatermark(bitmap);
                save = FileUtil.bytesToImageBitmap(bitmap, savePath);
            } else {
                byte[] bytes = aoaDeviceCameraData.data;
                save = FileUtil.bytesToImageBitmap(FileUtil.byteToBitmap(bytes), savePath);
            }

            OperateLocalMedia.getInstance().updateMediaSqlite(this, savePath);

            spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
        }
        LogWD.writeMsg(this, 16, "take photo save: " + save);
        return save;
    }


    /**
     * Time of the last handled click, compared against clickIntervalTime (500 ms) in onClick.
     */
    private long lastClickTime = 0;
    private long clickIntervalTime = 500;

    /**
     * 界面显示和隐藏
     */
    private void setButtonIsHide() {
        // The bars cannot be toggled while recording, which keeps the recording layout fixed.
        if (Constant.IS_RECODER_VIDEO) {
            return;
        }
        if (mBottonIsHide) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        // The flag flips after the views change, so it always matches what is on screen.
        mBottonIsHide = !mBottonIsHide;
    }

    private void setVisibility(int state) {
        // Applies one visibility value to both bars and every control, including the shutter.
        mCameraTopBar.setVisibility(state);
        mCameraBottomBar.setVisibility(state);
        mGotoSetting.setVisibility(state);
        mGotoSettingRl.setVisibility(state);
        mScreenChange.setVisibility(state);
        mCameraResolutionRl.setVisibility(state);
        mCameraResolution.setVisibility(state);
        mCameraTakeShow.setVisibility(state);
        mCameraSave.setVisibility(state);
        mScreenChangeRl.setVisibility(state);
        mCameraTopBar.setVisibility(state);
        mCameraTakeShow.setVisibility(state);
        mCameraSave.setVisibility(state);
        mCameraTakeAction.setVisibility(state);
    }

    /**
     * Null until the first registration; registerBoadcastReceiverHandle replaces it each time, and
     * onDestroy unregisters the current one.
     */
    private HomePageRegisterReceiver mRegisterBoadcastReceiver = null;
    final public static int DEVICE_MODEL = 8;


    /**
     * 自定义回调接口，主要用于监听录像是否结束
     */
    LoopThreadRotation.finishRecoderInterface finishRecoderInterface = new LoopThreadRotation.finishRecoderInterface() {
        @Override
        public void finish() {
            // With isAutoStop set, the flag is cleared and the handler starts a new recording
            // instead of reporting the end.
            if (isAutoStop) {
                isAutoStop = false;
                mHandler.sendEmptyMessage(RECODER_AUTO_END);
            } else {
                // A normal end reports success (arg1 = 0) through TAKE_VIDEO_FINISH_RECODER, which
                // saves the path and shows the result.
                Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = TAKE_VIDEO_FINISH_RECODER;
                mHandler.sendMessage(msg);
            }
        }
    };
}
