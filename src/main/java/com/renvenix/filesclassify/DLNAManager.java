package com.renvenix.filesclassify;

import com.jni.StorageDeviceCommand;
import com.jni.UStorageDeviceModule;
import com.jni.UstorageDevice.UstorageSearchInfo;
import com.jnibean.VSFileInfoBean;
import com.renvenix.logmanage.LogWD;
import com.renvenix.utils.UtilTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the files on the device disk by class (Constants.FileClassifiesType) or by a name search,
 * in the order of a Constants.FileListSortType code. Without a device the lists are empty.
 */
public class DLNAManager {
    /**
     * Entries asked for per vsTypeFileList call; a page shorter than this marks the end of the
     * list.
     */
    private static final int PAGE_LENGTH = 100;
    private static DLNAManager instance;
    /**
     * Raised before every search so each vsSearch call gets a new id; only touched under the lock
     * on this.
     */
    private int searchId;

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public static synchronized DLNAManager getInstance() {
        if (instance == null) {
            instance = new DLNAManager();
        }
        return instance;
    }

    /** Every file of the class, read page by page; a failed page ends the list. */
    public List<DLNAFileDBInfo> getDlnaFileList(int classifiesType, int sortType) {
        List<DLNAFileDBInfo> list = new ArrayList<DLNAFileDBInfo>();
        StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
        if (cmd == null) {
            return list;
        }
        // Unknown codes become file type -1 and name ascending.
        int type = UtilTools.getFileType(classifiesType);
        int sort = UtilTools.getSortType(sortType);
        // One buffer for every page; it is cleared before each call so a page never holds the
        // previous page's entries.
        ArrayList<VSFileInfoBean> page = new ArrayList<VSFileInfoBean>();
        do {
            page.clear();
            // The offset is the count read so far, so the pages start at 0, 100, 200 and so on.
            int errCode = cmd.vsTypeFileList(type, list.size(), PAGE_LENGTH, sort, page);
            // A failed page ends the loop but keeps the pages already read, so the list may be
            // partial.
            if (errCode != 0) {
                LogWD.writeMsg(this, 1, "vsTypeFileList type: " + type + " errCode: " + errCode);
                break;
            }
            for (VSFileInfoBean bean : page) {
                list.add(new DLNAFileDBInfo(bean));
            }
        } while (page.size() == PAGE_LENGTH);
        return list;
    }

    /** Files and folders under searchPath whose name contains key; empty when the search fails. */
    public List<DLNAFileDBInfo> getSearchFileList(String key, String searchPath, int sortType) {
        List<DLNAFileDBInfo> list = new ArrayList<DLNAFileDBInfo>();
        StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
        if (cmd == null) {
            return list;
        }
        UstorageSearchInfo info = new UstorageSearchInfo();
        int errCode;
        // Holding the lock over the call keeps two searches from running at once and from sharing
        // an id.
        synchronized (this) {
            errCode = cmd.vsSearch(key, ++searchId, searchPath, info);
        }
        LogWD.writeMsg(this, 1, "vsSearch key: " + key + " path: " + searchPath + " errCode: " + errCode);
        if (errCode != 0) {
            return list;
        }
        for (VSFileInfoBean bean : info.fileList) {
            list.add(new DLNAFileDBInfo(bean));
        }
        // vsSearch takes no sort type, so the result is ordered here.
        Collections.sort(list, order(UtilTools.getSortType(sortType)));
        return list;
    }

    /**
     * Folders before files, as the device sorts. Sort codes come in pairs, ascending then
     * descending: 0/1 name, 2/3 modify time, 4/5 size.
     */
    private static Comparator<DLNAFileDBInfo> order(final int sortType) {
        return new Comparator<DLNAFileDBInfo>() {
            @Override
            public int compare(DLNAFileDBInfo a, DLNAFileDBInfo b) {
                // Folders come before files whatever the sort code, because this check returns
                // before the key is compared.
                if (a.isFile() != b.isFile()) {
                    return a.isFile() ? 1 : -1;
                }
                int result;
                // sortType / 2 picks the key and sortType % 2 the direction: 3 gives 1 (modify
                // time) and 1 (descending).
                if (sortType / 2 == 1) {
                    result = Long.compare(a.getModifyTime(), b.getModifyTime());
                } else if (sortType / 2 == 2) {
                    result = Long.compare(a.getFileSize(), b.getFileSize());
                } else {
                    // String.valueOf turns a null name into "null", so compareToIgnoreCase never
                    // gets a null.
                    result = String.valueOf(a.getFileName()).compareToIgnoreCase(String.valueOf(b.getFileName()));
                }
                // Only the key order is reversed; the folders-first rule above is left as it is.
                return sortType % 2 == 1 ? -result : result;
            }
        };
    }
}
