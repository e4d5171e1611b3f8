package com.eltavik.dailyscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.eltavik.dailyscreen.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): launches MainActivity as the app starts, under Robolectric,
 * and draws the first screen to target/first-screen.png (a 360 x 640 dp phone at xhdpi: 720 x 1280).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void firstScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The first-run guide comes up 400 ms after the home tab.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        assertTrue(png.length() > 0);
        System.out.println("First screen: " + png.getAbsolutePath());
        // The tabs leave the shared EventBus for the tests that run after this one.
        controller.pause().stop().destroy();
    }
}
