/*
 * Drives the account tools end to end against the loopback server from AppTestSupport, as a user
 * would: log in as account 1001, open a tool's tile, type into its fields and tap, then check the
 * alert, the screen text, the server's balances and the Realm TransactionRecords. serve() calls
 * the server directly, outside the app, to set up or read state such as earlier recharges,
 * transfers or a password change. The check tests step through the form checks one field at a
 * time, and asserting that no dialog is showing proves no request went out. The last test stops
 * the server to check that every tool turns a lost connection into the connection-error alert.
 */
package com.garvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.garvatix.activity.CustomMain;
import com.garvatix.core.AppConstants;
import com.garvatix.models.RechargeLimit;
import com.garvatix.models.TransactionRecord;

import org.junit.Test;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

/**
 * Jobs 10 to 15 (recharge status, payment report, create user, balance transfer, balance check,
 * change password), each reached from the Recharge tab's menu tiles after logging in.
 */
public class AccountToolsTest extends AppTestSupport {

    /** Logs in, opens the Recharge tab and taps the tile with this title; returns its screen. */
    private Activity openTile(String id, String password, String auth, String title) {
        // false leaves "remember" unticked, so each test starts from a plain login.
        CustomMain main = login(id, password, auth, false);
        main.findViewById(R.id.navigation_recharge).performClick();
        // The Recharge tab fills its grid asynchronously, so the tiles are read only after the
        // grid exists.
        waitFor(() -> main.findViewById(R.id.gridview) != null);
        return openTile(main, title);
    }

    /**
     * Finds the first tile whose RechargeLimit operator equals the title, taps it, and launches
     * the activity that the tap starts.
     */
    private static Activity openTile(CustomMain main, String title) {
        GridView grid = main.findViewById(R.id.gridview);
        for (int position = 0; position < grid.getCount(); position++) {
            if (title.equals(((RechargeLimit) grid.getItemAtPosition(position)).getOperator())) {
                tapTile(main, position);
                return next();
            }
        }
        // The message names the missing title, so a changed tile label shows up directly in the
        // failure.
        throw new AssertionError("no tile " + title);
    }

    private Activity openTile(String title) {
        // Account 1001 with its password and auth number; the other tests use the same values.
        return openTile("1001", "dist1001", "9876500001", title);
    }

    /** Asks the server as another client of account 1001 would (to set up or read its state). */
    private String serve(String password, String message) throws Exception {
        // nanoTime gives each direct call its own source ref. Only the message is URL-encoded, so
        // the password passed here must not contain &, = or spaces.
        URL url = new URL("http://127.0.0.1:" + server.port() + "/service?userid=1001&password=" + password
                + "&authnumber=9876500001&sourceref=" + System.nanoTime() + "&message=" + URLEncoder.encode(message, "UTF-8"));
        try (InputStream in = url.openStream()) {
            // Reads the whole reply before the stream closes and decodes it as UTF-8.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Waits for an alert whose content holds the text, checks its type and title, then closes it. */
    private static void expectAlert(int type, String title, String content) {
        // Matching on the content, not only on the type, keeps an earlier alert that is still
        // showing from passing for the expected one.
        waitFor(() -> dialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) dialog()).getContentText().contains(content));
        SweetAlertDialog alert = (SweetAlertDialog) dialog();
        assertEquals(type, alert.getAlerType());
        assertEquals(title, ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertTrue(((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString().contains(content));
        // Dismissing it means the next dialog() call sees either nothing or a newer dialog.
        alert.dismiss();
    }

    /** Taps the view and checks the error label it shows. */
    private static void expectError(Activity screen, int tap, int label, int message) {
        // The form checks run synchronously in the click handler, so the error label is read
        // straight away without waiting.
        screen.findViewById(tap).performClick();
        assertTrue(visible(screen, label));
        assertEquals(screen.getString(message), text(screen, label));
    }

    private static List<TransactionRecord> records() {
        // Reads the records the app saved to the default Realm; setup in AppTestSupport clears
        // them before each test.
        return Realm.getDefaultInstance().where(TransactionRecord.class).findAll();
    }

    @Test
    public void rechargeStatusListsTheNumbersRecharges() throws Exception {
        // Sets up two earlier recharges of 49 and 149 for 9876543210, so the search has exactly
        // two results.
        serve("dist1001", "RA9876543210A49");
        serve("dist1001", "RA9876543210A149");
        Activity status = openTile(AppConstants.RECHARGE_STATUS_TITLE);
        type(status, R.id.inputnumber, "9876543210");
        status.findViewById(R.id.search).performClick();
        waitFor(() -> visible(status, R.id.res));
        // Results are separated by a newline, a space and a newline, and they appear in the order
        // the recharges were made.
        String[] lines = text(status, R.id.res).split("\n \n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].contains("AIRTEL 9876543210 Rs 49 "));
        assertTrue(lines[1], lines[1].contains("AIRTEL 9876543210 Rs 149 "));
    }

    @Test
    public void rechargeStatusEmptyNumberAndNoRecharges() {
        Activity status = openTile(AppConstants.RECHARGE_STATUS_TITLE);
        status.findViewById(R.id.search).performClick();
        // An empty number is refused locally with an alert, and the result view stays hidden
        // because no request went out.
        expectAlert(SweetAlertDialog.ERROR_TYPE, "Oops...", status.getString(R.string.err_msg_number));
        assertFalse(visible(status, R.id.res));
        type(status, R.id.inputnumber, "9000000000");
        status.findViewById(R.id.search).performClick();
        waitFor(() -> visible(status, R.id.res));
        assertEquals("No recharge found for 9000000000", text(status, R.id.res));
    }

    @Test
    public void paymentReportShowsTheUsersPaymentsOnOpenAndSearch() throws Exception {
        Activity report = openTile(AppConstants.PAYMENT_REPORT_TITLE);
        // This screen sends its request on opening, so the empty report arrives before anything is
        // typed or tapped.
        waitFor(() -> visible(report, R.id.res));
        assertEquals("No payments found for A/C 1001", text(report, R.id.res));
        // 10000 − 250 = 9750, then 9750 − 100 = 9650; these are the balances the report lines must
        // show.
        serve("dist1001", "TRANSFER 1002 AMT 250 PIN dist1001");
        serve("dist1001", "TRANSFER 1003 AMT 100 PIN dist1001");
        report.findViewById(R.id.search).performClick();
        // The empty-report text has no ";", so its appearance marks the refreshed list.
        waitFor(() -> text(report, R.id.res).contains(";"));
        String[] lines = text(report, R.id.res).split(";");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].contains("Debit Rs 250.00 to A/C 1002 (Ravi Mobile Shop), Bal 9750.00"));
        assertTrue(lines[1], lines[1].contains("Debit Rs 100.00 to A/C 1003 (Sita Telecom), Bal 9650.00"));
    }

    @Test
    public void createUserCreatesTheAccount() {
        Activity create = openTile(AppConstants.CREATE_USER_TITLE);
        type(create, R.id.input_username, "Kiran Store");
        type(create, R.id.input_number, "9876500004");
        create.findViewById(R.id.btn_add).performClick();
        // Account 1004 is the next free number after 1001 to 1003, and its balance starts at 0.00
        // (zero at scale 2).
        expectAlert(SweetAlertDialog.SUCCESS_TYPE, "Success", "AcNo 1004, Name Kiran Store, AuthNo 9876500004");
        assertEquals(BigDecimal.ZERO.setScale(2), server.balanceOf("1004"));
        // A successful create clears both fields.
        assertEquals("", text(create, R.id.input_username));
        assertEquals("", text(create, R.id.input_number));
    }

    @Test
    public void createUserChecksAndExistingNumber() {
        Activity create = openTile(AppConstants.CREATE_USER_TITLE);
        // Each tap shows only the first failing check: an empty name, then an empty mobile number,
        // then a 9-digit number that is too short.
        expectError(create, R.id.btn_add, R.id.errorinputUserName, R.string.err_msg_name);
        type(create, R.id.input_username, "Kiran Store");
        expectError(create, R.id.btn_add, R.id.errorinputMobile, R.string.err_msg_numberp);
        type(create, R.id.input_number, "987650000");
        expectError(create, R.id.btn_add, R.id.errorinputMobile, R.string.err_v_msg_numberp);
        assertNull(dialog());
        type(create, R.id.input_number, "9876500002");
        create.findViewById(R.id.btn_add).performClick();
        // A number already on 1002 is refused with a warning, and a null balance for 1004 proves
        // no account was made.
        expectAlert(SweetAlertDialog.WARNING_TYPE, "Oops...", "mobile 9876500002 is already registered to A/C 1002");
        assertNull(server.balanceOf("1004"));
    }

    @Test
    public void balanceTransferMovesTheAmount() {
        Activity transfer = openTile(AppConstants.TRANSFER_AMOUNT_TITLE);
        // The balance label shows the rupee symbol followed by a double, so the server's 10000.00
        // reads as "10000.0".
        assertEquals(AppConstants.RUPEE_SYMBOL + "10000.0", text(transfer, R.id.balance));
        type(transfer, R.id.input_username, "1002");
        type(transfer, R.id.input_amt, "500");
        type(transfer, R.id.input_pin, "dist1001");
        transfer.findViewById(R.id.btn_add).performClick();
        String reply = "Rs 500.00 Transferred to A/C No 1002 (Ravi Mobile Shop). Your balance is 9500.00 Rs";
        expectAlert(SweetAlertDialog.SUCCESS_TYPE, "Success", reply);
        // 10000 − 500 leaves 9500 for 1001, and 1002 goes from 500 (its start, as the refusal test
        // shows) to 1000.
        assertEquals(new BigDecimal("9500.00"), server.balanceOf("1001"));
        assertEquals(new BigDecimal("1000.00"), server.balanceOf("1002"));
        // The balance label refreshes after the alert, so the test waits for the new value.
        waitFor(() -> text(transfer, R.id.balance).equals(AppConstants.RUPEE_SYMBOL + "9500.0"));
        assertEquals("", text(transfer, R.id.input_username));
        // One record is stored per sent transfer, with the server's whole reply kept in its
        // transId.
        assertEquals(1, records().size());
        assertEquals("Success", records().get(0).getStatus());
        assertEquals(reply, records().get(0).getTransId());
    }

    @Test
    public void balanceTransferChecksAndRefusals() {
        Activity transfer = openTile(AppConstants.TRANSFER_AMOUNT_TITLE);
        expectError(transfer, R.id.btn_add, R.id.errorinputUserName, R.string.err_msg_usernamep);
        type(transfer, R.id.input_username, "1002");
        expectError(transfer, R.id.btn_add, R.id.errorinputAmount, R.string.err_msg_amount);
        type(transfer, R.id.input_amt, "500");
        expectError(transfer, R.id.btn_add, R.id.errorinputPin, R.string.err_msg_pin);
        // Failed form checks send nothing and store no record.
        assertTrue(records().isEmpty());
        type(transfer, R.id.input_pin, "wrongpin");
        transfer.findViewById(R.id.btn_add).performClick();
        expectAlert(SweetAlertDialog.WARNING_TYPE, "Oops...", "Transfer refused: wrong PIN");
        // A refused transfer is still recorded, as "Failed", and the record can land after the
        // alert, hence the wait.
        waitFor(() -> records().size() == 1 && "Failed".equals(records().get(0).getStatus()));
        assertEquals("Transfer refused: wrong PIN", records().get(0).getTransId());
        assertEquals(new BigDecimal("10000.00"), server.balanceOf("1001"));
        assertEquals(new BigDecimal("500.00"), server.balanceOf("1002"));
    }

    @Test
    public void balanceCheckShowsTheNamedBalanceOrTheRefusal() throws Exception {
        serve("dist1001", "CHPWD dist1001 dist&1001 dist&1001");   // the password reaches the server whole
        // Logging in with a password that contains & only works if the app encodes it in its own
        // requests.
        Activity check = openTile("1001", "dist&1001", "9876500001", AppConstants.BALANCE_CHECK_TITLE);
        type(check, R.id.input_username, "1002");
        check.findViewById(R.id.btn_add).performClick();
        expectAlert(SweetAlertDialog.SUCCESS_TYPE, "Success", "Name Ravi Mobile Shop, A/C 1002, balance is 500.00 Rs");
        // The account field is cleared after an answer, so the second check starts from an empty
        // field.
        assertEquals("", text(check, R.id.input_username));
        type(check, R.id.input_username, "1999");
        check.findViewById(R.id.btn_add).performClick();
        // An unknown account gets a warning alert carrying the server's refusal text.
        expectAlert(SweetAlertDialog.WARNING_TYPE, "Oops...", "Refused: A/C 1999 not found");
    }

    @Test
    public void changePasswordAppliesTheNewPassword() throws Exception {
        Activity change = openTile(AppConstants.CHANGE_PASSWORD_LABEL);
        type(change, R.id.input_old, "dist1001");
        type(change, R.id.input_new, "newpass1");
        type(change, R.id.input_conf, "newpass1");
        change.findViewById(R.id.recharge).performClick();
        expectAlert(SweetAlertDialog.SUCCESS_TYPE, "Change password", "Password changed for A/C 1001");
        // After the change, the old password fails to log in and the new one succeeds.
        assertTrue(serve("dist1001", "BAL").startsWith("Login failed"));
        assertFalse(serve("newpass1", "BAL").startsWith("Login failed"));
    }

    @Test
    public void changePasswordChecks() {
        Activity change = openTile(AppConstants.CHANGE_PASSWORD_LABEL);
        // The old password is not checked locally, so "wrongpass" passes that step. The new one
        // must be at least 6 characters ("abc12" has 5) and must equal the confirmation.
        expectError(change, R.id.recharge, R.id.errorinputOld, R.string.err_msg_old);
        type(change, R.id.input_old, "wrongpass");
        expectError(change, R.id.recharge, R.id.errorinputNew, R.string.err_msg_new);
        type(change, R.id.input_new, "abc12");
        expectError(change, R.id.recharge, R.id.errorinputNew, R.string.err_msg_new_v);
        type(change, R.id.input_new, "abc123");
        type(change, R.id.input_conf, "abc124");
        expectError(change, R.id.recharge, R.id.errorinputConf, R.string.err_msg_conf);
        assertNull(dialog());
    }

    /** An old password under 6 characters is refused here, as a new one is. */
    @Test
    public void changePasswordRefusesAShortOldPassword() throws Exception {
        Activity change = openTile(AppConstants.CHANGE_PASSWORD_LABEL);
        type(change, R.id.input_old, "dist1");
        type(change, R.id.input_new, "newpass1");
        type(change, R.id.input_conf, "newpass1");
        // The short old password gets the same message as a short new one.
        expectError(change, R.id.recharge, R.id.errorinputOld, R.string.err_msg_new_v);
        // Allows time for any request that might have gone out; the server still refusing newpass1
        // proves no change reached it.
        settle(300);
        assertNull(dialog());
        assertTrue(serve("newpass1", "BAL").startsWith("Login failed"));
    }

    /** With the server gone, each tool says it cannot reach it instead of waiting on it. */
    @Test
    public void eachToolReportsALostServer() {
        CustomMain main = login("1001", "dist1001", "9876500001", false);
        main.findViewById(R.id.navigation_recharge).performClick();
        waitFor(() -> main.findViewById(R.id.gridview) != null);
        // The server is stopped only after login and the grid have loaded, so only the tools' own
        // requests meet the lost server.
        server.stop();
        Object[][] tools = {   // title, the view to tap (0: the screen asks on opening), fields and their text
                {AppConstants.RECHARGE_STATUS_TITLE, R.id.search, R.id.inputnumber, "9876543210"},
                {AppConstants.PAYMENT_REPORT_TITLE, 0},
                {AppConstants.CREATE_USER_TITLE, R.id.btn_add, R.id.input_username, "Kiran Store", R.id.input_number, "9876500004"},
                {AppConstants.TRANSFER_AMOUNT_TITLE, R.id.btn_add, R.id.input_username, "1002", R.id.input_amt, "500", R.id.input_pin, "dist1001"},
                {AppConstants.BALANCE_CHECK_TITLE, R.id.btn_add, R.id.input_username, "1002"},
                {AppConstants.CHANGE_PASSWORD_LABEL, R.id.recharge, R.id.input_old, "dist1001", R.id.input_new, "newpass1", R.id.input_conf, "newpass1"}};
        for (Object[] tool : tools) {
            Activity screen = openTile(main, (String) tool[0]);
            settle(300);
            // A screen that asks on opening (payment report, or any screen already showing a
            // dialog) must first show the lost-server alert.
            if (dialog() != null || (Integer) tool[1] == 0) expectLostServer();   // the screen's own request on opening
            if ((Integer) tool[1] != 0) {
                // Field ids and their texts come in pairs from index 2 onward.
                for (int i = 2; i < tool.length; i += 2) type(screen, (Integer) tool[i], (String) tool[i + 1]);
                screen.findViewById((Integer) tool[1]).performClick();
                expectLostServer();
            }
            // Finishing the tool returns to the main screen, so the next tile is opened from the
            // same grid.
            screen.finish();
        }
    }

    /**
     * Matches the whole connection-error text exactly, then dismisses the alert so the next tool
     * starts clear.
     */
    private static void expectLostServer() {
        waitFor(() -> dialog() instanceof SweetAlertDialog
                && AppConstants.CONNECTION_ERROR_MESSAGE.equals(((SweetAlertDialog) dialog()).getContentText()));
        dialog().dismiss();
    }
}
