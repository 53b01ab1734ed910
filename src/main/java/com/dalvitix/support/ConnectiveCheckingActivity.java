/*
 * Wraps a Context to report whether an active network exists and is connected; a missing
 * ConnectivityManager or no active network both give false.
 */
package com.dalvitix.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectiveCheckingActivity {
    Context context;

    public ConnectiveCheckingActivity(Context context) {
        this.context = context;
    }

    public boolean getConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
