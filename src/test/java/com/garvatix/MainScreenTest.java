/*
 * Robolectric tests for the screen after login. They cover operator loading into Realm, bottom-tab
 * switching, balance refresh, the home tab's notice and daily counts, the recharge grid's tiles,
 * logout, the store fallback, contact text and the in-app log viewer. Tests log in through
 * AppTestSupport and keep the resulting CustomMain in the main field. tab() and shown() read that
 * field, so a login must come before either is used. Tabs are switched through the
 * BottomNavigationView, and the fragment in rootLayout is then read back. Server effects are
 * checked through the shared RechargeServer's balances.
 */
package com.garvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garvatix.activity.*;
import com.garvatix.core.AppConstants;
import com.garvatix.models.ContactRecord;
import com.garvatix.server.RechargeServer;
import com.garvatix.session.SessionManager;
import com.garvatix.splash.SplashActivity;
import com.garvatix.transactions.HomeFragment;
import com.garvatix.transactions.RechargesFragment;
import com.garvatix.transactions.TransactionFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.realm.Realm;

/** Jobs 4, 5, 6, 16, 18: main screen, home and recharge tabs, contact us, log viewer. */
public class MainScreenTest extends AppTestSupport {

    /**
     * Set by each test's login; tab, shown and loginToRechargeTab all read it.
     */
    private CustomMain main;

    private void tab(int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        // Gives the fragment transaction started by the tab change time to run before shown() is
        // read.
        settle(300);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
    }

    private void loginToRechargeTab() {
        main = login("1001", "dist1001", "9876500001", false);
        tab(R.id.navigation_recharge);
    }

    @Test
    public void mainScreenLoadsOperatorsSwitchesTabsAndRefreshesBalance() throws Exception {
        // A row stored before login checks that loading operators replaces the table. Afterwards
        // exactly 14 rows are expected, starting with AIRTEL.
        Realm realm = Realm.getDefaultInstance();
        ContactRecord stale = new ContactRecord();
        stale.setPhoneNumber("OLDOP");
        realm.beginTransaction();
        realm.copyToRealm(stale);
        realm.commitTransaction();
        main = login("1001", "dist1001", "9876500001", false);
        assertFalse(AppConstants.FLAG_ENABLED);
        assertEquals("ID 1001", text(main, R.id.name));
        assertEquals("9876500001", text(main, R.id.no));
        assertEquals("\u20B9 10000.0", text(main, R.id.bal));
        List<ContactRecord> stored = realm.where(ContactRecord.class).findAll();
        assertEquals(14, stored.size());
        // ContactRecord fields hold operator data here. The phone number holds the operator name,
        // and the email holds its type ("M" or "D"), the same codes the Mobile and DTH tiles pass
        // as TYPE_KEY.
        assertEquals("AIRTEL", stored.get(0).getPhoneNumber());
        assertEquals("A", stored.get(0).getName());
        assertEquals("M", stored.get(0).getEmail());
        assertEquals("TATASKY", stored.get(8).getPhoneNumber());
        assertEquals("D", stored.get(8).getEmail());

        assertTrue(shown() instanceof HomeFragment);
        tab(R.id.navigation_recharge);
        assertTrue(shown() instanceof RechargesFragment);
        tab(R.id.navigation_more);
        assertTrue(shown() instanceof TransactionFragment);
        tab(R.id.navigation_home);
        assertTrue(shown() instanceof HomeFragment);

        // Another terminal of the same account spends 100 Rs; tapping the balance asks again.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/service?userid=1001"
                + "&password=dist1001&authnumber=9876500001&message=RA9876543210A100&sourceref=x").openStream()) {
            // Reading the whole body waits until the server has charged the 100 before the balance
            // is tapped.
            in.readAllBytes();
        }
        main.findViewById(R.id.bal_dmr_layout).performClick();
        // The refresh runs asynchronously. 10000.0 minus the 100 spent outside the app gives
        // 9900.0.
        waitFor(() -> text(main, R.id.bal).equals("\u20B9 9900.0"));
        assertEquals(AppConstants.BALANCE_MESSAGE + "9900.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeTabShowsNoticeServerAndTodaysCountsAfterARecharge() {
        main = login("1001", "dist1001", "9876500001", false);
        assertTrue(visible(main, R.id.marqueetext));
        assertEquals("Welcome! Recharges are served by the local test server.", text(main, R.id.marqueetext));
        assertTrue(text(main, R.id.refershtime).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Success", text(main, R.id.textsuccess));
        assertEquals("Pending", text(main, R.id.textpending));
        assertEquals("Failed", text(main, R.id.textfailed));
        assertEquals("Not Found", text(main, R.id.textnotfound));
        assertEquals("0", text(main, R.id.totalpendingcount));
        assertEquals("\u20B9 0", text(main, R.id.totalpending));
        assertEquals("127.0.0.1", text(main, R.id.ip));
        assertEquals(String.valueOf(server.port()), text(main, R.id.port));

        // Index 0 is the AIRTEL operator. The 50 is charged at once, so 10000 drops to 9950 while
        // the recharge stays pending.
        assertTrue(rechargeMobile(main, 0, "9876543210", "50").startsWith("REQUEST ACCEPTED"));   // AIRTEL
        assertEquals(9950, server.balanceOf("1001").intValue());
        // Returning to the home tab reloads the counts: one pending recharge worth "₹ 50", with no
        // successes, failures or not-found entries.
        tab(R.id.navigation_home);
        assertEquals("1", text(main, R.id.totalpendingcount));
        assertEquals("\u20B9 50", text(main, R.id.totalpending));
        assertEquals("0", text(main, R.id.totalsuccesscount));
        assertEquals("0", text(main, R.id.totalfailedcount));
        assertEquals("0", text(main, R.id.notfoundcount));
    }

    @Test
    public void homeTabHidesAnEmptyNotice() throws Exception {
        // The config's notice text is replaced with an empty string, so the marquee is hidden with
        // GONE, not shown blank.
        withConfig("Welcome! Recharges are served by the local test server.", "",
                () -> main = login("1001", "dist1001", "9876500001", false));
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(View.GONE, main.findViewById(R.id.marqueetext).getVisibility());
    }

    @Test
    public void rechargeTabTilesOpenTheirScreensAndLogoutOpensSplash() {
        loginToRechargeTab();
        GridView grid = main.findViewById(R.id.gridview);
        String[] titles = {"Mobile Recharge", "DTH Recharge", "Recharge Status", "Payment Report",
                "Create User", "Transfer Amount", "Balance Check", "Contact Us", "Change Password",
                "Update Application", "Logout"};
        // Eleven tiles in this order. Only the first nine open activities; Update (9) and Logout
        // (10) are checked separately below.
        assertEquals(titles.length, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.menu_title)).getText().toString());
        }
        Class<?>[] screens = {OperatorsActivity.class, OperatorsActivity.class, RechargeStatusActivity.class,
                PaymentReportsActivity.class, CreateUsersActivity.class, BalanceTransferActivity.class,
                BalanceCheckActivity.class, ContactUsActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapTile(main, i);
            Intent intent = nextIntent();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The two recharge tiles open the same OperatorsActivity and differ only by the type
            // extra, "M" for mobile and "D" for DTH.
            if (i < 2) assertEquals(i == 0 ? "M" : "D", intent.getStringExtra(AppConstants.TYPE_KEY));
        }
        tapTile(main, 9);
        Intent update = nextIntent();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=com.garvatix", update.getDataString());

        // Logout opens the splash screen and finishes main. The session stores "logout" as its
        // auto state, clears the login ID and keeps 1001 as the old ID.
        tapTile(main, 10);
        assertEquals(SplashActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(main.isFinishing());
        SessionManager session = new SessionManager(main);
        assertEquals("logout", session.getAuto());
        assertEquals("", session.getLoginId());
        assertEquals("1001", session.getLoginOldId());
    }

    @Test
    public void updateOpensTheStoreUrlWhenNoMarketAppIsThere() {
        loginToRechargeTab();
        // Only a browser is installed: the market intent fails, the store URL opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, filter);
        tapTile(main, 9);
        assertEquals(AppConstants.PLAY_STORE_URL + "com.garvatix", nextIntent().getDataString());
    }

    @Test
    public void contactUsShowsTitleAndSupportText() {
        loginToRechargeTab();
        tapTile(main, 7);
        ContactUsActivity contact = (ContactUsActivity) next();
        assertEquals("Contact Us", ((Toolbar) contact.findViewById(R.id.toolbar)).getTitle().toString());
        String support = text(contact, R.id.para);
        // The support text arrives as one block in the para view, so its lines are matched by
        // containment.
        assertTrue(support, support.contains("Customer Support : +91 9000000000"));
        assertTrue(support, support.contains("Support Email : support@mail.example"));
    }

    @Test
    public void logViewerShowsTheAppsOwnLogLinesColouredByLevel() throws Exception {
        // With the server down, the login screen's probe fails. The app then logs a
        // ConnectException at error level under the tag Crashlytics.
        server.stop();                     // the login screen's server probe fails, and the app logs the error
        startToLogin();
        waitFor(() -> ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(item -> item.type == Log.ERROR));
        server = RechargeServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogActivity.class);
        // The log screen must be declared so an explicit intent to it resolves.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        LogActivity log = launch(LogActivity.class, intent);
        waitFor(() -> text(log, R.id.logcat).length() > 0);   // read off the main thread, shown when done
        CharSequence shown = ((TextView) log.findViewById(R.id.logcat)).getText();
        // Matches a log line with this process's ID, any thread ID, level E, the Crashlytics tag
        // and the ConnectException message.
        Matcher line = Pattern.compile(" " + android.os.Process.myPid() + " +\\d+ E Crashlytics: java.net.ConnectException.*")
                .matcher(shown);
        assertTrue(shown.toString(), line.find());
        // The colour span over the matched error line must use the error colour resource.
        ForegroundColorSpan colour = ((Spanned) shown).getSpans(line.start(), line.end(), ForegroundColorSpan.class)[0];
        assertEquals(log.getResources().getColor(R.color.defaultErrorColor), colour.getForegroundColor());
    }
}
