/*
 * Lets the user choose the header, footer and logo images used for PDF output, showing them on a
 * sample page built from localized strings. onCreate registers a device-event receiver, fixes the
 * screen orientation, binds the views, loads any saved image paths from SpUtils into the previews,
 * then starts the header guide. Each guide's left button opens an image picker; the result passes
 * through onActivityResult, which accepts only JPG/JPEG paths, and then selectPicHandler, which
 * keeps the chosen Uri in a field and previews it. A chosen image is written to SpUtils as a file
 * path only when that guide's right button is pressed. The header guide's right button scrolls
 * down and opens the footer guide.
 */
package com.ixvovo.application.pdfmake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.NotifyCode;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.extreme.R;

public class PDFHeaderFooterSettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes sent with the picker intent; selectPicHandler uses them to decide which slot
     * the returned image fills.
     */
    private static final int PHOTO_REQUEST_HEADER = 0;
    private static final int PHOTO_REQUEST_FOOTER = 1;
    private static final int PHOTO_REQUEST_LOGO = 2;
    private ImageView mTopBack;
    private TextView mTopTitle;
    private TextView mPdfHeaderHint;
    private RelativeLayout mPdfHeader;
    private ImageView mPdfHeaderIcon;
    private TextView mPdfFooterHint;
    private RelativeLayout mPdfFotter;
    private ImageView mPdfFooterIcon;
    private RelativeLayout mRemark;
    private ScrollView mScrollView;
    /**
     * Guide overlays for the header, footer and logo; each is built inside its setGuide method and
     * hidden by its own right button.
     */
    private GuideView mHeaderGuideView;
    private GuideView mFotterGuideView;
    private GuideView mLogoGuideView;
    private ImageView mPdfLogo;
    private TextView mPdfTitleContent;
    private TextView mPdfMotorcyleType;
    private TextView mPdfPlateNumber;
    private TextView mPdfMileage;
    private TextView mPdfMileageUnit;
    private TextView mPdfRemark;
    private TextView mOldTv;
    private TextView mNewTv;
    private TextView mPdfJs;
    private TextView selectTv;
    private SpUtils spUtils;
    /**
     * Images picked in this session but not yet saved; each stays null until selectPicHandler sets
     * it, and is written to SpUtils only from the matching guide's right button.
     */
    private Uri mHeaderUri;
    private Uri mFooterUri;
    private Uri mLogoUri;
    /**
     * Widgets inside the header and footer guide layouts; they stay null until setGuideHeader or
     * setGuideFooter runs, so selectPicHandler checks them before use.
     */
    private TextView mPdfGuideHeaderHint;
    private TextView mPdfGuideFooterHint;
    private ImageView mPdfGuideHeaderIcon;
    private ImageView mPdfGuideFooterIcon;
    private PDFHeaderFooterRegisterReceiver mRegisterBoadcastReceiver = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_setting_header);
        // The order matters: the layout must be set before initView looks up views, and initData
        // writes to the views initView found.
        registerBoadcastReceiverHandle();
        setPhoneOrLand();
        initView();
        initData();
        initListener();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in registerBoadcastReceiverHandle during onCreate.
        unregisterReceiver(mRegisterBoadcastReceiver);
    }
    private void initView() {
        mTopBack = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);
        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
        mTopTitle.setText(Strings.getString(R.string.Settings_PDF_SettingHeader_Footer, this));
        //设置头
        mPdfHeader = (RelativeLayout) findViewById(R.id.pdf_header);
        // The header and footer containers use the same child ids, so each lookup runs inside its
        // own container to get that container's icon and hint.
        mPdfHeaderIcon = (ImageView) mPdfHeader.findViewById(R.id.pdf_header_or_footer);
        mPdfHeaderHint = (TextView) mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);
        //设置尾
        mPdfFotter = (RelativeLayout) findViewById(R.id.pdf_footer);
        mPdfFooterIcon = (ImageView) mPdfFotter.findViewById(R.id.pdf_header_or_footer);
        mPdfFooterHint = (TextView) mPdfFotter.findViewById(R.id.pdf_header_or_footer_size);
        //备注
        mRemark = (RelativeLayout) findViewById(R.id.pdf_content_pilots);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        //logo
        mPdfLogo = (ImageView) findViewById(R.id.pdf_logo);
        mPdfTitleContent = (TextView) findViewById(R.id.pdf_title_content);
        mPdfMotorcyleType = (TextView) findViewById(R.id.pdf_title_motorcyle_type);
        mPdfPlateNumber = (TextView) findViewById(R.id.pdf_title_plate_number);
        mPdfMileage = (TextView) findViewById(R.id.pdf_title_mileage);
        mPdfMileageUnit = (TextView) findViewById(R.id.pdf_title_mileage_unit);
        mPdfRemark = (TextView) findViewById(R.id.pdf_remark);
        mOldTv = (TextView) findViewById(R.id.pdf_pic_old);
        mNewTv = (TextView) findViewById(R.id.pdf_pic_new);
        mPdfJs = (TextView) findViewById(R.id.pdf_jishi);
        selectTv = (TextView) findViewById(R.id.pdf_remark_select);

    }

    private void initData() {
        // spUtils must exist before setHeaderFooterLogo reads the saved paths below.
        spUtils = new SpUtils(this);
        mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        mPdfFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        mPdfTitleContent.setText(Strings.getString(R.string.PDF_Title_Content, this));
        mPdfMotorcyleType.setText(Strings.getString(R.string.PDF_Motorcyle_Type, this));
        mPdfPlateNumber.setText(Strings.getString(R.string.PDF_Plate_Number, this));
        mPdfMileage.setText(Strings.getString(R.string.PDF_Mileage, this));
        mPdfMileageUnit.setText(Strings.getString(R.string.PDF_Mileage_Unit, this));
        mOldTv.setText(Strings.getString(R.string.PDF_PIC_Old, this));
        mNewTv.setText(Strings.getString(R.string.PDF_PIC_New, this));
        mPdfRemark.setText(Strings.getString(R.string.PDF_REMARK_TITLE, this));
        mPdfJs.setText(Strings.getString(R.string.PDF_USENAME, this));
        selectTv.setText(Strings.getString(R.string.PDF_PIC_Hint, this));
        setHeaderFooterLogo();
        //设置页眉
        setGuideHeader();
    }

    /**
     * 设置页眉页尾logo
     */
    private void setHeaderFooterLogo() {
        // Reads the saved file paths, defaulting to an empty string when none has been stored.
        String headerStr = spUtils.getString(Constant.PDF_HEADER, "");
        String footerStr = spUtils.getString(Constant.PDF_FOOTER, "");
        String logoStr = spUtils.getString(Constant.PDF_LOGO, "");
        // With no saved header, the size hint stays visible over the placeholder; with a saved
        // path, the hint is hidden and the stored file is loaded into the icon.
        if (TextUtils.isEmpty(headerStr)) {
            mPdfHeaderHint.setVisibility(View.VISIBLE);
        } else {
            mPdfHeaderHint.setVisibility(View.GONE);
            Glide.with(this).load(headerStr).into(mPdfHeaderIcon);
        }
        if (TextUtils.isEmpty(footerStr)) {
            mPdfFooterHint.setVisibility(View.VISIBLE);
        } else {
            mPdfFooterHint.setVisibility(View.GONE);
            Glide.with(this).load(footerStr).into(mPdfFooterIcon);
        }
        // The logo has no hint view, so whatever is stored is passed straight to Glide.
        Glide.with(this).load(logoStr).into(mPdfLogo);
    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener. Finishing here saves nothing, so images picked
        // whose guide "next" button was never pressed are dropped.
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                finish();
                break;
        }
    }

    /**
     * 屏幕顶部引导页
     */
    private void setGuideHeader() {
        // Inflated with no parent, which is why full-size layout params are set by hand on the
        // next lines.
        View guide_header = View.inflate(this, R.layout.guide_set_header, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        guide_header.setLayoutParams(lp);
        mPdfGuideHeaderHint = (TextView) guide_header.findViewById(R.id.pdf_header_or_footer_size);
        // Hint text and both buttons get the asset font; the size hint inside the guide keeps the
        // default font.
        TextView pdf_header_hint = (TextView) guide_header.findViewById(R.id.pdf_guide_header_hint);
        mPdfGuideHeaderIcon = (ImageView) guide_header
                .findViewById(R.id.pdf_header_or_footer);
        TextView button_left = (TextView) guide_header.findViewById(R.id.button_left);
        TextView button_right = (TextView) guide_header.findViewById(R.id.button_right);

        mPdfGuideHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        pdf_header_hint.setText(Strings.getString(R.string.PDF_Header_Hint, this));
        button_left.setText(Strings.getString(R.string.PDF_File_Select, this));
        button_right.setText(Strings.getString(R.string.PDF_Guide_Next, this));
        //字体
        Typeface typeFace = Typeface
                .createFromAsset(getAssets(),"fonts/senty.ttf");
        pdf_header_hint.setTypeface(typeFace);
        button_left.setTypeface(typeFace);
        button_right.setTypeface(typeFace);
        // Attaches the guide to the header container with a rectangular shape, and registers both
        // buttons as click views so their taps reach the listener below.
        mHeaderGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfHeader)
                .setCustomGuideView(guide_header)
                .setClickView(button_left, button_right)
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
                                // The scroll is posted so it runs on a later UI pass, and
                                // fullScroll(FOCUS_DOWN) moves to the bottom so the footer
                                // container is in view before the footer guide is attached to it.
                                mScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                        mHeaderGuideView.hide();
                                        //引导footer
                                        setGuideFooter();
                                        // Saves the header only if an image was picked. If
                                        // getPath2Uri throws, the error is logged, nothing is
                                        // saved, and the guide sequence still moves on.
                                        if (mHeaderUri != null) {
                                            try {
                                                String path = UtilTools.getPath2Uri(mHeaderUri, PDFHeaderFooterSettingActivity.this);
                                                spUtils.putString(Constant.PDF_HEADER, path);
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
     * 屏幕底部引导页
     */
    private void setGuideFooter() {
        // Same structure as setGuideHeader, but attached to the footer container with the SELF_TOP
        // direction. Its right button ends the sequence rather than opening another guide.
        View guide_footer = View.inflate(this, R.layout.guide_set_footer, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        guide_footer.setLayoutParams(lp);
        mPdfGuideFooterHint = (TextView) guide_footer.findViewById(R.id.pdf_header_or_footer_size);
        TextView pdf_guide_footer_hint = (TextView) guide_footer.findViewById(R.id.pdf_guide_footer_hint);
        mPdfGuideFooterIcon = (ImageView) guide_footer.findViewById(R.id.pdf_header_or_footer);
        TextView button_left = (TextView) guide_footer.findViewById(R.id.button_left);
        TextView button_right = (TextView) guide_footer.findViewById(R.id.button_right);

        mPdfGuideFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        pdf_guide_footer_hint.setText(Strings.getString(R.string.PDF_Footer_Hint, this));
        button_left.setText(Strings.getString(R.string.PDF_File_Select, this));
        button_right.setText(Strings.getString(R.string.PDF_Guide_Next, this));
        //字体
        Typeface typeFace = Typeface
                .createFromAsset(getAssets(),"fonts/senty.ttf");
        pdf_guide_footer_hint.setTypeface(typeFace);
        button_left.setTypeface(typeFace);
        button_right.setTypeface(typeFace);
        mFotterGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfFotter)
                .setCustomGuideView(guide_footer)
                .setClickView(button_left, button_right)
                .setDirction(GuideView.Direction.SELF_TOP)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.button_left:
                                acceptPhoto2Album(PHOTO_REQUEST_FOOTER);
                                break;
                            case R.id.button_right:
                                // Hides the guide first, so it closes even if the path conversion
                                // below fails.
                                mFotterGuideView.hide();
                                if (mFooterUri!=null){
                                    try {
                                        String path = UtilTools.getPath2Uri(mFooterUri,PDFHeaderFooterSettingActivity.this);
                                        spUtils.putString(Constant.PDF_FOOTER,path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                });
        mFotterGuideView.show();
    }

    /**
     * 设置logo
     */
    private void setGuideLogo() {
        // Logo variant of the guide: a circular highlight on mPdfLogo, a single hint text and no
        // size hint, so no guide preview widgets are kept in fields for it.
        View guide_logo = View.inflate(this, R.layout.guide_set_logo, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        guide_logo.setLayoutParams(lp);
        TextView pdf_guide_logo_hint = (TextView) guide_logo.findViewById(R.id.pdf_guide_logo_hint);
        TextView button_left = (TextView) guide_logo.findViewById(R.id.button_left);
        TextView button_right = (TextView) guide_logo.findViewById(R.id.button_right);
        pdf_guide_logo_hint.setText(Strings.getString(R.string.PDF_Footer_Logo, this));
        button_left.setText(Strings.getString(R.string.PDF_File_Select, this));
        button_right.setText(Strings.getString(R.string.PDF_Guide_Next, this));
        //字体
        Typeface typeFace = Typeface
                .createFromAsset(getAssets(),"fonts/senty.ttf");
        pdf_guide_logo_hint.setTypeface(typeFace);
        button_left.setTypeface(typeFace);
        button_right.setTypeface(typeFace);
        mLogoGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfLogo)
                .setCustomGuideView(guide_logo)
                .setClickView(button_left, button_right)
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.button_left:
                                acceptPhoto2Album(PHOTO_REQUEST_LOGO);
                                break;
                            case R.id.button_right:
                                // As with the footer, the guide hides first and the logo path is
                                // saved only when mLogoUri was set by a pick.
                                mLogoGuideView.hide();
                                if (mLogoUri!=null){
                                    try {
                                        String path = UtilTools.getPath2Uri(mLogoUri,PDFHeaderFooterSettingActivity.this);
                                        spUtils.putString(Constant.PDF_LOGO,path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                });
        mLogoGuideView.show();
    }

    /**
     * 选择图片
     */
    private void acceptPhoto2Album(int requestCode) {
        // Tries ACTION_PICK with an image type first. If no app handles it, startActivityForResult
        // throws and the code falls back to ACTION_GET_CONTENT for any openable file. If both
        // fail, only a stack trace is printed and no picker opens.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            try {
                Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                // The fallback accepts any type, so the JPG/JPEG check in onActivityResult is the
                // only thing that filters out other files.
                getImage.setType("*/*");
                getImage.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(getImage, requestCode);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker usually returns null data, which ends the handling here. resultCode
        // itself is not checked.
        if (data == null) {
            return;
        }
        Uri imageUri = data.getData();
        // Starts as an empty string, so a failed path conversion leaves a value that fails the
        // extension test below and leads to the error toast.
        String fileName = "";
        try {
            fileName = UtilTools.getPath2Uri(imageUri, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Upper-casing makes the extension test case-insensitive. For example,
        // "/storage/DCIM/a.jpeg" becomes "/STORAGE/DCIM/A.JPEG" and passes on "JPEG", while
        // "b.png" shows the image-error toast and is not used.
        fileName = fileName.toUpperCase();
        if (!(fileName.endsWith("JPG") || fileName.endsWith("JPEG"))) {
            UtilTools.showToast(this, Strings.getString(R.string.PDF_Image_Error, this));
            return;
        }
        try {
            // Any exception from storing or previewing is caught here, so a failed load does not
            // crash the activity.
            selectPicHandler(requestCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same data.getData() Uri that onActivityResult validated. The Uri, not the converted
     * path, is kept; it is converted to a path only when the guide's right button saves it.
     */
    private void selectPicHandler(int requestCode, Intent data){
        Uri uri = data.getData();
        switch (requestCode){
            case PHOTO_REQUEST_HEADER:
                mHeaderUri = uri;
                // The guide preview exists only after setGuideHeader has run, so both the guide
                // and the page preview are updated when available and the same image appears in
                // each.
                if (mPdfGuideHeaderHint!=null){
                    mPdfGuideHeaderHint.setVisibility(View.GONE);
                    Glide.with(this).load(uri).into(mPdfGuideHeaderIcon);
                }
                if (mPdfHeaderHint!=null){
                    mPdfHeaderHint.setVisibility(View.GONE);
                    Glide.with(this).load(uri).into(mPdfHeaderIcon);
                }
                break;
            case PHOTO_REQUEST_FOOTER:
                mFooterUri =uri;
                if (mPdfGuideFooterHint!=null){
                    mPdfGuideFooterHint.setVisibility(View.GONE);
                    Glide.with(this).load(uri).into(mPdfGuideFooterIcon);
                }
                if (mPdfFooterHint!=null){
                    mPdfFooterHint.setVisibility(View.GONE);
                    Glide.with(this).load(uri).into(mPdfFooterIcon);
                }
                break;
            // The logo has no hint to hide and no guide preview field, so only the sample page's
            // logo view is updated.
            case PHOTO_REQUEST_LOGO:
                mLogoUri =uri;
                Glide.with(this).load(uri).into(mPdfLogo);
                break;
        }
    }
    /**
     * 设置手机为横屏或竖屏
     */
    private void setPhoneOrLand() {
        // Phones are locked to portrait and every other device to landscape. This runs in onCreate
        // before the views are bound.
        boolean isPhone = AppSrceenInfo.getInstance().isPhoneVersion();
        if (isPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 注册广播接收器
     */
    public void registerBoadcastReceiverHandle() {
        // Listens for device status changes, language changes and device insertion.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(NotifyCode.DEVICE_STATUS_CHANGE_NOTIFY);
        iFilter.addAction(NotifyCode.LANGUAGE_CHANGE_NOTIFY);
        iFilter.addAction(NotifyCode.DEVICE_INSERT_NOTIFY);
        this.mRegisterBoadcastReceiver = new PDFHeaderFooterRegisterReceiver();
        // Registration goes through UtilTools, and onDestroy undoes it with unregisterReceiver on
        // the same instance.
        UtilTools.registerReceiver(this, this.mRegisterBoadcastReceiver, iFilter);
    }
    /**
     * 该类继承BroadcastReceiver，用于监听设备消息的变化
     */
    private class PDFHeaderFooterRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            // Logs every received action at level 8 before dispatch.
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
            switch (action) {
                // Both device actions fall through to one handler, which passes this activity to
                // showInitActivity.
                case NotifyCode.DEVICE_STATUS_CHANGE_NOTIFY:
                case NotifyCode.DEVICE_INSERT_NOTIFY:
                    MainFrameHandleInstance.getInstance().showInitActivity(PDFHeaderFooterSettingActivity.this);
                    break;
            }
        }
    }
}
