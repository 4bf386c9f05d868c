package com.ixvovo.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.jni.UStorageDeviceModule;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the host does around the app in tests: frames, the plugged device, permissions, the looper, screenshots. */
public final class Rig {
    private Rig() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes n JPEG frames of w x h, each a different solid colour with a white bar, and points device.frames at them. */
    public static File frames(int n, int w, int h) throws IOException {
        // A new directory on every call, so earlier frames never mix in.
        File dir = Files.createTempDirectory("frames").toFile();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        for (int i = 0; i < n; i++) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Read as (60 * i) % 200, so the red channel steps 40, 100, 160, 220, 80 and repeats
            // every 10 frames.
            canvas.drawColor(Color.rgb(40 + 60 * i % 200, 90, 160));
            // A white bar in the top-left corner, a quarter of the width and an eighth of the
            // height.
            canvas.drawRect(0, 0, w / 4f, h / 8f, paint);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "f" + i + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // StartPageTest.reset clears this property, so every test that needs frames calls this
        // first.
        System.setProperty("device.frames", dir.getAbsolutePath());
        return dir;
    }

    public static void grantStorage() {
        // Grants both the media and the older storage permissions, so any of these the app checks
        // is granted.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Plugs the stand-in device in as an accessory with permission (the host's part). */
    public static UsbAccessory plugAccessory() {
        UsbManager usbManager = (UsbManager) app().getSystemService(android.content.Context.USB_SERVICE);
        // StartPageTest.theUsersUsbGrantAttachesTheAccessory builds the same accessory by hand;
        // keep the two alike.
        UsbAccessory accessory = new UsbAccessory("Maker", "Borescope", "USB borescope", "1.0", "https://example.com", "1");
        shadowOf(usbManager).setAttachedUsbAccessory(accessory);
        shadowOf(usbManager).grantPermission(accessory);
        return accessory;
    }

    /**
     * Pulls the stand-in device out and forgets it, lets the start page hear it within this test, and stops the live
     * loop (one thread for the whole process, which spins on Robolectric's clock without a device), so the next test
     * starts with no device and a fresh loop.
     */
    public static void unplug() throws Exception {
        // Forgets the device before the module is destroyed, so the start page gets the pull-out.
        UStorageDeviceModule.getInstance().removeDevice();
        UStorageDeviceModule.getInstance().destoryUStorageDeviceModule();
        // Gives the start page 300 ms to hear the pull-out before the loop is stopped.
        run(300);
        LoopThreadRotation.getInstance().setRunning(false);
        // Waits at most 5 s for the loop thread to end.
        LoopThreadRotation.getInstance().join(5000);
        // Clears the singleton so the next getInstance builds a new loop; the field must keep the
        // name "instance" or this throws at run time.
        Field instance = LoopThreadRotation.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets worker threads run and the main looper follow for ms of real and looper time. */
    public static void run(long ms) {
        // Steps of 50 ms: ms 0 runs nothing and ms 120 runs three steps, 150 ms in all.
        for (long t = 0; t < ms; t += 50) {
            try {
                // Real sleep lets worker threads move on; idleFor then moves the main looper's
                // clock by the same step and runs what came due.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the app run until the condition holds (asked once a step, so it may take what it finds), failing after ms. */
    public static void waitFor(BooleanSupplier condition, long ms) {
        // Asked once before waiting, so a condition that already holds costs no time.
        boolean holds = condition.getAsBoolean();
        // Steps of 100 ms, so ms 250 may wait 300 ms.
        for (long t = 0; t < ms && !holds; t += 100) {
            run(100);
            holds = condition.getAsBoolean();
        }
        assertTrue("condition not met in " + ms + " ms", holds);
    }

    /** The texts of the visible TextViews (buttons included) under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Draws the activity's window into target/<name>.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1 x 1, because Bitmap.createBitmap throws on a zero width or height, as for a
        // window not laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; target must already exist or FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
