/*
 * Runs the main screen: a MeasureFragment in the container, a navigation drawer and five image
 * buttons that swap that fragment or open other activities. onCreate loads a banner and two
 * interstitial ads and schedules a daily 10:00 broadcast. When online, it downloads the user's
 * readings on first login or, if logged in, uploads unsynced rows and pending deletions; a task
 * posted one second later checks permissions and sends the stored gcm_id. Server calls are
 * asynchronous OkHttp requests whose callbacks write results into db. onPause and onDestroy
 * release the camera, wake lock and player that MeasureFragment holds in static fields.
 */
package com.dalvitix;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.selrilin.ratemonitor.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.database.Heart_Rate;
import com.dalvitix.fragment.MeasureFragment;
import com.dalvitix.receiver.NotificationAlertActivity;
import com.dalvitix.support.API;
import com.dalvitix.support.ConnectiveCheckingActivity;
import com.dalvitix.support.DialogUtils;
import com.dalvitix.support.EventListener;
import com.dalvitix.support.LogUtils;
import com.dalvitix.support.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the callback target for drawer item selection, the five image buttons, the
 * EventListener hook that fragments call back through, and the EasyPermissions permission
 * callbacks.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, EventListener,EasyPermissions.PermissionCallbacks {

    /**
     * Static handle to the running activity, assigned to this in onCreate so other classes can
     * reach it; each new instance overwrites it and nothing in this class clears it.
     */
    public static MainActivity MainActivity;
    DrawerLayout drawer;
    ActionBarDrawerToggle mDrawerToggle;
    FrameLayout container;
    /**
     * Back-press counter used only when the app is already rated: at 0 the first press shows an ad
     * and a toast and raises it to 1, and any later press finishes the activity.
     */
    int exitflag = 0;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The five bottom buttons; every click or drawer path that changes screen paints one of them
     * #03a9f4 and the other four transparent, so only one looks selected.
     */
    public static ImageView img_measure, img_info, img_instruct, img_history, img_purchase;
    Utils util;
    DatabaseHandler db;
    public AdView adView;
    public InterstitialAd interstitialAd;
    TextView toolbar_title;
    /**
     * Written by UpdateGcm just before it builds its request and read again inside the response
     * runnable for logging, which is why they are fields rather than locals.
     */
    String api = "", key_id = "", uid = "";
    String gcm_id;
    ConnectiveCheckingActivity con;
    AdRequest request;
    /**
     * Starts at 2 so the first drawer selection has an even count and may show the interstitial;
     * after that selections alternate. For example, count 2 shows if loaded, 3 only loads, 4 shows
     * again.
     */
    int count = 2;
    /**
     * One request code covers the combined camera, external-storage-write and phone-state request,
     * and both onRequestPermissionsResult and onActivityResult match on it.
     */
    private static final int RC_CAMERA_PERM = 123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the first layout pass already uses
        // the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The database, connectivity and preference helpers are created first because almost every
        // later step of onCreate reads one of them.
        db = new DatabaseHandler(this);
        con = new ConnectiveCheckingActivity(this);
        util = new Utils(this);
        // With readAgain false, the defaults in R.xml.adjust are written only when they have never
        // been applied, so values the user already changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.adjust, false);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean mSwitch = sharedPref.getBoolean(Utils.HEALTH_NOTIFY, true);

        // This is the Google Mobile Ads interstitial, declared near the end of the class; loading
        // it now gives it time to be ready by the first back press or menu click.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
        LogUtils.i(mSwitch + " health notify " + util.getBoolean(Utils.HEALTH_NOTIFY));

        // The banner is attached to banner_container and asked to load once; nothing in this class
        // reloads it later.
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adViewContainer.addView(adView);
        // Request an ad
        adView.loadAd();

        // A second interstitial from the com.facebook.ads package; onBackPressed and
        // onNavigationItemSelected prefer it, and onOptionsItemSelected falls back to it.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();


        util.Analytics(getResources().getString(R.string.app_name));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        container = (FrameLayout) findViewById(R.id.container);

        // The static reference is set here, so code that reads it before this activity is created
        // gets null.
        MainActivity = this;
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Invalidating the options menu on each open and close makes the framework call
        // onCreateOptionsMenu again, so the menu is rebuilt whenever the drawer changes state.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }
        };
        // Below KitKat the single-listener setDrawerListener is used; from KitKat on the toggle is
        // added with addDrawerListener, so other drawer listeners are not replaced.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            drawer.setDrawerListener(mDrawerToggle);
        } else {
            drawer.addDrawerListener(mDrawerToggle);
        }

        // syncState aligns the toolbar icon with the drawer state; onPostCreate calls it again
        // once the restored state is applied.
        mDrawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        img_instruct = (ImageView) findViewById(R.id.img_instruct);
        img_info = (ImageView) findViewById(R.id.img_info);
        img_measure = (ImageView) findViewById(R.id.img_measure);
        img_history = (ImageView) findViewById(R.id.img_history);
        img_purchase = (ImageView) findViewById(R.id.img_purchase);

        img_instruct.setOnClickListener(this);
        img_info.setOnClickListener(this);
        img_measure.setOnClickListener(this);
        img_history.setOnClickListener(this);
        img_purchase.setOnClickListener(this);

        // The logout and edit items act on an account, so they are shown only when the IS_LOGIN
        // flag is set.
        if (util.getBoolean(util.IS_LOGIN)) {
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_edit).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_edit).setVisible(false);
        }
        // The initial highlight goes on the measure button because onCreate ends by loading a
        // MeasureFragment into the container.
        img_measure.setBackgroundColor(Color.parseColor("#03a9f4"));
        img_info.setBackgroundColor(Color.TRANSPARENT);
        img_history.setBackgroundColor(Color.TRANSPARENT);
        img_instruct.setBackgroundColor(Color.TRANSPARENT);
        img_purchase.setBackgroundColor(Color.TRANSPARENT);

        // Runs on the main thread one second after onCreate. If online, on Android M and later it
        // calls UpdateGcm only when all three permissions are already held; otherwise it asks for
        // them, and the answer arrives in onRequestPermissionsResult. Below M the permissions are
        // granted at install, so it calls UpdateGcm directly.
        Handler handle = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (con.getConnection()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (EasyPermissions.hasPermissions(MainActivity.this, Manifest.permission.CAMERA) && EasyPermissions.hasPermissions(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && EasyPermissions.hasPermissions(MainActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                            UpdateGcm();
                        } else {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, RC_CAMERA_PERM);
                        }
                    } else {
                        UpdateGcm();
                    }
                }

            }
        };
        handle.postDelayed(runnable, 1000);
        // On first login it turns on health notifications and sound and downloads stored readings
        // with GetUser. Otherwise a logged-in user gets unsynced rows uploaded and pending
        // deletions sent. Both paths are asynchronous and can overlap with the delayed UpdateGcm
        // call.
        if (con.getConnection()) {

            if (util.getBoolean(util.FIRST_LOGIN)) {
                util.setBoolean(util.HEALTH_NOTIFY, true);
                util.setBoolean(util.ENABLE_SOUND, true);
                GetUser();
            } else {
                if (util.getBoolean(util.IS_LOGIN)) {
                    synctable();
                    syncdeletetable();
                }

            }
        }

       // Runs on every launch; because the PendingIntent is rebuilt with the same request code and
       // intent, setRepeating replaces the earlier alarm instead of adding a second one.
       get_alarm();
        // MeasureFragment is started with type "2" here and from the measure button and drawer
        // item, while sendDataToActivity uses "1".
        Bundle bundle = new Bundle();
        bundle.putString("type", "2");

        Fragment fragment = new MeasureFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a return under the permission request code: if all three permissions are now
        // held and the device is online, the gcm_id upload that the startup task skipped is sent.
        if (requestCode == RC_CAMERA_PERM) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA) && EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE))
            {

                if(con.getConnection())
                {
                    UpdateGcm();
                }
            }
        }
        // Request code 1 is the RatingActivity launched from onBackPressed; if it returns the
        // extra finish set to true, this activity closes as well, and a missing extra reads as
        // false.
        if(data!=null){
            if(data.hasExtra("finish")) {
                if (requestCode == 1) {
                    boolean result = data.getBooleanExtra("finish", false);
                    if (result) {
                        LogUtils.e("checkStatus ", "onActivityResult");
                        finish();
                    }
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case RC_CAMERA_PERM:
                // Results come in the order requested (camera, storage, phone state). The length
                // check guards the three index reads, and an empty array from a cancelled request
                // skips the upload.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    if(con.getConnection())
                    {
                        UpdateGcm();
                    }

                }

                    break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {

        // An open drawer is closed first, and that press does nothing else.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        // If the app is rated, the first press shows whichever interstitial has loaded, preferring
        // the com.facebook.ads one, and the second press exits. If it is not rated, every press
        // opens RatingActivity for a result under request code 1.
        if (util.getBoolean(util.IS_RATE)) {
            if (exitflag == 0) {
                if (interstitialAd.isAdLoaded() || mInterstitialAd.isLoaded()) {

                    if(interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }

                Toast.makeText(getApplicationContext(), "Press again to Exit", Toast.LENGTH_SHORT).show();
                exitflag++;

            } else {
                finish();
            }
        } else {
            startActivityForResult(new Intent(this, RatingActivity.class), 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The ads item shows the Google interstitial when it is loaded and requests a new
        // com.facebook.ads ad. Otherwise it calls show on the com.facebook.ads one and requests a
        // new Google ad, so the next click can use the other source.
        if (id == R.id.action_ads) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                interstitialAd.loadAd();
            } else {
                interstitialAd.show();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, ActivitySettings.class));

        } else if (mDrawerToggle.onOptionsItemSelected(item)) {

        } else {
            // Only items that are neither handled here nor consumed by the drawer toggle, such as
            // the home button, go to the superclass, whose result is returned as is.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate and any state restore, so the hamburger icon matches whether the
        // drawer was restored open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        // An interstitial is shown only on even counts when one is loaded; on any other selection
        // a new ad is requested, so it is ready for the next even count.
        if (interstitialAd.isAdLoaded() && count % 2 == 0) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd();
        }
        count++;
        if (id == R.id.nav_edit) {
            startActivity(new Intent(this, EditActivity.class));
        } else if (id == R.id.nav_history) {
            startActivity(new Intent(this, HistoryActivity.class));
            img_history.setBackgroundColor(Color.parseColor("#03a9f4"));
            img_info.setBackgroundColor(Color.TRANSPARENT);
            img_purchase.setBackgroundColor(Color.TRANSPARENT);
            img_instruct.setBackgroundColor(Color.TRANSPARENT);
            img_measure.setBackgroundColor(Color.TRANSPARENT);

        } else if (id == R.id.nav_measure) {
            img_measure.setBackgroundColor(Color.parseColor("#03a9f4"));
            img_info.setBackgroundColor(Color.TRANSPARENT);
            img_history.setBackgroundColor(Color.TRANSPARENT);
            img_instruct.setBackgroundColor(Color.TRANSPARENT);
            img_purchase.setBackgroundColor(Color.TRANSPARENT);
            Bundle bundle = new Bundle();
            bundle.putString("type", "2");

            Fragment fragment = new MeasureFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else if (id == R.id.nav_purchase) {
            startActivity(new Intent(this, ProductActivity.class));
        } else if (id == R.id.nav_instruction) {
            startActivity(new Intent(this, InstructionActivity.class));
        } else if (id == R.id.nav_gopro) {

        } else if (id == R.id.nav_facebook) {
            Uri uri = Uri.parse(getString(R.string.faceook_url));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } else if (id == R.id.nav_twitter) {
            Uri uri = Uri.parse(getString(R.string.twitter_url));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } else if (id == R.id.nav_about) {
            Uri uri = Uri.parse(getString(R.string.about_url));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);

        } else if (id == R.id.nav_more) {
            startActivity(new Intent(this, GalleryActivity.class));
        } else if (id == R.id.nav_rate) {
            Uri uri = Uri.parse(getString(R.string.play_rate_url));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } else if (id == R.id.nav_exit) {

            Exitalert();
        } else if (id == R.id.nav_logout) {
            // Logout clears the local readings table and all preferences before opening
            // ChoiceActivity, so nothing from the previous account remains to be uploaded.
            db.deletetable();
            util.removePref();
            startActivity(new Intent(this, ChoiceActivity.class));
            finish();

            // Logs the user id and login flag after the preferences were removed.
            LogUtils.i(util.getString(util.USER_ID) + " util " + util.getString(util.IS_LOGIN));

        }
        // Adds one to the NAV_SHOW_AD preference on every drawer selection; the value persists
        // across launches because it is stored through util.
        util.setInt(Utils.NAV_SHOW_AD, util.getInt(util.NAV_SHOW_AD) + 1);
        if (util.getInt(util.NAV_SHOW_AD) == 2) {
        } else if (util.getInt(util.NAV_SHOW_AD) == 4) {
        }
        // The drawer is closed after every selection, including those that started another
        // activity.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void Exitalert() {
        // A rated app exits right away, first showing the com.facebook.ads interstitial when it is
        // loaded; an unrated app shows the rating dialog instead of exiting.
        if (util.getBoolean(util.IS_RATE)) {
            if (util.getBoolean(util.IS_RATE)) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    finish();
                } else {
                    finish();
                }
            }
        } else {
            rate();
        }
    }

    /**
     * Agreeing sets IS_RATE and opens the store page, so later back presses and exit requests skip
     * the rating path; declining closes the activity without setting the flag, so the next launch
     * asks again.
     */
    public void rate() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.rate_title)).setPositiveButton(getString(R.string.rate_agree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                util.setBoolean(util.IS_RATE, true);
                Uri uri = Uri.parse(getString(R.string.play_rate_url));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.rate_disagree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Confirmation dialog in which OK finishes the activity and Cancel only dismisses the dialog.
     */
    public void exit() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.lbl_exit_text)).setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    /**
     * Builds a three-page adapter, each page a new MeasureFragment titled history, measure and go
     * pro, and attaches it to the given pager.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MeasureFragment(), getString(R.string.lbl_history));
        adapter.addFragment(new MeasureFragment(), getString(R.string.lbl_measure));
        adapter.addFragment(new MeasureFragment(), getString(R.string.lbl_go_pro));
        viewPager.setAdapter(adapter);
    }

    /**
     * Each button highlights itself and clears the other four. The measure button replaces the
     * fragment inside this activity, while the other four start another activity and keep the
     * highlight after returning.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_history:
                startActivity(new Intent(this, HistoryActivity.class));
                img_history.setBackgroundColor(Color.parseColor("#03a9f4"));
                img_info.setBackgroundColor(Color.TRANSPARENT);
                img_purchase.setBackgroundColor(Color.TRANSPARENT);
                img_instruct.setBackgroundColor(Color.TRANSPARENT);
                img_measure.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.img_info:

                startActivity(new Intent(this, TipsActivity.class));
                img_info.setBackgroundColor(Color.parseColor("#03a9f4"));
                img_purchase.setBackgroundColor(Color.TRANSPARENT);
                img_history.setBackgroundColor(Color.TRANSPARENT);
                img_instruct.setBackgroundColor(Color.TRANSPARENT);
                img_measure.setBackgroundColor(Color.TRANSPARENT);
                break;

            case R.id.img_instruct:
                img_instruct.setBackgroundColor(Color.parseColor("#03a9f4"));
                img_info.setBackgroundColor(Color.TRANSPARENT);
                img_history.setBackgroundColor(Color.TRANSPARENT);
                img_purchase.setBackgroundColor(Color.TRANSPARENT);
                img_measure.setBackgroundColor(Color.TRANSPARENT);

                startActivity(new Intent(this, InstructionActivity.class));

                break;

            case R.id.img_measure:
                img_measure.setBackgroundColor(Color.parseColor("#03a9f4"));
                img_info.setBackgroundColor(Color.TRANSPARENT);
                img_history.setBackgroundColor(Color.TRANSPARENT);
                img_instruct.setBackgroundColor(Color.TRANSPARENT);
                img_purchase.setBackgroundColor(Color.TRANSPARENT);
                Bundle bundle = new Bundle();
                bundle.putString("type", "2");

                Fragment fragment = new MeasureFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

                break;

            case R.id.img_purchase:
                img_purchase.setBackgroundColor(Color.parseColor("#03a9f4"));
                img_info.setBackgroundColor(Color.TRANSPARENT);
                img_history.setBackgroundColor(Color.TRANSPARENT);
                img_instruct.setBackgroundColor(Color.TRANSPARENT);
                img_measure.setBackgroundColor(Color.TRANSPARENT);
                startActivity(new Intent(this, ProductActivity.class));
                break;

        }
    }


    /**
     * Pages are kept in two parallel lists; addFragment appends to both together, so a position
     * indexes the matching fragment and title, and getCount follows the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void sendDataToActivity() {
        LogUtils.i(" sendata ");

        Bundle bundle = new Bundle();
        bundle.putString("type", "1");

        Fragment fragment = new MeasureFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Posts the stored user id and turns the returned JSON array into local rows. The progress
     * dialog is shown before the request and dismissed in both callbacks.
     */
    public void GetUser() {
        DialogUtils.showDialog(DialogUtils.DialogType.PROGRESS_DIALOG, this, getString(R.string.please_wait));

        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormEncodingBuilder().add("userid", util.getString(Utils.USER_ID)).build();

        Request request = new Request.Builder()
                .url(API.API_GET_USER_DETAILS)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                // OkHttp delivers this callback on a background thread, so the database inserts
                // below run off the main thread; string() reads the whole body at once.
                final String result = response.body().string().trim();
                LogUtils.i("onSuccess", result);
                if (result != null) {

                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            // Each object must have all nine fields, or getString throws and ends
                            // the loop. Rows are stored with status "1", the value SyncDetails
                            // writes after a successful upload.
                            db.addBeat(obj.getString("heart_rate"), obj.getString("type"), obj.getString("date"), obj.getString("time"), obj.getString("feel"),obj.getString("note"),"1",obj.getString("month"),obj.getString("year"));
                        }
                        // FIRST_LOGIN is cleared only after the whole array parses; a
                        // JSONException leaves it set, so the next launch downloads again, and
                        // rows added before the error stay in the table.
                        util.setBoolean(util.FIRST_LOGIN, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, MainActivity.this);
            }

            @Override
            public void onFailure(Request request, IOException ioException) {
                // A network failure dismisses the dialog and shows the no-internet snackbar;
                // FIRST_LOGIN stays set, so the download is retried on the next launch.
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, MainActivity.this);
                LogUtils.d("registerUser failure response", request + " " + ioException.getMessage());
                Utils.SnackBar(MainActivity.this, getString(R.string.no_internet), true);

            }
        });
    }

    /**
     * Required by EasyPermissions.PermissionCallbacks. Results are not forwarded to
     * EasyPermissions here, so the grant handling lives in onRequestPermissionsResult.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Sends the stored gcm_id under one of two keys. A logged-in user is sent as userid to the
     * user endpoint, anyone else as imei from util.getImei to the device endpoint. The server
     * reply is only logged.
     */
    public void UpdateGcm() {
        OkHttpClient client = new OkHttpClient();
        gcm_id = util.getString(Utils.GCM_ID);


        if (util.getBoolean(util.IS_LOGIN)) {
            key_id = "userid";
            uid = util.getString(Utils.USER_ID);
            api = API.API_UPDATE_USER_GCM;

        } else {
            key_id = "imei";
            uid = util.getImei(this);
            api = API.API_UPDATE_GCM;
        }
        RequestBody body = new FormEncodingBuilder().add(key_id, uid).add("gcm_id", gcm_id).build();

        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                final String result = response.body().string().trim();
                if (result != null) {
                    // Logging is posted to the main thread, where it reads the api, key_id and uid
                    // fields, so a second UpdateGcm started meanwhile would show its values
                    // instead.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LogUtils.i(key_id + " id " + uid + " gcm " + api);
                            LogUtils.i("updategcm " + result);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Request request, IOException ioException) {
                // A failed registration falls back to the same startup sync choice as onCreate:
                // GetUser on first login, otherwise upload and delete sync for a logged-in user,
                // but only when a connection is reported.
                if(con.getConnection()) {
                    if (util.getBoolean(util.FIRST_LOGIN)) {
                        GetUser();
                    } else {
                        if (util.getBoolean(util.IS_LOGIN)) {
                            synctable();
                            syncdeletetable();
                        }

                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {

        // The fragment's player, wake lock and camera are released when the activity pauses and
        // the fields are nulled, so each is released once and can be recreated when measuring
        // restarts.
        try {
            if (MeasureFragment.mPlayer != null) {
                MeasureFragment.mPlayer.stop();
                MeasureFragment.mPlayer = null;
            }
            if (MeasureFragment.wakeLock != null) {
                MeasureFragment.wakeLock.release();
                MeasureFragment.wakeLock = null;
            }
            if (MeasureFragment.camera != null) {
                // The preview callback is removed before stopPreview and release, so no more
                // frames reach it for a camera that is being released.
                MeasureFragment.camera.setPreviewCallback(null);
                MeasureFragment.camera.stopPreview();
                MeasureFragment.camera.release();
                MeasureFragment.camera = null;
            }
        } catch (NullPointerException e) {
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Repeats the onPause cleanup; if onPause already ran, the fields are null and every
        // branch is skipped.
        try {
            if (MeasureFragment.mPlayer != null) {
                MeasureFragment.mPlayer.stop();
                MeasureFragment.mPlayer = null;
            }
            if (MeasureFragment.wakeLock != null) {
                MeasureFragment.wakeLock.release();
                MeasureFragment.wakeLock = null;
            }
            if (MeasureFragment.camera != null) {
                MeasureFragment.camera.setPreviewCallback(null);
                MeasureFragment.camera.stopPreview();
                MeasureFragment.camera.release();
                MeasureFragment.camera = null;
            }
        } catch (NullPointerException e) {
        }
        super.onDestroy();
    }
    /**
     * Schedules a daily RTC_WAKEUP broadcast to NotificationAlertActivity at 10:00:00 local time
     * and stores the "kdate" day key. For example, at 09:30 the first alarm is today at 10:00, and
     * at 10:00:00 or 14:00 it moves to tomorrow, since an equal time also counts as passed.
     */
    public void get_alarm() {
        Calendar calNow = Calendar.getInstance();
        Calendar calSet1 = (Calendar) calNow.clone();
        LogUtils.i(calNow.get(Calendar.HOUR_OF_DAY) + " getalarm 10 " + calNow.get(Calendar.HOUR));
        calSet1.set(Calendar.HOUR_OF_DAY, 10);
        calSet1.set(Calendar.MINUTE, 0);
        calSet1.set(Calendar.SECOND, 0);

        if (calSet1.compareTo(calNow) <= 0) {
            // Today Set time passed, count to tomorrow
            calSet1.add(Calendar.DATE, 1);
        }
        Intent intent1 = new Intent(getBaseContext(), NotificationAlertActivity.class);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(getBaseContext(), 2, intent1, 0);
        AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager1.setRepeating(AlarmManager.RTC_WAKEUP, calSet1.getTimeInMillis(), alarmManager1.INTERVAL_DAY, pendingIntent1);
        // The "alarm" preference is set to true each time the alarm is scheduled.
        util.setBoolean("alarm", true);

        try {
            // Locale.ENGLISH keeps the AM and PM markers the same for format and parse whatever
            // the device language; hh with aa is the 12-hour clock.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
            String gmtTime = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH).format(new Date());
            String cdate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            // Now is formatted and parsed back to drop seconds, so any time from 10:00:00 to
            // 10:00:59 equals the 10:00 AM value, compareTo returns 0, and kdate is today's date.
            Date currentdate = dateFormat.parse(gmtTime);
            String hdate = "";
            Date alarmdate = dateFormat.parse(cdate + " 10:00 AM");
            LogUtils.i(" ", cdate + " hdate " + hdate);

            // Before 10 AM, kdate is the previous day's date; for example, at 09:59 it is
            // yesterday's date and at 10:00 it is today's.
            if (currentdate.compareTo(alarmdate) < 0) {
                // Before 10 AM the previous day's date is used
                Calendar calPrev = (Calendar) calNow.clone();
                calPrev.add(Calendar.DATE, -1);
                hdate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calPrev.getTime());
                util.setString("kdate", hdate);
            } else {
                util.setString("kdate", cdate);
            }
            LogUtils.i(" ", cdate + " kdate " + hdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Uploads every row that getHeartBeat returns for selector 4, one SyncDetails request per row;
     * each request runs on its own and shows its own progress dialog.
     */
    public void synctable() {
        List<Heart_Rate> datalist = db.getHeartBeat(4, "", "");
        for (int i = 0; i < datalist.size(); i++) {
            SyncDetails(datalist.get(i).getId(), datalist.get(i).getHeart_beat(), datalist.get(i).getType(), datalist.get(i).getDate(), datalist.get(i).getTime(), datalist.get(i).getFeel(), datalist.get(i).getNote(), datalist.get(i).getMonth(), datalist.get(i).getYear());
        }
    }

    /**
     * Asks the server to delete one reading by its local id. On success "1" the local row is
     * removed; on any other value or a network failure it is marked "2". A reply that fails to
     * parse leaves the row unchanged.
     */
    public void Deleteid(final String local_id) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormEncodingBuilder().add("userid", util.getString(Utils.USER_ID)).add("local_id", local_id).build();

        Request request = new Request.Builder()
                .url(API.API_DELETE_DATA)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                final String result = response.body().string().trim();
                LogUtils.i("deleteid " + result);
                if (result != null) {
                    // The reply is parsed and applied to db on the main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject(result);

                                if (obj.getString("success").equals("1")) {
                                    db.deleterow(local_id);
                                } else {
                                    db.updatetable(local_id, "2");

                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                }
            }

            @Override
            public void onFailure(Request request, IOException ioException) {
                // On failure the status update runs on OkHttp's callback thread instead of the
                // main thread.
                db.updatetable(local_id, "2");

            }
        });
    }

    /**
     * Sends a delete request for every row that getHeartBeat returns for selector 5; all requests
     * are sent without waiting for one another.
     */
    public void syncdeletetable() {
        List<Heart_Rate> datalist = db.getHeartBeat(5, "", "");
        for (int i = 0; i < datalist.size(); i++) {
            Deleteid(datalist.get(i).getId());
        }
    }
    /**
     * Uploads one reading with its local id. Only a message of exactly "Updated Successfully"
     * marks the row "1"; any other reply leaves its status unchanged, so synctable sends it again
     * on a later launch.
     */
    public void SyncDetails(final String id, String heart_rate, String type, String date, String time, String feel, String note, String month, String year) {
        DialogUtils.showDialog(DialogUtils.DialogType.PROGRESS_DIALOG, this, getString(R.string.please_wait));

        final OkHttpClient client = new OkHttpClient();

        final RequestBody body = new FormEncodingBuilder().add("userid", util.getString(Utils.USER_ID)).add("heartrate", heart_rate).add("type", type).
                add("date", date).add("time", time).add("feel", feel).add("note", note).add("month", month).add("year", year).add("local_id", id).build();

        final Request request = new Request.Builder()
                .url(API.API_SYNC_DATA)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                final String result = response.body().string().trim();
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject(result);

                                if (obj.getString("message").equals("Updated Successfully")) {
                                    db.updatetable(id, "1");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                        }
                    });
                }
                // The dialog is dismissed right after the status runnable is posted, so it can
                // close before the row status is updated.
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, MainActivity.this);
            }

            @Override
            public void onFailure(Request request, IOException ioException) {
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, MainActivity.this);
                LogUtils.d("registerUser failure response", request + " " + ioException.getMessage());
                Utils.SnackBar(MainActivity.this, getString(R.string.no_internet), true);

            }
        });


    }
    /**
     * Fully qualified because the imported InterstitialAd name refers to the com.facebook.ads
     * class held in interstitialAd.
     */
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;



    @Override
    protected void onResume() {
        if(!con.getConnection()){
        }

        super.onResume();
    }


}
