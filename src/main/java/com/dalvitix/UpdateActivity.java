/*
 * Lets the user edit one stored heart-rate reading. onCreate loads the record named by the "id"
 * intent extra from the local database and shows its feeling and measurement type in two groups of
 * checkboxes. Its bpm appears in a text view and a disabled seek bar. Checkbox changes go through
 * onCheckedChanged, which keeps one box checked per group and writes the choice into mType or
 * mFeel. The floating button saves these values locally with the current date and time. If the
 * user is logged in and a connection is found, SyncDetails posts the same values to the server and
 * sets the row's flag to "1" or "0" from the reply before closing.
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
import com.selrilin.ratemonitor.R;
import com.squareup.okhttp.Callback;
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
 * The activity is its own OnCheckedChangeListener, so a single callback serves all ten checkboxes,
 * and it tells them apart by view id.
 */
public class UpdateActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    TextView heart_rate;
    SeekBar seek_Bar;
    Typeface tf;
    CheckBox img_before_workout, img_after_workout, img_max, img_sleep, img_happy, img_sad, img_smile, img_wonder, img_confused, img_general;
    EditText ed_note;
    /**
     * Intent extras. They must carry an "id" string, which is read both when loading the record
     * and again when saving it.
     */
    Bundle extra;
    Utils util;
    /**
     * hBeat_value is set only from the loaded record, because the seek bar cannot be moved. mFeel
     * and mType stay empty until a record value or a checkbox sets them, so a save can write empty
     * strings. id keeps the id of the last loaded row and is used only by the offline branch of
     * the save handler.
     */
    String hBeat_value = "", mFeel = "", mNote = "", mType = "", id = "";
    public AdView adView;
    DatabaseHandler db;
    TextView lbl_aftr_workout, lbl_bfre_workout, lbl_general, lbl_max, lbl_sleep;
    Typeface tf1;
    /**
     * Assigned in onResume. That runs before the user can tap anything, so the save handler finds
     * it set.
     */
    ConnectiveCheckingActivity con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is applied before setContentView, so the layout is inflated into a
        // window that already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.measure_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        extra = getIntent().getExtras();
        util = new Utils(UpdateActivity.this);


        // The banner is built in code and placed into banner_container, then loadAd requests its
        // content. onDestroy releases it.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adViewContainer.addView(adView);
        // Request an ad
        adView.loadAd();

        // Reports the screen under the app name through the Utils helper, which was created just
        // above with this activity as its context.
        util.Analytics(getResources().getString(R.string.app_name));
        db = new DatabaseHandler(UpdateActivity.this);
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
        // All ten boxes are wired before any record is loaded. Because of this, the setChecked
        // calls made by getFeel and getType below also pass through onCheckedChanged.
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

        extra = getIntent().getExtras();
        heart_rate = (TextView) findViewById(R.id.heart_rate);
        seek_Bar = (SeekBar) findViewById(R.id.seek_Bar);
        // Disabled so the bar only displays the value. The bpm cannot be edited on this screen.
        seek_Bar.setEnabled(false);

        lbl_general.setTypeface(tf);
        lbl_aftr_workout.setTypeface(tf);
        lbl_bfre_workout.setTypeface(tf);
        lbl_max.setTypeface(tf);
        lbl_sleep.setTypeface(tf);
        heart_rate.setTypeface(tf);
        ed_note.setTypeface(tf);
        // Loads the rows for the passed id. Each row in the loop overwrites the screen, so if
        // several come back the last one wins. With no rows, every field keeps its empty default.
        List<Heart_Rate> hb = db.getHeartBeat(3, extra.getString("id"), "");
        // Hidden up front so that only getType can reveal it, and only when the stored type is
        // general.
        lbl_general.setVisibility(View.GONE);
        for (Heart_Rate rate : hb) {
            id = rate.getId();
            LogUtils.i("" + rate.getMonth());

            // Empty feel or type skips the helpers, leaving those boxes as the layout set them.
            // mFeel or mType then stays empty, unless a box checked in the layout fires the
            // listener later.
            if (!rate.getFeel().equals("")) {
                getFeel(rate.getFeel());
            }
            if (!rate.getType().equals("")) {
                getType(rate.getType());
            }
            ed_note.setText("" + rate.getNote());
            // The stored bpm is shown with a leading space and the bpm label on a second line. For
            // a stored "72", the text reads " 72" above the label and the bar's progress becomes
            // 42.
            hBeat_value = rate.getHeart_beat();
            heart_rate.setText(" " + rate.getHeart_beat() + "\n" + getString(R.string.lbl_bpm));

            // seek bar progress is offset by 30 bpm
            seek_Bar.setProgress(Integer.parseInt(rate.getHeart_beat()) - 30);
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The note is read only at save time, so any edits typed into the field are
                // included.
                mNote = ed_note.getText().toString();
                // Date and time are taken at the moment of saving and replace the values the
                // record had. Both use English formats so the stored text does not depend on the
                // device language.
                String date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new Date());
                String time = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(new Date());

                Calendar calendar = Calendar.getInstance();
                // This format uses the device's default locale, unlike the two above. Four or more
                // M letters give the full month name in that language.
                SimpleDateFormat month_date = new SimpleDateFormat("MMMMMMMMM");
                String month_name = month_date.format(calendar.getTime());
                int year = calendar.get(Calendar.YEAR);
                // The local write happens before any network step. The edit is therefore stored in
                // the database whatever the sync branch below does.
                db.UpdateBeat(extra.getString("id"), hBeat_value, mType, date, time, mFeel, mNote, "0", month_name, "" + year);
                // Logged-out users only get the local save and the screen closes. Logged-in users
                // are then split on whether the connection checker reports a network.
                if (util.getBoolean(Utils.IS_LOGIN)) {
                    if (con.getConnection()) {
                        SyncDetails(extra.getString("id"), hBeat_value, mType, date, time, mFeel, mNote, month_name, "" + year);
                    } else {
                        // Offline path: the row, found by the id of the loaded record, gets "0".
                        // The activity then closes without contacting the server.
                        db.updatetable(id, "0");
                        UpdateActivity.this.finish();
                    }
                } else {
                    UpdateActivity.this.finish();
                }
            }
        });
    }

    /**
     * Maps a stored feel string to its checkbox and clears the other four. The match is exact and
     * case-sensitive, and an unknown string changes nothing. It does not write mFeel itself. When
     * the matching box was unchecked, setChecked(true) fires onCheckedChanged, which records the
     * same string in mFeel.
     */
    public void getFeel(String type) {

        if (type.equals("Happy")) {
            img_happy.setChecked(true);
            img_confused.setChecked(false);

            img_smile.setChecked(false);
            img_sad.setChecked(false);
            img_wonder.setChecked(false);
        } else if (type.equals("Sad")) {
            img_sad.setChecked(true);
            img_confused.setChecked(false);
            img_smile.setChecked(false);
            img_wonder.setChecked(false);
            img_happy.setChecked(false);
        } else if (type.equals("Smile")) {
            img_smile.setChecked(true);
            img_confused.setChecked(false);
            img_wonder.setChecked(false);
            img_sad.setChecked(false);
            img_happy.setChecked(false);
        } else if (type.equals("Confused")) {
            img_confused.setChecked(true);
            img_wonder.setChecked(false);
            img_smile.setChecked(false);
            img_sad.setChecked(false);
            img_happy.setChecked(false);
        } else if (type.equals("Wonder")) {
            img_wonder.setChecked(true);
            img_confused.setChecked(false);
            img_smile.setChecked(false);
            img_sad.setChecked(false);
            img_happy.setChecked(false);
        }
    }

    /**
     * Selects the type checkbox, shows its label and hides the other four labels. The stored text
     * is compared with string resources in the current locale, so a type saved under another
     * language's labels matches none and leaves mType empty.
     */
    public void getType(String type) {

        if ((type.equals(getString(R.string.lbl_general)))) {
            img_general.setChecked(true);
            img_before_workout.setChecked(false);
            img_after_workout.setChecked(false);
            img_max.setChecked(false);
            img_sleep.setChecked(false);
            lbl_general.setVisibility(View.VISIBLE);
            lbl_bfre_workout.setVisibility(View.GONE);
            lbl_aftr_workout.setVisibility(View.GONE);
            lbl_sleep.setVisibility(View.GONE);
            lbl_max.setVisibility(View.GONE);
            // Set here as well as by the listener. This keeps mType correct even when the box was
            // already checked and no change event fires.
            mType = getString(R.string.lbl_general);
        } else if (type.equals(getString(R.string.lbl_bfre_workout))) {
            img_before_workout.setChecked(true);
            img_general.setChecked(false);
            img_after_workout.setChecked(false);
            img_max.setChecked(false);
            img_sleep.setChecked(false);
            lbl_bfre_workout.setVisibility(View.VISIBLE);
            lbl_general.setVisibility(View.GONE);
            lbl_aftr_workout.setVisibility(View.GONE);
            lbl_sleep.setVisibility(View.GONE);
            lbl_max.setVisibility(View.GONE);
            mType = getString(R.string.lbl_bfre_workout);

        } else if (type.equals(getString(R.string.lbl_aft_workout))) {
            img_after_workout.setChecked(true);
            img_before_workout.setChecked(false);
            img_general.setChecked(false);
            img_max.setChecked(false);
            img_sleep.setChecked(false);
            lbl_aftr_workout.setVisibility(View.VISIBLE);
            lbl_bfre_workout.setVisibility(View.GONE);
            lbl_general.setVisibility(View.GONE);
            lbl_sleep.setVisibility(View.GONE);
            lbl_max.setVisibility(View.GONE);
            mType = getString(R.string.lbl_aft_workout);

        } else if (type.equals(getString(R.string.lbl_max))) {
            img_max.setChecked(true);
            img_before_workout.setChecked(false);
            img_after_workout.setChecked(false);
            img_general.setChecked(false);
            img_sleep.setChecked(false);
            lbl_max.setVisibility(View.VISIBLE);
            lbl_bfre_workout.setVisibility(View.GONE);
            lbl_aftr_workout.setVisibility(View.GONE);
            lbl_sleep.setVisibility(View.GONE);
            lbl_general.setVisibility(View.GONE);
            mType = getString(R.string.lbl_max);

        } else if (type.equals(getString(R.string.lbl_sleep))) {
            img_sleep.setChecked(true);
            img_before_workout.setChecked(false);
            img_after_workout.setChecked(false);
            img_max.setChecked(false);
            img_general.setChecked(false);
            lbl_sleep.setVisibility(View.VISIBLE);
            lbl_bfre_workout.setVisibility(View.GONE);
            lbl_aftr_workout.setVisibility(View.GONE);
            lbl_general.setVisibility(View.GONE);
            lbl_max.setVisibility(View.GONE);
            mType = getString(R.string.lbl_sleep);

        }
    }

    /**
     * Shows a progress dialog and posts every field as a form, together with the logged-in user id
     * and the record id as local_id. The call is queued and does not block. The callbacks below
     * decide the row's flag and close the activity once the server answers or the request fails.
     */
    public void SyncDetails(final String id, String heart_rate, String type, String date, String time, String feel, String note, String month, String year) {
        DialogUtils.showDialog(DialogUtils.DialogType.PROGRESS_DIALOG, UpdateActivity.this, getString(R.string.please_wait));
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder().add("userid", util.getString(Utils.USER_ID)).add("heartrate", heart_rate).add
                ("type", type).add("date", date).add("time", time).add("feel", feel).add("note", note).add("month", month).add("year", year).add("local_id", id).build();
        Request request = new Request.Builder().url(API.API_UPDATE_SYNC_DATA).post(formBody).build();
        // OkHttp runs these callbacks off the main thread. That is why the JSON handling, which
        // touches the database and finishes the activity, is posted back with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                final String result = response.body().string().trim();
                if (result != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                LogUtils.i("sync " + result);
                                JSONObject object = new JSONObject(result);
                                // Only the exact message "Updated Successfully" sets the flag to
                                // "1". Any other message sets "0", and the activity closes in both
                                // cases.
                                if (object.getString("message").equals("Updated Successfully")) {
                                    db.updatetable(id, "1");
                                    UpdateActivity.this.finish();
                                } else {
                                    db.updatetable(id, "0");
                                    UpdateActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                UpdateActivity.this.finish();
                            }
                        }
                    });
                }
                // Dismissal runs here on the callback thread, right after the parse is queued, so
                // it does not wait for the Runnable to finish.
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, UpdateActivity.this);
            }

            @Override
            public void onFailure(Request request, IOException ioException) {
                db.updatetable(id, "0");
                UpdateActivity.this.finish();
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, UpdateActivity.this);
                LogUtils.d("registerUser failure response", request + " " + ioException.getMessage());
                Utils.SnackBar(UpdateActivity.this, getString(R.string.no_internet), true);
            }
        });
    }

    @Override
    protected void onResume() {
        // A new checker is made on every resume. The save handler asks it about the connection
        // again at the moment of the tap.
        con = new ConnectiveCheckingActivity(this);
        if (!con.getConnection()) {
        }
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without saving. Any changed boxes or note text
        // are dropped.
        if (item.getItemId() == android.R.id.home) {
            UpdateActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.img_after_workout:
                // The after-workout box follows the shared type-group pattern. The view id is
                // compared against layout ids in a switch.
                if (isChecked) {
                    lbl_general.setVisibility(View.GONE);
                    lbl_bfre_workout.setVisibility(View.GONE);
                    lbl_aftr_workout.setVisibility(View.VISIBLE);
                    lbl_sleep.setVisibility(View.GONE);
                    lbl_max.setVisibility(View.GONE);
                    img_after_workout.setChecked(true);
                    mType = getString(R.string.lbl_aft_workout);

                    img_before_workout.setChecked(false);
                    img_general.setChecked(false);
                    img_max.setChecked(false);
                    img_sleep.setChecked(false);


                } else {
                    lbl_aftr_workout.setVisibility(View.GONE);
                }
                break;
            case R.id.img_before_workout:
                // Logs each state change of the before-workout box, including the false calls made
                // when another type box takes over.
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
            // Feel boxes (confused, happy, sad, smile, wonder): checking one sets mFeel to a fixed
            // English word and unchecks the other four. These words are the same strings getFeel
            // matches, so a saved feel reloads correctly.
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
            case R.id.img_general:
                LogUtils.i("img_general " + isChecked);
                // Re-checking the box that fired is harmless. It is already checked, so no further
                // event is raised.
                if (isChecked) {
                    img_general.setChecked(true);
                    lbl_general.setVisibility(View.VISIBLE);
                    lbl_bfre_workout.setVisibility(View.GONE);
                    lbl_aftr_workout.setVisibility(View.GONE);
                    lbl_sleep.setVisibility(View.GONE);
                    lbl_max.setVisibility(View.GONE);
                    mType = getString(R.string.lbl_general);
                    img_before_workout.setChecked(false);
                    img_after_workout.setChecked(false);
                    img_max.setChecked(false);
                    img_sleep.setChecked(false);

                } else {
                    lbl_general.setVisibility(View.GONE);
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
            case R.id.img_max:
                // mType is set before the other boxes are cleared. The re-entrant calls for those
                // boxes only hide labels and do not overwrite it.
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
            case R.id.img_sleep:
                // The sleep box follows the same type-group rule: it sets its label string in
                // mType and clears the other four type boxes.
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
            case R.id.img_smile:
                // The smile box records "Smile" in mFeel and clears the other four feel boxes,
                // like the rest of its group.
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
        }


    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the superclass tears down the activity, so the ad view is
        // released while the activity is still valid.
        adView.destroy();
        super.onDestroy();
    }
}
