package com.ixvovo.application.pdfmake.thumbnails;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImgUtil {

    /** A copy of the bitmap turned by the given degrees (negative = anticlockwise). */
    public static Bitmap rotateBitmapn(Bitmap bitmap, int degrees) {
        // For null, 0, 360 or -360 the same object comes back, not a copy.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the edges of the turned picture.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
