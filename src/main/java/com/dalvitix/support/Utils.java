/*
 * Wraps the default SharedPreferences with typed getters and setters that return an empty string,
 * false or 0 for missing keys and write asynchronously with apply(). It can also clear either the
 * account keys or every key, and it fetches a Google Cloud Messaging id on a background thread and
 * stores it under GCM_ID. It posts Snackbars and Toasts to the main thread, so any thread can call
 * them.
 */
package com.dalvitix.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.dalvitix.receiver.Config;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class Utils {
    public static final String HEALTH_NOTIFY = "health_notify";
    public static final String ENABLE_SOUND = "enable_sound";
    public static final String IS_LOGIN = "is_login";
    public static final String FIRST_LOGIN = "first_login";
    public static final String IS_RATE = "is_rate";
    public static final String USER_ID = "user_id";
    public static final String GCM_ID = "gcm_id";
    public static final String NAV_SHOW_AD = "nav_show_ad";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String GENDER = "gender";
    public static final String EMAIL_ID = "email_id";
    public static final String BIRTHDAY = "birthday";
    public static final String USER_IMAGE = "user_image";
    public static final String PASSWORD = "password";
    // only the first name is stored; the settings screen shows it as the user name
    public static final String USER_NAME = FIRST_NAME;

    private static final String TAG = "Utils";
    /**
     * Only these keys are cleared by removePref; HEALTH_NOTIFY, ENABLE_SOUND, IS_RATE, GCM_ID and
     * NAV_SHOW_AD are not listed and survive.
     */
    private static final String[] USER_KEYS = {IS_LOGIN, FIRST_LOGIN, USER_ID, FIRST_NAME, LAST_NAME,
            GENDER, EMAIL_ID, BIRTHDAY, USER_IMAGE, PASSWORD};

    private final SharedPreferences pref;

    public Utils(Context context) {
        // Every instance reads the same default preferences file, so a value written through one
        // Utils is seen by all others.
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        // An unset key and a stored empty string read the same; a key that holds another type
        // throws ClassCastException.
        return pref.getString(key, "");
    }

    public void setString(String key, String value) {
        // apply() returns before the write reaches disk; the new value is visible in memory at
        // once but can be lost if the process dies first.
        pref.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    /**
     * All listed keys are removed in one editor, so they disappear together.
     */
    public void removePref() {
        SharedPreferences.Editor editor = pref.edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void clearPref() {
        // Removes every key, including the sound, rating and GCM_ID settings.
        pref.edit().clear().apply();
    }

    public void Analytics(String screen) {
        LogUtils.i("Analytics", "screen view: " + screen);
    }

    public String getImei(Context context) {
        // Reads Settings.Secure.ANDROID_ID and turns null into an empty string, so callers never
        // get null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public void getGCMDeviceId(Activity activity) {
        // The application context is kept instead of the activity, so the thread does not keep the
        // activity alive.
        final Context context = activity.getApplicationContext();
        // register() blocks on I/O, so it runs on a new thread; nothing is returned, and the id
        // reaches preferences only later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = GoogleCloudMessaging.getInstance(context).register(Config.GOOGLE_SENDER_ID);
                    // A null id leaves any previously stored GCM_ID untouched.
                    if (id != null) {
                        setString(GCM_ID, id);
                    }
                    LogUtils.i(TAG, "gcm id " + id);
                } catch (IOException e) {
                    LogUtils.e(TAG, "gcm register failed " + e.getMessage());
                }
            }
        }).start();
    }

    public static void SnackBar(final Activity activity, final String message, final boolean isLong) {
        // Posting to the UI thread lets background callers show a Snackbar; nothing is shown when
        // the content view is missing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = activity.findViewById(android.R.id.content);
                if (view != null) {
                    Snackbar.make(view, message, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void Toast(final Context context, final String message) {
        // A main-looper Handler makes this callable from threads without a Looper, where
        // Toast.makeText would throw.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }
}
