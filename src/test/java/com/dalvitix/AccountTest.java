/*
 * Drives the sign-up, login, password-reset and profile-edit screens under Robolectric against the
 * local server that AppTest starts, typing into the real views and clicking the real buttons.
 * After each click the test waits until DialogUtils' static progress dialog is gone and the main
 * looper has run. It then compares the visible snackbar text with the expected string. Server
 * state is checked through direct logincheck posts, whose "success" values are compared as
 * strings.
 */
package com.dalvitix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dalvitix.support.DialogUtils;
import com.dalvitix.support.Utils;
import com.selrilin.ratemonitor.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTest {
    /**
     * The birthday is the one input left empty, so the first click only shows the alert, and
     * logincheck for that e-mail still answers "0". Once the completed form is sent, it answers
     * "1". A second SignupActivity using the same e-mail must then show the e-mail-exists message.
     */
    @Test
    public void signUp() throws Exception {
        // job 3: sign up; empty field; same email again
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.findViewById(R.id.btn_join).performClick();
        Intent next = shadowOf(choice).getNextStartedActivity();
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class, next).setup().get();
        type(a, R.id.ed_first_name, "Sam", R.id.ed_last_name, "Roe", R.id.ed_email, "su@t.io", R.id.ed_password, "pw1", R.id.ed_gender, "Male");
        assertEquals(a.getString(R.string.lbl_signup_alert), click(a, R.id.btn_signup));
        assertEquals("0", login("su@t.io", "pw1"));
        type(a, R.id.ed_birthday, "1980-02-03");
        click(a, R.id.btn_signup);
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", login("su@t.io", "pw1"));
        a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(a, R.id.ed_first_name, "X", R.id.ed_last_name, "Y", R.id.ed_email, "su@t.io", R.id.ed_password, "p", R.id.ed_gender, "F", R.id.ed_birthday, "1");
        assertEquals(a.getString(R.string.lbl_email_exists), click(a, R.id.btn_signup));
    }

    /**
     * After removePref, the stored first name, e-mail and user id are checked against the account
     * signIn created. The password key must be absent from the default shared preferences.
     */
    @Test
    public void logIn() throws Exception {
        // job 4: the right password stores the user and opens MainActivity
        String id = signIn("li@t.io");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new Utils(a).removePref();
        type(a, R.id.ed_user_name, "li@t.io", R.id.ed_password, "pw");
        click(a, R.id.btn_login);
        Utils u = new Utils(a);
        assertEquals("Ann", u.getString(Utils.FIRST_NAME));
        assertEquals("li@t.io", u.getString(Utils.EMAIL_ID));
        assertEquals(id, u.getString(Utils.USER_ID));
        assertTrue(u.getBoolean(Utils.IS_LOGIN) && u.getBoolean(Utils.FIRST_LOGIN) && a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains(Utils.PASSWORD));
    }

    /**
     * The dialog's context wraps the activity, so its base context is compared. After the first
     * screen is destroyed and its dialog dismissed, a new show must bind to next.
     */
    @Test
    public void progressDialogOnTheScreenThatShowsIt() {
        // the wait dialog of a screen closed before its answer is not shown again on the next screen
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        DialogUtils.showDialog(DialogUtils.DialogType.PROGRESS_DIALOG, first.get(), "");
        first.destroy();
        DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, first.get());
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DialogUtils.showDialog(DialogUtils.DialogType.PROGRESS_DIALOG, next, "");
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        DialogUtils.dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, next);
    }

    @Test
    public void logInErrors() throws Exception {
        // job 4: wrong password, unknown email, blocked account, empty field
        signIn("le@t.io");
        // Each row holds an e-mail, a password and the expected message id. Every case runs on a
        // fresh LoginActivity, and none may finish it.
        Object[][] cases = {{"le@t.io", "bad", R.string.lbl_login_incorrect}, {"no@t.io", "pw", R.string.lbl_login_not_registered},
                {"blocked@example.com", "secret", R.string.lbl_login_block}, {"le@t.io", "", R.string.lbl_signup_alert}};
        for (Object[] c : cases) {
            LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(a, R.id.ed_user_name, c[0], R.id.ed_password, c[1]);
            assertEquals(a.getString((Integer) c[2]), click(a, R.id.btn_login));
            assertFalse(a.isFinishing());
        }
    }

    /**
     * server.resetCode reads the code issued for that e-mail. After resetting to "np", logincheck
     * answers "1" for the new password and "2" for the old "pw".
     */
    @Test
    public void resetPassword() throws Exception {
        // job 5: code by e-mail, new password
        signIn("rp@t.io");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(a.getString(R.string.lbl_code_sent), forgot(a, "rp@t.io"));
        String code = server.resetCode("rp@t.io");
        assertNotNull(code);
        assertEquals(a.getString(R.string.lbl_reset_success), reset(a, "rp@t.io", code, "np"));
        assertEquals("1", login("rp@t.io", "np"));
        assertEquals("2", login("rp@t.io", "pw"));
    }

    @Test
    public void resetPasswordErrors() throws Exception {
        // job 5: unknown email, wrong code
        signIn("re@t.io");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(a.getString(R.string.lbl_not_exist), forgot(a, "none@t.io"));
        assertEquals(a.getString(R.string.lbl_code_sent), forgot(a, "re@t.io"));
        // Prefixing "x" makes the code wrong whatever its value, and the old password "pw" must
        // still log in afterwards.
        assertEquals(a.getString(R.string.lbl_reset_error), reset(a, "re@t.io", "x" + server.resetCode("re@t.io"), "np"));
        assertEquals("1", login("re@t.io", "pw"));
    }

    /**
     * signIn stores only the first name, so last name, gender and birthday open empty and the
     * first save shows the alert. After all four are filled, the server's logincheck answer and
     * the local Utils values must both carry the typed values.
     */
    @Test
    public void editProfile() throws Exception {
        // job 12: drawer > edit profile
        signIn("ep@t.io");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_edit).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_edit, 0);
        // The drawer item starts EditActivity; its intent is taken from MainActivity's shadow and
        // used to build the screen.
        EditActivity a = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Ann", ((EditText) a.findViewById(R.id.ed_first_name)).getText().toString());
        assertEquals(a.getString(R.string.lbl_signup_alert), click(a, R.id.btn_save));
        type(a, R.id.ed_first_name, "Bo", R.id.ed_last_name, "Ng", R.id.ed_gender, "Male", R.id.ed_birthday, "1970-05-06");
        click(a, R.id.btn_save);
        assertTrue(a.isFinishing());
        JSONObject m = new JSONObject(post("logincheck", "email", "ep@t.io", "password", "pw")).getJSONObject("message");
        assertEquals("Bo Ng Male 1970-05-06", m.get("fname") + " " + m.get("lname") + " " + m.get("gender") + " " + m.get("bday"));
        Utils u = new Utils(a);
        assertEquals("Bo Ng Male 1970-05-06", u.getString(Utils.FIRST_NAME) + " " + u.getString(Utils.LAST_NAME) + " " + u.getString(Utils.GENDER) + " " + u.getString(Utils.BIRTHDAY));
    }

    /**
     * Arguments alternate between view id and text, so their count must be even, and each id must
     * name an EditText in a.
     */
    private static void type(Activity a, Object... f) {
        for (int i = 0; i < f.length; i += 2) {
            ((EditText) a.findViewById((Integer) f[i])).setText((String) f[i + 1]);
        }
    }

    private static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        return settled(a);
    }

    /**
     * Polls the static progressDialog field of DialogUtils by reflection until no dialog is held.
     * It then runs the main looper for one more second so posted UI work and the snackbar appear,
     * and returns the snackbar text or null.
     */
    private static String settled(Activity a) {
        await(() -> ReflectionHelpers.getStaticField(DialogUtils.class, "progressDialog") == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return snackbar(a);
    }

    /**
     * Posts straight to the server's logincheck and returns its "success" field, bypassing the
     * app's screens.
     */
    private static String login(String email, String pw) throws Exception {
        return new JSONObject(post("logincheck", "email", email, "password", pw)).getString("success");
    }

    /**
     * Opens the forgot-password dialog and submits the e-mail through it.
     */
    private static String forgot(LoginActivity a, String email) {
        a.findViewById(R.id.btn_forgot_pwd).performClick();
        return dialog(a, email);
    }

    /**
     * Fills the code and new password into the latest dialog, then submits it with the e-mail the
     * same way forgot does.
     */
    private static String reset(LoginActivity a, String email, String code, String pw) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_otp)).setText(code);
        ((EditText) d.findViewById(R.id.et_new_pass)).setText(pw);
        return dialog(a, email);
    }

    /**
     * The e-mail goes into the et_promocode field of the newest dialog before its positive button
     * is pressed.
     */
    private static String dialog(LoginActivity a, String email) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_promocode)).setText(email);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return settled(a);
    }
}
