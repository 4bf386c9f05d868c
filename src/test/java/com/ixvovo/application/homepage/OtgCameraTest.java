package com.ixvovo.application.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvovo.application.Rig;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.extreme.R;
import com.renvenix.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The OTG (UVC) camera home page, opened by the start page when a USB camera is attached. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtgCameraTest {
    private UsbManager usbManager;
    private UsbDevice camera;
    private SpUtils sp;
    private ActivityController<InitFrameActivity> start;
    private ActivityController<HomepageOTGCameraActivity> page;
    /**
     * The tests change these static flags, so their values are kept when the test instance is
     * built and restored in tearDown, before the next test runs.
     */
    private final boolean initPageShow = Constant.IS_INITPAGE_SHOW;
    private final boolean ustorageMode = Constant.IS_USTORAGE_MODE;
    private final boolean online = Constant.DEVICE_IS_ONLINE;
    private final Constants.LoginDdevice loginType = Constants.loginDeviceType;
    private final int card = Constants.CARD;
    /**
     * Starts empty so that the saved("") call in setUp excludes nothing and records every
     * non-empty file already in the folder.
     */
    private List<File> before = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Rig.grantStorage();
        Rig.frames(1, 640, 480);
        // Baseline: later saved(...) calls ignore these files, so results left by earlier tests or
        // runs do not count.
        before = saved("");
        sp = new SpUtils(Rig.app());
        // Keeps the first-run guide off the page; left on, it swallows clicks (see
        // firstRunGuideShowsOnceAndBlocksClicks).
        sp.putBoolean(Constant.APP_IS_FIRST_RUN, false);
        usbManager = (UsbManager) Rig.app().getSystemService(Context.USB_SERVICE);
        // UsbDevice's constructors are hidden: name, vendor, product, class, subclass, protocol, maker, product name,
        // version, configurations, serial reader, audio playback/capture, midi, video playback/capture.
        Object serial = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IUsbSerialReader.class}, (o, m, a) -> null);
        // Class 0xef, subclass 2, protocol 1 is the USB interface-association triple that UVC
        // cameras report. The last flag is video capture, the only capability set.
        camera = ReflectionHelpers.callConstructor(UsbDevice.class, ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x1234), ClassParameter.from(int.class, 0x5678), ClassParameter.from(int.class, 0xef),
                ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 1), ClassParameter.from(String.class, "Maker"),
                ClassParameter.from(String.class, "USB Camera"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]), ClassParameter.from(IUsbSerialReader.class, serial),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, true));
    }

    @After
    public void tearDown() throws Exception {
        if (page != null) {
            // The camera page is torn down before the start page that launched it.
            page.pause().stop().destroy();
        }
        if (start != null) {
            start.pause().stop().destroy();
        }
        Rig.unplug();
        System.clearProperty("device.frames");
        Constant.IS_INITPAGE_SHOW = initPageShow;
        Constant.IS_USTORAGE_MODE = ustorageMode;
        Constant.DEVICE_IS_ONLINE = online;
        Constants.loginDeviceType = loginType;
        Constants.CARD = card;
    }

    /** Attaches the camera (with or without USB permission), starts the start page and opens the page it starts. */
    private HomepageOTGCameraActivity attach(boolean permitted) {
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, permitted);
        start = Robolectric.buildActivity(InitFrameActivity.class).setup();
        // The start page launches the next screen asynchronously, so the test waits up to 5 s for
        // it.
        Rig.waitFor(() -> shadowOf(Rig.app()).peekNextStartedActivity() != null, 5000);
        // Taking (not peeking) the intent consumes it, so later getNextStartedActivity checks see
        // only activities started after attach.
        Intent next = shadowOf(Rig.app()).getNextStartedActivity();
        assertEquals(HomepageOTGCameraActivity.class.getName(), next.getComponent().getClassName());
        page = Robolectric.buildActivity(HomepageOTGCameraActivity.class, next).setup();
        // Gives the page time to connect and show its first frames before the test inspects it.
        Rig.run(500);
        return page.get();
    }

    private static void click(HomepageOTGCameraActivity a, int id) {
        a.findViewById(id).performClick();
        Rig.run(200);
    }

    /** The centre pixel of the view as drawn: near the frames' colour rgb(40, 90, 160)? */
    private static boolean showsFrame(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int c = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // Each channel may be off by up to 24, e.g. rgb(60, 100, 150) passes. Drawing and JPEG
        // thumbnails do not keep the exact colour.
        return Math.abs(Color.red(c) - 40) < 25 && Math.abs(Color.green(c) - 90) < 25 && Math.abs(Color.blue(c) - 160) < 25;
    }

    /** The files with the suffix that this test added to the save folder (the folder is fixed for the whole run). */
    private List<File> saved(String suffix) {
        List<File> out = new ArrayList<>();
        File[] files = new File(AppPathInfo.getSaveCameraDataPath()).listFiles();
        // listFiles gives null when the folder does not exist, as in recordShowsTimerThenSavesMp4.
        // That counts as no files.
        for (File f : files == null ? new File[0] : files) {
            // Empty files are not counted as saved. before.contains compares by path.
            if (f.getName().endsWith(suffix) && f.length() > 0 && !before.contains(f)) {
                out.add(f);
            }
        }
        return out;
    }

    private File takePhoto(HomepageOTGCameraActivity a) {
        View shutter = a.findViewById(R.id.camera_take_action);
        shutter.performClick();
        // The shutter stays disabled while a capture is in progress and is enabled again once it
        // is saved.
        assertFalse(shutter.isEnabled());
        Rig.waitFor(shutter::isEnabled, 5000);
        Rig.run(300);
        // If nothing was saved, the preference is unset and this is new File("").
        return new File(sp.getString(Constant.LAST_SAVE_PATH, ""));
    }

    @Test
    public void attachedCameraPreviewsAndTakesPhoto() {
        HomepageOTGCameraActivity a = attach(true);
        assertTrue(ShadowToast.showedToast("connecting"));
        assertTrue(showsFrame(a.findViewById(R.id.homepage_camera_view)));

        File photo = takePhoto(a);
        // Exactly one new JPEG, and it is the one recorded as the last save.
        assertEquals(saved(".jpeg"), List.of(photo));
        assertNotNull(BitmapFactory.decodeFile(photo.getPath()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The save-data button shows a thumbnail of the photo just taken.
        assertTrue(showsFrame(a.findViewById(R.id.camera_save_data)));
        Rig.run(2500); // the worker that waited for the camera to start has ended
        // No thread may still be running code from the page's nested or anonymous classes, whose
        // names start with the class name plus "$".
        assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(HomepageOTGCameraActivity.class.getName() + "$")));
    }

    @Test
    public void recordShowsTimerThenSavesMp4() {
        // as on a fresh install, the save folder is not there yet
        File dir = new File(AppPathInfo.getSaveCameraDataPath());
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
            f.delete();
        }
        dir.delete();
        HomepageOTGCameraActivity a = attach(true);
        TextView time = a.findViewById(R.id.camera_take_recode_time);
        click(a, R.id.camera_take_action_show);
        click(a, R.id.camera_take_action);
        // Settings are hidden for the whole recording.
        assertEquals(View.GONE, a.findViewById(R.id.homepage_setting_rl).getVisibility());
        // The timer leaving 00:00:00 shows that recording has actually started.
        Rig.waitFor(() -> !"00:00:00".equals(time.getText().toString()), 5000);
        Rig.run(1000);

        click(a, R.id.camera_take_action);
        assertEquals("00:00:00", time.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.homepage_setting_rl).getVisibility());
        // Finishing the MP4 can take much longer than a photo, so the wait allows up to 60 s.
        Rig.waitFor(() -> sp.getString(Constant.LAST_SAVE_PATH, "").endsWith(".mp4"), 60000);
        Rig.run(300);
        assertEquals(saved(".mp4"), List.of(new File(sp.getString(Constant.LAST_SAVE_PATH, ""))));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /** The popup's rows as "WxH", the checked one marked with "*". */
    private static List<String> resolutionRows(HomepageOTGCameraActivity a) {
        click(a, R.id.camera_take_resolution_rl);
        PopupWindow popup = shadowOf(Rig.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.pop_resolution_lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean checked = row.findViewById(R.id.iv_SADialog_item).getVisibility() == View.VISIBLE;
            rows.add(((TextView) row.findViewById(R.id.tv_SADialog_item_content)).getText() + (checked ? "*" : ""));
        }
        return rows;
    }

    @Test
    public void resolutionChangeReconnectsAtChosenSizeWithoutLeavingPage() {
        HomepageOTGCameraActivity a = attach(true);
        List<String> rows = resolutionRows(a);
        assertEquals(List.of("640x480", "1280x720", "1920x1080"), rows.stream().map(r -> r.replace("*", "")).collect(Collectors.toList()));
        assertEquals(1, rows.stream().filter(r -> r.endsWith("*")).count());
        // Picks a row that is not checked: row 2 when row 1 is checked, otherwise row 1.
        int choice = rows.get(1).endsWith("*") ? 2 : 1;

        // Clears earlier toasts so the connect and disconnect checks below see only this change.
        ShadowToast.reset();
        PopupWindow popup = shadowOf(Rig.app()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.pop_resolution_lv)).performItemClick(null, choice, choice);
        Rig.run(500);
        assertFalse(popup.isShowing());
        // the disconnect of a resolution change is told by a toast and keeps the page
        assertTrue(ShadowToast.showedToast("disconnecting"));
        assertTrue(ShadowToast.showedToast("connecting"));
        // Also relies on attach having consumed its intent: any start here would mean the page was
        // left.
        assertNull(shadowOf(Rig.app()).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertTrue(resolutionRows(a).get(choice).endsWith("*"));
        // Closes the popup that resolutionRows reopened, so it does not cover the shutter.
        shadowOf(Rig.app()).getLatestPopupWindow().dismiss();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the image size, e.g. 1280 and 720 for the row "1280x720".
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(takePhoto(a).getPath(), size);
        assertEquals(rows.get(choice), size.outWidth + "x" + size.outHeight);
    }

    @Test
    public void detachWhileVisibleReturnsToStartPage() {
        HomepageOTGCameraActivity a = attach(true);
        // The device is removed from the manager before the broadcast, so a page that checks the
        // manager no longer finds it.
        shadowOf(usbManager).removeUsbDevice(camera);
        Rig.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        Rig.run(300);
        Intent next = shadowOf(Rig.app()).getNextStartedActivity();
        assertEquals(InitFrameActivity.class.getName(), next.getComponent().getClassName());
        // Set by the page on detach; tearDown restores it.
        assertTrue(Constant.IS_INITPAGE_SHOW);
        // The page still exists, and with no camera its shutter only toasts.
        click(a, R.id.camera_take_action);
        assertEquals("sorry,camera open failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutUsbPermissionShutterOnlyToasts() {
        HomepageOTGCameraActivity a = attach(false);
        assertTrue(ShadowToast.showedToast("fail to connect,please check resolution params"));
        click(a, R.id.camera_take_action);
        Rig.run(500);
        assertEquals("sorry,camera open failed", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.camera_take_action).isEnabled());
        assertTrue(saved(".jpeg").isEmpty());
        assertEquals("", sp.getString(Constant.LAST_SAVE_PATH, ""));
    }

    @Test
    public void filesSettingsAndBackExitDialog() {
        HomepageOTGCameraActivity a = attach(true);
        click(a, R.id.camera_save_data);
        assertEquals(FileShowManagerActivity.class.getName(), shadowOf(Rig.app()).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.homepage_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(Rig.app()).getNextStartedActivity().getComponent().getClassName());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_bottom_button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void firstRunGuideShowsOnceAndBlocksClicks() {
        sp.putBoolean(Constant.APP_IS_FIRST_RUN, true);
        HomepageOTGCameraActivity a = attach(true);
        View gotIt = a.findViewById(R.id.guide_view_click);
        assertNotNull(gotIt);
        click(a, R.id.homepage_setting);
        assertNull(shadowOf(Rig.app()).getNextStartedActivity());

        gotIt.performClick();
        assertNull(a.findViewById(R.id.guide_view_click));
        assertFalse(sp.getBoolean(Constant.APP_IS_FIRST_RUN, true));
        click(a, R.id.homepage_setting);
        assertNotNull(shadowOf(Rig.app()).getNextStartedActivity());
        // The replacement page is built without the start page's intent. The guide must stay
        // hidden because the flag was saved as false.
        page.pause().stop().destroy();
        page = Robolectric.buildActivity(HomepageOTGCameraActivity.class).setup();
        assertNull(page.get().findViewById(R.id.guide_view_click));
    }
}
