package com.ixvovo.application.logmanage;

import android.util.Log;

/**
 * App log: a line goes to logcat and to the log file when LogManagerWD.LOG_SWITCH has the
 * level's bit set.
 */
public class LogWD {

    public static void writeMsg(Object caller, int level, String msg) {
        if (!LogManagerWD.isOn(level)) {
            return;
        }
        String tag = tagOf(caller);
        Log.i(tag, msg);
        LogManagerWD.appendLine("[" + level + "] " + tag + " [" + Thread.currentThread().getName() + "] " + msg);
    }

    public static void writeMsg(Throwable t) {
        // Exceptions are written whenever any bit is on, whatever their level.
        if (t == null || LogManagerWD.LOG_SWITCH == 0) {
            return;
        }
        Log.e("LogWD", "exception", t);
        LogManagerWD.appendLine("[E] " + Log.getStackTraceString(t));
    }

    private static String tagOf(Object caller) {
        if (caller == null) {
            return "LogWD";
        }
        String name = caller.getClass().getName();
        // Example: "com.a.Outer$1" gives "Outer$1". A name without a dot is kept whole, since
        // lastIndexOf gives -1.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
