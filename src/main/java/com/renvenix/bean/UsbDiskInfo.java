package com.renvenix.bean;

/** Sizes of a device disk, in bytes. */
public class UsbDiskInfo {
    /**
     * The three sizes are set one by one; nothing here checks that used plus available equals the
     * total.
     */
    private long diskAllSize;
    private long diskAvailSize;
    private long diskUsedSize;
    private int diskPartNumb;

    public long getDiskAllSize() {
        return diskAllSize;
    }

    public void setDiskAllSize(long diskAllSize) {
        this.diskAllSize = diskAllSize;
    }

    public long getDiskAvailSize() {
        return diskAvailSize;
    }

    public void setDiskAvailSize(long diskAvailSize) {
        this.diskAvailSize = diskAvailSize;
    }

    public long getDiskUsedSize() {
        return diskUsedSize;
    }

    public void setDiskUsedSize(long diskUsedSize) {
        this.diskUsedSize = diskUsedSize;
    }

    public void setDiskPartNumb(int diskPartNumb) {
        this.diskPartNumb = diskPartNumb;
    }
}
