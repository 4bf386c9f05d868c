// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the times a new file on the device disk gets.
package com.jnibean;

public class FTATimeInfoBean {
    private long mModifyTime;
    private long mCreateTime;

    /** Seconds since 1970. */
    public void setmModifyTime(long modifyTime) {
        mModifyTime = modifyTime;
    }

    /** Seconds since 1970. */
    public void setmCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public long getmModifyTime() {
        return mModifyTime;
    }

    public long getmCreateTime() {
        return mCreateTime;
    }
}
