// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the camera's picture source. Frames are the JPEG
// files of the folder named by the system property device.frames, in name order and cycled, scaled to the size asked
// for and JPEG-encoded again. The UVC camera stand-in reads the same source.
package com.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public final class DeviceFrames {
    private static int index;

    private DeviceFrames() {
    }

    /** The next frame as JPEG bytes of width x height; null when there is no folder, no JPEG in it or it is unreadable. */
    public static synchronized byte[] next(int width, int height) {
        File[] files = list();
        if (files == null) {
            return null;
        }
        index = index % files.length;
        Bitmap source = BitmapFactory.decodeFile(files[index++].getPath());
        if (source == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (scaled != source) {
            scaled.recycle();
        }
        source.recycle();
        return out.toByteArray();
    }

    /** The JPEG files of the frame folder in name order, or null when there are none. */
    static File[] list() {
        String folder = System.getProperty("device.frames");
        if (folder == null) {
            return null;
        }
        File[] files = new File(folder).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName().toLowerCase();
                return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg"));
            }
        });
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        return files;
    }
}
