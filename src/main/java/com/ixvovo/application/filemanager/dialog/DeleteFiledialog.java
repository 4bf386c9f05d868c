/*
 * Confirms and carries out the deletion of a given list of camera file nodes. Pressing OK
 * dismisses the dialog, sends a start message to the caller's handler, and deletes on a background
 * thread. Each node's file or folder is removed from disk, with folders emptied recursively first,
 * and the media store is updated through scans and row deletes. For each removed node, its removal
 * from the shared lists in InitCameraDataInstance is posted to the main looper. Nodes that fail
 * are gathered and sent back with a result code in a final message.
 */
package com.ixvovo.application.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.WDApplication;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.filenodehandler.AdapterType;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.extreme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class DeleteFiledialog extends Dialog implements View.OnClickListener {

	private TextView mDeleteFileTitle;
	private TextView mDeleteFileCancel;
	private TextView mDeleteFileOk;
	private Context mContext;
	private Handler mHandler;
	private List<FileNode> fileNodeArray;
    /**
     * Collects the nodes whose delete returned false. This same list object is sent as message.obj
     * of the result message.
     */
    private List<FileNode> deleteFialdFileList = new ArrayList<FileNode>();
	
	/**
	 * nodeArray is the set of nodes to delete. handler receives both the start message and the
	 * result message. style is passed to Dialog as its theme.
	 */
	public DeleteFiledialog(Context context, Handler handler, List<FileNode> nodeArray, int style){
		super(context, style);
		mContext = context;
		mHandler = handler;
		fileNodeArray = nodeArray;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_file);
		initView();
		initListener();
	}

	
	private void initView() {
		// These lookups must come after setContentView in onCreate, because findViewById finds the
		// views only once the layout is inflated.
		mDeleteFileTitle = (TextView) findViewById(R.id.dialog_delete_title);
		mDeleteFileCancel = (TextView) findViewById(R.id.dialog_bottom_button_cancel);
		mDeleteFileOk = (TextView) findViewById(R.id.dialog_bottom_button_ok);
		mDeleteFileTitle.setText(Strings.getString(R.string.File_Manager_Ensure_Delete_File, mContext));
		mDeleteFileCancel.setText(Strings.getString(R.string.App_Button_Cancel, mContext));
		mDeleteFileOk.setText(Strings.getString(R.string.App_Button_OK, mContext));
	}
	
	private void initListener() {
		mDeleteFileCancel.setOnClickListener(this);
		mDeleteFileOk.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_bottom_button_cancel:
			this.dismiss();
			break;
			
        case R.id.dialog_bottom_button_ok:
        	// The dialog is dismissed before the work starts. Deletion then runs on its own thread
        	// and reports back only through mHandler.
        	this.dismiss();
        	deleteAllSelectFile();
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 *  删除多选的数据
	 */
	private void deleteAllSelectFile() {
		// This is sent from the calling thread before the worker starts, so the handler queues it
		// ahead of the result message the worker sends later.
		mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_START_DELETE_DATA);
		new Thread(){
			public void run() {
				// allDeleted drops to 0 on the first failed delete, and ret then becomes 2. It stays 1
				// only if every node was deleted.
				int allDeleted = 1;
				int ret = 1;
				// These are the live lists held by the singleton, not copies, so every removal
				// changes what all other readers see.
				List<FileNode> fileArray = InitCameraDataInstance.getInstance().getFileArray();
				List<FileNode> fileSelectArray = InitCameraDataInstance.getInstance().getFileSelectArray();
				LinkedHashMap<String,LinkedList<FileNode>> timeTagArray = InitCameraDataInstance.getInstance().getTimeTagArrays();
				// The shared lists are changed on the UI thread, which reads them while it draws;
				// the result message below is handled after these changes.
				Handler uiHandler = new Handler(Looper.getMainLooper());
				Iterator iterator = fileNodeArray.iterator();
				while (iterator.hasNext()) {
					FileNode fileNode = (FileNode)iterator.next();
					// A failed node stays in every shared list, and no removal is posted for it.
					if (!deleteFile(fileNode)) {
						allDeleted = 0;
						deleteFialdFileList.add(fileNode);
						continue;
					}
					uiHandler.post(new Runnable() {
						public void run() {
							// Looked up by the node's time tag. This assumes selectHeadIdDay has already
							// built the group for that tag; otherwise dayNodes is null here.
							LinkedList<FileNode> dayNodes = timeTagArray.get(fileNode.getTimtTag());
							fileArray.remove(fileNode);
							dayNodes.remove(fileNode);
							fileSelectArray.remove(fileNode);
							if (fileNode.getmFileType() == 1) {
								InitCameraDataInstance.getInstance().getFilePhototArray().remove(fileNode);
							} else if (fileNode.getmFileType() == 2) {
								InitCameraDataInstance.getInstance().getFileVideoArray().remove(fileNode);
							}
						}
					});
					
				}
				
				// Example: with three nodes where the second fails, two removals are posted,
				// message.obj holds the second node, and arg1 is 2. If all three succeed, arg1
				// stays 1.
				if (allDeleted == 0) {
					ret = 2;
				}
				
				// arg1 lets the receiver tell full success from partial success without reading
				// the list.
				Message message = Message.obtain();
				message.what = InitCameraDataInstance.INIT_CAMERA_DELETE_DATA;
				message.obj = deleteFialdFileList;
				message.arg1 = ret; 
				
				mHandler.sendMessage(message);
			};
		}.start();
		
	}

    /**
     * Logs the node's path at level 2, then returns whether that path was deleted. A path that no
     * longer exists counts as a failure.
     */
    public boolean deleteFile(FileNode fileNode) {
    	String fileDevPath = fileNode.getmFilePath();
    	LogWD.writeMsg(this, 2, "deleteFile fileDevPath: " + fileDevPath);
    	return deleteFileAndFolderCommand(fileDevPath);
    }
    

    public boolean deleteFileAndFolderCommand(String path) {
        boolean del = false;
        File targetFile = new File(path);
        // A missing path returns false without touching the media store.
        if (targetFile.exists() == false)
            return del;

        // File.delete does not remove a non-empty directory, so its contents are cleared first.
        // The result then reflects only whether the folder itself went away, which fails if any
        // child was left behind.
        if (targetFile.isDirectory()) {
            deleteFolderAllFilesCommand(path);
        }
        del = deleteFileCommand(path);
        return del;
    }

    private boolean deleteFileCommand(String path) {
        boolean del = false;
        File targetFile = new File(path);
        if (targetFile.exists()) {
            // The scan below runs whether or not delete succeeded, as long as the path existed
            // beforehand.
            del = targetFile.delete();
            updateFileFromDatabase(WDApplication.getInstance().getApplicationContext(), targetFile);
        }
        return del;
    }

    /**
     * 删除文件全部的目录的命令
     * @param path
     */
    private void deleteFolderAllFilesCommand(String path) {
        File targetFile = new File(path);
        if (targetFile.exists() == false) {
        	return;
        }
        
        if (targetFile.isDirectory() == false) {
        	return;
        }
        
        // list returns null on an I/O error, and that case is treated as nothing to delete.
        String[] filePathList = targetFile.list();
        if (filePathList == null) {
        	return;
        }

        File tempDeleteFile;
        for (int i = 0; i < filePathList.length; i++) {
            // Avoids a doubled separator: "/a/" and "/a" both combine with "b" to give "/a/b".
            if (path.endsWith(File.separator)) {
                tempDeleteFile = new File(path + filePathList[i]);
            } else {
                tempDeleteFile = new File(path + File.separator + filePathList[i]);
            }
            // Subfolders are emptied by the recursive call and then removed. The results of these
            // inner deletes are ignored.
            if (tempDeleteFile.isDirectory()) {
                deleteFolderAllFilesCommand(path + "/" + filePathList[i]);
                deleteFileCommand(path + "/" + filePathList[i]);
            } else {
            	if (tempDeleteFile.exists()) {
            		tempDeleteFile.delete();
            	}
            	// Plain files are rescanned and also have their image or video row removed from
            	// the media store. Folders get only the scan in deleteFileCommand.
            	updateFileFromDatabase(WDApplication.getInstance().getApplicationContext(), tempDeleteFile);
            	updateDeleteLocalMediaLib(WDApplication.getInstance().getApplicationContext(), tempDeleteFile.toString());
            }
        }
    }
    
    /**
     * 更新删除的媒体库的信息
     */
    private void updateDeleteLocalMediaLib(Context context , String filePath) {
    	// The type comes from the file name. Marked type 1 selects image rows and 2 selects video
    	// rows, the same split InitCameraDataInstance uses for its photo and video lists.
    	String type = UtilTools.getFileTypeFromName(filePath);
    	String path = UtilTools.getUTF8CodeInfoFromURL(filePath);
    	int fileType = AdapterType.getFileTypeMarked(type);
    	String whereString = "";
    	String[] whereArgs = null;

    	Uri mediaUri = null;
    	switch (fileType) {
		case 1:
			whereString = MediaStore.Images.Media.DATA + "=?";
			whereArgs = new String[]{path};
			mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			break;
			
		case 2:
			whereString = MediaStore.Video.Media.DATA + "=?";
			whereArgs = new String[]{path};
			mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			break;

		default:
			break;
		}

    	// Other types have no media table here, so no delete is issued.
    	if (mediaUri != null) {
    	   context.getContentResolver().delete(mediaUri, whereString, whereArgs);
    	}
    	
    	
    }
    
    /**
     * 使用MediaScannerConnection立刻更新图片资源库
     * @param context
     * @param pictureFile
     */
    public static void updateFileFromDatabase(Context context, File pictureFile) {
    	// From KITKAT on, both the external storage root and the file's own path are queued for
    	// scanning, and the completion callback does nothing. Earlier versions broadcast a
    	// media-mounted intent for the storage root instead.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
    		
    		MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString()}, null, null);
    		
    		MediaScannerConnection.scanFile(context, new String[]{pictureFile.getAbsolutePath()}, null,new MediaScannerConnection.OnScanCompletedListener() { 
    			public void onScanCompleted(String path, Uri uri) { 
    			
    				
    			} 
    		});
    		
    	} else {
    		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    	}
    }
}
