/*
 * Settings screen that shows a stack of CenterView pages in one container, with the root WsMainCv
 * page pushed in onCreate. Pages are pushed through mHandler ADD messages carrying the page in
 * obj. They are popped through REMOVE messages, the back key or the top-bar arrow, and back on the
 * last page closes the activity. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy sends device status or insert events to the init screen and refreshes the root page on
 * a language change. Orientation is fixed by device type.
 */
package com.ixvovo.application.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.NotifyCode;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.setting.maincv.WsMainCv;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.extreme.R;

import java.util.LinkedList;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView mTopBack;
    private TextView mTopTitle;
    private RelativeLayout mShowContentView;
    private WsMainCv wsMainCv;
    private CenterView mShowView = null;

    /**
     * Navigation stack. The last element is the page on screen, and the first is the root page.
     */
    private LinkedList<CenterView> mShowViewArray = new LinkedList<CenterView>();
    private SpUtils spUtils;
    public static final int HANDLER_MESSAGE_CONTENTVIEW_ADD = 0;
    public static final int HANDLER_MESSAGE_CONTENTVIEW_REMOVE = 1;
    /**
     * Created on the thread that builds the activity, so messages run on the UI thread. For ADD,
     * msg.obj must be a CenterView. Any other what value is ignored.
     */
    protected Handler mHandler =new Handler(){
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_CONTENTVIEW_ADD:
                    CenterView addView = (CenterView)msg.obj;
                    addNewContentView(addView);
                    break;
                case HANDLER_MESSAGE_CONTENTVIEW_REMOVE:
                    removeNewContentView();
                    break;
            }
        }
    };
    private SettingRegisterReceiver mRegisterBoadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The receiver is registered before the views exist. Its callbacks reach wsMainCv only
        // after onCreate has returned on the UI thread.
        registerBoadcastReceiverHandle();
        setPhoneOrLand();
        initView();
        initData();
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // A stack size of 1 means only the root page remains, so back closes the screen.
            // Otherwise one page is popped. Returning true stops the default back handling.
            if (mShowViewArray.size() == 1) {
                finish();
            }else {
                removeNewContentView();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRegisterBoadcastReceiver);
        // Runs after unregistering because it sets the stack field to null, so nothing may push or
        // pop afterwards.
        clearPropertyInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10: overlay permission request
        if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, if overlay permission is still denied, the switch is turned
                // off both in memory and in stored preferences. The root page is then refreshed to
                // show the off state. Below API 23 nothing happens.
                if (!Settings.canDrawOverlays(SettingActivity.this)){
                    FunctionSwitch.SHOW_WINDOE_VIEW = false;
                    spUtils.putBoolean(Constant.WINDOW_VIEW_SWITCH, false);
                    UtilTools.showToast(SettingActivity.this,
                            Strings.getString(R.string.Settings_Label_Window_View_ERROR, SettingActivity.this));
                    wsMainCv.reflsahAdapter();
                }
            }
        }
    }

    private void initView() {
        mTopBack = findViewById(R.id.app_topbar_left_image);
        mTopTitle = findViewById(R.id.app_topbar_center_text);
        mShowContentView = findViewById(R.id.show_content_view);
        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
    }

    private void initData() {
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(SettingActivity.this,
                Strings.getString(R.string.App_CenterProgress_Loading, this),null);
            // Must exist before onActivityResult can write the window-view switch.
            spUtils = new SpUtils(this);

        wsMainCv = new WsMainCv(SettingActivity.this,mHandler);
        wsMainCv.setCvTitle(R.string.Settings_Label);
        // The root page is pushed first, and the size-1 checks in the back handling depend on it
        // staying at the bottom.
        addNewContentView(wsMainCv);

        mTopTitle.setText(Strings.getString(R.string.Settings_Label, this));
    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_topbar_left_image:
                if (mShowViewArray.size() == 1) {
                    finish();
                }else {
                    removeNewContentView();
                }
                break;
        }
    }

    /**
     * Clears the container, pushes the page unless that same instance is already stacked, and
     * shows the top of the stack. For example, with stack [A, B], adding A leaves [A, B] and shows
     * B. The title comes from getStrTitle.
     */
    private void addNewContentView(CenterView view) {
        mShowContentView.removeView(mShowView);
        mShowContentView.removeAllViews();
        mShowView = addNewView(view);
        mShowContentView.addView(mShowView);
        mTopTitle.setText(mShowView.getStrTitle());
    }

    /**
     * Needs at least two pages on the stack, so that a page remains to show after the pop. This
     * title is resolved from getTitleId, unlike the push path.
     */
    private void removeNewContentView() {
        mShowContentView.removeView(mShowView);
        mShowContentView.removeAllViews();
        mShowViewArray.removeLast();
        mShowView = getLastView();
        mShowContentView.addView(mShowView);
        mTopTitle.setText(Strings.getString(mShowView.getTitleId(),this));
        // Moves focus back to the container so key and touch focus do not stay on the removed
        // page.
        mShowContentView.requestFocus();
        mShowContentView.requestFocusFromTouch();
    }

    protected CenterView addNewView(CenterView view) {
        // The check uses instance identity, so two separate pages of the same kind are both
        // stacked.
        if (!isExistView(view)) mShowViewArray.addLast(view);
        return getLastView();
    }

    protected boolean isExistView (CenterView view) {
        int len = mShowViewArray.size();
        boolean getResult = false;
        for (int i = 0; i < len; i++) {
            // Compares references, not equals.
            if (view == mShowViewArray.get(i)) {
                getResult = true;
                break;
            }
        }
        return getResult;
    }

    protected CenterView getLastView(){
        // Returns null when the stack is empty.
        return mShowViewArray.size()>0 ? mShowViewArray.getLast() : null;
    }

    public void registerBoadcastReceiverHandle() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotifyCode.DEVICE_STATUS_CHANGE_NOTIFY);
        filter.addAction(NotifyCode.LANGUAGE_CHANGE_NOTIFY);
        filter.addAction(NotifyCode.DEVICE_INSERT_NOTIFY);
        mRegisterBoadcastReceiver = new SettingRegisterReceiver();
        UtilTools.registerReceiver(this, mRegisterBoadcastReceiver,filter);
    }

    /***
     * 类功能描述：注册广播接收器
     */
    private class SettingRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Logs every received action at level 8 before dispatching on it.
            LogWD.writeMsg(this, 8,"HomePageRegisterReceiver onReceive() action = "+action);
            switch (action) {
                case NotifyCode.DEVICE_STATUS_CHANGE_NOTIFY:
                case NotifyCode.DEVICE_INSERT_NOTIFY:
                    // A device status change or insertion returns the user to the init screen
                    // through the shared frame handler.
                    MainFrameHandleInstance.getInstance().showInitActivity(SettingActivity.this);
                    break;
                case NotifyCode.LANGUAGE_CHANGE_NOTIFY:
                    setCompanentValue();
                    break;
                default:
                    break;
            }
        }
    }

    private void setCompanentValue() {
       // Only the root page's adapter is refreshed on a language change.
       wsMainCv.reflsahAdapter();
    }

    private void setPhoneOrLand() {
        // Phone layouts are locked to portrait; other devices are locked to landscape.
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
        }
    }

    /**
     * A null view is ignored. Any exception from the cast or from deleteObject, including a view
     * that is not a CenterView, is logged and swallowed.
     */
    public void clearViewAtMemory(View view) {
        if (view == null) {
            return;
        }
        try {
            ((CenterView)view).deleteObject();
        } catch (Exception e) {
            LogWD.writeMsg(e);
        }
    }

    public void clearPropertyInfo() {
        // The stack is emptied and then dropped. The null check lets this run more than once
        // without failing.
        if (mShowViewArray != null) {
            mShowViewArray.clear();
            mShowViewArray = null;
        }

    }
}
