/*
 * Shows and hides one progress spinner, held in a static field shared across activities. Both
 * calls post their work to the activity's UI thread, so they may be made from background threads,
 * and a dismiss is meant to follow each show. Only PROGRESS_DIALOG does anything.
 */
package com.dalvitix.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;

import com.selrilin.ratemonitor.R;

public class DialogUtils {
    /**
     * Shared by every activity, so at most one progress dialog is tracked at a time.
     */
    private static ProgressDialog progressDialog;

    public static void showDialog(final DialogType type, final Activity activity, String mess) {
        switch (type) {
            case PROGRESS_DIALOG:
                activity.runOnUiThread(new Runnable() {
                    @SuppressWarnings("deprecation")
                    public void run() {
                        // isDestroyed exists only from API 17, so older devices skip the check; on
                        // a destroyed activity nothing is shown.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || (!activity.isDestroyed())) {
                            // a dialog left from another activity cannot show on this one
                            if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
                                progressDialog = new ProgressDialog(activity, R.style.MyTheme);
                                progressDialog.setOwnerActivity(activity);
                            }
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            // Not cancelable, so the back key cannot close it and only
                            // dismissDialog removes it.
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
    public static void dismissDialog(final DialogType type, final Activity activity) {
        switch (type) {
            case PROGRESS_DIALOG:
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || (!activity.isDestroyed())) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                // Clearing the field makes the next show build a fresh dialog.
                                progressDialog = null;
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public enum DialogType {
        PROGRESS_DIALOG

    }
}
