package com.ixvovo.application.mainframe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.homepage.HomepageActivity;
import com.ixvovo.application.homepage.HomepageOTGCameraActivity;
import com.ixvovo.application.i4seasonUtil.NotifyCode;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.pdfmake.PDFFileManagerActivity;
import com.ixvovo.application.pdfmake.PDFHeaderFooterSettingActivity;
import com.ixvovo.application.pdfmake.PDFMakeActivity;
import com.ixvovo.application.photopreview.PhotoPreviewActivity;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.videoplay.VideoPlayerActivity;
import com.ixvovo.extreme.R;
import com.zyao89.view.zloading.Z_TYPE;

/**
 * Navigation between the screens, the centre progress dialog and the device broadcasts.
 */
public class MainFrameHandleInstance {
    /**
     * Made lazily; getInstance is synchronized, so every thread gets the same object.
     */
    private static MainFrameHandleInstance instance;

    private Context mCurrentContext;
    private Dialog mProgressDialog;
    private Context mProgressOwner;

    private MainFrameHandleInstance() {
    }

    public static synchronized MainFrameHandleInstance getInstance() {
        if (instance == null) {
            instance = new MainFrameHandleInstance();
        }
        return instance;
    }

    /** The context used when a call passes none. */
    public void setCurrentContext(Context context) {
        mCurrentContext = context;
    }

    /* ------------------------------ navigation ------------------------------ */

    public void showHomepageOTGCameraActivity(Context context) {
        startActivity(context, HomepageOTGCameraActivity.class, null, 0);
    }

    public void showHomePageActivity(Context context) {
        startActivity(context, HomepageActivity.class, null, 0);
    }

    /** Brings the existing start page back to the front; its onNewIntent reconnects the device. */
    public void showInitActivity(Context context) {
        // Activities above the start page are finished and the existing instance gets onNewIntent;
        // no second start page is created.
        startActivity(context, InitFrameActivity.class, null,
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public void showFileShowActivity(Context context) {
        startActivity(context, FileShowManagerActivity.class, null, 0);
    }

    public void showSettingActivity(Context context) {
        startActivity(context, SettingActivity.class, null, 0);
    }

    public void showPhotoPreviewActivity(Context context, Bundle bundle) {
        startActivity(context, PhotoPreviewActivity.class, bundle, 0);
    }

    public void showVideoPlayerActivity(Context context, Bundle bundle) {
        startActivity(context, VideoPlayerActivity.class, bundle, 0);
    }

    public void showPDFHeaderFooterSettingActivity(Context context) {
        startActivity(context, PDFHeaderFooterSettingActivity.class, null, 0);
    }

    public void showPDFMakeActivity(Context context) {
        startActivity(context, PDFMakeActivity.class, null, 0);
    }

    public void showPDFFileManagerActivity(Context context) {
        startActivity(context, PDFFileManagerActivity.class, null, 0);
    }

    private void startActivity(Context context, Class<?> target, Bundle extras, int flags) {
        // One of the two contexts must be set, or building the intent fails.
        final Context from = context != null ? context : mCurrentContext;
        final Intent intent = new Intent(from, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The platform refuses to start an activity from a non-Activity context without NEW_TASK.
        if (!(from instanceof Activity)) {
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        intent.addFlags(flags);
        LogWD.writeMsg(this, 8, "startActivity " + target.getSimpleName());
        // From another thread the start is posted to the main thread and happens after this
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            from.startActivity(intent);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    from.startActivity(intent);
                }
            });
        }
    }

    /* ---------------------------- progress dialog ---------------------------- */

    public void initCenterProgressDialog(Context context, Z_TYPE type) {
        initCenterProgressDialog(context, null, type);
    }

    /**
     * Replaces the centre progress dialog with a new one owned by the context. The animation
     * type only picks the look of a ZLoading dialog; a plain spinner stands for all of them.
     */
    public void initCenterProgressDialog(Context context, String hint, Z_TYPE type) {
        // Closes the previous dialog, if still shown, before its reference is replaced.
        showCenterProgressDialog(false);
        Context owner = context != null ? context : mCurrentContext;
        Dialog dialog = new Dialog(owner, R.style.wdDialog);
        dialog.setContentView(R.layout.dialog_center_progress);
        // Only taps outside are ignored; Back still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        TextView hintView = (TextView) dialog.findViewById(R.id.center_progress_hint);
        // A null or empty hint hides the text line.
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setText(hint);
        }
        // Only made here; showCenterProgressDialog(true) shows it.
        mProgressDialog = dialog;
        mProgressOwner = owner;
    }

    /** Shows or dismisses the last dialog made; nothing happens once its activity is gone. */
    public void showCenterProgressDialog(boolean show) {
        Dialog dialog = mProgressDialog;
        if (dialog == null) {
            return;
        }
        if (mProgressOwner instanceof Activity) {
            Activity activity = (Activity) mProgressOwner;
            // Dismissing is still allowed while the activity finishes; nothing at all is done once
            // it is destroyed.
            if (activity.isDestroyed() || (show && activity.isFinishing())) {
                return;
            }
        }
        if (show) {
            // Repeated calls with the same value change nothing.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /* ------------------------------- broadcasts ------------------------------- */

    public void sendTemperatureChangeBoradcastNotify(int value, Context context) {
        Intent intent = new Intent(NotifyCode.DEVICE_TEMPERATURE_NOTIFY);
        intent.putExtra(NotifyCode.DEVICE_TEMPERATURE_VALUE, value);
        context.sendBroadcast(intent);
    }

    public void sendDeviceStatusChangeBoradcastNotify(int status, Context context) {
        // The status is only logged; receivers get just the action, with no extra.
        LogWD.writeMsg(this, 8, "device status change: " + status);
        context.sendBroadcast(new Intent(NotifyCode.DEVICE_STATUS_CHANGE_NOTIFY));
    }

    public void sendDeviceInsertBoradcastNotify(Context context) {
        context.sendBroadcast(new Intent(NotifyCode.DEVICE_INSERT_NOTIFY));
    }
}
