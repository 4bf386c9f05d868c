package com.ixvovo.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (not run by default): mvn -B -q test -Dtest=StartExample -Ddevice.frames=stubs/frames
 * Plugs the stand-in device in, starts the launcher activity from the manifest, runs the main looper a few seconds,
 * prints the activity shown and its texts and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        Rig.grantStorage();
        // A later start: the first-run PDF guide (walked by StartPageTest) would cover the notices.
        new SpUtils(Rig.app()).putBoolean(Constant.APP_IS_FIRST_RUN_PDF, false);
        Rig.plugAccessory();
        // The launcher activity the manifest names; with none the next line throws.
        Intent launch = Rig.app().getPackageManager().getLaunchIntentForPackage(Rig.app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Gives the start page 3 s to find and attach the device.
        Rig.run(3000);
        Activity shown = controller.get();
        // Robolectric only records a started activity without launching it, so the next one is
        // built here by hand.
        Intent next = shadowOf(Rig.app()).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(nextClass, next).setup().get();
            // Gives the next page 2 s to settle before it is printed.
            Rig.run(2000);
        }
        System.out.println("Activity shown: " + shown.getClass().getName());
        System.out.println("Texts: " + Rig.texts(shown.getWindow().getDecorView()));
        System.out.println("Screen: " + Rig.screenshot(shown, "start").getAbsolutePath());
    }
}
