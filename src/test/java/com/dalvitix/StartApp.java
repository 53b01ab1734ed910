package com.dalvitix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The README's start: the stand-in server, then the launcher screen in Robolectric, drawn to target/screenshot.png. */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        ChoiceActivity activity = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        drawFrame(root, bitmap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drawFrame(root, bitmap);
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Server: " + System.getProperty("heartrate.base_link") + "  Screenshot: target/screenshot.png");
    }

    /** Draws one frame at the clock's time, as a renderer would, so the screen's opening animations run. */
    private static void drawFrame(View root, Bitmap bitmap) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
    }
}
