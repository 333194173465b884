/*
 * Drives the recharge screens end to end under Robolectric, from the Recharge tab through an
 * operator grid to a prepaid or DTH form. The helpers fill a form, pass the confirmation dialog
 * and read the SweetAlert result. JUnit makes a new test object for every test method, so main
 * starts null in each test: each test logs in once, and a second operators() call in the same test
 * only taps again. Checks compare what the screen shows with what server.balanceOf and
 * DatabaseManager report, so an accepted recharge must move 1002's balance from 500 to the amount
 * left and store one Pending record dated today.
 */
package com.garvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatix.activity.CustomMain;
import com.garvatix.activity.DthActivity;
import com.garvatix.activity.OperatorsActivity;
import com.garvatix.activity.PrepaidActivity;
import com.garvatix.core.AppConstants;
import com.garvatix.database.DatabaseManager;
import com.garvatix.models.ContactRecord;
import com.garvatix.server.RechargeServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

/** Jobs 7-9: the operator grid, mobile recharge and DTH recharge, reached from login via the Recharge tab. */
public class RechargeTest extends AppTestSupport {
    /**
     * Prefixes every expected amount: RS + "50" on the confirmation and RS + "450.0" on the
     * balance line.
     */
    private static final String RS = AppConstants.RUPEE_SYMBOL;

    /**
     * Set by the first operators() call of a test and reused by later calls in the same test, so a
     * test can reach both the mobile and the DTH grid from one login.
     */
    private CustomMain main;

    /** Logs in as 1002 (500 Rs), opens the Recharge tab and taps a tile (0 mobile, 1 DTH). */
    private OperatorsActivity operators(int tile) {
        // Login and the tap on the Recharge tab happen only once per test; after that only the
        // tile tap below is repeated.
        if (main == null) {
            main = login("1002", "ret1002", "9876500002", false);
            main.findViewById(R.id.navigation_recharge).performClick();
        }
        tapTile(main, tile);
        // The cast holds only if the tap opened an OperatorsActivity, so a wrong tile index fails
        // here with a ClassCastException.
        return (OperatorsActivity) next();
    }

    /** Taps an operator tile: mobile 0 AIRTEL; DTH 0 TATASKY, 1 DISHTV, 2 VIDEOCOND2H (server order). */
    private static Activity open(OperatorsActivity ops, int operator) {
        tapTile(ops, operator);
        // Returns whichever screen the tap started; callers cast it to PrepaidActivity or
        // DthActivity to match the grid they tapped.
        return next();
    }

    private static String string(int id) {
        // Expected messages are read from the app's own resources, so the checks follow the app's
        // strings and do not copy their text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String sweetTitle() {
        // Reads whatever dialog() returns, so callers must first make sure it is a
        // SweetAlertDialog; a missing dialog or a view without title_text makes getText() throw a
        // NullPointerException.
        return ((TextView) dialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    private static String sweetContent() {
        return ((TextView) dialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    /** Waits until the view shows AIRTEL's icon as the server serves it, not the transparent placeholder. */
    private static void waitForServedIcon(ImageView view) {
        // Decodes the same file the server sends and samples one pixel at (24, 24), which is
        // enough to tell the served icon from the placeholder; if the file can't be decoded,
        // decodeFile returns null and this line throws.
        int served = BitmapFactory.decodeFile("stubs/icons/Airtel.png").getPixel(24, 24);
        // Polls until the drawable is a BitmapDrawable, which rules out other drawable types, and
        // its sampled pixel matches the served one.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable())
                .getBitmap().getPixel(24, 24) == served);
    }

    /** Fills the form, taps Recharge, checks the confirmation and taps Continue. */
    private static void confirm(Activity screen, int numberField, String number, String amount, String operator) {
        // Both fields are typed before the tap, so the form's checks pass and the confirmation
        // opens; confirm_amount then shows the rupee sign plus the amount as typed, for example RS
        // + "50".
        type(screen, numberField, number);
        type(screen, R.id.input_amount, amount);
        screen.findViewById(R.id.recharge).performClick();
        Dialog confirm = dialog();
        assertEquals(RS + amount, ((TextView) confirm.findViewById(R.id.confirm_amount)).getText().toString());
        assertEquals(operator, ((TextView) confirm.findViewById(R.id.confirm_operator)).getText().toString());
        assertEquals(number, ((TextView) confirm.findViewById(R.id.confirm_number)).getText().toString());
        // Continue sends the request. The wait ends when a SweetAlertDialog is showing, whether it
        // reports success, a refusal or a connection error.
        confirm.findViewById(R.id.confirm_positive).performClick();
        waitFor(() -> dialog() instanceof SweetAlertDialog);
    }

    /** After an accepted recharge: success shown, form cleared, pending record for today, balance lowered. */
    private void assertRecharged(Activity screen, int numberField, String left) {
        // Relies on the SweetAlertDialog left by confirm(), so it must be called straight after
        // confirm().
        assertEquals(string(R.string.success), sweetTitle());
        assertTrue(sweetContent().startsWith("REQUEST ACCEPTED"));
        assertEquals("", text(screen, numberField));
        assertEquals("", text(screen, R.id.input_amount));
        // Today's date in the dd/MM/yy form that countByStatusUserDate is given here.
        String today = new SimpleDateFormat("dd/MM/yy").format(new Date());
        // The reply accepts the request but does not settle it, so exactly one record for 1002
        // dated today is still Pending.
        assertEquals(1, DatabaseManager.getInstance().countByStatusUserDate("Pending", "1002", today));
        // The server keeps two decimals, so a left value of "450" is compared as 450.00;
        // BigDecimal.equals also compares scale, so new BigDecimal("450") would not match.
        assertEquals(new BigDecimal(left + ".00"), server.balanceOf("1002"));
        // The balance line shows one decimal, for example RS + "450.0". It is waited on because it
        // may update after the dialog appears.
        waitFor(() -> text(screen, R.id.balance).equals(RS + left + ".0"));
    }

    /**
     * Checks the mobile grid's size, its first tile's name and served icon, and the extras sent to
     * PrepaidActivity; then checks the DTH grid and how its count changes once the ContactRecord
     * objects are deleted.
     */
    @Test
    public void operatorTilesListStoredOperatorsAndOpenTheirScreens() {
        OperatorsActivity mobile = operators(0);
        AdapterView<?> grid = mobile.findViewById(R.id.gridview);
        assertEquals(8, grid.getAdapter().getCount());                  // the server's "M" operators
        View tile = grid.getAdapter().getView(0, null, grid);
        // The tile shows the operator name as stored, AirTel, while the intent below carries the
        // upper-case AIRTEL.
        assertEquals("AirTel", ((TextView) tile.findViewById(R.id.operator_name)).getText().toString());
        waitForServedIcon(tile.findViewById(R.id.operator_icon));
        tapTile(mobile, 0);
        Intent prepaid = nextIntent();
        assertEquals(PrepaidActivity.class.getName(), prepaid.getComponent().getClassName());
        assertEquals("A", prepaid.getStringExtra(AppConstants.OPCODE_KEY));
        assertEquals("AIRTEL", prepaid.getStringExtra(AppConstants.OPNAME_KEY));
        // The icon address includes server.port(), which changes from run to run, so it is built
        // here and not written out.
        assertEquals("http://127.0.0.1:" + server.port() + "/icons/AirTel.png",
                prepaid.getStringExtra(AppConstants.OPICON_KEY));

        // DTH tile: the "D" operators; with none stored, OperatorFactory's list.
        OperatorsActivity dth = operators(1);
        grid = dth.findViewById(R.id.gridview);
        assertEquals(6, grid.getAdapter().getCount());
        tapTile(dth, 0);
        Intent tata = nextIntent();
        assertEquals(DthActivity.class.getName(), tata.getComponent().getClassName());
        assertEquals("T", tata.getStringExtra(AppConstants.OPCODE_KEY));
        assertEquals("TATASKY", tata.getStringExtra(AppConstants.OPNAME_KEY));
        // Deleting every ContactRecord, the stored operator rows this grid evidently lists, makes
        // the DTH tile fall back to OperatorFactory's list: 8 tiles against the 6 served ones.
        Realm realm = Realm.getDefaultInstance();
        // The delete sits inside a transaction; beginning a transaction while another is open
        // throws an IllegalStateException.
        realm.beginTransaction();
        realm.delete(ContactRecord.class);
        realm.commitTransaction();
        // operators(1) reuses main here, so only a new tile tap and a new OperatorsActivity
        // happen.
        assertEquals(8, ((AdapterView<?>) operators(1).findViewById(R.id.gridview)).getAdapter().getCount());
    }

    /**
     * A 50 rupee recharge to 9876543210 takes 1002 from 500 down to 450.
     */
    @Test
    public void mobileRechargeIsConfirmedSentAndRecorded() {
        PrepaidActivity screen = (PrepaidActivity) open(operators(0), 0);
        // The balance is shown with one decimal place: 500.0.
        assertEquals(RS + "500.0", text(screen, R.id.balance));
        assertEquals("AIRTEL", text(screen, R.id.input_op));
        waitForServedIcon(screen.findViewById(R.id.icon));
        confirm(screen, R.id.input_prepaidnumber, "9876543210", "50", "AIRTEL");
        assertRecharged(screen, R.id.input_prepaidnumber, "450");
    }

    /**
     * Walks the form's checks in order: empty number, a nine-digit number, then a valid number
     * with no amount. It then checks a refused 600 and a request that gets no answer.
     */
    @Test
    public void mobileRechargeChecksAndServerRefusal() throws Exception {
        PrepaidActivity screen = (PrepaidActivity) open(operators(0), 0);
        screen.findViewById(R.id.recharge).performClick();
        assertEquals(string(R.string.err_msg_number), text(screen, R.id.errorprepaidNumber));
        // 987654321 has nine digits, so the same error view now shows the other message,
        // err_v_msg_number.
        type(screen, R.id.input_prepaidnumber, "987654321");
        screen.findViewById(R.id.recharge).performClick();
        assertEquals(string(R.string.err_v_msg_number), text(screen, R.id.errorprepaidNumber));
        assertTrue(visible(screen, R.id.errorprepaidNumber));
        type(screen, R.id.input_prepaidnumber, "9876543210");
        screen.findViewById(R.id.recharge).performClick();
        // With ten digits the number error is hidden and the amount error shows. No dialog opens,
        // so nothing is sent without an amount.
        assertFalse(visible(screen, R.id.errorprepaidNumber));
        assertEquals(string(R.string.err_msg_amount), text(screen, R.id.errorinputAmount));
        assertNull(dialog());

        // 600 is more than the 500 balance: the server refuses, the title is oops, and the balance
        // stays at 500.00.
        confirm(screen, R.id.input_prepaidnumber, "9876543210", "600", "AIRTEL");
        assertEquals(string(R.string.oops), sweetTitle());
        assertTrue(sweetContent(), sweetContent().contains("insufficient balance"));
        assertEquals(new BigDecimal("500.00"), server.balanceOf("1002"));
        // Dismissed so that the next confirm() starts with no dialog open.
        dialog().dismiss();

        server.stop();                              // no answer at all: the failure is shown, not waited on
        confirm(screen, R.id.input_prepaidnumber, "9876543210", "50", "AIRTEL");
        assertEquals(AppConstants.CONNECTION_ERROR_MESSAGE, sweetContent());
        // Assigns a new running server to the field, because server.stop() left it holding a
        // server that no longer answers.
        server = RechargeServer.start();
    }

    /**
     * The offers button needs a typed number and a network; the contacts button needs
     * READ_CONTACTS before it opens the picker.
     */
    @Test
    public void mobileOffersAndContactPicker() {
        PrepaidActivity screen = (PrepaidActivity) open(operators(0), 0);
        type(screen, R.id.input_prepaidnumber, "9876543210");
        // mdi_roffer is visible once a number has been typed.
        assertTrue(visible(screen, R.id.mdi_roffer));
        online(false);                              // a tap while offline sends nothing and only explains
        screen.findViewById(R.id.mdi_roffer).performClick();
        assertEquals(string(R.string.network_conn), sweetContent());
        dialog().dismiss();
        online(true);
        screen.findViewById(R.id.mdi_roffer).performClick();
        // The offers card appears when the reply arrives; its title joins number and operator as
        // "9876543210 ( AIRTEL )".
        waitFor(() -> visible(screen, R.id.card_view));
        assertEquals("9876543210 ( AIRTEL )", text(screen, R.id.title));
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, so the plans
        // page can be read as HTML without rendering it.
        String html = shadowOf((WebView) screen.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Plans for AIRTEL, 9876543210"));

        // With the permission denied, the tap only asks for it. The last request names
        // READ_CONTACTS, and the only activity started is the system's request-permissions action.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        screen.findViewById(R.id.mdi_clipboard_account).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());              // no picker yet

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the contacts authority, so the URI the screen gets back
        // resolves to that provider's single row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        screen.findViewById(R.id.mdi_clipboard_account).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());
        // Returns row 1's URI as a picker would. Contacts ignores the URI and answers "+91
        // 98765-43210", which the screen reduces to the ten digits 9876543210, dropping the +91
        // prefix, the space and the dash.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        assertEquals("9876543210", text(screen, R.id.input_prepaidnumber));
    }

    /**
     * DTH works like mobile: 153 to customer 1234567890 takes 500 down to 347.
     */
    @Test
    public void dthRechargeIsConfirmedSentAndRecorded() {
        // Tile 0 of the DTH grid is TATASKY.
        DthActivity screen = (DthActivity) open(operators(1), 0);
        assertEquals(RS + "500.0", text(screen, R.id.balance));
        assertEquals("TATASKY", text(screen, R.id.input_op));
        confirm(screen, R.id.input_number, "1234567890", "153", "TATASKY");
        assertRecharged(screen, R.id.input_number, "347");
    }

    @Test
    public void dthChecksRefusalAndOffersForTataSkyDishTvAndVideocon() {
        OperatorsActivity ops = operators(1);
        DthActivity first = (DthActivity) open(ops, 0);
        first.findViewById(R.id.recharge).performClick();
        // An empty customer id gives err_msg_customerid; no digit-count message is checked for
        // this form.
        assertEquals(string(R.string.err_msg_customerid), text(first, R.id.errorNumber));
        assertTrue(visible(first, R.id.errorNumber));
        type(first, R.id.input_number, "1234567890");
        first.findViewById(R.id.recharge).performClick();
        assertFalse(visible(first, R.id.errorNumber));
        assertEquals(string(R.string.err_msg_amount), text(first, R.id.errorinputAmount));
        assertNull(dialog());
        confirm(first, R.id.input_number, "1234567890", "600", "TATASKY");
        assertEquals(string(R.string.oops), sweetTitle());
        assertTrue(sweetContent(), sweetContent().contains("insufficient balance"));
        assertEquals(new BigDecimal("500.00"), server.balanceOf("1002"));
        // Finished before the loop, whose first pass opens a new TATASKY screen from the same
        // grid.
        first.finish();

        String[] names = {"TATASKY", "DISHTV", "VIDEOCOND2H"};             // codes T, D, V
        // Tap i of the grid must match names[i], so the array follows the server's order of tiles.
        for (int i = 0; i < names.length; i++) {
            DthActivity screen = (DthActivity) open(ops, i);
            // An eight-digit id is enough to fetch the offers, while the recharge above used ten
            // digits.
            type(screen, R.id.input_number, "12345678");
            screen.findViewById(R.id.mdi_clipboard_eye).performClick();
            waitFor(() -> visible(screen, R.id.card_view));
            assertEquals("12345678 ( " + names[i] + " )", text(screen, R.id.title));
            String html = shadowOf((WebView) screen.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("Plans for " + names[i] + ", 12345678"));
            screen.finish();
        }
    }

    /** The contacts picker's data: one phone row. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER});
            cursor.addRow(new Object[]{"+91 98765-43210"});
            return cursor;
        }
        /**
         * Nothing can be written: getType and insert give null, and delete and update change no
         * rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
