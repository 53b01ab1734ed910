/*
 * Lists other apps in a grid and opens an app's link when its cell is tapped. onCreate sets up the
 * toolbar with an Up button, a banner ad and an analytics event. It also reads arrays from
 * resources, which GalleryAdapter renders. The tap handler indexes the link array by grid
 * position, and onDestroy destroys the banner.
 */
package com.dalvitix;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selrilin.ratemonitor.R;
import com.dalvitix.adapter.GalleryAdapter;
import com.dalvitix.support.ConnectiveCheckingActivity;
import com.dalvitix.support.Utils;

public class GalleryActivity extends AppCompatActivity {

    public AdView adView;
	//Variable declaration
	GridView gallery_list;
	/**
	 * Arrays read from resources in onCreate and handed to GalleryAdapter side by side; a grid
	 * position indexes into them.
	 */
	String[] app_name;
	int[] app_icon;
	String[] app_link;
	Utils util;
	TextView title;
	Typeface tf;
	GalleryAdapter adapter;
	ConnectiveCheckingActivity con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_grid);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		util = new Utils(GalleryActivity.this);
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adViewContainer.addView(adView);
        adView.loadAd();
		con = new ConnectiveCheckingActivity(GalleryActivity.this);

		util.Analytics(getResources().getString(R.string.lbl_more_apps));
		toolbar.setTitle(getString(R.string.lbl_more_apps));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		app_name = getResources().getStringArray(R.array.appname);
		app_link = getResources().getStringArray(R.array.applink);
		app_icon = getResources().getIntArray(R.array.applink);
		title = (TextView) findViewById(R.id.title);
		tf = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
		gallery_list = (GridView) findViewById(R.id.gallery_list);
		adapter = new GalleryAdapter(GalleryActivity.this, app_name, app_link, app_icon);
		gallery_list.setAdapter(adapter);

		title.setTypeface(tf);
		gallery_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position comes from the adapter, so app_link needs at least as many entries as
				// the adapter reports, or this index throws.
				Uri uri = Uri.parse(app_link[position]);
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(goToMarket);
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow closes this screen, the same as back.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		if (!con.getConnection())
		 {


		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the banner before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}
}
