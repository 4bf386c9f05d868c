package com.renvenix.logmanage;

import android.util.Log;

/**
 * Writes this module's messages to the Android log. A message is written only when its level bit
 * is set in LogManagerWD.LOG_SWITCH.
 */
public class LogWD {
    private static final String TAG = "renvenix";

    public static void writeMsg(Object caller, int level, String msg) {
        // level is a bit: level 1 is written only while bit 0 of LOG_SWITCH is set, and level 0
        // never.
        if ((LogManagerWD.LOG_SWITCH & level) == 0) {
            return;
        }
        // String.valueOf writes a null message as "null".
        Log.i(tagOf(caller), String.valueOf(msg));
    }

    public static void writeMsg(Exception e) {
        // Exceptions ignore the level bits: any nonzero switch writes them.
        if (LogManagerWD.LOG_SWITCH == 0 || e == null) {
            return;
        }
        Log.e(TAG, e.toString(), e);
    }

    private static String tagOf(Object caller) {
        if (caller == null) {
            return TAG;
        }
        // The class name without its package; anonymous classes keep their "Outer$1" form.
        String name = caller.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
