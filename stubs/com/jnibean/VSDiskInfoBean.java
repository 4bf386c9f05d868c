// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the sizes of the device disk, in bytes.
package com.jnibean;

public class VSDiskInfoBean {
    public long mTotalSize;
    public long mAvailSize;
    public long mUsedSize;
    public int mPartNumb;

    public long getmTotalSize() {
        return mTotalSize;
    }

    public long getmAvailSize() {
        return mAvailSize;
    }

    public long getmUsedSize() {
        return mUsedSize;
    }

    public int getmPartNumb() {
        return mPartNumb;
    }
}
