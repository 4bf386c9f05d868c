/*
 * Lists the camera image formats the connected device supports and lets the user switch to one of
 * them. Construction shows a progress dialog and starts a worker thread that reads the current
 * camera config and the supported types, then builds one row per shown format with the current
 * format marked. When the rows are built, GET_FOEMAT_LIST is posted to mHandler, which attaches
 * the adapter on the handler's thread and hides the dialog. A click starts another worker that
 * looks up the chosen type's default resolution, writes a new config and posts SET_FOEMAT with the
 * result code for a toast. typeArray and mWsChooseBeans must stay index-aligned, because a click
 * position indexes both.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceCameraType;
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
 * 设置图像格式
 *
 */
public class WsImageFormatCv extends WsCenterView implements AdapterView.OnItemClickListener {

	/**
	 * 请求码
	 */
	final static public int GET_FOEMAT_LIST = 0;
	/**
	 * Message codes for mHandler: GET_FOEMAT_LIST is sent once the list is loaded, and SET_FOEMAT
	 * after a click's config write, with the error code in obj.
	 */
	final static public int SET_FOEMAT = 1;

    /**
     * Row models, filled on the worker thread and passed to the adapter only in initView; entry i
     * describes typeArray entry i.
     */
    private List<WSChooseBean> mWsChooseBeans = new ArrayList<WSChooseBean>();
    /**
     * Created in initView, so it stays null until GET_FOEMAT_LIST has been handled.
     */
    private WSChooseAdapter wsChooseAdapter;
    /**
     * 设备支持的格式
     */
    private ArrayList<AOADeviceCameraType> typeArray = new ArrayList<AOADeviceCameraType>();
    private Context mContext;

    public WsImageFormatCv(Context context, AttributeSet attrs) {
        super(context, attrs);
        getInflater().inflate(R.layout.ws_main_info, this);
        mContext = context;
        initData();
        initListener();
    }

    public WsImageFormatCv(Context context) {
        this(context, null);
    }

    private void initData() {
        // The dialog shown here is hidden in initView, after the list has loaded.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        new Thread() {
            @Override
            public void run() {
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                // Fills the passed config; only its bFormatType is used below, to mark the current
                // row, and errCode is only logged.
                int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
                LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                // Cleared first so the list holds only the types returned by this call.
                typeArray.clear();
                errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraTypeGet(typeArray, Constant.CAMERA_MARK);
                LogWD.writeMsg(this, 2, "获取当前可支持帧率信息: errCode： " + errCode + "typeArray.size(): " + typeArray.size());
                // Iterates over a copy because YUV entries are removed from typeArray inside the
                // loop, and removing from the list a for-each is walking would throw
                // ConcurrentModificationException.
                for (AOADeviceCameraType aoaDeviceCameraType : new ArrayList<AOADeviceCameraType>(typeArray)) {
                    WSChooseBean wsChooseBean = new WSChooseBean();
                    String format = "";
                    // Type codes 1 to 5 map to display names; any other code leaves format empty,
                    // so that row gets an empty title.
                    switch (aoaDeviceCameraType.Type) {
                        case 1:
                            format = "MJPEG";
                            break;
                        case 2:
                            format = "YUV";
                            break;
                        case 3:
                            format = "NV12";
                            break;
                        case 4:
                            format = "M420";
                            break;
                        case 5:
                            format = "I420";
                            break;
                    }
                    LogWD.writeMsg(this, 2, "显示当前格式信息: format： " + format + "aoaDeviceCameraType.toString(): " + aoaDeviceCameraType.toString());
                    // YUV (type 2) is dropped from both lists. For example, device types [1, 2, 3]
                    // give rows MJPEG and NV12 with typeArray [1, 3], so clicking position 1 still
                    // reaches NV12.
                    if("YUV".equals(format)){
                        // 不显示的格式也要移除，使列表位置与 mWsChooseBeans 对应
                        typeArray.remove(aoaDeviceCameraType);
                        continue;
                    }
                    wsChooseBean.setWSChTitle(format);
                    wsChooseBean.setWSChInfo(format);
                    // Only the row whose type equals the device's current format type starts
                    // selected.
                    if (aoaDeviceCameraConfig.bFormatType == aoaDeviceCameraType.Type) {
                        wsChooseBean.setChSelect(true);
                    } else {
                        wsChooseBean.setChSelect(false);
                    }
                    mWsChooseBeans.add(wsChooseBean);
                }
                // The adapter is built in the handler rather than here, because the ListView must
                // only be touched on the thread that owns it.
                mHandler.sendEmptyMessage(GET_FOEMAT_LIST);
            }
        }.start();
    }

    private void initView() {
        wsChooseAdapter = new WSChooseAdapter(mContext, mWsChooseBeans, null);
        mSettingListview.setAdapter(wsChooseAdapter);
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
    }

    private void initListener() {
        mSettingListview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        new Thread() {
            @Override
            public void run() {
                // position indexes both lists, which relies on the alignment kept during loading.
                WSChooseBean wsChooseBean = mWsChooseBeans.get(position);
                AOADeviceCameraType aoaDeviceCameraType = typeArray.get(position);
                AOADeviceCameraResolution defaultResolution = new AOADeviceCameraResolution();
                ArrayList<AOADeviceCameraResolution> aoaDeviceCameraResolutionArray = new ArrayList<AOADeviceCameraResolution>();
                // Fills defaultResolution for the chosen type; only that default is used, and the
                // list of resolutions is not read.
                int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraResolutionGet(defaultResolution, aoaDeviceCameraResolutionArray, aoaDeviceCameraType.Type, Constant.CAMERA_MARK);
                LogWD.writeMsg(this, 2, "获取当前可支持分辨率信息: errCode： " + errCode + "defaultResolution.toString(): " + defaultResolution.toString());
                // The config is written only if the resolution query succeeded; otherwise the
                // query's error code is reported.
                if (errCode == 0) {// set config
                    AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                    // Switching format also resets frame interval, width and height to the
                    // device's defaults for that format.
                    aoaDeviceCameraConfig.SetFrameInterval(defaultResolution.dwDefaultFrameInterval);
                    aoaDeviceCameraConfig.SetHeight(defaultResolution.wHeight);
                    aoaDeviceCameraConfig.SetWidth(defaultResolution.wWidth);
                    aoaDeviceCameraConfig.SetFormatType(aoaDeviceCameraType.Type);
                    errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
                    LogWD.writeMsg(this, 2, "设置当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                    // Selection flags change here on the worker thread, but the list is redrawn
                    // only when the handler receives SET_FOEMAT.
                    if (errCode == 0) {
                        for(WSChooseBean bean: mWsChooseBeans){
                            bean.setChSelect(false);
                        }
                        wsChooseBean.setChSelect(true);
                    }
                }
                Message message = Message.obtain();
                message.what = SET_FOEMAT;
                // The int is boxed to Integer here and unboxed by the cast in the handler.
                message.obj = errCode;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Bound to the looper of the thread that constructs this view; dispatchMessage is overridden,
     * so every message lands here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case GET_FOEMAT_LIST: {
                    initView();
                }
                break;
                case SET_FOEMAT: {
                    int errCode = (int) msg.obj;
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    if (errCode == 0) {
                        // Redraws only on success, since the flags change only when both device
                        // calls return 0.
                        wsChooseAdapter.notifyDataSetChanged();
                        UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Success, mContext));
                    } else {
                        UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, mContext));
                    }
                }
                break;
            }
        }
    };

}
