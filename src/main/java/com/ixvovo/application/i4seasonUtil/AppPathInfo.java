/*
 * Builds absolute folder paths for logs, camera captures, PDF files and PDF thumbnails by joining
 * fixed path segments. On Android Q and later, the log, PDF and thumbnail paths are rooted in the
 * app-specific external Documents directory, reached through the WDApplication instance. On older
 * versions, those paths sit under the external storage root plus app_package_name. Camera data
 * always goes under the external storage DCIM folder. getLogPath also writes its Q-and-later root
 * into UStorageDeviceModule.APP_SDCARD, a static field shared with that class.
 */
package com.ixvovo.application.i4seasonUtil;

import android.os.Build;
import android.os.Environment;

import com.jni.UStorageDeviceModule;
import com.ixvovo.application.WDApplication;

public class AppPathInfo {
    public static final String PACKAGE_NAME_WEIXIN = "com.tencent.mm";
    public static final String PACKAGE_NAME_WEIBO  = "com.sina.weibo";

    /**
     * Read once, when the class loads, so a storage root that changes later is not picked up here.
     */
    public static final String app_sdcard          = Environment.getExternalStorageDirectory().getPath();
    public static final String app_camera_data     = "/" + Environment.DIRECTORY_DCIM;
    public static final String app_camera_cache    = "/EX portable borescope";

    public static final String app_database_save   = "/Database/";
    public static final String app_pdf             = "/PdfSave";
    public static final String app_pdf_thumb_save  = "/ThumbSave";
    public static final String camera_photo        = "Image";
    public static final String camera_video        = "Video";
    public static final String app_log_save        = "/Log";

    /**
     * Mutable, and included in the camera path and in every pre-Q path, so reassigning it moves
     * those folders. With the default, getSaveCameraDataPath returns the external root + "/DCIM" +
     * "/EX portable borescope".
     */
    public static String app_package_name          = app_camera_cache;

    public static String getLogPath(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Stores the app Documents root in the shared static before building the result, so
            // code that reads APP_SDCARD sees it only after this method has run on Q or later.
            UStorageDeviceModule.APP_SDCARD = WDApplication.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).
                    getAbsolutePath();
            return UStorageDeviceModule.APP_SDCARD  + app_log_save;
        }else{
            return app_sdcard + app_package_name +  app_log_save;
        }
    }

    public static String getSaveCameraDataPath(){
        return app_sdcard + app_camera_data + app_package_name ;
    }

    public static String getSaveCameraDataPathName(){
        // The part of getSaveCameraDataPath below external storage: the DCIM folder, then the app's.
        return app_camera_data + app_package_name;
    }

    public static String getSavePdfPath(){
        // On Q and later the result is the app's external Documents directory + "/PdfSave"; before
        // Q it is the external root + app_package_name + "/PdfSave".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return WDApplication.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).
                    getAbsolutePath() + app_pdf;
        }else{
            return app_sdcard + app_package_name + app_pdf;
        }
    }

    /**
     * Same branching as getSavePdfPath, with "/ThumbSave" as the last segment, so thumbnails sit
     * beside the PDF folder under the same root.
     */
    public static String getSavePdfThumbPath(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return WDApplication.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).
                    getAbsolutePath() + app_pdf_thumb_save;
        }else{
            return app_sdcard + app_package_name + app_pdf_thumb_save;
        }
    }

}
