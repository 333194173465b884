/*
 * Tests the More tab's transaction list against the recharge server. Each test logs in as 1002,
 * makes mobile recharges with rechargeMobile, and reads the list with rows(), which lays out the
 * RecyclerView and joins each row's six fields with "|". Opening the More tab asks the server
 * about pending records: known references become Success and forgotten ones become Not Found, and
 * the home tab's counters follow these statuses. Recharges are kept apart with settle(1100) so
 * that their order in the list is fixed.
 */
package com.garvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.garvatix.activity.CustomMain;
import com.garvatix.core.AppConstants;
import com.garvatix.database.DatabaseManager;
import com.garvatix.models.TransactionRecord;
import com.garvatix.server.RechargeServer;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** Job 17: the More tab lists the user's records, refreshes pending ones, searches and re-reads on a swipe. */
public class TransactionsTest extends AppTestSupport {
    /**
     * AIRTEL 20 and IDEA 30 start Pending. Opening More settles both to Success, the balance falls
     * from 500 to 450, and the newer IDEA row is listed first.
     */
    @Test
    public void moreTabSettlesPendingRechargesAndListsThemNewestFirst() {
        CustomMain main = login("1002", "ret1002", "9876500002", false);
        recharge(main, 0, "9800000001", "20");      // AIRTEL
        settle(1100);                              // records are ordered by their id, the second they were stored
        recharge(main, 1, "9800000002", "30");      // IDEA
        tab(main, R.id.navigation_home);
        // The home counters are read before More is opened: two pending and none successful.
        assertEquals("2", text(main, R.id.totalpendingcount));
        assertEquals("0", text(main, R.id.totalsuccesscount));

        // The 1800 ms bound covers the tap plus idling the main looper, so a tab that blocked on
        // its two status requests would fail this check.
        long start = System.currentTimeMillis();
        main.findViewById(R.id.navigation_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the tab opens without waiting on its status requests", System.currentTimeMillis() - start < 1800);
        waitFor(() -> rows(main).size() == 2 && !rows(main).get(0).contains("Pending") && !rows(main).get(1).contains("Pending"));
        // Each record gets a TX reference and the server's current balance, 450.00 for both,
        // because both are settled only after both amounts have been taken.
        List<TransactionRecord> stored = DatabaseManager.getInstance().findByUserIdAndAuth("1002", "9876500002");
        for (TransactionRecord record : stored) {
            assertEquals("Success", record.getStatus());
            assertTrue(record.getTransId().startsWith("TX"));
            assertEquals(server.balanceOf("1002").toPlainString(), record.getCurbal());
        }
        assertEquals("450.00", server.balanceOf("1002").toPlainString());
        // Row 0 is the IDEA recharge and matches stored.get(0), so findByUserIdAndAuth also
        // returns the newest record first.
        assertEquals(row(stored.get(0), "9800000002", "IDEA", "30"), rows(main).get(0));
        assertEquals(row(stored.get(1), "9800000001", "AIRTEL", "20"), rows(main).get(1));

        tab(main, R.id.navigation_home);
        assertEquals("0", text(main, R.id.totalpendingcount));
        assertEquals("2", text(main, R.id.totalsuccesscount));
        // The success total adds 20 and 30 and shows whole rupees after the sign and a space.
        assertEquals("\u20B9 50", text(main, R.id.totalsuccess));
    }

    /**
     * Two AIRTEL recharges stay Pending while the server is down. A restarted server knows neither
     * reference, so both become Not Found. A later IDEA recharge succeeds, the search narrows the
     * list to one number, and a swipe brings back all three rows.
     */
    @Test
    public void unknownReferenceIsNotFoundAndSearchAndSwipeRereadTheList() throws Exception {
        CustomMain main = login("1002", "ret1002", "9876500002", false);
        recharge(main, 0, "9800000001", "20");
        settle(1100);
        recharge(main, 0, "9800000003", "20");
        server.stop();                             // no answer: the refresh gives up and later recharges are stored
        tab(main, R.id.navigation_more);
        // With the server stopped the refresh gives up; the wait ends when no dialog is open and
        // both rows are listed, still Pending.
        waitFor(() -> dialog() == null && rows(main).size() == 2);
        assertTrue(rows(main).get(0).contains("Pending"));
        server = RechargeServer.start();           // the restarted server has forgotten both references
        // Leaving More and opening it again sends the status requests again, this time to the
        // restarted server.
        tab(main, R.id.navigation_home);
        tab(main, R.id.navigation_more);
        waitFor(() -> rows(main).size() == 2 && rows(main).get(0).contains("Not Found") && rows(main).get(1).contains("Not Found"));
        for (TransactionRecord record : DatabaseManager.getInstance().findByUserIdAndAuth("1002", "9876500002")) {
            assertEquals("Not Found", record.getStatus());
        }

        // Keeps the third recharge more than a second after the others, so its row comes first;
        // opening More settles it to Success.
        settle(1100);
        recharge(main, 1, "9811111111", "30");
        tab(main, R.id.navigation_more);
        waitFor(() -> rows(main).size() == 3 && rows(main).get(0).startsWith("9811111111|IDEA|\u20B9 30|Success|"));
        // Typing a number filters the list straight away: only the 9800000001 row stays, and it is
        // still Not Found.
        type(main, R.id.inputnumber, "9800000001");
        assertEquals(1, rows(main).size());
        assertTrue(rows(main).get(0).startsWith("9800000001|AIRTEL|\u20B9 20|Not Found|"));
        swipe(main);                               // re-reads the user's whole list
        // Waits until the re-read list holds all three rows again.
        waitFor(() -> rows(main).size() == 3);

        tab(main, R.id.navigation_home);
        // Home counts the two forgotten references as not found and the IDEA recharge as the one
        // success.
        assertEquals("2", text(main, R.id.notfoundcount));
        assertEquals("1", text(main, R.id.totalsuccesscount));
    }

    @Test
    public void loginByAnotherUserClearsTheStoredTransactions() {
        CustomMain main = login("1002", "ret1002", "9876500002", false);
        recharge(main, 0, "9800000001", "20");
        tapTile(main, 10);                         // Logout, back to the splash
        nextIntent();
        assertEquals(1, Realm.getDefaultInstance().where(TransactionRecord.class).findAll().size());
        AppConstants.FLAG_ENABLED = true;          // the next start of the app, as startHost sets it
        login("1001", "dist1001", "9876500001", false);
        assertTrue(Realm.getDefaultInstance().where(TransactionRecord.class).findAll().isEmpty());
    }

    /**
     * Fails the test unless the reply text returned by rechargeMobile starts with REQUEST
     * ACCEPTED, so no caller carries on after a refused recharge.
     */
    private static void recharge(CustomMain main, int operator, String number, String amount) {
        assertTrue(rechargeMobile(main, operator, number, amount).startsWith("REQUEST ACCEPTED"));
    }

    private static void tab(Activity main, int id) {
        // Every tab switch is followed by settle(300), so the tab's own work can run before the
        // caller reads the screen.
        main.findViewById(id).performClick();
        settle(300);
    }

    /**
     * Drags the list down past the refresh threshold and lets go, as a person swipes. The spinner then
     * animates to its place; on a device the renderer calls its onAnimationEnd when that ends, which
     * Robolectric does not (robolectric/robolectric#5375), so the host does it here.
     */
    private static void swipe(Activity main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.swirefersh);
        long t = SystemClock.uptimeMillis();
        // Goes down at y 10, then moves every 50 px from 60 to 960 (19 moves, each stamped y ms
        // after the down), and lifts at 1000 after 1100 ms, a drag of 990 px.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The spinner is taken to be the ImageView child: index 0 if that is an ImageView,
        // otherwise index 1.
        View spinner = layout.getChildAt(0) instanceof android.widget.ImageView ? layout.getChildAt(0) : layout.getChildAt(1);
        // Waits until the spinner's animation has been cleared, so onAnimationEnd is called after
        // the animation, in the order a device would call it.
        waitFor(() -> spinner.getAnimation() == null);
        // View.onAnimationEnd is protected, so it is reached by reflection with setAccessible;
        // invoke still dispatches to any override in the spinner's class.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);
    }

    /**
     * The row a settled record should show, for example 9800000002|IDEA|₹ 30|Success|date
     * time|TX…, with the date and time taken from the record itself.
     */
    private static String row(TransactionRecord record, String number, String operator, String amount) {
        return number + "|" + operator + "|\u20B9 " + amount + "|Success|" + record.getDate() + " "
                + record.getTime() + "|" + record.getTransId();
    }

    /** The list's rows as a person reads them: number, operator, amount, status, date and time, trans id. */
    private static List<String> rows(Activity main) {
        RecyclerView list = main.findViewById(R.id.lastten_horizontal_recycler_view);
        List<String> rows = new ArrayList<>();
        // Gives an empty list when the current screen has no such list, so wait conditions that
        // count rows stay false until More is open.
        if (list == null) return rows;
        // Measures and lays out the list at a fixed 1080 by 4000 px so the RecyclerView creates
        // children; only rows that fit in that height become children and are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.tx_number, R.id.tx_operator, R.id.tx_amount, R.id.tx_status,
                    R.id.tx_datetime, R.id.tx_transid}) {
                // Fields are joined with "|" in the order of the id array, with no separator
                // before the first one.
                row.append(row.length() > 0 ? "|" : "").append(((android.widget.TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
