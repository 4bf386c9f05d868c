/*
 * Collects the details of a PDF report through a chain of overlay guide steps, mirrors them into a
 * preview page, and builds the file on a background thread. onCreate loads stored header, footer,
 * logo and remark image paths, then opens the title step. Each step's Next and Pre buttons hide
 * the current overlay and open the neighbouring one, in the order title, pictures, remark, user
 * name, then build. Picked images come back through onActivityResult, which keeps a path only if
 * it ends in JPG or JPEG and stores it in per-slot fields that makePdf later reads. makePdf fills
 * a ToolCreatePdf3 report, calls pdfCreate3 and posts the outcome to mHandler, which hides the
 * progress dialog and shows a toast; success also records the file path and enables sharing.
 * Vehicle inputs, the user name and the remark path are kept in SpUtils, so the next run starts
 * prefilled.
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
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jni.UStorageDeviceModule;
import com.jni.tool.ToolCreatePdf3;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.NotifyCode;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.pdfmake.thumbnails.GenerateThumb;
import com.ixvovo.extreme.R;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Serves as click listener for the top-bar back, save and share buttons only; every guide overlay
 * installs its own anonymous listener.
 */
public class PDFMakeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to choose
     * which slot receives the picked image, so they must stay distinct. Slots 1 to 6 use 0 to 5,
     * and slots 7 and 8 use 7 and 8 because 6 is taken by PHOTO_REMARK.
     */
    private static final int PHOTO_REQUEST_1 = 0;
    private static final int PHOTO_REQUEST_2 = 1;
    private static final int PHOTO_REQUEST_3 = 2;
    private static final int PHOTO_REQUEST_4 = 3;
    private static final int PHOTO_REQUEST_5 = 4;
    private static final int PHOTO_REQUEST_6 = 5;
    private static final int PHOTO_REQUEST_7 = 7;
    private static final int PHOTO_REQUEST_8 = 8;
    /**
     * Shares the request-code space with the picture slots; giving a picture slot the value 6
     * would send its pick into the remark image instead.
     */
    private static final int PHOTO_REMARK = 6;

    /**
     * Values of Message.what that makePdf posts from the worker thread; mHandler turns each into a
     * dialog dismissal and a toast.
     */
    public static final int MAKE_SUCCESSFUL = 0;
    public static final int MAKE_ERROR = 1;
    public static final int MAKE_IMAGE_ERROR = 2;

    /**
     * Created in initData before setHeaderFooterLogo and setGuideTitle read from it; every guide
     * step reads or writes its persisted inputs through this one instance.
     */
    private SpUtils spUtils;
    private View mPdfView;
    /**
     * mGuidePic1 to mGuidePic8 point at the image views of the picture overlay inflated most
     * recently; setGuidePic reassigns them on each entry, so onActivityResult draws into the
     * overlay currently built.
     */
    private ImageView mTopBack, mMakePicBtn, mShareBtn, mGuidePic1, mGuidePic2, mGuidePic3, mGuidePic4, mGuidePic5, mGuidePic6, mGuidePic7, mGuidePic8;
    private TextView mTopTitle, mPdfMotorcyleType, mPdfPlateNumber, mPdfMileage, mPdfJs,
            mPdfRemark, mPdfMileageUnit, mOldTv, mNewTv, mPdfHeaderHint,mPdfFooterHint;
    private RelativeLayout mPdfHeader, mPdfFotter, mPdfRemarkRl, mPilotsRl;
    /**
     * mPdfGuideRemarkPic is likewise reassigned by setGuideRemark to the image in the newest
     * remark overlay.
     */
    private ImageView mPdfHeaderIcon, mPdfFooterIcon, mPdfLogo, mPdfRemarkPic, mPic1, mPic2, mPic3, mPic4, mPic5, mPic6, mPic7, mPic8,mPdfGuideRemarkPic;
    private LinearLayout mPdfTitle, mPicRl;
    private TextView mPdfTitleInput, mPdfTitleContent, mPdfMotorcyleTypeInput, mPdfPlateNumberInput, mPdfMileageInput, selectPhootTv;
    private GuideView mTitleGuideView, mPicGuideView, mRemarkGuideView, mPilotsGuideView;

    /**
     * Image paths read from SpUtils in setHeaderFooterLogo and handed unchanged to the report;
     * empty means nothing is stored for that part.
     */
    private String mHeaderPath = "";
    private String mFooterPath = "";
    private String mLogoPath = "";

    /**
     * Current text inputs, copied from the title overlay when its Next is pressed and read by
     * makePdf. The last three are also written to SpUtils; the title is not, so it starts empty on
     * each launch.
     */
    private String mTitleInput = "";
    private String mMotorcyleTypeInput = "";
    private String mPlateNumberInput = "";
    private String mMileageInput = "";

    /**
     * File paths of the eight picture slots, set in onActivityResult after the extension test
     * passes; a slot stays empty until one is picked.
     */
    private String mPicFile1 = "";
    private String mPicFile2 = "";
    private String mPicFile3 = "";
    private String mPicFile4 = "";
    private String mPicFile5 = "";
    private String mPicFile6 = "";
    private String mPicFile7 = "";
    private String mPicFile8 = "";
    private EditText mPdfEdit;
    /**
     * Set only when a button on the user-name step is pressed, and null until then.
     */
    private String mPilotsStr;
    /**
     * Path of the remark image: loaded from SpUtils, replaced by a PHOTO_REMARK pick, and written
     * back to SpUtils from the user-name step.
     */
    private String mRemark = "";

    /**
     * Written on the worker thread after a successful build, before MAKE_SUCCESSFUL is posted; the
     * share button reads it on the main thread and falls back to the newest PDF in the folder when
     * no file exists at this path.
     */
    private String mSavePath = "";
    /**
     * Built with the no-argument constructor while the activity object is created on the main
     * thread, so it is bound to the main Looper; makePdf posts here so the dialog and toasts are
     * touched only on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MAKE_SUCCESSFUL:
                    // Sharing is enabled only after pdfCreate3 returned 0 and mSavePath was set.
                    mShareBtn.setEnabled(true);
                    // Each of the three outcomes hides the dialog that makePdfFile showed before
                    // starting the worker thread.
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showToast(PDFMakeActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, PDFMakeActivity.this));

                    break;
                case MAKE_ERROR:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showToast(PDFMakeActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, PDFMakeActivity.this));
                    break;

                case MAKE_IMAGE_ERROR:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showToast(PDFMakeActivity.this, Strings.getString(R.string.PDF_Image_Error, PDFMakeActivity.this));
                    break;
            }
        }
    };
    /**
     * Registered in onCreate before the views are built and unregistered in onDestroy.
     */
    private PDFRegisterReceiver mRegisterBoadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ws_pdf_bg);
        // The shared progress dialog is bound to this activity first, because makePdfFile shows it
        // and mHandler hides it later.
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Z_TYPE.SINGLE_CIRCLE);
        registerBoadcastReceiverHandle();
        // Orientation is requested before the layout is filled so the guide overlays are built for
        // the final orientation.
        setPhoneOrLand();
        // initView must run before initData: setHeaderFooterLogo writes into the header, footer
        // and remark views, and setGuideTitle measures mPdfTitle and opens the first overlay at
        // once.
        initView();
        initData();
        // Listeners are attached last, after the views they refer to exist.
        initListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBoadcastReceiverHandle, which onCreate calls before any view work.
        unregisterReceiver(mRegisterBoadcastReceiver);
    }

    private void initView() {
        mPdfView = findViewById(R.id.pdf_view);
        mTopBack = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);
        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
        mTopTitle.setText(Strings.getString(R.string.Settings_Label_PDF, PDFMakeActivity.this));

        // Header and footer use the same inner ids, so their icon and hint are looked up inside
        // each container; an activity-wide lookup would return the first match only.
        mPdfHeader = (RelativeLayout) findViewById(R.id.pdf_header);
        mPdfHeaderIcon = (ImageView) mPdfHeader.findViewById(R.id.pdf_header_or_footer);
        mPdfHeaderHint = (TextView) mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);

        mPdfFotter = (RelativeLayout) findViewById(R.id.pdf_footer);
        mPdfFooterIcon = (ImageView) mPdfFotter.findViewById(R.id.pdf_header_or_footer);
        mPdfFooterHint = (TextView) mPdfFotter.findViewById(R.id.pdf_header_or_footer_size);

        mPdfLogo = (ImageView) findViewById(R.id.pdf_logo);

        mPdfTitle = (LinearLayout) findViewById(R.id.pdf_title);

        mPdfTitleInput = (TextView) findViewById(R.id.pdf_title_input);
        mPdfTitleContent = (TextView) findViewById(R.id.pdf_title_content);

        mPdfMotorcyleType = (TextView) findViewById(R.id.pdf_title_motorcyle_type);
        mPdfMotorcyleTypeInput = (TextView) findViewById(R.id.pdf_title_motorcyle_type_input);

        mPdfPlateNumber = (TextView) findViewById(R.id.pdf_title_plate_number);
        mPdfPlateNumberInput = (TextView) findViewById(R.id.pdf_title_plate_number_input);

        mPdfMileage = (TextView) findViewById(R.id.pdf_title_mileage);
        mPdfMileageInput = (TextView) findViewById(R.id.pdf_title_mileage_input);
        mPdfMileageUnit = (TextView) findViewById(R.id.pdf_title_mileage_unit);

        mPicRl = (LinearLayout) findViewById(R.id.pdf_content_pic);

        mOldTv = (TextView) findViewById(R.id.pdf_pic_old);
        mNewTv = (TextView) findViewById(R.id.pdf_pic_new);

        mPic1 = (ImageView) findViewById(R.id.pdf_pic_1);
        mPic2 = (ImageView) findViewById(R.id.pdf_pic_2);
        mPic3 = (ImageView) findViewById(R.id.pdf_pic_3);
        mPic4 = (ImageView) findViewById(R.id.pdf_pic_4);
        mPic5 = (ImageView) findViewById(R.id.pdf_pic_5);
        mPic6 = (ImageView) findViewById(R.id.pdf_pic_6);
        mPic7 = (ImageView) findViewById(R.id.pdf_pic_7);
        mPic8 = (ImageView) findViewById(R.id.pdf_pic_8);

        mPdfRemarkRl = (RelativeLayout) findViewById(R.id.pdf_remark_rl);
        mPdfRemark = (TextView) findViewById(R.id.pdf_remark);
        mPdfRemarkPic = (ImageView) findViewById(R.id.pdf_remark_image);
        mPilotsRl = (RelativeLayout) findViewById(R.id.pdf_content_pilots);
        mPdfJs = (TextView) findViewById(R.id.pdf_jishi);
        mPdfEdit = (EditText) findViewById(R.id.pdf_jishi_ed);
        // The preview's user-name field is display only; the name is typed in the user-name
        // overlay and copied here by that step's listener.
        mPdfEdit.setEnabled(false);
        mPdfJs.setText(Strings.getString(R.string.PDF_USENAME, PDFMakeActivity.this));

        mMakePicBtn = (ImageView) findViewById(R.id.pdf_make_save);

        mShareBtn = (ImageView) findViewById(R.id.pdf_make_share);
        // Stays disabled until mHandler handles MAKE_SUCCESSFUL.
        mShareBtn.setEnabled(false);

        // Both hints share one text and are hidden again by setHeaderFooterLogo when a stored
        // image exists for that part.
        mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, PDFMakeActivity.this));
        mPdfFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, PDFMakeActivity.this));
        mPdfTitleContent.setText(Strings.getString(R.string.PDF_Title_Content, PDFMakeActivity.this));
        mPdfMotorcyleType.setText(Strings.getString(R.string.PDF_Motorcyle_Type, PDFMakeActivity.this));
        mPdfPlateNumber.setText(Strings.getString(R.string.PDF_Plate_Number, PDFMakeActivity.this));
        mPdfMileage.setText(Strings.getString(R.string.PDF_Mileage, PDFMakeActivity.this));
        mPdfMileageUnit.setText(Strings.getString(R.string.PDF_Mileage_Unit, PDFMakeActivity.this));

        mOldTv.setText(Strings.getString(R.string.PDF_PIC_Old, PDFMakeActivity.this));
        mNewTv.setText(Strings.getString(R.string.PDF_PIC_New, PDFMakeActivity.this));

        mPdfRemark.setText(Strings.getString(R.string.PDF_REMARK_TITLE, PDFMakeActivity.this));
        selectPhootTv = (TextView) findViewById(R.id.pdf_remark_select);
        selectPhootTv.setText(Strings.getString(R.string.PDF_PIC_Hint, PDFMakeActivity.this));
    }

    /**
     * Order matters: spUtils must exist before setHeaderFooterLogo and setGuideTitle read stored
     * values, and setGuideTitle starts the overlay chain, so it runs last.
     */
    private void initData() {
        spUtils = new SpUtils(this);
        setHeaderFooterLogo();
        setGuideTitle();

    }

    /**
     * Loads the stored header, footer and logo paths into the fields makePdf uses and into the
     * preview. An empty header or footer path leaves its size hint visible and loads nothing; the
     * logo is handed to Glide whatever the stored value.
     */
    private void setHeaderFooterLogo() {
        mHeaderPath = spUtils.getString(Constant.PDF_HEADER, "");
        mFooterPath = spUtils.getString(Constant.PDF_FOOTER, "");
        mLogoPath = spUtils.getString(Constant.PDF_LOGO, "");

        if (TextUtils.isEmpty(mHeaderPath)) {
            mPdfHeaderHint.setVisibility(View.VISIBLE);
        } else {
            mPdfHeaderHint.setVisibility(View.GONE);
            Glide.with(this).load(mHeaderPath).into(mPdfHeaderIcon);
        }

        if (TextUtils.isEmpty(mFooterPath)) {
            mPdfFooterHint.setVisibility(View.VISIBLE);
        } else {
            mPdfFooterHint.setVisibility(View.GONE);
            Glide.with(this).load(mFooterPath).into(mPdfFooterIcon);
        }

        Glide.with(this).load(mLogoPath).into(mPdfLogo);

        // The remark path is also restored here, so a remark from an earlier run appears in the
        // preview before the remark step is reached.
        mRemark = spUtils.getString(Constant.PDF_REMARK, "");
        Glide.with(this).load(mRemark).into(mPdfRemarkPic);
    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
        mMakePicBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                // Back closes the activity without building; inputs already written to SpUtils
                // stay stored.
                finish();
                break;

            case R.id.pdf_make_save:
                // builds the report again from what the guide steps collected
                makePdfFile();
                break;

            case R.id.pdf_make_share:
                // mSavePath names the file from the last successful build in this activity; a
                // failed build leaves the earlier value in place.
                if (new File(mSavePath).exists()) {
                    FileUtil.shareDoc(mSavePath, PDFMakeActivity.this);
                } else {
                    // With nothing built yet, the newest report in the PDF folder is shared; a
                    // missing folder yields null and falls to the toast.
                    File[] files = new File(AppPathInfo.getSavePdfPath()).listFiles();
                    if (files != null && files.length > 0) {
                        // Ascending by modification time, so the last element is the newest: times
                        // 100, 300 and 200 sort to 100, 200, 300 and the file stamped 300 is
                        // shared.
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File a, File b) {
                                return Long.compare(a.lastModified(), b.lastModified());
                            }
                        });
                        FileUtil.shareDoc(files[files.length - 1].getPath(), PDFMakeActivity.this);
                    } else {
                        UtilTools.showToast(PDFMakeActivity.this, Strings.getString(R.string.PDF_No_Save_File, PDFMakeActivity.this));
                    }

                }

                break;

        }
    }

    /**
     * 设置标题引导文件
     */
    private void setGuideTitle() {

        // First overlay of the chain, also re-entered from the picture step's Pre button; every
        // call inflates a fresh layout and fills it from the fields and SpUtils.
        View customView = View.inflate(this, R.layout.guide_set_title, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        customView.setLayoutParams(param);

        // Declared final so the Next listener can read the typed values when it fires.
        final TextView pdfTitleInput = (TextView) customView.findViewById(R.id.pdf_title_input);
        TextView pdfTitleContent = (TextView) customView.findViewById(R.id.pdf_title_content);

        TextView pdfMotorcyleType = (TextView) customView.findViewById(R.id.pdf_title_motorcyle_type);
        final TextView pdfMotorcyleTypeInput = (TextView) customView.findViewById(R.id.pdf_title_motorcyle_type_input);

        TextView pdfPlateNumber = (TextView) customView.findViewById(R.id.pdf_title_plate_number);
        final TextView pdfPlateNumberInput = (TextView) customView.findViewById(R.id.pdf_title_plate_number_input);

        TextView pdfMileage = (TextView) customView.findViewById(R.id.pdf_title_mileage);
        final TextView pdfMileageInput = (TextView) customView.findViewById(R.id.pdf_title_mileage_input);
        TextView pdfMileageUnit = (TextView) customView.findViewById(R.id.pdf_title_mileage_unit);

        TextView guideTitleHint = (TextView) customView.findViewById(R.id.pdf_guide_title_hint);
        TextView guideTitleNextBtn = (TextView) customView.findViewById(R.id.button_right);


        // These overlay inputs are separate instances from the preview views of the same ids,
        // which initView left as they are.
        pdfTitleInput.setEnabled(true);
        pdfMotorcyleTypeInput.setEnabled(true);
        pdfPlateNumberInput.setEnabled(true);
        pdfMileageInput.setEnabled(true);

        // Stored vehicle values prefill the overlay, while the title field is reset to the default
        // title text on every entry.
        mMotorcyleTypeInput = spUtils.getString(Constant.PDF_MOTORCYLE, "");
        mPlateNumberInput = spUtils.getString(Constant.PDF_PLATE_NUMBER, "");
        mMileageInput = spUtils.getString(Constant.PDF_MILEAGE, "");

        pdfTitleInput.setText(Strings.getString(R.string.PDF_Title_Content, PDFMakeActivity.this));
        pdfMotorcyleTypeInput.setText(mMotorcyleTypeInput);
        pdfPlateNumberInput.setText(mPlateNumberInput);
        pdfMileageInput.setText(mMileageInput);

        // The preview mirrors the current fields; on the first call mTitleInput is still empty, so
        // the preview title stays blank until Next is pressed.
        mPdfTitleInput.setText(mTitleInput);
        mPdfMotorcyleTypeInput.setText(mMotorcyleTypeInput);
        mPdfPlateNumberInput.setText(mPlateNumberInput);
        mPdfMileageInput.setText(mMileageInput);

        pdfTitleContent.setText(Strings.getString(R.string.PDF_Title_Content, PDFMakeActivity.this));
        pdfMotorcyleType.setText(Strings.getString(R.string.PDF_Motorcyle_Type, PDFMakeActivity.this));
        pdfPlateNumber.setText(Strings.getString(R.string.PDF_Plate_Number, PDFMakeActivity.this));
        pdfMileage.setText(Strings.getString(R.string.PDF_Mileage, PDFMakeActivity.this));
        pdfMileageUnit.setText(Strings.getString(R.string.PDF_Mileage_Unit, PDFMakeActivity.this));

        guideTitleHint.setText(Strings.getString(R.string.PDF_Title_Hint, PDFMakeActivity.this));
        guideTitleNextBtn.setText(Strings.getString(R.string.PDF_Guide_Next, PDFMakeActivity.this));

        // The typeface is loaded from assets on every step and applied only to the hint and button
        // texts.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        guideTitleHint.setTypeface(typeface);
        guideTitleNextBtn.setTypeface(typeface);

        // A y of 0 or more targets mPdfTitle; only a negative y, with the title above the screen
        // top, falls back to mPicRl.
        int[] location = new int[2];
        mPdfTitle.getLocationOnScreen(location);
        int y = location[1];
        mTitleGuideView = GuideView.Builder.newInstance(PDFMakeActivity.this)
                .setTargetView(y >= 0 ? mPdfTitle : mPicRl)
                .setOffsetTop(100)
                .setCustomGuideView(customView)
                .setClickView(guideTitleNextBtn)
                .setDirction(GuideView.Direction.SELF_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All four inputs are read only on Next, as this step has no Pre button;
                        // the title goes into mTitleInput but is not written to SpUtils like the
                        // three below.
                        mTitleInput = pdfTitleInput.getText().toString();
                        mMotorcyleTypeInput = pdfMotorcyleTypeInput.getText().toString();
                        mPlateNumberInput = pdfPlateNumberInput.getText().toString();
                        mMileageInput = pdfMileageInput.getText().toString();

                        LogWD.writeMsg(this, 64, "保存输入字段");
                        //保存
                        spUtils.putString(Constant.PDF_MOTORCYLE, mMotorcyleTypeInput);
                        spUtils.putString(Constant.PDF_PLATE_NUMBER, mPlateNumberInput);
                        spUtils.putString(Constant.PDF_MILEAGE, mMileageInput);

                        //设置大View的值
                        mPdfTitleInput.setText(mTitleInput);
                        mPdfMotorcyleTypeInput.setText(mMotorcyleTypeInput);
                        mPdfPlateNumberInput.setText(mPlateNumberInput);
                        mPdfMileageInput.setText(mMileageInput);

                        // The overlay is hidden before the next one opens, so only one GuideView
                        // is shown at a time.
                        mTitleGuideView.hide();
                        setGuidePic();

                    }
                });
        mTitleGuideView.show();
    }

    /**
     * 设置PIC的引导文件
     */
    private void setGuidePic() {

        // Re-inflated on each entry from title Next or remark Pre; picked paths stay in mPicFile1
        // to mPicFile8 and in the preview, while the new overlay's images start empty and receive
        // later picks.
        View customView = View.inflate(this, R.layout.guide_set_pic, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        customView.setLayoutParams(param);

        TextView pdfOld = (TextView) customView.findViewById(R.id.pdf_pic_old);
        TextView pdfNew = (TextView) customView.findViewById(R.id.pdf_pic_new);

        pdfOld.setText(Strings.getString(R.string.PDF_PIC_Old, PDFMakeActivity.this));
        pdfNew.setText(Strings.getString(R.string.PDF_PIC_New, PDFMakeActivity.this));


        RelativeLayout relativeLayout1 = (RelativeLayout) customView.findViewById(R.id.pdf_pic_rl1);
        mGuidePic1 = (ImageView) customView.findViewById(R.id.pdf_pic_1);
        TextView pdfHint1 = (TextView) customView.findViewById(R.id.pdf_text_1);
        TextView pdfPath1 = (TextView) customView.findViewById(R.id.pdf_path_1);

        RelativeLayout relativeLayout2 = (RelativeLayout) customView.findViewById(R.id.pdf_pic_rl2);
        mGuidePic2 = (ImageView) customView.findViewById(R.id.pdf_pic_2);
        TextView pdfHint2 = (TextView) customView.findViewById(R.id.pdf_text_2);
        TextView pdfPath2 = (TextView) customView.findViewById(R.id.pdf_path_2);

        RelativeLayout relativeLayout3 = (RelativeLayout) customView.findViewById(R.id.pdf_pic_rl3);
        mGuidePic3 = (ImageView) customView.findViewById(R.id.pdf_pic_3);
        TextView pdfHint3 = (TextView) customView.findViewById(R.id.pdf_text_3);
        TextView pdfPath3 = (TextView) customView.findViewById(R.id.pdf_path_3);

        RelativeLayout relativeLayout4 = (RelativeLayout) customView.findViewById(R.id.pdf_pic_rl4);
        mGuidePic4 = (ImageView) customView.findViewById(R.id.pdf_pic_4);
        TextView pdfHint4 = (TextView) customView.findViewById(R.id.pdf_text_4);
        TextView pdfPath4 = (TextView) customView.findViewById(R.id.pdf_path_4);


        RelativeLayout relativeLayout5 = (RelativeLayout) customView.findViewById(R.id.pdf_pic_rl5);
        mGuidePic5 = (ImageView) customView.findViewById(R.id.pdf_pic_5);
        TextView pdfHint5 = (TextView) customView.findViewById(R.id.pdf_text_5);
        TextView pdfPath5 = (TextView) customView.findViewById(R.id.pdf_path_5);

        RelativeLayout relativeLayout6 = (RelativeLayout) customView.findViewById(R.id.pdf_pic_rl6);
        mGuidePic6 = (ImageView) customView.findViewById(R.id.pdf_pic_6);
        TextView pdfHint6 = (TextView) customView.findViewById(R.id.pdf_text_6);
        TextView pdfPath6 = (TextView) customView.findViewById(R.id.pdf_path_6);

        RelativeLayout relativeLayout7 = (RelativeLayout) customView.findViewById(R.id.pdf_pic_rl7);
        mGuidePic7 = (ImageView) customView.findViewById(R.id.pdf_pic_7);
        TextView pdfHint7 = (TextView) customView.findViewById(R.id.pdf_text_7);
        TextView pdfPath7 = (TextView) customView.findViewById(R.id.pdf_path_7);

        RelativeLayout relativeLayout8 = (RelativeLayout) customView.findViewById(R.id.pdf_pic_rl8);
        mGuidePic8 = (ImageView) customView.findViewById(R.id.pdf_pic_8);
        TextView pdfHint8 = (TextView) customView.findViewById(R.id.pdf_text_8);
        TextView pdfPath8 = (TextView) customView.findViewById(R.id.pdf_path_8);

        // Every slot gets the same rounded background, hint text and save-path line; the hint
        // TextViews are the click targets that open the picker.
        relativeLayout1.setBackgroundResource(R.drawable.shape_white_corner5);
        relativeLayout2.setBackgroundResource(R.drawable.shape_white_corner5);
        relativeLayout3.setBackgroundResource(R.drawable.shape_white_corner5);
        relativeLayout4.setBackgroundResource(R.drawable.shape_white_corner5);
        relativeLayout5.setBackgroundResource(R.drawable.shape_white_corner5);
        relativeLayout6.setBackgroundResource(R.drawable.shape_white_corner5);
        relativeLayout7.setBackgroundResource(R.drawable.shape_white_corner5);
        relativeLayout8.setBackgroundResource(R.drawable.shape_white_corner5);


        pdfHint1.setVisibility(View.VISIBLE);
        pdfHint2.setVisibility(View.VISIBLE);
        pdfHint3.setVisibility(View.VISIBLE);
        pdfHint4.setVisibility(View.VISIBLE);
        pdfHint5.setVisibility(View.VISIBLE);
        pdfHint6.setVisibility(View.VISIBLE);
        pdfHint7.setVisibility(View.VISIBLE);
        pdfHint8.setVisibility(View.VISIBLE);

        pdfPath1.setVisibility(View.VISIBLE);
        pdfPath2.setVisibility(View.VISIBLE);
        pdfPath3.setVisibility(View.VISIBLE);
        pdfPath4.setVisibility(View.VISIBLE);
        pdfPath5.setVisibility(View.VISIBLE);
        pdfPath6.setVisibility(View.VISIBLE);
        pdfPath7.setVisibility(View.VISIBLE);
        pdfPath8.setVisibility(View.VISIBLE);


        TextView picGuideNextBtn = (TextView) customView.findViewById(R.id.button_right);

        TextView picGuidePreBtn = (TextView) customView.findViewById(R.id.button_pre);

        pdfHint1.setText(Strings.getString(R.string.PDF_File_Select, PDFMakeActivity.this));
        pdfHint2.setText(Strings.getString(R.string.PDF_File_Select, PDFMakeActivity.this));
        pdfHint3.setText(Strings.getString(R.string.PDF_File_Select, PDFMakeActivity.this));
        pdfHint4.setText(Strings.getString(R.string.PDF_File_Select, PDFMakeActivity.this));
        pdfHint5.setText(Strings.getString(R.string.PDF_File_Select, PDFMakeActivity.this));
        pdfHint6.setText(Strings.getString(R.string.PDF_File_Select, PDFMakeActivity.this));
        pdfHint7.setText(Strings.getString(R.string.PDF_File_Select, PDFMakeActivity.this));
        pdfHint8.setText(Strings.getString(R.string.PDF_File_Select, PDFMakeActivity.this));

        // Each path label is the localized prefix followed by the camera data folder name from
        // AppPathInfo.
        pdfPath1.setText(Strings.getString(R.string.Photo_Save_Path, PDFMakeActivity.this) +AppPathInfo.getSaveCameraDataPathName());
        pdfPath2.setText(Strings.getString(R.string.Photo_Save_Path, PDFMakeActivity.this) +AppPathInfo.getSaveCameraDataPathName());
        pdfPath3.setText(Strings.getString(R.string.Photo_Save_Path, PDFMakeActivity.this) +AppPathInfo.getSaveCameraDataPathName());
        pdfPath4.setText(Strings.getString(R.string.Photo_Save_Path, PDFMakeActivity.this) +AppPathInfo.getSaveCameraDataPathName());
        pdfPath5.setText(Strings.getString(R.string.Photo_Save_Path, PDFMakeActivity.this) +AppPathInfo.getSaveCameraDataPathName());
        pdfPath6.setText(Strings.getString(R.string.Photo_Save_Path, PDFMakeActivity.this) +AppPathInfo.getSaveCameraDataPathName());
        pdfPath7.setText(Strings.getString(R.string.Photo_Save_Path, PDFMakeActivity.this) +AppPathInfo.getSaveCameraDataPathName());
        pdfPath8.setText(Strings.getString(R.string.Photo_Save_Path, PDFMakeActivity.this) +AppPathInfo.getSaveCameraDataPathName());

        picGuideNextBtn.setText(Strings.getString(R.string.PDF_Guide_Next, PDFMakeActivity.this));
        picGuidePreBtn.setText(Strings.getString(R.string.PDF_Guide_Pre, PDFMakeActivity.this));

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        picGuideNextBtn.setTypeface(typeface);
        picGuidePreBtn.setTypeface(typeface);
        pdfHint1.setTypeface(typeface);
        pdfHint2.setTypeface(typeface);
        pdfHint3.setTypeface(typeface);
        pdfHint4.setTypeface(typeface);
        pdfHint5.setTypeface(typeface);
        pdfHint6.setTypeface(typeface);
        pdfHint7.setTypeface(typeface);
        pdfHint8.setTypeface(typeface);

        // Same placement test as the title step, but strict: a y of exactly 0 targets mPicRl here,
        // not mPdfTitle.
        int[] location = new int[2];
        mPdfTitle.getLocationOnScreen(location);
        int y = location[1];
        mPicGuideView = GuideView.Builder.newInstance(PDFMakeActivity.this)
                .setTargetView(y > 0 ? mPdfTitle : mPicRl)
                .setCustomGuideView(customView)
                .setClickView(pdfHint1, pdfHint1, pdfHint2, pdfHint3, pdfHint4, pdfHint5, pdfHint6, pdfHint7, pdfHint8, picGuideNextBtn, picGuidePreBtn)
                .setDirction(GuideView.Direction.SELF_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each hint id maps to its slot's request code; slots 7 and 8 send 7 and
                        // 8, which onActivityResult maps back to mPicFile7 and mPicFile8.
                        switch (v.getId()) {
                            case R.id.pdf_text_1:
                                acceptPhoto2Album(PHOTO_REQUEST_1);
                                break;

                            case R.id.pdf_text_2:
                                acceptPhoto2Album(PHOTO_REQUEST_2);
                                break;

                            case R.id.pdf_text_3:
                                acceptPhoto2Album(PHOTO_REQUEST_3);
                                break;

                            case R.id.pdf_text_4:
                                acceptPhoto2Album(PHOTO_REQUEST_4);
                                break;

                            case R.id.pdf_text_5:
                                acceptPhoto2Album(PHOTO_REQUEST_5);
                                break;

                            case R.id.pdf_text_6:
                                acceptPhoto2Album(PHOTO_REQUEST_6);
                                break;

                            case R.id.pdf_text_7:
                                acceptPhoto2Album(PHOTO_REQUEST_7);
                                break;

                            case R.id.pdf_text_8:
                                acceptPhoto2Album(PHOTO_REQUEST_8);
                                break;

                            case R.id.button_right:
                                // Next leads to the remark step; picked images stay in the fields
                                // whether the user moves forward or back.
                                mPicGuideView.hide();
                                setGuideRemark();
                                break;

                            case R.id.button_pre:
                                // Going back re-runs setGuideTitle, which inflates the title
                                // overlay again and refills it from storage.
                                mPicGuideView.hide();
                                setGuideTitle();
                                break;
                        }

                    }
                });
        mPicGuideView.show();

    }

    /**
     * 跳转选择系统图库
     */
    private void acceptPhoto2Album(int requestCode) {
        // Tries ACTION_PICK for images first; if starting it throws, it falls back to
        // ACTION_GET_CONTENT for any openable type with the same requestCode, so the result
        // reaches the same slot. A non-JPEG chosen there is rejected by the extension test in
        // onActivityResult. If both attempts throw, nothing opens and the first exception is
        // printed.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            this.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            try {
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.setType("*/*");
                innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                this.startActivityForResult(innerIntent, requestCode);
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a null Intent ends handling here; resultCode is not read.
        if (data == null) {
            return;
        }
        // The content URI is turned into a file path because the report takes file paths; if
        // conversion throws, filePath stays empty and the extension test below rejects it.
        Uri uri  = data.getData();
        String filePath = "";
        try {
            filePath = UtilTools.getPath2Uri(uri, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Case-insensitive suffix test: "photo.JPG", "a.jpeg" and "b.Jpg" pass, while "c.png"
        // shows the image-error toast and leaves the slot unchanged.
        String upperPath = filePath.toUpperCase();
        if (!upperPath.endsWith("JPG")&&!upperPath.endsWith("JPEG")){
            UtilTools.showToast(PDFMakeActivity.this, Strings.getString(R.string.PDF_Image_Error, PDFMakeActivity.this));
            return;
        }

        // The request code chooses the slot: the path goes to the field makePdf reads, and the URI
        // itself is drawn into the preview and into the current overlay.
        switch (requestCode) {

            case PHOTO_REQUEST_1:
                mPicFile1 = filePath;
                Glide.with(this).load(uri).into(mPic1);
                Glide.with(this).load(uri).into(mGuidePic1);
                break;

            case PHOTO_REQUEST_2:
                mPicFile2 = filePath;
                Glide.with(this).load(uri).into(mPic2);
                Glide.with(this).load(uri).into(mGuidePic2);
                break;

            case PHOTO_REQUEST_3:
                mPicFile3 = filePath;
                Glide.with(this).load(uri).into(mPic3);
                Glide.with(this).load(uri).into(mGuidePic3);
                break;

            case PHOTO_REQUEST_4:
                mPicFile4 = filePath;
                Glide.with(this).load(uri).into(mPic4);
                Glide.with(this).load(uri).into(mGuidePic4);
                break;

            case PHOTO_REQUEST_5:
                mPicFile5 = filePath;
                Glide.with(this).load(uri).into(mPic5);
                Glide.with(this).load(uri).into(mGuidePic5);
                break;

            case PHOTO_REQUEST_6:
                mPicFile6 = filePath;
                Glide.with(this).load(uri).into(mPic6);
                Glide.with(this).load(uri).into(mGuidePic6);
                break;

            case PHOTO_REQUEST_7:
                mPicFile7 = filePath;
                Glide.with(this).load(uri).into(mPic7);
                Glide.with(this).load(uri).into(mGuidePic7);
                break;

            case PHOTO_REQUEST_8:
                mPicFile8 = filePath;
                Glide.with(this).load(uri).into(mPic8);
                Glide.with(this).load(uri).into(mGuidePic8);
                break;

            // A remark pick changes mRemark in memory only; it reaches SpUtils when a button on
            // the user-name step is pressed.
            case PHOTO_REMARK:
                mRemark = filePath;
                Glide.with(this).load(uri).into(mPdfRemarkPic);
                Glide.with(this).load(uri).into(mPdfGuideRemarkPic);
                break;
        }

    }

    /**
     * Last step: prefills the user name from storage, makes it editable, and labels the forward
     * button with the make text.
     */
    private void setPilotsGuideView() {
        View customView = View.inflate(this, R.layout.guide_set_pilots, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        customView.setLayoutParams(param);

        TextView pdfPilotsTv = (TextView) customView.findViewById(R.id.pdf_jishi);

        final EditText editText = (EditText) customView.findViewById(R.id.pdf_jishi_ed);
        editText.setText(spUtils.getString(Constant.PDF_PILOTS_STR, ""));
        editText.setEnabled(true);

        pdfPilotsTv.setText(Strings.getString(R.string.PDF_USENAME, PDFMakeActivity.this));

        TextView remarkHint = (TextView) customView.findViewById(R.id.pdf_guide_remark_hint);
        TextView remarkNext = (TextView) customView.findViewById(R.id.button_right);
        TextView remarkPre = (TextView) customView.findViewById(R.id.button_pre);

        remarkHint.setText(Strings.getString(R.string.PDF_Title_Hint, PDFMakeActivity.this));
        remarkNext.setText(Strings.getString(R.string.PDF_MAKE, PDFMakeActivity.this));
        remarkPre.setText(Strings.getString(R.string.PDF_Guide_Pre, PDFMakeActivity.this));

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        remarkHint.setTypeface(typeface);
        remarkNext.setTypeface(typeface);
        remarkPre.setTypeface(typeface);

        // Unlike the two earlier steps, the overlay is placed against the screen bottom and always
        // targets mPdfTitle.
        mPilotsGuideView = GuideView.Builder.newInstance(PDFMakeActivity.this)
                .setTargetView(mPdfTitle)
                .setCustomGuideView(customView)
                .setClickView(remarkNext,remarkPre)
                .setDirction(GuideView.Direction.SCREEN_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing happens before the id switch, so both Make and Pre save the
                        // remark path and user name and copy the name into the preview.
                        spUtils.putString(Constant.PDF_REMARK, mRemark);
                        mPilotsStr = editText.getText().toString();
                        spUtils.putString(Constant.PDF_PILOTS_STR, mPilotsStr);
                        mPdfEdit.setText(mPilotsStr);
                        switch (v.getId()) {

                            case R.id.button_right:
                                mPilotsGuideView.hide();
                                // Make hides the overlay and starts the same background build as
                                // the save button.
                                makePdfFile();
                                break;

                            case R.id.button_pre:
                                mPilotsGuideView.hide();
                                // Pre returns to the remark step, which reloads mRemark from the
                                // value just stored.
                                setGuideRemark();
                                break;

                            default:
                                break;
                        }
                    }
                });
        mPilotsGuideView.show();
    }

    /**
     * Third step, reached from picture Next or user-name Pre; it shows the remark image and a size
     * hint and opens the picker for the remark.
     */
    private void setGuideRemark() {
        View customView = View.inflate(this, R.layout.guide_set_remark, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        customView.setLayoutParams(param);

        TextView remarkTv = (TextView) customView.findViewById(R.id.pdf_remark);
        mPdfGuideRemarkPic = (ImageView) customView.findViewById(R.id.pdf_remark_image);
        TextView remarkSelectTv = (TextView) customView.findViewById(R.id.pdf_remark_select);

        remarkTv.setText(Strings.getString(R.string.PDF_REMARK_TITLE, PDFMakeActivity.this));
        remarkSelectTv.setText(Strings.getString(R.string.PDF_PIC_Hint, PDFMakeActivity.this));

        // Reloads mRemark from storage on each entry and redraws both remark images from that
        // value.
        mRemark = spUtils.getString(Constant.PDF_REMARK, "");
        Glide.with(this).load(mRemark).into(mPdfRemarkPic);
        Glide.with(this).load(mRemark).into(mPdfGuideRemarkPic);

        TextView remarkHint = (TextView) customView.findViewById(R.id.pdf_guide_remark_hint);
        TextView remarkNext = (TextView) customView.findViewById(R.id.button_right);
        TextView remarkPre = (TextView) customView.findViewById(R.id.button_pre);
        TextView remarkInfo = (TextView) customView.findViewById(R.id.pdf_remark_size);

        remarkHint.setText(Strings.getString(R.string.PDF_PIC_Hint, PDFMakeActivity.this));
        remarkNext.setText(Strings.getString(R.string.PDF_Guide_Next, PDFMakeActivity.this));
        remarkPre.setText(Strings.getString(R.string.PDF_Guide_Pre, PDFMakeActivity.this));
        remarkInfo.setVisibility(View.VISIBLE);
        remarkInfo.setText(Strings.getString(R.string.PDF_Remark_Size_Hint, PDFMakeActivity.this));

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        remarkHint.setTypeface(typeface);
        remarkNext.setTypeface(typeface);
        remarkPre.setTypeface(typeface);

        mRemarkGuideView = GuideView.Builder.newInstance(PDFMakeActivity.this)
                .setTargetView(mPdfTitle)
                .setCustomGuideView(customView)
                .setClickView(remarkNext, remarkPre, remarkSelectTv)
                .setDirction(GuideView.Direction.SCREEN_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {

                            case R.id.button_right:
                                mRemarkGuideView.hide();
                                // Next builds the user-name overlay; the remark path is stored
                                // only once that step's buttons are used.
                                setPilotsGuideView();
                                break;

                            case R.id.button_pre:
                                mRemarkGuideView.hide();
                                setGuidePic();
                                break;

                            case R.id.pdf_remark_select:
                                acceptPhoto2Album(PHOTO_REMARK);
                                break;
                        }
                    }
                });
        mRemarkGuideView.show();
    }

    private void makePdfFile() {
        // The dialog is shown on the calling main thread, then the build runs on a plain new
        // Thread so the UI is not blocked; each path through makePdf's try block posts one message
        // that hides the dialog again.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        new Thread() {
            @Override
            public void run() {
                makePdf();
            }
        }.start();
    }

    private void makePdf() {
        // Creates the PDF folder, with any missing parents, when it is absent.
        File file = new File(AppPathInfo.getSavePdfPath());
        if (!file.exists()) {
            file.mkdirs();
        }

        // The name is the plate plus "_" when a plate was given, then the timestamp with ':'
        // replaced by '-', then the suffix, as ':' is reserved in FAT and Windows file names. For
        // plate AB123 and a time containing 10:20:30, that part becomes AB123_10-20-30; with no
        // plate the name starts at the timestamp.
        String date = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":","-");
        String plateNumber = TextUtils.isEmpty(mPlateNumberInput)?"":mPlateNumberInput+"_";

        String savePath = AppPathInfo.getSavePdfPath() + File.separator+ plateNumber + date+ Constant.SAVE_PDF_SUFFIX;
        LogWD.writeMsg(this, 64, "savePath: " + savePath);

        // Carries the user inputs and the localized labels, so the document is written in the
        // current UI language.
        ToolCreatePdf3 report = new ToolCreatePdf3();
        report.filepath = savePath;
        report.title = mTitleInput;

        report.model = mMotorcyleTypeInput;
        report.license = mPlateNumberInput;
        report.mileage = mMileageInput;

        report.modelbox = Strings.getString(R.string.PDF_Motorcyle_Type, PDFMakeActivity.this);
        report.licensebox = Strings.getString(R.string.PDF_Plate_Number, PDFMakeActivity.this);
        report.mileagebox = Strings.getString(R.string.PDF_Mileage, PDFMakeActivity.this);
        report.mileageendbox = Strings.getString(R.string.PDF_Mileage_Unit, PDFMakeActivity.this);

        report.beforebox = Strings.getString(R.string.PDF_PIC_Old, PDFMakeActivity.this);
        report.afterbox = Strings.getString(R.string.PDF_PIC_New, PDFMakeActivity.this);

        report.messagebox = Strings.getString(R.string.PDF_REMARK_TITLE, PDFMakeActivity.this);
        report.userbox = Strings.getString(R.string.PDF_USENAME, PDFMakeActivity.this);
        // mPilotsStr holds whatever the user-name step stored last in this run.
        report.user = mPilotsStr;

        // The numeric language index comes from getCurrentLanguage and is logged next to the
        // report path.
        report.lgetype = getCurrentLanguage();
        LogWD.writeMsg(this, 64, "lgetype: " + report.lgetype);

        //设置图片
        report.message = mRemark;

        LogWD.writeMsg(this, 64, "mRemark: " + mRemark);

        // Header, footer and logo are the stored paths loaded in setHeaderFooterLogo, passed as
        // they are.
        report.headerfile = mHeaderPath;
        report.footerfile = mFooterPath;
        report.logofile = mLogoPath;

        // Each slot path goes through GenerateThumb.generateThumb2Path, and the report receives
        // the returned path rather than the picked file.
        report.pic1 = GenerateThumb.generateThumb2Path(mPicFile1);
        LogWD.writeMsg(this, 64, "picFile1: " + report.pic1);
        report.pic2 = GenerateThumb.generateThumb2Path(mPicFile2);
        LogWD.writeMsg(this, 64, "picFile2: " + report.pic2);
        report.pic3 = GenerateThumb.generateThumb2Path(mPicFile3);
        LogWD.writeMsg(this, 64, "picFile3: " + report.pic3);
        report.pic4 = GenerateThumb.generateThumb2Path(mPicFile4);
        LogWD.writeMsg(this, 64, "picFile4: " + report.pic4);
        report.pic5 = GenerateThumb.generateThumb2Path(mPicFile5);
        LogWD.writeMsg(this, 64, "picFile5: " + report.pic5);
        report.pic6 = GenerateThumb.generateThumb2Path(mPicFile6);
        LogWD.writeMsg(this, 64, "picFile6: " + report.pic6);
        report.pic7 = GenerateThumb.generateThumb2Path(mPicFile7);
        LogWD.writeMsg(this, 64, "picFile7: " + report.pic7);
        report.pic8 = GenerateThumb.generateThumb2Path(mPicFile8);
        LogWD.writeMsg(this, 64, "picFile8: " + report.pic8);


        try {

            LogWD.writeMsg(this, 64, "pdfCreate: ");
            // Return codes: 0 is success, -2 is an image error, any other value is a general
            // failure; an exception thrown by the call is treated as a general failure too.
            int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.pdfCreate3(report);
            LogWD.writeMsg(this, 64, "errCode: " + errCode);

            if (errCode == 0) {
                // mSavePath is set before the message is posted, so the share button sees the new
                // file once it is enabled.
                mSavePath = savePath;
                mHandler.sendEmptyMessage(MAKE_SUCCESSFUL);
            } else {
                if (errCode == -2) {
                    mHandler.sendEmptyMessage(MAKE_IMAGE_ERROR);
                } else {
                    mHandler.sendEmptyMessage(MAKE_ERROR);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MAKE_ERROR);
        }

    }

    /**
     * @描述: 判断是否是电话模式
     */
    private void setPhoneOrLand() {
        // Phone builds lock to portrait and others to landscape, so the guide overlays never face
        // a rotation in this activity.
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Called from onCreate; the filter includes language changes, but the receiver acts on the two
     * device notifications only.
     */
    public void registerBoadcastReceiverHandle() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotifyCode.DEVICE_STATUS_CHANGE_NOTIFY);
        filter.addAction(NotifyCode.LANGUAGE_CHANGE_NOTIFY);
        filter.addAction(NotifyCode.DEVICE_INSERT_NOTIFY);
        mRegisterBoadcastReceiver = new PDFRegisterReceiver();
        UtilTools.registerReceiver(this, mRegisterBoadcastReceiver, filter);
    }

    private class PDFRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
            // Language-change broadcasts match no case and are ignored; both device notifications
            // pass this activity to showInitActivity.
            switch (action) {
                case NotifyCode.DEVICE_STATUS_CHANGE_NOTIFY:
                case NotifyCode.DEVICE_INSERT_NOTIFY:
                    MainFrameHandleInstance.getInstance().showInitActivity(PDFMakeActivity.this);
                    break;
            }
        }
    }

    /**
     * Maps Strings.getLanguage() to the index report.lgetype takes, schinese 0 through russian 9
     * in the order below. Any other name keeps the initial 0, the same as schinese: "english"
     * returns 2 and an unlisted name returns 0.
     */
    private int getCurrentLanguage() {
        int language = 0;
        switch (Strings.getLanguage()) {
            case "schinese":
                language = 0;
                break;
            case "tchinese":
                language = 1;
                break;
            case "english":
                language = 2;
                break;
            case "german":
                language = 3;
                break;
            case "japanese":
                language = 4;
                break;
            case "french":
                language = 5;
                break;
            case "spanish":
                language = 6;
                break;
            case "korean":
                language = 7;
                break;
            case "italian":
                language = 8;
                break;
            case "russian":
                language = 9;
                break;
        }
        return language;
    }
}
