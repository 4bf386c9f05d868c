package com.ixvovo.application.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvovo.application.Rig;
import com.ixvovo.application.WDApplication;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.logmanage.LogManagerWD;
import com.ixvovo.application.pdfmake.PDFFileManagerActivity;
import com.ixvovo.application.pdfmake.PDFHeaderFooterSettingActivity;
import com.ixvovo.application.pdfmake.PDFMakeActivity;
import com.ixvovo.extreme.R;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.UStorageDeviceModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The settings screen and its pages, opened from the start page or the camera home page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * One day in milliseconds, 86,400,000. The PDF test sets the last genuine-device time one
     * minute before and one minute after this edge.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @After
    public void tearDown() throws Exception {
        // Static fields and system properties outlive each test in the same JVM. Each one a test
        // changes goes back here to the value the other tests start from.
        Rig.unplug();
        UStorageDeviceModule.getInstance().setModelName("SIM-CAM");
        UStorageDeviceModule.getInstance().sdk_switch = 0;
        LogManagerWD.LOG_SWITCH = 0;
        // The log test turns logging on through the switch, which sets all three LOG_SWITCH fields
        // to 0xFFFFFF. All three must be cleared.
        com.jni.logmanage.LogManagerWD.LOG_SWITCH = 0;
        com.renvenix.logmanage.LogManagerWD.LOG_SWITCH = 0;
        Constant.IS_USTORAGE_MODE = false;
        System.clearProperty("device.frames");
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds.
        Rig.waitFor(condition, 10000);
    }

    private static Intent started() {
        return shadowOf(Rig.app()).getNextStartedActivity();
    }

    /**
     * Opens settings the way a user does from the start page. This list has five rows: no frame
     * rate and no image format.
     */
    private static SettingActivity settingsFromStartPage() {
        Rig.grantStorage();
        Activity start = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
        start.findViewById(R.id.init_frame_setting_rl).performClick();
        return Robolectric.buildActivity(SettingActivity.class, started()).setup().get();
    }

    private static ListView list(Activity settings) {
        return settings.findViewById(R.id.setting_listview);
    }

    private static List<String> rows(Activity settings) {
        return Rig.texts(list(settings));
    }

    private static void tapRow(Activity settings, int position) {
        ListView list = list(settings);
        // List rows exist only after layout, and getChildAt gives null until then. The position is
        // a child index, so it matches the adapter position only while the list is unscrolled.
        waitFor(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
        // Lets the posted page change run before the caller reads the screen.
        Rig.run(100);
    }

    private static String title(Activity settings) {
        return ((TextView) settings.findViewById(R.id.app_topbar_center_text)).getText().toString();
    }

    private static void back(Activity settings) {
        // Goes through onKeyDown as the hardware key does. Each press pops one page, and at the
        // root it finishes the activity.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Rig.run(100);
    }

    private static boolean checked(Activity settings, int position) {
        // The chosen row is the only one whose check mark is VISIBLE.
        return list(settings).getChildAt(position).findViewById(R.id.ws_choose_check).getVisibility() == View.VISIBLE;
    }

    @Test
    public void languageChangesTheOpenScreensAndStaysChosen() {
        Rig.grantStorage();
        Activity start = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
        start.findViewById(R.id.init_frame_setting_rl).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started()).setup().get();
        tapRow(settings, 0);
        assertEquals(Arrays.asList("English", "Simplified Chinese"), rows(settings));
        assertTrue(checked(settings, 0));
        // Choosing Simplified Chinese relabels this screen and the start page that is already
        // open, with no restart.
        tapRow(settings, 1);
        assertEquals("设置", title(settings));
        assertEquals(Arrays.asList("语言", "时间水印", "关于", "PDF报告", "隐私政策"), rows(settings));
        assertEquals("请连接摄像头设备", ((TextView) start.findViewById(R.id.init_frame_notice)).getText().toString());

        // A new settings screen built with no intent still shows Chinese, so the choice was stored
        // and not just applied.
        SettingActivity next = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", title(next));
        tapRow(next, 0);
        assertTrue(checked(next, 1));
        // Row 0 of the language page is English, which switches back.
        tapRow(next, 0);
        assertEquals("Settings", title(next));
        assertEquals("Language", rows(next).get(0));
        assertEquals("Please connect the camera", ((TextView) start.findViewById(R.id.init_frame_notice)).getText().toString());
    }

    @Test
    public void timeStampSwitchIsSavedWhereThePhotoLoopReadsIt() {
        SettingActivity settings = settingsFromStartPage();
        waitFor(() -> list(settings).getChildCount() > 1);
        Switch stamp = list(settings).getChildAt(1).findViewById(R.id.ws_item_switch);
        // The time stamp is on until it is first switched off.
        assertTrue(stamp.isChecked());
        stamp.performClick();
        assertFalse(WDApplication.getInstance().getSpUtils().getBoolean(Constant.TIME_STAMP, true));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitFor(() -> list(again).getChildCount() > 1);
        Switch stampAgain = list(again).getChildAt(1).findViewById(R.id.ws_item_switch);
        assertFalse(stampAgain.isChecked());
        stampAgain.performClick();
        assertTrue(WDApplication.getInstance().getSpUtils().getBoolean(Constant.TIME_STAMP, false));
    }

    @Test
    public void aboutShowsVersionsContactWebsiteAndTheHiddenLogSwitch() {
        SettingActivity settings = settingsFromStartPage();
        tapRow(settings, 2);
        // With no device attached, the page shows this text in place of the firmware version.
        assertTrue(Rig.texts(settings.getWindow().getDecorView()).contains("No version information"));
        back(settings);

        // The callback is left empty because only the attached device's versions are read.
        UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithAOA(Rig.app(), Rig.plugAccessory(), (type, rec, device) -> { });
        tapRow(settings, 2);
        assertEquals("About", title(settings));
        assertEquals("SIM-1.0.0", ((TextView) settings.findViewById(R.id.app_about_firmware_version)).getText().toString());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.app_about_app_version)).getText().toString());

        settings.findViewById(R.id.app_about_connection_webset).performClick();
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(FunctionSwitch.phone_about_link_url, web.getDataString());

        settings.findViewById(R.id.app_about_connection_rl).performClick();
        Rig.run(100);
        assertEquals("Contact us", title(settings));
        assertTrue(((TextView) settings.findViewById(R.id.app_about_connection_content)).getText().toString().contains("support@"));
        back(settings);
        assertEquals("About", title(settings));

        // the log switch row shows on the tenth tap, not before, and hides on the twentieth
        View icon = settings.findViewById(R.id.app_about_icon);
        View logRow = settings.findViewById(R.id.app_about_logcat);
        // Nine taps leave the row hidden.
        for (int i = 0; i < 9; i++) {
            icon.performClick();
        }
        assertEquals(View.GONE, logRow.getVisibility());
        icon.performClick();
        assertEquals(View.VISIBLE, logRow.getVisibility());
        settings.findViewById(R.id.app_about_logcat_switch).performClick();
        assertTrue(new SpUtils(settings).getBoolean(Constant.LOGCAT_SWITCH, false));
        assertEquals(0xFFFFFF, LogManagerWD.LOG_SWITCH);
        // Ten more taps, twenty in all, hide it again.
        for (int i = 0; i < 10; i++) {
            icon.performClick();
        }
        assertEquals(View.GONE, logRow.getVisibility());
    }

    @Test
    public void backAndTopBarBackPopOnePageAndCloseAtTheRoot() {
        SettingActivity settings = settingsFromStartPage();
        tapRow(settings, 0);
        assertEquals("Language", title(settings));
        settings.findViewById(R.id.app_topbar_left_image).performClick();
        Rig.run(100);
        assertEquals("Settings", title(settings));
        assertEquals(5, rows(settings).size());

        tapRow(settings, 2);
        settings.findViewById(R.id.app_about_connection).performClick();
        Rig.run(100);
        back(settings);
        assertEquals("About", title(settings));
        back(settings);
        assertEquals("Settings", title(settings));
        // At the root page, back has not yet closed the screen. The third press does.
        assertFalse(settings.isFinishing());
        back(settings);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void frameRateAndImageFormatFromTheCameraHomePage() throws Exception {
        Rig.grantStorage();
        Rig.frames(2, 640, 480);
        Rig.plugAccessory();
        UStorageDeviceModule.getInstance().setModelName("WS-B");
        Robolectric.buildActivity(InitFrameActivity.class).setup();
        Intent[] home = new Intent[1];
        // An array holds the intent because a lambda can't assign a local. This waits until the
        // start page opens the home page.
        waitFor(() -> (home[0] = started()) != null);
        Activity homepage = Robolectric.buildActivity(
                com.ixvovo.application.homepage.HomepageActivity.class, home[0]).setup().get();
        homepage.findViewById(R.id.guide_view_click).performClick();
        homepage.findViewById(R.id.homepage_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started()).setup().get();
        // Opened from the home page, the list gains Frame rate and Image format at rows 3 and 4,
        // so PDF report moves to row 5.
        assertEquals(Arrays.asList("Language", "Time stamp", "About", "Frame rate", "Image format", "PDF report",
                "Privacy policy"), rows(settings));

        tapRow(settings, 3);
        waitFor(() -> list(settings).getChildCount() == 2);
        assertEquals(Arrays.asList("30 f/s", "15 f/s"), rows(settings));
        assertTrue(checked(settings, 0));
        tapRow(settings, 1);
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(checked(settings, 1) && !checked(settings, 0));
        // The interval is in 100 ns units. 15 f/s is 10,000,000 / 15 = 666,666.7, stored as
        // 666666; 30 f/s would be 333333.
        assertEquals(666666, deviceConfig().dwFrameInterval);
        back(settings);

        // YUV (type 2) is not offered, and the row after it still sets its own format
        tapRow(settings, 4);
        waitFor(() -> list(settings).getChildCount() == 2);
        assertEquals(Arrays.asList("MJPEG", "I420"), rows(settings));
        assertTrue(checked(settings, 0));
        // Clears the earlier "Saved" toast so that the wait below sees only the new one.
        ShadowToast.reset();
        tapRow(settings, 1);
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // The value is read back from the device, not taken from the screen. I420 is type 5, while
        // its row index is 1.
        assertEquals(5, deviceConfig().bFormatType);
        assertTrue(checked(settings, 1));

        // a device that is gone refuses: the failure toast, the check stays
        UStorageDeviceModule.getInstance().removeDevice();
        tapRow(settings, 0);
        waitFor(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(checked(settings, 1));
    }

    private static AOADeviceCameraConfig deviceConfig() {
        AOADeviceCameraConfig config = new AOADeviceCameraConfig();
        // A nonzero result means the read failed. A fresh config would then hold zeros and could
        // pass the checks by chance.
        assertEquals(0, UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(config, Constant.CAMERA_MARK));
        return config;
    }

    @Test
    public void pdfPageOpensItsScreensAndMakesOnlyWithin24HoursOfAGenuineDevice() {
        SpUtils sp = new SpUtils(Rig.app());
        // 24 hours and one minute ago falls just outside the window, so making a PDF is disabled.
        sp.putLong(Constant.PDF_MAKEABLE_TIME, System.currentTimeMillis() - DAY - 60000);
        SettingActivity settings = settingsFromStartPage();
        // Row 3 is PDF report on the five-row list from the start page.
        tapRow(settings, 3);
        assertEquals("PDF report", title(settings));
        assertFalse(settings.findViewById(R.id.app_pdf_manufacture).isEnabled());
        TextView note = settings.findViewById(R.id.app_pdf_manufacture_enable);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertTrue(note.getText().toString().startsWith("Connect a supported camera first"));
        settings.findViewById(R.id.app_pdf_header_footer).performClick();
        assertEquals(PDFHeaderFooterSettingActivity.class.getName(), started().getComponent().getClassName());
        settings.findViewById(R.id.app_pdf_show_history).performClick();
        assertEquals(PDFFileManagerActivity.class.getName(), started().getComponent().getClassName());
        back(settings);

        // 23 hours and 59 minutes ago falls just inside the window.
        sp.putLong(Constant.PDF_MAKEABLE_TIME, System.currentTimeMillis() - DAY + 60000);
        tapRow(settings, 3);
        assertTrue(settings.findViewById(R.id.app_pdf_manufacture).isEnabled());
        assertEquals(View.GONE, settings.findViewById(R.id.app_pdf_manufacture_enable).getVisibility());
        settings.findViewById(R.id.app_pdf_manufacture).performClick();
        assertEquals(PDFMakeActivity.class.getName(), started().getComponent().getClassName());
        back(settings);

        // Row 4, Privacy policy, opens in the browser and not as a page.
        tapRow(settings, 4);
        Intent privacy = started();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(FunctionSwitch.contentURL, privacy.getDataString());
    }
}
