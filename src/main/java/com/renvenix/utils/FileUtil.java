package com.renvenix.utils;

public class FileUtil {

    /** A path is empty when it is null or holds only white space. */
    public static boolean pathIsEmpty(String path) {
        // trim drops spaces, tabs and other control characters, so "  " and "\t" count as empty.
        return path == null || path.trim().length() == 0;
    }
}
