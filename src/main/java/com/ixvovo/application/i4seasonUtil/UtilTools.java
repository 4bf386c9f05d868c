package com.ixvovo.application.i4seasonUtil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.ixvovo.application.logmanage.LogWD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UtilTools {
    /**
     * Created and loaded on first use, then reused. playTakePhotoAudio is synchronized, so only
     * one is ever made.
     */
    private static MediaActionSound shutterSound;

    /**
     * Shows a short toast; from a worker thread it is posted to the main looper.
     */
    public static void showToast(Context context, final String msg) {
        // The application context is used so that a pending toast does not hold an Activity.
        Context app = context.getApplicationContext();
        final Context ctx = app != null ? app : context;
        // A Toast must be made on a thread with a looper. Worker threads usually have none, so
        // they post to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String getTimeFromLong(long time) {
        // A new formatter is made on each call, as SimpleDateFormat is not thread-safe. Locale.US
        // keeps ASCII digits whatever the device language. The device's time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** "yyyy-MM-dd HH:mm:ss:SSS"; callers replace ':' before using it in a file name. */
    public static String getMsecTimeFromLong(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US).format(new Date(time));
    }

    /** The day ("yyyy-MM-dd") of a time string from getTimeFromLong. */
    public static String getTimeTag(String time) {
        // Null and strings shorter than 10 characters come back unchanged.
        if (time == null || time.length() < 10) {
            return time;
        }
        return time.substring(0, 10);
    }

    /** The lower-case extension of a file name or path, "" when it has none. */
    public static String getFileTypeFromName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // A dot before the last separator belongs to a folder, so "a.b/c" gives "". "photo." also
        // gives "".
        if (dot < 0 || dot < name.lastIndexOf(File.separatorChar)) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** Decodes %-escapes of a path given as a URL into plain UTF-8 text. */
    public static String getUTF8CodeInfoFromURL(String path) {
        return Uri.decode(path);
    }

    /**
     * The file path of a picked Uri, keeping its extension: a file Uri gives its path; a content
     * Uri gives the media store's DATA column, or else a copy of the stream in the app cache.
     */
    public static String getPath2Uri(Uri uri, Context context) throws IOException {
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String data = queryString(resolver, uri, MediaStore.MediaColumns.DATA);
        // The DATA path is used only when the file can actually be read there.
        if (data != null && !data.isEmpty() && new File(data).canRead()) {
            return data;
        }
        String displayName = queryString(resolver, uri, OpenableColumns.DISPLAY_NAME);
        String ext = getFileTypeFromName(displayName);
        // Each call makes a new copy in the cache, and nothing here deletes it.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + (ext.isEmpty() ? "" : "." + ext));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            // openInputStream may return null. Try-with-resources skips closing a null resource.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            FileUtil.copy(in, out);
        }
        return copy.getAbsolutePath();
    }

    private static String queryString(ContentResolver resolver, Uri uri, String column) {
        // Any query failure is logged and gives null, which callers treat as not known.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            LogWD.writeMsg(e);
        }
        return null;
    }

    /** The media store id of a file (by its DATA path), -1 when the media store does not have it. */
    public static long getFilePathToMediaID(String path, Context context) {
        // An exact match on the absolute path across all external files. The first row wins.
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            LogWD.writeMsg(e);
        }
        return -1;
    }

    public static boolean createFolderInSdcard(String path) {
        File dir = new File(path);
        // True when the folder already exists. False when the path is an existing file.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createFileInfSdcard(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // An existing file is left as it is. createNewFile throws when the parent could not be
            // made, which gives false.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return false;
        }
    }

    /** Writes the bitmap as AppPathInfo.getSaveCameraDataPath()/name + SAVE_PHOTO_SUFFIX. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
        String dir = AppPathInfo.getSaveCameraDataPath();
        createFolderInSdcard(dir);
        // The name must already be fit for a file name, since only the suffix is added.
        return FileUtil.bytesToImageBitmap(bitmap, dir + File.separator + name + Constant.SAVE_PHOTO_SUFFIX);
    }

    public static synchronized void playTakePhotoAudio(Context context) {
        try {
            if (shutterSound == null) {
                shutterSound = new MediaActionSound();
                // Loaded once, before the first play, so later shots skip the load.
                shutterSound.load(MediaActionSound.SHUTTER_CLICK);
            }
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        } catch (RuntimeException e) {
            LogWD.writeMsg(e);
        }
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // A status bar colour only shows when system bar backgrounds are drawn and the translucent
        // flag is cleared.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /** Registers a receiver that other apps' broadcasts do not reach (Android 13 and up). */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Blinks the view until the caller clears its animation. */
    public static void startFlick(View view) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        // Fades from opaque to clear in 500 ms and back again, so one blink takes a second.
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * True when the app's process is in the foreground and one of its tasks shows the given
     * activity on top.
     */
    public static boolean isAppOnForeground(Context context, Class<?> activityClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        boolean foreground = false;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly as the package counts, so other processes of the
                // app are ignored.
                if (context.getPackageName().equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foreground = true;
                }
            }
        }
        if (!foreground) {
            return false;
        }
        // Looks at up to 10 tasks. From Android 5 on, the system lists only this app's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                ComponentName top = task.topActivity;
                if (top != null && activityClass.getName().equals(top.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** a / b rounded half-up to the given number of decimals; 0 when b is 0. */
    public static double getRoundDecimal(int a, int b, int digits) {
        if (b == 0) {
            return 0;
        }
        // Divides exactly before rounding: (1, 8, 2) gives 0.13 and (2, 3, 2) gives 0.67. Halves
        // of negative results round away from zero.
        return new BigDecimal(a).divide(new BigDecimal(b), digits, RoundingMode.HALF_UP).doubleValue();
    }
}
