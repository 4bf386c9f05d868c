package com.ixvovo.application.filenodehandler;

import com.ixvovo.extreme.R;

import java.util.Arrays;
import java.util.List;

/**
 * File types by extension: 1 photo, 2 video, 0 anything else.
 */
public class AdapterType {
    private static final int FILE_TYPE_OTHER = 0;
    private static final int FILE_TYPE_PHOTO = 1;
    private static final int FILE_TYPE_VIDEO = 2;

    private static final List<String> PHOTO_SUFFIXES = Arrays.asList("jpg", "jpeg", "png", "bmp");
    private static final List<String> VIDEO_SUFFIXES = Arrays.asList("mp4", "avi", "3gp", "mov");

    /** The type of an extension as UtilTools.getFileTypeFromName gives it (lower case, no dot). */
    public static int getFileTypeMarked(String type) {
        // Matching is exact. "JPG" and ".jpg" give 0, and so does null.
        if (PHOTO_SUFFIXES.contains(type)) {
            return FILE_TYPE_PHOTO;
        }
        if (VIDEO_SUFFIXES.contains(type)) {
            return FILE_TYPE_VIDEO;
        }
        return FILE_TYPE_OTHER;
    }

    /** The icon drawable of a file type. */
    public static int getPicID(int fileType) {
        // Every type but 2, unknown files included, gets the photo icon.
        return fileType == FILE_TYPE_VIDEO ? R.drawable.file_type_video : R.drawable.file_type_photo;
    }
}
