package com.renvenix.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileMimeType {
    private static final String DEFAULT_TYPE = "application/octet-stream";
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        // Keys must be lower case, because the extension is lower-cased before the lookup.
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("gif", "image/gif");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("avi", "video/x-msvideo");
        TYPES.put("mov", "video/quicktime");
        TYPES.put("mkv", "video/x-matroska");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("aac", "audio/aac");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("txt", "text/plain");
        TYPES.put("zip", "application/zip");
    }

    /** The MIME type for the extension of a file name; unknown or missing extensions give the generic binary type. */
    public static String getMIMEType(String fileName) {
        if (fileName == null) {
            return DEFAULT_TYPE;
        }
        int dot = fileName.lastIndexOf('.');
        // No dot, or a dot at the end: "photo" and "photo." both give the generic type. ".png"
        // still gives image/png.
        if (dot < 0 || dot == fileName.length() - 1) {
            return DEFAULT_TYPE;
        }
        // Only the last extension counts: "IMG.JPG" gives image/jpeg, "a.tar.gz" the generic type.
        // Locale.US keeps the lower-casing the same in every device language.
        String type = TYPES.get(fileName.substring(dot + 1).toLowerCase(Locale.US));
        return type == null ? DEFAULT_TYPE : type;
    }
}
