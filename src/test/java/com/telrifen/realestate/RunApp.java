/*
 * Starts the seeded backend on port 9000, lets Robolectric create, start and resume MainActivity
 * against it, then draws the window's decor view into an ARGB bitmap and saves it as
 * target/main-screen.png; the backend is stopped in finally, even when setup or drawing fails.
 */
package com.telrifen.realestate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/** The README's run command: the backend replacement and the launcher activity, with a screenshot of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(9000, "stubs/backend/seed.json");
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            BackendTest.waitFor(() -> true);
            View root = activity.getWindow().getDecorView();
            // The decor view must already be laid out by this point, because Bitmap.createBitmap
            // rejects a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            backend.stop();
        }
    }
}
