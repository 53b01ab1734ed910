package com.dalvitix;

import static com.dalvitix.ScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.support.Utils;
import com.selrilin.ratemonitor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {
    static ActivitySettings settings(MainActivity m) {
        shadowOf(m).clickMenuItem(R.id.action_settings);
        return open(ActivitySettings.class, started(m, ActivitySettings.class));
    }

    static Preference row(ActivitySettings s, String key, boolean click) {
        ListView l = s.findViewById(android.R.id.list);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Preference p = (Preference) l.getAdapter().getItem(i);
            if (key.equals(p.getKey())) {
                if (click) {
                    l.performItemClick(null, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return p;
            }
        }
        throw new AssertionError(key);
    }

    // job 17: switch, login, link and pro rows while signed out
    @Test
    public void settings() {
        ActivitySettings s = settings(main());
        Utils u = new Utils(s);
        assertEquals(s.getString(R.string.lbl_login), row(s, "login", false).getTitle());
        assertTrue(u.getBoolean(Utils.HEALTH_NOTIFY));
        row(s, Utils.HEALTH_NOTIFY, true);
        assertFalse(u.getBoolean(Utils.HEALTH_NOTIFY));
        row(s, "login", true);
        started(s, LoginActivity.class);
        assertFalse(s.isFinishing());
        row(s, "facebook", true);
        assertEquals(s.getString(R.string.faceook_url), url(s));
        row(s, "notify", true);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_download).performClick();
        assertEquals(s.getString(R.string.pro_app_url), url(s));
        assertFalse(d.isShowing());
    }

    // job 17: signed in, the login row shows the user and logs out
    @Test
    public void logout() throws Exception {
        String id = signIn("tscreens-logout@example.com");
        MainActivity m = main();
        DatabaseHandler db = new DatabaseHandler(m);
        db.addBeat("72", "1", "2024-01-02", "10:00", "1", "n", "0", "1", "2024");
        ActivitySettings s = settings(m);
        Preference p = row(s, "login", false);
        assertEquals(s.getString(R.string.lbl_logout), p.getTitle());
        assertEquals("Ann tscreens-logout@example.com", p.getSummary());
        row(s, "login", true);
        Utils u = new Utils(s);
        assertFalse(u.getBoolean(Utils.IS_LOGIN));
        assertEquals("", u.getString(Utils.USER_ID));
        assertTrue(db.getHeartBeatMonth().isEmpty());
        started(s, LoginActivity.class);
        assertTrue(s.isFinishing() && m.isFinishing());
    }

    // rules of Utils: removePref keeps the switch and the rating, clearPref drops all
    @Test
    public void prefs() {
        Utils u = new Utils(RuntimeEnvironment.getApplication());
        u.setBoolean(Utils.IS_LOGIN, true);
        u.setString(Utils.USER_ID, "7");
        u.setString(Utils.FIRST_NAME, "Ann");
        u.setBoolean(Utils.HEALTH_NOTIFY, true);
        u.setBoolean(Utils.IS_RATE, true);
        assertEquals("Ann", u.getString(Utils.USER_NAME));
        u.removePref();
        assertFalse(u.getBoolean(Utils.IS_LOGIN));
        assertEquals("", u.getString(Utils.USER_ID) + u.getString(Utils.USER_NAME));
        assertTrue(u.getBoolean(Utils.HEALTH_NOTIFY) && u.getBoolean(Utils.IS_RATE));
        u.clearPref();
        assertFalse(u.getBoolean(Utils.HEALTH_NOTIFY) || u.getBoolean(Utils.IS_RATE));
    }
}
