package com.renvenix.utils;

import com.jnibean.VSFileInfoBean;
import com.renvenix.bean.FileInfo;

public class UtilTools {

    /** Copies a device file entry into a FileInfo. */
    public static void changeVSFileInfoBean(FileInfo fileInfo, VSFileInfoBean bean) {
        fileInfo.setFileName(bean.getmFileName());
        fileInfo.setFilePath(bean.getmFilePath());
        fileInfo.setFileSize(bean.getmFileSize());
        fileInfo.setIsFile(bean.ismIsFile());
        fileInfo.setModifyTime(bean.getmModifyTime());
    }

    /** The device sort type for a FileListSortType code; an unknown code sorts by name ascending. */
    public static int getSortType(int sortType) {
        for (Constants.FileListSortType type : Constants.FileListSortType.values()) {
            if (type.getSortType() == sortType) {
                // The input itself is returned, since the enum codes are the device's sort types.
                return sortType;
            }
        }
        return Constants.FileListSortType.FileListSortTypeWithNameAscending.getSortType();
    }

    /** The device file type for a FileClassifiesType code; -1 (which the device refuses) for an unknown code. */
    public static int getFileType(int fileClassifiesType) {
        for (Constants.FileClassifiesType type : Constants.FileClassifiesType.values()) {
            if (type.getFileType() == fileClassifiesType) {
                return fileClassifiesType;
            }
        }
        return -1;
    }

    /** Percent of total done, 0 to 100; 0 while the total is unknown (0 or less). */
    public static long getProcess(long curSize, long totalSize) {
        if (totalSize <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps whole percents: 512 of 2048 gives 51200 / 2048 = 25. A
        // curSize past the total is capped at 100.
        return Math.min(100, curSize * 100 / totalSize);
    }
}
