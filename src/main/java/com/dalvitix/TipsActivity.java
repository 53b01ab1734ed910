/*
 * Lists the health tips from the string array resource lbl_health_tips, one per row, in a plain
 * ListView. The screen also has a toolbar, a banner ad and an analytics screen view. Leaving by
 * either the up arrow or the back key first clears the background of MainActivity's static
 * img_info view.
 */
package com.dalvitix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selrilin.ratemonitor.R;
import com.dalvitix.support.Utils;

public class TipsActivity extends AppCompatActivity {

    public AdView adView;
    ListView tips_list;
    String[] tips;
    Utils util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        util = new Utils(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.lbl_health_tips));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adViewContainer.addView(adView);
        // Request an ad
        adView.loadAd();

        util.Analytics(getString(R.string.lbl_health_tips));

        tips = getResources().getStringArray(R.array.lbl_health_tips);
        tips_list = (ListView) findViewById(R.id.tips_list);
        // simple_list_item_1 shows each string as a single text row. Tapping a row does nothing,
        // since no click listener is set.
        tips_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tips));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // MainActivity.img_info must already be assigned, as it is dereferenced here before
            // finish.
            MainActivity.img_info.setBackgroundColor(Color.TRANSPARENT);
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back gets the same reset as the up arrow, so both exits leave img_info transparent.
        MainActivity.img_info.setBackgroundColor(Color.TRANSPARENT);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The ad view is released before the superclass tears the activity down.
        adView.destroy();
        super.onDestroy();
    }
}
