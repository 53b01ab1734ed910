/*
 * Shows a static instruction screen. It sets up the toolbar with up navigation, attaches and loads
 * a banner ad, and reports the screen name through Utils.Analytics. It applies the Raleway font
 * from assets to the title and both text views. Leaving by the up button or back clears the
 * instruction icon's background kept in MainActivity.
 */
package com.dalvitix;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selrilin.ratemonitor.R;
import com.dalvitix.support.ConnectiveCheckingActivity;
import com.dalvitix.support.Utils;

public class InstructionActivity extends AppCompatActivity {
    ConnectiveCheckingActivity con;
    Typeface tf;
    TextView title;
    TextView text_1;
    TextView text_2;
    Utils util;
    public AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        util = new Utils(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        con = new ConnectiveCheckingActivity(this);
        util = new Utils(this);

        // The banner is placed into banner_container and loadAd is called right away, during
        // onCreate.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adViewContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adViewContainer.addView(adView);

        // Request an ad
        adView.loadAd();

        util.Analytics(getResources().getString(R.string.lbl_instruction_heading));
        title = findViewById(R.id.title);
        text_1 = findViewById(R.id.text_1);
        text_2 = findViewById(R.id.text_2);

        // The font is loaded from the app's assets by file name; createFromAsset throws if that
        // file is absent.
        tf = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
        toolbar.setTitle(getString(R.string.lbl_instruction_title));

        title.setTypeface(tf);
        text_1.setTypeface(tf);
        text_2.setTypeface(tf);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation sets MainActivity.img_instruct to a transparent background and finishes;
        // it depends on that static view already being set.
        if (item.getItemId() == android.R.id.home) {
            MainActivity.img_instruct.setBackgroundColor(Color.TRANSPARENT);
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        if (!con.getConnection()) {
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the up-button path, so the icon's background is cleared however the screen is
        // left.
        MainActivity.img_instruct.setBackgroundColor(Color.TRANSPARENT);

        super.onBackPressed();
    }
}
