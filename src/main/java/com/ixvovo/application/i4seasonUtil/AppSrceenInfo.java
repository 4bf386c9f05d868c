package com.ixvovo.application.i4seasonUtil;

import android.content.Context;
import android.content.res.Resources;

import com.ixvovo.application.WDApplication;

/**
 * Screen class of the device: a phone when the smallest screen width is under 600 dp, else a
 * tablet. Works before initScreenPixValue by reading the application's configuration.
 */
public class AppSrceenInfo {
    private static final int TABLET_MIN_WIDTH_DP = 600;
    private static AppSrceenInfo instance;
    /**
     * Stays -1 until initScreenPixValue runs. Any value of 0 or less makes isPhoneVersion read the
     * configuration itself.
     */
    private int smallestWidthDp = -1;

    private AppSrceenInfo() {
    }

    public static synchronized AppSrceenInfo getInstance() {
        if (instance == null) {
            instance = new AppSrceenInfo();
        }
        return instance;
    }

    public void initScreenPixValue(Context context) {
        smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public boolean isPhoneVersion() {
        int widthDp = smallestWidthDp;
        // Also catches a configuration that reports 0. Falls back to the system resources when no
        // application instance exists yet.
        if (widthDp <= 0) {
            WDApplication app = WDApplication.getInstance();
            Resources res = app != null ? app.getResources() : Resources.getSystem();
            widthDp = res.getConfiguration().smallestScreenWidthDp;
        }
        return widthDp < TABLET_MIN_WIDTH_DP;
    }

    public int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel for positive results: 10 dp at density 2.75 is
        // 27.5, which gives 28.
        return (int) (dp * density + 0.5f);
    }
}
