/*
 * Connects the app's file screens to a storage device, reached through the StorageDeviceCommand
 * handle held by UStorageDeviceModule, and to a local DLNA media index. Listing methods fetch
 * device entries as VSFileInfoBean and convert each one to FileInfo with
 * UtilTools.changeVSFileInfoBean. Transfer methods copy data in 256 KB chunks between the device
 * and local storage, which is either a plain file or a DocumentFile tree. They report progress and
 * read cancellation through ProccessPointInfo, and they write to a ".temp" name that gets its
 * final name only when the copy ends. Search paging reads from the index and stores the last
 * query's parameters in instance fields.
 */
package com.renvenix.filemanager.i4seasonfilemanager;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.renvenix.UStorageDeviceCommandAPI;
import com.renvenix.bean.FileInfo;
import com.renvenix.bean.ProccessPointInfo;
import com.renvenix.filemanager.localfilemanager.LocalFileOpt;
import com.renvenix.filesclassify.DLNAFileDBInfo;
import com.renvenix.filesclassify.DLNAManager;
import com.renvenix.logmanage.LogWD;
import com.renvenix.utils.Constants;
import com.renvenix.utils.FileMimeType;
import com.renvenix.utils.FileUtil;
import com.renvenix.utils.UtilTools;
import com.jni.AOADeviceHandle.AOADevicePartInfo;
import com.jni.StorageDeviceCommand;
import com.jni.UStorageDeviceModule;
import com.jni.UstorageDevice.UstorageSearchInfo;
import com.jnibean.FTATimeInfoBean;
import com.jnibean.VSFileInfoBean;
import com.jnibean.VSFileInfoObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class I4seasonFileOpt {

	/**
	 * dlnaType, sourceType, sortType, filePath and searchKey hold the parameters of the last index
	 * query. saveFileListValue sets them, and isNeedGetAllFileInfo compares against them.
	 */
	private int dlnaType;
	private int sourceType;
	private int sortType;
	private String filePath;
	private String searchKey;
	private ArrayList<FileInfo> mFileArray;
	private DLNAManager mDLNAManager;

	/**
	 * Suffix added to the destination name while a transfer is in progress, on both the device
	 * side and the local side.
	 */
	private String TEMP = ".temp";

	/**
	 * Classify and source types start at their "none" values. sortType starts at 0, and filePath
	 * and searchKey start as null until the first saveFileListValue call.
	 */
	public I4seasonFileOpt() {
		dlnaType = Constants.FileClassifiesType.FileTypeWithNone.getFileType();
		sourceType = LocalFileOpt.SourceType.SourceTypeWithNone.getSourceType();
		mFileArray = new ArrayList<FileInfo>();
		mDLNAManager = DLNAManager.getInstance();
	}
	
	/**
	 * Fills the caller's partArray in place and returns the device's error code unchanged. The
	 * second log line reads partArray.size(), so partArray must not be null.
	 */
	public int getPartInfoList(int cardID, ArrayList<AOADevicePartInfo> partArray, int timeoutms ){
		StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
		LogWD.writeMsg(this, 1, "开始获取分区列表--- cardID: " + cardID);
		int errCode = cmd.vsAcceptPartInfoList(cardID, partArray, timeoutms);
		LogWD.writeMsg(this, 1, "获取分区列表结束--- partArray.size(): " + partArray.size());
		return errCode;
	}

	/**
	 * Unpaged listing. The device's return code is ignored, every entry it fills is converted in
	 * order, and none is filtered out. An empty path returns a new empty list without a device
	 * call.
	 */
	public List<FileInfo> getFileListForPath(String filePath) {

		ArrayList<VSFileInfoBean> vsFileInfoBeen = new ArrayList<VSFileInfoBean>();
		List<FileInfo> FileInfos = new ArrayList<FileInfo>();

		if ("".equals(filePath)) {
			return new ArrayList<FileInfo>();
		}

		UStorageDeviceModule.getInstance().gStorageCommandHandle.vsAcceptFileList(filePath, vsFileInfoBeen);

		for (VSFileInfoBean info : vsFileInfoBeen) {

			FileInfo fileInfo = new FileInfo();
			UtilTools.changeVSFileInfoBean(fileInfo, info);
			FileInfos.add(fileInfo);
		}

		return FileInfos;
	}

	/**
	 * Collects a whole directory in pages of 30 entries, sorted by name descending, and uses the
	 * number of items gathered so far as the next offset. The sortType local shadows the field and
	 * leaves it unchanged.
	 */
	public List<FileInfo> getFileDirListForPath(String filePath) {

		ArrayList<VSFileInfoBean> vsFileInfoBeen = new ArrayList<VSFileInfoBean>();
		List<FileInfo> FileInfos = new ArrayList<FileInfo>();

		if ("".equals(filePath)) {
			return new ArrayList<FileInfo>();
		}

		StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;

		//对文件list排序
		int sortType = Constants.FileListSortType.FileListSortTypeWithNameDescending.getSortType();
		
		// The first page starts at offset FileInfos.size(), which is 0 here.
		int errCode = cmd.vsSortFileList(filePath, FileInfos.size(), 30, sortType, vsFileInfoBeen);

		for (VSFileInfoBean info : vsFileInfoBeen) {
			FileInfo fileInfo = new FileInfo();
			UtilTools.changeVSFileInfoBean(fileInfo, info);
			FileInfos.add(fileInfo);
		}
		// ret为0、当前包非空且最后一项不是文件时，继续读取下一页
		while (errCode == 0 && vsFileInfoBeen.size() != 0 && !vsFileInfoBeen.get(vsFileInfoBeen.size() - 1).ismIsFile()) {
			// The reused buffer is cleared so the next page is not appended after entries that
			// were already converted.
			vsFileInfoBeen.clear();
			//下一页
			errCode = cmd.vsSortFileList(filePath, FileInfos.size(), 30, sortType, vsFileInfoBeen);
			for (VSFileInfoBean info : vsFileInfoBeen) {
				FileInfo fileInfo = new FileInfo();
				UtilTools.changeVSFileInfoBean(fileInfo, info);
				FileInfos.add(fileInfo);
			}
		}

		return FileInfos;
	}

	/**
	 * With length == -1, position and sortType are ignored and the device's unpaged listing is
	 * used. Otherwise a sorted slice of length entries starting at position is requested. A null
	 * command handle or a non-zero error code yields an empty list rather than null.
	 */
	public List<FileInfo> getFileListForPath(String filePath, int position, int length, int sortType, boolean isRefresh) {

		ArrayList<VSFileInfoBean> vsFileInfoBeen = new ArrayList<VSFileInfoBean>();
		List<FileInfo> FileInfos = new ArrayList<FileInfo>();

		if ("".equals(filePath)) {
			return new ArrayList<FileInfo>();
		}

		int errCode = 0;
		StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
		LogWD.writeMsg(this, 1, "开始获取文件文件列表--- filePath: " + filePath);
		// Converts the caller's sort code into the code the device expects, before either branch
		// runs.
		sortType = UtilTools.getSortType(sortType);
		if (length == -1) {
			if (cmd == null) {
				return FileInfos;
			}
			errCode = cmd.vsAcceptFileList(filePath, vsFileInfoBeen); // 列出文件和文件夹
		} else {
			if (cmd == null) {
				return FileInfos;
			}
			errCode = cmd.vsSortFileList(filePath, position, length, sortType, vsFileInfoBeen);
		}

		LogWD.writeMsg(this, 1, "开始获取文件文件列表，结束--- errCode: " + errCode + ";size: "
				+ vsFileInfoBeen.size());
		if (errCode == 0) {

			for (VSFileInfoBean info : vsFileInfoBeen) {

				FileInfo fileInfo = new FileInfo();
				UtilTools.changeVSFileInfoBean(fileInfo, info);
				// Entries with a null name and the "$RECYCLE.BIN" entry are dropped. As a result,
				// a page can hold fewer than length items even when the device returned a full
				// page.
				if (fileInfo.getFileName() != null && !fileInfo.getFileName().equals("$RECYCLE.BIN"))
					FileInfos.add(fileInfo);
			}
		}

		return FileInfos;
	}

	/**
	 * Pages through index search results. The instance's own sourceType and dlnaType are passed as
	 * the "new" values, and isRemote fills the isRefresh slot. If the full list is not reloaded,
	 * null goes to the paging step.
	 */
	public List<FileInfo> getFileListForSearchPath(String searchPath, String key, long pageBeginIndex, long pageLength,
			int sortType, boolean isRemote) {
		List<FileInfo> allFileInfos;
		if (isNeedGetAllFileInfo(pageBeginIndex, pageLength, sourceType, sortType, searchPath, dlnaType, key, isRemote)) {
			allFileInfos = getFileListForSearch(key, searchPath, sortType);
		} else {
			allFileInfos = null;
		}

		return getFileListForPageBeginIndex(pageBeginIndex, pageLength, allFileInfos);
	}

	/**
	 * Thin pass-through to the device search. It logs before and after, and returns the device's
	 * code unchanged with searchInfo filled by the device.
	 */
	public int vsSearch(String key, int t8SearchId, String filePath, UstorageSearchInfo searchInfo) {
		int errCode;
		StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;

		LogWD.writeMsg(this, 1, "搜索文件--- key: " + key + "--- type: " + t8SearchId + "--- path: " + filePath);
		errCode = cmd.vsSearch(key, t8SearchId, filePath, searchInfo);
		LogWD.writeMsg(this, 1, "搜索文件--- ret: " + errCode);

		return errCode;
	}

	/**
	 * Pages through the device's per-type listing. The long page bounds are cast to int, so values
	 * above Integer.MAX_VALUE wrap. It uses the same name filter as the paged path listing, and a
	 * non-zero device code gives an empty list.
	 */
	public List<FileInfo> getFileListForType(int fileType, long pageBeginIndex, long pageLength, int sortType,
			boolean isRemote) {

		ArrayList<VSFileInfoBean> vsFileInfoBeen = new ArrayList<VSFileInfoBean>();
		List<FileInfo> FileInfos = new ArrayList<FileInfo>();

		sortType = UtilTools.getSortType(sortType);
		int type = UtilTools.getFileType(fileType);
		StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;

		if (cmd.vsTypeFileList(type, (int) pageBeginIndex, (int) pageLength, sortType, vsFileInfoBeen) == 0) {
			for (VSFileInfoBean info : vsFileInfoBeen) {
				FileInfo fileInfo = new FileInfo();
				UtilTools.changeVSFileInfoBean(fileInfo, info);
				if (fileInfo.getFileName() != null && !fileInfo.getFileName().equals("$RECYCLE.BIN"))
					FileInfos.add(fileInfo);
			}
		}

		return FileInfos;
	}
	
	/**
	 * Strips one trailing slash before the lookup, so "dir/sub/" is queried as "dir/sub". On a
	 * device error it returns an unfilled FileInfo, not null, so callers cannot tell failure apart
	 * by null.
	 */
	public FileInfo getFileInfoForPath(String filePath) {
		String filePathT = filePath;
		if(filePath.endsWith("/")){
			filePathT = filePath.substring(0,filePath.length() -1);
		}
		StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
		VSFileInfoBean vsFileInfoBean = new VSFileInfoBean();
		FileInfo fileInfo = new FileInfo();
		int errorCode  = cmd.vsAcceptFileInfo(filePathT,vsFileInfoBean);
		LogWD.writeMsg(this, 8, "vsFileInfoBean.ismIsFile()-----" + vsFileInfoBean.ismIsFile());
		if (errorCode == 0) {
			UtilTools.changeVSFileInfoBean(fileInfo, vsFileInfoBean);
		}
		return fileInfo;
	}

	/**
	 * Downloads srcFilePath from the device into desFilePath, starting at byte pos. It returns 0
	 * on completion or cancel, a device code if open or seek fails, and -1 otherwise. pointInfo
	 * receives the total size, the bytes read and a percentage as the copy runs.
	 */
	public int readFileFromPath(String srcFilePath, String desFilePath, int isFolder, long pos,ProccessPointInfo pointInfo) {
	
		int errCode = -1;
	
		StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
		VSFileInfoBean vsFileInfoBean = null;
		VSFileInfoObject vsFileInfoObject = null;
		long fileSize = 0;
		
		if (cmd == null)
			return errCode;
		LogWD.writeMsg(this, 8, "srcFilePath-----" + srcFilePath + "-------desFilePath" + desFilePath);
	
		vsFileInfoObject = new VSFileInfoObject();
		if(!FileUtil.pathIsEmpty(srcFilePath)) {
			// Mode 1 is the value passed for reading, and writeFileFromPath passes 2 when opening
			// for writing. A non-zero code is returned before any local file is touched.
			errCode = cmd.vsOpenFile(srcFilePath, 1, vsFileInfoObject);
			LogWD.writeMsg(this, 8, "文件打开-----：" + errCode);
			if(errCode != 0)
			{
				return errCode;
			}
		}
	
		vsFileInfoBean = new VSFileInfoBean();
		// The return code of this lookup is ignored, so the total size is whatever the bean holds
		// after the call. That size drives the progress percentage below.
		cmd.vsAcceptFileInfo(srcFilePath,vsFileInfoBean);
		fileSize = vsFileInfoBean.getmFileSize();
	
		pointInfo.setFileSize(fileSize);//文件大小
		LogWD.writeMsg(this, 8, "文件大小-----" + fileSize);
		try {
			// Data is written to desFilePath plus ".temp" first. The real name appears only after
			// a complete read, so a partial file never takes the final name. A resume (pos > 0)
			// appends to the partial .temp file.
			File file = new File( desFilePath+TEMP);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// The second argument appends when pos > 0 and truncates otherwise, so a fresh
			// download overwrites any stale .temp content.
			BufferedOutputStream bos =  new BufferedOutputStream(new FileOutputStream(file, pos > 0) );
			// 一次读取256K
			int readSize = 1024 * 256;
			// 一次读取的大小
			int readFrom = readSize;
			int readLength = 0;
			long allReadSize = 0;
			
			// The device handle is positioned at pos so the bytes that follow line up with the end
			// of the appended .temp file.
			errCode = (int) cmd.vsSeekFile(vsFileInfoObject, pos);
			LogWD.writeMsg(this, 8, "文件偏移-----：" + errCode);
			if(errCode < 0)//偏移失败
			{
				bos.close();
				cmd.vsCloseFile(vsFileInfoObject);
				return errCode;
			}
			byte[] buffer = new byte[readSize];
			while (true) {
				// Each call asks for up to 256 KB. A return of 0 or less ends the loop, and that
				// value decides success or failure after the loop.
				readLength = cmd.vsReadFile(vsFileInfoObject, buffer, readFrom);
				if (readLength <= 0)
					break;
				LogWD.writeMsg(this, 8, "文件读-----：" + readLength);
				bos.write(buffer, 0, readLength);
				//已经读取的大小
				allReadSize += readLength;
				pointInfo.setCurSize(allReadSize);
				// The percentage comes from bytes read in this call, not from pos plus those
				// bytes. Reaching 100 stops reading even if the device could return more.
				int processSize = (int) UtilTools.getProcess(allReadSize,fileSize);
				pointInfo.setProcess(processSize);
				if(processSize >= 100||pointInfo.getIsCancel())//下载大小完成退出
				{
					break;
				}
			}
			// A cancel closes the handle and returns 0 without renaming, so the partial .temp file
			// stays in place for a later resume.
			if(pointInfo.getIsCancel())
			{
				errCode = cmd.vsCloseFile(vsFileInfoObject);
				LogWD.writeMsg(this, 8, "文件关闭-----：" + errCode);
				bos.close();
				return 0;
			}
			// Reached when the last read returned 0, or when the loop broke on 100% with a
			// positive count. Any existing file at desFilePath is deleted first so the rename can
			// take its name.
			if (readLength >= 0) {//下载文件完成,先下载到.temp,删除原文件,重命名
				File desFile = new File(desFilePath);
				if(desFile != null && desFile.exists()){
					desFile.delete();
				}
				boolean rename = file.renameTo(desFile);

				errCode = cmd.vsCloseFile(vsFileInfoObject);
				LogWD.writeMsg(this, 8, "文件关闭-----：" + errCode);

				bos.close();

				// A failed rename returns -1, because the final file was not created.
				if (rename) {
					pointInfo.setProcess(100);
					return 0;
				}
				return -1;
			}else{
				// A negative read closes both ends and deletes the .temp file, then falls through
				// to return -1.
				bos.close();
				cmd.vsCloseFile(vsFileInfoObject);
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Same download flow as readFileFromPath, but the target is a DocumentFile tree opened through
	 * the ContentResolver. This is used when desFilePath lies under Constants.EXTENDSD_PATH. pos
	 * only seeks the device source, and nothing is appended on the local side here.
	 */
	public int readFileFromPath2ExtendSD(DocumentFile fileTree, Context context, String srcFilePath, String desFilePath, int isFolder, long pos,ProccessPointInfo pointInfo) {
		int errCode = -1;
	
		StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
		VSFileInfoBean vsFileInfoBean = null;
		VSFileInfoObject vsFileInfoObject = null;
		long fileSize = 0;
		
		if (cmd == null)
			return errCode;
		LogWD.writeMsg(this, 8, "srcFilePath-----" + srcFilePath + "-------desFilePath" + desFilePath);
	
		vsFileInfoObject = new VSFileInfoObject();
		
		if(!FileUtil.pathIsEmpty(srcFilePath)) {
			errCode = cmd.vsOpenFile(srcFilePath, 1, vsFileInfoObject);
			LogWD.writeMsg(this, 8, "文件打开-----：" + errCode);
			if(errCode != 0)
			{
				return errCode;
			}
		}
	
		vsFileInfoBean = new VSFileInfoBean();
		cmd.vsAcceptFileInfo(srcFilePath,vsFileInfoBean);
		fileSize = vsFileInfoBean.getmFileSize();
	
		pointInfo.setFileSize(fileSize);//文件大小
		LogWD.writeMsg(this, 8, "文件大小-----" + fileSize);
		try {
			// The part after EXTENDSD_PATH is split on "/" and walked from fileTree. For example,
			// "Music/a.mp3" gives the segments "Music" and "a.mp3".
			String[] allPathList = desFilePath.substring(Constants.EXTENDSD_PATH.length()).split("/");
			int length = allPathList.length;
			DocumentFile retFile;
			DocumentFile temp = fileTree;
			for(int i=0;i<length;i++){
				// Existing segments are reused, including an existing final file, and in that case
				// it is written directly instead of a new ".temp" file.
				retFile = temp.findFile(allPathList[i]);
				if(retFile != null){
					temp = retFile;
				}else{
					// A missing folder segment is created as a folder, the missing last one as a
					// file named with ".temp" added.
					temp = i < length - 1 ? temp.createDirectory(allPathList[i]) : temp.createFile(FileMimeType.getMIMEType(allPathList[i]), allPathList[i]+TEMP);
					// If creating a folder or the file fails, the method returns -1 before
					// anything is opened on the output side.
					if(temp == null){
						return -1;
					}
				}
			}
			
			OutputStream ou = context.getContentResolver().openOutputStream(temp.getUri());
			// 一次读取256K
			int readSize = 1024 * 256;
			// 一次读取的大小
			int readFrom = readSize;
			int readLength = 0;
			long allReadSize = 0;
			
			errCode = (int) cmd.vsSeekFile(vsFileInfoObject, pos);
			LogWD.writeMsg(this, 8, "文件偏移-----：" + errCode);
			if(errCode < 0)//偏移失败
			{
				ou.close();
				cmd.vsCloseFile(vsFileInfoObject);
				return errCode;
			}
			byte[] buffer = new byte[readSize];
			
			// Unlike the local variant, this loop has no 100% exit. It stops only on a read of 0
			// or less, or on cancel.
			while (true) {
				readLength = cmd.vsReadFile(vsFileInfoObject, buffer, readFrom);
				if (readLength <= 0)
					break;
				LogWD.writeMsg(this, 8, "文件读-----：" + readLength);
				ou.write(buffer,0,readLength);
				//已经读取的大小
				allReadSize += readLength;
				pointInfo.setCurSize(allReadSize);
				pointInfo.setProcess((int)UtilTools.getProcess(allReadSize,fileSize));
				if(pointInfo.getIsCancel())//取消下载
				{
					break;
				}
			}
			
			// A cancel here deletes the partial document, so there is nothing to resume, and then
			// returns 0.
			if(pointInfo.getIsCancel())
			{
				temp.delete();
				errCode = cmd.vsCloseFile(vsFileInfoObject);
				LogWD.writeMsg(this, 8, "文件关闭-----：" + errCode);
				ou.close();
				return 0;
			}
			
			
			if (readLength >= 0) {//下载文件完成
				// Renames the document to the last path segment, which drops the ".temp" suffix. A
				// failed rename returns -1.
				boolean rename = temp.renameTo(allPathList[allPathList.length-1]);

				errCode = cmd.vsCloseFile(vsFileInfoObject);
				LogWD.writeMsg(this, 8, "文件关闭-----：" + errCode);
				ou.close();

				if (rename) {
					pointInfo.setProcess(100);
					return 0;
				}
				return -1;
			}else{
				ou.close();
				cmd.vsCloseFile(vsFileInfoObject);
				temp.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}
	
	/**
	 * Uploads a local file to desFilePath on the device through a ".temp" entry, starting at pos.
	 * It returns 0 on success or cancel, a device code if create, open or seek fails, and -1 if
	 * the source is missing, a write or rename fails, or an exception occurs.
	 */
	public int writeFileFromPath(String srcFilePath, String desFilePath, int isFolder, long pos, ProccessPointInfo pointInfo) {

		int errCode = -1;
		
		StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
		VSFileInfoBean vsFileInfoBean = null;
		VSFileInfoObject vsFileInfoObject = null;
		
		if (cmd == null){
			return errCode;
		}
		
		try
		{
			File file = new File(srcFilePath);
			LogWD.writeMsg(this, 8, "文件是否存在");
			if(file.exists())
			{
				LogWD.writeMsg(this, 8, "愿闻件存在 size: " + file.length());
				// The local file length sets the total size for progress, the same role the device
				// size plays in downloads.
				long fileSize =  file.length();
				pointInfo.setFileSize(fileSize);//文件大小
				FileInputStream bis = new FileInputStream(file);
				vsFileInfoBean = new VSFileInfoBean();
				
				LogWD.writeMsg(this, 8, "获取文件信息 ");
				// Any leftover .temp entry on the device, file or folder, is removed so the create
				// below starts from a clean state; a resume (pos > 0) keeps it and writes on at pos.
				errCode = cmd.vsAcceptFileInfo(desFilePath+TEMP,vsFileInfoBean);
				LogWD.writeMsg(this, 8, "获取文件信息 errCode: " + errCode);
				// A null name in the bean is treated as "no .temp entry on the device".
				if(vsFileInfoBean.getmFileName() == null || pos > 0){
					LogWD.writeMsg(this, 8, "获取文件信息 文件不存在: " );
				}else{
					LogWD.writeMsg(this, 8, "获取文件信息 文件存在: " );
					if( vsFileInfoBean.ismIsFile() ){
						cmd.vsDeleteFile(desFilePath+TEMP);
					}else{
						cmd.vsDeleteDir(desFilePath+TEMP);
					}
					
				}
				
				FTATimeInfoBean timeBean = new FTATimeInfoBean();
				// File.lastModified is in milliseconds, and dividing by 1000 gives the seconds set
				// as both modify and create time. For example, 1500000 ms becomes 1500.
				timeBean.setmModifyTime(file.lastModified()/1000);
				timeBean.setmCreateTime(file.lastModified()/1000);
				
				errCode = cmd.vsCreateFile(desFilePath+TEMP, timeBean);
				LogWD.writeMsg(this, 8, "创建文件 errCode: " + errCode);
				// On a resume the .temp entry is expected to exist already, so a create error is
				// tolerated only when pos > 0.
				if(errCode != 0 && pos == 0) {
					bis.close();
					return errCode;
				}
				
				vsFileInfoObject = new VSFileInfoObject();
				errCode = cmd.vsOpenFile(desFilePath+TEMP, 2, vsFileInfoObject);
				if(errCode != 0) {
					bis.close();
					return errCode;
				}
				LogWD.writeMsg(this, 8, "打开文件 ret: " + errCode);
				
				int ret = (int) cmd.vsSeekFile(vsFileInfoObject, pos);
				
				// The device file is seeked to pos and the local stream skips the same pos bytes,
				// so a resume writes the rest of the source at pos.
				if (ret < 0){
					LogWD.writeMsg(this, 8, "seek error ret: " + ret);
					bis.close();
					cmd.vsCloseFile(vsFileInfoObject);
					return ret;
				}
				// skip's return value is not checked.
				bis.skip(pos);
				
				int readSize = 1024*256;
				
				int readLean = 0;
				
				long temPosition = 0;
				
				byte[] contents = new byte[readSize];
				while(true)
				{	
					readLean = bis.read(contents, 0, readSize);
					
					if(readLean == -1)
					{
						break;
					}
					LogWD.writeMsg(this, 8, "上传文件结束 readLean: " + readLean);
					
					// The chunk's readLean bytes are passed to the device. The non-negative result
					// is counted as the bytes written, not readLean.
					ret = cmd.vsWriteFile(vsFileInfoObject, contents, readLean);
					
					LogWD.writeMsg(this, 8, "写 ret: " + ret);
					if(ret < 0)
					{
						//写出错
						LogWD.writeMsg(this, 8, "写出错 ret: " + ret);
						break;
					}
					
					// temPosition starts at 0 on every call, so after a resume both the current
					// size and the percentage count only this call's bytes.
					temPosition += ret;
					pointInfo.setCurSize(temPosition);
					pointInfo.setProcess((int)UtilTools.getProcess(temPosition, fileSize));
					
					if(pointInfo.getIsCancel())
					{
						break;
					}
				}
				
				LogWD.writeMsg(this, 8, "上传文件结束 ret: " + ret);
				LogWD.writeMsg(this, 8, "上传文件结束 readLean: " + readLean);
				
				bis.close();
				
				cmd.vsCloseFile(vsFileInfoObject);
				
				// On cancel both handles are already closed and the .temp entry is left on the
				// device.
				if(pointInfo.getIsCancel())
				{
					return 0;
				}
				// ret holds the last write result, or the seek result if the source had no bytes
				// left after pos. A negative value means a write failed.
				if(ret < 0)
				{
					errCode = -1;
					LogWD.writeMsg(this, 8, "上传文件出错结束 ret: " + ret);
				}else{
					
					// An existing final file is deleted first. If that delete fails, the method
					// returns -1 and the .temp entry stays in place.
					if(UStorageDeviceCommandAPI.getInstance().isFileExistAtPath(desFilePath) ){
						ret = cmd.vsDeleteFile(desFilePath);
						LogWD.writeMsg(this, 8, "上传文件 删除 deleteFile: " + ret);
						if(ret != 0){
							return -1;
						}
					}
					
					ret = cmd.vsRenameFile(desFilePath+TEMP, desFilePath);
					LogWD.writeMsg(this, 8, "上传文件 重命名 renameFile: " + ret);
					
					if(ret == 0){
						errCode = 0;
						pointInfo.setProcess(100);
					}else{
						errCode = -1;
					}
				}
				
			}else{
				return -1;
			}
		}catch (Exception e) {
			LogWD.writeMsg(e);
			e.printStackTrace();
			errCode = -1;
		}
		LogWD.writeMsg(this, 8, "返回 ret: " + errCode);
		return errCode;
	}
	
	/**
	 * Loads one media class from the DLNA index in the given sort order and converts it to
	 * FileInfo.
	 */
	private List<FileInfo> getAllFileListForType(int fileClassifiesType, int sortType){
		List<DLNAFileDBInfo> fileDBInfos;
		
		fileDBInfos = mDLNAManager.getDlnaFileList(fileClassifiesType, sortType);
		
		return changeDBFileInfoToISFileInfo(fileDBInfos);
	}
	
	/**
	 * Keeps the index order, producing one FileInfo per database row.
	 */
	private List<FileInfo> changeDBFileInfoToISFileInfo(List<DLNAFileDBInfo> fileDBInfos){
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		
		for (int i = 0; i < fileDBInfos.size(); i++) {
			DLNAFileDBInfo dlnaFileDBInfo = fileDBInfos.get(i);
			FileInfo fileInfo = new FileInfo();
			fileInfo.setFileInfoValueForDBFileInfo(dlnaFileDBInfo);
			fileInfos.add(fileInfo);
		}
		
		return fileInfos;
	}
	
	/**
	 * Slices a page out of the full list. With pageLength -1 the list passed in is returned as is,
	 * even if it is null. For example, with 50 items, begin 40 and length 30, the remaining count
	 * is 10, so subList(40, 50) is returned. Begin 60 gives -10, so the result is an empty list.
	 */
	private List<FileInfo> getFileListForPageBeginIndex(long pageBeginIndex, long pageLength, List<FileInfo> allFileInfos){
		
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		
		if (pageLength == -1) {
			return allFileInfos;
		}
		
		// A negative start is treated as 0, so paging starts from the first item.
		if (pageBeginIndex < 0) {
			pageBeginIndex = 0;
		}
		
		long leanPage = allFileInfos.size() - pageBeginIndex;
		
		if(leanPage < 1){
			return fileInfos;
		}
		
		if(leanPage > pageLength){
			leanPage =  pageLength;
		}
		long endIndex = pageBeginIndex + leanPage;
		// subList returns a view backed by allFileInfos, not a separate copy.
		return allFileInfos.subList((int)pageBeginIndex, (int)endIndex);
	}
	
	private List<FileInfo> getFileListForSearch(String key, String searchPath, int sortType) {
		List<DLNAFileDBInfo> fileDBInfos;
		
		fileDBInfos = mDLNAManager.getSearchFileList(key, searchPath, sortType);
		
		return changeDBFileInfoToISFileInfo(fileDBInfos);
	}
	
	/**
	 * Decides whether the full result set must be reloaded, and records the new parameters
	 * whenever it is. A reload is always chosen when mFileArray is empty or isRefresh is true.
	 */
	private boolean isNeedGetAllFileInfo(long pageBeginIndex, long pageLength, int sourceType, int sortType, String path, int dlnaType, String key, boolean isRefresh){
		
		boolean needGetAllFileInfo = true;
		
		if (mFileArray.size() != 0 && !isRefresh) {
			if (pageBeginIndex != 0 && this.sourceType == sourceType && this.sortType != sortType && 
					(this.sourceType != sourceType || filePath.equals(path)) && 
					(this.sourceType != sourceType || this.dlnaType == dlnaType) &&
					(this.sourceType != sourceType || this.searchKey.equals(key))) {
				needGetAllFileInfo = false;
			}
		}
		
		if (needGetAllFileInfo) {
			saveFileListValue(sourceType, sortType, path, dlnaType, key);
		}
		return needGetAllFileInfo;
	}
	
	/**
	 * Stores the query parameters that the next isNeedGetAllFileInfo call will compare against.
	 */
	private void saveFileListValue(int sourceType, int sortType, String filePath, int dlnaType, String searchKey){
		this.sourceType = sourceType;
		this.sortType = sortType;
		this.filePath = filePath;
		this.dlnaType = dlnaType;
		this.searchKey = searchKey;
	}
}
