package com.dalvitix;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.database.Heart_Rate;
import com.dalvitix.support.Utils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class SyncTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Utils u = new Utils(app);
    final DatabaseHandler db = new DatabaseHandler(app);

    static void row(String id, String rate, String local) throws Exception {
        post("syncheartrate", "userid", id, "heartrate", rate, "type", "1", "date", "2026-03-04", "time", "09:15 AM",
                "feel", "2", "note", "calm", "month", "03", "year", "2026", "local_id", local);
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // job 6: first login downloads the user's rows
    @Test
    public void firstLoginDownloads() throws Exception {
        row(signIn("tmain-first@x.example"), "81", "7");
        u.setBoolean(Utils.FIRST_LOGIN, true);
        start();
        await(() -> !u.getBoolean(Utils.FIRST_LOGIN));
        List<Heart_Rate> rows = db.getHeartBeat(0, "03", "2026");
        assertEquals(1, rows.size());
        assertEquals("81", rows.get(0).getHeart_beat());
        assertEquals("calm", rows.get(0).getNote());
        assertEquals("1", rows.get(0).sync);
    }

    // job 6: a signed-in start sends unsent rows and pending deletes, and the main screen stays open
    @Test
    public void signedInStartSyncs() throws Exception {
        String id = signIn("tmain-sync@x.example");
        db.addBeat("66", "1", "2026-03-05", "08:00 AM", "1", "new", "0", "03", "2026");
        db.addBeat("99", "1", "2026-03-06", "08:00 AM", "1", "gone", "2", "03", "2026");
        row(id, "99", db.getHeartBeat(5, "", "").get(0).getId());
        MainActivity main = start();
        await(() -> db.getHeartBeat(4, "", "").isEmpty() && db.getHeartBeat(5, "", "").isEmpty());
        List<Heart_Rate> rows = db.getHeartBeat(0, "03", "2026");
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).sync);
        String onServer = post("getheartrate", "userid", id);
        assertTrue(onServer.contains("\"66\"") && !onServer.contains("\"99\""));
        assertFalse(main.isFinishing());
    }

    // job 6: the push id is sent once the permissions are granted, signed out by imei and signed in by userid
    @Test
    public void pushId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tmain-device");
        u.setString(Utils.GCM_ID, "push-alone");
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> "push-alone".equals(server.gcmId("tmain-device")));
        String id = signIn("tmain-gcm@x.example");
        u.setString(Utils.GCM_ID, "push-user");
        shadowOf(app).denyPermissions(CAMERA);
        MainActivity main = start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(3, asked.requestedPermissions.length);
        assertNull(server.gcmId(id));
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        await(() -> "push-user".equals(server.gcmId(id)));
    }
}
