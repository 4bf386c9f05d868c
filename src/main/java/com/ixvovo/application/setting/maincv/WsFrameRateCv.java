/*
 * Lets the user pick the camera frame rate from the rates the device supports for its current
 * format and size. Construction shows a progress dialog and starts a thread that reads the camera
 * config and its supported intervals, builds one choice bean per interval and posts
 * GET_FRAMERATE_LIST. The handler then attaches the adapter and hides the dialog. A list click
 * starts another thread that writes the chosen interval into the config and posts SET_FRAMERATE
 * with the error code; the handler then refreshes the list and shows a toast. mWsChooseBeans and
 * intervalArray are parallel lists indexed by list position.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraInterval;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSChooseBean;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.setting.adapter.WSChooseAdapter;
import com.ixvovo.application.setting.view.WsCenterView;
import com.ixvovo.extreme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帧率设置
 */
public class WsFrameRateCv extends WsCenterView implements
		AdapterView.OnItemClickListener {
	public static final int GET_FRAMERATE_LIST=0;
	public static final int SET_FRAMERATE=1;
	private Context mContext;
	private List<WSChooseBean> mWsChooseBeans = new ArrayList<WSChooseBean>();
	private WSChooseAdapter wsChooseAdapter;
	/**
	 * Holds the intervals in device order. Index i matches entry i of mWsChooseBeans, and
	 * onItemClick relies on that match.
	 */
	private ArrayList<AOADeviceCameraInterval> intervalArray = new ArrayList<AOADeviceCameraInterval>();
	public WsFrameRateCv(Context context) {
		this(context, null);
	}

	public WsFrameRateCv(Context context, AttributeSet attrs) {
		super(context, attrs);
		getInflater().inflate(R.layout.ws_main_info, this);
		this.mContext = context;
		initData();
		initListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		new Thread() {
			@Override
			public void run() {

				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig,
						Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + errCode
						+ " aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
				intervalArray.clear();
				// Supported intervals are requested for the current format, width and height, so
				// the list depends on the config read just before. If that read fails, the query
				// still runs with whatever values the fresh config object holds.
				errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraIntervalGet(intervalArray,
						aoaDeviceCameraConfig.bFormatType, aoaDeviceCameraConfig.wWidth, aoaDeviceCameraConfig.wHeight,
						Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2, "获取当前可支持帧率信息: errCode： " + errCode + "intervalArray.size(): " + intervalArray.size());
				for (AOADeviceCameraInterval aoaDeviceCameraInterval : intervalArray) {

					WSChooseBean bean = new WSChooseBean();
					// The shown rate is 10000000 divided by the interval using integer division;
					// an interval of 333333 gives 30, displayed as "30 f/s". Title and info use
					// the same text.
					String frameRate = 10000000 / aoaDeviceCameraInterval.Interval + " f/s";
					LogWD.writeMsg(this, 2, "显示当前帧率信息: frameRate： " + frameRate + "aoaDeviceCameraInterval.toString(): "
							+ aoaDeviceCameraInterval.toString());
					bean.setWSChTitle(frameRate);
					bean.setWSChInfo(frameRate);
					// The entry whose interval equals the config's current dwFrameInterval starts
					// selected; if none match, no entry is selected.
					if(aoaDeviceCameraConfig.dwFrameInterval == aoaDeviceCameraInterval.Interval){
						bean.setChSelect(true);
					}else{
						bean.setChSelect(false);
					}
					mWsChooseBeans.add(bean);
				}

				mHandler.sendEmptyMessage(GET_FRAMERATE_LIST);
			}

		}.start();
	}
	/**
	 * Runs on the handler's thread after the worker has filled mWsChooseBeans, and closes the
	 * dialog opened in initData.
	 */
	private void initView(){
		wsChooseAdapter = new WSChooseAdapter(mContext, mWsChooseBeans,
				null);
		mSettingListview.setAdapter(wsChooseAdapter);
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
	}
	private void initListener() {
		mSettingListview.setOnItemClickListener(this);
	}

	/**
	 * 选择帧率
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {

		
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		new Thread() {
			@Override
			public void run() {

				WSChooseBean wsChooseBean = mWsChooseBeans.get(position);
				AOADeviceCameraInterval aoaDeviceCameraInterval = intervalArray.get(position);

				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig,
						Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + errCode
						+ "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
				// The config is read again so that only the frame interval changes and the other
				// fields keep their current device values. If the read fails, nothing is written.
				if (errCode == 0) {
					aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraInterval.Interval);
					errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(aoaDeviceCameraConfig,
							Constant.CAMERA_MARK);
					LogWD.writeMsg(this, 2, "设置当前配置信息: errCode： " + errCode
							+ "aoaDeviceCameraConfig.toString(): "
							+ aoaDeviceCameraConfig.toString());
					// Selection flags change only after a successful write, so on failure the list
					// keeps showing the old rate.
					if (errCode == 0) {
						for (WSChooseBean bean : mWsChooseBeans) {
							bean.setChSelect(false);
						}
						wsChooseBean.setChSelect(true);
					}
				}
				Message message = Message.obtain();
				message.what = SET_FRAMERATE;
				// errCode holds either the failed read's code or the write's code, and the handler
				// reports success only for 0.
				message.obj = errCode;
				mHandler.sendMessage(message);
			}
		}.start();

	}

	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case  GET_FRAMERATE_LIST:
				initView();
				break;
			case SET_FRAMERATE:
				MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
				int errCode = (Integer) msg.obj;
				if (errCode == 0) {
					wsChooseAdapter.notifyDataSetChanged();
					UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Success,mContext));
				}else{
					UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,mContext));
				}
				break;
			}
		}

	};

}
