/*
 * Shows the camera's photos full screen in a ViewPager, with a horizontal thumbnail strip, a top
 * bar with the file name and a bottom bar with delete and share. The photo list is copied from
 * InitCameraDataInstance into fileArray. mCurrPosition ties the pager page, the highlighted
 * thumbnail and the title together, and paging, thumbnail taps and strip scrolling all update it.
 * A delete goes through a dialog that reports back to mHandler. On Android 11 and later a failed
 * delete falls back to a MediaStore write request, whose answer arrives in onActivityResult; that
 * method prunes the shared lists before the view reloads. A "DeviceInsert" broadcast closes the
 * screen.
 */
package com.ixvovo.application.photopreview;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.dialog.DeleteFiledialog;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.photopreview.adapter.HorizontalThumbAdapter;
import com.ixvovo.application.photopreview.adapter.PhotoPreviewAdapter;
import com.ixvovo.application.photopreview.view.CustomRecycleView;
import com.ixvovo.application.photopreview.view.I4seasonViewPager;
import com.ixvovo.application.photopreview.view.ScrollSpeedLinearLayoutManager;
import com.ixvovo.extreme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own listener for clicks, page changes, photo taps and thumbnail taps. initListener
 * wires all four up, so these callbacks start only once onCreate has built the views and adapters.
 */
public class PhotoPreviewActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        PhotoPreviewAdapter.onPhotoViewClickListener, HorizontalThumbAdapter.onThumbViewClickListener {

    /**
     * Message code for hiding the navigation bar again, posted with a delay from onStart and after
     * each click.
     */
    private static final int HIDE_BOTTOM_KEYBAR = 0;
    /**
     * Local copy of the shared photo list that both adapters are built on. It is refreshed from
     * InitCameraDataInstance only in initData and reflashData2Delete.
     */
    private List<FileNode> fileArray = new ArrayList<FileNode>();
    private PhotoPreviewAdapter photoPreviewAdapter;
    /**
     * Index into fileArray of the photo on screen. It drops to -1 once every photo is deleted,
     * which the delete and share handlers guard against.
     */
    private int mCurrPosition;
    /**
     * True while the top and bottom bars are hidden. It starts false because initView leaves both
     * bars visible.
     */
    private boolean isHideBar = false;

    private RelativeLayout mTopBar, mBottomBar;
    private ImageView mTopBack;
    private TextView mTopFileName;
    private RelativeLayout mBottomLayout;
    private LinearLayout mBottomDelete, mBottomShare;
    private ImageView mBottomDeleteImage, mBottomShareImage;
    private TextView mBottomDeleteText, mBottomShareText;

    private I4seasonViewPager mViewPage;
    private CustomRecycleView mCustomRecycleView;
    private HorizontalThumbAdapter horizontalThumbAdapter;
    private ScrollSpeedLinearLayoutManager linearLayoutManager;

    /**
     * Created during activity construction, so it runs on the UI thread and can touch views for
     * both bar hiding and delete results.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case HIDE_BOTTOM_KEYBAR:
                    hideBottomUIMenu();
                    break;

                case InitCameraDataInstance.INIT_CAMERA_DELETE_DATA:
                    // delete dialog finished
                    boolean isDeletedSuccessfully = (msg.arg1 == 1);
                    // When arg1 is not 1 on API 30 and later, obj carries the node list, which is
                    // handed on for a MediaStore delete that the user must approve.
                    if(isDeletedSuccessfully){
                        UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.File_Manager_Delete_Successfully, PhotoPreviewActivity.this));
                    }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                        List<FileNode> needDeleteList = (List<FileNode>) msg.obj;
                        android11FileDelete(needDeleteList);
                    }else {
                        UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.File_Manager_Delete_Fail, PhotoPreviewActivity.this));
                    }
                    // Reloads in every outcome. When a write request was started, the view reloads
                    // a second time after onActivityResult has removed the files.
                    reflashData2Delete();
                    break;
            }
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private DeviceInsertRegisterReceiver mDeviceInsertRegisterReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        // translucent navigation bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        UtilTools.setStatusBarColor(this,R.color.photo_view_bg);
        setPhoneOrLand();
        registerBoadcastReceiverHandle();
        // Order matters here: the views must exist before initData fills them, and initData
        // creates the adapters that initListener attaches to.
        initView();
        initData();
        initListener();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the navigation bar shortly after the activity becomes visible, each time it comes
        // back to the foreground.
        mHandler.sendEmptyMessageDelayed(HIDE_BOTTOM_KEYBAR, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDeviceInsertRegisterReceiver);
    }

    /**
     * On API 11 and lower neither branch runs and the navigation bar is left as it is.
     */
    protected void hideBottomUIMenu() {
        // Up to API 18 the navigation bar is hidden until the next touch. API 19 and later use sticky
        // immersive mode, so the bar returns only briefly after a swipe.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(visibility);
        }
    }

    private void initView() {
        mViewPage = findViewById(R.id.photo_preview_viewpage);

        mTopBar = findViewById(R.id.photo_preview_topbar);
        mTopBack = findViewById(R.id.photo_preview_back);
        mTopFileName = findViewById(R.id.photo_preview_filename);

        mBottomBar = findViewById(R.id.photo_preview_bottombar);
        mBottomLayout = findViewById(R.id.photo_preview_bottom);
        mBottomDelete = findViewById(R.id.file_bottom_delete);
        mBottomDeleteImage = findViewById(R.id.file_bottom_delete_image);
        mBottomDeleteText = findViewById(R.id.file_bottom_delete_text);
        mBottomShare = findViewById(R.id.file_bottom_share);
        mBottomShareImage = findViewById(R.id.file_bottom_share_image);
        mBottomShareText = findViewById(R.id.file_bottom_share_text);

        mCustomRecycleView = findViewById(R.id.photo_preview_horizontal);

        // The bottom bar starts visible with both actions enabled and white icons and labels.
        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomDelete.setEnabled(true);
        mBottomShare.setEnabled(true);
        mBottomDeleteImage.setImageResource(R.drawable.file_delete_select2);
        mBottomShareImage.setImageResource(R.drawable.file_share_select2);
        mBottomDeleteText.setTextColor(Color.WHITE);
        mBottomShareText.setTextColor(Color.WHITE);
    }

    private void initData() {
        //get the position
        Bundle bundle = getIntent().getExtras();
        // The extra must be a valid index into the photo list, because the title lookup below
        // reads that entry directly.
        mCurrPosition = bundle.getInt(Constant.FILENODE_OPEN_POSITION);
        //loading the file
        ArrayList<FileNode> photoArray = InitCameraDataInstance.getInstance().getFilePhototArray();
        // Copies the entries, so later changes to the shared list appear here only after
        // reflashData2Delete.
        fileArray.addAll(photoArray);
        photoPreviewAdapter = new PhotoPreviewAdapter(this, fileArray);// custom photo view adapter
        mViewPage.setAdapter(photoPreviewAdapter);
        mViewPage.setCurrentItem(mCurrPosition);
        mTopFileName.setText(fileArray.get(mCurrPosition).getmFileName());
        linearLayoutManager = new ScrollSpeedLinearLayoutManager(this);// LinearLayoutManager
        linearLayoutManager.setSpeedSlow();
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCustomRecycleView.setLayoutManager(linearLayoutManager);

        // The thumbnail adapter gets the same list and the start index, so it can mark the current
        // photo.
        horizontalThumbAdapter = new HorizontalThumbAdapter(this, fileArray,mCurrPosition);
        mCustomRecycleView.setAdapter(horizontalThumbAdapter);

        int scrollPosition = 0;
        // 如果当前位置与标记存在的位置间隔大于 移动滑块，则移动到指定位置
        int itemNumber = 4;
        // Scrolls the strip so the current thumbnail sits four places after the first visible one.
        // For example, position 10 scrolls to 6, while positions 0 to 3 leave the strip at 0.
        if (mCurrPosition >= itemNumber) {
            scrollPosition = mCurrPosition - itemNumber;
        }
        mCustomRecycleView.scrollToPosition(scrollPosition);
        lastFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);
        mViewPage.setOnPageChangeListener(this);
        photoPreviewAdapter.setOnPhotoViewClickListener(this);
        horizontalThumbAdapter.setOnThumbViewClickListener(this);
        mCustomRecycleView.setOnScrollListener(onScrollListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.photo_preview_back:
                finish();
                break;
            // The bounds check covers an empty list, where mCurrPosition is -1 after the last
            // delete.
            case R.id.file_bottom_delete:
                //删除按钮
                if((mCurrPosition <= fileArray.size() - 1) && (mCurrPosition >= 0)) {
                    deleteFile(fileArray.get(mCurrPosition));
                }
                break;
            case R.id.file_bottom_share:
                //分享按钮
                if((mCurrPosition <= fileArray.size() - 1) && (mCurrPosition >= 0)) {
                    shareFile(fileArray.get(mCurrPosition));
                }
                break;
            default:
                break;
        }
        // Every click, back included, schedules the navigation bar to hide again after 200 ms.
        mHandler.sendEmptyMessageDelayed(HIDE_BOTTOM_KEYBAR, 200);
    }

    private void deleteFile(FileNode fileNode){
        // The dialog works on lists, so the single file is wrapped. The handler passed in receives
        // the result, which the INIT_CAMERA_DELETE_DATA case above processes.
        List<FileNode> fileNodeList = new ArrayList<FileNode>();
        fileNodeList.add(fileNode);
        DeleteFiledialog deleteFileDialog = new DeleteFiledialog(this, mHandler, fileNodeList, R.style.wdDialog);
        deleteFileDialog.show();
        deleteFileDialog.setCanceledOnTouchOutside(false);
        hideBottomUIMenu();
    }

    private void shareFile(FileNode fileNode){
        List<FileNode> fileNodeList = new ArrayList<FileNode>();
        fileNodeList.add(fileNode);
        // Sharing reuses the multi-file path with a one-element list.
        FileUtil.shareMultipleFile(fileNodeList,this);
        hideBottomUIMenu();
    }

    private void reflashData2Delete(){
        //reload the photo list after a deletion
        ArrayList<FileNode> photoArray = InitCameraDataInstance.getInstance().getFilePhototArray();
        // Clears and refills the same list object the adapters already hold, then hands it to them
        // again.
        fileArray.clear();
        fileArray.addAll(photoArray);
        photoPreviewAdapter.setFileNodeArray(fileArray);
        photoPreviewAdapter.notifyDataSetChanged();
        // Setting the adapter again makes the ViewPager rebuild its pages. notifyDataSetChanged
        // alone leaves pages it has already created in place unless the adapter reports them as
        // changed.
        mViewPage.setAdapter(photoPreviewAdapter);
        horizontalThumbAdapter.setFileNodeArray(fileArray);
        horizontalThumbAdapter.notifyDataSetChanged();
        // Clamps the index after the list shrinks. Deleting the last of 5 photos at index 4 leaves
        // 4 photos and moves to index 3, and an empty list gives -1.
        if(mCurrPosition > fileArray.size() - 1){
            mCurrPosition = fileArray.size() - 1;
        }
        mViewPage.setCurrentItem(mCurrPosition);
        // The name lookup is skipped for an empty list, where the index is -1.
        if(fileArray.size() > 0) {
            mTopFileName.setText(fileArray.get(mCurrPosition).getmFileName());
        }else{
            mTopFileName.setText("");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the thumbnail highlight, the strip position and the title in step with the page.
        // Thumbnail taps and strip scrolling also reach this method, through setCurrentItem.
        mCurrPosition = position;
        horizontalThumbAdapter.setmCurrPosition(mCurrPosition);
        horizontalThumbAdapter.notifyDataSetChanged();
        mCustomRecycleView.smoothToCenter(mCurrPosition);
        FileNode fileNode = fileArray.get(position);
        mTopFileName.setText(fileNode.getmFileName());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPhotoViewClick(int pos) {
        // Shows or hides both bars together, then flips the flag to match the new state.
        if(isHideBar) {
            mTopBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
        }else{
            mTopBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
        }
        isHideBar = !isHideBar;
    }

    @Override
    public void onThumbViewClick(int position) {
        if(mViewPage != null) {
            mViewPage.setCurrentItem(position);
        }
    }

    private void setPhoneOrLand(){
        // Locks the screen to portrait when AppSrceenInfo reports a phone and to landscape
        // otherwise.
        if(AppSrceenInfo.getInstance().isPhoneVersion()){
            //竖着
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            //横着
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    //register the insert broadcast reciever
    public void registerBoadcastReceiverHandle(){
        // Listens only for the app's own "DeviceInsert" action, registered through UtilTools.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceInsert");
        mDeviceInsertRegisterReceiver = new DeviceInsertRegisterReceiver();
        UtilTools.registerReceiver(this, mDeviceInsertRegisterReceiver,intentFilter);
    }


    private class DeviceInsertRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this,8,"HomePageRegisterReceiver onReceive() action = "+action);
            // Any "DeviceInsert" broadcast closes the preview, and other actions are ignored.
            switch (action) {
                case "DeviceInsert":
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * ulist and needDeleteList run in parallel: the URI at index i belongs to the node at index i,
     * and onActivityResult relies on this pairing.
     */
    private List<Uri> ulist = new ArrayList<>();
    private List<FileNode> needDeleteList = new ArrayList<>();
    /**
     * Request code that routes the answer to the MediaStore write request back to
     * onActivityResult.
     */
    private final static int REQUEST_PERMISSION_CODE = 1001;
    int lastFirstVisibleItemPosition ;

    private void android11FileDelete(List<FileNode> needDeleteList){
        try {
            ulist.clear();
            this.needDeleteList.clear();
            // Keeps the list passed in the message itself, so onActivityResult removes exactly
            // those nodes.
            this.needDeleteList = needDeleteList;
            for (FileNode fileNode : this.needDeleteList) {
                // Looks up the MediaStore id from the file's absolute path.
                long id = UtilTools.getFilePathToMediaID(new File(fileNode.getmFilePath()).getAbsolutePath(), this);
                Uri deleteUri = null;
                // Any path containing ".mp4" goes to the video collection, and everything else
                // goes to the images collection.
                if (fileNode.getmFilePath().contains(".mp4")) {
                    deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), id);// content://media/external/video/media
                } else {
                    deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), id); //content://media/external/images/media
                }
                ulist.add(deleteUri);

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Asks the user to grant write access to all collected URIs at once. The files are
                // deleted only after the answer returns to onActivityResult with
                // REQUEST_PERMISSION_CODE.
                PendingIntent pendingIntent = MediaStore.createWriteRequest(getContentResolver(), ulist);
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_PERMISSION_CODE, null, 0, 0, 0);
            }
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // If the request cannot be launched, the failure toast is shown and the files are left
            // in place.
            UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.File_Manager_Delete_Fail, PhotoPreviewActivity.this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // RESULT_OK means the user granted write access. Any other result shows the
                // failure toast and changes nothing.
                if (resultCode == Activity.RESULT_OK) {
                    List<FileNode> fileNodeArray = InitCameraDataInstance.getInstance().getFileArray();
                    List<FileNode> selectArray = InitCameraDataInstance.getInstance().getFileSelectArray();
                    LinkedHashMap<String, LinkedList<FileNode>> fileTimeArrays = InitCameraDataInstance.getInstance().getTimeTagArrays();
                    for (int i = 0; i < ulist.size(); i++) {
                        // Deletes each URI through the content resolver. It then removes the
                        // matching node from every shared list: all files, its day group keyed by
                        // time tag, the selection, and the photo or video list chosen by file
                        // type.
                        getContentResolver().delete(ulist.get(i), null, null);
                        FileNode fileNode= needDeleteList.get(i);
                        LinkedList<FileNode> dayNodes= fileTimeArrays.get(fileNode.getTimtTag());
                        fileNodeArray.remove(fileNode);
                        dayNodes.remove(fileNode);
                        selectArray.remove(fileNode);
                        // 1: photo, 2: video
                        if(fileNode.getmFileType() == 1) {
                            InitCameraDataInstance.getInstance().getFilePhototArray().remove(fileNode);
                        }else if(fileNode.getmFileType() == 2){
                            InitCameraDataInstance.getInstance().getFileVideoArray().remove(fileNode);
                        }
                    }
                    UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.File_Manager_Delete_Successfully, PhotoPreviewActivity.this));
                    // Runs after the shared photo list has been pruned, so the removed photos no
                    // longer appear in the pager or the strip.
                    reflashData2Delete();

                }else{
                    UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.File_Manager_Delete_Fail, PhotoPreviewActivity.this));
                }
                break;
        }

    }

    /**
     * Moves the pager to the thumbnail under the middle of the strip whenever the strip's scroll
     * state changes, for example when a fling settles.
     */
    RecyclerView.OnScrollListener onScrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // The page to show is the thumbnail under the middle of the strip, where smoothToCenter
            // puts the current photo, counted on from the first visible one (which may be cut
            // off). An empty strip gives -1, which the ViewPager ignores.
            View child;
            // With a 1000 px strip the midpoint is 500. If item 3 ends at 120, item 4 at 320 and
            // item 5 at 620, the loop stops at 5 and that page is shown.
            while ((child = linearLayoutManager.findViewByPosition(firstVisibleItemPosition)) != null
                    && child.getRight() <= recyclerView.getWidth() / 2) {
                firstVisibleItemPosition++;
            }
            mViewPage.setCurrentItem(firstVisibleItemPosition);

        }
    };
}
