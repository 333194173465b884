/*
 * Shows one username field and, when the button is pressed with a non-empty trimmed username and a
 * network, sends a balance-check request through BalanceCheckRequest. The request string is stored
 * device item 32 followed by the username, and it goes with the login id, user pass, login mobile
 * and device item 18 from SessionManager. The activity passes itself as the StatusListener, so the
 * reply comes back to onStatus. onStatus closes the progress dialog that checkBalance opened and
 * shows the server message as a success or warning dialog. A TextWatcher re-runs validation while
 * the user types, and clearing the field only hides the error.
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
import com.garvatix.core.AppConstants;
import com.garvatix.core.Instances;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.network2.BalanceCheckRequest;
import com.garvatix.session.SessionManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Check Balance Activity
 */
public class BalanceCheckActivity extends AppCompatActivity implements View.OnClickListener, StatusListener {

    /**
     * Used as the Crashlytics log message when checkBalance or onStatus catches an exception.
     */
    public static final String TAG = BalanceCheckActivity.class.getSimpleName();
    private CoordinatorLayout coordinatorLayout;
    private EditText usernameInput;
    private TextView usernameError;
    private SessionManager prefs;
    private ProgressDialog progressDialog;
    private TextView marqueeText;
    Context context;
    /**
     * Set to this activity in onCreate and handed to the request, which is how the server reply
     * reaches onStatus.
     */
    StatusListener callback;
    Toolbar toolbar;

    static {
        // Static, so it runs once when the class loads, before the first onCreate, and lets
        // AppCompat load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the keyboard hidden; requestFocus at the end of onCreate switches the mode
        // to always visible if the username field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_balancecheck);
        context = BalanceCheckActivity.this;
        callback = this;
        progressDialog = new ProgressDialog(context);
        // One dialog is reused for every request, and it cannot be dismissed by the user, so it
        // stays until hideProgress runs from onStatus.
        progressDialog.setCancelable(false);
        prefs = new SessionManager(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.BALANCE_CHECK_TITLE);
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
        // A notice of length 0 or 1 hides the marquee. Longer text is rendered as HTML and made
        // single-line and selected, which a marquee TextView needs in order to scroll.
        if (prefs.getNotice().length() > 1) {
            marqueeText.setText(Html.fromHtml(prefs.getNotice()));
            marqueeText.setSingleLine(true);
            marqueeText.setSelected(true);
        } else marqueeText.setVisibility(View.GONE);
        usernameInput = (EditText) findViewById(R.id.input_username);
        usernameError = (TextView) findViewById(R.id.errorinputUserName);

        usernameInput.addTextChangedListener(new InputTextWatcher(usernameInput));

        // Only btn_add is wired to onClick, and onClick acts on no other id.
        findViewById(R.id.btn_add).setOnClickListener(this);

        requestFocus(usernameInput);
    }


    /**
     * Validating username
     */
    private boolean validateUsername() {
        // Returns false after showing the error and focusing the field when the trimmed text is
        // empty, so input of only spaces fails too. Otherwise it hides the error and returns true.
        // Any exception also returns false, so no request is sent.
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
     * Method to temporarily hold focus on a view
     *
     * @param view -- Edittext or View
     */
    private void requestFocus(View view) {
        // The keyboard mode changes only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {

        try {
            int i = v.getId();
            if (i == R.id.btn_add) {
                try {
                    // validating username before procession
                    if (validateUsername()) {

                        // Trimmed here because validateUsername only measures the trimmed text and
                        // leaves the field unchanged.
                        String user = usernameInput.getText().toString().trim();
                        checkBalance(user);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * Method to check balance
     *
     * @param username -- username
     */
    private void checkBalance(String username) {

        try {
            // Without a network no dialog opens and nothing is sent, so no onStatus reply follows
            // that press.
            if (Instances.networkChecker.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                // Plain concatenation with no separator: a prefix "P" and the username "ab" give
                // "Pab".
                String u = prefs.getDeviceItem32() + username;
                BalanceCheckRequest handler = BalanceCheckRequest.getInstance(getApplicationContext());
                // sending request
                handler.sendRequest(callback, prefs.getLoginId(), prefs.getUserPass(), prefs.getLoginMobile(), u, prefs.getDeviceItem18());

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
            // Hidden before any branch, so every reply, whatever its code, ends the wait that
            // checkBalance started.
            hideProgress();

            // Code "100" is treated as success and clears the field. Code "101" and every other
            // code show the message as a warning in identical dialogs. A null code throws inside
            // the try and is only logged, after the dialog is already hidden.
            if (code.equals("100")) {

                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getString(R.string.success))
                        .setContentText(message)
                        .show();
                // Clearing the field fires the watcher, which sees empty text and hides the error
                // instead of showing it.
                usernameInput.setText("");


            } else if (code.equals("101")) {

                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();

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
     * Remembers the view it watches so afterTextChanged can check which field changed.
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
                int i = view.getId();
                if (i == R.id.input_username) {
                    // A non-empty edit re-validates at once. An emptied field only hides the
                    // error, so the message appears only after a failed submit.
                    if (!usernameInput.getText().toString().trim().isEmpty()) {
                        validateUsername();
                    } else {
                        usernameError.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

}
