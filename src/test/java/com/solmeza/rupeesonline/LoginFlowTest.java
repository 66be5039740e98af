/*
 * Drives the login, sign-up and forgot-password screens end to end against FakeServer. The tests
 * check what each screen posts and what it shows for server answers, local field errors and a
 * missing network. Each test gets a fresh server, and the FakeServer waits let the request and its
 * main-thread callbacks finish before the asserts.
 */
package com.solmeza.rupeesonline;

import static com.solmeza.rupeesonline.FakeServer.waitFor;
import static com.solmeza.rupeesonline.FakeServer.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.solmeza.rupeesonline.activities.ForgotPasswordActivity;
import com.solmeza.rupeesonline.activities.LoginActivity;
import com.solmeza.rupeesonline.activities.MainActivity;
import com.solmeza.rupeesonline.activities.SignUpActivity;
import com.solmeza.rupeesonline.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private FakeServer server;

    /**
     * Each new server starts with no answers and no recorded posts.
     */
    @Before
    public void startServer() throws Exception {
        server = new FakeServer();
    }

    /**
     * Stopping frees the base URL's port for the next test's server.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Works for any TextView id, EditText fields included.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static LoginActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms that the package's launcher entry is the login screen before building the
        // screen from that intent.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    @Test
    public void loginPostsTheFieldsAndOpensTheInboxOnSuccess() throws Exception {
        // The login answer is a JSON array holding one object; its login_id 7 is what the test
        // later expects in the stored user preference.
        server.answer("LoginJson", "[{\"LoginStatus\":\"Login Success\",\"login_id\":\"7\",\"affiliate_id\":\"1007\"}]");
        LoginActivity activity = launch();
        type(activity, R.id.et_email, "ann@example.com");
        type(activity, R.id.et_password, "secret");
        activity.findViewById(R.id.bt_login).performClick();

        // The screen posts the email under uname, not email.
        Map<String, String> form = server.form("LoginJson");
        assertEquals("ann@example.com", form.get("uname"));
        assertEquals("secret", form.get("password"));
        // On success the login screen finishes, saves the answer's object under the user
        // preference and starts MainActivity.
        waitFor(activity::isFinishing);
        assertEquals("7", new JSONObject(UserPrefs.getPrefs(activity, "user")).getString("login_id"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginShowsAnyOtherStatusAsAnError() {
        server.answer("LoginJson", "[{\"LoginStatus\":\"Wrong password\"}]");
        LoginActivity activity = launch();
        type(activity, R.id.et_email, "ann@example.com");
        type(activity, R.id.et_password, "bad");
        activity.findViewById(R.id.bt_login).performClick();

        // Any LoginStatus other than the success text is shown as the dialog message, and the
        // screen stays open.
        waitForDialog("Wrong password");
        assertTrue(!activity.isFinishing());

        // The expected messages show that a bracket inside the status text is kept, while an
        // answer without the surrounding array brackets gives the generic error.
        server.answer("LoginJson", "[{\"LoginStatus\":\"Wrong password [2 tries left]\"}]");
        activity.findViewById(R.id.bt_login).performClick();
        waitForDialog("Wrong password [2 tries left]");
        server.answer("LoginJson", "{\"error\":\"Server busy\"}");
        activity.findViewById(R.id.bt_login).performClick();
        waitForDialog("Response not getting from server");
    }

    @Test
    public void loginChecksEachFieldInOrderAndSendsNothing() {
        LoginActivity activity = launch();
        // Each row holds email, password and the expected message, and each row fails exactly one
        // check; a password of one space is expected to count as missing.
        String[][] cases = {
                {"", "secret", "Enter Your Email/UserId"},
                {"ann.example.com", "secret", "Enter Your valid Email/UserId"},
                {"ann@example.com", " ", "Enter Your Password"}};
        for (String[] c : cases) {
            type(activity, R.id.et_email, c[0]);
            type(activity, R.id.et_password, c[1]);
            activity.findViewById(R.id.bt_login).performClick();
            waitForDialog(c[2]);
        }
        // After the loop the email is valid, so once the password is fixed only the connectivity
        // check can fail.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(activity, R.id.et_password, "secret");
        activity.findViewById(R.id.bt_login).performClick();
        waitForDialog("No Internet is Available...");
        // No case above sent a request, the offline one included.
        assertTrue(server.methods.isEmpty());
    }

    @Test
    public void signUpFromLoginRegistersAndOpensTheInbox() throws Exception {
        LoginActivity login = launch();
        login.findViewById(R.id.bt_signUp).performClick();
        // The intent that the sign-up button starts is used to build the sign-up screen.
        Intent started = shadowOf(login).getNextStartedActivity();
        // The answer can be set after this click because nothing is posted until the register
        // button below; error "0" marks success, and msg is shown.
        server.answer("register.php", "{\"response\":{\"error\":\"0\",\"msg\":\"Welcome\"},\"user\":{\"login_id\":\"3\"}}");
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, started).setup().get();
        type(activity, R.id.et_name, "Ann");
        type(activity, R.id.et_email, "ann@example.com");
        type(activity, R.id.et_password, "pw");
        type(activity, R.id.et_re_password, "pw");
        type(activity, R.id.et_phone, "98765");
        type(activity, R.id.et_address, "Pune");
        activity.findViewById(R.id.btnregistr).performClick();

        Map<String, String> form = server.form("register.php");
        // All five fields are sent, with the phone under mobile.
        assertEquals("ann@example.com|pw|98765|Pune|Ann", form.get("email") + "|" + form.get("password") + "|"
                + form.get("mobile") + "|" + form.get("address") + "|" + form.get("name"));
        waitForDialog("Welcome");
        // Pressing OK on the success dialog finishes the screen and opens MainActivity, with
        // login_id 3 stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals("3", new JSONObject(UserPrefs.getPrefs(activity, "user")).getString("login_id"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpChecksItsFieldsAndShowsTheServersRefusal() {
        server.answer("register.php", "{\"response\":{\"error\":\"1\",\"msg\":\"Email already registered\"}}");
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Columns follow ids below, then the expected message; each row leaves one field empty or,
        // in the fourth row, mismatched. et_name is never typed, yet the request goes out once the
        // other fields are valid.
        String[][] cases = {
                {"", "pw", "pw", "1", "a", "Enter Your Email/UserId"},
                {"a@b.co", "", "pw", "1", "a", "Enter Your Password"},
                {"a@b.co", "pw", "", "1", "a", "Enter Your Re-Password"},
                {"a@b.co", "pw", "px", "1", "a", "Your Password not match"},
                {"a@b.co", "pw", "pw", "", "a", "Enter Your Mobile Number"},
                {"a@b.co", "pw", "pw", "1", "", "Enter Your Address"}};
        int[] ids = {R.id.et_email, R.id.et_password, R.id.et_re_password, R.id.et_phone, R.id.et_address};
        for (String[] c : cases) {
            for (int i = 0; i < ids.length; i++) {
                type(activity, ids[i], c[i]);
            }
            activity.findViewById(R.id.btnregistr).performClick();
            waitForDialog(c[5]);
        }
        // Field errors alone sent nothing; setting the address then completes the form.
        assertTrue(server.methods.isEmpty());
        type(activity, R.id.et_address, "Pune");
        activity.findViewById(R.id.btnregistr).performClick();
        waitForDialog("Email already registered");
        // A refusal, error "1", is shown under the title Error.
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenShowsTheServersAnswer() {
        LoginActivity login = launch();
        login.findViewById(R.id.tv_forget).performClick();
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Submitting with the email field empty is refused before any post.
        activity.findViewById(R.id.bt_submit).performClick();
        waitForDialog("Enter Your Email/UserId");
        assertTrue(server.methods.isEmpty());

        // Only the Status field of the array's object is shown.
        server.answer("ForgotPassword", "[{\"Status\":\"Reset link sent\"}]");
        type(activity, R.id.et_email, "ann@example.com");
        activity.findViewById(R.id.bt_submit).performClick();
        assertEquals("ann@example.com", server.form("ForgotPassword").get("email"));
        waitForDialog("Reset link sent");
    }
}
