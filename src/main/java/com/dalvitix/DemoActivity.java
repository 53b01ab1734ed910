/*
 * Shows an auto-scrolling intro pager with a circle indicator. Skip finishes the stored
 * ChoiceActivity instance if there is one, opens MainActivity and finishes itself. Join only
 * finishes, which returns to whichever screen launched it. A stored login sends the user straight
 * on to MainActivity.
 */
package com.dalvitix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selrilin.ratemonitor.R;
import com.dalvitix.adapter.TestFragmentAdapter;
import com.dalvitix.support.AutoScrollViewPager;
import com.dalvitix.support.Utils;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class DemoActivity extends AppCompatActivity {

    TestFragmentAdapter mAdapter;
    AutoScrollViewPager mPager;
    PageIndicator mIndicator;
    Utils util;
    int value=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        util = new Utils(DemoActivity.this);
        util.Analytics(getResources().getString(R.string.app_name));


        mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
        mPager = (AutoScrollViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.startAutoScroll();


        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // setViewPager is called after setAdapter because the indicator reads its page count from
        // the pager's adapter.
        indicator.setViewPager(mPager);
        indicator.setStrokeColor (Color.BLACK);
        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a demo reached when no ChoiceActivity has been created in
                // this process.
                if(ChoiceActivity.ChoiceActivity!=null)
                ChoiceActivity.ChoiceActivity.finish();
                startActivity(new Intent(DemoActivity.this, MainActivity.class));
                finish();
            }
        });
        // Checked after the listeners are set; a logged-in user is forwarded to MainActivity and
        // this screen closes.
        if(util.getBoolean(Utils.IS_LOGIN))
        {
            startActivity(new Intent(DemoActivity.this, MainActivity.class));
            finish();
        }
        findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }
}
