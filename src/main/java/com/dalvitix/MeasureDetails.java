/*
 * Shows one stored heart-rate measurement, looked up by the "id" extra of the launching intent,
 * and lets the user edit or delete it from the toolbar menu. onCreate binds views, fonts and the
 * banner ad. onResume reads the record through DatabaseHandler and fills the date, time and bpm,
 * plus the feel, type and note sections when they are present. Deleting needs a confirmation
 * dialog. When a connection is reported, it posts the id to the remote delete endpoint and then
 * either removes the local row or marks it with "2". Offline, it only marks the row. Delete
 * outcomes leave through onBackPressed, which opens HistoryActivity and resets MainActivity's tab
 * highlight.
 */
package com.dalvitix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.dalvitix.support.LogUtils;
import com.dalvitix.support.Utils;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class MeasureDetails extends AppCompatActivity {
    TextView date_name,type_name,feel_name,hear_beat,time_name, note;
    ImageView type_img,feel_img;
    LinearLayout type_layout,feel_layout,note_layout;
    SeekBar seek_Bar;
    ConnectiveCheckingActivity con;
    DatabaseHandler db;
    Typeface tf,tf1;
    Utils util;
    /**
     * Intent extras whose "id" string keys the record for reading, deleting and editing, so the
     * activity expects to be started with that extra.
     */
    Bundle extra;
    public AdView adView;
    /**
     * Set from the last record read in onResume; the delete and edit paths read the id from extra
     * instead.
     */
    String id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);
        util=new Utils(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        con = new ConnectiveCheckingActivity(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        extra = getIntent().getExtras();
        // The banner is added to the layout's container and loaded here, and released in
        // onDestroy.
        adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.banner_container);
        adViewContainer.addView(adView);
        adView.loadAd();
        util.Analytics(getResources().getString(R.string.lbl_measre_details));

        // The monospaced face is used for the date and time, and the regular face for the other
        // labels.
        tf = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
        tf1 = Typeface.createFromAsset(getAssets(), "AndroidClockMono-Light.ttf");
        db=new DatabaseHandler(MeasureDetails.this);
        date_name=(TextView)findViewById(R.id.date_name);
        type_name=(TextView)findViewById(R.id.type_name);
        feel_name=(TextView)findViewById(R.id.feel_name);
        hear_beat=(TextView)findViewById(R.id.heart_beat);
        time_name=(TextView)findViewById(R.id.time_name);
        type_img=(ImageView) findViewById(R.id.type_img);
        feel_img=(ImageView)findViewById(R.id.feel_img);
        note_layout=(LinearLayout)findViewById(R.id.note_layout);
        type_layout=(LinearLayout)findViewById(R.id.type_layout);
        feel_layout=(LinearLayout)findViewById(R.id.feel_layout);
        note=(TextView)findViewById(R.id.note);
        seek_Bar=(SeekBar)findViewById(R.id.seek_Bar);
        // Disabled so the bar only displays the stored bpm and cannot be dragged.
        seek_Bar.setEnabled(false);

        date_name.setTypeface(tf1);
        type_name.setTypeface(tf);
        feel_name.setTypeface(tf);
        time_name.setTypeface(tf1);
        hear_beat.setTypeface(tf);
        note.setTypeface(tf);
    }

    /**
     * Sends the user id and the local record id as form fields, asynchronously. OkHttp runs the
     * callback off the UI thread, so database work and navigation are posted with runOnUiThread.
     */
    public void Deleteid() {
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder()
                .add("userid", util.getString(Utils.USER_ID))
                .add("local_id", extra.getString("id"))
                .build();
        Request request = new Request.Builder()
                .url(API.API_DELETE_DATA).post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                final String result = response.body().string().trim();
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogUtils.i("delete " + result);
                                JSONObject jObj = new JSONObject(result);
                                String success = jObj.getString("success");

                                // A "success" of "1" removes the local row. Any other value marks
                                // the row with "2" instead of deleting it, and either way the
                                // screen is left.
                                if (success.equals("1")) {
                                    db.deleterow(extra.getString("id"));
                                } else {
                                    db.updatetable(extra.getString("id"), "2");
                                }
                                onBackPressed();
                            } catch (Exception e) {
                                db.updatetable(extra.getString("id"), "2");
                                onBackPressed();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Request request, IOException ioException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        db.updatetable(extra.getString("id"), "2");
                        onBackPressed();
                    }
                });

            }
        });
    }
    @Override
    protected void onResume() {
        if(!con.getConnection()){
        }
        // Query mode 3 with the record id. The loop writes the same views for each returned row,
        // so with several matches the last one is shown; with none the views keep their layout
        // defaults.
        List<Heart_Rate> hb = db.getHeartBeat(3, extra.getString("id"),"");
        for (Heart_Rate cn : hb) {
            id = cn.getId();
            LogUtils.i("" + cn.getMonth());
            date_name.setText(""+cn.getDate());
            // An empty feel hides its whole section. Otherwise line breaks are turned into spaces
            // for the label, and getFeel picks the icon.
            if(cn.getFeel().equals("")){
                feel_layout.setVisibility(View.GONE);
            }else{
                feel_layout.setVisibility(View.VISIBLE);
                feel_name.setText("" + cn.getFeel().replace("\n"," "));
                getFeel(cn.getFeel());
            }
            // Same pattern as feel: an empty type hides its section, otherwise the label is
            // flattened to one line and getType picks the icon.
            if(cn.getType().equals("")){
                type_layout.setVisibility(View.GONE);
            }else{
                type_layout.setVisibility(View.VISIBLE);
                type_name.setText(""+cn.getType().replace("\n"," "));
                getType(cn.getType());
            }
            // The note is shown as stored, line breaks included, and its section is hidden when
            // the note is empty.
            if(cn.getNote().equals("")){
                note_layout.setVisibility(View.GONE);
            }else{
                note_layout.setVisibility(View.VISIBLE);
                note.setText(""+cn.getNote());
            }
            time_name.setText(""+cn.getTime());
            hear_beat.setText(" " +cn.getHeart_beat() +"\n"+getString(R.string.lbl_bpm));
            // The bar is offset by 30, so 72 bpm gives progress 42. The stored value must parse as
            // an integer, or onResume throws NumberFormatException.
            seek_Bar.setProgress(Integer.parseInt(cn.getHeart_beat()) - 30);
        }
        super.onResume();
    }

    /**
     * Matches fixed English words exactly and case-sensitively. An unmatched or different-case
     * value leaves the image unchanged.
     */
    public void getFeel(String type){
        if(type.equals("Happy")){
            feel_img.setImageResource(R.drawable.ic_happy);
        }
        else if(type.equals("Sad")){
            feel_img.setImageResource(R.drawable.ic_sad);
        }
        else if(type.equals("Smile")){
            feel_img.setImageResource(R.drawable.ic_smile);
        }
        else if(type.equals("Confused")){
            feel_img.setImageResource(R.drawable.ic_confused);
        }
        else if(type.equals("Wonder")){
            feel_img.setImageResource(R.drawable.ic_wonder);
        }
    }
    /**
     * Compares against localized string resources. A type saved under another locale's labels
     * matches nothing and keeps the current image.
     */
    public void getType(String type){
        if(type.equals(getString(R.string.lbl_general))){
            type_img.setImageResource(R.drawable.ic_genaral);
        }else if(type.equals(getString(R.string.lbl_bfre_workout))){
            type_img.setImageResource(R.drawable.ic_before_workout);
        }
        else if(type.equals(getString(R.string.lbl_aft_workout))){
            type_img.setImageResource(R.drawable.ic_after_workout);
        }
        else if(type.equals(getString(R.string.lbl_max))){
            type_img.setImageResource(R.drawable.ic_max);
        }else if(type.equals(getString(R.string.lbl_sleep))){
            type_img.setImageResource(R.drawable.ic_sleep);
        }
    }
    @Override
    public void onBackPressed() {
        // Opens HistoryActivity before finishing. The static MainActivity views must already
        // exist, or these calls throw.
        startActivity(new Intent(MeasureDetails.this,HistoryActivity.class));
        MainActivity.img_history.setBackgroundColor(Color.parseColor("#03a9f4"));
        MainActivity.img_info.setBackgroundColor(Color.TRANSPARENT);
        MainActivity.img_purchase.setBackgroundColor(Color.TRANSPARENT);
        MainActivity.img_instruct.setBackgroundColor(Color.TRANSPARENT);
        MainActivity.img_measure.setBackgroundColor(Color.TRANSPARENT);
        // Zero animation resources suppress the transition animation for this switch.
        overridePendingTransition(0,0);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history, menu);
        return true;
    }
    /**
     * Asks for confirmation; Cancel only closes the dialog.
     */
    public void Delete(){
        new AlertDialog.Builder(MeasureDetails.this).setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.lbl_delete_text))
                .setPositiveButton(getString(R.string.lbl_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Online, the server decides the outcome in Deleteid. Offline, the
                                // row is marked with "2" and the screen is left at once.
                                if(con.getConnection()) {
                                    Deleteid();
                                }else{
                                    db.updatetable(extra.getString("id"),"2");
                                    onBackPressed();
                            }
                                dialog.dismiss();
                    } }) .setNegativeButton(getString(R.string.lbl_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();

                            }} ).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is checked in turn, and every selection still reaches the superclass. Edit
        // passes the same record id on to UpdateActivity.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if(id == R.id.action_delete) {
            Delete();
        }
        if(id == R.id.action_edit) {
            startActivity(new Intent(MeasureDetails.this,UpdateActivity.class).putExtra("id",extra.getString("id")));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }
}
