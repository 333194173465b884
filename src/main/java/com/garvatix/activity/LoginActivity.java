/*
 * Runs the sign-in screen. On creation it marks the stored session as logged out and wires up the
 * views. Unless the stored close flag is "true", it then loads remote config defaults, fetches
 * fresh values, saves them into the session, and probes the saved host and port. A successful
 * probe sends a validate request right away; a failed one swaps the login button for a retry
 * button. The login button checks the three fields, then either shows an update prompt or sends a
 * balance request with the trimmed input. Both requests are handed this activity as their
 * StatusListener, and onStatus turns the returned code into button changes, messages, or a move to
 * CustomMain.
 */
package com.garvatix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.R;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.core.AppConstants;
import com.garvatix.core.Instances;
import com.garvatix.core.ContextHolder;
import com.garvatix.database.DatabaseManager;
import com.garvatix.network2.BalanceRequest;
import com.garvatix.network2.ValidateRequest;
import com.garvatix.session.SessionManager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

/**
 * The one onClick handles the login, show/hide and retry views by switching on view id. onStatus
 * is the single return path for both network requests, so any new request sent with this listener
 * must use the same response codes.
 */
public class LoginActivity extends AppCompatActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, StatusListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * This is static, so it lasts across instances of the screen within the process. Its starting
     * value of 0 means the first back press always shows the snackbar, because 0 + 2000 is far
     * below any current clock time.
     */
    private static long lastBackPressTime = 0;
    /**
     * This dialog cannot be cancelled. It is shown before each request and closed only by
     * hideProgress, which onStatus calls first.
     */
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText authNumberInput;

    private TextView usernameError;
    private TextView passwordError;
    private TextView authNumberError;
    private TextView showHideLabel;
    private TextView eyeIcon;
    private Button loginButton;
    private Button tryButton;

    /**
     * This mirrors the checkbox and is sent with the balance request. It changes only when the
     * checkbox state changes.
     */
    private boolean rememberMe = false;

    private String showLabel = "Show";
    private String hideLabel = "Hide";
    /**
     * Decides which branch the next show/hide tap takes. The labels above are the texts swapped
     * into showHideLabel.
     */
    private boolean passwordMasked = true;

    private SessionManager session;
    Context context;
    /**
     * Both hold this activity. The listener is what the request singletons receive, so their
     * replies come back to onStatus.
     */
    StatusListener listener;
    private ContextHolder localStore;
    private Realm realm;

    private ImageView logo;
    private TextView logoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden. focusView switches it to visible when a field fails
        // validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_login);
        context = this;
        listener = this;
        // SessionManager
        session = new SessionManager(getApplicationContext());
        localStore = new ContextHolder(getApplicationContext());

        DatabaseManager databaseManager = DatabaseManager.initialize(this);
        realm = databaseManager.getRealm();
        // Brings the Realm instance up to its latest version before the screen uses it.
        realm.refresh();

        // Every time this screen is created, the stored login is overwritten as "logout" with
        // empty fields, before any request is made.
        session.saveLoginSession(context, "logout", "", "", "", "");
        session.setDistLogin("true");
        progressDialog = new ProgressDialog(context);
        // Stops the back key from dismissing the dialog while a request is pending.
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator2);
        usernameInput = (EditText) findViewById(R.id.input_username);
        usernameError = (TextView) findViewById(R.id.errorinputUserName);
        passwordInput = (EditText) findViewById(R.id.input_password);
        passwordError = (TextView) findViewById(R.id.errorinputPassword);
        authNumberInput = (EditText) findViewById(R.id.input_authnumber);
        authNumberError = (TextView) findViewById(R.id.errorinputAuthNumber);
        loginButton = (Button) findViewById(R.id.btn_login);
        tryButton = (Button) findViewById(R.id.btn_try);
        // The retry button starts hidden. It appears when the reachability probe fails or onStatus
        // gets "1".
        tryButton.setVisibility(View.GONE);
        logo = (ImageView) findViewById(R.id.logo);
        logoText = (TextView) findViewById(R.id.logo_text);

        findViewById(R.id.btn_login).setOnClickListener(this);

        showHideLabel = (TextView) findViewById(R.id.show_hide);
        eyeIcon = (TextView) findViewById(R.id.eye);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.show_hide_pw).setOnClickListener(this);
        findViewById(R.id.btn_try).setOnClickListener(this);
        CheckBox remember = (CheckBox) findViewById(R.id.remember);
        // Keeps rememberMe equal to the checkbox state on every toggle.
        remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rememberMe = true;
                } else {
                    rememberMe = false;
                }
            }
        });

        try {
            // The close flag is written from remote config in fetchConfigAndContinue, so a value
            // saved on an earlier run closes this screen before any fetch. Any exception here,
            // including one from the session getters, is logged, and the input watchers below are
            // still attached because they sit outside this try.
            if (session.getClose().equals("true")) {
                finish();
            } else {
                fetchRemoteConfig();
            }

            // The animations start even when finish() was just called.
            animateLogo();
            animateLogoText();

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

        // INPUT WATCHERS
        usernameInput.addTextChangedListener(new InputWatcher(usernameInput));
        passwordInput.addTextChangedListener(new InputWatcher(passwordInput));
        authNumberInput.addTextChangedListener(new InputWatcher(authNumberInput));

    }

    /**
     * Loading errors are only logged, so a missing animation resource does not stop onCreate.
     */
    private void animateLogo() {
        try {
            Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_lefttime);
            logo.startAnimation(slideLeft);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void animateLogoText() {
        try {
            Animation slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_righttime);
            logoText.startAnimation(slideRight);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        try {
            // Any exception from a branch is caught below and logged, so a failed tap leaves the
            // screen as it was.
            switch (v.getId()) {
                case R.id.btn_login:
                    // VALIDATE LOGIN
                    if (!validateUsername()) {
                        return;
                    }

                    if (!validatePassword()) {
                        return;
                    }

                    if (!validateAuthNumber()) {
                        return;
                    }

                    // When force stop is "true" and the stored version string is not the literal
                    // "1.5", only the update prompt is shown and no login request is sent. In
                    // every other case login() runs.
                    if (session.getForceStop().equals("true") && !session.getVersion().equals("1.5")) {
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(getResources().getString(R.string.update))
                                .setContentText(getResources().getString(R.string.msg_update) + session.getVersion())
                                .setCancelText(context.getString(R.string.cancel))
                                .setConfirmText(context.getString(R.string.Continue))
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        // Opens MARKET_URL plus the package name first. If
                                        // starting that activity throws, for example when no app
                                        // handles the URI, it falls back to PLAY_STORE_URL.
                                        try {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                            browserIntent.setData(Uri.parse(AppConstants.MARKET_URL + context.getPackageName()));
                                            startActivity(browserIntent);
                                            ((Activity) (context)).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                                        } catch (Exception e) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                            browserIntent.setData(Uri.parse(AppConstants.PLAY_STORE_URL + context.getPackageName()));
                                            startActivity(browserIntent);
                                            ((Activity) (context)).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                                            Crashlytics.log(TAG);
                                            Crashlytics.logException(e);
                                        }
                                    }
                                })
                                .show();
                    } else {
                        // Login
                        login();

                        // The keyboard is hidden after login() has started the request and shown
                        // the progress dialog.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                    break;
                case R.id.show_hide_pw:
                    if (passwordMasked) {
                        // The visible-password variation shows the text. Typeface and cursor are
                        // set again right after because changing the input type can reset them.
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordInput.setTypeface(null, Typeface.BOLD);
                        passwordInput.setSelection(passwordInput.getText().length());
                        passwordMasked = false;
                        showHideLabel.setText(hideLabel);
                        showHideLabel.setTextColor(Color.BLACK);
                        eyeIcon.setTextColor(Color.BLACK);
                    } else {
                        // Switching back to the password variation masks the text again. Bold and
                        // the cursor at the end are reapplied in the same way.
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        passwordInput.setTypeface(null, Typeface.BOLD);
                        passwordInput.setSelection(passwordInput.getText().length());
                        passwordMasked = true;
                        showHideLabel.setText(showLabel);
                        showHideLabel.setTextColor(Color.parseColor("#40000000"));
                        eyeIcon.setTextColor(Color.parseColor("#40000000"));
                    }
                    break;
                case R.id.btn_try:
                    // When the session already holds an IP, a port and every device item, the
                    // validate request is sent again directly. Otherwise the whole config fetch
                    // and probe run again, and that path ends in requestLogin only if the probe
                    // succeeds.
                    if (session.getIp().length() > 0 && session.getPort().length() > 0 && session.hasAllDeviceItems()) {
                        requestLogin();
                    } else {
                        fetchRemoteConfig();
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
     * Trimmed length 0 shows the empty-field message. A length from 1 to 3 shows the too-short
     * message. So "abc" fails and "abcd" passes. Any exception counts as a failure.
     */
    private boolean validateUsername() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusView(usernameInput);
                return false;
            }

            if (usernameInput.getText().toString().trim().length() <= 3) {
                usernameError.setText(getString(R.string.err_v_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusView(usernameInput);
                return false;
            }

            usernameError.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Uses the same rule as the username check. A trimmed length of 4 or more passes, and shorter
     * input shows one of two messages and takes focus.
     */
    private boolean validateAuthNumber() {
        try {
            if (authNumberInput.getText().toString().trim().length() < 1) {
                authNumberError.setText(getString(R.string.err_msg_mobilep));
                authNumberError.setVisibility(View.VISIBLE);
                focusView(authNumberInput);
                return false;
            }

            if (authNumberInput.getText().toString().trim().length() <= 3) {
                authNumberError.setText(getString(R.string.err_v_msg_mobilep));
                authNumberError.setVisibility(View.VISIBLE);
                focusView(authNumberInput);
                return false;
            }

            authNumberError.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Only checks that the trimmed password is not empty. A password of only spaces fails, and any
     * non-empty one passes whatever its length.
     */
    private boolean validatePassword() {
        try {
            if (passwordInput.getText().toString().trim().length() < 1) {
                passwordError.setText(getString(R.string.err_msg_password));
                passwordError.setVisibility(View.VISIBLE);
                focusView(passwordInput);
                return false;
            }

            passwordError.setVisibility(View.GONE);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The keyboard is switched to always visible only when the view actually took focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits. For example, with presses at 10000 and 11500, 10000
        // + 2000 > 11500 is true, so the screen exits. A press at 12500 would only show the
        // snackbar again.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Snackbar.make(coordinatorLayout, getString(R.string.exit), Snackbar.LENGTH_LONG).show();
        }
        // The timestamp is updated on every press, so each press that shows the snackbar starts a
        // new 2000 ms window.
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Sends no field values, only device item 17 from the session. When offline, an error dialog
     * is shown and the progress dialog is never opened.
     */
    private void requestLogin() {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                ValidateRequest.getInstance(getApplicationContext()).sendRequest(listener, session.getDeviceItem17());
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
     * All three fields are trimmed before sending, so the password also loses any leading or
     * trailing spaces. Device item 18 and rememberMe go along with them.
     */
    private void login() {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                BalanceRequest.getInstance(getApplicationContext()).sendRequest(listener,
                        usernameInput.getText().toString().trim(),
                        passwordInput.getText().toString().trim(),
                        authNumberInput.getText().toString().trim(), rememberMe, session.getDeviceItem18());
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
     * The progress dialog is closed first in every branch. "0" brings back the login button, "1"
     * shows the retry button instead, and "100" opens CustomMain. "ERROR" and any other code both
     * show a warning with msg.
     */
    @Override
    public void onStatus(String response, String msg) {
        try {
            hideProgress();
            if (response.equals("0")) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                loginButton.setVisibility(View.VISIBLE);
                tryButton.setVisibility(View.GONE);
            } else if (response.equals("1")) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                loginButton.setVisibility(View.GONE);
                tryButton.setVisibility(View.VISIBLE);
            } else if (response.equals("100")) {
                // Stored transactions are cleared only when the trimmed username differs from the
                // last stored login id.
                if (!session.getLoginOldId().equals(usernameInput.getText().toString().trim())) {
                    DatabaseManager.initialize(this).clearTransactions();
                }
                startActivity(new Intent(this, CustomMain.class));

                // Finishing removes this screen, so back from CustomMain does not return to it.
                finish();
            } else if (response.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(msg)
                        .show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(msg)
                        .show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The isShowing check keeps two requests in a row from calling show twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The defaults come from the current session values, so a failed fetch still returns the last
     * saved settings. The exceptions are close, which defaults to "false", and params, which
     * defaults to "". Developer mode follows AppConstants.initialized. When offline, only a toast
     * is shown and the buttons stay as they are.
     */
    private void fetchRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(AppConstants.initialized).build());

            HashMap<String, Object> configMap = new HashMap<>();
            configMap.put(AppConstants.PREFS_NAME, session.getResponse());
            configMap.put(AppConstants.ICON_PATH_KEY, session.getIconPath());
            configMap.put(AppConstants.CLOSE_KEY, "false");
            configMap.put(AppConstants.PARAMS_KEY, "");
            remoteConfig.setDefaults(configMap);


            if (Instances.networkChecker.isNetworkAvailable(context)) {
                // FETCH REMOTE CONFIG
                fetchConfigAndContinue();
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.network_conn), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    private void fetchConfigAndContinue() {
        try {
            // The normal cache lifetime comes from SESSION_TIMEOUT_SECONDS. In developer mode it
            // is 0, so every call fetches fresh values.
            long cacheExpiration = AppConstants.SESSION_TIMEOUT_SECONDS;

            if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 0;
            }

            // The listener is tied to this activity, so the callback runs on the main thread and
            // is removed once the activity stops.
            remoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // A failed fetch is only logged. The reads below then return the last
                            // activated values or the defaults set in fetchRemoteConfig.
                            if (task.isSuccessful()) {
                                remoteConfig.activateFetched();
                            } else {
                                Crashlytics.logException(new Exception(AppConstants.FETCH_ERROR_MESSAGE));
                            }

                            // All four values are written to the session whether or not the fetch
                            // succeeded. That includes the close flag that onCreate checks on the
                            // next launch.
                            session.saveServerConfig(remoteConfig.getString(AppConstants.PREFS_NAME));
                            session.setIconPath(remoteConfig.getString(AppConstants.ICON_PATH_KEY));
                            session.setClose(remoteConfig.getString(AppConstants.CLOSE_KEY));
                            session.saveDevice(remoteConfig.getString(AppConstants.PARAMS_KEY));

                            // The callback waits here for the probe, up to LONG_TIMEOUT_MS, before
                            // it changes any button.
                            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                                // The port saved in the session must parse as a decimal int here.
                                // The reachability answer is that of this probe.
                                if (isHostReachable(session.getIp(), Integer.parseInt(session.getPort()), AppConstants.LONG_TIMEOUT_MS)) {
                                    // A reachable host brings back the login button and sends the
                                    // validate request right away, with no user input.
                                    loginButton.setVisibility(View.VISIBLE);
                                    tryButton.setVisibility(View.GONE);
                                    requestLogin();
                                } else {
                                    // An unreachable host leaves only the retry button. Its tap
                                    // either resends the request or runs this fetch again.
                                    loginButton.setVisibility(View.GONE);
                                    tryButton.setVisibility(View.VISIBLE);
                                    Toast.makeText(getApplicationContext(), AppConstants.CONNECTION_ERROR_MESSAGE, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getString(R.string.oops))
                                        .setContentText(getString(R.string.network_conn))
                                        .show();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * One watcher is made for each field, and it picks its field by the id of the view it was
     * given. After each edit it runs that field's check, so errors appear as the user types.
     */
    private class InputWatcher implements TextWatcher {
        private View view;

        private InputWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_username:
                        // A field that is empty after trimming just hides its error rather than
                        // showing the empty-field message. A check that fails also calls
                        // focusView, which can bring up the keyboard.
                        if (!usernameInput.getText().toString().trim().isEmpty()) {
                            validateUsername();
                        } else {
                            // Remove Username Error Message
                            usernameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_password:
                        if (!passwordInput.getText().toString().trim().isEmpty()) {
                            validatePassword();
                        } else {
                            // Remove Password Error Message
                            passwordError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_authnumber:
                        if (!authNumberInput.getText().toString().trim().isEmpty()) {
                            validateAuthNumber();
                        } else {
                            // Remove Mobile Number Error Message
                            authNumberError.setVisibility(View.GONE);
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
     * Set in fetchRemoteConfig. fetchConfigAndContinue is only called after that assignment, so it
     * never sees this unset.
     */
    private FirebaseRemoteConfig remoteConfig;


    // Connects on a background thread and returns its result, waiting for it up to the timeout
    public static boolean isHostReachable(final String host, final int port, final int timeout) {
        try {
            // The flag is cleared before the thread starts, so this call reads only what its own
            // probe has written by the time the join returns.
            connected = false;
            Thread probe = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Socket sock = new Socket();
                        // This either connects within timeout milliseconds or throws. When it
                        // throws, the flag stays false.
                        sock.connect(new InetSocketAddress(host, port), timeout);
                        // After a connect that succeeds, isConnected is true. The flag is set
                        // before the socket is closed.
                        if (sock.isConnected()) {
                            connected = true;
                            sock.close();
                        } else {
                            connected = false;
                        }
                        // The result is only logged when AppConstants.initialized is set.
                        if (AppConstants.initialized) {
                            Log.e("Connect : ", connected + "");
                        }
                    } catch (Exception e) {
                        Crashlytics.log(TAG);
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            });
            probe.start();
            // join returns when the probe ends or after timeout ms, whichever comes first. For
            // example, a host that answers in 120 ms lets it return at about 120 ms with true. A
            // probe still running at the timeout leaves the flag false for this read.
            probe.join(timeout);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // Exceptions from starting or joining the thread are only logged, so the method still
        // returns the flag's current value.
        return connected;
    }

    /**
     * Shared by every call. Worker threads write it and the caller reads it. Each call clears it
     * first, so a connect that throws or has not finished leaves it false.
     */
    private static volatile boolean connected;
}
