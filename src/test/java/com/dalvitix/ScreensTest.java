/*
 * Walks through the app's remaining screens with Robolectric. It covers the welcome and tour
 * navigation, the auto-scrolling pager, the more-apps grid, instructions and tips with their
 * bottom-bar highlight, and the rating prompt on back. The started and url helpers each pop one
 * started intent and assert its target or its VIEW action. Their calls must therefore follow the
 * order in which the screens start activities.
 */
package com.dalvitix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitix.receiver.Config;
import com.dalvitix.support.AutoScrollViewPager;
import com.dalvitix.support.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selrilin.ratemonitor.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {
    /**
     * Background colour expected on a selected bottom-bar icon.
     */
    static final int BLUE = Color.parseColor("#03a9f4");

    /**
     * Asserts the target class and returns the intent, so the next screen can be built from it.
     */
    static Intent started(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static String url(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    /**
     * A null intent builds the activity with its default launch intent.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static MainActivity main() {
        return open(MainActivity.class, null);
    }

    /**
     * Throws a ClassCastException unless the background is a ColorDrawable.
     */
    static int bg(android.view.View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    // job 1: the welcome buttons, the push id
    @Test
    public void welcome() throws Exception {
        ChoiceActivity a = open(ChoiceActivity.class, null);
        a.findViewById(R.id.btn_login).performClick();
        started(a, LoginActivity.class);
        a.findViewById(R.id.btn_join).performClick();
        started(a, SignupActivity.class);
        a.findViewById(R.id.btn_skip).performClick();
        started(a, DemoActivity.class);
        Utils u = new Utils(a);
        // The push id is stored after registration finishes, so the test waits until it is
        // non-empty.
        await(() -> !u.getString(Utils.GCM_ID).isEmpty());
        // The stored id must equal what a fresh register call returns for the same sender id.
        assertEquals(GoogleCloudMessaging.getInstance(a).register(Config.GOOGLE_SENDER_ID), u.getString(Utils.GCM_ID));
        assertFalse(a.isFinishing());
        // Once logged in, the welcome screen forwards to MainActivity and finishes itself.
        u.setBoolean(Utils.IS_LOGIN, true);
        ChoiceActivity b = open(ChoiceActivity.class, null);
        started(b, MainActivity.class);
        assertTrue(b.isFinishing());
    }

    // job 2: the tour's pages, indicator, Skip and Join
    @Test
    public void tour() {
        ChoiceActivity c = open(ChoiceActivity.class, null);
        c.findViewById(R.id.btn_skip).performClick();
        DemoActivity d = open(DemoActivity.class, started(c, DemoActivity.class));
        AutoScrollViewPager p = d.findViewById(R.id.pager);
        // The tour has 3 pages, and setting the indicator to 2 must move the pager there.
        assertEquals(3, p.getAdapter().getCount());
        ((CirclePageIndicator) d.findViewById(R.id.indicator)).setCurrentItem(2);
        assertEquals(2, p.getCurrentItem());
        d.findViewById(R.id.btn_skip).performClick();
        started(d, MainActivity.class);
        // Skipping the tour starts MainActivity and finishes both the tour and the welcome screen.
        assertTrue(d.isFinishing() && c.isFinishing());
        // Opened without extras, Join closes the tour and starts no other screen.
        DemoActivity e = open(DemoActivity.class, null);
        e.findViewById(R.id.btn_join).performClick();
        assertTrue(e.isFinishing());
        assertNull(shadowOf(e).getNextStartedActivity());
    }

    // job 2: the pager turns on its timer and wraps to the first page
    @Test
    public void autoScroll() {
        AutoScrollViewPager p = open(DemoActivity.class, null).findViewById(R.id.pager);
        int[] pages = new int[4];
        // Each sample is taken before a 3000 ms step, so pages advance 0, 1, 2 and then wrap to 0.
        for (int i = 0; i < 4; i++) {
            pages[i] = p.getCurrentItem();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        assertArrayEquals(new int[] {0, 1, 2, 0}, pages);
    }

    // job 14: the more-apps grid and its links
    @Test
    public void moreApps() {
        GalleryActivity g = open(GalleryActivity.class, null);
        GridView grid = g.findViewById(R.id.gallery_list);
        String[] names = g.getResources().getStringArray(R.array.appname);
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView t = grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_name);
            assertEquals(names[i], t.getText().toString());
        }
        // Clicking position 1 must open applink[1] as a VIEW intent.
        grid.performItemClick(null, 1, 0);
        assertEquals(g.getResources().getStringArray(R.array.applink)[1], url(g));
    }

    // job 15: instructions, back clears the bottom-bar highlight
    @Test
    public void instructions() {
        MainActivity m = main();
        m.findViewById(R.id.img_instruct).performClick();
        // img_instruct is a static field of MainActivity, so the instructions screen can reach it
        // later.
        assertEquals(BLUE, bg(MainActivity.img_instruct));
        InstructionActivity a = open(InstructionActivity.class, started(m, InstructionActivity.class));
        assertEquals(a.getString(R.string.lbl_instruction_1), a.text_1.getText().toString());
        assertEquals(a.getString(R.string.lbl_instruction_2), a.text_2.getText().toString());
        // Back on the instructions screen makes the static bottom-bar view transparent again and
        // finishes the screen.
        a.onBackPressed();
        assertEquals(Color.TRANSPARENT, bg(MainActivity.img_instruct));
        assertTrue(a.isFinishing());
    }

    // job 16: tips list, back clears the bottom-bar highlight
    @Test
    public void tips() {
        MainActivity m = main();
        m.findViewById(R.id.img_info).performClick();
        assertEquals(BLUE, bg(MainActivity.img_info));
        TipsActivity a = open(TipsActivity.class, started(m, TipsActivity.class));
        ListView l = a.findViewById(R.id.tips_list);
        String[] tips = a.getResources().getStringArray(R.array.lbl_health_tips);
        assertEquals(tips.length, l.getAdapter().getCount());
        // The adapter's items are the raw tip strings.
        assertEquals(tips[0], l.getAdapter().getItem(0));
        a.onBackPressed();
        assertEquals(Color.TRANSPARENT, bg(MainActivity.img_info));
    }

    // job 20: back asks for a rating; leave finishes main, rate opens the store; once rated, a second back exits
    @Test
    public void rate() {
        MainActivity m = main();
        m.onBackPressed();
        // peek leaves the intent in place; it was started for a result with request code 1, and
        // started() pops it next.
        assertEquals(1, shadowOf(m).peekNextStartedActivityForResult().requestCode);
        Intent ask = started(m, RatingActivity.class);
        // Each RatingActivity shows its dialog as soon as it is set up; the negative button means
        // leave.
        RatingActivity no = open(RatingActivity.class, ask);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(no.isFinishing());
        // Leaving finishes the rating screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(no).getResultCode());
        // A second rating screen is built from the same intent. Its positive button opens the
        // store page and sets IS_RATE.
        RatingActivity yes = open(RatingActivity.class, ask);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(yes.getString(R.string.play_rate_url), url(yes));
        assertTrue(new Utils(m).getBoolean(Utils.IS_RATE));
        // Passing the leave result back to MainActivity makes it finish.
        shadowOf(m).receiveResult(ask, Activity.RESULT_OK, shadowOf(no).getResultIntent());
        assertTrue(m.isFinishing());
        MainActivity rated = main();
        // Once rated, the first back only shows a toast and starts nothing; the second back
        // finishes the activity.
        rated.onBackPressed();
        assertNull(shadowOf(rated).getNextStartedActivity());
        assertEquals("Press again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(rated.isFinishing());
        rated.onBackPressed();
        assertTrue(rated.isFinishing());
    }
}
