package com.renvenix.utils;

public class Constants {

    /** How the current device is attached. */
    public enum LoginDdevice {
        /**
         * Values of loginDeviceType.
         */
        USTORAGE_AOADEVICE,
        USTORAGE_OTGDEVICE
    }

    /** How the last device was attached; null before any. */
    public static LoginDdevice loginDeviceType;

    /** Card number of the device; 0 once the device is removed. */
    public static int CARD = 0;

    /** Root of the phone's removable storage, ending in "/"; empty while none is known. */
    public static String EXTENDSD_PATH = "";

    /** File classes; the codes are the device's file types. */
    public enum FileClassifiesType {
        /**
         * The codes go to the device unchanged through UtilTools.getFileType, so they must not be
         * renumbered.
         */
        FileTypeWithNone(0),
        FileTypeWithPicture(1),
        FileTypeWithVideo(2),
        FileTypeWithAudio(3),
        FileTypeWithDocument(4);

        private final int fileType;

        FileClassifiesType(int fileType) {
            this.fileType = fileType;
        }

        public int getFileType() {
            return fileType;
        }
    }

    /** Orders of a file list; the codes are the device's sort types. */
    public enum FileListSortType {
        /**
         * DLNAManager.order reads code / 2 as the key and code % 2 as the direction, so each pair
         * must stay ascending then descending with these numbers.
         */
        FileListSortTypeWithNameAscending(0),
        FileListSortTypeWithNameDescending(1),
        FileListSortTypeWithTimeAscending(2),
        FileListSortTypeWithTimeDescending(3),
        FileListSortTypeWithSizeAscending(4),
        FileListSortTypeWithSizeDescending(5);

        private final int sortType;

        FileListSortType(int sortType) {
            this.sortType = sortType;
        }

        public int getSortType() {
            return sortType;
        }
    }
}
