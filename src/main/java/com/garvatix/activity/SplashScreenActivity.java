/*
 * Shows a full-screen splash and moves on to SplashActivity once the device reports a connected
 * network. onCreate sets up the window, the image loader and the layout, then startSplashTimer
 * schedules SplashTimerTask at once. That task hops to the UI thread and either calls
 * checkNetworkAndProceed or shows the no-network view and starts startNetworkPolling, which
 * rechecks every 2000 ms through a Handler. The settings link and the refresh button let the user
 * open device settings or retry by hand. pollTimer is shared by polling, the success path and
 * onDestroy, and each of them cancels it.
 */
package com.garvatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyLog;
import com.garvatix.R;
import com.garvatix.config.BuildConfig;
import com.garvatix.database.DatabaseManager;
import com.garvatix.splash.SplashActivity;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import io.realm.Realm;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends Activity {
    private Realm realm;
    private Timer splashTimer;
    private SplashTimerTask splashTask;
    private Context context;
    /**
     * Created together with the activity, so the cancel() calls in checkNetworkAndProceed and
     * onDestroy never meet null, even when polling was never started.
     */
    private Timer pollTimer = new Timer();
    static {
        // Runs once when the class loads, before any instance inflates a layout, so vector
        // drawables referenced from resources are enabled for the support library before this
        // screen's views are built.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    private TextView settingsLink;
    private RelativeLayout noNetLayout;
    private ImageView refreshButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView below, because Android throws if window
        // features are requested after content is set; keep this order.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton and init runs only when nothing has
        // configured it yet, so this screen and SessionManager can both reach this code without
        // initialising it twice.
        if(!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        // Volley and image-loader debug logging both follow the build's debug flag, so release
        // builds stay quiet.
        VolleyLog.DEBUG=BuildConfig.DEBUG;

        L.writeDebugLogs(BuildConfig.DEBUG);
        setContentView(R.layout.activity_splash);
        context = this;
        realm = DatabaseManager.initialize(this).getRealm();
        noNetLayout = (RelativeLayout)findViewById(R.id.no_net_connection_view);
        // noNetLayout must already be assigned here, because the task scheduled with zero delay
        // uses it as soon as its work reaches the UI thread.
        startSplashTimer();
        android.view.View.OnClickListener listner = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingsDialog();
            }
        };
        settingsLink = (TextView)findViewById(R.id.setting_internet);
            settingsLink.setOnClickListener(listner);
        refreshButton = (ImageView)findViewById(R.id.refersh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryConnection();
                }
            });
    }

    /**
     * This method is used to start the splash screen timer.
     */
    private void startSplashTimer() {
        // Schedules SplashTimerTask with zero delay on a fresh Timer thread. The task cancels
        // splashTimer itself, so it runs exactly once. Any failure is reported to Crashlytics and
        // the screen then simply stays as it is.
        try {
            splashTimer = new Timer();
            splashTask = new SplashTimerTask();
            splashTimer.schedule(splashTask,0);
        }catch(Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
    /**
     * Starts SplashActivity, applies the slide animations and finishes this activity, so Back from
     * the next screen does not return here. The cast of context works because onCreate sets
     * context to this activity.
     */
    private void launchNextScreen(){
        try {
            Intent splashIntent = new Intent(context, SplashActivity.class);
            startActivity(splashIntent);
            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            finish();
        }catch(Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    //Checks network availability of the device
    private boolean isNetworkAvailable(SplashScreenActivity splashActivity) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected())
                return true;
        }catch(Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Must run on the UI thread because it changes noNetLayout. On success it cancels pollTimer
     * first, so no further ticks fire, and then leaves the screen. Otherwise it only keeps the
     * no-network view visible and leaves the next poll tick or a manual retry to try again.
     */
    private void checkNetworkAndProceed() {
        try {
            if (isNetworkAvailable(SplashScreenActivity.this)) {
                pollTimer.cancel();
                launchNextScreen();
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
    /**
     * Polls from a background Timer thread and posts each tick to a Handler created here. Because
     * this method is called from the UI thread, that Handler is bound to the main looper, so
     * checkNetworkAndProceed and its view changes run on the UI thread.
     */
    public void startNetworkPolling() {
        try {
            final Handler handler = new Handler();
            TimerTask myTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                checkNetworkAndProceed();
                            } catch (Exception e) {
                                Crashlytics.log(TAG);
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // Delay 0 and period 2000 ms give ticks at 0 s, 2 s, 4 s and so on, until
            // checkNetworkAndProceed sees a network and cancels pollTimer, or onDestroy does. If
            // pollTimer was already cancelled, schedule throws IllegalStateException, which the
            // catch below reports.
            pollTimer.schedule(myTask, 0, 2000); //2 seconds
        }catch(Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
    public void onClick(View v) {
    }
    /**
     * Runs once on splashTimer's thread. It cancels its own timer, then moves the network decision
     * to the UI thread, both because it touches views and because startNetworkPolling needs a
     * main-thread Handler.
     */
    class SplashTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                splashTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a network it proceeds through checkNetworkAndProceed. Without one
                        // it shows the message and hands over to polling.
                        if (isNetworkAvailable(SplashScreenActivity.this)) {
                            checkNetworkAndProceed();
                        } else {
                            noNetLayout.setVisibility(View.VISIBLE);
                            startNetworkPolling();
                        }
                    }
                });
            }catch(Exception e){
                Crashlytics.log(TAG);
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds a dialog whose single button dismisses it and opens the system settings screen
     * through the android.settings.SETTINGS action. When the user comes back, refresh or polling
     * picks up the new connection.
     */
    private void showSettingsDialog() {
        try{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getApplicationContext().getResources().getString(R.string.setting));
        builder.setMessage(getApplicationContext().getResources().getString(R.string.setting_enable));
        builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
            }
        });
        builder.show();}
        catch(Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
/**
 * Called from the refresh button. With a network it goes through checkNetworkAndProceed, which
 * also stops polling. Without one it shows a short centred toast and leaves polling running as
 * before.
 */
public void retryConnection() {
        try {
            if (isNetworkAvailable(SplashScreenActivity.this)) {
                checkNetworkAndProceed();
            } else {
                Toast toast = Toast.makeText(context, getApplicationContext().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }catch(Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

}
    @Override
    public void onBackPressed() {
        // Cancelling splashTimer stops a task that has not yet run from launching the next screen
        // after the user has backed out. The null check covers the case where startSplashTimer
        // failed before assigning it.
        if(splashTimer != null)
            splashTimer.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the network polling, so a finished screen does not open the splash later.
        pollTimer.cancel();
    }
}
