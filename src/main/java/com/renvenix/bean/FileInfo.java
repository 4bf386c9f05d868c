package com.renvenix.bean;

import com.renvenix.filesclassify.DLNAFileDBInfo;

/** One file or folder of the device disk. */
public class FileInfo {
    private String fileName;
    private String filePath;
    private long fileSize;
    /**
     * True for a file, false for a folder.
     */
    private boolean isFile;
    /** Seconds since 1970. */
    private long modifyTime;

    /**
     * Overwrites every field with the database row's values.
     */
    public void setFileInfoValueForDBFileInfo(DLNAFileDBInfo info) {
        fileName = info.getFileName();
        filePath = info.getFilePath();
        fileSize = info.getFileSize();
        isFile = info.isFile();
        modifyTime = info.getModifyTime();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
