/*
 * Single Robolectric test that launches the app against the replacement server, waits for the
 * first screen, prints its visible texts and saves a PNG of it.
 */
package com.cyvotec.host;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start (README): the replacement server on 127.0.0.1, MainFragmentActivity launched by its launcher intent
 * as Android does, and what the screen then holds: its visible texts, printed, and a screenshot,
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Stops the server after the test, whether it passed or failed.
     */
    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void start() throws Exception {
        Host.startServer();
        MainFragmentActivity activity = Host.launch();
        // Passes once any visible TextView under the decor view shows text, or fails after 5
        // seconds.
        Host.waitFor("the first screen", 5000, () -> !Host.screen(activity).isEmpty());
        List<String> texts = Host.screen(activity);
        System.out.println("Replacement server: http://" + Host.server);
        System.out.println("The screen holds: " + texts);

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The drawing holds real pixels because the class runs in native graphics mode.
        root.draw(new Canvas(shot));
        // The target folder must already exist relative to the working directory, or opening the
        // stream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(texts.contains("회사 주소"));
    }
}
