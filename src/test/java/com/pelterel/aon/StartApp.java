/*
 * Starts the app once and reports the screen it reaches: the screen's class name, its visible
 * texts and a picture drawn with native graphics. The aon.start property chooses between a
 * signed-in subscriber, followed to SecondaryNumberListActivity, and a new user, followed to
 * QuickTourActivity. finish runs even when following fails.
 */
package com.pelterel.aon;

import android.app.Activity;

import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher intent against the server stand-in
 * on 127.0.0.1, prints the visible texts of the screen it reaches and writes target/start.png.
 * -Daon.start=subscriber starts as a subscriber the stand-in knows, with two numbers; otherwise
 * as a new user. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        try {
            Activity screen;
            if ("subscriber".equals(System.getProperty("aon.start"))) {
                run.subscriber("85261110001", "OTTI", "85290000001", "85290000002");
                run.launch();
                screen = run.follow(SecondaryNumberListActivity.class);
            } else {
                run.launch();
                // follow stops at the first QuickTourActivity, so no later screen of the sign-up
                // path is started.
                screen = run.follow(com.pelterel.aon.ui.setup.QuickTourActivity.class);
            }
            // One more idle lets the reached screen finish its posted work before its texts are
            // read.
            run.idle();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (String text : AppRun.visibleTexts(screen)) {
                System.out.println("  " + text);
            }
            // The path is relative to the working directory, and the target folder must already
            // exist.
            AppRun.png(screen, "target/start.png");
            System.out.println("Picture: target/start.png");
        } finally {
            run.finish();
        }
    }
}
