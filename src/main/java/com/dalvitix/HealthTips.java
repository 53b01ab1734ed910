/*
 * Shows one tip text, passed in by the starting intent under the extra "text", in the Raleway
 * font. It sits under a toolbar with an up arrow and a banner ad. The screen records a view with
 * Utils.Analytics and frees the ad in onDestroy.
 */
package com.dalvitix;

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
import com.dalvitix.support.Utils;

public class HealthTips extends AppCompatActivity {

    public AdView adView;
    TextView tip_text;
    Typeface tf;
    Utils util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_tips);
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

        tf = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
        tip_text = (TextView) findViewById(R.id.tip_text);
        tip_text.setTypeface(tf);
        String text = getIntent().getStringExtra("text");
        // An intent without the extra yields null, which is shown as an empty text instead.
        tip_text.setText(text != null ? text : "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the superclass finishes the teardown.
        adView.destroy();
        super.onDestroy();
    }
}
