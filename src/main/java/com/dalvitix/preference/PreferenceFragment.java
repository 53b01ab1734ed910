/*
 * Hosts an android.preference hierarchy inside a support-library Fragment. onCreate builds the
 * manager, addPreferencesFromResource inflates XML into a PreferenceScreen and registers it, and
 * bindPreferences attaches that screen to the ListView made in onCreateView. The screen may be
 * added before or after the view exists, so binding is tried from both addPreferencesFromResource
 * and onActivityCreated, and it takes effect only when both the list and the screen are present.
 */
package com.dalvitix.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

// a support Fragment showing an android.preference screen; the PreferenceManager calls used are hidden, hence reflection
public abstract class PreferenceFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 100;
    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any reflective failure is rethrown unchecked, so the fragment fails at creation rather
        // than running later with a null manager.
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            mPreferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onDestroyView() {
        // Clearing the list turns bindPreferences into a no-op until onCreateView runs again and
        // stops the fragment from holding a destroyed view.
        mList = null;
        super.onDestroyView();
    }

    public void addPreferencesFromResource(int preferencesResId) {
        try {
            // The current screen, which is null on the first call, is passed as the root that the
            // XML is inflated into.
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            PreferenceScreen screen = (PreferenceScreen) inflate.invoke(mPreferenceManager,
                    getActivity(), preferencesResId, mPreferenceScreen);
            Method set = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            set.setAccessible(true);
            set.invoke(mPreferenceManager, screen);
            // The field changes only after both reflective calls succeed, so a failure leaves the
            // previous screen in place.
            mPreferenceScreen = screen;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        bindPreferences();
    }

    public Preference findPreference(CharSequence key) {
        // Returns null before any resource has been added, instead of throwing.
        return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    private void bindPreferences() {
        if (mList != null && mPreferenceScreen != null) {
            // sets the adapter and the item click listener that calls performClick
            mPreferenceScreen.bind(mList);
        }
    }
}
