/*
 * Launches whatever activity the manifest marks as launcher, under Robolectric on a landscape
 * 800x480 dp screen with native graphics. It draws the activity's whole window into a PNG file
 * under target, then checks that the start button is visible and the file is not empty.
 */
package com.melrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the manifest's launcher activity through create, start and resume on a landscape
 * screen, and writes what it shows to target/start.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test follows the manifest
        // instead of naming an activity class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loads the class by its name; this unchecked cast is the reason for the warning
        // suppression.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the decor view has been laid out and
        // has a size.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View decor = activity.getWindow().getDecorView();
        // Draws the whole window, decor included, into an ARGB bitmap of the decor view's size.
        // Native graphics mode makes these real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // For PNG, which is lossless, the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        // A non-empty file shows that the bitmap was encoded and written.
        assertTrue(png.length() > 0);
        System.out.println("Started " + launcher.getSimpleName() + "; screen written to " + png.getAbsolutePath());
    }
}
