/*
 * Collects a recipient username, amount and pin, and on a valid submit with a network it builds a
 * transfer command from stored device items 33, 34 and 35 placed around those values. It sends the
 * command with the Realm instance, fixed labels and iconUrl through TransferRequest2. Replies
 * arrive in onStatus. "1000" and "1001" refresh the balance from the server and mark the matching
 * TransactionRecord with one of two stored statuses. "100" notifies AppConstants.store and redraws
 * the balance shown from SessionManager. Each of these three codes calls saveTransferRecord with
 * the stored signup ref, which also copies the current login balance into the record.
 */
package com.garvatix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.garvatix.R;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.callbacks.TransactionCallback;
import com.garvatix.core.AppConstants;
import com.garvatix.core.Instances;
import com.garvatix.database.DatabaseManager;
import com.garvatix.models.TransactionRecord;
import com.garvatix.network2.BalanceRequest;
import com.garvatix.network2.TransferRequest2;
import com.garvatix.session.SessionManager;

import io.realm.Realm;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Balance transfer activity
 */
public class BalanceTransferActivity extends AppCompatActivity implements View.OnClickListener, StatusListener {

    public static final String TAG = BalanceTransferActivity.class.getSimpleName();
    private CoordinatorLayout coordinatorLayout;
    private EditText usernameInput, amountInput, pinInput;
    private TextView usernameError, amountError, pinError;
    private SessionManager prefs;
    private ProgressDialog progressDialog;
    /**
     * transferLabel, transactionCode and amountLabel are passed unchanged to
     * TransferRequest2.transfer on every submit; iconUrl starts empty and is built in onCreate.
     */
    private String transferLabel = "Transfer", amountLabel = "TRANSFER AMOUNT", transactionCode = "TRANS",
            iconUrl = "", defaultAmount = "0";
    private TextView balanceText;
    /**
     * Opened in onCreate and used both by TransferRequest2.transfer and by the queries and writes
     * in saveTransferRecord.
     */
    private Realm realm;
    private TextView marqueeText;
    /**
     * Taken from AppConstants.store; it may be null, which onStatus checks before calling it.
     */
    private TransactionCallback balanceListener;
    Context context;
    StatusListener callback;
    Toolbar toolbar;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_balancetransfer);
        context = BalanceTransferActivity.this;
        callback = this;
        balanceListener = AppConstants.store;
        progressDialog = new ProgressDialog(context);
        // A single non-cancellable dialog is shared by submitTransfer and refreshBalance, so it
        // stays up until onStatus or saveTransferRecord hides it.
        progressDialog.setCancelable(false);
        prefs = new SessionManager(getApplicationContext());
        // iconUrl must be built before the icon path is reset to "0" below. Moving the reset
        // earlier would put "0" into iconUrl instead of the stored value.
        iconUrl = prefs.getIconPath() + AppConstants.BANK_REMITTANCE_TITLE + prefs.getDeviceItem27();
        realm = DatabaseManager.initialize(this)
                .getRealm();
        // Because the stored path is overwritten after being read, a later opening of this screen
        // builds iconUrl from "0" unless something stores a new path first.
        prefs.setIconPath("0");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TRANSFER_AMOUNT_TITLE);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));

        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        marqueeText = (TextView) findViewById(R.id.marqueetext);
        if (prefs.getNotice().length() > 1) {
            marqueeText.setText(Html.fromHtml(prefs.getNotice()));
            marqueeText.setSingleLine(true);
            marqueeText.setSelected(true);
        } else marqueeText.setVisibility(View.GONE);
        balanceText = (TextView) findViewById(R.id.balance);
        // The stored balance must parse as a number; it is shown through Double, so a stored "250"
        // appears as the rupee symbol followed by "250.0".
        balanceText.setText(AppConstants.RUPEE_SYMBOL + Double.valueOf(prefs.getLoginBalance()).toString());
        usernameInput = (EditText) findViewById(R.id.input_username);
        usernameError = (TextView) findViewById(R.id.errorinputUserName);
        amountInput = (EditText) findViewById(R.id.input_amt);
        amountError = (TextView) findViewById(R.id.errorinputAmount);
        pinInput = (EditText) findViewById(R.id.input_pin);
        pinError = (TextView) findViewById(R.id.errorinputPin);

        // One watcher per field, each bound to its own view so afterTextChanged can tell which
        // field changed.
        usernameInput.addTextChangedListener(new InputTextWatcher(usernameInput));
        amountInput.addTextChangedListener(new InputTextWatcher(amountInput));
        pinInput.addTextChangedListener(new InputTextWatcher(pinInput));

        findViewById(R.id.btn_add).setOnClickListener(this);
        requestFocus(usernameInput);
    }


    /**
     * Validating username
     */
    private boolean validateUsername() {
        try {
            String err = getString(R.string.err_msg_usernamep);
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(err);
                usernameError.setVisibility(View.VISIBLE);
                requestFocus(usernameInput);
                return false;
            } else {
                usernameError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Validating amount
     */
    private boolean validateAmount() {
        // Only checks that the trimmed amount is non-empty; no numeric or range check is made
        // here.
        try {
            String err = getString(R.string.err_msg_amount);
            if (amountInput.getText().toString().trim().length() < 1) {
                amountError.setText(err);
                amountError.setVisibility(View.VISIBLE);
                requestFocus(amountInput);
                return false;
            } else {
                amountError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateAmount");
            Crashlytics.logException(e);
        }
        return true;
    }


    /**
     * Validating pin
     */
    private boolean validatePin() {
        // Same emptiness check as the other validators; the pin's length and digits are not
        // checked.
        try {
            String err = getString(R.string.err_msg_pin);
            if (pinInput.getText().toString().trim().length() < 1) {
                pinError.setText(err);
                pinError.setVisibility(View.VISIBLE);
                requestFocus(pinInput);
                return false;
            } else {
                pinError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }


    /**
     * Method to temporarily hold focus on a view
     *
     * @param view -- Edittext or View
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.btn_add:
                    try {
                        // Checks run in the order username, amount, pin and stop at the first
                        // failure, so only one error shows and focus lands on the first empty
                        // field.
                        if (validateUsername()) {
                            if (validateAmount()) {
                                if (validatePin()) {
                                    String user = usernameInput.getText().toString().trim();
                                    String amt = amountInput.getText().toString().trim();
                                    String pin = pinInput.getText().toString().trim();
                                    submitTransfer(user, amt, pin);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }


    /**
     * Method to check balance from server
     */
    private void refreshBalance() {
        // The balance reply comes back through the same callback as the transfer reply, so both
        // land in onStatus and are told apart only by their code.
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                BalanceRequest handler = BalanceRequest.getInstance(getApplicationContext());
                // sending request
                handler.sendRequest(callback, prefs.getLoginId(), prefs.getUserPass(), prefs.getLoginMobile(), true, prefs.getDeviceItem18());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Method to submit transfer
     *
     * @param u -- username
     * @param a -- amount
     * @param p -- pin
     */
    private void submitTransfer(String u, String a, String p) {

        try {
            // Without a network nothing is sent and no dialog stays open; the user only sees the
            // warning.
            if (Instances.networkChecker.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                // Trimmed again even though onClick already trims, so the command never carries
                // surrounding spaces.
                String username = u.trim();
                String password = p.trim();
                String amt = a.trim();

                // Concatenation with no added separators: items "P", "Q", "R", username "ab",
                // amount "50" and pin "12" give "PabQ50R12".
                String transferCommand = prefs.getDeviceItem33() + username + prefs.getDeviceItem34() + amt + prefs.getDeviceItem35() + password;

                TransferRequest2 handler = TransferRequest2.getInstance(getApplicationContext());
                // sending request

                handler.transfer(callback, realm, prefs.getLoginId(), prefs.getUserPass(), prefs.getLoginMobile(),
                        transferLabel, transactionCode, amountLabel, username, amt, transferCommand, iconUrl, prefs.getDeviceItem18());

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onStatus(String code, String message) {

        try {
            hideProgress();

            // "1000" and "1001" end a transfer attempt and mark its record with state "0" or "1",
            // "100" only redraws the balance and updates the record, and any other code just shows
            // the message.
            if (code.equals("1000")) {

                // refreshBalance reopens the progress dialog, and saveTransferRecord below
                // closes it again.
                refreshBalance();//--show updated balance for success

                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getString(R.string.success))
                        .setContentText(message)
                        .show();
                // Each setText("") fires that field's watcher, which takes the empty branch and
                // hides the field's error.
                usernameInput.setText("");
                amountInput.setText("");
                pinInput.setText("");
                // State "0" picks device item 23 as the status; the message is non-empty here, so
                // it becomes the transaction id.
                saveTransferRecord(prefs.getSignupRef(), "0", message);

            } else if (code.equals("100")) {

                // Passes prefs with null and empty strings, so the listener gets only the session
                // data.
                if (balanceListener != null) {
                    balanceListener.onTransactionResult(prefs, null, "", "");
                }
                // Redrawn from SessionManager, so it shows whatever balance value is stored when
                // this code arrives.
                balanceText.setText(AppConstants.RUPEE_SYMBOL + Double.valueOf(prefs.getLoginBalance()).toString());
                // Empty state and message leave the status and transaction id unchanged, so this
                // only copies the login balance into the record and hides any open dialog.
                saveTransferRecord(prefs.getSignupRef(), "", "");


            } else if (code.equals("1001")) {

                refreshBalance();//--show updated balance
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
                // State "1" picks device item 25 as the status, and the warning message becomes
                // the transaction id.
                saveTransferRecord(prefs.getSignupRef(), "1", message);
            } else {

                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

    }


    /**
     * Displays the progress dialog
     */
    private void showProgress() {
        // The isShowing checks in both helpers make repeated show or hide calls harmless.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }


    /**
     * Hides the progress dialog
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }


    /**
     * Remembers which EditText it watches; the switch in afterTextChanged uses that view's id.
     */
    private class InputTextWatcher implements TextWatcher {
        private View view;


        private InputTextWatcher(View v) {
            this.view = v;
        }


        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }


        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }


        @Override
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_amt:
                        if (!amountInput.getText().toString().trim().isEmpty()) {
                            validateAmount();
                            // Only the exact text "0" is erased; "00" or "0.5" stay. The
                            // setText("") fires this watcher again, which takes the empty branch
                            // and hides the error.
                            if (amountInput.getText().toString().trim().equals("0")) {
                                amountInput.setText("");
                            }
                        } else {
                            amountError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_username:
                        if (!usernameInput.getText().toString().trim().isEmpty()) {
                            validateUsername();
                        } else {
                            usernameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_pin:
                        // Like the other fields: a non-empty edit re-validates, and an emptied
                        // field only hides the error.
                        if (!pinInput.getText().toString().trim().isEmpty()) {
                            validatePin();
                        } else {
                            pinError.setVisibility(View.GONE);
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Updates the transaction entry in the database
     */
    private void saveTransferRecord(String authRef, String state, String message) {

        // Updates the record that matches authRef. State "0" or "1" picks one of two stored
        // statuses, and any other state leaves the status as it is. An empty message keeps the
        // existing transaction id. Any exception cancels the open write and is logged.
        try {
            // hiding progress bar
            hideProgress();
            // The query runs before beginTransaction; the field compared is whatever name device
            // item 14 holds, matched against authRef.
            TransactionRecord record = realm.where(TransactionRecord.class).equalTo(prefs.getDeviceItem14(), authRef).findFirst();
            realm.beginTransaction();
            if (state.equals("0")) {
                record.setStatus(prefs.getDeviceItem23());
            } else if (state.equals("1")) {
                record.setStatus(prefs.getDeviceItem25());
            }
            if (message.length() > 0) {
                record.setTransId(message);
            }

            // Runs whatever the state and message are, so every call copies the current login
            // balance into the record.
            record.setCurbal(prefs.getLoginBalance());
            realm.commitTransaction();
            // Brings this Realm instance up to date after the commit, so its later queries see the
            // change.
            realm.refresh();

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }
}
