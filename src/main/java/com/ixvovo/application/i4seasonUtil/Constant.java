/*
 * Process-wide constants and shared mutable state: the Wi-Fi camera address, mode and recording
 * flags, video-player message codes, preference key names, media suffixes, subtitle encodings, and
 * camera rotation and scaling values. Each non-final field is a static global that any code can
 * read or reassign without synchronization. Values last for the life of the process and return to
 * these initial values on restart.
 */
package com.ixvovo.application.i4seasonUtil;

public class Constant {
    /**
     * The address and port are kept as strings, so a caller must parse the port before using it as
     * a number.
     */
    public static String WIFI_CAMERA_IP = "10.10.10.254";
    public static String WIFI_CAMERA_PORT = "8899";

    public static boolean IS_WIFI_CAMERA = false;

    /**
     * Final, so it cannot be switched on at run time.
     */
    public static final boolean DEBUG     = false;
    /**
     * Extensions are lowercase and have no leading dot, unlike the SAVE_*_SUFFIX strings below,
     * which include the dot.
     */
    public static final String[]  SYSTEM_SUPPORT_VIDEO_FORMATS = {"mp4","3gp"};
    public static boolean isHomepageShow  = false;
    public static boolean isScreenOFF     = false;
    public static boolean isCleancache    = false;

    public static boolean IS_USTORAGE_MODE = false;
    public static boolean IS_ROTATE_LAND = false;
    public static final String UPDATA_url = "http://updates.example/c/UStorage/android/version.xml";

    public static final String LWRATIO = "lwratio";
    public static final String LWRATIO_VALUE = "lwratio_value";

    public static final long RECORD_DEAFAULT_TIME = 5000;
    public static final long BACKWARD_DEAFAULT_TIME = 10000;
    public static final int THREAD_WORK_TYPE_SOFTWARE_PLAYER   = 1;
    public static final int THREAD_WORK_TYPE_HARDWARE_PLAYER   = 2;
    /**
     * Pixel counts, not dimensions: 720*480 = 345600, 1280*720 = 921600 and 1920*1080 = 2073600.
     * The int products are small enough to widen to long without overflow.
     */
    public static final long    RESOLUTON_480P  = 720 * 480;
    public static final long    RESOLUTON_720P  = 1280 * 720;
    public static final long    RESOLUTON_1080P = 1920 * 1080;
    public static String SAVE_PHOTO_SUFFIX   = ".jpeg";
    public static String SAVE_PDF_SUFFIX   = ".pdf";
    public static String SAVE_VIDEO_SUFFIX = ".mp4";
    public static String SAVE_VIDEO_SUFFIX_AVI = ".avi";
    public static int IS_RECODER_DATA          = 0;
    public static boolean IS_RECODER_VIDEO = false;
    /**
     * Video message codes run from 0 to 19, skipping 10 to 12, and 16 appears out of order. Values
     * such as 0 and 4 also appear in other groups below (OVERLAY_CONTROL, DECODE_SELFADAPTATION,
     * VIDEO_HARDWARE_IOMX), so codes are unique only within a group and must not be mixed in one
     * dispatcher.
     */
    public static final int VIDEO_PLAY         = 0;
    public static final int VIDEO_PAUSE        = 1;
    public static final int VIDEO_BACKWARD     = 2;
    public static final int VIDEO_FORWARD      = 3;
    public static final int VIDEO_PLAY_COMPLETION        = 4;
    public static final int VIDEO_PLAY_ERROR             = 5;
    public static final int VIDEO_NEXT         = 6;
    public static final int VIDEO_PREVIOUS     = 7;
    public static final int VIDEO_SHOW_LOADING_PROGRESS  = 8;
    public static final int VIDEO_SHOW_LOADING_VIEW      = 9;
    public static final int VIDEO_RAMDOM       = 13;
    public static final int VIDEO_DELAY_HIDE_BUFFER_CIRCLE = 14;
    public static final int VIDEO_UPDATA_CHANGESCREENSIZE_BTN = 15;
    public static final int VIDEO_SHOW_DEVICE_SETSUBTITLE_DIALOG = 17;
    public static final int VIDEO_SETSUBTITLE_AUDIO = 16;
    public static final int VIDEO_SHOW_DEVICE_ADD_SUBTITLE = 18;
    public static final int SAVE_SUBTITLE_AND_REPLAY  = 19;

    public static String SUBTITLE_ENCOEDED_KEY  = "SUBTITLE_ENCOEDED_KEY";
    /**
     * A parallel array to videoPlaySubtitleEncodedsTitle. Both hold 41 entries, and index i of one
     * matches index i of the other; for example, index 4 pairs "GB18030" with "Universal Chinese
     * (GB18030)". Any insert or removal must be made at the same position in both arrays.
     */
    public static String[] videoPlaySubtitleEncodeds={
            "UTF-8",
            "UTF-16",
            "UTF-16BE",
            "UTF-16LE",
            "GB18030",
            "ISO-8859-15",
            "Windows-1252",
            "IBM850",
            "ISO-8859-2",
            "Windows-1250",
            "ISO-8859-3",
            "ISO-8859-10",
            "Windows-1251",
            "KOI8-R",
            "KOI8-U",
            "ISO-8859-6",
            "Windows-1256",
            "ISO-8859-7",
            "Windows-1253",
            "ISO-8859-8",
            "Windows-1255",
            "ISO-8859-9",
            "Windows-1254",
            "ISO-8859-11",
            "Windows-874",
            "ISO-8859-13",
            "Windows-1257",
            "ISO-8859-14",
            "ISO-8859-16",
            "ISO-2022-CN-EXT",
            "EUC-CN",
            "ISO-2022-JP-2",
            "EUC-JP",
            "Shift_JIS",
            "CP949",
            "ISO-2022-KR",
            "Big5",
            "ISO-2022-TW",
            "Big5-HKSCS",
            "VISCII",
            "Windows-1258"
    };
    /**
     * Labels for display. Entry i describes the encoding at videoPlaySubtitleEncodeds[i], so a
     * chosen label's index selects the encoding name.
     */
    public static String[] videoPlaySubtitleEncodedsTitle={
            "Universal (UTF-8)",
            "Universal (UTF-16)",
            "Universal (big endian UTF-16)",
            "Universal (little endian UTF-16)",
            "Universal Chinese (GB18030)",
            "Western European (Latin-9)",
            "Western European (Windows-1252)",
            "Western European (IBM 00850)",
            "Eastern European (Latin-2)",
            "Eastern European (Windows-1250)",
            "Esperanto (Latin-3)",
            "Nordic (Latin-6)",
            "Cyrillic (Windows-1251)",
            "Russian (KOI8-R)",
            "Ukrainian (KOI8-U)",
            "Arabic (ISO 8859-6)",
            "Arabic (Windows-1256)",
            "Greek (ISO 8859-7)",
            "Greek (Windows-1253)",
            "Hebrew (ISO 8859-8)",
            "Hebrew (Windows-1255)",
            "Turkish (ISO 8859-9)",
            "Turkish (Windows-1254)",
            "Thai (TIS 620-2533/ISO 8859-11)",
            "Thai (Windows-874)",
            "Baltic (Latin-7)",
            "Baltic (Windows-1257)",
            "Celtic (Latin-8)",
            "South-Eastern European (Latin-10)",
            "Simplified Chinese (ISO-2022-CN-EXT)",
            "Simplified Chinese Unix (EUC-CN)",
            "Japanese (7-bits JIS/ISO-2022-JP-2)",
            "Japanese Unix (EUC-JP)",
            "Japanese (Shift JIS)",
            "Korean (EUC-KR/CP949)",
            "Korean (ISO-2022-KR)",
            "Traditional Chinese (Big5)",
            "Traditional Chinese Unix (EUC-TW)",
            "Hong-Kong Supplementary (HKSCS)",
            "Vietnamese (VISCII)",
            "Vietnamese (Windows-1258)"
    };
    /**
     * These fields hold key names, not the stored values. Anything saved under a key is found
     * again only by this exact text, so renaming a string orphans existing data.
     */
    public static String APP_IS_FIRST_RUN     = "APP_IS_FIRST_RUN";
    public static String APP_IS_FIRST_RUN_PDF = "APP_IS_FIRST_RUN_PDF";
    public static String LAST_SAVE_PATH       = "LAST_SAVE_PATH";
    public static String LAST_SHOW_MODE       = "LAST_SHOW_MODE";
    public static String LOGCAT_SWITCH        = "LOGCAT_SWITCH";
    public static String WINDOW_VIEW_SWITCH   = "WINDOW_VIEW_SWITCH";
    public static String PDF_HEADER           = "PDF_HEADER";
    public static String PDF_FOOTER           = "PDF_FOOTER";
    public static String PDF_LOGO             = "PDF_LOGO";
    public static String PDF_TITLE            = "PDF_TITLE";
    public static String PDF_MOTORCYLE        = "PDF_MOTORCYLE";
    public static String PDF_PLATE_NUMBER        = "PDF_PLATE_NUMBER";
    public static String PDF_MILEAGE          = "PDF_MILEAGE";
    public static String PDF_REMARK           = "PDF_REMARK";
    public static String PDF_MAKEABLE_TIME    = "PDF_MAKEABLE_TIME";
    public static String PDF_PILOTS_STR       = "PDF_PILOTS_STR";
    public static String TIME_STAMP           = "TIME_STAMP";
    public static final String SMB_HEAD             = "smb://";
    public static final String SMB_CHAR             = "@";
    public static final String SMB_COLON            = ":";

    public static String FILENODE_OPEN_POSITION = "FILENODE_OPEN_POSITION";

    /**
     * Handler codes 11 and 12 fall in the gap left by the VIDEO_ codes, so they do not collide
     * with that group.
     */
    public static final int HANDLER_MSG_DISPLAY_CURRENT_PLAY_TIME = 11;
    public static final int HANDLER_MSG_SOFT_UPDATE_UI = 12;
    public static int RECODER_LOGCAT_SWITCH  = 0;

    public static int mCurrentWidth = 0;

    /**
     * No initializer, so this and the two recording dimensions start at 0 until assigned.
     * RECODER_VIDEO_PATH starts as an empty string rather than null.
     */
    public static int DEFAULT_BIT_STREAM;

    public static int RECODER_VIDEO_HEIGHT;
    public static int RECODER_VIDEO_WIDTH;
    public static String RECODER_VIDEO_PATH = "";

    /**
     * Rotation and scaling state shared across the app. The last_ fields keep the previous values
     * next to the current ones, scaling starts at the neutral multiplier 1, and offsets start at
     * 0.
     */
    public static float CAMERA_ROTATE = 90;
    public static int CAMERA_ROTATE_TIME = 500;
    public static int CAMERA_ROTATE_TIMES = 0;
    public static int CAMERA_MARK = 0;
    public static float last_roateX = 0;
    public static float last_roateY = 0;
    public static float roateX = 0;
    public static float roateY = 0;

    public static double CAMERA_SCALING_LAST = 1;
    public static double CAMERA_SCALING = 1;
    public static double CAMERA_ROTATE_DECIMAL = 0;

    public static boolean IS_INITPAGE_SHOW  = false;

    /**
     * Mode values are non-final ints, so compare them by value. Time mode is 0, which is also the
     * default for an unset int.
     */
    public static int SHOW_MODE_GRID = 1;
    public static int SHOW_MODE_TIME = 0;

    /**
     * The default bitmap size, 1280x720, gives the same pixel count as RESOLUTON_720P (921600).
     */
    public static int BITMAP_HEIGHT   = 720;
    public static int BITMAP_WIDTH    = 1280;

    public static final int OVERLAY_CONTROL = 0;
    public static final int OVERLAY_TOPTOOLBAR = 1;

    public static final int DEFAULT_RCURRENTTIME = 10000;
    public static final int    BAIDU_DURETION = 1000;
    public static final String PLAYER_URL = "play_url";

    /**
     * VIDEO_NETWORKCACHING is a string "5000", not a number, unlike the numeric option codes
     * around it.
     */
    public static final int VIDEO_SIZE                      = 101;
    public static final int VIDEO_REPLAYVIDEO               = 100;
    public static final int VIDEO_HARDWARE_IOMX             = 4;
    public static final int VIDEO_FRAMESKIP                 = 6;
    public static final int VIDEO_DEINTERLACE               = 7;
    public static final String VIDEO_NETWORKCACHING         = "5000";
    public static final int DISMISS_DELAY                   = 5 * 1000;
    /**
     * Hex codes spaced by 16: 0X10 = 16, 0X20 = 32, 0X30 = 48. 0X10 equals
     * VIDEO_SETSUBTITLE_AUDIO, so handle these dialog codes in a separate handler from the video
     * group.
     */
    public static final int DISMISS_DIALOG                  = 0X10;
    public static final int SEEK_DIALOG                     = 0X20;
    public static final int DISMISS_DIALOG_AUTO             = 0X30;
    /**
     * DECODE_MODE is the key name, and the three ints after it are the values it can select: 0
     * adaptive, 1 software, 2 hardware.
     */
    public static final String DECODE_MODE                  = "decode_mode";
    public static final int DECODE_SELFADAPTATION           = 0;
    public static final int DECODE_SOFTWARE                 = 1;
    public static final int DECODE_HARDWARE                 = 2;
    /**
     * Device state flags start false and stay false until some code sets them.
     */
    public static boolean IS_DEVICE_PULLOUT = false;
    public static boolean  DEVICE_IS_ONLINE    = false;
}
