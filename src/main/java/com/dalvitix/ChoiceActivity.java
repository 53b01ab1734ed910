/*
 * Start screen offering login, sign-up, a skip path to a demo, and social and store links.
 * onCreate records an analytics event and requests a device ID through Utils, stores this instance
 * in a static field, and slides the footer in. If Utils reports a logged-in user, it starts
 * MainActivity and finishes itself. The buttons then fade in through animateFAB, and the profiler
 * is initialised last, with a thrown exception only printed.
 */
package com.dalvitix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.core42matters.android.profiler.AppIdMissingException;
import com.core42matters.android.profiler.Profiler;
import com.selrilin.ratemonitor.R;
import com.dalvitix.support.ConnectiveCheckingActivity;
import com.dalvitix.support.Utils;

public class ChoiceActivity extends AppCompatActivity {

	Animation fab_open, fab_close;
	RelativeLayout rl_footer;
	/**
	 * Set in onCreate; DemoActivity reads it to finish this screen when skipping ahead to the main
	 * screen.
	 */
	public static ChoiceActivity ChoiceActivity;
	ConnectiveCheckingActivity con;
	Utils util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice);
		con = new ConnectiveCheckingActivity(this);
		util = new Utils(ChoiceActivity.this);

		util.Analytics(getResources().getString(R.string.app_name));
		util.getGCMDeviceId(this);

		ChoiceActivity = this;
		rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);
		fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
		fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
		Animation bottom_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
		// setAnimation attaches bottom_up so it plays when the footer is next drawn, unlike
		// startAnimation in animateFAB, which starts at once.
		rl_footer.setAnimation(bottom_up);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChoiceActivity.this, LoginActivity.class));
			}
		});
		findViewById(R.id.btn_fb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.faceook_url));
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(goToMarket);
			}
		});
		findViewById(R.id.banner_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.play_url));
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(goToMarket);
			}
		});
		findViewById(R.id.btn_twt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.twitter_url));
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(goToMarket);
			}
		});
		// A stored login skips this screen: MainActivity starts and this activity finishes. The
		// rest of onCreate still runs, because finish() does not return early.
		if (util.getBoolean(Utils.IS_LOGIN)) {
			startActivity(new Intent(ChoiceActivity.this, MainActivity.class));
			finish();
		}
		findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChoiceActivity.this, SignupActivity.class));
			}
		});

		findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Skip opens the demo pager without finishing this activity; DemoActivity finishes
				// it once the user moves on to the main screen.
				startActivity(new Intent(ChoiceActivity.this, DemoActivity.class));
			}
		});
		animateFAB();
		// A thrown AppIdMissingException is printed and onCreate ends normally.
		try {
			Profiler.init(ChoiceActivity.this);
		} catch (AppIdMissingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts fab_open on all six views together and makes them clickable; only skip and join are
	 * also made focusable.
	 */
	public void animateFAB() {
		findViewById(R.id.btn_login).startAnimation(fab_open);
		findViewById(R.id.btn_fb).startAnimation(fab_open);
		findViewById(R.id.btn_twt).startAnimation(fab_open);
		findViewById(R.id.btn_join).startAnimation(fab_open);
		findViewById(R.id.btn_skip).startAnimation(fab_open);
		findViewById(R.id.banner_image).startAnimation(fab_open);
		findViewById(R.id.btn_login).setClickable(true);
		findViewById(R.id.btn_fb).setClickable(true);
		findViewById(R.id.btn_twt).setClickable(true);
		findViewById(R.id.btn_join).setClickable(true);
		findViewById(R.id.btn_skip).setClickable(true);
		findViewById(R.id.banner_image).setClickable(true);
		findViewById(R.id.btn_skip).setFocusable(true);
		findViewById(R.id.btn_join).setFocusable(true);
	}

}
