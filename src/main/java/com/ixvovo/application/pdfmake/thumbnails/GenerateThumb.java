package com.ixvovo.application.pdfmake.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.logmanage.LogWD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks the pictures of a PDF report before they are embedded.
 */
public class GenerateThumb {
    private static final int MAX_SIDE = 800;
    private static final int QUALITY = 80;

    /**
     * Writes a JPEG of the picture with its longest side at most 800 px under
     * AppPathInfo.getSavePdfThumbPath() and returns its path. An empty path stays empty; a
     * picture that cannot be read or written gives back the source path, so the PDF builder
     * reports it.
     */
    public static String generateThumb2Path(String srcPath) {
        if (TextUtils.isEmpty(srcPath)) {
            return "";
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size, without pixels; a file that cannot be decoded leaves outWidth at
        // -1.
        BitmapFactory.decodeFile(srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return srcPath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        // Power-of-two sampling that keeps the longest side at 800 or more, so the later step only
        // shrinks. Example: 4000 px gives sample 4 and 1000 px, then 800 px.
        while (longest / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(srcPath, options);
        if (decoded == null) {
            return srcPath;
        }
        Bitmap thumb = decoded;
        // Pictures already at 800 px or less are written at their own size.
        float scale = (float) MAX_SIDE / Math.max(decoded.getWidth(), decoded.getHeight());
        if (scale < 1f) {
            // At least 1 px, so a very thin picture never gets a zero side.
            thumb = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                    Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        }
        File dir = new File(AppPathInfo.getSavePdfThumbPath());
        // If the folder cannot be made, opening the file throws and the source path is returned.
        dir.mkdirs();
        // The same source path always maps to the same file name, which is overwritten.
        File out = new File(dir, "thumb_" + Integer.toHexString(srcPath.hashCode()) + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!thumb.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                return srcPath;
            }
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return srcPath;
        }
        return out.getAbsolutePath();
    }
}
