package com.ixvovo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.PendingIntent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.devicefound.UstorageDeviceInstance;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.HomepageActivity;
import com.ixvovo.application.homepage.HomepageOTGCameraActivity;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.NotifyCode;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.initframe.PermissionsResultDialog;
import com.ixvovo.application.initframe.dialog.CameraDeviceInitializationErrorDialog;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.extreme.R;
import com.jni.UStorageDeviceModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The start page (InitFrameActivity) run as a user runs it, with the stand-in device plugged in through the host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPageTest {
    /** The notice texts shown after onCreate, repeats left out. */
    private final List<String> notices = new ArrayList<>();
    private ActivityController<InitFrameActivity> controller;

    @After
    public void reset() throws Exception {
        Rig.unplug();
        // The default model; tests that need another set it themselves.
        UStorageDeviceModule.getInstance().setModelName("SIM-CAM");
        System.clearProperty("device.frames");
        Constant.DEVICE_IS_ONLINE = false;
        Constant.IS_INITPAGE_SHOW = false;
        Constant.IS_DEVICE_PULLOUT = false;
        FunctionSwitch.CURRENT_TEMPERATURE = -1001;
    }

    private InitFrameActivity start() {
        // create only, so the listener below is in place before any later lifecycle step sets a
        // notice.
        controller = Robolectric.buildActivity(InitFrameActivity.class).create();
        ((TextView) controller.get().findViewById(R.id.init_frame_notice)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                // A repeat of the last text is stored once.
                if (!s.toString().equals(lastNotice())) {
                    notices.add(s.toString());
                }
            }
        });
        // The rest of what setup would run.
        controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    private static String text(int id) {
        return Rig.app().getString(id);
    }

    private String lastNotice() {
        return notices.isEmpty() ? null : notices.get(notices.size() - 1);
    }

    /** Runs the looper until the last notice is the one asked for (up to 10 s). */
    private void waitNotice(int id) {
        // 100 steps of 100 ms, up to 10 s.
        for (int i = 0; i < 100 && !text(id).equals(lastNotice()); i++) {
            Rig.run(100);
        }
        assertEquals(text(id), lastNotice());
    }

    /** The next activity started within 10 s. */
    private static String waitStarted() {
        // getNextStartedActivity takes the intent off the list, so each call sees the next start;
        // null after 10 s.
        for (int i = 0; i < 100; i++) {
            Rig.run(100);
            Intent next = shadowOf(Rig.app()).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    private static Intent noneStarted() {
        // 500 ms for a start to show up; null means none came.
        Rig.run(500);
        return shadowOf(Rig.app()).getNextStartedActivity();
    }

    private static void guideDone() {
        // Marks the first-run PDF guide as done, so it does not cover the page.
        new SpUtils(Rig.app()).putBoolean(Constant.APP_IS_FIRST_RUN_PDF, false);
    }

    private void replug() {
        Rig.plugAccessory();
        // A new intent reaches the open page through onNewIntent, as a new plug event would.
        controller.newIntent(new Intent(Rig.app(), InitFrameActivity.class));
    }

    @Test
    public void startAttachesTheDeviceAndTheNoticesFollowThePlugEvents() throws Exception {
        // One small frame, enough for the camera to start.
        Rig.frames(1, 64, 48);
        Rig.grantStorage();
        Rig.plugAccessory();
        start();
        // The default model "SIM-CAM" is not genuine, so the page ends on the illegal-device
        // notice.
        waitNotice(R.string.Init_Frame_Illegal_Device_Notice);
        assertEquals(List.of(text(R.string.Camera_Device_Initialization_Start), text(R.string.Camera_Device_Initialization_End),
                text(R.string.Init_Frame_Illegal_Device_Notice)), notices);
        assertTrue(Constant.DEVICE_IS_ONLINE);
        // A device that is not genuine opens no page.
        assertNull(noneStarted());
        // PDF_MAKEABLE_TIME is stamped only for the genuine model (see
        // onlyTheGenuineModelOpensTheCameraPage).
        assertEquals(0, new SpUtils(Rig.app()).getLong(Constant.PDF_MAKEABLE_TIME, 0));
        // Pulled out while the page stays open: the notice goes back to asking for a device.
        UStorageDeviceModule.getInstance().removeDevice();
        waitNotice(R.string.Init_Frame_Device_Notice);
    }

    @Test
    public void deniedPermissionShowsTheDialogUntilGrantedInSettings() throws Exception {
        Rig.frames(1, 64, 48);
        // No grantStorage here, so the page asks for the two media permissions itself.
        Rig.plugAccessory();
        InitFrameActivity page = start();
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO), List.of(asked));
        // Only READ_MEDIA_VIDEO is refused, which is enough for the dialog.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Rig.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionsResultDialog && dialog.isShowing());
        // Without the permission the device is not started, so no notice is shown.
        assertEquals(List.of(), notices);
        dialog.findViewById(R.id.dialog_bottom_button_ok).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(Rig.app()).getNextStartedActivity().getAction());
        Rig.grantStorage();
        // Coming back from settings runs onRestart and onResume, where the page checks again.
        controller.pause().stop().restart().resume();
        waitNotice(R.string.Init_Frame_Illegal_Device_Notice);
    }

    @Test
    public void noCameraShowsTheErrorDialogOnce() throws Exception {
        // No Rig.frames, so the camera cannot start and the error notice appears.
        Rig.grantStorage();
        Rig.plugAccessory();
        start();
        waitNotice(R.string.Init_Frame_Illegal_Device_Notice);
        assertTrue(notices.contains(text(R.string.Camera_Device_Initialization_Error)));
        // Pulls the device out, then plugs it in again with notices cleared, to see the error come
        // a second time.
        Rig.unplug();
        Rig.run(500);
        notices.clear();
        replug();
        waitNotice(R.string.Init_Frame_Illegal_Device_Notice);
        assertTrue(notices.contains(text(R.string.Camera_Device_Initialization_Error)));
        int shown = 0;
        // Counts only dialogs still showing, so an error dialog already dismissed does not count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog instanceof CameraDeviceInitializationErrorDialog && dialog.isShowing() ? 1 : 0;
        }
        // The second error shows no second dialog.
        assertEquals(1, shown);
    }

    @Test
    public void theUsersUsbGrantAttachesTheAccessory() throws Exception {
        Rig.frames(1, 64, 48);
        Rig.grantStorage();
        UsbManager usb = Rig.app().getSystemService(UsbManager.class);
        UsbAccessory accessory = new UsbAccessory("Maker", "Borescope", "USB borescope", "1.0", "https://example.com", "1");
        // Attached without a grant, so the page must ask the user.
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        start();
        Rig.run(500);
        // Nothing happens until the user answers.
        assertEquals(List.of(), notices);
        // Read by reflection; the field must keep the name mPermissionIntent.
        PendingIntent asked = ReflectionHelpers.getField(UstorageDeviceInstance.getInstance(), "mPermissionIntent");
        shadowOf(usb).grantPermission(accessory);
        // The answer as the system sends it: the accessory and the granted flag as extras.
        asked.send(Rig.app(), 0, new Intent().putExtra(UsbManager.EXTRA_ACCESSORY, accessory)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitNotice(R.string.Init_Frame_Illegal_Device_Notice);
    }

    @Test
    public void theAccessoryComesBeforeTheOtgCamera() throws Exception {
        Rig.frames(1, 64, 48);
        Rig.grantStorage();
        // a device that gives no product name is passed over
        for (String[] device : new String[][]{{"/dev/bus/usb/002/003", null}, {"/dev/bus/usb/001/002", "USB Camera"}}) {
            UsbDevice camera = Shadow.newInstanceOf(UsbDevice.class);
            ReflectionHelpers.setField(camera, "mName", device[0]);
            ReflectionHelpers.setField(camera, "mProductName", device[1]);
            ReflectionHelpers.setField(camera, "mConfigurations", new UsbConfiguration[0]);
            ReflectionHelpers.setField(camera, "mInterfaces", new UsbInterface[0]);
            shadowOf(Rig.app().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(camera, true);
        }
        start();
        assertEquals(HomepageOTGCameraActivity.class.getName(), waitStarted());
        // Once the accessory is plugged in, it wins over the OTG camera: the start page shows the
        // accessory's notice and opens no page.
        replug();
        waitNotice(R.string.Init_Frame_Illegal_Device_Notice);
        assertNull(noneStarted());
    }

    @Test
    public void onlyTheGenuineModelOpensTheCameraPage() throws Exception {
        Rig.frames(1, 64, 48);
        Rig.grantStorage();
        Rig.plugAccessory();
        // "WS-B" is the model that opens the camera page; reset sets it back.
        UStorageDeviceModule.getInstance().setModelName("WS-B");
        long before = System.currentTimeMillis();
        start();
        assertEquals(HomepageActivity.class.getName(), waitStarted());
        // Stamped at or after the start of the test.
        assertTrue(new SpUtils(Rig.app()).getLong(Constant.PDF_MAKEABLE_TIME, 0) >= before);
    }

    @Test
    public void deviceEventsReachTheOpenPages() throws Exception {
        Rig.frames(1, 64, 48);
        Rig.grantStorage();
        // No device is plugged in at first; the guide is marked done so the shortcut can be
        // clicked.
        guideDone();
        InitFrameActivity page = start();
        page.findViewById(R.id.init_frame_show_save_file).performClick();
        Intent files = shadowOf(Rig.app()).getNextStartedActivity();
        // Built by hand, since Robolectric only records the start.
        Activity manager = Robolectric.buildActivity(FileShowManagerActivity.class, files).setup().get();
        UStorageDeviceModule.getInstance().setModelName("WS-B");
        replug();
        assertEquals(HomepageActivity.class.getName(), waitStarted());
        // The plug event closes the file manager.
        assertTrue(manager.isFinishing());
        // Built by hand for the same reason, to receive the events below.
        ActivityController<HomepageActivity> homepage = Robolectric.buildActivity(HomepageActivity.class).setup();
        HomepageActivity home = homepage.get();
        UStorageDeviceModule.getInstance().reportTemperature(85);
        TextView temperature = home.findViewById(R.id.camera_temperature);
        // Up to 10 s for the temperature broadcast to reach the page.
        for (int i = 0; i < 100 && !temperature.getText().toString().contains("85"); i++) {
            Rig.run(100);
        }
        // The exact text, three leading spaces included.
        assertEquals("   85 °C", temperature.getText().toString());
        // Taking out the card sends the user back to the start page and marks the device offline.
        UStorageDeviceModule.getInstance().removeCard();
        assertEquals(InitFrameActivity.class.getName(), waitStarted());
        assertFalse(Constant.DEVICE_IS_ONLINE);
        List<String> sent = new ArrayList<>();
        // Every broadcast the app sent in this test, in order.
        for (Intent intent : shadowOf(Rig.app()).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.toString(), sent.containsAll(List.of(NotifyCode.DEVICE_INSERT_NOTIFY,
                NotifyCode.DEVICE_TEMPERATURE_NOTIFY, NotifyCode.DEVICE_STATUS_CHANGE_NOTIFY)));
        // Closed so it does not stay open into the next test.
        homepage.pause().stop().destroy();
    }

    @Test
    public void firstRunGuideTakesJpgHeaderAndFooterOnly() throws Exception {
        Rig.grantStorage();
        // No guideDone, so the first-run guide is shown.
        InitFrameActivity page = start();
        // Frames are made after start only to get a JPEG to copy.
        File dir = Rig.frames(1, 200, 40);
        // Upper-case ".JPEG" must still be taken as a JPEG.
        File header = new File(dir, "head.JPEG");
        File footer = new File(dir, "foot.jpg");
        File png = new File(dir, "foot.png");
        for (File copy : new File[]{header, footer, png}) {
            Files.copy(new File(dir, "f0.jpg").toPath(), copy.toPath());
        }
        pick(page, header);
        // Confirms the header; the next picks are for the footer.
        page.findViewById(R.id.button_right).performClick();
        Rig.run(300);
        pick(page, png);
        // A PNG is refused with a toast and stored nowhere.
        assertEquals(text(R.string.PDF_Image_Error), ShadowToast.getTextOfLatestToast());
        pick(page, footer);
        page.findViewById(R.id.button_right).performClick();
        SpUtils sp = new SpUtils(Rig.app());
        assertEquals(header.getPath(), sp.getString(Constant.PDF_HEADER, ""));
        assertEquals(footer.getPath(), sp.getString(Constant.PDF_FOOTER, ""));
        assertFalse(sp.getBoolean(Constant.APP_IS_FIRST_RUN_PDF, true));
        assertEquals(View.GONE, page.findViewById(R.id.pdf_bg).getVisibility());
        // The stored flag keeps the guide hidden on a new page too.
        InitFrameActivity again = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.pdf_bg).getVisibility());
    }

    /** Taps the guide's "Select file" and answers the gallery picker with the image. */
    private static void pick(InitFrameActivity page, File image) {
        page.findViewById(R.id.button_left).performClick();
        // The gallery request is taken off the list of started-for-result intents.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The image is sent back as a file Uri, as the gallery would answer.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Rig.run(100);
    }

    @Test
    public void shortcutsAndBack() {
        Rig.grantStorage();
        guideDone();
        InitFrameActivity page = start();
        page.findViewById(R.id.init_frame_show_save_file).performClick();
        // Each shortcut only starts another activity; the start page stays open for the next
        // click.
        assertEquals(FileShowManagerActivity.class.getName(), waitStarted());
        page.findViewById(R.id.init_frame_setting_rl).performClick();
        assertEquals(SettingActivity.class.getName(), waitStarted());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        page.dispatchKeyEvent(back);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof AppExitDialog && exit.isShowing());
        exit.findViewById(R.id.dialog_bottom_button_cancel).performClick();
        assertFalse(exit.isShowing());
        // ShadowProcess records the kill instead of ending the process, so the test goes on.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        page.dispatchKeyEvent(back);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_button_ok).performClick();
        // Confirming the exit dialog kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
