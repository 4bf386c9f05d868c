/*
 * Builds the top-level settings list and opens a sub-view for each row. Each row carries a click
 * type, and feature flags decide which optional rows exist. A click maps the row's click type to a
 * sub-view or a browser intent. A sub-view receives the handler passed in by the caller and its
 * title, then goes inside a HANDLER_MESSAGE_CONTENTVIEW_ADD message so the receiver can show it.
 * The same handler is shared with the adapter.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSBean;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.setting.adapter.WSAdapter;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.application.setting.view.WsCenterView;
import com.ixvovo.extreme.R;

import java.util.ArrayList;

public class WsMainCv extends WsCenterView implements AdapterView.OnItemClickListener {

    private WSAdapter mAdapter;
    /**
     * Row order sets list positions; click handling goes by each bean's click type, not by
     * position.
     */
    private ArrayList<WSBean> mBeans = new ArrayList<WSBean>();
    private Context context;
    private SpUtils mSpUtils;

    public WsMainCv(Context context, Handler handler) {
        super(context);
        this.context = context;
        // Assigned before initData because the adapter and later sub-views are given this handler.
        mHandler = handler;
        initData();
        initListener();
    }

    private void initData() {
        mSpUtils = new SpUtils(context);
        addSettingItemBean();
        mAdapter = new WSAdapter(context, mBeans, mHandler);
        mSettingListview.setAdapter(mAdapter);
    }

    private void initListener() {
        mSettingListview.setOnItemClickListener(this);
    }

    private void addSettingItemBean() {
        // Cleared so a repeated call rebuilds the rows instead of appending duplicates.
        mBeans.clear();
        // 语言
        WSBean wsBean = new WSBean();
        wsBean.setTitleId(R.string.Settings_Label_Language);
        wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_Language, context));
        wsBean.setHasOnOff(false);
        wsBean.setClickType(0);
        mBeans.add(wsBean);
        // 时间戳
        wsBean = new WSBean();
        wsBean.setTitleId(R.string.Settings_Label_Timestamp);
        wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_Timestamp, context));
        // The timestamp switch defaults to on when no value has been saved yet.
        boolean stamp = mSpUtils.getBoolean(Constant.TIME_STAMP, true);
        wsBean.setOn(stamp);
        wsBean.setHasOnOff(true);
        wsBean.setCanNotSelect(true);
        // Type 7 opens no sub-view in onItemClick; the switch itself is saved by the adapter.
        wsBean.setClickType(7);
        mBeans.add(wsBean);
        // 关于
        wsBean = new WSBean();
        wsBean.setTitleId(R.string.Settings_Label_About);
        wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_About, context));
        wsBean.setHasOnOff(false);
        wsBean.setClickType(1);
        mBeans.add(wsBean);
        // Frame rate (type 3) and image format (type 4) rows exist only in USTORAGE mode.
        if (Constant.IS_USTORAGE_MODE) {
            // 帧率
            wsBean = new WSBean();
            wsBean.setTitleId(R.string.Settings_Label_FrameRate);
            wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_FrameRate, context));
            wsBean.setHasOnOff(false);
            wsBean.setClickType(3);
            mBeans.add(wsBean);
            // 图像格式
            wsBean = new WSBean();
            wsBean.setTitleId(R.string.Settings_Label_Image_Format);
            wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_Image_Format, context));
            wsBean.setHasOnOff(false);
            wsBean.setClickType(4);
            mBeans.add(wsBean);
        }
        // The PDF row (type 5) is added only when PDF support is switched on.
        if (FunctionSwitch.SUPPORT_PDF) {
            wsBean = new WSBean();
            wsBean.setTitleId(R.string.Settings_Label_PDF);
            wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_PDF, context));
            wsBean.setHasOnOff(false);
            wsBean.setClickType(5);
            mBeans.add(wsBean);
        }
		wsBean = new WSBean();
        wsBean.setTitleId(R.string.Settings_Label_PrivacyPolicy);
        wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_PrivacyPolicy, context));
        wsBean.setHasOnOff(false);
        // Type 8 opens a web page instead of a sub-view.
        wsBean.setClickType(8);
        mBeans.add(wsBean);
    }

    /**
     * Redraws the rows from the current beans; titles are not re-read, so they keep the strings
     * set when the beans were built.
     */
    public void reflsahAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.setting_listview: {
                CenterView centerView = null;
                int titleId = 0;
                // Dispatching by click type keeps working when optional rows are missing. For
                // example, without USTORAGE mode but with PDF, the PDF row sits at position 3 yet
                // still has type 5.
                int clickType = mBeans.get(position).getClickType();
                switch (clickType) {
                    case 0:
                        centerView = new WSLanguageCV(context);
                        titleId = R.string.Settings_Label_Language;
                        break;
                    case 1:
                        centerView = new WsAboutCv(context);
                        titleId = R.string.Settings_Label_About;
                        break;
                    case 3:
                        centerView = new WsFrameRateCv(context);
                        titleId = R.string.Settings_Label_FrameRate;
                        break;
                    case 4:
                        centerView = new WsImageFormatCv(context);
                        titleId = R.string.Settings_Label_Image_Format;
                        break;
                    case 5:
                        centerView = new WsPdfMakeCv(context);
                        titleId = R.string.Settings_Label_PDF;
                        break;
                    case 6:
                        centerView = new WsEquipmentStatisticsCv(context);
                        titleId = R.string.Equipment_Statistics;
                        break;
					case 8:
                        // Opens FunctionSwitch.contentURL with ACTION_VIEW and leaves centerView
                        // null, so no message is sent.
                        Uri uri = Uri.parse(FunctionSwitch.contentURL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
                // Types 7, 8 and any unmatched type leave centerView null, so nothing is pushed.
                if (centerView != null) {
                    centerView.setmHandler(mHandler);
                    centerView.setCvTitle(titleId);
                    Message message = Message.obtain();
                    message.what = SettingActivity.HANDLER_MESSAGE_CONTENTVIEW_ADD;
                    message.obj = centerView;
                    // The receiver gets the new sub-view in obj.
                    mHandler.sendMessage(message);
                }
            }
        }
    }
}
