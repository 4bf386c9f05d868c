package com.ixvovo.application.homepage;

import static android.view.MotionEvent.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.ixvovo.extreme.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvovo.application.Rig;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.setting.SettingActivity;
import com.jni.UStorageDeviceModule;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Camera home page (HomepageActivity, AOA device stand-in). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraHomeTest {
    private final UStorageDeviceModule device = UStorageDeviceModule.getInstance();
    private final List<String> before = new ArrayList<>();
    /**
     * Pointer index 1 moved into the action's pointer-index bits. With ACTION_POINTER_INDEX_SHIFT
     * 8 this is 0x100, so ACTION_POINTER_DOWN | SECOND is 0x105: the second finger goes down.
     */
    private static final int SECOND = 1 << ACTION_POINTER_INDEX_SHIFT; // the second finger
    private ActivityController<HomepageActivity> controller;
    private HomepageActivity home;

    @After
    public void tearDown() throws Exception {
        // The device and these static values outlive the test instance, so what a test changed is
        // set back here.
        Rig.unplug();
        device.setModelName("SIM-CAM");
        // JUnit builds a new instance for each test, so before holds only this test's list. Only
        // files made since open() are removed; if open() never ran, before is empty and every file
        // goes.
        saved("").forEach(name -> new File(AppPathInfo.getSaveCameraDataPath(), name).delete());
        System.clearProperty("device.frames");
        Constant.CAMERA_ROTATE = 90;
        Constant.IS_RECODER_VIDEO = false;
        Constant.CAMERA_SCALING = Constant.CAMERA_SCALING_LAST = 1;
        Constant.roateX = Constant.roateY = Constant.last_roateX = Constant.last_roateY = 0;
        FunctionSwitch.zoomRatio = 1.0f;
        FunctionSwitch.CURRENT_TEMPERATURE = -1001;
    }

    /** The start page, with the device attached and given the genuine model, opens the home page. */
    private void open(boolean firstRun, boolean frames) throws Exception {
        Rig.run(300); // device events left from an earlier test come before this device is plugged in
        if (frames) {
            Rig.frames(3, 640, 480);
        } else {
            // An empty directory, so the page gets no frame; the failed-save test relies on this.
            System.setProperty("device.frames", Files.createTempDirectory("none").toString());
        }
        Rig.grantStorage();
        new SpUtils(Rig.app()).putBoolean(Constant.APP_IS_FIRST_RUN, firstRun);
        device.setModelName("WS-B");
        Rig.plugAccessory();
        // Taken after plugging in and before the start page runs, so anything the pages save
        // counts as new.
        before.addAll(saved(""));
        Robolectric.buildActivity(InitFrameActivity.class).setup();
        Intent[] next = new Intent[1];
        // Started from the application context, so the intent is looked for on the application,
        // not on an activity.
        waitFor(() -> (next[0] = shadowOf(Rig.app()).getNextStartedActivity()) != null);
        assertEquals(HomepageActivity.class.getName(), next[0].getComponent().getClassName());
        controller = Robolectric.buildActivity(HomepageActivity.class, next[0]).setup();
        home = controller.get();
        // Without frames there is nothing to wait for.
        waitFor(() -> !frames || preview() != null);
    }

    private List<String> saved(String suffix) {
        String[] names = new File(AppPathInfo.getSaveCameraDataPath()).list();
        // list() gives null when the folder does not exist; that counts as no files.
        List<String> out = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        // The suffix "" keeps every name.
        out.removeIf(name -> before.contains(name) || !name.endsWith(suffix));
        return out;
    }

    private static void waitFor(BooleanSupplier condition) {
        Rig.waitFor(condition, 30000);
    }

    private Bitmap preview() {
        ImageView view = home.findViewById(homepage_camera_photoview);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private String started() {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString().trim();
    }

    /** A user's click (the page drops clicks less than 500 ms apart). */
    private void click(int id) {
        // 600 ms clears the 500 ms gap the page requires between clicks.
        Rig.run(600);
        assertTrue(view(id).performClick());
        Rig.run(100);
    }

    private void touch(int action, float... xy) {
        // Coordinates come in x, y pairs; the ids array has two entries, so at most two fingers.
        int n = xy.length / 2;
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
        view(homepage_camera_photoview).dispatchTouchEvent(event);
        event.recycle();
    }

    /** The view's pixel at (x, y) as drawn, its centre by default. */
    private static int drawn(View view, int... xy) {
        // Needs a laid-out view: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Any count of coordinates other than 2 means the centre.
        return xy.length == 2 ? bitmap.getPixel(xy[0], xy[1]) : bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static boolean near(int a, int b) {
        // Alpha is ignored. (250, 250, 250) against white sums to 15, which is near.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }

    /** Near-white pixels in the lower right corner: the time watermark (the frames have none there). */
    private static int watermark(File photo) {
        Bitmap b = BitmapFactory.decodeFile(photo.getPath());
        int n = 0;
        // The bottom tenth and right half. For a 480x640 photo that is rows 576 to 639 and columns
        // 240 to 479, 15360 pixels.
        for (int y = b.getHeight() * 9 / 10; y < b.getHeight(); y++) {
            for (int x = b.getWidth() / 2; x < b.getWidth(); x++) {
                n += near(b.getPixel(x, y), Color.WHITE) ? 1 : 0;
            }
        }
        return n;
    }

    private File takePhoto() {
        List<String> old = saved(".jpeg");
        Rig.run(600);
        // performClick rather than click(), so the disabled state is checked before any queued
        // work runs.
        view(camera_take_action).performClick();
        assertFalse(view(camera_take_action).isEnabled()); // until the save comes back
        waitFor(() -> view(camera_take_action).isEnabled() && saved(".jpeg").size() > old.size());
        List<String> photos = saved(".jpeg");
        photos.removeAll(old);
        return new File(AppPathInfo.getSaveCameraDataPath(), photos.get(0));
    }

    @Test
    public void previewTapPinchAndDrag() throws Exception {
        open(false, true);
        // Frames are 640x480; with the rotation at 90 the preview is 480 wide and 640 high.
        assertEquals(Arrays.asList(480, 640), Arrays.asList(preview().getWidth(), preview().getHeight()));
        touch(ACTION_DOWN, 100, 200);
        touch(ACTION_UP, 100, 200);
        assertEquals(GONE, view(camera_bottom_bar).getVisibility());
        touch(ACTION_DOWN, 100, 200);
        touch(ACTION_UP, 100, 200);
        assertEquals(VISIBLE, view(camera_bottom_bar).getVisibility());
        // fingers 100 px apart move to 200 px apart: twice the size, so the picture covers the band above it
        View photoView = view(homepage_camera_photoview);
        int band = drawn(photoView, photoView.getWidth() / 2, 2);
        touch(ACTION_DOWN, 100, 200);
        touch(ACTION_POINTER_DOWN | SECOND, 100, 200, 200, 200);
        touch(ACTION_MOVE, 50, 200, 250, 200);
        touch(ACTION_POINTER_UP | SECOND, 50, 200, 250, 200);
        touch(ACTION_UP, 50, 200);
        assertEquals(2.0, Constant.CAMERA_SCALING, 0.01);
        assertNotEquals(band, drawn(photoView, photoView.getWidth() / 2, 2));
        Rig.run(1100); // a drag within a second of a pinch is ignored
        touch(ACTION_DOWN, 100, 200);
        touch(ACTION_MOVE, 150, 230);
        touch(ACTION_UP, 150, 230);
        // The drag of (50, 30) px becomes the offsets one for one.
        assertEquals(Arrays.asList(50f, 30f), Arrays.asList(Constant.roateX, Constant.roateY));
    }

    @Test
    public void photoWatermarkThumbnailAndFailedSave() throws Exception {
        open(false, false); // no frame has come yet: the save fails
        ImageView thumb = (ImageView) view(camera_save_data);
        click(camera_take_action);
        waitFor(() -> view(camera_take_action).isEnabled());
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved("").size());
        int defaultThumb = drawn(thumb);
        Rig.frames(3, 640, 480);
        waitFor(() -> preview() != null);
        File photo = takePhoto();
        assertEquals(photo.getPath(), new SpUtils(home).getString(Constant.LAST_SAVE_PATH, ""));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(watermark(photo) > 50);
        // The centre of the 480x640 photo.
        int colour = BitmapFactory.decodeFile(photo.getPath()).getPixel(240, 320);
        // So that the thumbnail matching it below cannot be the default image.
        assertFalse(near(defaultThumb, colour));
        waitFor(() -> near(drawn(thumb), colour));
        new SpUtils(home).putBoolean(Constant.TIME_STAMP, false);
        assertEquals(0, watermark(takePhoto()));
    }

    @Test
    public void recordVideoAndPullTheDeviceOutWhileRecording() throws Exception {
        open(false, true);
        click(camera_take_action_show);
        assertEquals(VISIBLE, view(camera_take_recode_time).getVisibility());
        // Run here rather than through click(), so that start is taken just before the click.
        Rig.run(600);
        long start = System.currentTimeMillis();
        view(camera_take_action).performClick();
        assertNotNull(view(camera_take_recode_dot).getAnimation());
        for (int id : new int[]{camera_save_data, camera_take_action_show, homepage_setting_rl}) {
            assertEquals(GONE, view(id).getVisibility());
        }
        waitFor(() -> text(camera_take_recode_time).equals("00:00:02"));
        // 1900 leaves 100 ms slack; an earlier 00:00:02 would mean counting from 1.
        assertTrue(System.currentTimeMillis() - start >= 1900); // the label counts the seconds from 0
        click(camera_take_action);
        long recorded = System.currentTimeMillis() - start;
        assertEquals(VISIBLE, view(camera_save_data).getVisibility());
        assertEquals("00:00:00", text(camera_take_recode_time));
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saved("").size());
        File video = new File(AppPathInfo.getSaveCameraDataPath(), saved(".mp4").get(0));
        assertEquals(video.getPath(), new SpUtils(home).getString(Constant.LAST_SAVE_PATH, ""));
        // the video lasts as long as it was recorded, however many frames the encoder kept
        double ratio = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTrack().getMeta()
                .getTotalDuration() * 1000 / recorded;
        assertTrue("length / recorded time = " + ratio, ratio > 0.6 && ratio < 1.5);
        // the device pulled out while recording: the recording stops and is kept, the start page comes back
        click(camera_take_action);
        Rig.run(1000);
        device.removeDevice();
        waitFor(() -> saved(".mp4").size() == 2);
        assertFalse(Constant.IS_RECODER_VIDEO);
        assertEquals(InitFrameActivity.class.getName(), started());
        Rig.run(1500); // the running time stops with the recording
        assertEquals("00:00:00", text(camera_take_recode_time));
        assertEquals(VISIBLE, view(camera_save_data).getVisibility());
    }

    @Test
    public void rotateAndResolution() throws Exception {
        open(false, true);
        // Each click adds 90: 90, 180, 270, then 0. At 180 the preview is 640 wide again.
        click(camera_screen_change);
        assertEquals(180f, Constant.CAMERA_ROTATE, 0);
        waitFor(() -> preview().getWidth() == 640);
        click(camera_screen_change);
        waitFor(() -> preview().getWidth() == 480);
        click(camera_screen_change);
        assertEquals(0f, Constant.CAMERA_ROTATE, 0);
        click(camera_take_more_resolution);
        PopupWindow popup = shadowOf(Rig.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(pop_resolution_lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.addAll(Rig.texts(list.getChildAt(i)));
            rows.add(list.getChildAt(i).findViewById(iv_SADialog_item).getVisibility() == VISIBLE ? "*" : "");
        }
        assertEquals(Arrays.asList("640x480", "*", "1280x720", "", "1920x1080", ""), rows);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(popup.isShowing());
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()) && preview().getWidth() == 1280);
        Bitmap photo = BitmapFactory.decodeFile(takePhoto().getPath());
        assertEquals(Arrays.asList(1280, 720), Arrays.asList(photo.getWidth(), photo.getHeight()));
        // the phone turned: the page is laid out again and still listens once, to this app alone
        home.changeLandOrPortrait();
        List<ShadowApplication.Wrapper> receivers = new ArrayList<>(shadowOf(Rig.app()).getRegisteredReceivers());
        // Only receivers declared inside HomepageActivity count.
        receivers.removeIf(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() != HomepageActivity.class);
        assertEquals(1, receivers.size());
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receivers.get(0).flags & Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void deviceKeysZoomAndTemperature() throws Exception {
        open(false, true);
        // the frame's white bar lies in the preview's top right corner until the zoom crops it away
        assertTrue(near(preview().getPixel(470, 10), Color.WHITE));
        // Each press adds 1.0X up to 5.0X; the next press goes back to 1.0X.
        for (String label : new String[]{"2.0X", "3.0X", "4.0X", "5.0X"}) {
            device.pressZoomKey();
            waitFor(() -> label.equals(text(homepage_ratio_tv)));
        }
        waitFor(() -> !near(preview().getPixel(470, 10), Color.WHITE));
        device.pressZoomKey();
        waitFor(() -> "1.0X".equals(text(homepage_ratio_tv)));
        synchronized (device) { // both keys before one frame: each reaches a frame of its own, in order
            device.pressShutterKey();
            device.pressRecordKey();
        }
        waitFor(() -> saved(".jpeg").size() == 1 && Constant.IS_RECODER_VIDEO);
        assertEquals(VISIBLE, view(camera_take_recode_time).getVisibility());
        device.pressShutterKey(); // ignored while recording
        Rig.run(1500);
        device.pressRecordKey();
        waitFor(() -> saved(".mp4").size() == 1);
        // Still one photo: the shutter key did nothing while recording.
        assertEquals(1, saved(".jpeg").size());
        TextView temperature = (TextView) view(camera_temperature);
        device.reportTemperature(79);
        waitFor(() -> "79 °C".equals(text(camera_temperature)));
        assertEquals(Color.WHITE, temperature.getCurrentTextColor());
        assertNull(temperature.getAnimation());
        // 79 stays white and still; from 80 the label turns red and animates.
        device.reportTemperature(80);
        waitFor(() -> "80 °C".equals(text(camera_temperature)));
        assertEquals(Color.RED, temperature.getCurrentTextColor());
        assertNotNull(temperature.getAnimation());
    }

    @Test
    public void guideThenThumbnailSettingsAndBack() throws Exception {
        open(true, true);
        controller.pause().resume(); // back from another app while the guide shows
        // While the guide shows, the settings click starts nothing.
        click(homepage_setting);
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(guide_view_click).performClick();
        assertNull(home.findViewById(guide_view_click));
        assertFalse(new SpUtils(home).getBoolean(Constant.APP_IS_FIRST_RUN, true));
        click(homepage_setting);
        assertEquals(SettingActivity.class.getName(), started());
        click(camera_save_data);
        assertEquals(FileShowManagerActivity.class.getName(), started());
        // Back is consumed and shows the exit dialog instead of closing.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppExitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
