package com.ixvovo.application.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvovo.application.Rig;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.photopreview.PhotoPreviewActivity;
import com.ixvovo.application.videoplay.VideoPlayerActivity;
import com.ixvovo.application.videoplay.handler.VlcPlayHandler;
import com.ixvovo.extreme.R;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Iterator;

/** The file manager, the photo preview and the video player, over files in the save folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {
    /** noon of 2026-03-10 and of the day before, in local time */
    private static final long NOON = new GregorianCalendar(2026, 2, 10, 12, 0).getTimeInMillis();
    private static final long DAY_BEFORE = new GregorianCalendar(2026, 2, 9, 12, 0).getTimeInMillis();

    /** The save folder starts and ends empty, whatever other classes left there. */
    @Before
    @After
    public void reset() throws Exception {
        // dir() has just created the folder, so there is a directory to list. Only its entries are
        // deleted.
        for (File file : dir().listFiles()) {
            file.delete();
        }
        Rig.unplug();
    }

    private static File dir() {
        File dir = new File(AppPathInfo.getSaveCameraDataPath());
        dir.mkdirs();
        return dir;
    }

    private static void photo(String name, long time) throws Exception {
        File file = new File(dir(), name);
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The * binds before the |, so the name's hash sets the colour and the top byte is forced
        // to 0xFF: every name gives its own fully opaque colour.
        new Canvas(bitmap).drawColor(0xFF000000 | name.hashCode() * 997);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set only after the stream is closed; the write itself would leave the current time. The
        // expected orders below follow these times, newest first.
        file.setLastModified(time);
    }

    /** An MP4 of frames / 10 seconds. */
    private static void video(String name, int frames, long time) throws Exception {
        File file = new File(dir(), name);
        // 10 frames per second: 10 frames last 1 s, 50 frames last 5 s.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
        for (int i = 0; i < frames; i++) {
            Picture picture = Picture.create(64, 48, ColorSpace.RGB);
            // i * 5 stays below 256 for up to 52 frames (51 * 5 = 255), so no two frames share a
            // level.
            Arrays.fill(picture.getPlaneData(0), (byte) (i * 5));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        // After finish(), for the same reason as in photo(): writing the file resets its time.
        file.setLastModified(time);
    }

    /** The start page's list shortcut, then the file manager it starts, loaded. */
    private static FileShowManagerActivity openFiles() {
        Rig.grantStorage();
        InitFrameActivity start = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
        click(start, R.id.init_frame_show_save_file);
        FileShowManagerActivity files = next(start, FileShowManagerActivity.class);
        // At most 100 rounds of Rig.run(100). It stops once the time grid has an adapter or the
        // nothing-saved note shows.
        for (int i = 0; i < 100 && files.mTimeGridview.getAdapter() == null && files.mNoDataSaved.getVisibility() != View.VISIBLE; i++) {
            Rig.run(100);
        }
        return files;
    }

    private static Intent started(Activity from, Class<?> type) {
        // Robolectric removes the intent from its queue here, so each start can be checked once.
        // With no start pending, getComponent() fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric only records a start, so the next activity is built from the recorded
        // intent.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Taps the cell of the visible grid that shows the file list's item. */
    private static void tap(FileShowManagerActivity files, int item) {
        GridView grid = files.mTimeGridview.getVisibility() == View.VISIBLE ? files.mTimeGridview : files.mGridview;
        Object node = InitCameraDataInstance.getInstance().getFileArray().get(item);
        // Only cells laid out now are searched; an item scrolled out of the grid fails the test.
        for (int i = 0; i < grid.getChildCount(); i++) {
            int cell = grid.getFirstVisiblePosition() + i;
            // Compared by identity: the grid's items must be the very nodes of the shared file
            // list.
            if (grid.getItemAtPosition(cell) == node) {
                grid.performItemClick(grid.getChildAt(i), cell, cell);
                Rig.run(200);
                return;
            }
        }
        throw new AssertionError("no cell shows item " + item);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Rig.run(300);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void confirmDelete(Activity activity) throws Exception {
        click(activity, R.id.file_bottom_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete the selected files?", ((TextView) dialog.findViewById(R.id.dialog_delete_title)).getText().toString());
        // the screen may be walking the file list (drawing it) while the delete thread runs; here
        // that thread runs while the main looper waits
        Iterator<FileNode> drawing = InitCameraDataInstance.getInstance().getFileArray().iterator();
        dialog.findViewById(R.id.dialog_bottom_button_ok).performClick();
        // Real time, not looper time: the delete thread gets half a second to run while nothing on
        // the main looper runs.
        Thread.sleep(500);
        // With a fail-fast list such as ArrayList, this throws ConcurrentModificationException if
        // the delete thread changed this same list in place before the main looper ran. The list
        // must also hold at least one node, or next() throws NoSuchElementException.
        drawing.next();
        Rig.run(1000);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    private static String names() {
        String names = "";
        for (FileNode node : InitCameraDataInstance.getInstance().getFileArray()) {
            // Joined with spaces and trimmed; an empty list gives "".
            names += node.getmFileName() + " ";
        }
        return names.trim();
    }

    /** The share chooser's inner intent. */
    private static Intent shared(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** "title: delete share", the buttons' enabled states */
    private static String state(Activity files) {
        return text(files, R.id.app_topbar_center_text) + ": " + files.findViewById(R.id.file_bottom_delete).isEnabled()
                + " " + files.findViewById(R.id.file_bottom_share).isEnabled();
    }

    @Test
    public void fileManagerShowsTheDaysDeletesLeavesEditModeOpensFilesAndCloses() throws Exception {
        FileShowManagerActivity files = openFiles();
        assertEquals("No photos or videos yet", files.mNoDataSavedText.getText().toString());
        assertEquals(View.VISIBLE, files.mNoDataSaved.getVisibility());
        // Finished so that the next openFiles() builds a fresh manager that loads the four new
        // files.
        files.finish();
        photo("a.jpg", NOON);
        video("v.mp4", 10, NOON - 1000);
        photo("b.jpg", NOON - 2000);
        photo("c.jpg", DAY_BEFORE);
        files = openFiles();
        assertEquals("a.jpg v.mp4 b.jpg c.jpg", names());
        assertEquals(Arrays.asList("2026-03-10", "2026-03-09"), Rig.texts(files.mTimeGridview));
        click(files, R.id.file_manager_tool_change_show);
        assertEquals(View.GONE, files.mTimeGridview.getVisibility());
        assertEquals(4, files.mGridview.getChildCount());
        click(files, R.id.file_manager_tool_change_show);
        assertEquals(View.VISIBLE, files.mTimeGridview.getVisibility());

        click(files, R.id.app_topbar_right_image);
        tap(files, 0);
        assertEquals("1 selected: true true", state(files));
        confirmDelete(files);
        assertFalse(new File(dir(), "a.jpg").exists());
        assertEquals("v.mp4 b.jpg c.jpg", names());
        assertEquals("0 selected: false false", state(files));
        // In edit mode back is consumed and only leaves edit mode; the activity stays open.
        assertTrue(files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Files", text(files, R.id.app_topbar_center_text));
        assertEquals(View.GONE, files.findViewById(R.id.file_manager_bottom).getVisibility());
        assertFalse(files.isFinishing());

        // After a.jpg is gone the list is v.mp4 b.jpg c.jpg. Item 2 is c.jpg, the second photo, so
        // the preview gets position 1 among photos, not 2 in the whole list.
        tap(files, 2);
        assertEquals(1, started(files, PhotoPreviewActivity.class).getExtras().getInt("FILENODE_OPEN_POSITION"));
        // Item 0 is the only video, position 0 among videos.
        tap(files, 0);
        assertEquals(0, started(files, VideoPlayerActivity.class).getExtras().getInt("FILENODE_OPEN_POSITION"));
        // deleting the last files leaves the nothing-saved note
        click(files, R.id.app_topbar_right_image);
        // The left text selects everything (a second click clears, as the next test shows).
        click(files, R.id.app_topbar_left_text);
        confirmDelete(files);
        assertEquals(0, dir().list().length);
        assertEquals(View.VISIBLE, files.mNoDataSaved.getVisibility());
        assertEquals(0, files.mTimeGridview.getAdapter().getCount());
        Rig.app().sendBroadcast(new Intent("DeviceInsert"));
        Rig.run(200);
        assertTrue(files.isFinishing());
    }

    @Test
    public void selectionSetsTheCountAndWhetherDeleteAndShareWork() throws Exception {
        photo("p1.jpg", NOON);
        photo("p2.jpg", NOON - 1000);
        video("v1.mp4", 5, NOON - 2000);
        FileShowManagerActivity files = openFiles();
        click(files, R.id.app_topbar_right_image);
        assertEquals("0 selected: false false", state(files));
        // Times NOON, -1 s and -2 s give p1 p2 v1, so item 2 is the video.
        tap(files, 2);
        assertEquals("1 selected: true true", state(files));
        click(files, R.id.file_bottom_share);
        assertEquals("video/*", shared(files).getType());
        tap(files, 0);
        // The count still rises, but share turns off as soon as photos and videos are mixed.
        assertEquals("a photo and a video can't be shared together", "2 selected: true false", state(files));
        click(files, R.id.app_topbar_left_text);
        assertEquals("3 selected: true false", state(files));
        click(files, R.id.app_topbar_left_text);
        assertEquals("0 selected: false false", state(files));
        tap(files, 0);
        tap(files, 1);
        assertEquals("2 selected: true true", state(files));
        click(files, R.id.file_bottom_share);
        Intent photos = shared(files);
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " image/*", photos.getAction() + " " + photos.getType());
        assertEquals(2, photos.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Cancel clears the selection; back in edit mode nothing is selected
        click(files, R.id.app_topbar_right_text);
        click(files, R.id.app_topbar_right_image);
        click(files, R.id.file_bottom_share);
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        assertEquals(3, dir().list().length);
        // closed by DeviceInsert with a video selected: the next file manager starts with no selection
        tap(files, 2);
        Rig.app().sendBroadcast(new Intent("DeviceInsert"));
        files = openFiles();
        click(files, R.id.app_topbar_right_image);
        tap(files, 0);
        // Share enabled with one item selected shows that the video tapped before the broadcast is
        // no longer selected. Otherwise this would read "2 selected: true false".
        assertEquals("1 selected: true true", state(files));
    }

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The thumbnail under the strip's middle. */
    private static int middleThumb(ViewGroup strip) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            if (child.getLeft() <= strip.getWidth() / 2 && child.getRight() > strip.getWidth() / 2) {
                return i;
            }
        }
        return -1;
    }

    private static String bars(Activity preview) {
        return preview.findViewById(R.id.photo_preview_topbar).getVisibility() + " " + preview.findViewById(R.id.photo_preview_bottombar).getVisibility();
    }

    @Test
    public void photoPreviewFollowsTheStripTogglesTheBarsSharesAndDeletes() throws Exception {
        for (int i = 0; i < 14; i++) {
            photo(String.format("p%02d.jpg", i), NOON - i * 1000L);
        }
        FileShowManagerActivity files = openFiles();
        tap(files, 6);
        PhotoPreviewActivity preview = next(files, PhotoPreviewActivity.class);
        Rig.run(1000);
        ViewPager pager = preview.findViewById(R.id.photo_preview_viewpage);
        ViewGroup strip = preview.findViewById(R.id.photo_preview_horizontal);
        assertEquals("p06.jpg", text(preview, R.id.photo_preview_filename));
        assertEquals(6, middleThumb(strip));
        // 9 thumbnails fit: a drag of the strip picks the one in the middle (the first whole one + 4)
        int step = strip.getChildAt(1).getWidth();
        int x = 250;
        touch(strip, MotionEvent.ACTION_DOWN, x);
        while (x > 250 - 2 * step) {
            x -= 5;
            touch(strip, MotionEvent.ACTION_MOVE, x);
        }
        // Moves on until child 0's left edge falls on a multiple of step. For step 100 and left
        // -230: -230 % 100 is -30, (100 - 30) % 100 is 70, and 70 px more puts the edge at -300.
        // An edge already on a multiple gives (100 + 0) % 100, so it moves 0.
        x -= (step + strip.getChildAt(0).getLeft() % step) % step;
        touch(strip, MotionEvent.ACTION_MOVE, x);
        assertEquals(8, middleThumb(strip));
        touch(strip, MotionEvent.ACTION_UP, x);
        Rig.run(2000);
        assertEquals(8 + " " + 8, pager.getCurrentItem() + " " + middleThumb(strip));
        assertEquals("p08.jpg", text(preview, R.id.photo_preview_filename));
        // the strip has centred that photo: a short drag that leaves it in the middle keeps it
        touch(strip, MotionEvent.ACTION_DOWN, x);
        touch(strip, MotionEvent.ACTION_MOVE, x + 20);
        // Ends 5 px from where it began, so the strip settles back on photo 8.
        touch(strip, MotionEvent.ACTION_MOVE, x + 5);
        touch(strip, MotionEvent.ACTION_UP, x + 5);
        Rig.run(2000);
        assertEquals(8 + " " + 8, pager.getCurrentItem() + " " + middleThumb(strip));
        // a thumbnail near the start opens although the strip can't bring it to the middle
        strip.getChildAt(1).findViewById(R.id.photo_preview_thumb).performClick();
        Rig.run(2000);
        assertEquals("p01.jpg", text(preview, R.id.photo_preview_filename));
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.photo_preview_thumb_big).getVisibility());

        View photo = pager.getChildAt(0).findViewById(R.id.photo_preview);
        photo.performClick();
        assertEquals(View.GONE + " " + View.GONE, bars(preview));
        photo.performClick();
        assertEquals(View.VISIBLE + " " + View.VISIBLE, bars(preview));
        click(preview, R.id.file_bottom_share);
        Intent share = shared(preview);
        assertEquals(Intent.ACTION_SEND + " image/*", share.getAction() + " " + share.getType());
        confirmDelete(preview);
        assertFalse(new File(dir(), "p01.jpg").exists());
        assertEquals(13, InitCameraDataInstance.getInstance().getFilePhototArray().size());
        assertEquals(13, strip.getChildCount());
        // Deleting the open photo moves the preview to the next, older one.
        assertEquals("p02.jpg", text(preview, R.id.photo_preview_filename));
    }

    @Test
    public void videoPlayerPlaysPausesSeeksAndEnds() throws Exception {
        video("clip.mp4", 50, NOON);
        photo("shot.jpg", NOON - 1000);
        FileShowManagerActivity files = openFiles();
        tap(files, 0);
        VideoPlayerActivity player = next(files, VideoPlayerActivity.class);
        assertEquals("clip.mp4", text(player, R.id.video_player_title));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.video_player_surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // After 1.3 s the position reads 1 s: the label drops the fraction.
        Rig.run(1300);
        assertEquals("00:00:05", text(player, R.id.video_player_length));
        assertEquals("00:00:01", text(player, R.id.video_player_position));
        SeekBar seekBar = player.findViewById(R.id.video_player_seekbar);
        click(player, R.id.video_player_play);
        Rig.run(1100);
        int paused = seekBar.getProgress();
        Rig.run(1500);
        assertEquals("paused", paused, seekBar.getProgress());
        // a touch at 90 % of the bar seeks there
        float at = seekBar.getPaddingLeft() + 0.9f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        touch(seekBar, MotionEvent.ACTION_DOWN, at);
        touch(seekBar, MotionEvent.ACTION_UP, at);
        Rig.run(1100);
        assertEquals("00:00:04", text(player, R.id.video_player_position));
        click(player, R.id.video_player_play);
        // At most 50 rounds of 100 ms, enough for the 5 s clip.
        for (int i = 0; i < 50 && seekBar.getProgress() < seekBar.getMax(); i++) {
            Rig.run(100);
        }
        assertEquals("00:00:05", text(player, R.id.video_player_position));
        assertEquals(seekBar.getMax(), seekBar.getProgress());
        click(player, R.id.video_player_back);
        assertTrue(player.isFinishing());

        // a player handler of the same views: the chosen view mode is reported back, and a second
        // play request while the first video plays does not keep its event thread from ending
        int[] mode = {-1};
        Handler reports = new Handler(Looper.getMainLooper(), msg -> {
            // Only messages with what 15 are recorded; every message is consumed.
            if (msg.what == 15) {
                mode[0] = msg.arg1;
            }
            return true;
        });
        // Taken before openVideo, so event threads from earlier steps don't count.
        long threads = eventThreads();
        String path = new File(dir(), "clip.mp4").getPath();
        VlcPlayHandler handler = new VlcPlayHandler(null, player.findViewById(R.id.video_player_frame),
                player.findViewById(R.id.video_player_surface), reports, path, player);
        handler.openVideo(path);
        Rig.run(300);
        handler.openVideo(path);
        handler.videoViewMode(3);
        Rig.run(300);
        assertEquals(3, mode[0]);
        handler.destory();
        // Up to 3 s for every event thread the handler started, including the first play's, to
        // end.
        Rig.waitFor(() -> eventThreads() == threads, 3000);
    }

    private static long eventThreads() {
        // Counted by thread name, live threads only.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("event handler thread")).count();
    }
}
