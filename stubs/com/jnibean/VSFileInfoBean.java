// Stand-in for the borescope device's SDK (com.jni, com.jnibean): one file or folder of the device disk.
package com.jnibean;

public class VSFileInfoBean {
    public String mFileName;
    /** Path on the device disk, "/" first. */
    public String mFilePath;
    public long mFileSize;
    public boolean mIsFile;
    /** Seconds since 1970. */
    public long mModifyTime;

    public String getmFileName() {
        return mFileName;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public long getmFileSize() {
        return mFileSize;
    }

    public boolean ismIsFile() {
        return mIsFile;
    }

    public long getmModifyTime() {
        return mModifyTime;
    }
}
