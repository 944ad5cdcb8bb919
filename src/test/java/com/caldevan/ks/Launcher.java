/*
 * Runs the app without a device by handing the nested Robolectric test to JUnitCore, which takes
 * MainActivity through its full start, drains the main looper and draws the window's decor view
 * into a PNG. main turns the JUnit result into the process exit code.
 */
package com.caldevan.ks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as the Android host does: Robolectric launches MainActivity through the
 * manifest, and the screen it shows is written to target/screen.png. Not a test.
 * Run: mvn test-compile exec:java -Dexec.mainClass=com.caldevan.ks.Launcher -Dexec.classpathScope=test
 */
public class Launcher {

    public static void main(String[] args) {
        // JUnitCore honours Host's RunWith, so the Robolectric Android environment exists only
        // inside that run.
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exits with 1 after printing any failure traces, so a calling script can tell that the
        // launch failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes the canvas draw real pixels, so the saved screen is not blank.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void launch() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the tasks queued during setup, such as layout, so the decor view has its final
            // size before it is measured.
            ShadowLooper.idleMainLooper();
            View screen = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so a window that was never laid out
            // fails the launch here.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("MainActivity shown; screen written to target/screen.png");
        }
    }
}
