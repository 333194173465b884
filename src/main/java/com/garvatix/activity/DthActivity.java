/*
 * Runs one DTH recharge screen. It takes the operator code, name, icon and an optional amount from
 * the launching intent, collects a customer number and amount, confirms them in a dialog and sends
 * the recharge over the network. Watchers on both fields validate input as it is typed. The offers
 * button asks the server for the customer's offer page when the matching offers flag is on. Every
 * network reply, whether for a recharge, a balance refresh or an offers lookup, comes back through
 * onStatus, which hides the progress dialog, clears requestIdle and acts on a status code.
 */
package com.garvatix.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatix.R;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.callbacks.TransactionCallback;
import com.garvatix.core.AppConstants;
import com.garvatix.core.ContextHolder;
import com.garvatix.core.Instances;
import com.garvatix.database.DatabaseManager;
import com.garvatix.image.ImageLoaderHelper;
import com.garvatix.network2.BalanceRequest;
import com.garvatix.network2.RechargeRequest2;
import com.garvatix.network2.ReportRequest;
import com.garvatix.session.SessionManager;
import com.crashlytics.android.Crashlytics;

import dialog.ConfirmDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

/**
 * The activity is its own StatusListener, so the requests it starts report their results to
 * onStatus on this same instance.
 */
public class DthActivity extends AppCompatActivity implements View.OnClickListener, StatusListener {

    private final static String TAG = "DthActivity";
    private ProgressDialog progressDialog;
    private TextView marqueeView;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private Realm realm;
    Context context;
    private SessionManager session;
    private TextView errorNumber, errorinputAmount, balance, op_name;
    private EditText customernumber, rechargeAmount;
    private ImageView icon;
    private Button submit;
    private StatusListener responseListener;
    private TransactionCallback balanceListener;
    private ContextHolder localStore;
    private String lastAmount = "0";
    /**
     * Starts true. The offers path sets it to false just before a lookup is sent, and the top of
     * onStatus sets it back, so repeated taps on the offers button are ignored while a lookup is
     * pending.
     */
    private boolean requestIdle = true;
    /**
     * These defaults hold until onCreate overwrites them from the intent extras. type is never
     * overwritten and stays "D" as the first argument of every recharge request.
     */
    private String serviceTitle = "Recharge", opName = "", opCode = "", iconUrl = "", amount = "", type = "D";
    private CardView card_view;
    private TextView title;
    private WebView content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard closed when the screen opens. focusField later switches the mode to
        // always visible once a field actually takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth);

        context = this;
        // Handed to every request below, which is what routes all replies to onStatus.
        responseListener = this;
        // May be null. onStatus checks for that before notifying it.
        balanceListener = AppConstants.store;
        realm = DatabaseManager.initialize(this).getRealm();
        session = new SessionManager(context);
        localStore = new ContextHolder(context);


        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);


        // Each extra is cast to String. An extra of another type throws, the catch logs it, and
        // the keys not yet read keep their field defaults. A key that is absent from the bundle
        // yields null instead.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                serviceTitle = (String) bundle.get(AppConstants.TYPE_KEY);
                opCode = (String) bundle.get(AppConstants.OPCODE_KEY);
                iconUrl = (String) bundle.get(AppConstants.OPICON_KEY);
                opName = (String) bundle.get(AppConstants.OPNAME_KEY);
                amount = (String) bundle.get(AppConstants.AMOUNT_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprepaid);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.DTH_RECHARGE_TITLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        marqueeView = (TextView) findViewById(R.id.marqueetext);
        marqueeView.setSingleLine(true);
        marqueeView.setText(Html.fromHtml(session.getNotice()));
        marqueeView.setSelected(true);

        balance = (TextView) findViewById(R.id.balance);
        // The stored balance goes through Double, so a balance of 250 is shown as the rupee symbol
        // followed by "250.0".
        balance.setText(AppConstants.RUPEE_SYMBOL + Double.valueOf(session.getLoginBalance()).toString());

        icon = (ImageView) findViewById(R.id.icon);
        ImageLoaderHelper.displayImage(icon, iconUrl, null);

        op_name = (TextView) findViewById(R.id.input_op);
        op_name.setText(opName);

        customernumber = (EditText) findViewById(R.id.input_number);
        errorNumber = (TextView) findViewById(R.id.errorNumber);

        rechargeAmount = (EditText) findViewById(R.id.input_amount);
        rechargeAmount.setText(amount);
        // Puts the cursor after the last character of any prefilled amount, so typing continues
        // the value instead of prepending to it.
        rechargeAmount.setSelection(rechargeAmount.length());
        errorinputAmount = (TextView) findViewById(R.id.errorinputAmount);

        submit = (Button) findViewById(R.id.recharge);

        card_view = (CardView) findViewById(R.id.card_view);
        title = (TextView) findViewById(R.id.title);
        content = (WebView) findViewById(R.id.content);


        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.mdi_clipboard_eye).setOnClickListener(this);


        // The watchers are attached only after the amount has been prefilled. Because of that, the
        // prefilled value neither runs validation nor relabels the button until the user edits it.
        customernumber.addTextChangedListener(new DthActivity.FieldTextWatcher(customernumber));
        rechargeAmount.addTextChangedListener(new DthActivity.FieldTextWatcher(rechargeAmount));

        // Opens the screen with the cursor in the customer number field and the keyboard up.
        focusField(customernumber);

        // the offers button is shown when offers are enabled for any operator
        if (session.getEnableOffersD2h().equals("true") && !session.getEnableOffersD2h().equals("") == true) {
            findViewById(R.id.mdi_clipboard_eye).setVisibility(View.VISIBLE);
        } else if (session.getEnableOffersStatAsky().equals("true") && !session.getEnableOffersStatAsky().equals("") == true) {
            findViewById(R.id.mdi_clipboard_eye).setVisibility(View.VISIBLE);
        } else if (session.getEnableOffersDishTv().equals("true") && !session.getEnableOffersDishTv().equals("") == true) {
            findViewById(R.id.mdi_clipboard_eye).setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View view) {
        try {
            // Only the offers button and the recharge button are registered with this listener,
            // and each branch has its own catch so that one failing does not affect the other.
            int i = view.getId();
            if (i == R.id.mdi_clipboard_eye) {
                try {
                    // Counts characters before trimming. With seven characters or fewer nothing
                    // happens at all: no request is sent and the offer card is left as it is.
                    if (customernumber.length() > 7) {
                        if (!customernumber.getText().toString().trim().isEmpty()) {
                            // validateNumber also shows the error and focuses the field when it
                            // fails. requestIdle blocks a second lookup while one is still
                            // pending.
                            if (validateNumber() && requestIdle == true) {
                                // opCode selects the flag that gates the lookup: "V" uses the D2h
                                // flag, "T" the StatAsky flag and "D" the DishTv flag. Any other
                                // code sends nothing and leaves the card unchanged.
                                if (opCode.length() > 0 && opCode.equals("V")) {
                                    if (session.getEnableOffersD2h().equals("true") && !session.getEnableOffersD2h().equals("") == true) {

                                        // Locked before the request is sent. onStatus unlocks it
                                        // whatever status comes back.
                                        requestIdle = false;
                                        verifyCustomer("V", customernumber.getText().toString().trim());
                                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rechargeAmount.getWindowToken(), 0);
                                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    } else {
                                        // With offers disabled for this operator, any offer card
                                        // left over from an earlier lookup is hidden.
                                        card_view.setVisibility(View.GONE);
                                    }
                                } else if (opCode.length() > 0 && opCode.equals("T")) {
                                    if (session.getEnableOffersStatAsky().equals("true") && !session.getEnableOffersStatAsky().equals("") == true) {

                                        requestIdle = false;
                                        verifyCustomer("T", customernumber.getText().toString().trim());
                                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rechargeAmount.getWindowToken(), 0);
                                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    } else {
                                        card_view.setVisibility(View.GONE);
                                    }
                                } else if (opCode.length() > 0 && opCode.equals("D")) {
                                    if (session.getEnableOffersDishTv().equals("true") && !session.getEnableOffersDishTv().equals("") == true) {

                                        requestIdle = false;
                                        verifyCustomer("D", customernumber.getText().toString().trim());
                                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rechargeAmount.getWindowToken(), 0);
                                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    } else {
                                        card_view.setVisibility(View.GONE);
                                    }
                                }

                            } else {
                                card_view.setVisibility(View.GONE);
                            }
                        } else {
                            card_view.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.log(TAG + "  " + "mdi_clipboard_account");
                    Crashlytics.logException(e);
                }

            } else if (i == R.id.recharge) {
                try {
                    // The checks run left to right and stop at the first failure, so an operator
                    // problem hides the number and amount errors. Only the first missing item
                    // reports its message.
                    if (validateOperator() && validateNumber() && validateAmount() == true) {
                        new ConfirmDialog.Builder(this)
                                .setIcon(icon.getDrawable())

                                .setAmount(AppConstants.RUPEE_SYMBOL + rechargeAmount.getText().toString().trim())
                                .setOperator(opName)
                                .setNumber(customernumber.getText().toString().trim())
                                .setNegativeColor(R.color.red)
                                .setNegativeText(getResources().getString(R.string.cancel))
                                .setNegativeListener(new ConfirmDialog.OnNegativeClickListener() {
                                    @Override
                                    public void onClick(View view, Dialog dialog) {
                                        dialog.dismiss();

                                    }
                                })
                                .setPositiveText(getResources().getString(R.string.Continue))
                                .setPositiveColor(R.color.green)
                                .setPositiveListener(new ConfirmDialog.OnPositiveClickListener() {
                                    @Override
                                    public void onClick(View view, Dialog dialog) {
                                        dialog.dismiss();
                                        // The fields are read when Continue is pressed, not when
                                        // the dialog opened. "A" is passed as the request id and
                                        // type keeps its default.
                                        submitRecharge(type, opCode, customernumber.getText().toString().trim(), "A", rechargeAmount.getText().toString().trim());
                                    }
                                })

                                .build()
                                .show();
                    }
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rechargeAmount.getWindowToken(), 0);
                    // Together with the line above, this closes the keyboard whether or not the
                    // confirm dialog was shown.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.log(TAG + "  " + "rechclk()");
                    Crashlytics.logException(e);
                }
            }
        } catch (Exception e) {
            // Catches anything thrown outside the two inner blocks, such as reading the view id.
            e.printStackTrace();
            Crashlytics.log(TAG + "  " + "onClk");
            Crashlytics.logException(e);
        }

    }

    /**
     * A single watcher class serves both fields. The view it was built with decides which branch
     * onTextChanged runs.
     */
    private class FieldTextWatcher implements TextWatcher {

        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            int i = view.getId();
            if (i == R.id.input_number) {
                try {
                    // An empty number hides both the offer card and the error. A non-empty number
                    // runs validateNumber, which hides the error again.
                    if (!customernumber.getText().toString().trim().isEmpty()) {
                        validateNumber();
                    } else {
                        card_view.setVisibility(View.GONE);
                        errorNumber.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.log(TAG + "  " + "input_pn");
                    Crashlytics.logException(e);
                }

            } else if (i == R.id.input_amount) {
                if (!rechargeAmount.getText().toString().trim().isEmpty()) {
                    validateAmount();
                    // A lone "0" is wiped. That setText fires this watcher again with an empty
                    // field, which takes the else branch, hiding the error and resetting the
                    // button label. "05" is not equal to "0" and stays.
                    if (rechargeAmount.getText().toString().trim().equals("0")) {
                        rechargeAmount.setText("");
                    } else
                        submit.setText(getString(R.string.recharges) + "  " + AppConstants.RUPEE_SYMBOL + rechargeAmount.getText().toString().trim());
                } else {
                    errorinputAmount.setVisibility(View.GONE);
                    submit.setText(getString(R.string.recharges));
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Passes any customer number that is non-empty after trimming, so "   " fails and "1" passes.
     * An exception inside counts as valid and returns true, so an internal failure never blocks
     * the recharge path on its own.
     */
    private boolean validateNumber() {
        try {
            if (customernumber.getText().toString().trim().length() < 1) {
                errorNumber.setText(getString(R.string.err_msg_customerid));
                errorNumber.setVisibility(View.VISIBLE);
                focusField(customernumber);
                return false;
            } else {
                errorNumber.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  " + "validateNumber");
            Crashlytics.logException(e);
            return true;
        }
    }

    /**
     * Checks only that the trimmed amount is non-empty. It imposes no numeric range, and like
     * validateNumber it returns true when something inside throws.
     */
    private boolean validateAmount() {
        try {
            if (rechargeAmount.getText().toString().trim().length() < 1) {
                errorinputAmount.setText(getString(R.string.err_msg_amount));
                errorinputAmount.setVisibility(View.VISIBLE);
                focusField(rechargeAmount);
                return false;
            } else {
                errorinputAmount.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  " + "validateAmount");
            Crashlytics.logException(e);
            return true;
        }
    }

    /**
     * Treats null and empty opCode alike, since a missing intent extra yields null. Unlike the
     * other validators, an exception here returns false.
     */
    private boolean validateOperator() {
        try {
            if (opCode == null || opCode.equals("")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(context.getResources().getString(R.string.select_op_again))
                        .show();

                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  " + "validateOP");
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Raises the keyboard only when the view really took focus. A field that refuses focus leaves
     * the input mode untouched.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows the progress dialog and sends the lookup with this activity as listener. The offers
     * HTML or an error then arrives in onStatus. When no network is found, only an error alert is
     * shown and nothing is sent.
     */
    private void verifyCustomer(String optype, String number) {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                ReportRequest.getInstance(getApplicationContext()).sendRequest(responseListener, optype, number);
            } else
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the login id, password, mobile and device item from the session. The reply arrives in
     * onStatus, where "100" repaints the balance from the session.
     */
    private void refreshBalance() {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                BalanceRequest.getInstance(getApplicationContext()).sendRequest(responseListener, session.getLoginId(), session.getUserPass(), session.getLoginMobile(), true, session.getDeviceItem18());
            } else
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The operator name, icon URL and Realm instance are passed along with the request.
     */
    private void submitRecharge(String type, final String operator, final String customerNumber, final String reqId, final String amount) {
        try {
            if (Instances.networkChecker.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                // Built by plain concatenation: type "D", operator "T", number "12345678", request
                // id "A" and amount "300" give "DT12345678A300".
                final String hash = type + operator + customerNumber + reqId + amount;
                RechargeRequest2.getInstance(getApplicationContext()).recharge(responseListener, realm, session.getLoginId(), session.getUserPass(), session.getLoginMobile(), type, operator, opName, customerNumber, amount, hash, iconUrl, session.getDeviceItem18());
            } else
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  " + "oRC");
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onStatus(String status, String response) {
        try {
            // Runs before the status is examined, so the dialog closes and the lock clears for
            // every reply, including unknown codes.
            hideProgress();
            requestIdle = true;

            // "007": recharge done, "100": balance updated, "101": recharge failed,
            // "OFF": offers html for the customer, "ERROR": error message
            if (status.equals("007")) {
                // Starts a balance request right after the dialog was hidden, so the progress
                // dialog reappears behind the success alert until that reply comes back.
                refreshBalance();
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getString(R.string.success))
                        .setContentText(response)
                        .show();
                // Clearing the fields fires the watchers: the empty number hides the card and its
                // error, and the empty amount resets the button label.
                customernumber.setText("");
                rechargeAmount.setText("");
                focusField(customernumber);
            } else if (status.equals("100")) {
                // Notifies the shared listener with the session before the balance text is
                // repainted from that same session.
                if (balanceListener != null)
                    balanceListener.onTransactionResult(session, null, "", "");
                balance.setText(AppConstants.RUPEE_SYMBOL + Double.valueOf(session.getLoginBalance()).toString());
            } else if (status.equals("101")) {
                refreshBalance();
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(response)
                        .show();
            } else if (status.equals("OFF")) {
                // The first enabled flag wins, and all three branches do the same work, so the
                // card shows when any offers flag is "true", whatever opCode is. The reply is
                // loaded as HTML with a null base URL and a title built from the number and
                // operator name.
                if (session.getEnableOffersD2h().equals("true") && !session.getEnableOffersD2h().equals("") == true) {
                    card_view.setVisibility(View.VISIBLE);
                    title = (TextView) findViewById(R.id.title);
                    title.setText(customernumber.getText().toString().trim() + " ( " + opName + " )");
                    content = (WebView) findViewById(R.id.content);
                    content.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                } else if (session.getEnableOffersStatAsky().equals("true") && !session.getEnableOffersStatAsky().equals("") == true) {
                    card_view.setVisibility(View.VISIBLE);
                    title = (TextView) findViewById(R.id.title);
                    title.setText(customernumber.getText().toString().trim() + " ( " + opName + " )");
                    content = (WebView) findViewById(R.id.content);
                    content.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                } else if (session.getEnableOffersDishTv().equals("true") && !session.getEnableOffersDishTv().equals("") == true) {
                    card_view.setVisibility(View.VISIBLE);
                    title = (TextView) findViewById(R.id.title);
                    title.setText(customernumber.getText().toString().trim() + " ( " + opName + " )");
                    content = (WebView) findViewById(R.id.content);
                    content.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                } else {
                    card_view.setVisibility(View.GONE);
                }
            } else if (status.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(response)
                        .show();
            } else {
                // Any status not listed above shows the generic server message, and the response
                // text is not shown.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  " + "oR");
            Crashlytics.logException(e);
        }
    }

    /**
     * The isShowing guard lets a second request start without showing the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Safe to call when no dialog is showing, as happens with replies that arrive after the dialog
     * was already closed.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
