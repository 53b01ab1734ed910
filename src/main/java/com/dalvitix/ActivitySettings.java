/*
 * Hosts the settings screen: the activity sets up a toolbar with an Up button, puts a banner ad
 * into its container, and swaps a SettingsFragment into the content frame. The fragment inflates
 * its preferences from an XML resource and looks each one up by key. It attaches click handlers
 * that open web or store links, share the rate link, show an upgrade dialog, open the grid of
 * other apps, or log in and out. While the fragment is resumed, it listens for shared-preference
 * changes so the login entry's title and summary follow the stored login state.
 */
package com.dalvitix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selrilin.ratemonitor.R;
import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.preference.PreferenceFragment;
import com.dalvitix.support.Utils;

public class ActivitySettings extends AppCompatActivity {
	//Adview facebook
	public AdView adView;
	//Variable declaration
	boolean menu_show;
	/**
	 * Set to the current instance in onCreate; nothing in this class resets it.
	 */
	@SuppressLint("CommitPrefEdits")
	public static ActivitySettings ActivitySettings;
	Runnable r;
	Handler handle;
	DatabaseHandler db;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	Utils util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_activity_custom);
		// Preferences, the database handle and the editor are created before the fragment is
		// attached, so they exist for the whole life of the activity.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		db = new DatabaseHandler(ActivitySettings.this);
		editor = sp.edit();
		// The static field is published before the fragment transaction runs.
		ActivitySettings = this;

		util = new Utils(ActivitySettings.this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The 50dp banner is added to banner_container before loadAd starts the request.
		adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		// Find the Ad Container
		LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.banner_container);
		// Add the ad view to your activity layout
		adViewContainer.addView(adView);
		adView.loadAd();
		Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar1);

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// With home-as-up enabled, a tap on the toolbar arrow arrives in onOptionsItemSelected as
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// replace() swaps out whatever fragment content_frame holds for a new SettingsFragment,
		// and commit() schedules the change rather than running it at once.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow closes this screen, but the call still falls through to super, so the
		// return value is whatever the base class gives.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Preference list shown by the activity; it reads login state through Utils and clears the
	 * local database table on logout.
	 */
	@SuppressLint("ValidFragment")
	public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

		Utils util;
		DatabaseHandler db;

		/**
		 * Handles for the entries keyed by the TAG_ constants below, all filled in onCreate. Each
		 * key must exist in R.xml.adjust, or findPreference returns null and the listener call
		 * that follows throws.
		 */
		Preference lgn, lfb, ltwt, lgp, lrt, lma, lab, lsh, ln;
		private static final String TAG_FACEBOOK = "facebook";
		private static final String TAG_TWITTER = "twitter";
		private static final String TAG_GOOGLEPLUS = "googleplus";
		private static final String TAG_RATEUS = "rateus";
		private static final String TAG_MOREAPPS = "moreapps";
		private static final String TAG_ABOUTUS = "aboutus";
		private static final String TAG_SHARE = "share";
		private static final String TAG_LOGIN = "login";
		private static final String TAG_NOTIFY = "notify";

		@SuppressWarnings("deprecation")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			util = new Utils(getActivity());
			db = new DatabaseHandler(getActivity());
			// Preferences must be inflated before findPreference can locate them by key.
			addPreferencesFromResource(R.xml.adjust);
			lgn = findPreference(TAG_LOGIN);
			lfb = findPreference(TAG_FACEBOOK);
			ltwt = findPreference(TAG_TWITTER);
			lgp = findPreference(TAG_GOOGLEPLUS);
			lrt = findPreference(TAG_RATEUS);
			lma = findPreference(TAG_MOREAPPS);
			lab = findPreference(TAG_ABOUTUS);
			lsh = findPreference(TAG_SHARE);
			ln = findPreference(TAG_NOTIFY);

			// When logged in, the entry reads as logout with the user name and email as summary;
			// otherwise it reads as login with an empty summary. onSharedPreferenceChanged repeats
			// this same check.
			if (util.getBoolean(Utils.IS_LOGIN)) {
				lgn.setTitle(getActivity().getString(R.string.lbl_logout));
				lgn.setSummary(util.getString(Utils.USER_NAME) + " " + util.getString(Utils.EMAIL_ID));
			} else {
				lgn.setTitle(getActivity().getString(R.string.lbl_login));
				lgn.setSummary("");
			}
			lgn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The main screen is finished through its static reference before either
					// branch runs.
					MainActivity.MainActivity.finish();
					// Logout removes and clears the stored preferences and deletes the local table
					// before opening login, then finishes this settings activity too. When already
					// logged out, login opens on top and settings stays in the back stack.
					if (util.getBoolean(Utils.IS_LOGIN)) {

						util.removePref();

						util.clearPref();
						db.deletetable();
						startActivity(new Intent(getActivity(), LoginActivity.class));

						getActivity().finish();
					} else {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
					// Returning false leaves the click to the preference's default handling; every
					// handler here does the same.
					return false;
				}
			});
			ln.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Shows the upgrade dialog built by Alert().
					Alert();
					return false;
				}
			});
			lfb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Each link entry parses a URL string resource and sends an ACTION_VIEW
					// intent, so the system picks the browser or app that opens it.
					Uri uri = Uri.parse(getString(R.string.faceook_url));
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
					return false;
				}
			});

			ltwt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Uri uri = Uri.parse(getString(R.string.twitter_url));
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
					return false;
				}
			});
			lab.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Uri uri = Uri.parse(getString(R.string.about_url));
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
					return false;
				}
			});
			lma.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Opens the in-app grid of other apps rather than an external link.
					startActivity(new Intent(getActivity(), GalleryActivity.class));
					return false;
				}
			});

			lrt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Uri uri = Uri.parse(getString(R.string.play_rate_url));
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
					return false;
				}
			});
			lsh.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Sends a plain-text share of the store rate link with the app name as
					// subject. createChooser makes the system show the picker, titled by
					// lbl_share_via, every time.
					Intent iShare = new Intent(android.content.Intent.ACTION_SEND);
					iShare.setType("text/plain");
					iShare.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					iShare.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.play_rate_url));
					startActivity(Intent.createChooser(iShare, getString(R.string.lbl_share_via)));
					return false;
				}
			});

			lgp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Uri uri = Uri.parse(getString(R.string.googleplus_url));
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
					return false;
				}
			});

		}

		/**
		 * Builds the upgrade dialog from the alert_pro layout and applies the Raleway font from
		 * assets to its title, text and button. Tapping the button opens the pro app link.
		 */
		public void Alert() {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Inflated with a null root because the dialog, not a parent view, hosts the layout.
			View dialogView = inflater.inflate(R.layout.alert_pro, null);
			dialogBuilder.setView(dialogView);
			final AlertDialog alertDialog = dialogBuilder.create();
			// The typeface is loaded from assets each time the dialog is built.
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Raleway-Regular.ttf");

			Button btn_download = (Button) dialogView.findViewById(R.id.btn_download);
			TextView pro_text = (TextView) dialogView.findViewById(R.id.pro_text);
			TextView pro_title = (TextView) dialogView.findViewById(R.id.pro_title);
			pro_text.setTypeface(tf);
			btn_download.setTypeface(tf);
			pro_title.setTypeface(tf);

			btn_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Uri uri = Uri.parse(getString(R.string.pro_app_url));
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);

					// Dismissed after the link intent is started, so coming back from the link
					// shows settings without the dialog.
					alertDialog.dismiss();
				}
			});

			alertDialog.show();
		}

		@Override
		public void onResume() {
			// Registering in onResume and unregistering in onPause ties the listener to the
			// visible period, so changes made while paused never reach it.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

			super.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

			if (util.getBoolean(Utils.IS_LOGIN)) {
				lgn.setTitle(getActivity().getString(R.string.lbl_logout));
				lgn.setSummary(util.getString(Utils.USER_NAME) + " " + util.getString(Utils.EMAIL_ID));
			} else {
				lgn.setTitle(getActivity().getString(R.string.lbl_login));
				lgn.setSummary("");
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
	}

}
