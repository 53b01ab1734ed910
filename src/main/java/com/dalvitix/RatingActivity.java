/*
 * Shows a rating prompt as soon as the activity is created and keeps it up until a button is
 * pressed. Agreeing stores the IS_RATE flag through Utils and opens the store URL; declining
 * returns a result carrying a finish extra. Both buttons end the activity.
 */
package com.dalvitix;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.selrilin.ratemonitor.R;
import com.dalvitix.support.Utils;

public class RatingActivity extends AppCompatActivity {

    Utils util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Utils(this);
        // The activity sets no content view, so the dialog is the only thing on screen.
        rate();
    }

    public void rate() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.rate_title)).setPositiveButton(getString(R.string.rate_agree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Utils writes with apply(), so the flag is saved in the background and finish()
                // does not wait for it.
                util.setBoolean(Utils.IS_RATE, true);
                Uri uri = Uri.parse(getString(R.string.play_rate_url));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton(getString(R.string.rate_disagree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the decline path sets a result; after agreeing, the caller gets the default
                // RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("finish", true));
                dialog.dismiss();
                finish();
            }
        }).setCancelable(false).create();
        alertDialog.show();
    }
}
