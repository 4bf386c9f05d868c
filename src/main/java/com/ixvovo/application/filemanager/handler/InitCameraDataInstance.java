/*
 * Keeps one shared set of lists describing the files in the camera save directory. initCamerData
 * rebuilds the full list and its photo and video sublists, each sorted with ComparatorFile.
 * selectHeadIdDay then groups the full list by time tag and gives each group a head id. Selection
 * is held twice, as a flag on each node and as membership in fileSelectArray, and
 * setCameraDataIsSelectAll keeps the two in step. The getters hand out the live lists, so callers
 * such as the delete dialog change this state directly.
 */
package com.ixvovo.application.filemanager.handler;

import android.os.Handler;
import android.os.Message;

import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filenodehandler.AdapterType;
import com.ixvovo.application.filenodehandler.ComparatorFile;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.UtilTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 初始化相机的数据
 */
public class InitCameraDataInstance {
	
	/**
	 * Process-wide holder of the camera file lists. The dialog's delete thread leaves its changes of
	 * these lists to the UI thread, which reads them.
	 */
	private static InitCameraDataInstance instance;
	/**
	 * Guards creation of the single instance and the scans in getAllSelectedFileNode. The other
	 * methods run without it.
	 */
	private static Lock reentantLock = new ReentrantLock();
	/**
	 * These are Message.what values sent to callers' handlers. GET_SELECT_DATA is sent here, while
	 * START_DELETE_DATA and DELETE_DATA are sent by the delete dialog.
	 */
	public static final int INIT_CAMERA_DATA_FINISH = 0;
	public static final int INIT_CAMERA_DATA_SELECT_OR_UNSELECT = 1;
	public static final int INIT_CAMERA_GET_SELECT_DATA = 2;
	public static final int INIT_CAMERA_DELETE_DATA = 3;
	public static final int INIT_CAMERA_REFLASH_BOTTOM_STATUS = 4;
	public static final int INIT_CAMERA_START_DELETE_DATA = 5;
	private Handler mHandler;
	private List<FileNode> fileArray = new ArrayList<FileNode>();
	//选中的数据列表
	private List<FileNode> fileSelectArray = new ArrayList<FileNode>();
	private ArrayList<FileNode> filePhototArray = new ArrayList<FileNode>();
	private ArrayList<FileNode> fileVideoArray = new ArrayList<FileNode>();
	private LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays = new LinkedHashMap<String, LinkedList<FileNode>>();

	
	
	public static InitCameraDataInstance getInstance(){

		if (instance == null) {
			try {
				reentantLock.lock();
				// The check repeats inside the lock so that two threads both passing the first
				// check still create only one instance.
				if (instance == null) {
					instance = new InitCameraDataInstance();
				}
			} finally {
				reentantLock.unlock();
			}
		}
		
		return instance;
	}
	
	/**
	 * Rebuilds the lists from the camera save directory. timeTagArrays is not cleared here, so
	 * selectHeadIdDay must run again afterwards.
	 */
	public void initCamerData(Handler handler) {
		mHandler = handler;
		fileArray.clear();
		filePhototArray.clear();
		fileVideoArray.clear();
		fileSelectArray.clear();
		String dirPath = AppPathInfo.getSaveCameraDataPath();
		File file = new File(dirPath);
		// listFiles returns null when the directory is missing or unreadable, and the lists then
		// stay empty.
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				// Hidden names and subfolders are skipped.
				if (!f.getName().startsWith(".") && f.isFile()) {
					FileNode fileNode = new FileNode();
					fileNode.setmFileName(f.getName());
					fileNode.setmFilePath(f.getPath());
					fileNode.setmFileCreateTime(f.lastModified());
					fileNode.setmFileIsSelected(false);
					String type = UtilTools.getFileTypeFromName(f.getName());
					int fileType = AdapterType.getFileTypeMarked(type);
					fileNode.setmFileType(fileType);
					// index is the position in the unsorted listing, counting skipped entries. For
					// example, with a listing of ".nomedia" then "a.jpg", a.jpg gets index 1.
					fileNode.setIndex(i);
					String time = UtilTools.getTimeFromLong(f.lastModified());
					fileNode.setmFileTime(time);
					String timeTag = UtilTools.getTimeTag(time);
					fileNode.setTimtTag(timeTag);
					fileArray.add(fileNode);
					// Types other than 1 and 2 appear only in fileArray.
					if (fileType == 1) {
						filePhototArray.add(fileNode);
					}
					else if (fileType == 2){
						fileVideoArray.add(fileNode);
					}
				}
			}
		}
		
		// Sorting happens after all nodes are added. selectHeadIdDay relies on fileArray's sorted
		// order to number the groups.
		Collections.sort(fileArray, new ComparatorFile());
		Collections.sort(filePhototArray, new ComparatorFile());
		Collections.sort(fileVideoArray, new ComparatorFile());
	}
	
	/**
	 *   根据日期来选择HeadId
	 */
	public void selectHeadIdDay() {
		int headId = 0;
		timeTagArrays.clear();
		//标签号，头部号
		Map<String, Integer> timeIdMap = new HashMap<String, Integer>();
		// Head ids follow the first appearance of each tag in fileArray. Tags A, A, B, A give ids
		// 0, 0, 1, 0, with group A holding three nodes and group B one, kept in that order by the
		// LinkedHashMap.
		for (FileNode fileNode : fileArray) {
			String timtTag = fileNode.getTimtTag();
			if (!timeTagArrays.containsKey(timtTag)) {
				LinkedList<FileNode> dayNodes = new LinkedList<FileNode>();
				dayNodes.add(fileNode);
				timeTagArrays.put(timtTag, dayNodes);
		        fileNode.setHeadId(headId);
		        timeIdMap.put(timtTag, headId);
		        headId++;
			}else {
				timeTagArrays.get(timtTag).addLast(fileNode);
				fileNode.setHeadId(timeIdMap.get(timtTag));
			}
		}
	}
		
	/**
	 * 根据选择的状态设置文件的选择的状态
	 * @param isSelected
	 */
	public void setCameraDataIsSelectAll(boolean isSelected) {
		// Sets every node's flag and keeps fileSelectArray in step. Selecting adds each node once,
		// and unselecting removes it.
		for (FileNode fileNode : fileArray) {
			fileNode.setmFileIsSelected(isSelected);
			if (isSelected) {
				addSelectArray(fileNode);
			}
			else {
				removeSelectArray(fileNode);
			}
		}
	}
	
	/**
	 * 获取所有选择的fileNode
	 * @return
	 */
	public List<FileNode> getAllSelectedFileNode() {
		reentantLock.lock();
		// Builds a new list from the node flags in fileArray order, not from fileSelectArray, so
		// the caller gets its own list.
		List<FileNode> fileNodeList = new ArrayList<FileNode>();
		try {
			for (FileNode fileNode : fileArray) {
				if (fileNode.ismFileIsSelected()) {
					fileNodeList.add(fileNode);
				}
			}
		} finally {
			reentantLock.unlock();
		}
		return fileNodeList;
	}
	/**
	 * 获取选择的文件节点，然后通过handle来执行相应的功能
	 */
	public void getAllSelectedFileNode(final Handler handler, final int cmd) {
		// Runs the same scan on a new thread and sends the result as a GET_SELECT_DATA message.
		// Its arg1 echoes cmd, so the handler knows which action asked for the nodes.
		new Thread(){
			public void run() {
				
				reentantLock.lock();
				try {
					List<FileNode> fileNodeList = new ArrayList<FileNode>();
					for (FileNode fileNode : fileArray) {
						if (fileNode.ismFileIsSelected()) {
							fileNodeList.add(fileNode);
						}
					}
					
					Message message = Message.obtain();
					message.obj = fileNodeList;
					message.arg1 = cmd;
					message.what = InitCameraDataInstance.INIT_CAMERA_GET_SELECT_DATA;
					handler.sendMessage(message);
				} finally {
					reentantLock.unlock();
				}
			};
		}.start();
		
	}

	public void addSelectArray(FileNode file) {
		// The contains check keeps a node from being listed twice.
		if (!fileSelectArray.contains(file)) {
			fileSelectArray.add(file);
		}
	}
	
	public void removeSelectArray(FileNode file) {
		// Removes the first equal entry. A node that is absent is ignored.
		fileSelectArray.remove(file);
	}
	/**
	 * Returns the live list, not a copy. The same holds for the getters below.
	 */
	public List<FileNode> getFileArray() {
		return fileArray;
	}

	public LinkedHashMap<String, LinkedList<FileNode>> getTimeTagArrays() {
		return timeTagArrays;
	}

	public List<FileNode> getFileSelectArray() {
		return fileSelectArray;
	}

	public ArrayList<FileNode> getFilePhototArray() {
		return filePhototArray;
	}

	public ArrayList<FileNode> getFileVideoArray() {
		return fileVideoArray;
	}
	
	

	
}
