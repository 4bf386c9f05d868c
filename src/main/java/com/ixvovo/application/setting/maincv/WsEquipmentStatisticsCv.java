/*
 * Shows device statistics: a start count and a used time split into three units. The constructor
 * sets the title labels and starts a worker thread that queries the device. That thread posts
 * GET_DEVICE_INFO_END with a success flag to mHandler, which then fills in either the values or an
 * error text. The fetched AOADeviceCameraRunTimes is kept in a field that the worker writes and
 * the handler reads once the message arrives.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jni.AOADeviceHandle.AOADeviceCameraRunTimes;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.extreme.R;

public class WsEquipmentStatisticsCv extends CenterView implements View.OnClickListener{
	
	private AOADeviceCameraRunTimes deviceCameraRunTimes;
	private Context mContext;
	private TextView mBootTimeTitle;
	private TextView mBootTime;
	private TextView mUseTimesTitle;
	private TextView mUseTimes;
	
	public WsEquipmentStatisticsCv(Context context, AttributeSet attrs) {
		super(context, attrs);
		getInflater().inflate(R.layout.ws_equipment_statistics, this);
		this.mContext = context;
		initView();
		initData();
		initListener();
	}
	public WsEquipmentStatisticsCv(Context context) {
		this(context, null);
	}

	private void initView(){
		mBootTimeTitle = (TextView) findViewById(R.id.app_es_boot_time_title);
		mBootTime = (TextView) findViewById(R.id.app_es_boot_time);
		mUseTimesTitle = (TextView) findViewById(R.id.app_es_use_times_title);
		mUseTimes = (TextView) findViewById(R.id.app_es_use_times);
	}
	private void initData(){

		mBootTimeTitle.setText(Strings.getString(R.string.Boot_Times,mContext));
		mUseTimesTitle.setText(Strings.getString(R.string.Use_Times,mContext));

		getDeviceStatisticalInfo();
	}
	
	/**
	 * The device query runs off the calling thread. mHandler already exists at this point because
	 * field initializers run before the constructor body. The result object is stored before the
	 * message is sent, so the handler reads an object the query has already filled.
	 */
	private void getDeviceStatisticalInfo(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				deviceCameraRunTimes = new AOADeviceCameraRunTimes();
				int errCode=UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraGetruntimes(deviceCameraRunTimes,
						0);
				LogWD.writeMsg(this, 8, "获取设备统计信息: code" + errCode+" 开机次数: "+deviceCameraRunTimes.StartTime);
				boolean isSuccess=errCode==0;
				Message msg=Message.obtain();
				msg.what=GET_DEVICE_INFO_END;
				msg.obj=isSuccess;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**获取完数据后 更新界面数据*/
	private void setDeviceStatisticalInfo(boolean isSuccess){
		if (isSuccess) {
			mBootTime.setText(""+deviceCameraRunTimes.StartTime);
			// split the used time into three base-60 units
			int time = deviceCameraRunTimes.usedTimes;
			int hour = 0;
			if (time >= 60) {
				hour = time / 60;
				time = time % 60;
			}
			int day = 0;
			if (hour >= 60) {
				day = hour / 60;
				hour = hour % 60;
			}

			mUseTimes.setText(String.format(Strings.getString(R.string.App_Use_Times_Value,mContext), day,hour,time));
		}else{
			mBootTime.setText(Strings.getString(R.string.App_Get_Info_Err,mContext));
			mUseTimes.setText(Strings.getString(R.string.App_Get_Info_Err,mContext));
		}
	}
	
	private void initListener(){
	}
	
	private final static int GET_DEVICE_INFO_END=0;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this view, and
	 * setDeviceStatisticalInfo runs on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case GET_DEVICE_INFO_END://获取设备统计信息结束
				boolean isSuccess=(Boolean) msg.obj;
				setDeviceStatisticalInfo(isSuccess);
				break;	
			default:
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		
	}
}
