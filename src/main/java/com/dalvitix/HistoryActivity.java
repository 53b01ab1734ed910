/*
 * Builds a heart-rate history screen. On creation it reads every stored month from the database
 * and gathers each month's readings in order. It plots those readings as a smoothed line chart and
 * lists the months below it through HistoryAdapter. A banner ad is added to the layout's container
 * and released in onDestroy. When no reading exists, the chart is hidden and a text view is shown
 * instead. Leaving through the up button or back clears the history icon's background kept in
 * MainActivity.
 */
package com.dalvitix;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.selrilin.ratemonitor.R;
import com.dalvitix.adapter.HistoryAdapter;
import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.database.Heart_Rate;
import com.dalvitix.database.Heart_Rate_Month;
import com.dalvitix.support.ConnectiveCheckingActivity;
import com.dalvitix.support.LogUtils;
import com.dalvitix.support.Utils;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {
    ListView history_list;
    /**
     * Holds the most recently created instance so other classes can reach it; it is assigned in
     * onCreate and never cleared here.
     */
    public static HistoryActivity HistoryActivity;

    ArrayList<String> labels;
    ConnectiveCheckingActivity con;
    LineDataSet dataset;
    int n = 0;
    Utils util;
    LineChart lineChart;
    TextView text;
    ArrayList<Entry> entries;
    /**
     * Readings gathered across all months, each stored as the rate followed by an "f" suffix,
     * which is stripped again before parsing for the chart.
     */
    ArrayList<String> hlist = new ArrayList<>();
    List<Heart_Rate> hValues;
    List<Heart_Rate_Month> hMonth;
    List<Heart_Rate_Month> hbMonth;

    DatabaseHandler db;
    Typeface tf;
    HistoryAdapter adapter;
    public AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        util = new Utils(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        con = new ConnectiveCheckingActivity(this);

        // Created with the activity and destroyed in onDestroy, so the banner lives exactly as
        // long as this screen.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adViewContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adViewContainer.addView(adView);

        // Request an ad
        adView.loadAd();

        util.Analytics(getResources().getString(R.string.lbl_history));
        HistoryActivity = this;
        tf = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
        db = new DatabaseHandler(this);
        text = findViewById(R.id.text);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle(getString(R.string.lbl_history));

        history_list = findViewById(R.id.history_list);
        n = 0;
        lineChart = findViewById(R.id.chart);

        entries = new ArrayList<>();
        labels = new ArrayList<>();

        // Months are read first, then each month's readings are fetched by its month and year, so
        // hlist follows the order that getHeartBeatMonth returns.
        hbMonth = db.getHeartBeatMonth();
        for (Heart_Rate_Month hr : hbMonth) {
            List<Heart_Rate> hb = db.getHeartBeat(0, hr.getMonth(), hr.getYear());

            for (Heart_Rate rate : hb) {
                hlist.add(rate.getHeart_beat() + "f");
            }
        }
        if (!con.getConnection()) {
        }

        // A single reading gets a zero point at x index 0 and is itself placed at index 1, so the
        // line has two points; one reading of 72 gives entries (0 at 0) and (72 at 1), with two
        // empty labels.
        if (hlist.size() == 1) {
            int v = (Integer
                    .parseInt(hlist.get(0).toString().replace("f", "")));
            entries.add(new Entry(0, 0));
            labels.add("");
            entries.add(new Entry(v, 1));
            labels.add("");

        } else if (hlist.size() > 1) {
            // With two or more readings, reading i goes at x index i and no zero point is added;
            // readings 70, 75 and 80 land at indices 0, 1 and 2.
            for (int i = 0; i < hlist.size(); i++) {
                int v = (Integer
                        .parseInt(hlist.get(i).toString().replace("f", "")));
                entries.add(new Entry(v, i));
                labels.add("");
            }
        }
        LogUtils.i(hlist.size() + " size " + entries.size());
        lineChart.setDescription("");
        lineChart.getLegend().setEnabled(false);
        lineChart.getXAxis().setDrawGridLines(false);
        text.setTypeface(tf);
        //set data
        dataset = new LineDataSet(entries, "");
        dataset.setLabel("");
        // Point values are hidden twice over, by this zero text size and by the transparent value
        // color set below.
        dataset.setValueTextSize(0);


        // labels grew alongside entries, one empty string per x index, so the axis has a slot for
        // every point but shows no text.
        LineData data = new LineData(labels, dataset);
        dataset.setColor(Color.parseColor("#03a9f4"));
        dataset.setCircleColor(Color.parseColor("#000000"));
        dataset.setLineWidth(2f);
        dataset.setCircleSize(3f);
        dataset.setLabel("");
        dataset.setValueTextColor(Color.TRANSPARENT);
        dataset.setHighLightColor(Color.rgb(244, 117, 117));
        dataset.setDrawCubic(true);
        lineChart.getAxisLeft().setSpaceTop(10);
        lineChart.getAxisLeft().setSpaceBottom(10);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setData(data);


        // The list adapter is built from the month list, not the readings, and is attached only
        // when at least one reading exists.
        if (hlist.size() > 0) {
            lineChart.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);

            adapter = new HistoryAdapter(this, hbMonth);
            history_list.setAdapter(adapter);
        } else {
            lineChart.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }

        // Animates the line along the x axis over 2000 milliseconds, even when the chart has just
        // been hidden.
        lineChart.animateX(2000);
        n = 1;

    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation clears MainActivity.img_history's background and finishes; it relies on
        // that static view having been set. super is called for every item.
        if (item.getItemId() == android.R.id.home) {
            MainActivity.img_history.setBackgroundColor(Color.TRANSPARENT);
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same reset as the up button, so both ways out leave the history icon unhighlighted.
        MainActivity.img_history.setBackgroundColor(Color.TRANSPARENT);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner created in onCreate before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }
}
