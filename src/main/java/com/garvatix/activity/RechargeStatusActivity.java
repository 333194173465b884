/*
 * Looks up the status of a recharge by a number the user types in. The search button checks that
 * the field is not empty, then sends the number with the session credentials through
 * MessageRequest. The reply comes back to this activity's own onStatus, which shows the message
 * inline for status "100" or "101" and in a dialog otherwise. A progress dialog that cannot be
 * cancelled covers the screen from sending until onStatus runs.
 */
package com.garvatix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.garvatix.R;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.callbacks.TransactionCallback;
import com.garvatix.core.AppConstants;
import com.garvatix.core.ContextHolder;
import com.garvatix.core.Instances;
import com.garvatix.database.DatabaseManager;
import com.garvatix.network2.MessageRequest;
import com.garvatix.session.SessionManager;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

public class RechargeStatusActivity extends AppCompatActivity implements View.OnClickListener, StatusListener {
    private static final String TAG = "RechargeStatusActivity";
    Context context;

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private EditText numberInput;
    private TextView resultText;
    private ProgressDialog progressDialog;
    /**
     * Set to this in onCreate so that MessageRequest replies reach onStatus.
     */
    private StatusListener callback;

    private ContextHolder preferenceStore;
    private TransactionCallback balanceListener;
    private SessionManager session;
    private Realm realm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_status);
        context = this;
        callback = this;

        balanceListener = AppConstants.store;

        session = new SessionManager(context);
        preferenceStore = new ContextHolder(context);
        realm = DatabaseManager.initialize(this).getRealm();


        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprepaid);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.RECHARGE_STATUS_TITLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        numberInput = (EditText) findViewById(R.id.inputnumber);
        resultText = (TextView) findViewById(R.id.res);

        // Only the search button is wired to onClick.
        findViewById(R.id.search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.search: {
                    try {
                        // The keyboard is hidden after every tap, even after a failed check has
                        // focused the empty field.
                        if (validateNumber()) {
                            fetchStatus(numberInput.getText().toString().trim());
                        }
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(TAG);
                        Crashlytics.logException(e);
                    }

                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

    }


    /**
     * Only rejects an empty field, and it shows a dialog rather than an inline error. Any length
     * of one character or more is sent, and an exception is logged with true returned.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().length() < 1) {
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.err_msg_number)).show();
                focusView(numberInput);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + "  validateNumber");
            Crashlytics.logException(e);
            return true;
        }

    }


    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * When offline, only the no-network dialog is shown. No progress dialog appears and no
     * onStatus follows.
     */
    private void fetchStatus(String number) {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                MessageRequest.getInstance(getApplicationContext()).send(callback, session.getLoginId(), session.getUserPass(), session.getLoginMobile(), number, session.getDeviceItem18());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onStatus(String success, String message) {
        try {
            hideProgress();
            // Both "100" and "101" put the server message into the result text, which stays hidden
            // until the first such reply. "ERROR" shows the message in a dialog.
            if (success.equals("100")) {
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(message);

            } else if (success.equals("101")) {
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(message);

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
}
