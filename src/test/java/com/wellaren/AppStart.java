/*
 * Draws the laid-out window into an ARGB bitmap at the window's own size and writes it out as PNG.
 * The server is stopped in finally, so its port is freed even when drawing or writing fails.
 */
package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.wellaren.activity.MainActivity;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The app's start (README): the stub forum on the shipped config's port, then MainActivity under
 * Robolectric. Prints the screen's text and saves target/screenshot.png. Asserts nothing; not
 * part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ForumServer server = ForumServer.start(8089, Paths.get("stubs/forumserver/forum.json"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ForumTest.settle();
            View root = activity.getWindow().getDecorView();
            System.out.print(ForumTest.text(root));
            // The decor view has a size only because setup() made it visible and laid it out.
            // NATIVE graphics mode lets draw() produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
