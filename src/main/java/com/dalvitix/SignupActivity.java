/*
 * Registers a new account from six inputs: first and last name, e-mail, password, gender and
 * birthday. The button trims every input into the m* fields, shows an alert if any is empty,
 * checks the connection and calls registerUser. registerUser posts them as a form to
 * API.API_REGISTER on an OkHttp background thread. An answer with "success" "1" shows a toast,
 * opens LoginActivity and closes this screen; "0" shows the e-mail-exists snackbar and keeps the
 * inputs for another try.
 */
package com.dalvitix;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selrilin.ratemonitor.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dalvitix.support.API;
import com.dalvitix.support.ConnectiveCheckingActivity;
import com.dalvitix.support.DialogUtils;
import com.dalvitix.support.LogUtils;
import com.dalvitix.support.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {

    public AdView adView;
    ConnectiveCheckingActivity con;
    EditText ed_first_name, ed_last_name, ed_email, ed_password, ed_gender, ed_birthday;
    Button btn_signup;
    Typeface tf;
    Utils util;
    /**
     * Written in the click listener and read by registerUser's form, so they always hold the
     * trimmed input of the latest click.
     */
    String mFirstName = "";
    String mLastName = "";
    String mEmail = "";
    String mPassword = "";
    String mGender = "";
    String mBirthday = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        util = new Utils(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.lbl_signup));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adViewContainer.addView(adView);
        // Request an ad
        adView.loadAd();

        util.Analytics(getString(R.string.lbl_signup));
        con = new ConnectiveCheckingActivity(this);

        ed_first_name = (EditText) findViewById(R.id.ed_first_name);
        ed_last_name = (EditText) findViewById(R.id.ed_last_name);
        ed_email = (EditText) findViewById(R.id.ed_email);
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_gender = (EditText) findViewById(R.id.ed_gender);
        ed_birthday = (EditText) findViewById(R.id.ed_birthday);
        btn_signup = (Button) findViewById(R.id.btn_signup);

        tf = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
        ed_first_name.setTypeface(tf);
        ed_last_name.setTypeface(tf);
        ed_email.setTypeface(tf);
        ed_password.setTypeface(tf);
        ed_gender.setTypeface(tf);
        ed_birthday.setTypeface(tf);
        btn_signup.setTypeface(tf);

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirstName = ed_first_name.getText().toString().trim();
                mLastName = ed_last_name.getText().toString().trim();
                mEmail = ed_email.getText().toString().trim();
                // The password is trimmed like the other inputs, so " pw1 " is sent as "pw1".
                mPassword = ed_password.getText().toString().trim();
                mGender = ed_gender.getText().toString().trim();
                mBirthday = ed_birthday.getText().toString().trim();
                // Each of the six must be non-empty after trimming. With the birthday left blank,
                // the alert shows and no request is sent.
                if (mFirstName.equals("") || mLastName.equals("") || mEmail.equals("")
                        || mPassword.equals("") || mGender.equals("") || mBirthday.equals("")) {
                    Utils.SnackBar(SignupActivity.this, getString(R.string.lbl_signup_alert), false);
                } else {
                    // Without a connection only the network snackbar appears, and no dialog opens.
                    if (con.getConnection()) {
                        registerUser();
                    } else {
                        Utils.SnackBar(SignupActivity.this, getString(R.string.lbl_ntwrk_title), true);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the m* fields as a form; unlike EditActivity's request, no user id is sent. The
     * progress dialog shown first is dismissed in both callbacks.
     */
    public void registerUser() {

        DialogUtils.showDialog(DialogUtils.DialogType.PROGRESS_DIALOG, SignupActivity.this, getString(R.string.please_wait));

        final OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder()
                .add("fname", mFirstName)
                .add("lname", mLastName)
                .add("email", mEmail)
                .add("password", mPassword)
                .add("gender", mGender)
                .add("bday", mBirthday)
                .build();

        Request request = new Request.Builder()
                .url(API.API_REGISTER)
                .post(formBody)
                .build();
        // enqueue returns immediately, and the callbacks below run later on an OkHttp thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException ioException) {
                // On a transport failure the no-internet snackbar shows and the inputs stay as
                // typed.
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, SignupActivity.this);
                LogUtils.d("registerUser failure response", request + " " + ioException.getMessage());
                Utils.SnackBar(SignupActivity.this, getString(R.string.no_internet), true);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the callback thread, and only the trimmed string crosses to
                // the main thread.
                final String result = response.body().string().trim();
                LogUtils.d("registerUser onSuccess", result);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            // A body that is not JSON, or that lacks "success", throws
                            // JSONException and shows the no-internet message.
                            String success = json.getString("success");
                            // On success the user goes to LoginActivity to sign in with the new
                            // account. finish removes this screen, so back does not return to the
                            // filled form.
                            if (success.equals("1")) {
                                Utils.Toast(SignupActivity.this, getString(R.string.lbl_signup_success));
                                startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                                finish();
                            } else if (success.equals("0")) {
                                Utils.SnackBar(SignupActivity.this, getString(R.string.lbl_email_exists), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.SnackBar(SignupActivity.this, getString(R.string.no_internet), true);
                        }
                    }
                });
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, SignupActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the superclass finishes the teardown.
        adView.destroy();
        super.onDestroy();
    }
}
