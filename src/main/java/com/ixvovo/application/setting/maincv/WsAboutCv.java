/*
 * Shows the settings About page, filling its labels with localized strings, the device firmware
 * version and the app's versionName. It also restores the logcat switch from stored preferences.
 * The constructor inflates the layout, then looks up the views, fills in the data and wires the
 * clicks, in that order, because each step uses what the one before it set. Every click goes
 * through one onClick. Icon taps show or hide the logcat row, and the contact row pushes a
 * WsAboutConnectionCv through the inherited mHandler. The web row opens a URL, and the switch
 * stores its state and sets the log switch fields in several classes.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renvenix.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.jni.logmanage.LogManagerWD;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.extreme.R;

public class WsAboutCv extends CenterView implements View.OnClickListener{

	private Context mContext;
	private TextView mFirmwareName;
	private TextView mFirmwareVersion;
	private TextView mAppName;
	private TextView mAppVersion;
	private TextView mConnectionQQ;
	private TextView mConnectionWebset;
	private ImageView mIcon;
	private Switch mSwitch;
	private RelativeLayout mSwitchRl;
	private RelativeLayout mQQClick;
	private RelativeLayout mWebClick;
	private TextView mCopyright;
	/**
	 * Counts icon taps since the logcat row last changed visibility; it starts at 0 and goes back
	 * to 0 on the tenth tap.
	 */
	private int iconTapCount;
	private SpUtils spUtils;
	
	public WsAboutCv(Context context) {
		this(context, null);
	}

	public WsAboutCv(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must be inflated into this view before initView runs, because findViewById
		// only finds children that already exist.
		getInflater().inflate(R.layout.ws_about_info, this);
		this.mContext = context;
		initView();
		initData();
		initListener();
	}
	private void initView(){
		mFirmwareName = (TextView) findViewById(R.id.app_about_firmware_name);
		mFirmwareVersion = (TextView) findViewById(R.id.app_about_firmware_version);
		mAppName = (TextView) findViewById(R.id.app_about_app_name);
		mAppVersion = (TextView) findViewById(R.id.app_about_app_version);
		mConnectionQQ = (TextView) findViewById(R.id.app_about_connection);
		mConnectionWebset = (TextView) findViewById(R.id.app_about_webset);
		mIcon = (ImageView) findViewById(R.id.app_about_icon);
		mSwitch=(Switch) findViewById(R.id.app_about_logcat_switch);
		mSwitchRl=(RelativeLayout) findViewById(R.id.app_about_logcat);
		mQQClick=(RelativeLayout) findViewById(R.id.app_about_connection_rl);
		mWebClick=(RelativeLayout) findViewById(R.id.app_about_connection_webset);
		mCopyright = (TextView) findViewById(R.id.app_about_copyright);
	}
	private void initData(){

		mFirmwareName.setText(Strings.getString(R.string.Settings_Label_About_Firmware,mContext));
		mAppName.setText(Strings.getString(R.string.Settings_Label_About_Version,mContext));
		mConnectionQQ.setText(Strings.getString(R.string.Settings_Label_About_QQ,mContext));
		mConnectionWebset.setText(Strings.getString(R.string.Settings_Label_About_Webset,mContext));
		mCopyright.setText(Strings.getString(R.string.Settings_Label_About_Copyright, mContext));
		mSwitch.setText(Strings.getString(R.string.Settings_Label_About_Logcat, mContext));

		// On failure both version getters fall back to the localized no-version message, so each
		// version field gets a fallback text.
		String firmwareVersionStr = getFirmwareVersion();

		String appVersionStr = getAppVersion();

		mFirmwareVersion.setText(firmwareVersionStr);
		mAppVersion.setText(appVersionStr);
		//拿到帮助类，方便使用SP
		spUtils = new SpUtils(mContext);
		// Only the switch's checked state is restored here, defaulting to false when nothing is
		// stored. The log switch fields are written only when the switch is clicked.
		boolean isOn=spUtils.getBoolean(Constant.LOGCAT_SWITCH, false);
		mSwitch.setChecked(isOn);
	}
	private void initListener(){
		mConnectionQQ.setOnClickListener(this);
		mConnectionWebset.setOnClickListener(this);
		mQQClick.setOnClickListener(this);
		mWebClick.setOnClickListener(this);
		mSwitch.setOnClickListener(this);
		mIcon.setOnClickListener(this);
	}

	/**
	 * Asks the device for its firmware info synchronously. Error code 0 means success, and the
	 * version is then read from the filled AOADeviceFirmInfo; any other code yields the localized
	 * no-version message.
	 */
	public String getFirmwareVersion() {
		AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();

		String version = null;
		int errCode=UStorageDeviceCommandAPI.getInstance().getFirmwareInfo(aoaDeviceFirmInfo);
		if (errCode == 0) {

			LogWD.writeMsg(this, 8, "aoaDeviceFirmInfo.getFwVersion(): " + aoaDeviceFirmInfo.getFwVersion());
			version = aoaDeviceFirmInfo.getFwVersion();
		} else {
			version = Strings.getString(R.string.Error_MSG_Device_Error_No_Version,mContext);
		}

		return version;
	}

	public String getAppVersion() {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
		String version;
		try {
			// Flags 0 requests basic package info for this app's own package, whose versionName is
			// the one declared in its manifest.
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogWD.writeMsg(e);
			version = Strings.getString(R.string.Error_MSG_Device_Error_No_Version,mContext);
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_about_icon:
			// every tenth tap toggles the hidden logcat switch row
			iconTapCount++;
			if (iconTapCount==10) {
				iconTapCount=0;
				if (mSwitchRl.getVisibility()==View.VISIBLE) {
					mSwitchRl.setVisibility(View.GONE);
				}else{
					mSwitchRl.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.app_about_connection:
		case R.id.app_about_connection_rl:
			// Builds the contact page and sends it as the obj of a HANDLER_MESSAGE_CONTENTVIEW_ADD
			// message to the handler inherited from CenterView. The new view is given that same
			// handler before the message goes out.
			CenterView connectionView = new WsAboutConnectionCv(mContext);
			connectionView.setCvTitle(Strings.getString(R.string.Settings_Label_About_QQ,mContext));
			Message connectionMsg = new Message();
			connectionMsg.what = SettingActivity.HANDLER_MESSAGE_CONTENTVIEW_ADD;
			connectionMsg.obj = connectionView;
			connectionView.setmHandler(mHandler);
			mHandler.sendMessage(connectionMsg);
			break;
		case R.id.app_about_connection_webset:
		case R.id.app_about_webset:
			// The web row and its label both open FunctionSwitch.phone_about_link_url with
			// ACTION_VIEW, so the system picks the app that handles the link.
			Uri uri = Uri.parse(FunctionSwitch.phone_about_link_url);  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
			break;
		case R.id.app_about_logcat_switch:
		      // The stored preference mirrors the switch after the click has toggled it. Off sets
		      // sdk_switch and the three LOG_SWITCH fields to 0; on sets sdk_switch to 1 and the
		      // three LOG_SWITCH fields to 16777215. RECODER_LOGCAT_SWITCH is set to 0 in both
		      // branches.
		      boolean isOn=mSwitch.isChecked();
		      spUtils.putBoolean(Constant.LOGCAT_SWITCH, isOn);
		      if (!mSwitch.isChecked()) {
			    	UStorageDeviceModule.getInstance().sdk_switch = 0;
					LogManagerWD.LOG_SWITCH=0;
					Constant.RECODER_LOGCAT_SWITCH=0;

					com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH=0;

					com.renvenix.logmanage.LogManagerWD.LOG_SWITCH=0;
			    }else{
			    	UStorageDeviceModule.getInstance().sdk_switch = 1;
					LogManagerWD.LOG_SWITCH=16777215;
					Constant.RECODER_LOGCAT_SWITCH=0;
					com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH=16777215;
					com.renvenix.logmanage.LogManagerWD.LOG_SWITCH=16777215;
				}
			break;

		default:
			break;
		}
	}
}
