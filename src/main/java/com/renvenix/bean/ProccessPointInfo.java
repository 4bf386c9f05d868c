package com.renvenix.bean;

/**
 * Progress of one file transfer. The transfer thread writes the sizes and percent; another thread
 * may read them and ask for a cancel.
 */
public class ProccessPointInfo {
    /**
     * Volatile so a reading thread sees the transfer thread's latest value without a lock; a
     * non-volatile long may even be read half-written.
     */
    private volatile long fileSize;
    private volatile long curSize;
    private volatile int process;
    /**
     * Set from another thread to ask for a cancel; the transfer thread must poll it, since nothing
     * here stops the transfer.
     */
    private volatile boolean isCancel;

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCurSize() {
        return curSize;
    }

    public void setCurSize(long curSize) {
        this.curSize = curSize;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public boolean getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }
}
