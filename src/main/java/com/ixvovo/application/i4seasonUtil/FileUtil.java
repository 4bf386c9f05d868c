package com.ixvovo.application.i4seasonUtil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.extreme.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * Null for null data and for bytes that BitmapFactory cannot decode.
     */
    public static Bitmap byteToBitmap(byte[] data) {
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** A copy of the bitmap with the current time drawn in its lower right corner. */
    public static Bitmap AddTimeWatermark(Bitmap src) {
        if (src == null) {
            return null;
        }
        // The copy leaves src unchanged, and it is mutable, which drawing through a Canvas
        // requires.
        Bitmap marked = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text is 1/30 of the width and at least 12 px: a picture 1920 px wide gets 64 px text
        // and a 32 px margin.
        paint.setTextSize(Math.max(12, marked.getWidth() / 30f));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        paint.setTextAlign(Paint.Align.RIGHT);
        // With right alignment, x is the right end of the text and y its baseline, so the text
        // sits half a text size in from the right and bottom edges.
        float margin = paint.getTextSize() / 2;
        canvas.drawText(UtilTools.getTimeFromLong(System.currentTimeMillis()),
                marked.getWidth() - margin, marked.getHeight() - margin, paint);
        return marked;
    }

    /** Writes the bitmap to the path as a JPEG; true when written. */
    public static boolean bytesToImageBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // An existing file at the path is overwritten. False when compress fails or the file
            // cannot be opened.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return false;
        }
    }

    /** Copies a private file to AppPathInfo.getSaveCameraDataPath()/fileName and tells the media store. */
    public static boolean copyPrivateToPictures(Context context, String srcPath, String fileName) {
        String dir = AppPathInfo.getSaveCameraDataPath();
        // The result is not checked. A folder that cannot be made shows up as an IOException
        // below, which gives false.
        UtilTools.createFolderInSdcard(dir);
        File dest = new File(dir, fileName);
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return false;
        }
        // Runs only after both streams are closed, so the scanner sees the whole file.
        OperateLocalMedia.getInstance().updateMediaSqlite(context, dest.getAbsolutePath());
        return true;
    }

    public static void shareMultipleFile(List<FileNode> nodes, Context context) {
        share(context, nodes, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", "image/jpeg");
    }

    public static void shareVideoFile(List<FileNode> nodes, Context context) {
        share(context, nodes, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*", "video/mp4");
    }

    public static void shareDoc(String path, Context context) {
        FileNode node = new FileNode();
        node.setmFilePath(path);
        List<FileNode> nodes = new ArrayList<FileNode>();
        nodes.add(node);
        // The Downloads collection exists only from Android Q on.
        Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        share(context, nodes, collection, "application/pdf", "application/pdf");
    }

    /**
     * Files without a media store Uri are left out, and when none remain nothing is started. One
     * Uri is sent with ACTION_SEND, more with ACTION_SEND_MULTIPLE.
     */
    private static void share(Context context, List<FileNode> nodes, Uri collection, String shareType, String defaultMime) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (FileNode node : nodes) {
            Uri uri = contentUriOf(context, node.getmFilePath(), collection, defaultMime);
            if (uri != null) {
                uris.add(uri);
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(shareType);
        // Lets the receiving app read the content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, Strings.getString(R.string.Core_Share_Title, context));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * The media store Uri of the file. A file the media store lacks is inserted: by its path
     * before Android Q, else (the media store no longer takes paths) as a copy of its bytes.
     */
    private static Uri contentUriOf(Context context, String path, Uri collection, String defaultMime) {
        File file = new File(path);
        // Looked up by absolute path, the form the DATA column holds.
        long id = UtilTools.getFilePathToMediaID(file.getAbsolutePath(), context);
        if (id >= 0) {
            return ContentUris.withAppendedId(collection, id);
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(UtilTools.getFileTypeFromName(path));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The default type is used when the extension is unknown or missing.
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : defaultMime);
        ContentResolver resolver = context.getContentResolver();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                return resolver.insert(collection, values);
            }
            Uri uri = resolver.insert(collection, values);
            if (uri != null) {
                try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                    copy(in, out);
                }
            }
            return uri;
        } catch (IOException | RuntimeException e) {
            LogWD.writeMsg(e);
            return null;
        }
    }

    /**
     * Neither stream is closed here, because the caller owns both. Reads until end of stream in 64
     * KiB pieces.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
