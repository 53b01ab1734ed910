/*
 * Simulates a camera measurement. measure() opens MainActivity, presses start, then feeds
 * synthetic preview frames whose brightness follows a function of elapsed time. It advances the
 * main looper 40 ms after each frame. The pulse tests then check whether MeasureActivity was
 * started with a value and what status is shown. The save tests build MeasureActivity directly
 * with a value of "72" and check the stored row, its sync flag and the server copy.
 */
package com.dalvitix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.database.Heart_Rate;
import com.dalvitix.fragment.MeasureFragment;
import com.selrilin.ratemonitor.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.IntToDoubleFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

public class MeasureTest extends AppTest {
    /**
     * ms is the simulated duration, and red maps milliseconds since the first frame to a red
     * level.
     */
    private static MainActivity measure(int ms, IntToDoubleFunction red) {
        // These static fields outlive a test, so they are cleared before every run.
        MeasureFragment.camera = null;
        MeasureFragment.wakeLock = null;
        MeasureFragment.mPlayer = null;
        // Registers a back-facing camera for the fragment to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Camera c = MeasureFragment.camera;
        Camera.Parameters p = c.getParameters();
        // With a 64x48 preview, each frame is 64 * 48 * 3 / 2 = 4608 bytes. That is a 3072-byte
        // luma plane followed by 1536 bytes of chroma.
        p.setPreviewSize(64, 48);
        c.setParameters(p);
        long first = SystemClock.elapsedRealtime();
        // Stops early once MeasureFragment.camera becomes null, as it is after a successful
        // reading.
        for (int t = 0; t < ms && MeasureFragment.camera != null; t += 40) {
            byte[] f = new byte[64 * 48 * 3 / 2];
            // Chroma bytes of 128 are neutral, so only the luma carries the signal.
            Arrays.fill(f, (byte) 128);
            // Luma is 16 + red * 1024 / 1192 in integer arithmetic, which undoes the common 1192 *
            // (Y - 16) / 1024 scaling. For example, red 190 gives 16 + 194560 / 1192 = 16 + 163 =
            // 179.
            Arrays.fill(f, 0, 64 * 48, (byte) (16 + Math.round(red.applyAsDouble((int) (SystemClock.elapsedRealtime() - first)) * 1024 / 1192)));
            shadowOf(c).invokePreviewCallback(f);
            // Advancing the clock by 40 ms per frame gives 25 frames a second of simulated time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        return main;
    }

    private static Intent started(Activity a, Class<?> c) {
        Intent i;
        // Discards started intents until one targets class c; it returns null if none does.
        while ((i = shadowOf(a).getNextStartedActivity()) != null
                && (i.getComponent() == null || !i.getComponent().getClassName().equals(c.getName()))) ;
        return i;
    }

    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_status)).getText().toString();
    }

    // job 7: a 72-a-minute red pulse gives MeasureActivity about 72 BPM
    @Test
    public void measuresPulse() {
        // The red level swings between 170 and 210 with a period of 60000 / 72 ≈ 833 ms, about 24
        // beats in 20 s. The result may differ from 72 by up to 5.
        MainActivity main = measure(20000, t -> 190 + 20 * Math.sin(2 * Math.PI * t * 72 / 60000));
        assertNull(MeasureFragment.camera);
        assertEquals(72, Integer.parseInt(started(main, MeasureActivity.class).getStringExtra("value")), 5);
    }

    // job 7: dark frames restart the count, a steady light counts no beats: nothing is handed on
    @Test
    public void noPulseStartsNothing() {
        // Pulse for 0–8 s, dark (20) for 8–9 s, pulse again for 9–17 s, then dark to the end. The
        // run ends on dark frames, so the status asks to cover the lens.
        MainActivity main = measure(18000, t -> t < 8000 || t >= 9000 && t < 17000 ? 190 + 20 * Math.sin(2 * Math.PI * t * 72 / 60000) : 20);
        assertEquals(main.getString(R.string.lbl_cover_lens), status(main));
        assertNull(started(main, MeasureActivity.class));
        // A steady 190 gives no beats: the status stays empty and the camera stays open.
        main = measure(18000, t -> 190);
        assertEquals("", status(main));
        assertNotNull(MeasureFragment.camera);
        assertNull(started(main, MeasureActivity.class));
    }

    private static MeasureActivity save() {
        // The value arrives as a string extra, as the measure screen passes it on.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MeasureActivity.class).putExtra("value", "72");
        MeasureActivity a = Robolectric.buildActivity(MeasureActivity.class, i).setup().get();
        a.findViewById(R.id.img_general).performClick();
        a.findViewById(R.id.img_happy).performClick();
        ((EditText) a.findViewById(R.id.ed_note)).setText("after run");
        a.findViewById(R.id.fab).performClick();
        return a;
    }

    private static String row(Heart_Rate r) {
        return r.heart_beat + "|" + r.type + "|" + r.feel + "|" + r.note + "|" + r.sync;
    }

    // job 8: signed out, the row is stored unsynced and the screen closes
    @Test
    public void savesSignedOut() {
        MeasureActivity a = save();
        // The value is stored as "072", zero-padded to three digits. Signed out, the row keeps
        // sync "0".
        assertEquals("072|General|Happy|after run|0", row(new DatabaseHandler(a).getHeartBeat(2, "", "").get(0)));
        assertTrue(a.isFinishing());
        // opened without a value, the screen still opens
        assertFalse(Robolectric.buildActivity(MeasureActivity.class).setup().get().isFinishing());
    }

    // job 8: signed in and online, the row reaches the server and is marked synced
    @Test
    public void savesAndSyncsSignedIn() throws Exception {
        String user = signIn("tmeasure-save@example.com");
        MeasureActivity a = save();
        // The upload is not done by the time the click returns, so the test waits for the screen
        // to finish.
        await(a::isFinishing);
        Heart_Rate r = new DatabaseHandler(a).getHeartBeat(2, "", "").get(0);
        assertEquals("072|General|Happy|after run|1", row(r));
        JSONObject s = new JSONArray(post("getheartrate", "userid", user)).getJSONObject(0);
        // The server's date, time, month and year must equal the local row's own.
        assertEquals(r.date + "|" + r.time + "|" + r.month + "|" + r.year + "|072|General|Happy|after run",
                s.getString("date") + "|" + s.getString("time") + "|" + s.getString("month") + "|" + s.getString("year")
                        + "|" + s.getString("heart_rate") + "|" + s.getString("type") + "|" + s.getString("feel") + "|" + s.getString("note"));
    }

    // job 8: signed in but offline, the row stays unsynced for later and the screen closes
    @Test
    public void savesOfflineUnsynced() throws Exception {
        String user = signIn("tmeasure-offline@example.com");
        // Removes the active network before saving, so the app sees the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MeasureActivity a = save();
        assertTrue(a.isFinishing());
        assertEquals("0", new DatabaseHandler(a).getHeartBeat(2, "", "").get(0).sync);
        // The server received nothing for this user.
        assertEquals("[]", post("getheartrate", "userid", user));
    }
}
