package com.dalvitix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dalvitix.standin.StandInServer;
import com.dalvitix.support.Utils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The host's part shared by the tests: no ads-identifier service, the stand-in server, waiting for the network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Static, so one server serves every test in the JVM. The first test to run starts it.
     */
    static StandInServer server;

    @Before
    public void host() throws IOException {
        // Binding to the ads identifier service is refused at once, so the ad library cannot wait
        // on it.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        if (server == null) {
            // Port 0 lets the system pick a free port. The property holds the base URL that post
            // also builds on.
            server = new StandInServer(0);
            server.start();
            System.setProperty("heartrate.base_link", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void await(BooleanSupplier condition) {
        // Fails after 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs what other threads posted to the main looper before testing the
            // condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    /** Posts a form to the stand-in server's API, as the app does, and returns the answer. */
    static String post(String api, String... fields) throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(System.getProperty("heartrate.base_link") + "api/" + api).post(form.build()).build();
        // execute blocks the calling thread until the answer arrives.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Registers an account (password "pw") and leaves it signed in on the device as LoginActivity does; returns its userid. */
    static String signIn(String email) throws Exception {
        post("register", "fname", "Ann", "lname", "Lee", "email", email, "password", "pw", "gender", "Female", "bday", "1990-01-01");
        // The userid comes from the "message" object of the login answer.
        String id = new JSONObject(post("logincheck", "email", email, "password", "pw")).getJSONObject("message").getString("userid");
        Utils util = new Utils(RuntimeEnvironment.getApplication());
        util.setString(Utils.USER_ID, id);
        util.setString(Utils.FIRST_NAME, "Ann");
        util.setString(Utils.EMAIL_ID, email);
        util.setBoolean(Utils.IS_LOGIN, true);
        return id;
    }
}
