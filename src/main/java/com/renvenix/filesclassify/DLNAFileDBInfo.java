package com.renvenix.filesclassify;

import com.jnibean.VSFileInfoBean;

/** One entry of a class or search list of the device disk. */
public class DLNAFileDBInfo {
    private final String fileName;
    private final String filePath;
    private final long fileSize;
    private final boolean isFile;
    /** Seconds since 1970. */
    private final long modifyTime;

    /**
     * Package-private: entries are built from the device's answer in this package. Every field is
     * final and copied once, so later changes to the bean never reach the entry.
     */
    DLNAFileDBInfo(VSFileInfoBean bean) {
        fileName = bean.getmFileName();
        filePath = bean.getmFilePath();
        fileSize = bean.getmFileSize();
        isFile = bean.ismIsFile();
        modifyTime = bean.getmModifyTime();
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isFile() {
        return isFile;
    }

    public long getModifyTime() {
        return modifyTime;
    }
}
