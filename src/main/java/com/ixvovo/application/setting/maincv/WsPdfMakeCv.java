/*
 * Shows three PDF entries: header and footer settings, PDF making and PDF history. Each click
 * opens the matching screen through MainFrameHandleInstance. The making entry is enabled only when
 * the saved PDF_MAKEABLE_TIME lies less than a day before now. Otherwise that entry is disabled
 * and a hint text is shown instead.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.extreme.R;

public class WsPdfMakeCv extends CenterView implements View.OnClickListener {

    private Context mContext;

    private TextView mHeaderFooterSetting;
    private TextView mPdfManufacture;
    private TextView mPdfManufactureEnable;
    private TextView mPdfHistory;

    public WsPdfMakeCv(Context context) {
        this(context, null);
    }

    public WsPdfMakeCv(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initView, because findViewById needs the inflated children.
        getInflater().inflate(R.layout.ws_pdf_setting, this);
        mContext = context;
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mHeaderFooterSetting = (TextView) findViewById(R.id.app_pdf_header_footer);
        mPdfManufacture = (TextView) findViewById(R.id.app_pdf_manufacture);
        mPdfManufactureEnable = (TextView) findViewById(R.id.app_pdf_manufacture_enable);
        mPdfHistory = (TextView) findViewById(R.id.app_pdf_show_history);
    }

    private void initData() {
        mHeaderFooterSetting.setText(Strings.getString(R.string.Settings_PDF_SettingHeader_Footer, mContext));
        mPdfManufacture.setText(Strings.getString(R.string.Settings_PDF_Setting_Manufacture, mContext));
        mPdfHistory.setText(Strings.getString(R.string.PDF_Show_History, mContext));
        SpUtils spUtils = new SpUtils(mContext);
        // A missing value reads as 0, so spaceTime becomes the current epoch time, far more than a
        // day, and the entry is disabled.
        long saveTime = spUtils.getLong(Constant.PDF_MAKEABLE_TIME, 0);
        System.out.println("System.currentTimeMillis(): "+System.currentTimeMillis());
        long spaceTime = System.currentTimeMillis() - saveTime;
        System.out.println("spaceTime: "+spaceTime);
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. A time saved two hours ago gives
        // 7,200,000, which is below the limit, so the entry is enabled; a saved time in the future
        // gives a negative value and also enables it.
        if (spaceTime < 1000 * 60 * 60 * 24) {
            mPdfManufacture.setEnabled(true);
            mPdfManufactureEnable.setVisibility(View.GONE);
        } else {
            // A disabled TextView does not deliver clicks, so onClick never sees
            // app_pdf_manufacture in this state.
            mPdfManufacture.setEnabled(false);
            mPdfManufactureEnable.setVisibility(View.VISIBLE);
            mPdfManufactureEnable.setText(Strings.getString(R.string.Settings_PDF_NoDevice, mContext));
        }
    }

    /**
     * Only the three entries get click listeners; the hint text is display only.
     */
    private void initListener() {
        mHeaderFooterSetting.setOnClickListener(this);
        mPdfManufacture.setOnClickListener(this);
        mPdfHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_pdf_header_footer:
                MainFrameHandleInstance.getInstance().showPDFHeaderFooterSettingActivity(mContext);
                break;
            case R.id.app_pdf_manufacture:
                MainFrameHandleInstance.getInstance().showPDFMakeActivity(mContext);
                break;
            case R.id.app_pdf_show_history:
                MainFrameHandleInstance.getInstance().showPDFFileManagerActivity(mContext);
                break;
        }
    }
}
