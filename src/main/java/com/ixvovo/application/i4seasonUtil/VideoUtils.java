package com.ixvovo.application.i4seasonUtil;

import android.os.Handler;

import java.util.Locale;

public class VideoUtils {

    /** Milliseconds as "HH:mm:ss", e.g. 75000 gives "00:01:15". */
    public static String timeToStr(int millis) {
        // The part under a second is dropped and negative input gives 0. Hours do not wrap, so
        // 360000000 ms gives "100:00:00".
        int seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static void handlerMsgToUI(Handler handler, int what) {
        // A null handler drops the message without notice.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void handlerMsgToUI(Handler handler, int what, long delayMillis) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }
}
