/*
 * Records one heart-rate reading with a chosen context and mood, saves it to the local database
 * and, for a logged-in user with a connection, also posts it to the server. The reading comes in
 * as the intent extra "value" and is shown in a disabled seek bar and a text view. Two groups of
 * checkboxes behave like radio groups through the shared onCheckedChanged handler: one fills mType
 * and the other fills mFeel. The floating button reads the note, stamps the current date, time,
 * month and year, and stores the row; then it either closes the screen or calls SyncDetails.
 * SyncDetails closes the screen only after a success message or a reply it cannot parse.
 */
package com.dalvitix;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.selrilin.ratemonitor.R;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.database.Heart_Rate;
import com.dalvitix.support.API;
import com.dalvitix.support.ConnectiveCheckingActivity;
import com.dalvitix.support.DialogUtils;
import com.dalvitix.support.LogUtils;
import com.dalvitix.support.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for check changes on all ten checkboxes itself, so onCheckedChanged must tell them apart
 * by view id.
 */
public class MeasureActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Heart rate as text: from the intent, padded to three digits, or a single space when the
     * activity starts with no extras; this string is what gets saved and synced.
     */
    String hBeat_value = "";
    /**
     * Mood text set by the mood checkboxes; it stays empty if none is ever checked, and unchecking
     * a box does not clear it.
     */
    String mFeel = "";
    String mNote = "";
    /**
     * Context label set from string resources by the context checkboxes; it keeps the last checked
     * value even after that box is unchecked.
     */
    String mType = "";
    TextView heart_rate;
    SeekBar seek_Bar;
    DatabaseHandler db;
    Utils util;
    EditText ed_note;
    ConnectiveCheckingActivity con;
    Typeface tf, tf1;
    Bundle extra;
    /**
     * Save counter for the interstitial; starting at 2 (even) makes the first save eligible to
     * show the ad.
     */
    int count = 2;
    public InterstitialAd interstitialAd;

    /**
     * The first five boxes pick the measurement context and the last five pick the mood; each
     * group keeps at most one box checked.
     */
    CheckBox img_general, img_sleep, img_before_workout, img_after_workout, img_max,
            img_sad, img_smile, img_wonder, img_confused, img_happy;

    TextView lbl_general, lbl_aftr_workout, lbl_bfre_workout, lbl_max, lbl_sleep;

    public AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen flags are set before setContentView, so the layout is inflated in a window
        // that already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.measure_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        util = new Utils(this);

        con = new ConnectiveCheckingActivity(this);

        // Builds a 50dp-high banner and adds it to banner_container, so the layout must contain a
        // LinearLayout with that id.
        adView = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adViewContainer.addView(adView);

        // Request an ad
        adView.loadAd();

        // Loaded here so it may be ready by the first save; the save handler reloads it whenever
        // it was not shown.
        interstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        // Load a new interstitial ad
        interstitialAd.loadAd();


        // Sends an analytics event named after the app, using the Utils helper.
        util.Analytics(getResources().getString(R.string.app_name));
        db = new DatabaseHandler(this);


        // Both font files must be in the assets folder; createFromAsset throws if either is
        // missing.
        tf = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
        tf1 = Typeface.createFromAsset(getAssets(), "AndroidClockMono-Light.ttf");


        img_general = (CheckBox) findViewById(R.id.img_general);
        img_sleep = (CheckBox) findViewById(R.id.img_sleep);
        img_before_workout = (CheckBox) findViewById(R.id.img_before_workout);
        img_after_workout = (CheckBox) findViewById(R.id.img_after_workout);
        img_max = (CheckBox) findViewById(R.id.img_max);

        img_happy = (CheckBox) findViewById(R.id.img_happy);
        img_smile = (CheckBox) findViewById(R.id.img_smile);
        img_wonder = (CheckBox) findViewById(R.id.img_wonder);
        img_sad = (CheckBox) findViewById(R.id.img_sad);
        img_confused = (CheckBox) findViewById(R.id.img_confused);

        lbl_general = (TextView) findViewById(R.id.lbl_general);
        lbl_aftr_workout = (TextView) findViewById(R.id.lbl_aftr_workout);
        lbl_bfre_workout = (TextView) findViewById(R.id.lbl_bfre_workout);
        lbl_max = (TextView) findViewById(R.id.lbl_max);
        lbl_sleep = (TextView) findViewById(R.id.lbl_sleep);


        img_general.setOnCheckedChangeListener(this);
        img_sleep.setOnCheckedChangeListener(this);
        img_before_workout.setOnCheckedChangeListener(this);
        img_after_workout.setOnCheckedChangeListener(this);
        img_max.setOnCheckedChangeListener(this);

        img_happy.setOnCheckedChangeListener(this);
        img_smile.setOnCheckedChangeListener(this);
        img_wonder.setOnCheckedChangeListener(this);
        img_sad.setOnCheckedChangeListener(this);
        img_confused.setOnCheckedChangeListener(this);

        ed_note = (EditText) findViewById(R.id.ed_note);

        // Extras are null when the activity starts without any, which the branch below handles.
        extra = getIntent().getExtras();

        heart_rate = (TextView) findViewById(R.id.heart_rate);
        seek_Bar = (SeekBar) findViewById(R.id.seek_Bar);
        // The seek bar only displays the reading; disabling it stops the user from dragging it.
        seek_Bar.setEnabled(false);


        lbl_general.setTypeface(tf);
        lbl_aftr_workout.setTypeface(tf);
        lbl_bfre_workout.setTypeface(tf);
        lbl_max.setTypeface(tf);
        lbl_sleep.setTypeface(tf);
        heart_rate.setTypeface(tf);
        ed_note.setTypeface(tf);

        // Expects "value" to be a decimal string; Integer.parseInt throws on anything else.
        if (extra != null) {

            hBeat_value = extra.getString("value");

            // Two-digit readings get a leading zero, so "72" becomes "072"; parseInt("072") still
            // yields 72, setting progress to 42, while "105" is left as is and gives progress 75.
            if (hBeat_value.length() == 2) {
                hBeat_value = "0" + hBeat_value;

            }
            // Seek bar range starts at 30 BPM
            seek_Bar.setProgress(Integer.parseInt(hBeat_value) - 30);
        } else {
            // With no extras a single space is shown and later saved as the heart rate.
            hBeat_value = " ";

        }
        heart_rate.setText(" " + hBeat_value + "\nBPM");


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Interstitial is shown on every other save
                if (interstitialAd.isAdLoaded() && count % 2 == 0) {
                    // Example: count is 2 on the first save, so a loaded ad shows; count 3 on the
                    // second save falls to the else branch and reloads. If the ad was not ready on
                    // an even count, the reload happens there as well and the next chance comes
                    // two saves later.
                    interstitialAd.show();
                } else {
                    interstitialAd.loadAd();
                }

                // Incremented on every save, whether the ad showed or not.
                count++;

                // Everything is read at click time, so edits to the note or the checkboxes up to
                // that moment are included.
                mNote = ed_note.getText().toString();
                // Date and time use English formats fixed to month/day/year and 12-hour time with
                // an AM/PM marker, so stored strings do not depend on the device language.
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                String mDate = df.format(new Date());
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                String currentTime = timeFormat.format(new Date());

                Calendar c = Calendar.getInstance();
                // Four or more M letters give the full month name; no locale is passed here, so
                // the name follows the device's default language, unlike the date and time above.
                SimpleDateFormat lmonth = new SimpleDateFormat("MMMMMMMMM");

                String current_month_name = lmonth.format(c.getTime());
                int current_year = c.get(Calendar.YEAR);


                // The row is stored locally first, so the reading is kept even when the sync below
                // is skipped or fails; the literal "0" goes with it, and after a successful sync
                // updatetable is called with this row's id and "1".
                db.addBeat(hBeat_value, mType, mDate, currentTime, mFeel,
                        mNote, "0", current_month_name, current_year + "");

                // The id of the first element of this list is sent to the server as local_id and
                // is also the id marked after a successful sync.
                List<Heart_Rate> hb = db.getHeartBeat(2, "", "");

                // Not logged in, or logged in but offline, closes the screen right away; only a
                // logged-in user with a connection waits on the network.
                if (util.getBoolean(Utils.IS_LOGIN)) {
                    if (con.getConnection()) {
                        SyncDetails(hb.get(0).getId(), hBeat_value
                                , mType, mDate, currentTime, mFeel,
                                mNote, current_month_name, current_year + "");

                    } else {
                        finish();

                    }
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * Posts one reading as a form to the sync endpoint and shows a progress dialog while waiting.
     * id is the local row id; it is sent as local_id and, on success, passed to db.updatetable
     * with "1".
     */
    public void SyncDetails(final String id, String heart_rate, String type, String date, String time, String feel, String note, String month, String year) {

        // Shown before the request is queued; both callback paths dismiss it.
        DialogUtils.showDialog(DialogUtils.DialogType.PROGRESS_DIALOG, this, getString(R.string.please_wait));
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder()
                .add("userid", util.getString(Utils.USER_ID))
                .add("heartrate", heart_rate)
                .add("type", type)
                .add("date", date)
                .add("time", time)
                .add("feel", feel)
                .add("note", note)
                .add("month", month)
                .add("year", year)
                .add("local_id", id)

                .build();
        Request request = new Request.Builder().url(API.API_SYNC_DATA).post(formBody).build();
        // enqueue runs the call on OkHttp's background thread, so the callbacks cannot touch views
        // or finish the activity without moving to the UI thread.
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                // Reads the whole body as text and trims whitespace before it is parsed as JSON.
                final String result = response.body().string().trim();

                if (result != null) {

                    // The JSON handling, database update and finish are posted to the UI thread,
                    // while the dismiss below runs right after this call on the background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                LogUtils.i("sync " + result);
                                JSONObject obj = new JSONObject(result);
                                // Only the exact message "Updated Successfully" marks the row and
                                // closes the screen; any other message leaves the activity open
                                // with the row unmarked.
                                if (obj.getString("message").equals("Updated Successfully")) {

                                    db.updatetable(id, "1");
                                    finish();

                                }


                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or has no "message" key, still
                                // closes the screen, and the row stays unmarked.
                                e.printStackTrace();
                                finish();
                            }
                        }
                    });
                }

                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, MeasureActivity.this);
            }

            @Override
            public void onFailure(Request request, IOException ioException) {
                // On a network failure the activity stays open with a snackbar, so the user can
                // tap save again; that stores another local row.
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, MeasureActivity.this);
                LogUtils.d("registerUser failure response", request + " " + ioException.getMessage());
                Utils.SnackBar(MeasureActivity.this, getString(R.string.no_internet), true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are released before the superclass teardown.
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // The connection check runs on each resume, but its result is not acted on.
        if (!con.getConnection()) {
        }
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes this screen instead of going to a parent activity.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {


        switch (v.getId()) {

            case R.id.img_general:

                LogUtils.i("img_general " + isChecked);
                if (isChecked) {

                    // The box is already checked when this runs, so setChecked(true) causes no
                    // second callback.
                    img_general.setChecked(true);
                    lbl_general.setVisibility(View.VISIBLE);
                    lbl_bfre_workout.setVisibility(View.GONE);
                    lbl_aftr_workout.setVisibility(View.GONE);
                    lbl_sleep.setVisibility(View.GONE);
                    lbl_max.setVisibility(View.GONE);
                    mType = getString(R.string.lbl_general);


                    // Unchecking each other context box re-enters this method with isChecked
                    // false, and that branch only hides that box's own label, which is already
                    // hidden above.
                    img_before_workout.setChecked(false);
                    img_after_workout.setChecked(false);
                    img_max.setChecked(false);
                    img_sleep.setChecked(false);
                } else {
                    // Unchecking only hides the label; mType keeps its value, so a save with no
                    // context box checked still stores the last choice.
                    lbl_general.setVisibility(View.GONE);
                }
                break;


            case R.id.img_before_workout:
                LogUtils.i("img_before_workout " + isChecked);
                if (isChecked) {

                    lbl_general.setVisibility(View.GONE);
                    lbl_bfre_workout.setVisibility(View.VISIBLE);
                    lbl_aftr_workout.setVisibility(View.GONE);
                    lbl_sleep.setVisibility(View.GONE);
                    lbl_max.setVisibility(View.GONE);
                    mType = getString(R.string.lbl_bfre_workout);

                    img_before_workout.setChecked(true);
                    img_general.setChecked(false);
                    img_after_workout.setChecked(false);
                    img_max.setChecked(false);
                    img_sleep.setChecked(false);
                } else {
                    lbl_bfre_workout.setVisibility(View.GONE);
                }
                break;

            // Same pattern as the other context boxes, except that mType is set before the labels
            // change.
            case R.id.img_sleep:

                if (isChecked) {
                    mType = getString(R.string.lbl_sleep);
                    lbl_general.setVisibility(View.GONE);
                    lbl_bfre_workout.setVisibility(View.GONE);
                    lbl_aftr_workout.setVisibility(View.GONE);
                    lbl_sleep.setVisibility(View.VISIBLE);
                    lbl_max.setVisibility(View.GONE);

                    img_sleep.setChecked(true);
                    img_before_workout.setChecked(false);
                    img_after_workout.setChecked(false);
                    img_max.setChecked(false);
                    img_general.setChecked(false);
                } else {
                    lbl_sleep.setVisibility(View.GONE);
                }
                break;


            case R.id.img_after_workout:

                if (isChecked) {
                    lbl_general.setVisibility(View.GONE);
                    lbl_bfre_workout.setVisibility(View.GONE);
                    lbl_aftr_workout.setVisibility(View.VISIBLE);
                    lbl_sleep.setVisibility(View.GONE);
                    lbl_max.setVisibility(View.GONE);

                    img_after_workout.setChecked(true);
                    // The string resource used here is lbl_aft_workout, not the lbl_aftr_workout
                    // id used for the label view.
                    mType = getString(R.string.lbl_aft_workout);
                    img_before_workout.setChecked(false);

                    img_general.setChecked(false);
                    img_max.setChecked(false);
                    img_sleep.setChecked(false);
                } else {
                    lbl_aftr_workout.setVisibility(View.GONE);
                }
                break;


            case R.id.img_max:

                if (isChecked) {
                    mType = getString(R.string.lbl_max);

                    lbl_general.setVisibility(View.GONE);
                    lbl_bfre_workout.setVisibility(View.GONE);
                    lbl_aftr_workout.setVisibility(View.GONE);
                    lbl_sleep.setVisibility(View.GONE);
                    lbl_max.setVisibility(View.VISIBLE);

                    img_max.setChecked(true);
                    img_before_workout.setChecked(false);
                    img_after_workout.setChecked(false);
                    img_general.setChecked(false);
                    img_sleep.setChecked(false);
                } else {
                    lbl_max.setVisibility(View.GONE);
                }
                break;


            // Mood boxes show no labels; checking one sets mFeel to a fixed English word and
            // unchecks the other four.
            case R.id.img_sad:

                if (isChecked) {
                    img_sad.setChecked(true);
                    mFeel = "Sad";
                    img_happy.setChecked(false);
                    img_smile.setChecked(false);
                    img_confused.setChecked(false);
                    img_wonder.setChecked(false);
                }

                break;
            case R.id.img_smile:

                if (isChecked) {
                    img_smile.setChecked(true);
                    mFeel = "Smile";
                    img_sad.setChecked(false);
                    img_happy.setChecked(false);
                    img_confused.setChecked(false);
                    img_wonder.setChecked(false);
                }
                break;
            case R.id.img_wonder:

                if (isChecked) {
                    img_wonder.setChecked(true);
                    mFeel = "Wonder";
                    img_sad.setChecked(false);
                    img_smile.setChecked(false);
                    img_confused.setChecked(false);
                    img_happy.setChecked(false);
                }
                break;

            case R.id.img_confused:

                if (isChecked) {
                    img_confused.setChecked(true);
                    mFeel = "Confused";
                    img_sad.setChecked(false);
                    img_smile.setChecked(false);
                    img_happy.setChecked(false);
                    img_wonder.setChecked(false);
                }
                break;

            case R.id.img_happy:

                if (isChecked) {
                    mFeel = "Happy";
                    img_happy.setChecked(true);
                    img_sad.setChecked(false);
                    img_smile.setChecked(false);
                    img_confused.setChecked(false);
                    img_wonder.setChecked(false);
                }
                break;

        }

    }
}
