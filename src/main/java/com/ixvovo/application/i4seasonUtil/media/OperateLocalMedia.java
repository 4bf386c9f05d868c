package com.ixvovo.application.i4seasonUtil.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store about new or changed photos and videos.
 */
public class OperateLocalMedia {
    private static OperateLocalMedia instance;

    private OperateLocalMedia() {
    }

    public static synchronized OperateLocalMedia getInstance() {
        if (instance == null) {
            instance = new OperateLocalMedia();
        }
        return instance;
    }

    public void updateMediaSqlite(Context context, String path) {
        Context app = context.getApplicationContext();
        // The scan runs in the background, and this returns before it ends. The type is left to
        // the scanner and no callback is asked for. The application context keeps an Activity from
        // being held.
        MediaScannerConnection.scanFile(app != null ? app : context, new String[]{path}, null, null);
    }
}
