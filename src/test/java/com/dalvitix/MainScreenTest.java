/*
 * Checks MainActivity's navigation. Each drawer item, bottom-bar icon and the settings menu item
 * must start its expected screen, and both measure entries must swap in a new MeasureFragment.
 * Exit and logout must finish the activity, and logout must also clear the signed-in user and the
 * stored readings.
 */
package com.dalvitix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.fragment.MeasureFragment;
import com.dalvitix.support.Utils;
import com.selrilin.ratemonitor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class MainScreenTest extends AppTest {
    static Menu menu(MainActivity m) {
        return ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Pops the next started activity, so each call consumes one intent. It throws a
     * NullPointerException if none was started.
     */
    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static Fragment shown(MainActivity m) {
        // Idles the main looper first so pending fragment transactions are committed before the
        // container is read.
        ShadowLooper.idleMainLooper();
        return m.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // job 6: drawer, bottom bar, options menu, exit when rated
    @Test
    public void navigation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ids and screens pair up by index; for example, index 5, img_info, must open
        // TipsActivity.
        int[] ids = {R.id.nav_history, R.id.nav_purchase, R.id.nav_instruction, R.id.nav_more,
                R.id.img_history, R.id.img_info, R.id.img_instruct, R.id.img_purchase};
        Class<?>[] screens = {HistoryActivity.class, ProductActivity.class, InstructionActivity.class, GalleryActivity.class,
                HistoryActivity.class, TipsActivity.class, InstructionActivity.class, ProductActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // The first four ids are drawer items and are triggered through the menu; the rest are
            // bottom-bar views and are clicked.
            if (i < 4) menu(main).performIdentifierAction(ids[i], 0);
            else main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(ActivitySettings.class.getName(), next(main));
        Fragment first = shown(main);
        menu(main).performIdentifierAction(R.id.nav_measure, 0);
        Fragment second = shown(main);
        main.findViewById(R.id.img_measure).performClick();
        // Both measure entries show a MeasureFragment, but each one a new instance, and the first
        // one shown differs from both.
        assertTrue(second instanceof MeasureFragment && shown(main) instanceof MeasureFragment);
        assertTrue(first != second && second != shown(main));
        // The logout item is hidden while no one is signed in.
        assertFalse(menu(main).findItem(R.id.nav_logout).isVisible());
        // IS_RATE is set first, and with it the exit item finishes the activity in this test.
        new Utils(main).setBoolean(Utils.IS_RATE, true);
        menu(main).performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(main.isFinishing());
    }

    // job 6: logout clears the user and the database
    @Test
    public void logout() throws Exception {
        signIn("tmain-logout@x.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseHandler db = new DatabaseHandler(main);
        // Any row will do here; the test only checks that it is gone after logout.
        db.addBeat("70", "1", "2026-01-02", "10:00 AM", "1", "", "1", "01", "2026");
        assertTrue(menu(main).findItem(R.id.nav_logout).isVisible());
        menu(main).performIdentifierAction(R.id.nav_logout, 0);
        Utils u = new Utils(main);
        assertFalse(u.getBoolean(Utils.IS_LOGIN));
        assertEquals("", u.getString(Utils.USER_ID));
        assertTrue(db.getHeartBeat(2, "", "").isEmpty());
        // After logout the welcome ChoiceActivity is started.
        assertEquals(ChoiceActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }
}
