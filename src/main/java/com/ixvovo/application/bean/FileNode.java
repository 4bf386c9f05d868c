package com.ixvovo.application.bean;

/**
 * One saved photo or video in the camera folder. Nodes are compared by identity.
 */
public class FileNode {
    private String mFileName;
    private String mFilePath;
    private long mFileCreateTime;
    private boolean mFileIsSelected;
    /** 1 photo, 2 video, 0 anything else. */
    private int mFileType;
    private int index;
    private String mFileTime;
    /** Date group key ("yyyy-MM-dd"). */
    private String timtTag;
    private int headId;

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    /**
     * ComparatorFile orders by this, newest first.
     */
    public long getmFileCreateTime() {
        return mFileCreateTime;
    }

    public void setmFileCreateTime(long mFileCreateTime) {
        this.mFileCreateTime = mFileCreateTime;
    }

    /**
     * Shows as the selection mark only while the grid is in edit mode.
     */
    public boolean ismFileIsSelected() {
        return mFileIsSelected;
    }

    public void setmFileIsSelected(boolean mFileIsSelected) {
        this.mFileIsSelected = mFileIsSelected;
    }

    /**
     * The grid shows a video mark only for 2, and a video placeholder only for 2.
     */
    public int getmFileType() {
        return mFileType;
    }

    public void setmFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setmFileTime(String mFileTime) {
        this.mFileTime = mFileTime;
    }

    /**
     * Consecutive nodes with equal tags form one time-line group. A null tag is grouped and shown
     * as "null".
     */
    public String getTimtTag() {
        return timtTag;
    }

    public void setTimtTag(String timtTag) {
        this.timtTag = timtTag;
    }

    public void setHeadId(int headId) {
        this.headId = headId;
    }
}
