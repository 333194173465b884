/*
 * Robolectric tests that drive the app from its first screen through the offline splash, the login
 * screen's server probe and form checks, forced update, saved-login start and server error paths.
 * Each test starts activities with helpers from AppTestSupport and reads results through visible
 * views, toasts, dialogs and the next started intent. The shared server field holds the local
 * RechargeServer: tests that stop it start a new one and store it there. parms() reads the same
 * remote-config file the server serves, so the test and the app compare against one source.
 */
package com.garvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatix.activity.CustomMain;
import com.garvatix.activity.LoginActivity;
import com.garvatix.activity.SplashScreenActivity;
import com.garvatix.core.AppConstants;
import com.garvatix.server.RechargeServer;
import com.garvatix.splash.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Jobs 1 (offline start), 2 (login) and 3 (saved login), from the app's start. */
public class LoginTest extends AppTestSupport {
    /**
     * System property that can point parms() at a different config file than the default stub.
     */
    private static final String CONFIG = "remoteconfig.file";

    @Test
    public void offlineStartShowsNoNetViewSettingsAndToast() {
        online(false);
        // Built through a controller rather than launch so the test can destroy this instance and
        // then check that its polling started nothing.
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor(() -> visible(left.get(), R.id.no_net_connection_view));
        left.get().onBackPressed();                // left while offline: its polling stops with it
        left.destroy();
        SplashScreenActivity start = launch(SplashScreenActivity.class);
        waitFor(() -> visible(start, R.id.no_net_connection_view));
        start.findViewById(R.id.setting_internet).performClick();
        assertTrue(screenTexts(start).contains("Internet settings"));
        dialog().dismiss();
        start.findViewById(R.id.refersh).performClick();
        assertEquals("No network available", ShadowToast.getTextOfLatestToast());
        // The network comes back: the polling moves on to the splash (and stops).
        online(true);
        // Only the second, live splash screen should have moved on once the network returned.
        assertEquals(SplashActivity.class.getName(), nextIntent().getComponent().getClassName());
        // 2500 ms is long enough for another poll to fire. An empty start queue afterwards shows
        // the destroyed screen's polling had stopped.
        settle(2500);                              // a poll of the screen left behind would open another
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void loginFetchesConfigValidatesAndOpensMainWithServerHeader() throws Exception {
        // With the server down while the screen opens, the probe answers false.
        server.stop();
        // The server is down while the login screen opens, so the probe fails and the Try button
        // shows instead of Login.
        LoginActivity login = startToLogin();
        server = RechargeServer.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals("127.0.0.1", prefs.getString("ip", ""));
        // The stored port must equal the restarted server's port, not just any saved value.
        assertEquals(String.valueOf(server.port()), prefs.getString("port", ""));
        JSONObject parms = parms();
        // Every config entry with keys "0" to "35" must be stored in preferences under the same
        // key, as a string.
        for (int i = 0; i < 36; i++) assertEquals(parms.getString("" + i), prefs.getString("" + i, null));
        assertTrue(visible(login, R.id.btn_try));
        assertFalse(visible(login, R.id.btn_login));

        tryServer(login);
        // After a successful Try the toast text comes from config entry "2", not from a string in
        // the app.
        assertEquals(parms.getString("2"), ShadowToast.getTextOfLatestToast());
        assertFalse(visible(login, R.id.btn_try));

        // A correct ID, password and auth number opens CustomMain and finishes the login screen.
        submitLogin(login, "1002", "ret1002", "9876500002");
        CustomMain main = (CustomMain) next();
        assertTrue(login.isFinishing());
        assertHeader(main, "1002", "9876500002");
    }

    @Test
    public void eachOpenOfTheLoginScreenAsksTheServerAgain() throws Exception {
        LoginActivity login = startToLogin();      // the server is up: this probe's answer, not an earlier one
        assertTrue(visible(login, R.id.btn_login));
        assertFalse(visible(login, R.id.btn_try));
        // Stopped after the probe succeeded, so only the submit itself meets the dead server and
        // gets the connection-error dialog.
        server.stop();
        submitLogin(login, "1002", "ret1002", "9876500002");
        waitFor(() -> dialog() instanceof SweetAlertDialog);
        assertEquals(AppConstants.CONNECTION_ERROR_MESSAGE, ((SweetAlertDialog) dialog()).getContentText());
        dialog().dismiss();
        login.finish();
        ShadowToast.reset();
        // The second screen shows Try and the connection toast. It therefore probed again instead
        // of reusing the first screen's successful answer.
        LoginActivity again = startToLogin();
        assertTrue(visible(again, R.id.btn_try));
        assertEquals(AppConstants.CONNECTION_ERROR_MESSAGE, ShadowToast.getTextOfLatestToast());
        // Puts a live server back in the shared field before the test ends.
        server = RechargeServer.start();
    }

    @Test
    public void loginFormChecksAndPasswordEye() {
        LoginActivity login = startToLogin();
        tryServer(login);
        // Rows are checked in order, and each breaks exactly one rule. An empty ID, "abc" (3
        // characters, under the 4 minimum), a blank password of two spaces, an empty auth number,
        // and "987" (3 digits).
        String[][] steps = {  // user id, password, auth number, error view, its text
                {"", "", "", "" + R.id.errorinputUserName, "Please enter the user ID"},
                {"abc", "", "", "" + R.id.errorinputUserName, "User ID must be at least 4 characters"},
                {"1002", "  ", "", "" + R.id.errorinputPassword, "Please enter the password"},
                {"1002", "ret1002", "", "" + R.id.errorinputAuthNumber, "Please enter the auth number"},
                {"1002", "ret1002", "987", "" + R.id.errorinputAuthNumber, "Auth number must be at least 4 characters"}};
        for (String[] step : steps) {
            submitLogin(login, step[0], step[1], step[2]);
            // The view id is kept as text because the table is a String array, so it is parsed
            // back to an int here.
            int error = Integer.parseInt(step[3]);
            assertTrue(step[4], visible(login, error));
            assertEquals(step[4], text(login, error));
        }

        // The eye toggles between masked and plain text, and its label flips between Show and
        // Hide.
        EditText password = login.findViewById(R.id.input_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.show_hide_pw).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("Hide", text(login, R.id.show_hide));
        login.findViewById(R.id.show_hide_pw).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("Show", text(login, R.id.show_hide));
    }

    @Test
    public void wrongPasswordShowsRefusalAndBackTwiceLeaves() {
        LoginActivity login = startToLogin();
        tryServer(login);
        submitLogin(login, "1002", "wrong", "9876500002");
        // The dialog can appear before its message is filled in, so the wait also requires
        // non-empty content text.
        waitFor(() -> dialog() != null && dialog().findViewById(cn.pedant.SweetAlert.R.id.content_text) != null
                && ((TextView) dialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).length() > 0);
        assertEquals("Login failed: user id, password or auth number is wrong",
                ((TextView) dialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        // A refused login must not start any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        dialog().dismiss();

        // The first back press only shows the exit hint and keeps the screen. The second finishes
        // it.
        login.onBackPressed();
        settle(300);
        assertFalse(login.isFinishing());
        assertTrue(screenTexts(login).contains("Press back again to exit"));
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void forcedUpdateShowsUpdateDialogInsteadOfLogin() throws Exception {
        // Runs the body with the config's version and forcestop entries changed to a newer forced
        // version. A valid login then opens the update dialog instead of the main screen.
        withConfig("\\\"version\\\": \\\"1.5\\\", \\\"forcestop\\\": \\\"false\\\"",
                "\\\"version\\\": \\\"2.0\\\", \\\"forcestop\\\": \\\"true\\\"", () -> {
            LoginActivity login = startToLogin();
            tryServer(login);
            submitLogin(login, "1002", "ret1002", "9876500002");
            settle(300);
            assertTrue(screenTexts(login).contains("Update available"));
            assertTrue(screenTexts(login).contains("Please update the app to version 2.0"));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        });
    }

    @Test
    public void savedLoginGoesFromSplashStraightToMain() {
        // Logs in with the saved-login flag set, then closes the screen so the next start comes
        // from the splash.
        login("1002", "ret1002", "9876500002", true).finish();
        ShadowToast.reset();
        launch(SplashScreenActivity.class);
        next();                                   // splash.SplashActivity: server check, validation, balance
        CustomMain main = (CustomMain) next();
        // The balance is formatted to two decimals with HALF_UP rounding. For example, a balance
        // of 2500 would read "Your Current Balance is 2500.00 Rs/-".
        assertTrue(ShadowToast.showedToast("Your Current Balance is " + server.balanceOf("1002").setScale(2, RoundingMode.HALF_UP) + " Rs/-"));
        assertHeader(main, "1002", "9876500002");
    }

    @Test
    public void savedLoginWithTheServerUnreachableFallsBackToLogin() throws Exception {
        login("1002", "ret1002", "9876500002", true).finish();
        launch(SplashScreenActivity.class);
        // Built from the intent the splash screen sent, so this instance carries the same extras
        // as a real start.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, nextIntent()).setup();
        left.destroy();                            // gone during the 6 s wait (a rotation): its check stops with it
        // 7000 ms passes the 6 s wait. With the activity destroyed, nothing may start afterwards.
        settle(7000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        server.stop();
        ShadowToast.reset();
        launch(SplashScreenActivity.class);
        next();                                   // splash.SplashActivity: its probe fails
        // With the server stopped, the splash check fails and the saved login falls back to the
        // login screen with the connection toast.
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(AppConstants.CONNECTION_ERROR_MESSAGE));
        server = RechargeServer.start();
    }

    @Test
    public void errorStatusFromTheServerShowsTheErrorDialog() throws Exception {
        // Swaps the route under config key 17, which the Try button's validation calls. The
        // restarted server does not serve that route, so the reply is a not-found status.
        withConfig("\\\"17\\\": \\\"/validate\\\"", "\\\"17\\\": \\\"/moved\\\"", () -> {
            server.stop();                        // the Try button shows for sure (see above)
            LoginActivity login = startToLogin();
            server = RechargeServer.start(Paths.get("stubs/remote-config.json"));   // serves /validate only
            login.findViewById(R.id.btn_try).performClick();
            waitFor(() -> dialog() instanceof SweetAlertDialog);
            // A not-found status maps to RESOURCE_NOT_FOUND_MESSAGE, and the Login button stays
            // hidden.
            assertEquals(AppConstants.RESOURCE_NOT_FOUND_MESSAGE, ((SweetAlertDialog) dialog()).getContentText());
            assertFalse(visible(login, R.id.btn_login));
        });
    }

    /** Taps Try if it shows and waits for the validation. */
    private static void tryServer(LoginActivity login) {
        if (visible(login, R.id.btn_try)) login.findViewById(R.id.btn_try).performClick();
        waitFor(() -> visible(login, R.id.btn_login) && dialog() == null);
    }

    /**
     * The header balance is the server's BigDecimal turned into a Double. For example, "9950.00"
     * becomes 9950.0, so the view must read "₹ 9950.0".
     */
    private void assertHeader(CustomMain main, String id, String mobile) {
        assertEquals("ID " + id, text(main, R.id.name));
        assertEquals(mobile, text(main, R.id.no));
        assertEquals("\u20B9 " + Double.valueOf(server.balanceOf(id).toString()), text(main, R.id.bal));
    }

    private static JSONObject parms() throws Exception {
        Path file = Paths.get(System.getProperty(CONFIG, "stubs/remote-config.json"));
        // The file's "parms" value is itself a JSON document stored as a string, so it is parsed a
        // second time.
        return new JSONObject(new JSONObject(new String(Files.readAllBytes(file), "UTF-8")).getString("parms"));
    }
}
