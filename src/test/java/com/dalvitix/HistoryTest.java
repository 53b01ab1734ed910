/*
 * Drives the history screens against the app's database. Rows are added through DatabaseHandler,
 * then HistoryActivity, MeasureDetails and UpdateActivity are built with Robolectric, and their
 * views, started intents and stored rows are checked. The online cases also use signIn and post
 * from AppTest to read the server's copy of a reading. Before each test, MainActivity is set up
 * once and the shared handler is opened; every helper writes through that handler.
 */
package com.dalvitix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.database.Heart_Rate;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.selrilin.ratemonitor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends AppTest {
    /**
     * Created fresh before each test; add and the assertions read and write the rows through it.
     */
    DatabaseHandler db;

    @Before
    public void main() {
        Robolectric.buildActivity(MainActivity.class).setup();
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    private String add(String bpm, String date, String month) {
        // Every added row has type "General", time "03:07 AM", feel "Happy", note "my note", sync
        // "0" and year 2026. Only the value, date and month vary.
        db.addBeat(bpm, "General", date, "03:07 AM", "Happy", "my note", "0", month, "2026");
        // The first element of mode 2 with empty filters is taken as the new row's id, so the
        // tests rely on that mode listing the row just added first.
        return db.getHeartBeat(2, "", "").get(0).id;
    }

    /**
     * Appends each view's text followed by '|'. For example, three ids give
     * "02/03/2026|General|81|", with a trailing bar.
     */
    private static String text(View v, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(((TextView) v.findViewById(id)).getText()).append('|');
        return s.toString();
    }

    private static List<Float> chart(HistoryActivity h) {
        List<Float> values = new ArrayList<>();
        // Collects the y values of the chart's data set in entry order.
        for (Entry e : ((LineChart) h.findViewById(R.id.chart)).getData().getDataSet().getEntries()) values.add(e.getVal());
        return values;
    }

    /**
     * A new activity is built on each call, so it loads whatever the database holds at that
     * moment.
     */
    private static HistoryActivity history() {
        return Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    // job 9: chart of the values, months with rounded averages, a month's rows opening the details
    @Test
    public void showsHistory() {
        HistoryActivity h = history();
        // With no rows yet, the placeholder text is shown and the chart is hidden.
        assertEquals(View.VISIBLE, h.findViewById(R.id.text).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.chart).getVisibility());
        add("75", "01/05/2026", "January");
        // A single value of 75 is plotted as [0, 75], so a lone reading gets a leading zero entry.
        assertEquals(List.of(0f, 75f), chart(history()));
        add("60", "01/20/2026", "January");
        String feb = add("81", "02/03/2026", "February");
        h = history();
        assertEquals(View.GONE, h.findViewById(R.id.text).getVisibility());
        // The values were added as 75, 60, 81 in date order, yet they are expected as 60, 75, 81,
        // that is, in ascending value.
        assertEquals(List.of(60f, 75f, 81f), chart(h));
        // Mode 1 returns one row per month.
        List<Heart_Rate> months = db.getHeartBeat(1, "", "");
        assertEquals(2, months.size());
        // Compared as sets, so this line does not fix the order of the months.
        assertEquals(Set.of("January", "February"), Set.of(months.get(0).month, months.get(1).month));
        ListView list = h.findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        // January averages (75 + 60) / 2 = 67.5, shown as 68, so the average is rounded.
        assertEquals("January 2026|Average: 68|", text(list.getAdapter().getView(0, null, list), R.id.heart_month, R.id.heart_avg));
        View month = list.getAdapter().getView(1, null, list);
        assertEquals("February 2026|Average: 81|", text(month, R.id.heart_month, R.id.heart_avg));
        // Each month row holds its own nested list with only that month's readings, here the
        // single February one.
        ListView rows = month.findViewById(R.id.list_values);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("02/03/2026|General|81|", text(row, R.id.txt_date, R.id.txt_feel, R.id.hear_beat));
        // Tapping the reading must start MeasureDetails with the row's id as the "id" extra.
        row.findViewById(R.id.result_layout).performClick();
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(MeasureDetails.class.getName(), i.getComponent().getClassName());
        assertEquals(feb, i.getStringExtra("id"));
    }

    private static MeasureDetails details(String id) {
        // Opens the details screen the way a history row does, passing only the row id.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MeasureDetails.class).putExtra("id", id);
        return Robolectric.buildActivity(MeasureDetails.class, i).setup().get();
    }

    private static void delete(MeasureDetails d) {
        // Chooses delete from the options menu, then confirms with the dialog's positive button.
        shadowOf(d).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the work posted by the deletion, and the navigation after it,
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // job 10: the row's details with its saved time; offline delete marks it and hides it from history
    @Test
    public void detailsAndOfflineDelete() {
        String id = add("75", "01/05/2026", "January");
        MeasureDetails d = details(id);
        // The heart-rate view is expected to show the value after a space, with "BPM" on a second
        // line.
        assertEquals("01/05/2026|General|Happy|my note|03:07 AM| 75\nBPM|",
                text(d.getWindow().getDecorView(), R.id.date_name, R.id.type_name, R.id.feel_name, R.id.note, R.id.time_name, R.id.heart_beat));
        // Clearing the active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        delete(d);
        // Offline, the row is kept but its sync is set to "2"; mode 3 reads it back by id.
        assertEquals("2", db.getHeartBeat(3, id, "").get(0).sync);
        // A row marked "2" no longer appears in the month query (mode 0) or in getHeartBeatMonth.
        assertTrue(db.getHeartBeat(0, "January", "2026").isEmpty());
        assertTrue(db.getHeartBeatMonth().isEmpty());
        // After deleting, the screen starts HistoryActivity and finishes itself.
        assertEquals(HistoryActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    // job 10: online and signed in, the row goes from the database and the server; one the server lacks is marked
    @Test
    public void onlineDelete() throws Exception {
        String user = signIn("tmeasure-delete@example.com");
        String id = add("75", "01/05/2026", "January");
        // Gives the server a copy whose local_id is the local row id, as a synced reading has.
        post("syncheartrate", "userid", user, "heartrate", "75", "local_id", id);
        MeasureDetails d = details(id);
        delete(d);
        // The server deletion is not done by the time delete returns, so the test waits for the
        // screen to finish.
        await(d::isFinishing);
        assertTrue(db.getHeartBeat(3, id, "").isEmpty());
        // The server copy is gone, and mode 3 shows the local row removed too.
        assertEquals("[]", post("getheartrate", "userid", user));
        // This reading was never posted, so the server lacks it; deleting it leaves the row marked
        // "2" as in the offline case.
        String unsent = add("80", "01/06/2026", "January");
        MeasureDetails d2 = details(unsent);
        delete(d2);
        await(d2::isFinishing);
        assertEquals("2", db.getHeartBeat(3, unsent, "").get(0).sync);
    }

    // job 11: edit shows the saved choices; the changes reach the database and the server
    @Test
    public void edit() throws Exception {
        String user = signIn("tmeasure-edit@example.com");
        String id = add("75", "01/05/2026", "January");
        post("syncheartrate", "userid", user, "heartrate", "75", "local_id", id);
        MeasureDetails d = details(id);
        shadowOf(d).clickMenuItem(R.id.action_edit);
        // UpdateActivity is built from the intent that the edit item started, so it receives the
        // same extras.
        Activity u = Robolectric.buildActivity(UpdateActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // The saved type, feel and note must be preselected on the edit screen.
        assertTrue(((CheckBox) u.findViewById(R.id.img_general)).isChecked());
        assertTrue(((CheckBox) u.findViewById(R.id.img_happy)).isChecked());
        EditText note = u.findViewById(R.id.ed_note);
        assertEquals("my note", note.getText().toString());
        // Switches the type to sleep and the feel to sad, changes the note, then saves with the
        // fab.
        u.findViewById(R.id.img_sleep).performClick();
        u.findViewById(R.id.img_sad).performClick();
        note.setText("nap");
        u.findViewById(R.id.fab).performClick();
        await(u::isFinishing);
        Heart_Rate r = db.getHeartBeat(3, id, "").get(0);
        // The stored type is compared with the lbl_sleep string resource, while the feel is
        // compared with the plain text "Sad".
        String sleep = u.getString(R.string.lbl_sleep);
        // A sync of "1" shows that the update also reached the server.
        assertEquals("75|" + sleep + "|Sad|nap|1", r.heart_beat + "|" + r.type + "|" + r.feel + "|" + r.note + "|" + r.sync);
        JSONObject s = new JSONArray(post("getheartrate", "userid", user)).getJSONObject(0);
        assertEquals("75|" + sleep + "|Sad|nap", s.getString("heart_rate") + "|" + s.getString("type") + "|" + s.getString("feel") + "|" + s.getString("note"));
    }
}
