/*
 * Shows a full-screen splash with the logo and app version, then either opens the login screen
 * after a short delay or tries to log in with saved session data. The saved-login path runs only
 * when the session holds auto "login" and version "1.5". On that path, a background socket probe
 * started in onCreate (when an IP and port are saved) sets the static connected flag, and a
 * one-shot timer check 6 s later reads it. Replies from the validation and balance requests come
 * back through onStatus, which chains them or opens the main or login screen by status code.
 */
package com.garvatix.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.R;
import com.garvatix.activity.CustomMain;
import com.garvatix.activity.LoginActivity;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.core.AppConstants;
import com.garvatix.core.ContextHolder;
import com.garvatix.core.Instances;
import com.garvatix.font.RobotoTextView;
import com.garvatix.network2.BalanceRequest;
import com.garvatix.network2.ValidateRequest;
import com.garvatix.session.SessionManager;
import com.crashlytics.android.Crashlytics;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.nineoldandroids.animation.ObjectAnimator;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, StatusListener {

    private TextView loadingText;
    private ImageView logoView;
    private ImageView kenBurnsView;
    private RobotoTextView versionText;
    ObjectAnimator fadeAnimator;
    private Context context;
    private CoordinatorLayout coordinatorLayout;
    StatusListener callback;
    /**
     * Created with the instance; once cancelled, by the check or on leaving the screen, it can
     * schedule nothing more.
     */
    private Timer connectTimer = new Timer();
    private Timer splashTimer;
    private SessionManager prefs;
    private ContextHolder dataStore;
    /**
     * A TimerTask can be scheduled only once, and each path through onCreate and the 6 s check
     * schedules this one at most once.
     */
    private LoginRedirectTask redirectTask;

    /**
     * Written by the probe thread and read by the 6 s check. Each probe clears it first, so a
     * probe that has not connected within 6 s counts as a failure.
     */
    private static volatile boolean connected;
    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which is why the window setup comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_android_loading);

        context = this;
        callback = this;

        prefs = new SessionManager(getApplicationContext());
        dataStore = new ContextHolder(getApplicationContext());

        // The probe starts only when both the IP and the port are non-empty. Its return value is
        // ignored; the 6 s check reads the connected field instead.
        if (prefs.getIp().length() > 0 && !prefs.getIp().equals("") && prefs.getPort().length() > 0 && !prefs.getPort().equals("")) {
            checkServerConnection(prefs.getIp(), Integer.parseInt(prefs.getPort()), AppConstants.LONG_TIMEOUT_MS);
        }

        coordinatorLayout = (CoordinatorLayout) this.findViewById(R.id.coordinator1);
        kenBurnsView = (ImageView) findViewById(R.id.ken_burns_images);
        try {
            logoView = (ImageView) findViewById(R.id.logo);
            loadingText = (TextView) findViewById(R.id.loading);
            loadingText.setText(getResources().getString(R.string.app_name));

            versionText = (RobotoTextView) findViewById(R.id.splash_version);
            // A failure while reading the version or finding a view is logged, and the splash
            // still goes on.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionText.setText(AppConstants.VERSION_PREFIX + info.versionName);


        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        splashTimer = new Timer();
        redirectTask = new LoginRedirectTask();

        try {
            // If any of these getters throws, the catch below falls back to the same timed
            // redirect, so the user still leaves the splash.
            if (prefs.getAuto() != null && prefs.getAuto().length() > 0 && prefs.getAuto().equals("login") && prefs.getVersion().equals("1.5")) {
                startConnectionCheck();
            } else {
                splashTimer.schedule(redirectTask, AppConstants.SHORT_DELAY_MS);
                startAnimations();
            }
        } catch (Exception e) {
            splashTimer.schedule(redirectTask, AppConstants.SHORT_DELAY_MS);
            startAnimations();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Runs on the timer's thread and posts to the UI thread before starting the next activity;
     * cancelling splashTimer ends the timer's thread.
     */
    class LoginRedirectTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    splashTimer.cancel();
                    openLoginScreen();
                }
            });
        }
    }

    private void startAnimations() {
        try {
            animateLogo();
            animateLoadingText();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void animateLogo() {
        try {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.error_x_in);
            logoView.startAnimation(anim);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void animateLoadingText() {
        try {
            // Fades the text's alpha from 0 to 1 over 800 ms after a 100 ms delay; each call
            // replaces the animator stored in fadeAnimator.
            fadeAnimator = ObjectAnimator.ofFloat(loadingText, "alpha", 0, 1);
            fadeAnimator.setDuration(800L);
            fadeAnimator.setStartDelay(100L);
            fadeAnimator.start();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Replays the logo and text animations after the probe has connected and validation has been
     * sent.
     */
    private void runAnimationsAgain() {
        try {
            animateLogoAgain();
            animateLoadingTextAgain();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void animateLogoAgain() {
        try {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.error_x_in);
            logoView.startAnimation(anim);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void animateLoadingTextAgain() {
        try {
            fadeAnimator = ObjectAnimator.ofFloat(loadingText, "alpha", 0, 1);
            fadeAnimator.setDuration(800L);
            fadeAnimator.setStartDelay(100L);
            fadeAnimator.start();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps a pending redirect or connection check from moving on after this screen is gone.
        splashTimer.cancel();
        connectTimer.cancel();
    }

    public void openLoginScreen() {
        try {
            Intent reg2 = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(reg2);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling both timers keeps a pending redirect or connection check from opening another
        // screen after the user backs out.
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        if (connectTimer != null) {
            connectTimer.cancel();
        }
        finish();
    }

    private void connectAndLogin() {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                // The validation reply comes back through onStatus, because callback is this
                // activity.
                ValidateRequest.getInstance(getApplicationContext()).sendRequest(callback, prefs.getDeviceItem17());
            } else {
                // Without a network only this dialog shows; no redirect is scheduled on this path,
                // so the splash stays open.
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void loadHomeData() {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                // The reply again arrives in onStatus; the literal true and getDeviceItem18() are
                // passed through as they stand.
                BalanceRequest.getInstance(getApplicationContext()).sendRequest(callback, prefs.getLoginId(), prefs.getUserPass(), prefs.getLoginMobile(), true, prefs.getDeviceItem18());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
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
            if (code.equals("0")) {
                loadHomeData();
            } else if (code.equals("100")) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, CustomMain.class));
                finish();
            } else if (code.equals("101")) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                this.openLoginScreen();
            } else if (code.equals("ERROR")) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                this.openLoginScreen();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
            this.openLoginScreen();
        }
    }

    // Probes the server on a background thread; the returned value is false until this probe connects.
    public static boolean checkServerConnection(final String host, final int port, final int timeout) {
        try {
            // The flag is cleared before the thread starts, so the value returned below is
            // normally still false.
            connected = false;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Socket s = new Socket();
                        // connect blocks for up to timeout ms; a refusal or timeout throws, and
                        // the catch sets connected to false.
                        s.connect(new InetSocketAddress(host, port), timeout);
                        if (s.isConnected()) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        // Logs the result only once AppConstants.initialized is set.
                        if (AppConstants.initialized) {
                            Log.e("Connect : ", "" + connected);
                        }
                        // The socket only tests reachability and is closed right away.
                        s.close();
                    } catch (Exception e) {
                        connected = false;
                        Crashlytics.log(TAG);
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return connected;
    }

    // After 6 s reads the probe result once, then validates the saved login or falls back to the login screen.
    public void startConnectionCheck() {
        try {
            // A Handler made without a looper binds to the calling thread, the main thread when
            // called from onCreate. So the posted check runs where toasts, dialogs and activity
            // starts are allowed.
            final Handler handler = new Handler();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // If the probe has not connected within 6 s, the server counts as
                                // unreachable.
                                if (connected) {
                                    // Cancelling here makes the repeating schedule fire only once.
                                    connectTimer.cancel();
                                    connectAndLogin();
                                    runAnimationsAgain();
                                } else {
                                    connectTimer.cancel();
                                    // Falls back to the same delayed redirect and animations as
                                    // the plain path in onCreate.
                                    splashTimer.schedule(redirectTask, AppConstants.SHORT_DELAY_MS);
                                    startAnimations();
                                    Toast.makeText(getApplicationContext(), AppConstants.CONNECTION_ERROR_MESSAGE, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                connectTimer.cancel();
                                Crashlytics.log(TAG);
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // The first run comes at 6000 ms. The period is also 6000 ms, but the first run
            // cancels the timer, so the check happens once. For example, a probe that connects at
            // 4 s is seen as connected at 6 s.
            connectTimer.schedule(doAsynchronousTask, 6000, 6000);
        } catch (Exception e) {
            connectTimer.cancel();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
