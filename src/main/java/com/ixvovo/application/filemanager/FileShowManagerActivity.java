/*
 * A screen that lists photos and videos kept by the shared InitCameraDataInstance store, showing
 * them either as a time-grouped sticky-header grid or as a plain grid. Loading and select-all run
 * on background threads and report back through mHandler, which is the single place on the main
 * thread that redraws adapters, the title and the bottom buttons. In edit mode taps toggle
 * selection, and the delete and share buttons ask the store for the selected nodes, which come
 * back to the handler with the requested action in arg1. On Android 11 and later a failed delete
 * falls back to a system write-permission request whose answer, in onActivityResult, removes the
 * files and prunes the store's lists.
 */
package com.ixvovo.application.filemanager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.adapter.CameraDataShowDetailAdapter;
import com.ixvovo.application.filemanager.adapter.CameraDataShowGridAdapter;
import com.ixvovo.application.filemanager.dialog.DeleteFiledialog;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersGridView;
import com.ixvovo.extreme.R;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class FileShowManagerActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code for the MediaStore write request; onActivityResult acts only on results
     * carrying it.
     */
    private static final int REQUEST_PERMISSION_CODE = 1001;
    private ImageView mTopCamera;
    private TextView mTopTitle;
    private ImageView mTopEdit;
    private TextView mLeftSelect;
    private TextView mRightCancel;
    private ImageView mChangeShow;
    /**
     * Time-line view and plain grid both show the same file array; only the one matching
     * mCurrentShowMode is visible.
     */
    protected StickyGridHeadersGridView mTimeGridview;
    protected GridView mGridview;
    protected CameraDataShowDetailAdapter mCameraDataShowDetailAdapter;
    protected CameraDataShowGridAdapter mCameraDataShowGridAdapter;
    private RelativeLayout mBottomLayout;
    private LinearLayout mBottomDelete, mBottomShare;
    /**
     * Action codes sent with getAllSelectedFileNode; they return in msg.arg1 so the handler knows
     * whether to delete or share.
     */
    private int GET_SELECT_ALL_DELETE = 0;
    private int GET_SELECT_ALL_SHARE = 1;
    /**
     * Decides whether an item tap opens the file or toggles its selection, and which action the
     * top-right buttons take.
     */
    private boolean isEditMode = false;
    private int mCurrentShowMode;
    private SpUtils spUtils;
    protected LinearLayout mNoDataSaved;
    protected TextView mNoDataSavedText;
    /**
     * Created during activity construction on the main thread, so every message, including those
     * posted from the loading and select-all threads, is handled on the UI thread where views may
     * be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case InitCameraDataInstance.INIT_CAMERA_DATA_FINISH:
                    showContentView();
                    break;
                case InitCameraDataInstance.INIT_CAMERA_DATA_SELECT_OR_UNSELECT:
                    // The title shows the current selection count, and both adapters are redrawn
                    // so their check marks follow the store's selection flags.
                    int selectNum = InitCameraDataInstance.getInstance().getAllSelectedFileNode().size();
                    mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select, FileShowManagerActivity.this), selectNum));
                    // The adapters stay null when the store was empty at load time, so each redraw
                    // is guarded.
                    if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
                        mCameraDataShowDetailAdapter.notifyDataSetChanged();
                        mCameraDataShowGridAdapter.notifyDataSetChanged();
                    }
                    break;
                case InitCameraDataInstance.INIT_CAMERA_GET_SELECT_DATA:
                    // Reply to getAllSelectedFileNode: msg.obj holds the selected nodes and arg1
                    // echoes the action code passed from onClick.
                    List<FileNode> selectArray = (List<FileNode>) msg.obj;
                    if (msg.arg1 == GET_SELECT_ALL_DELETE) {
                        deleteFile(selectArray);
                    } else if (msg.arg1 == GET_SELECT_ALL_SHARE) {
                        shareFile(selectArray);
                    }
                    break;
                case InitCameraDataInstance.INIT_CAMERA_DELETE_DATA:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    // arg1 equal to 1 means success; any other value is treated as a failure.
                    boolean isDeleteSuccessful = msg.arg1 == 1 ? true : false;
                    if (isDeleteSuccessful) {
                        UtilTools.showToast(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Delete_Successfully, FileShowManagerActivity.this));//删除成功
                        if (InitCameraDataInstance.getInstance().getFileArray().size() == 0) {
                            mNoDataSaved.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On Android 11 and later a failed plain delete is retried through a
                        // user-granted MediaStore write request using the nodes in msg.obj; older
                        // versions just report the failure.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            List<FileNode> needDeleteList = (List<FileNode>) msg.obj;
                            android11FileDelete(needDeleteList);
                        } else {
                            UtilTools.showToast(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Delete_Fail, FileShowManagerActivity.this));//删除失败
                        }
                    }
                    // Both refresh messages are queued, so the count and the bottom buttons update
                    // after this message finishes, in that order.
                    mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_SELECT_OR_UNSELECT);
                    mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_REFLASH_BOTTOM_STATUS);
                    break;
                case InitCameraDataInstance.INIT_CAMERA_REFLASH_BOTTOM_STATUS:
                    List<FileNode> fileNodes = InitCameraDataInstance.getInstance().getFileSelectArray();
                    boolean hasVideo = false;
                    boolean hasPhoto = false;
                    boolean isAppropriate = true;
                    // sharing is only allowed when the selection is not a mix of photos and videos
                    for (FileNode fileNode : fileNodes) {
                        // Type 2 nodes open in the video player and type 1 in the photo preview
                        // elsewhere in this class; the loop stops as soon as both kinds are seen.
                        if (fileNode.getmFileType() == 2) {
                            hasVideo = true;
                        } else if (fileNode.getmFileType() == 1) {
                            hasPhoto = true;
                        }
                        if (hasVideo && hasPhoto) {
                            isAppropriate = false;
                            break;
                        }
                    }
                    // Example: no selection disables both buttons; one photo plus one video gives
                    // size 2 with isAppropriate false, so only delete is enabled; three photos, or
                    // a single item of either kind, enable both.
                    if (fileNodes.size() == 0) {
                        mBottomDelete.setSelected(false);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(false);
                        mBottomShare.setEnabled(false);
                    } else if (fileNodes.size() > 1 && !isAppropriate) {
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(false);
                    } else {
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(true);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(true);
                    }

                    break;
                case InitCameraDataInstance.INIT_CAMERA_START_DELETE_DATA:
                    // Shows a blocking progress dialog while a delete runs; the
                    // INIT_CAMERA_DELETE_DATA case hides it again.
                    MainFrameHandleInstance.getInstance().initCenterProgressDialog(FileShowManagerActivity.this,
                            Strings.getString(R.string.File_Manager_Edit_Deleteing, FileShowManagerActivity.this), Z_TYPE.ELASTIC_BALL);
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private DeviceInsertRegisterReceiver mDeviceInsertRegisterReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        // Registers this activity with the shared frame helper before the progress dialog is built
        // in initData.
        MainFrameHandleInstance.getInstance().setCurrentContext(this);
        // Orientation is requested first, then the receiver is registered; views must be bound
        // before initData, which toggles their visibility and starts loading.
        setPhoneOrLand();
        registerBoadcastReceiverHandle();
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws when returning from the preview or player screens, which may have changed the
        // shared data; skipped when nothing was loaded.
        if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
            mCameraDataShowDetailAdapter.notifyDataSetChanged();
            mCameraDataShowGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is routed through the same logic as the camera icon, so in edit mode it leaves
            // edit mode instead of closing the screen.
            case KeyEvent.KEYCODE_BACK:
                existFileManager();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDeviceInsertRegisterReceiver);
    }

    private void initView() {
        mTopCamera = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);
        mTopEdit = (ImageView) findViewById(R.id.app_topbar_right_image);
        mLeftSelect = (TextView) findViewById(R.id.app_topbar_left_text);
        mRightCancel = (TextView) findViewById(R.id.app_topbar_right_text);
        mChangeShow = (ImageView) findViewById(R.id.file_manager_tool_change_show);
        mBottomLayout = (RelativeLayout) findViewById(R.id.file_manager_bottom);
        mBottomDelete = (LinearLayout) findViewById(R.id.file_bottom_delete);
        mBottomShare = (LinearLayout) findViewById(R.id.file_bottom_share);
        mTopTitle.setText(Strings.getString(R.string.File_Show_Manager_Title, this));
        mTopCamera.setVisibility(View.VISIBLE);
        mTopEdit.setVisibility(View.VISIBLE);
        mTopCamera.setImageResource(R.drawable.ic_camera_icon);
        mTopEdit.setImageResource(R.drawable.ic_file_edit);

        mNoDataSaved = (LinearLayout) findViewById(R.id.file_manager_no_data_saved);
        mNoDataSavedText = (TextView) findViewById(R.id.file_manager_no_data_saved_text);
        mNoDataSavedText.setText(Strings.getString(R.string.File_Manager_No_Data_Saved, this));

        // Both bottom buttons start disabled because nothing is selected until edit mode is
        // entered and a file tapped.
        mBottomDelete.setEnabled(false);
        mBottomShare.setEnabled(false);

        mTimeGridview = (StickyGridHeadersGridView) findViewById(R.id.file_manager_tool_time_line);
        mGridview = (GridView) findViewById(R.id.file_manager_tool_grid);

        // Phones get 4 columns in both views; larger screens get 11 for the time line and 12 for
        // the plain grid.
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            mTimeGridview.setNumColumns(4);
            mGridview.setNumColumns(4);
        } else {
            mTimeGridview.setNumColumns(11);
            mGridview.setNumColumns(12);
        }
    }

    private void initData() {
        // The loading dialog is prepared here and shown by initCameraData.
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(FileShowManagerActivity.this, Strings.getString(R.string.App_CenterProgress_Loading, this), Z_TYPE.ELASTIC_BALL);
        spUtils = new SpUtils(this);
        // The last chosen display mode is read back, with the time line as the default when none
        // has been stored.
        int showModel = spUtils.getInt(Constant.LAST_SHOW_MODE, Constant.SHOW_MODE_TIME);
        // Sets the visible view before data arrives, so the adapters attached later land in the
        // grid the user last chose.
        changeShowMode(showModel);
        initCameraData();
    }

    private void initListener() {
        mTopCamera.setOnClickListener(this);
        mTopEdit.setOnClickListener(this);
        mRightCancel.setOnClickListener(this);
        mLeftSelect.setOnClickListener(this);
        mChangeShow.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);

        mTimeGridview.setOnItemClickListener(this);
        mGridview.setOnItemClickListener(this);
    }

    private void initCameraData() {
        // The dialog stays up until INIT_CAMERA_DATA_FINISH reaches the handler, which calls
        // showContentView and hides it.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread; the store fills its file lists and day groupings
                // first, and only then is the finish message sent, so showContentView sees
                // complete data.
                InitCameraDataInstance.getInstance().initCamerData(mHandler);
                InitCameraDataInstance.getInstance().selectHeadIdDay();
                mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_FINISH);
            }
        }.start();
    }

    private void showContentView() {
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
        List<FileNode> fileArray = InitCameraDataInstance.getInstance().getFileArray();
        LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays = InitCameraDataInstance.getInstance().getTimeTagArrays();
        // With no files only the empty-state view is shown and no adapter is created, which is why
        // other methods check the adapters for null.
        if (fileArray.size() == 0) {
            mNoDataSaved.setVisibility(View.VISIBLE);
        } else {
            // Both adapters share the store's file array and the handler, so changes to the store
            // followed by a notify redraw both views.
            mCameraDataShowDetailAdapter = new CameraDataShowDetailAdapter(FileShowManagerActivity.this, fileArray, mTimeGridview, mHandler, timeTagArrays, true);
            mTimeGridview.setAdapter(mCameraDataShowDetailAdapter);
            mCameraDataShowGridAdapter = new CameraDataShowGridAdapter(FileShowManagerActivity.this, mHandler, fileArray, false);
            mGridview.setAdapter(mCameraDataShowGridAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                existFileManager();
                break;
            case R.id.app_topbar_right_image:
            case R.id.app_topbar_right_text:
                if (isEditMode) {
                    exitEditMode();
                } else {
                    joinEditMode();
                }
                break;
            case R.id.app_topbar_left_text:
                selecOrUnselectAll();
                break;
            case R.id.file_manager_tool_change_show:
                changeShowMode();
                break;
            case R.id.file_bottom_delete:
                // Delete and share do not read the selection here; the store answers
                // asynchronously with INIT_CAMERA_GET_SELECT_DATA carrying the action code.
                InitCameraDataInstance.getInstance().getAllSelectedFileNode(mHandler, GET_SELECT_ALL_DELETE);
                break;
            case R.id.file_bottom_share:
                InitCameraDataInstance.getInstance().getAllSelectedFileNode(mHandler, GET_SELECT_ALL_SHARE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap position is used directly as an index into the store's full file array, so both
        // views must list nodes in that array's order.
        FileNode fileNode = InitCameraDataInstance.getInstance().getFileArray().get(position);
        if (!isEditMode) {
            fileOpenHandler(fileNode);
        } else {
            // Toggles the node's own flag and the store's selection list together so the two stay
            // consistent, then refreshes the title count and bottom buttons.
            if (fileNode.ismFileIsSelected()) {
                fileNode.setmFileIsSelected(false);
                InitCameraDataInstance.getInstance().removeSelectArray(fileNode);
            } else {
                fileNode.setmFileIsSelected(true);
                InitCameraDataInstance.getInstance().addSelectArray(fileNode);
            }
            mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_SELECT_OR_UNSELECT);
            mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_REFLASH_BOTTOM_STATUS);
        }
    }

    private void existFileManager() {
        if (isEditMode) {
            exitEditMode();
        } else {
            // Outside edit mode the screen closes when a device is connected; otherwise the app
            // goes to its initial screen instead.
            if (Constant.DEVICE_IS_ONLINE) {
                finish();
            } else {
                MainFrameHandleInstance.getInstance().showInitActivity(FileShowManagerActivity.this);
            }
        }

    }


    /*
     * 删除文件操作
     * */
    private void deleteFile(List<FileNode> selectArray) {
        // An empty selection shows a hint instead of opening the confirmation dialog; the dialog
        // receives the handler and the nodes to delete.
        if (selectArray.size() != 0) {
            DeleteFiledialog deleteFiledialog = new DeleteFiledialog(this, mHandler, selectArray, R.style.wdDialog);
            deleteFiledialog.show();
            deleteFiledialog.setCanceledOnTouchOutside(false);
        } else {
            UtilTools.showToast(this, Strings.getString(R.string.File_Manager_No_Select_File, this));
        }
    }

    /*
     * 分享文件操作
     * */
    private void shareFile(List<FileNode> selectArray) {
        // Because the share button is disabled for mixed selections, the first node's type stands
        // for the whole list: videos go to shareVideoFile, anything else to shareMultipleFile.
        if (selectArray.size() > 0 && selectArray.get(0).getmFileType() == 2) {
            FileUtil.shareVideoFile(selectArray, this);
        } else if (selectArray.size() >= 1) {
            FileUtil.shareMultipleFile(selectArray, this);
        } else {
            UtilTools.showToast(this, Strings.getString(R.string.File_Manager_No_Select_File, this));
        }

    }

    /*
     * 进入详情界面
     * */
    private void fileOpenHandler(FileNode fileNode) {
        Bundle bundle = new Bundle();
        // The position passed on is the node's index within the photo-only or video-only list, not
        // within the combined array; nodes of any other type open nothing.
        if (fileNode.getmFileType() == 1) {
            int position = InitCameraDataInstance.getInstance().getFilePhototArray().indexOf(fileNode);
            bundle.putInt(Constant.FILENODE_OPEN_POSITION, position);
            MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(FileShowManagerActivity.this, bundle);
        } else if (fileNode.getmFileType() == 2) {
            int position = InitCameraDataInstance.getInstance().getFileVideoArray().indexOf(fileNode);
            bundle.putInt(Constant.FILENODE_OPEN_POSITION, position);
            MainFrameHandleInstance.getInstance().showVideoPlayerActivity(FileShowManagerActivity.this, bundle);
        }
    }

    private void selecOrUnselectAll() {
        boolean isSelectAll;
        // The mode is inferred from the label: joinEditMode sets it to the select-all text, so the
        // first press selects everything and flips the label to unselect-all.
        if (mLeftSelect.getText().toString().equals(Strings.getString(R.string.File_Manager_Edit_Select_All, this))) {
            isSelectAll = true;
            mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Unselect_All, this));
        } else {
            isSelectAll = false;
            mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Select_All, this));
        }
        // Marking every node can touch the whole collection, so it runs on a thread and posts the
        // same two refresh messages used after a single tap.
        new Thread() {
            @Override
            public void run() {
                InitCameraDataInstance.getInstance().setCameraDataIsSelectAll(isSelectAll);
                mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_SELECT_OR_UNSELECT);
                mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_REFLASH_BOTTOM_STATUS);
            }
        }.start();
    }

    /*
     * 退出编辑模式
     * */
    private void exitEditMode() {
        mTopTitle.setText(Strings.getString(R.string.File_Show_Manager_Title, this));
        isEditMode = false;
        mBottomLayout.setVisibility(View.GONE);
        mTopEdit.setVisibility(View.VISIBLE);
        mTopCamera.setVisibility(View.VISIBLE);
        mLeftSelect.setVisibility(View.GONE);
        mRightCancel.setVisibility(View.GONE);
        // Adapters are switched back to normal display only if data was loaded.
        if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
            mCameraDataShowDetailAdapter.setIsEditMode(false);
            mCameraDataShowGridAdapter.setIsEditMode(false);
        }

        // Selection flags are cleared in the background so the next edit session starts empty; no
        // refresh is posted, since the bottom bar is hidden and the title reset here.
        new Thread() {
            @Override
            public void run() {
                InitCameraDataInstance.getInstance().setCameraDataIsSelectAll(false);
            }
        }.start();
    }

    /*
     * 加入编辑模式
     * */
    private void joinEditMode() {
        // Entering edit mode always starts with a count of zero in the title.
        mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select, this), "0"));
        isEditMode = true;
        mBottomLayout.setVisibility(View.VISIBLE);
        mTopEdit.setVisibility(View.GONE);
        mTopCamera.setVisibility(View.GONE);
        mLeftSelect.setVisibility(View.VISIBLE);
        mRightCancel.setVisibility(View.VISIBLE);
        mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Select_All, this));
        mRightCancel.setText(Strings.getString(R.string.App_Button_Cancel, this));

        if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
            mCameraDataShowDetailAdapter.setIsEditMode(true);
            mCameraDataShowGridAdapter.setIsEditMode(true);
        }
    }

    private void changeShowMode() {
        // Toggles between the two modes; any other stored value leaves the mode unchanged.
        if (mCurrentShowMode == Constant.SHOW_MODE_TIME) {
            changeShowMode(Constant.SHOW_MODE_GRID);

        } else if (mCurrentShowMode == Constant.SHOW_MODE_GRID) {
            changeShowMode(Constant.SHOW_MODE_TIME);
        }

    }

    /*
     * 改变显示形式
     * */
    private void changeShowMode(int showMode) {
        // The mode is kept in a field so the next toggle knows which view is visible, and in the
        // preferences so the screen opens in it next time. Only the chosen grid is shown and the
        // other is hidden.
        mCurrentShowMode = showMode;
        // Saved on every change, including the initial call from initData, which rewrites the
        // value just read.
        spUtils.putInt(Constant.LAST_SHOW_MODE, showMode);
        if (showMode == Constant.SHOW_MODE_TIME) {
            //切换到时间轴模式
            mChangeShow.setImageResource(R.drawable.ic_show_time_line);
            mTimeGridview.setVisibility(View.VISIBLE);
            mGridview.setVisibility(View.GONE);
        } else if (showMode == Constant.SHOW_MODE_GRID) {
            //切换到网格模式
            mChangeShow.setImageResource(R.drawable.ic_show_grid);
            mTimeGridview.setVisibility(View.GONE);
            mGridview.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 文件管理适配屏幕
     * */
    private void setPhoneOrLand() {
        // Phones are locked to portrait and other screens to landscape, matching the column counts
        // chosen in initView.
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
        }
    }

    /**
     * 注册广播接收器
     */
    public void registerBoadcastReceiverHandle() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens only for the custom DeviceInsert action and closes this screen when
        // it arrives.
        intentFilter.addAction("DeviceInsert");
        mDeviceInsertRegisterReceiver = new DeviceInsertRegisterReceiver();
        UtilTools.registerReceiver(this, mDeviceInsertRegisterReceiver, intentFilter);
    }

    private class DeviceInsertRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
            // A switch on a String throws if the action is null; the only case handled is
            // DeviceInsert, which finishes the activity.
            switch (action) {
                case "DeviceInsert": {
                    finish();
                }
            }
        }
    }

    /**
     * Kept across the system permission round trip: entry i of ulist is the content URI for entry
     * i of needDeleteList, and onActivityResult relies on that pairing.
     */
    private List<Uri> ulist = new ArrayList<>();
    private List<FileNode> needDeleteList = new ArrayList<>();

    private void android11FileDelete(List<FileNode> needDeleteList) {
        try {
            // Both lists are emptied and the field then points at the caller's list, so only the
            // current request's nodes are processed in onActivityResult.
            ulist.clear();
            this.needDeleteList.clear();

            this.needDeleteList = needDeleteList;

            for (FileNode fileNode : this.needDeleteList) {
                // Each path is resolved to its MediaStore row id, which is appended to the
                // external collection URI to form the content URI the request needs.
                long mediaId = UtilTools.getFilePathToMediaID(new File(fileNode.getmFilePath()).getAbsolutePath(), FileShowManagerActivity.this);
                Uri uri;
                // Paths containing .mp4 are addressed through the video collection and all others
                // through the images collection.
                if (fileNode.getmFilePath().contains(".mp4")) {
                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), mediaId);
                } else {
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), mediaId);
                }
                ulist.add(uri);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // ask the user for write access; the deletion continues in onActivityResult
                PendingIntent pendingIntent = MediaStore.createWriteRequest(getContentResolver(), ulist);
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_PERMISSION_CODE, null, 0, 0, 0);
            }
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            UtilTools.showToast(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Delete_Fail, FileShowManagerActivity.this));//删除失败
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (resultCode == RESULT_OK) {
                // Obtains the store's live lists so the deleted nodes can be removed from each
                // place the views and preview screens read from.
                List<FileNode> fileArray = InitCameraDataInstance.getInstance().getFileArray();
                List<FileNode> fileSelectArray = InitCameraDataInstance.getInstance().getFileSelectArray();
                LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays = InitCameraDataInstance.getInstance().getTimeTagArrays();
                // For each granted URI the row is deleted and the matching node at the same index
                // is removed from the full array, its day group keyed by time tag, the selection,
                // and the photo or video list.
                for (int i = 0; i < ulist.size(); i++) {
                    getContentResolver().delete(ulist.get(i), null, null);
                    FileNode fileNode = needDeleteList.get(i);
                    LinkedList<FileNode> dayNodes = timeTagArrays.get(fileNode.getTimtTag());
                    fileArray.remove(fileNode);
                    dayNodes.remove(fileNode);
                    fileSelectArray.remove(fileNode);
                    if (fileNode.getmFileType() == 1) {
                        InitCameraDataInstance.getInstance().getFilePhototArray().remove(fileNode);
                    } else if (fileNode.getmFileType() == 2) {
                        InitCameraDataInstance.getInstance().getFileVideoArray().remove(fileNode);
                    }
                }
                // Success is reported once for the whole batch; an empty file array afterwards
                // switches to the empty-state view.
                UtilTools.showToast(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Delete_Successfully, FileShowManagerActivity.this));//删除成功
                if (fileArray.size() == 0) {
                    mNoDataSaved.setVisibility(View.VISIBLE);
                }
                // The same two refresh messages as a normal delete update the count, the adapters
                // and the bottom buttons.
                mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_SELECT_OR_UNSELECT);
                mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_REFLASH_BOTTOM_STATUS);
            } else {
                // A declined request leaves the files and the store's lists untouched and only
                // shows the failure toast.
                UtilTools.showToast(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Delete_Fail, FileShowManagerActivity.this));//删除失败
            }

        }
    }
}
