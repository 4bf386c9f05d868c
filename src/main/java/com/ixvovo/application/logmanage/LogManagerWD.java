package com.ixvovo.application.logmanage;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.UtilTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Log switch and log file. LOG_SWITCH is a bit mask of the levels that are written: 0 is off,
 * 0xFFFFFF is all on.
 */
public class LogManagerWD {
    /**
     * Example: level 8 is written only when bit 3 is set, as in 0x8 or 0xFFFFFF. Level 0 is never
     * written.
     */
    public static int LOG_SWITCH = 0;

    static boolean isOn(int level) {
        return (LOG_SWITCH & level) != 0;
    }

    /**
     * Appends one line to today's file under AppPathInfo.getLogPath(). Failures are swallowed:
     * logging never stops the caller.
     */
    static synchronized void appendLine(String line) {
        String time = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
        try {
            File dir = new File(AppPathInfo.getLogPath());
            // If the folder cannot be made, the line is dropped without notice.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // Appends, so earlier lines of the same day stay; the file is closed even when write
            // fails.
            try (Writer writer = new FileWriter(new File(dir, "log_" + UtilTools.getTimeTag(time) + ".txt"), true)) {
                writer.write(time + " " + line + "\n");
            }
        } catch (IOException | RuntimeException e) {
            android.util.Log.w("LogManagerWD", "log file not written: " + e);
        }
    }
}
