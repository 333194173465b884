/*
 * Runs before each job test to reset the app's static singletons, flags and Realm records and to
 * start a fresh RechargeServer, and stops that server after the test. Tests move through the app
 * only by tapping views and calling next(), which waits for the intent of the activity the app
 * started and launches it. Meanwhile waitFor idles the main looper in 20 ms steps and lets real
 * time pass, so network replies can arrive. login() and rechargeMobile() chain these steps into a
 * full session, while type, visible, text, dialog and screenTexts read and write views without key
 * events.
 */
package com.garvatix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garvatix.activity.CustomMain;
import com.garvatix.activity.LoginActivity;
import com.garvatix.core.AppConstants;
import com.garvatix.models.ContactRecord;
import com.garvatix.models.TransactionRecord;
import com.garvatix.server.RechargeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

/**
 * Plays the host's part for the job tests: starts the server stand-in on loopback, idles the main
 * looper (where Volley answers and the app's timers land) and launches each activity the app
 * starts, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Replaced for every test by startHost and stopped by stopHost.
     */
    protected RechargeServer server;

    @Before
    public void startHost() throws Exception {
        // Robolectric keeps static state between tests: drop the app's process-wide singletons.
        for (String name : new String[]{"network2.CreateUserRequest", "network2.BalanceRequest",
                "network2.ChangePasswordRequest", "network2.MessageRequest", "network2.BalanceCheckRequest",
                "network2.PaymentReportRequest", "network2.OperatorListRequest", "network2.RechargeRequest2",
                "network2.ReportRequest", "network2.ReferenceStatusRequest", "network2.TransferRequest2",
                "network2.ValidateRequest", "network.RequestQueueHolder", "database.DatabaseManager"}) {
            // Each listed class must declare a static field named "instance"; a missing class or
            // field fails setup before any test runs.
            setStatic(Class.forName("com.garvatix." + name), "instance", null);
        }
        // The connection flags and back-press times are cleared so a check from an earlier test
        // does not carry into this one.
        setStatic(com.garvatix.splash.SplashActivity.class, "connected", false);
        setStatic(LoginActivity.class, "connected", false);
        setStatic(LoginActivity.class, "lastBackPressTime", 0L);
        setStatic(CustomMain.class, "lastBackPressTime", 0L);
        AppConstants.FLAG_ENABLED = true;
        Realm realm = Realm.getDefaultInstance();
        realm.delete(TransactionRecord.class);
        realm.delete(ContactRecord.class);
        // Started only after the app's state is cleared, so the first request of the test reaches
        // a fresh server.
        server = RechargeServer.start();
        // The app runs in this JVM: its process id, and the log's time, pid and tid for stubs/bin/logcat.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ShadowLog.setTimeSupplier(() -> String.format("%s %5d %5d", new SimpleDateFormat("MM-dd HH:mm:ss.SSS")
                .format(new Date()), android.os.Process.myPid(), Thread.currentThread().getId()));
    }

    @After
    public void stopHost() {
        // Runs after every test, whether it passed or failed.
        server.stop();
    }

    /**
     * setAccessible reaches private fields, and the null target works because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Idles the main looper, in step with real time, until the condition holds (20 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // The 20 s deadline is real time. Each round idles 20 ms of looper time and then sleeps 20
        // ms, so the server's threads make progress between rounds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last round still passes.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app and the server run for a while (for answers that change nothing visible). */
    protected static void settle(long millis) {
        // For example, settle(300) runs about 15 rounds of waitFor, running whatever the app posts
        // during those 300 ms.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Unlike Runnable, this lets the test steps throw checked exceptions.
     */
    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the given steps with the remote config served from a copy where text is replaced. */
    protected static void withConfig(String text, String replacement, Steps steps) throws Exception {
        // The config is read from the path in the remoteconfig.file property, or from
        // stubs/remote-config.json when the property is unset.
        String before = System.getProperty("remoteconfig.file");
        Path original = Paths.get(before == null ? "stubs/remote-config.json" : before);
        String config = new String(Files.readAllBytes(original), StandardCharsets.UTF_8);
        // Fails if the text is absent, so a replacement that would change nothing cannot pass
        // unnoticed.
        assertTrue(config.contains(text));
        Path copy = Files.createTempFile("remote-config", ".json");
        Files.write(copy, config.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        System.setProperty("remoteconfig.file", copy.toString());
        try {
            steps.run();
        } finally {
            // The property is restored and the copy deleted even when the steps fail, so the next
            // test reads the usual config.
            if (before == null) System.clearProperty("remoteconfig.file");
            else System.setProperty("remoteconfig.file", before);
            Files.delete(copy);
        }
    }

    /** Taps the tile at this position of the screen's grid (menu tiles, operators). */
    protected static void tapTile(Activity screen, int position) {
        // Runs pending posts first, so the grid has its adapter before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.gridview);
        // The position doubles as the item id, and getView builds a fresh view for that position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Takes the device's wifi and mobile networks down (false) or up (true). */
    protected static void online(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(cm);
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Sets both wifi and mobile, so a check of either network type sees the same state.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // The DetailedState is taken from the State's name; CONNECTED and DISCONNECTED exist
            // in both enums.
            net.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                    type, 0, true, state));
        }
        // When up, the active network is wifi; when down, there is no active network at all.
        net.setActiveNetworkInfo(up ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // setup() takes the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // The intent is aimed at the given class before launch, whatever component it named.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Waits for the app to start an activity and returns the intent, without launching it. */
    protected static Intent nextIntent() {
        // Peeking leaves the intent queued while waiting; getNextStartedActivity then removes it,
        // so the following call sees the next one.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and launches it, as Android would. */
    @SuppressWarnings("unchecked")
    protected static Activity next() {
        Intent intent = nextIntent();
        // Only explicit intents can be followed, because the class to launch is read from the
        // component.
        assertNotNull(intent.getComponent());
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher and follows it to the login screen, config fetched. */
    protected static LoginActivity startToLogin() {
        launch(com.garvatix.activity.SplashScreenActivity.class);
        next();                                   // splash.SplashActivity
        LoginActivity login = (LoginActivity) next();
        // The login screen is ready once it shows either the retry button or a toast.
        waitFor(() -> visible(login, R.id.btn_try) || ShadowToast.getLatestToast() != null);
        return login;
    }

    /** Logs in from the login screen and returns the main screen after its first reload. */
    protected CustomMain login(String id, String password, String auth, boolean remember) {
        LoginActivity login = startToLogin();
        // If the first config fetch failed, retry and wait for the login button before typing.
        if (visible(login, R.id.btn_try)) {
            login.findViewById(R.id.btn_try).performClick();
            waitFor(() -> visible(login, R.id.btn_login));
        }
        if (remember) login.findViewById(R.id.remember).performClick();
        submitLogin(login, id, password, auth);
        CustomMain first = (CustomMain) next();
        // The first open loads the operators, then reopens the main screen with the navigation.
        CustomMain main = (CustomMain) next();
        // The first main screen must have finished, leaving the relaunched one as the only live
        // main screen.
        assertTrue(first.isFinishing());
        return main;
    }

    /** Fills the login form and taps Login. */
    protected static void submitLogin(LoginActivity login, String id, String password, String auth) {
        type(login, R.id.input_username, id);
        type(login, R.id.input_password, password);
        type(login, R.id.input_authnumber, auth);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Recharges through the Recharge tab, Mobile tile and operator tile, as a person does; returns the answer. */
    protected static String rechargeMobile(CustomMain main, int operator, String number, String amount) {
        main.findViewById(R.id.navigation_recharge).performClick();
        // Position 0 is the Mobile tile, and the operator argument is the position on the operator
        // screen.
        tapTile(main, 0);
        Activity operators = next();
        tapTile(operators, operator);
        Activity prepaid = next();
        type(prepaid, R.id.input_prepaidnumber, number);
        type(prepaid, R.id.input_amount, amount);
        prepaid.findViewById(R.id.recharge).performClick();
        // The confirmation dialog's positive button sends the recharge; the tap happens at once,
        // since the dialog is built during the click.
        dialog().findViewById(R.id.confirm_positive).performClick();
        waitFor(() -> dialog() instanceof SweetAlertDialog);
        // The answer is read before dismissing, because dialog() returns only a showing dialog.
        String answer = ((SweetAlertDialog) dialog()).getContentText();
        dialog().dismiss();
        // The screen then refreshes the balance behind a spinner; a person waits for it to go.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Both screens are finished so the main screen is on top again for the next step.
        prepaid.finish();
        operators.finish();
        return answer;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is false if the view or any ancestor is hidden or not attached.
        return view != null && view.isShown();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog on top, if one is showing. */
    protected static Dialog dialog() {
        // Only the latest dialog is considered; once it is dismissed, this returns null even if an
        // older one is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Every text a person sees on the activity and on the dialog above it. */
    protected static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // The dialog's texts follow the activity's, in view-tree order.
        if (dialog() != null) collect(dialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) return;
        // Text is preferred; a hint is added in brackets only when the text is empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            texts.add("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
