/*
 * Drives the startup screen that waits for a storage device, checks permissions, starts the device
 * layer and decides when to open the home page. Each onStart runs a permission check, and once
 * access is held initData starts device attachment on a worker thread, passing iFileSystemInitSucc
 * as the callback. Device events come back as type codes, and the callback moves view work onto
 * the UI thread with runOnUiThread. After the card-input-end event, firmware info decides whether
 * the home page opens. On a first run with PDF support, a guide overlay walks through picking
 * header and footer images and saves their paths in SpUtils. Static flags in Constant and
 * Constants are shared with other screens.
 */
package com.ixvovo.application.initframe;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvenix.UStorageDeviceCommandAPI;
import com.renvenix.utils.Constants;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.UStorageDeviceModule;
import com.jni.logmanage.LogManagerWD;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.devicefound.UstorageDeviceInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.HomepageActivity;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.NotifyCode;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.initframe.dialog.CameraDeviceInitializationErrorDialog;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.extreme.R;

import java.util.ArrayList;

public class InitFrameActivity extends Activity implements View.OnClickListener {
	/**
	 * Event codes matched against the type argument of fileSystemInitType; any type not listed
	 * here falls to the default branch and is ignored.
	 */
	private static final int USBDEVICE_DEVICE_INPUT = 0x00;
	private static final int USBDEVICE_DEVICE_INPUT_END = 0x01;
	private static final int USBDEVICE_DEVICE_OUTPUT = 0x02;
	private static final int USBDEVICE_DEVICE_OUTPUT_END = 0x03;
	private static final int USBDEVICE_CARD_INPUT = 0x04;
	private static final int USBDEVICE_CARD_INPUT_END = 0x05;
	private static final int USBDEVICE_CARD_OUTPUT = 0x06;
	private static final int USBDEVICE_CARD_OUTPUT_END = 0x07;
	private static final int USBDEVICE_TEMPERATURE = 0x09;
	private ImageView mGifView;
	private TextView mDeviceNotice;
	private TextView mShowSavePicture;
	private RelativeLayout mGotoSetting;
	private SpUtils spUtils;
	/**
	 * Default permissions for older systems; checkAllPermissions replaces this array with
	 * media-read permissions on Android 13 and later.
	 */
	private String[] needRequestPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Permissions that were still denied at the last check; onRequestPermissionsResult only weighs
	 * results for entries in this list.
	 */
	private ArrayList<String> needRPDatas;
	/**
	 * True between onStart and onStop, so the no-camera error dialog is only shown while the
	 * screen is visible.
	 */
	private boolean isVisible = false;
	/**
	 * Tag passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 0x7C;
	private RelativeLayout mPdfHeader,mPdfFotter;
	private ImageView mPdfHeaderIcon,mPdfFooterIcon,mPdfGuideHeaderIcon,mPdfGuideFooterIcon,mPdfLogo;
	private LinearLayout mPdfBg;
	private ScrollView mScrollView;
	private TextView mPdfHeaderHint,mPdfFooterHint,mPdfGuideHeaderHint,mPdfGuideFooterHint;
	private GuideView mHeaderGuideView,mFotterGuideView,mLogoGuideView;
	private RelativeLayout mRemark;
	/**
	 * Request codes for startActivityForResult, kept apart from the device event codes even though
	 * the values overlap.
	 */
	private static final int PHOTO_REQUEST_HEADER = 0x00;
	private static final int PHOTO_REQUEST_FOOTER = 0x01;
	private static final int PHOTO_REQUEST_LOGO = 0x02;
	/**
	 * Images picked in onActivityResult; they are written to preferences as paths only when the
	 * guide's next button is pressed.
	 */
	private Uri mHeaderUri,mFooterUri,mLogoUri;
	
	
	/**
	 * Handed to the device layer from a worker thread in initDeviceSDK, so each branch that
	 * touches views posts its work with runOnUiThread.
	 */
	private AOADevicePlugHandle.IFileSystemInitSucc iFileSystemInitSucc = new AOADevicePlugHandle.IFileSystemInitSucc() {
		@Override
		public void fileSystemInitType(final int type, final int rec, final int deviceType) {
			LogWD.writeMsg(this, 4,
					"iFileSystemInitSucc fileSystemInitType() 设备插入,系统初始化 type = " + type + " rec = " + rec + " deviceType: " + deviceType);
			switch (type) {
				// Device and card insertion share this branch, but only a device insertion stores
				// rec in Constant.CAMERA_MARK.
				case USBDEVICE_DEVICE_INPUT:
				case USBDEVICE_CARD_INPUT:
					if(type == USBDEVICE_DEVICE_INPUT){
						Constant.CAMERA_MARK = rec;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendDeviceInsert();
							mDeviceNotice.setText(Strings.getString(R.string.Camera_Device_Initialization_Start, InitFrameActivity.this));
						}
					});
					break;
				case USBDEVICE_DEVICE_OUTPUT:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, InitFrameActivity.this));
						}
					});
					break;
				// A negative rec is ignored, rec 0 reports failure, and any positive rec changes
				// nothing here. The dialog is built once and reused, and the isShowing check stops
				// repeated events from showing it twice.
				case USBDEVICE_DEVICE_INPUT_END:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(rec < 0){
								return;
							}
							if (rec == 0) {
								if (mDeviceNotice != null) {
									mDeviceNotice.setText(Strings.getString(R.string.Camera_Device_Initialization_Error, InitFrameActivity.this));
								}
								if (isVisible) {
									String content = Strings.getString(R.string.Camera_Device_Initialization_Error_No_Camera, InitFrameActivity.this);
									if(cameraDeviceInitializationErrorDialog == null) {
										cameraDeviceInitializationErrorDialog = new CameraDeviceInitializationErrorDialog(InitFrameActivity.this, R.style.wdDialog, content);
										cameraDeviceInitializationErrorDialog.setCanceledOnTouchOutside(false);
									}
									if(!cameraDeviceInitializationErrorDialog.isShowing()){
										cameraDeviceInitializationErrorDialog.show();
									}
								}
							}
						}
					});
					break;
				// Marks the device online, then reads firmware info on the UI thread and passes
				// the result code to modelJudgeHandler.
				case USBDEVICE_CARD_INPUT_END:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Constant.DEVICE_IS_ONLINE = true;
							mDeviceNotice.setText(Strings.getString(R.string.Camera_Device_Initialization_End, InitFrameActivity.this));
							AOADeviceFirmInfo firmInfo = new AOADeviceFirmInfo();
							int errCode = UStorageDeviceCommandAPI.getInstance().getFirmwareInfo(firmInfo);
							modelJudgeHandler(firmInfo, errCode);
						}
					});
					break;
				// Clears Constants.CARD and releases the device module through
				// UstorageDeviceInstance.
				case USBDEVICE_DEVICE_OUTPUT_END:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Constants.CARD = 0;
							UstorageDeviceInstance.getInstance().dectoryDeviceModule();
						}
					});
					break;
				// Marks the device offline and sends a device-status broadcast with value 0
				// through finishHomePage.
				case USBDEVICE_CARD_OUTPUT:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Constant.DEVICE_IS_ONLINE = false;
							finishHomePage();
							LogWD.writeMsg(this,4,"Constants.CARD: "+Constants.CARD);
						}
					});
					break;
				// rec carries the temperature value and is forwarded as a broadcast straight from
				// the callback thread, without runOnUiThread.
				case USBDEVICE_TEMPERATURE:
					LogWD.writeMsg(this,4,"温度变化 rec: "+rec);
					MainFrameHandleInstance.getInstance().sendTemperatureChangeBoradcastNotify(rec,InitFrameActivity.this);
					break;
				default:
					break;
			}
			if (rec == UstorageDeviceInstance.DEVICE_REQUEST_ERROR) {
				InitFrameActivity.this.runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy; it stays null when onCreate finishes
	 * early, which is why onDestroy checks it.
	 */
	private InitFrameRegisterReceiver mRegisterBoadcastReceiver = null;
	private CameraDeviceInitializationErrorDialog cameraDeviceInitializationErrorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_frame);
		// When UtilTools reports HomepageActivity in the foreground and IS_INITPAGE_SHOW is false,
		// the screen closes before building views or registering the receiver. Otherwise the flag
		// is reset to false, so each set only lets one launch through.
		if (UtilTools.isAppOnForeground(this, HomepageActivity.class) && !Constant.IS_INITPAGE_SHOW) {
			finish();
			return;
		}else {
			Constant.IS_INITPAGE_SHOW = false;
			initView();
			initListener();
			registerBoadcastReceiverHandle();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so initData and its worker threads run again each time the screen
		// returns while permissions are held.
		checkPermission();
		this.isVisible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.isVisible = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogWD.writeMsg(this, 4, "onNewIntent()");
		// A new intent restarts only device attachment, not the permission check or the storage
		// manager.
		initDeviceSDK();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRegisterBoadcastReceiver != null) {
			unregisterReceiver(mRegisterBoadcastReceiver);
			mRegisterBoadcastReceiver = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back shows the exit dialog instead of closing the screen, and returning true
			// consumes the key.
			case KeyEvent.KEYCODE_BACK:
				AppExitDialog appExitDialog = new AppExitDialog(this, R.style.wdDialog);
				appExitDialog.setCanceledOnTouchOutside(false);
				appExitDialog.show();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		mGifView = (ImageView)findViewById(R.id.gif_init);
		mDeviceNotice = (TextView) findViewById(R.id.init_frame_notice);
		mShowSavePicture = (TextView) findViewById(R.id.init_frame_show_save_file);
		mGotoSetting = (RelativeLayout) findViewById(R.id.init_frame_setting_rl);
		mPdfBg = (LinearLayout) findViewById(R.id.pdf_bg);
		mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, this));
		mShowSavePicture.setText(Strings.getString(R.string.App_GuideView_PictureVideo_List, this));
		spUtils = new SpUtils(this);
		Glide.with(this).load(R.drawable.ic_init_frame).placeholder(R.drawable.ic_init_frame_pic).into(mGifView);
		// The guide appears only when SUPPORT_PDF is on and the first-run flag is unset or true;
		// the footer and logo steps write false.
		boolean isFirstRunPdf = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN_PDF, true);
		if(FunctionSwitch.SUPPORT_PDF&&isFirstRunPdf){
			mPdfBg.setVisibility(View.VISIBLE);
			initPdfGuideView();
		}
	}

	private void initListener() {
		mShowSavePicture.setOnClickListener(this);
		mGotoSetting.setOnClickListener(this);
	}

	/**
	 * Saved switches and screen values are applied before device attachment starts. A Wi-Fi camera
	 * opens the home page at once, and any other setup starts the storage manager on its own
	 * thread.
	 */
	private void initData() {
		setShowWindView();
		setLogcatSwitch();
		initScreenValue();
		initDeviceSDK();
		if (Constant.IS_WIFI_CAMERA) {
			goToHomePage();
		} else {
			initUstorageManager();
		}
	}

	private void initScreenValue() {
		LogWD.writeMsg(this,8,"initScreenValue()");
		AppSrceenInfo.getInstance().initScreenPixValue(this);
	}

	private void goToHomePage() {
		MainFrameHandleInstance.getInstance().showHomePageActivity(this);
	}

	private void finishHomePage() {
		MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(0,this);
	}

	private void sendDeviceInsert(){
		MainFrameHandleInstance.getInstance().sendDeviceInsertBoradcastNotify(this);
	}

	/**
	 * 初始化sdk
	 */
	private void initDeviceSDK() {
		LogWD.writeMsg(this, 4, "initDeviceSDK()");
		// Attachment runs off the UI thread, and its results arrive later through
		// iFileSystemInitSucc.
		new Thread() {
			@Override
			public void run() {
				UstorageDeviceInstance.getInstance().tryAttcheDeviceHandle(InitFrameActivity.this, iFileSystemInitSucc);
			}
		}.start();
	}

	private void initUstorageManager() {
		LogWD.writeMsg(this, 4, "initUstorageManager()");
		new Thread() {
			@Override
			public void run() {
				UStorageDeviceCommandAPI.getInstance().initiStorageDeviceManagerDll(InitFrameActivity.this);
			}
		}.start();
	}

	private void checkPermission() {
		// Below Android 6 permissions are granted at install, so initialization goes ahead
		// directly.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			needRPDatas = checkAllPermissions();
			if(needRPDatas.size() == 0){
				initData();
			}else{
				requestPermissions(needRPDatas.toArray(new String[needRPDatas.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}
		}else{
			initData();
		}
	}

	public ArrayList<String> checkAllPermissions(){
		ArrayList<String> permissionList = new ArrayList<>();
		// On Android 13 and later the field is overwritten, so later calls keep checking the media
		// permissions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){	//Android 13
			needRequestPermissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO};
		}
		for(String permission:needRequestPermissions){
			if(isDenied(permission))
				permissionList.add(permission);	//没有的权限
		}
		return permissionList;
	}

	private boolean isDenied(String permission){
		// checkSelfPermission needs API 23, and it is only reached from the API 23 and above
		// branch of checkPermission.
		return (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Starts true, so a result with an empty permissions array runs no loop and still leads to
		// initData.
		boolean isAllPass = true;
		if(requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS){
			// Each returned permission that appears in needRPDatas is checked. A DENIED result
			// clears the flag, and the outer loop stops on its next pass. Example: requested
			// READ_MEDIA_IMAGES and READ_MEDIA_VIDEO with results GRANTED and DENIED; index 1
			// clears the flag and the dialog is shown.
			for(int index = 0; index < permissions.length; index++){
				String permission = permissions[index];
				if(!isAllPass){
					break;
				}
				for (String permissionData:needRPDatas) {
					if (permission.equals(permissionData)) {
						if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
							isAllPass = false;
							break;
						}
					}
				}
			}
			Log.d("InitFrame", "isAllPass: "+isAllPass);
			if(isAllPass){
				initData();
			}else{
				// On any denial initData is skipped and a dialog that cannot be dismissed by
				// touching outside is shown.
				PermissionsResultDialog dialog = new PermissionsResultDialog(this, R.style.wdDialog);
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		}
	}

	/**
	 * Opens the home page only when errCode is 0 and the model name equals the fixed string, and
	 * it records the current time under PDF_MAKEABLE_TIME first. Putting the literal first keeps a
	 * null model name from throwing. Any other result leaves the screen showing the illegal-device
	 * notice.
	 */
	private void modelJudgeHandler(AOADeviceFirmInfo firmInfo, int errCode) {
		LogWD.writeMsg(this, 4, "getFirmwareInfo: errCode:" + errCode + "  getModelName:" + firmInfo.getModelName() + "  getManuFacture:" + firmInfo.getManuFacture());
		// 型号判断
		if (errCode == 0 && "WS-B".equals(firmInfo.getModelName())) {
			spUtils.putLong(Constant.PDF_MAKEABLE_TIME,System.currentTimeMillis());
			goToHomePage();
		} else {
			mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Illegal_Device_Notice, this));
		}
	}

	private void setPhoneOrLand() {
		// On phones the animated image is reset to its resource and portrait is locked; other
		// devices are locked to landscape.
		if (AppSrceenInfo.getInstance().isPhoneVersion()) {
			mGifView.setImageResource(R.drawable.ic_init_frame);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the two views registered in initListener.
		switch (v.getId()) {
			case R.id.init_frame_show_save_file:
				MainFrameHandleInstance.getInstance().showFileShowActivity(this);
				break;
			case R.id.init_frame_setting_rl:
				MainFrameHandleInstance.getInstance().showSettingActivity(this);
				break;
			default:
				break;
		}
	}

	public void registerBoadcastReceiverHandle() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NotifyCode.LANGUAGE_CHANGE_NOTIFY);
		mRegisterBoadcastReceiver = new InitFrameRegisterReceiver();
		// Only the language-change action is listened for.
		UtilTools.registerReceiver(this, mRegisterBoadcastReceiver, intentFilter);
	}

	/**
	 * Re-reads the two labels in the current language. This also resets the device notice to its
	 * default text, replacing any status text on screen.
	 */
	private void setCompanentValue() {
		mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, this));
		mShowSavePicture.setText(Strings.getString(R.string.App_GuideView_PictureVideo_List, this));
	}

	/**
	 * 打开关闭sdk日志
	 */
	private void setLogcatSwitch(){
		// Logging is off unless the saved switch is true. Off sets every switch to 0. On sets
		// sdk_switch to 1, sets the three LOG_SWITCH fields to 0xFFFFFF and shows a toast.
		// RECODER_LOGCAT_SWITCH stays 0 either way.
		if(!spUtils.getBoolean(Constant.LOGCAT_SWITCH,false)){
			UStorageDeviceModule.getInstance().sdk_switch = 0;
			LogManagerWD.LOG_SWITCH = 0;
			Constant.RECODER_LOGCAT_SWITCH = 0;
			com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0;
			com.renvenix.logmanage.LogManagerWD.LOG_SWITCH = 0;

		}else{
			UStorageDeviceModule.getInstance().sdk_switch = 1;
			LogManagerWD.LOG_SWITCH = 0xFFFFFF;
			Constant.RECODER_LOGCAT_SWITCH = 0;
			com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0xFFFFFF;
			com.renvenix.logmanage.LogManagerWD.LOG_SWITCH = 0xFFFFFF;
			UtilTools.showToast(this,"当前日志为开启状态");
		}
	}
	private void setShowWindView(){
		// Copies the saved window-view setting into the shared FunctionSwitch flag each time
		// initData runs.
		FunctionSwitch.SHOW_WINDOE_VIEW = spUtils.getBoolean(Constant.WINDOW_VIEW_SWITCH,false);
	}

	/**
	 * Declared as an inner class so onReceive can call setCompanentValue on this activity.
	 */
	private class InitFrameRegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
			switch (action) {     // 切换语言
				case NotifyCode.LANGUAGE_CHANGE_NOTIFY:
					setCompanentValue();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Header and footer reuse the same child ids, so each lookup is scoped to its own container.
	 * After the labels are set, the header step of the guide starts.
	 */
	private void initPdfGuideView() {
		mPdfHeader = (RelativeLayout) findViewById(R.id.pdf_header);
		mPdfHeaderIcon = (ImageView) mPdfHeader.findViewById(R.id.pdf_header_or_footer);
		mPdfHeaderHint = (TextView) mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);
		mPdfFotter = (RelativeLayout) findViewById(R.id.pdf_footer);
		mPdfFooterIcon = (ImageView) mPdfFotter.findViewById(R.id.pdf_header_or_footer);
		mPdfFooterHint = (TextView) mPdfFotter.findViewById(R.id.pdf_header_or_footer_size);
		mRemark = (RelativeLayout) findViewById(R.id.pdf_content_pilots);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mPdfLogo = (ImageView) findViewById(R.id.pdf_logo);
		
		mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
		mPdfFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
		TextView title_content = (TextView) findViewById(R.id.pdf_title_content);
		TextView title_motorcyle_type = (TextView) findViewById(R.id.pdf_title_motorcyle_type);
		TextView title_plate_number = (TextView) findViewById(R.id.pdf_title_plate_number);
		TextView title_mileage = (TextView) findViewById(R.id.pdf_title_mileage);
		TextView title_mileage_unit = (TextView) findViewById(R.id.pdf_title_mileage_unit);
		TextView pdf_remark = (TextView) findViewById(R.id.pdf_remark);
		TextView pdf_pic_old = (TextView) findViewById(R.id.pdf_pic_old);
		TextView pdf_pic_new = (TextView) findViewById(R.id.pdf_pic_new);
		TextView pdf_jishi = (TextView) findViewById(R.id.pdf_jishi);
		TextView pdf_remark_select = (TextView) findViewById(R.id.pdf_remark_select);
		
		title_content.setText(Strings.getString(R.string.PDF_Title_Content,this));
		title_motorcyle_type.setText(Strings.getString(R.string.PDF_Motorcyle_Type,this));
		title_plate_number.setText(Strings.getString(R.string.PDF_Plate_Number,this));
		title_mileage.setText(Strings.getString(R.string.PDF_Mileage,this));
		title_mileage_unit.setText(Strings.getString(R.string.PDF_Mileage_Unit,this));
		pdf_pic_old.setText(Strings.getString(R.string.PDF_PIC_Old,this));
		pdf_pic_new.setText(Strings.getString(R.string.PDF_PIC_New,this));
		pdf_remark.setText(Strings.getString(R.string.PDF_REMARK_TITLE,this));
		pdf_jishi.setText(Strings.getString(R.string.PDF_USENAME,this));
		pdf_remark_select.setText(Strings.getString(R.string.PDF_PIC_Hint,this));
		setGuideHeader();
	}

	/**
	 * First guide step, anchored below the header preview. The left button opens the image picker,
	 * and the right button moves on to the footer step.
	 */
	private void setGuideHeader() {
		View view = View.inflate(this, R.layout.guide_set_header, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		mPdfGuideHeaderHint = (TextView) view.findViewById(R.id.pdf_header_or_footer_size);
		TextView pdf_hint = (TextView) view.findViewById(R.id.pdf_guide_header_hint);
		mPdfGuideHeaderIcon = (ImageView)view.findViewById(R.id.pdf_header_or_footer);
		TextView pdf_left_bt = (TextView) view.findViewById(R.id.button_left);
		TextView pdf_right_bt = (TextView) view.findViewById(R.id.button_right);
		
		mPdfGuideHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
		pdf_hint.setText(Strings.getString(R.string.PDF_Header_Hint,this));
		pdf_left_bt.setText(Strings.getString(R.string.PDF_File_Select,this));
		pdf_right_bt.setText(Strings.getString(R.string.PDF_Guide_Next,this));
		
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
		pdf_hint.setTypeface(typeface);
		pdf_left_bt.setTypeface(typeface);
		pdf_right_bt.setTypeface(typeface);

		mHeaderGuideView = GuideView.Builder.newInstance(this)
				.setTargetView(mPdfHeader)
				.setCustomGuideView(view)
				.setClickView(pdf_left_bt, pdf_right_bt)
				.setDirction(GuideView.Direction.SELF_BOTTOM)
				.setShape(GuideView.MyShape.RECTANGULAR)
				.setBgColor(getResources().getColor(R.color.guide_pdf_bg))
				.setOnClickViewListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.button_left:
								acceptPhoto2Album(PHOTO_REQUEST_HEADER);
								break;
							case R.id.button_right:
								// Posting to the scroll view runs the scroll after pending layout;
								// the header overlay is then hidden and the footer step begins.
								mScrollView.post(new Runnable() {
									@Override
									public void run() {
										mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
										mHeaderGuideView.hide();
										setGuideFooter();
										// A path is saved only if an image was picked. If the
										// conversion throws, the error is printed and the
										// preference is left as it was.
										if(mHeaderUri!=null){
											try {
												String path = UtilTools.getPath2Uri(mHeaderUri,InitFrameActivity.this);
												spUtils.putString(Constant.PDF_HEADER,path);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
								break;
						}
					}
				});

		mHeaderGuideView.show();
	}
	/**
	 * Last guide step, anchored at the screen bottom. Next saves the footer path, hides the PDF
	 * page and sets the first-run flag to false.
	 */
	private void setGuideFooter() {
		View view = View.inflate(this, R.layout.guide_set_footer, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		mPdfGuideFooterHint = (TextView) view.findViewById(R.id.pdf_header_or_footer_size);
		TextView pdf_hint = (TextView) view.findViewById(R.id.pdf_guide_footer_hint);
		mPdfGuideFooterIcon = (ImageView)view.findViewById(R.id.pdf_header_or_footer);
		TextView pdf_left_bt = (TextView) view.findViewById(R.id.button_left);
		TextView pdf_right_bt = (TextView) view.findViewById(R.id.button_right);
		mPdfGuideFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,InitFrameActivity.this));
		pdf_hint.setText(Strings.getString(R.string.PDF_Footer_Hint,this));
		pdf_left_bt.setText(Strings.getString(R.string.PDF_File_Select,this));
		pdf_right_bt.setText(Strings.getString(R.string.PDF_Guide_Next,this));
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
		pdf_hint.setTypeface(typeface);
		pdf_left_bt.setTypeface(typeface);
		pdf_right_bt.setTypeface(typeface);
		
		mFotterGuideView = GuideView.Builder.newInstance(this)
				.setTargetView(mPdfFotter)
				.setCustomGuideView(view)
				.setClickView(pdf_left_bt, pdf_right_bt)
				.setDirction(GuideView.Direction.SCREEN_BOTTOM)
				.setShape(GuideView.MyShape.RECTANGULAR)
				.setBgColor(getResources().getColor(R.color.guide_pdf_bg))
				.setOnClickViewListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.button_left:
								acceptPhoto2Album(PHOTO_REQUEST_FOOTER);
								break;
							case R.id.button_right:
								mFotterGuideView.hide();
								if(mFooterUri!=null){
									try {
										String path = UtilTools.getPath2Uri(mFooterUri,InitFrameActivity.this);
										spUtils.putString(Constant.PDF_FOOTER,path);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								mPdfBg.setVisibility(View.GONE);
								spUtils.putBoolean(Constant.APP_IS_FIRST_RUN_PDF, false);
								// The home page opens here only if the card-input-end branch has
								// already marked the device online.
								if (Constant.DEVICE_IS_ONLINE) {
									goToHomePage();
								}
								break;
						}
					}
				});

		mFotterGuideView.show();
	}
	
	/**
	 * Logo step with a circular highlight. Next hides the page, saves the logo path and sets the
	 * first-run flag to false, but does not open the home page.
	 */
	private void setGuideLogo() {
		View view = View.inflate(this, R.layout.guide_set_logo, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		TextView pdf_hint = (TextView) view.findViewById(R.id.pdf_guide_logo_hint);
		TextView pdf_left_bt = (TextView) view.findViewById(R.id.button_left);
		TextView pdf_right_bt = (TextView) view.findViewById(R.id.button_right);
		pdf_hint.setText(Strings.getString(R.string.PDF_Footer_Logo,InitFrameActivity.this));
		pdf_left_bt.setText(Strings.getString(R.string.PDF_File_Select,this));
		pdf_right_bt.setText(Strings.getString(R.string.PDF_Guide_Next,this));
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
		pdf_hint.setTypeface(typeface);
		pdf_left_bt.setTypeface(typeface);
		pdf_right_bt.setTypeface(typeface);

		mLogoGuideView = GuideView.Builder.newInstance(this)
				.setTargetView(mPdfLogo)
				.setCustomGuideView(view)
				.setClickView(pdf_left_bt, pdf_right_bt)
				.setDirction(GuideView.Direction.LEFT_BOTTOM)
				.setShape(GuideView.MyShape.CIRCULAR)
				.setBgColor(getResources().getColor(R.color.guide_pdf_bg))
				.setOnClickViewListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.button_left:
								acceptPhoto2Album(PHOTO_REQUEST_LOGO);
								break;
							case R.id.button_right:
								mLogoGuideView.hide();
								mPdfBg.setVisibility(View.GONE);
								if(mLogoUri!=null){
									try {
										String path = UtilTools.getPath2Uri(mLogoUri,InitFrameActivity.this);
										spUtils.putString(Constant.PDF_LOGO,path);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								spUtils.putBoolean(Constant.APP_IS_FIRST_RUN_PDF, false);
								break;
						}
					}
				});

		mLogoGuideView.show();
	}

	/**
	 * Tries an image picker first. If starting it throws, it falls back to a document chooser for
	 * any type with the same request code, so onActivityResult routes the result the same way.
	 */
	private void acceptPhoto2Album(int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
		 try {
				 Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				 intent.setType("*/*");
				 intent.addCategory(Intent.CATEGORY_OPENABLE);
				 startActivityForResult(intent, requestCode);
		 } catch (Exception e1) {
			 e1.printStackTrace();
		 }
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data, so nothing changes.
		if(data == null) return;
		Uri uri = data.getData();
		String uriString = "";
		try {
			uriString = UtilTools.getPath2Uri(uri,InitFrameActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only paths ending in JPG or JPEG, in any case, are accepted. For example a path ending
		// in .jpeg becomes .JPEG and passes, while one ending in .png shows the error toast.
		String uriStringUpperCase = uriString.toUpperCase();
		if(!(uriStringUpperCase.endsWith("JPG")||uriStringUpperCase.endsWith("JPEG"))){
			UtilTools.showToast(this,Strings.getString(R.string.PDF_Image_Error,this));
			return;
		}
		// Stores the URI and shows the preview both in the guide overlay and on the page. The null
		// checks matter because the guide views exist only once their step has been built.
		switch (requestCode){
			case PHOTO_REQUEST_HEADER:
				mHeaderUri = uri;
				if(mPdfGuideHeaderHint!=null){
					mPdfGuideHeaderHint.setVisibility(View.GONE);
					Glide.with(this).load(uri).into(mPdfGuideHeaderIcon);
				}
				if(mPdfHeaderHint!=null){
					mPdfHeaderHint.setVisibility(View.GONE);
					Glide.with(this).load(uri).into(mPdfHeaderIcon);
				}
				break;
			case PHOTO_REQUEST_FOOTER:
				mFooterUri = uri;
				if(mPdfGuideFooterHint!=null){
					mPdfGuideFooterHint.setVisibility(View.GONE);
					Glide.with(this).load(uri).into(mPdfGuideFooterIcon);
				}
				if(mPdfFooterHint!=null){
					mPdfFooterHint.setVisibility(View.GONE);
					Glide.with(this).load(uri).into(mPdfFooterIcon);
				}
				break;
			// The logo preview only updates the page's logo view.
			case PHOTO_REQUEST_LOGO:
				mLogoUri = uri;
				Glide.with(this).load(uri).into(mPdfLogo);
				break;
		}
	}
}
