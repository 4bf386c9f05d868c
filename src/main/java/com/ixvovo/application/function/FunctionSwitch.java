package com.ixvovo.application.function;

/**
 * Build switches and run-time flags shared by the screens.
 */
public class FunctionSwitch {
    public static final boolean DEVICE_AOA = true;
    public static final boolean DEVICE_OTG = true;
    public static final boolean DEVICE_VIRTUAL = false;
    public static final boolean SUPPORT_PDF = true;

    /** Floating preview window; read from preferences at start-up. */
    public static boolean SHOW_WINDOE_VIEW = false;
    /** Digital zoom crop factor: 1.0 is no zoom, down to 0.6. */
    public static float zoomRatio = 1.0f;
    /** -1001 means no temperature has been reported yet. */
    public static int CURRENT_TEMPERATURE = -1001;

    public static final String contentURL = "https://example.com/privacy";
    public static final String phone_about_link_url = "https://example.com/";
}
