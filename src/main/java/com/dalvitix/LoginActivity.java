/*
 * Logs a user in against a remote API and runs the forgot-password and reset-password flow. The
 * login button copies the trimmed fields into mUsername and mPassword, then loginUser posts them.
 * When the reply's success code is "1", loginUser replaces the stored user data with the returned
 * profile and opens MainActivity. forgotPwdAlert asks for an email and passes it to forgotUser.
 * Unless the server answers "0", forgotUser opens NewPwdAlert, which collects email, code and new
 * password for ResetPwd. Each network method shows a progress dialog before enqueuing its request,
 * and its callbacks dismiss that dialog.
 */
package com.dalvitix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selrilin.ratemonitor.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.support.API;
import com.dalvitix.support.ConnectiveCheckingActivity;
import com.dalvitix.support.DialogUtils;
import com.dalvitix.support.LogUtils;
import com.dalvitix.support.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    ConnectiveCheckingActivity con;
    EditText ed_user_name, ed_password;
    Button btn_forgot_pwd, btn_login;
    DatabaseHandler db;
    /**
     * Set by the login button's click handler just before loginUser runs. loginUser reads these
     * fields instead of taking parameters, so a direct call sends whatever was last stored,
     * starting with the empty string.
     */
    String mUsername = "";
    String mPassword = "";
    /**
     * Shared by both dialogs. forgotPwdAlert and NewPwdAlert each reassign et_promocode to their
     * own inflated view, so click handlers read the field from the dialog built most recently.
     * Only NewPwdAlert assigns et_otp and et_new_pass.
     */
    EditText et_promocode, et_otp, et_new_pass;
    Utils util;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Created before any click handler or network callback can read or write preferences
        // through util.
        util = new Utils(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        db = new DatabaseHandler(this);

        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran just
        // above. Swapping the order would leave these calls with no action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        con = new ConnectiveCheckingActivity(this);
        ed_user_name = (EditText) findViewById(R.id.ed_user_name);
        ed_password = (EditText) findViewById(R.id.ed_password);
        btn_forgot_pwd = (Button) findViewById(R.id.btn_forgot_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_forgot_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPwdAlert();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming means input made only of spaces, such as "   ", becomes "" and gets the
                // same empty-field snackbar as a blank field.
                mUsername = ed_user_name.getText().toString().trim();
                mPassword = ed_password.getText().toString().trim();
                if (mUsername.equals("") || mPassword.equals("")) {
                    Utils.SnackBar(LoginActivity.this, getString(R.string.lbl_signup_alert), false);
                } else {
                    // No request is built while offline. The user gets the network snackbar
                    // instead, and no progress dialog is shown.
                    if (con.getConnection()) {
                        loginUser();
                    } else {
                        Utils.SnackBar(LoginActivity.this, getString(R.string.lbl_ntwrk_title), true);

                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen. The item still passes to super so the default
        // menu handling runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void loginUser() {

        // The progress dialog opens before the request is enqueued. Both onFailure and onResponse
        // dismiss it.
        DialogUtils.showDialog(DialogUtils.DialogType.PROGRESS_DIALOG, LoginActivity.this, getString(R.string.please_wait));

        // A new OkHttpClient is built for every login attempt. The credentials travel as form
        // fields "email" and "password".
        final OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder()
                .add("email", mUsername)
                .add("password", mPassword)
                .build();

        Request request = new Request.Builder()
                .url(API.API_LOGIN)
                .post(formBody)
                .build();
        // enqueue returns at once. OkHttp runs the callbacks later on its own worker thread, not
        // on the UI thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException ioException) {
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, LoginActivity.this);
                LogUtils.d("registerUser failure response", request + " " + ioException.getMessage());
                Utils.SnackBar(LoginActivity.this, getString(R.string.no_internet), true);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The whole body is read into one string and trimmed before parsing.
                String result = response.body().string().trim();

                if (result != null) {

                    // Parsing and every view, preference and activity change run on the main
                    // thread. They start, finish and touch activities, which must not happen from
                    // the OkHttp thread.
                    runOnUiThread(new Runnable() {
                        private JSONObject json;
                        @Override
                        public void run() {
                            try {
                                json = new JSONObject(result);
                                // getString throws JSONException when "success" is absent. The
                                // catch block then shows the no_internet message instead of a
                                // login result.
                                String success = json.getString("success");
                                if (success.equals("1")) {
                                    // "message" is read as text and parsed a second time.
                                    // getString turns a nested object into its JSON text, so this
                                    // works whether the server sends an object or an encoded
                                    // string.
                                    JSONObject jsonc = new JSONObject(json.getString("message"));
                                    String user_id = jsonc.getString("userid");
                                    // The old user's table rows and preferences are wiped before
                                    // the new values are written. Doing it after the setString
                                    // calls would erase the profile just stored.
                                    db.deletetable();
                                    util.removePref();
                                    // store user details in pref
                                    util.setString(Utils.FIRST_NAME, jsonc.getString("fname"));
                                    util.setString(Utils.LAST_NAME, jsonc.getString("lname"));
                                    util.setString(Utils.GENDER, jsonc.getString("gender"));
                                    util.setString(Utils.EMAIL_ID, jsonc.getString("email"));
                                    util.setString(Utils.BIRTHDAY, jsonc.getString("bday"));
                                    // The stored image is a full URL. For example, a profile_img
                                    // of "u7.jpg" is stored as API_IMAGE_URL followed by "u7.jpg".
                                    util.setString(Utils.USER_IMAGE, API.API_IMAGE_URL + jsonc.getString("profile_img"));
                                    LogUtils.i("onSuccess", jsonc.getString("userid") + " " + jsonc.getString("fname"));
                                    util.setString(Utils.USER_ID, user_id);
                                    // IS_LOGIN and FIRST_LOGIN are set only on a successful login.
                                    util.setBoolean(Utils.IS_LOGIN, true);
                                    util.setBoolean(Utils.FIRST_LOGIN, true);
                                    Utils.SnackBar(LoginActivity.this, getString(R.string.lbl_login_success), true);
                                    // ChoiceActivity and ActivitySettings expose static instance
                                    // fields. When one exists it is finished so it does not stay
                                    // behind MainActivity in the back stack. The null checks cover
                                    // the case where that screen was never opened.
                                    if (ChoiceActivity.ChoiceActivity != null) {
                                        ChoiceActivity.ChoiceActivity.finish();
                                    }
                                    // This case will work when this activity is created from settings activity
                                    if (ActivitySettings.ActivitySettings != null) {
                                        ActivitySettings.ActivitySettings.finish();
                                    }
                                    // MainActivity starts first, then this activity finishes, so
                                    // Back from MainActivity does not return to the login form.
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    finish();

                                } else if (success.equals("2")) {
                                    // Code "2" means wrong credentials, "0" means not registered
                                    // and "3" means blocked. Any other code, including an
                                    // unexpected string, shows nothing, and the user stays on this
                                    // screen.
                                    Utils.SnackBar(LoginActivity.this, getString(R.string.lbl_login_incorrect), true);

                                } else if (success.equals("0")) {
                                    Utils.SnackBar(LoginActivity.this, getString(R.string.lbl_login_not_registered), true);

                                } else if (success.equals("3")) {
                                    Utils.SnackBar(LoginActivity.this, getString(R.string.lbl_login_block), true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed JSON shows the same no_internet message as a network
                                // failure.
                                Utils.SnackBar(LoginActivity.this, getString(R.string.no_internet), true);
                            }
                        }
                    });
                }
                // This dismissal runs on the callback thread right after the runnable is posted,
                // not after the posted parsing has finished.
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, LoginActivity.this);

            }
        });
    }

    public void forgotPwdAlert() {

        // Builds the email prompt. It uses the same alert_promocode layout that NewPwdAlert later
        // uses for the reset form.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the dialog, not this activity, hosts the view.
        final View dialogView = inflater.inflate(R.layout.alert_promocode, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LogUtils.i( " positive ");
                if (!et_promocode.getText().toString().trim().equals("")){
                    forgotUser(et_promocode.getText().toString().trim());
                }
                dialog.dismiss();

            }
        })
                .setNegativeButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        // et_promocode now points at this dialog's email field, which the click handler below
        // reads.
        et_promocode = (EditText) dialogView.findViewById(R.id.et_promocode);
        et_promocode.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        et_promocode.setHintTextColor(Color.DKGRAY);


        // The dialog is created but not yet shown. Its buttons exist only after showing, so the
        // button setup is deferred to the show listener.
        final AlertDialog alert = dialogBuilder.create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button cancel, ok;
                cancel = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                // Both buttons get the same weight of 2.0f, so they split the button bar's width
                // equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                cancel.setLayoutParams(params);
                ok.setLayoutParams(params);
                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                // A new click listener replaces the dialog's default positive-button handling,
                // which would dismiss the dialog on every click. The dialog now stays open when
                // the email is empty or the device is offline, and closes only when a request is
                // about to be sent.
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!et_promocode.getText().toString().trim().equals("")) {

                            LogUtils.i( " positiveButton ");
                            if (con.getConnection()) {
                                // The prompt closes before forgotUser shows its own progress
                                // dialog.
                                alert.dismiss();
                                forgotUser(et_promocode.getText().toString()
                                        .trim());

                            } else {

                                Utils.Toast(LoginActivity.this, getString(R.string.lbl_ntwrk_title));
                            }
                        } else {
                            Utils.Toast(LoginActivity.this, getString(R.string.lbl_signup_alert));
                        }
                    }
                });
                // Forces the buttons to redraw with the new layout params.
                cancel.invalidate();
                ok.invalidate();
            }
        });
        alert.setTitle(getString(R.string.lbl_enter_email));
        alert.show();

    }


    /**
     * Builds the reset form from the same layout as the email prompt. It also shows the code and
     * new-password fields, and it opens only after forgotUser gets a reply that is not "0".
     */
    public void NewPwdAlert() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_promocode, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
                .setNegativeButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        // Reassigns the shared et_promocode field to this dialog's email field. et_otp and
        // et_new_pass are assigned only here.
        et_promocode = (EditText) dialogView.findViewById(R.id.et_promocode);
        et_promocode.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        et_otp = (EditText) dialogView.findViewById(R.id.et_otp);
        et_new_pass = (EditText) dialogView.findViewById(R.id.et_new_pass);
        et_promocode.setHintTextColor(Color.DKGRAY);
        et_otp.setHintTextColor(Color.DKGRAY);
        et_new_pass.setHintTextColor(Color.DKGRAY);
        // Both extra fields are made visible here, so this dialog shows three inputs while the
        // email prompt keeps its single field.
        et_new_pass.setVisibility(View.VISIBLE);
        et_otp.setVisibility(View.VISIBLE);
        final AlertDialog alert = dialogBuilder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button cancel, ok;
                cancel = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                cancel.setLayoutParams(params);
                ok.setLayoutParams(params);

                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                // As in forgotPwdAlert, this listener replaces the default dismiss-on-click so
                // invalid input keeps the form open.
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // All three fields must be non-empty after trimming. If any one is blank,
                        // the signup alert toast appears and nothing is sent.
                        if (!et_promocode.getText().toString().trim().equals("") && !et_otp.getText().toString().trim().equals("") && !et_new_pass.getText().toString().trim().equals("")) {

                            LogUtils.i( " positiveButton ");
                            if (con.getConnection()) {
                                alert.dismiss();
                                // Arguments go in the order email, code, new password, matching
                                // ResetPwd's parameters.
                                ResetPwd(
                                        et_promocode.getText().toString()
                                                .trim(), et_otp.getText().toString()
                                                .trim(), et_new_pass.getText().toString()
                                                .trim());

                            } else {

                                Utils.Toast(LoginActivity.this, getString(R.string.lbl_ntwrk_title));
                            }
                        } else {
                            Utils.Toast(LoginActivity.this, getString(R.string.lbl_signup_alert));
                        }
                    }
                });
                cancel.invalidate();
                ok.invalidate();
            }
        });
        alert.setTitle(getString(R.string.lbl_reset_pwd));
        alert.show();

    }

    /**
     * Posts the email as the single form field "email" to the forgot-password endpoint.
     */
    public void forgotUser(String email) {

        DialogUtils.showDialog(DialogUtils.DialogType.PROGRESS_DIALOG, LoginActivity.this, getString(R.string.please_wait));

        final OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder()
                .add("email", email)
                .build();

        Request request = new Request.Builder()
                .url(API.API_FORGOT_PWD)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException ioException) {
                // A network failure only closes the progress dialog. The user sees no message.
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, LoginActivity.this);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                String result = response.body().string().trim();
                LogUtils.d("onSuccess", result);

                if (result != null) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        // optString returns "" when "success" is missing. A reply without that key
                        // therefore takes the else branch and is treated as "code sent".
                        String success = object.optString("success");
                        object.optString("message");
                        // Only "0" means the email is unknown. Every other value, such as "1" or
                        // "", opens the reset form.
                        if (success.equals("0")) {
                            Utils.SnackBar(LoginActivity.this, getString(R.string.lbl_not_exist), false);
                        } else {
                            Utils.SnackBar(LoginActivity.this, getString(R.string.lbl_code_sent), true);
                            // NewPwdAlert builds and shows a dialog, so it is posted to the main
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NewPwdAlert();
                                }
                            });

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.SnackBar(LoginActivity.this, getString(R.string.no_internet), true);
                    }
                }
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, LoginActivity.this);
            }
        });
    }


    public void ResetPwd(String email, String otp, String pwd) {

        DialogUtils.showDialog(DialogUtils.DialogType.PROGRESS_DIALOG, LoginActivity.this, getString(R.string.please_wait));

        final OkHttpClient client = new OkHttpClient();
        // Sends the email, the emailed code as "code" and the new password as "newpass".
        RequestBody formBody = new FormEncodingBuilder()
                .add("email", email)
                .add("code", otp)
                .add("newpass", pwd)
                .build();

        Request request = new Request.Builder()
                .url(API.API_RESET_PWD)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException ioException) {
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, LoginActivity.this);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                String result = response.body().string().trim();
                LogUtils.d("onSuccess", result);
                if (result != null) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        String success = object.optString("success");
                        object.optString("message");
                        // Only "1" counts as success. Any other value, including "" when the key
                        // is missing, shows the reset error.
                        if (success.equals("1")) {
                            Utils.SnackBar(LoginActivity.this, getString(R.string.lbl_reset_success), true);
                        } else {
                            Utils.SnackBar(LoginActivity.this, getString(R.string.lbl_reset_error), true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON shows the no_internet message.
                        Utils.SnackBar(LoginActivity.this, getString(R.string.no_internet), true);
                    }
                }
                // The progress dialog is closed after whichever snackbar the reply produced.
                DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, LoginActivity.this);
            }
        });
    }

}
