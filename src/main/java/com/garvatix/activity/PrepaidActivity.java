/*
 * Lets the user enter a mobile number and an amount, then sends a recharge for the operator named
 * in the launching intent's extras. onCreate reads the operator extras and wires the views and the
 * two text watchers. The recharge button runs the operator, number and amount checks in turn,
 * shows a confirmation dialog and only then calls submitRecharge. Offer lookups, balance refreshes
 * and recharges all report back through onStatus, which this activity receives as its own
 * StatusListener and handles by status string. The idle flag blocks a second offer lookup until a
 * reply arrives, and the contact picker fills the number field through the permission and
 * activity-result callbacks.
 */
package com.garvatix.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.garvatix.R;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.callbacks.TransactionCallback;
import com.garvatix.core.AppConstants;
import com.garvatix.core.ContextHolder;
import com.garvatix.core.Instances;
import com.garvatix.core.OperatorHelper;
import com.garvatix.database.DatabaseManager;
import com.garvatix.image.ImageLoaderHelper;
import com.garvatix.network2.BalanceRequest;
import com.garvatix.network2.RechargeRequest2;
import com.garvatix.network2.ReportRequest;
import com.garvatix.session.SessionManager;

import dialog.ConfirmDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts both as the click handler for its three buttons and as the StatusListener that every
 * request started here calls back, so one instance owns the form and receives the results.
 */
public class PrepaidActivity extends AppCompatActivity implements View.OnClickListener, StatusListener {
    private static final String TAG = "PrepaidActivity";

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private TextView marqueeText;
    private TextView balanceText;
    private TextView operatorText;
    private EditText numberInput;
    private EditText amountInput;
    private TextView numberError;
    private TextView amountError;
    private TextView titleText;
    private WebView contentView;
    private ImageView iconView;
    private RadioGroup typeGroup;

    private Button rechargeButton;
    private CardView cardView;
    private ProgressDialog progressDialog;
    /**
     * Set to this in onCreate and passed to every request, so each reply lands in onStatus.
     */
    private StatusListener callback;
    /**
     * Derived from the operator name in onCreate. Offer lookups need it to be neither empty nor
     * "0", so the default "0" keeps them off until a real code is found.
     */
    private String operatorCode = "0";
    /**
     * Cleared when an offer lookup starts and set again in onStatus, or at once when nothing is
     * sent, so taps and typing cannot start a second lookup while one is pending.
     */
    private boolean idle = true;

    private ContextHolder preferenceStore;
    Context context;
    /**
     * Taken from AppConstants.store and may be null. On status "100" it is handed the session so
     * the balance can be updated there too.
     */
    private TransactionCallback balanceListener;
    private SessionManager session;
    private Realm realm;


    //parmas
    private String headerTitle = "Recharge";
    private String operator = "";
    private String operatorId = "";
    private String iconUrl = "";
    private String initialAmount = "";
    /**
     * Holds "R", "T" or "P" as set by the radio group, and stays "R" if no button changes it. It
     * becomes the first part of the recharge request and of its hash.
     */
    private String rechargeType = "R";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyboard is hidden here and again at the end of onCreate, because focusView on the
        // number field switches the mode to always visible in between.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid);
        context = this;
        callback = this;

        balanceListener = AppConstants.store;

        session = new SessionManager(context);
        preferenceStore = new ContextHolder(context);
        // This Realm instance is handed to RechargeRequest2 with each recharge.
        realm = DatabaseManager.initialize(this).getRealm();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // A failure reading extras or mapping the operator is logged and the screen still opens
        // with the defaults. operatorId can then stay empty, and validateOperator stops any
        // recharge.
        try {
            final Bundle extra = getIntent().getExtras();
            if (extra != null) {
                // Each value is cast to String, and a missing key leaves null in its field. For
                // example, a null operatorId is caught later by validateOperator.
                headerTitle = (String) extra.get(AppConstants.TYPE_KEY);
                operatorId = (String) extra.get(AppConstants.OPCODE_KEY);
                iconUrl = (String) extra.get(AppConstants.OPICON_KEY);
                operator = (String) extra.get(AppConstants.OPNAME_KEY);
            }
            // Runs even when there are no extras, with operator still "".
            operatorCode = OperatorHelper.toOperatorCode(operator);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }


        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprepaid);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.MOBILE_RECHARGE_TITLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        marqueeText = (TextView) findViewById(R.id.marqueetext);
        marqueeText.setSingleLine(true);
        marqueeText.setText(Html.fromHtml(session.getNotice()));
        marqueeText.setSelected(true);
        balanceText = (TextView) findViewById(R.id.balance);
        // The balance is shown through Double's toString, so a balance of 250 appears as the rupee
        // symbol followed by 250.0.
        balanceText.setText(AppConstants.RUPEE_SYMBOL + Double.valueOf(session.getLoginBalance()).toString());
        iconView = (ImageView) findViewById(R.id.icon);
        // The drawable loaded here is reused later as the icon of the confirmation dialog.
        ImageLoaderHelper.displayImage(iconView, iconUrl, null);

        operatorText = (TextView) findViewById(R.id.input_op);
        operatorText.setText(operator);

        typeGroup = (RadioGroup) findViewById(R.id.radiogroup);

        // Only the three known button ids change the type. Any other id keeps the previous value.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                if (checkedId == R.id.rech) {
                    rechargeType = "R";
                } else if (checkedId == R.id.topup) {
                    rechargeType = "T";
                } else if (checkedId == R.id.postpaid) {
                    rechargeType = "P";
                }
            }
        });


        numberInput = (EditText) findViewById(R.id.input_prepaidnumber);
        numberError = (TextView) findViewById(R.id.errorprepaidNumber);

        amountInput = (EditText) findViewById(R.id.input_amount);
        // initialAmount is never reassigned in this class, so the field starts with "" and the
        // cursor is placed at its end.
        amountInput.setText(initialAmount);
        amountInput.setSelection(amountInput.length());
        amountError = (TextView) findViewById(R.id.errorinputAmount);

        rechargeButton = (Button) findViewById(R.id.recharge);

        cardView = (CardView) findViewById(R.id.card_view);
        titleText = (TextView) findViewById(R.id.title);
        contentView = (WebView) findViewById(R.id.content);


        // All three buttons share onClick, which tells them apart by view id.
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.mdi_clipboard_account).setOnClickListener(this);
        findViewById(R.id.mdi_roffer).setOnClickListener(this);

        // Each watcher keeps the view it was built with, so one class can serve both fields.
        numberInput.addTextChangedListener(new TextChangeWatcher(numberInput));
        amountInput.addTextChangedListener(new TextChangeWatcher(amountInput));

        focusView(numberInput);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Returns true at once below Android 6.0 or when READ_CONTACTS is already granted. Otherwise
     * it asks for the permission with request code 1 and returns false, so the user must tap the
     * contact button again after granting it. An exception is logged and counts as not granted.
     */
    private boolean hasContactsPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.READ_CONTACTS},
                            1);
                    return false;

                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Request code 1 is the code that hasContactsPermission uses.
        if (requestCode == 1) {
            try {
                // The map is seeded with GRANTED, so an empty result, for example from a cancelled
                // request, shows no snackbar. Only an explicit denial in the results overrides it.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // The snackbar stays until dismissed, and its action opens this app's system
                    // settings page where the permission can be turned on.
                    Snackbar.make(coordinatorLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE)
                            .setAction("Show", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                                }
                            }).show();

                }
            } catch (Exception e) {
                Crashlytics.log(TAG);
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(final View v) {

        try {
            switch (v.getId()) {
                case R.id.recharge: {
                    try {
                        // The checks short-circuit in this order, so only the first failing check
                        // shows its error. For example, with no operator id the number is not
                        // checked at all.
                        if (validateOperator() && validateNumber() && validateAmount()) {
                            new ConfirmDialog.Builder(this).setIcon(iconView.getDrawable())
                                    .setAmount(AppConstants.RUPEE_SYMBOL + amountInput.getText().toString().trim())
                                    .setOperator(operator)
                                    .setNumber(numberInput.getText().toString().trim())
                                    .setNegativeColor(R.color.red).setNegativeText(getResources().getString(R.string.cancel)).onNegative(new ConfirmDialog.OnNegativeClickListener() {
                                        @Override
                                        public void onClick(final View v, final Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveText(getResources().getString(R.string.Continue)).setPositiveColor(R.color.green).onPositive(new ConfirmDialog.OnPositiveClickListener() {
                                        @Override
                                        public void onClick(final View v, final Dialog dialog) {
                                            dialog.dismiss();
                                            // The number and amount are read from the fields again
                                            // when the user confirms, and the mode passed is
                                            // always "A".
                                            submitRecharge(rechargeType, operatorId, numberInput.getText().toString().trim(), "A", amountInput.getText().toString().trim());

                                        }
                                    }).build().show();
                        }
                        // The keyboard is hidden whether or not validation passed. This also
                        // overrides the visible mode that a failed check may have set through
                        // focusView.
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  rechclk()");
                        Crashlytics.logException(e);
                    }

                }
                break;

                case R.id.mdi_clipboard_account: {
                    try {
                        if (hasContactsPermission()) {
                            // Request code 1 matches the case in onActivityResult. Both fields are
                            // cleared as soon as the picker opens, before any contact is chosen.
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
                            numberInput.setText("");
                            amountInput.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  mdi_clipboard_account");
                        Crashlytics.logException(e);
                    }

                }
                break;

                case R.id.mdi_roffer: {
                    try {
                        // This is the same guard the number watcher uses to show this button: a
                        // valid number, no lookup pending and a known operator code.
                        if (validateNumber() && idle && !operatorCode.equals("") && !operatorCode.equals("0")) {
                            // Offers are fetched only when the session flag is exactly "true".
                            if (session.getEnableOffersMob().equals("true") && !session.getEnableOffersMob().equals("")) {
                                // idle is cleared before the request is sent, so a second tap is
                                // ignored until onStatus sets it back.
                                idle = false;
                                requestOffer(operatorCode, numberInput.getText().toString().trim());
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  mdi_clipboard_account");
                        Crashlytics.logException(e);
                    }

                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  onClk");
            Crashlytics.logException(e);
        }

    }


    /**
     * Validates the number and shows the inline error on failure. On failure it also focuses the
     * field. An empty field gives one message and 1 to 9 trimmed characters give another, so
     * "987654321" fails and "9876543210" passes. Success hides the error, and an exception is
     * logged with true returned.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().length() < 1) {
                numberError.setText(getString(R.string.err_msg_number));
                numberError.setVisibility(View.VISIBLE);
                focusView(numberInput);
                return false;
            } else if (numberInput.getText().toString().trim().length() <= 9) {
                numberError.setText(getString(R.string.err_v_msg_number));
                numberError.setVisibility(View.VISIBLE);
                focusView(numberInput);
                return false;
            } else {
                numberError.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateNumber");
            Crashlytics.logException(e);
            return true;
        }

        return true;
    }

    /**
     * Only checks that the trimmed amount is not empty. The amount watcher separately clears a
     * lone "0".
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountError.setText(getString(R.string.err_msg_amount));
                amountError.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else {
                amountError.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateAmount");
            Crashlytics.logException(e);
            return true;
        }

        return true;
    }

    /**
     * operatorId is set only from the intent extras, so a failure means the screen was opened
     * without one, and the dialog asks the user to pick the operator again. An exception here
     * returns false.
     */
    private boolean validateOperator() {
        try {
            if (operatorId == null || operatorId.equals("")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.oops)).setContentText(context.getResources().getString(R.string.select_op_again)).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateOP");
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * The keyboard mode switches to always visible only when the view actually took focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the operator code and number through ReportRequest. The reply comes back to onStatus,
     * whose "OFF" branch shows the returned HTML in the offers card.
     */
    private void requestOffer(final String opId, final String number) {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                // The progress dialog cannot be cancelled, so it stays up until onStatus hides it.
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                ReportRequest.getInstance(getApplicationContext()).sendRequest(callback, opId, number);
            } else {
                // Nothing is sent, so no onStatus comes to allow lookups again.
                idle = true;
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Requests the balance from BalanceRequest using the session credentials, and the answer
     * arrives in onStatus like every other reply. It is called after the "007" and "101" recharge
     * results.
     */
    private void refreshBalance() {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                BalanceRequest.getInstance(getApplicationContext()).sendRequest(callback, session.getLoginId(), session.getUserPass(), session.getLoginMobile(), true, session.getDeviceItem18());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the recharge through RechargeRequest2 along with the session credentials, the operator
     * name, the icon URL and the realm instance. The result arrives in onStatus.
     */
    private void submitRecharge(final String type, final String opid, final String number, final String mode, final String amount) {
        try {
            if (Instances.networkChecker.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                // The hash is a plain concatenation of the five values. For example, type "R",
                // operator id "12", number "9876543210", mode "A" and amount "50" give
                // "R129876543210A50".
                String hash = type + opid + number + mode + amount;

                RechargeRequest2.getInstance(getApplicationContext()).recharge(callback, realm, session.getLoginId(), session.getUserPass(), session.getLoginMobile(), type, opid, operator, number, amount, hash, iconUrl, session.getDeviceItem18());

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  oRC");
            Crashlytics.logException(e);
        }
    }

    /**
     * Receives the reply from every request this screen sends. It first hides the progress dialog
     * and releases the lookup lock, then branches on the status string. An unknown status shows a
     * generic server message.
     */
    @Override
    public void onStatus(final String success, final String message) {
        try {
            hideProgress();
            idle = true;
            // After "007" the balance is refreshed, the message is shown, and both fields are
            // cleared and focused for the next recharge.
            if (success.equals("007")) {
                refreshBalance();
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.success)).setContentText(message).show();
                numberInput.setText("");
                amountInput.setText("");
                focusView(numberInput);
            } else if (success.equals("100")) {
                // Passes the session, with null and empty values, to the shared listener, then
                // redisplays the balance stored in the session.
                if (balanceListener != null)
                    balanceListener.onTransactionResult(session, null, "","");
                balanceText.setText(AppConstants.RUPEE_SYMBOL + Double.valueOf(session.getLoginBalance()).toString());

            } else if (success.equals("101")) {
                refreshBalance();
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else if (success.equals("OFF")) {
                // The offers flag is checked again here, so a disabled setting hides the card even
                // when a reply arrives.
                if (session.getEnableOffersMob().equals("true") && !session.getEnableOffersMob().equals("")) {
                    cardView.setVisibility(View.VISIBLE);
                    titleText = (TextView) findViewById(R.id.title);
                    titleText.setText(numberInput.getText().toString().trim() + " ( " + operator + " )");
                    contentView = (WebView) findViewById(R.id.content);
                    // The message is loaded into the web view as HTML with no base URL.
                    contentView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
                } else {
                    cardView.setVisibility(View.GONE);

                }
            } else if (success.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  oR");
            Crashlytics.logException(e);
        }
    }

    /**
     * Guarded so that repeated calls do not show the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Guarded so that a reply arriving when no dialog is up does nothing here.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        // The string "null" marks that no number was read, so an empty cursor
                        // leaves the field untouched.
                        String number = "null";
                        Uri uri = data.getData();
                        // The picked URI points at one phone row, so the NUMBER column of its
                        // first row is the chosen number.
                        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        cursor.close();

                        if (!number.equals("null") && number != null) {
                            // Spaces and dashes are removed before the length check, so "+91
                            // 98765-43210" becomes "+919876543210", which has 13 characters.
                            number = number.replace(" ", "");
                            number = number.replace("-", "");
                            // A number of 8 characters or fewer is shown in a toast instead of
                            // being put in the field.
                            if (number.length() > 8) {

                                final String data1 = number.substring(0, 1);
                                final String data3 = number.substring(0, 3);
                                final String data4 = number.substring(0, 4);

                                // The leading "0" is tested first, then "+910" before "+91",
                                // because "+910" also starts with "+91". "09876543210",
                                // "+9109876543210" and "+919876543210" each end up as
                                // "9876543210".
                                if (data1.equals("0")) {
                                    numberInput.setText(number.substring(1));
                                } else if (data4.equals("+910")) {
                                    numberInput.setText(number.substring(4));
                                } else if (data3.equals("+91")) {
                                    numberInput.setText(number.substring(3));
                                } else {
                                    numberInput.setText(number);
                                }
                            } else {
                                Toast.makeText(context, getString(R.string.err_msg_number_contact) + number, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  oAR");
            Crashlytics.logException(e);
        }
    }

    /**
     * Serves both the number field and the amount field. It picks the behaviour from the id of the
     * view it was built with, and all of its work happens in onTextChanged.
     */
    private class TextChangeWatcher implements TextWatcher {

        private View view;

        private TextChangeWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            switch (view.getId()) {
                case R.id.input_prepaidnumber: {
                    try {
                        // Calling validateNumber on each change shows the short-number error while
                        // the first nine characters are typed and hides it at the tenth. If the
                        // guard passes but the offers flag is not "true", the button is left as it
                        // was.
                        if (!numberInput.getText().toString().trim().isEmpty()) {
                            if (validateNumber() && idle && !operatorCode.equals("") && !operatorCode.equals("0")) {
                                if (session.getEnableOffersMob().equals("true") && !session.getEnableOffersMob().equals("")) {
                                    findViewById(R.id.mdi_roffer).setVisibility(View.VISIBLE);
                                }
                            } else {
                                findViewById(R.id.mdi_roffer).setVisibility(View.GONE);
                            }
                        } else {
                            // Emptying the number hides the offers card, the error and the offers
                            // button together.
                            cardView.setVisibility(View.GONE);
                            numberError.setVisibility(View.GONE);
                            findViewById(R.id.mdi_roffer).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG + "  input_pn");
                        Crashlytics.logException(e);
                    }


                }
                break;

                case R.id.input_amount: {
                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        validateAmount();
                        // A lone "0" is wiped. That fires this watcher again with empty text,
                        // which resets the button label.
                        if (amountInput.getText().toString().trim().equals("0")) {
                            amountInput.setText("");
                        } else {
                            // The button label carries the amount: "50" gives the recharge text,
                            // two spaces, the rupee symbol and 50.
                            rechargeButton.setText(getString(R.string.recharges) + "  " + AppConstants.RUPEE_SYMBOL + amountInput.getText().toString().trim());
                        }
                    } else {
                        amountError.setVisibility(View.GONE);
                        rechargeButton.setText(getString(R.string.recharges));
                    }

                }
                break;
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
