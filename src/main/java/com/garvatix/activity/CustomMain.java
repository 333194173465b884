/*
 * The main screen after login: it shows the account ID, mobile number and balance in a header and
 * swaps three fragments into rootLayout from a bottom navigation bar. When
 * AppConstants.FLAG_ENABLED is set, it first clears the local database and requests the operator
 * list. saveReports then parses the reply into ContactRecord rows, clears the flag and restarts
 * the activity, so the new instance builds the navigation instead. Network replies come back
 * through onStatus, keyed by a type string. Transaction results refresh the header and either
 * close the screen or fetch remote config, whose values are written back into the session.
 */
package com.garvatix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.R;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.callbacks.TransactionCallback;
import com.garvatix.core.AppConstants;
import com.garvatix.core.ContextHolder;
import com.garvatix.core.Instances;
import com.garvatix.core.OperatorHelper;
import com.garvatix.database.DatabaseManager;
import com.garvatix.models.ContactRecord;
import com.garvatix.models.DefaultRecord;
import com.garvatix.network2.BalanceRequest;
import com.garvatix.network2.OperatorListRequest;
import com.garvatix.session.SessionManager;
import com.garvatix.transactions.HomeFragment;
import com.garvatix.transactions.RechargesFragment;
import com.garvatix.transactions.TransactionFragment;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomMain extends AppCompatActivity implements
        TransactionCallback, StatusListener {

    /**
     * Used as the Crashlytics log message in every catch block of this activity.
     */
    public static final String TAG = "CustomMain";

    /**
     * Static, so it outlives a single instance and a press made in an earlier instance still
     * counts. It starts at 0, so the first press always shows the exit toast.
     */
    private static long lastBackPressTime;

    private boolean loaded = false;

    /**
     * Session store that supplies the login ID, password, mobile, balance and device items read by
     * every header update and every network request here.
     */
    private SessionManager user;

    /**
     * Obtained and refreshed in onCreate; saveReports copies records into it and
     * deleteCachedRecords deletes through a transaction on it.
     */
    private Realm realm;

    private ContextHolder storage;

    /**
     * Not cancelable. loadAccount shows it and onStatus dismisses it first thing, so it stays up
     * until a reply of any type arrives.
     */
    private ProgressDialog progressDialog;

    Context context;
    /**
     * listener and callback both point to this activity. listener is handed to the network
     * requests so their replies reach onStatus, and callback is published through
     * AppConstants.store.
     */
    StatusListener listener;
    TransactionCallback callback;
    Bundle savedInstanceState = null;

    private TextView nameText;

    private TextView numberText;

    private TextView balanceText;

    private Toolbar toolbar;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * After a tab is opened, its own flag is false and the other two are true, so tapping the tab
     * already showing returns false and does not rebuild the fragment. All start true, so the
     * first tap on Home still replaces the Home fragment that onCreate committed.
     */
    private boolean canOpenHome = true;
    private boolean canOpenRecharge = true;
    private boolean canOpenMore = true;

    private BottomNavigationView navigationView;

    static {
        // Runs once when the class loads, before any instance's onCreate inflates layouts,
        // enabling vector drawables from resources through the compat library.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the keyboard stays hidden when the
        // screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        this.savedInstanceState = savedInstanceState;
        context = this;
        // Static references to this activity, so code outside it can reach the current context and
        // the transaction callback.
        AppConstants.appContext = context;
        listener = this;
        callback = this;
        AppConstants.store = callback;
        user = new SessionManager(getApplicationContext());
        storage = new ContextHolder(getApplicationContext());
        realm = DatabaseManager.initialize(this).getRealm();
        // Brings this Realm instance up to the latest stored state before anything reads from it.
        realm.refresh();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            nameText = (TextView)findViewById(R.id.name);
            nameText.setText("ID " +user.getLoginId());
            numberText = (TextView)findViewById(R.id.no);
            numberText.setText(user.getLoginMobile());
            balanceText = (TextView)findViewById(R.id.bal);
            // The balance is shown only when non-empty. Double.valueOf normalises it, so "150" is
            // shown as "150.0". A non-numeric balance throws, the catch below takes over, and the
            // rest of onCreate is skipped, including the navigation listener and the first
            // fragment.
            if (user.getLoginBalance().length() > 0 && !user.getLoginBalance().equals("")){
                balanceText.setText(AppConstants.RUPEE_SYMBOL +Double.valueOf(user.getLoginBalance()).toString());
                balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            // First-load path: it wipes all stored records, asks for the operator list and records
            // the current ID as the old ID. No navigation listener is set in this branch;
            // saveReports later restarts the activity with the flag cleared.
            if (AppConstants.FLAG_ENABLED) {
                DatabaseManager.initialize(this).clearAll();
                loadAccount();
                user.setLoginOldId(user.getLoginId());
            } else{
                // Without braces, the condition guards only the log line, so deleteCachedRecords
                // below runs on every pass through this branch.
                if(AppConstants.initialized)
                Log.e("TAG",Instances.networkChecker.getPreviousMonthDate(user.getDeviceItem19()));
                // Removes stored records matched by the previous-month date that the network
                // checker derives from device item 19.
                deleteCachedRecords(Instances.networkChecker.getPreviousMonthDate(user.getDeviceItem19()));
                navigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
                navigationView.setOnNavigationItemSelectedListener(
                        new BottomNavigationView.OnNavigationItemSelectedListener() {
                            @Override
                            public boolean onNavigationItemSelected(MenuItem item) {
                                // Each case replaces the fragment in rootLayout and resets the
                                // three flags; only Home also refreshes the balance. Returning
                                // false leaves the item unselected, which happens when the tab
                                // tapped is already open.
                                switch (item.getItemId()) {
                                    case R.id.navigation_home:
                                        if(canOpenHome){
                                            HomeFragment homeFragment = HomeFragment.newInstance();
                                            FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
                                            transaction.replace(R.id.rootLayout, homeFragment);
                                            transaction.commit();
                                            canOpenHome = false;
                                            canOpenRecharge = true;
                                            canOpenMore = true;
                                            refreshBalance();
                                            return true;
                                        }
                                        break;
                                    case R.id.navigation_recharge:
                                        if(canOpenRecharge){
                                            RechargesFragment rechargesFragment = RechargesFragment.newInstance();
                                            FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
                                            transaction.replace(R.id.rootLayout, rechargesFragment);
                                            transaction.commit();
                                            canOpenRecharge = false;
                                            canOpenHome = true;
                                            canOpenMore = true;
                                            return true;
                                        }
                                        break;
                                    case R.id.navigation_more:
                                        if(canOpenMore){
                                            TransactionFragment transactionFragment = TransactionFragment.newInstance();
                                            FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
                                            transaction.replace(R.id.rootLayout, transactionFragment);
                                            transaction.commit();
                                            canOpenHome = true;
                                            canOpenRecharge = true;
                                            canOpenMore = false;
                                            return true;
                                        }
                                        break;
                                }
                                return false;
                            }
                        });
            }
            // Committed on both paths, so on first load the Home fragment sits under the progress
            // dialog while the operator list loads.
            FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.rootLayout, HomeFragment.newInstance());
            transaction.commit();
            // Tapping the balance area asks the server for a fresh balance, which arrives in
            // onStatus with the result.
            findViewById(R.id.bal_dmr_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshBalance();
                }
            });
        } catch (Exception e) {
            // The error is only logged, and the activity keeps whatever views were set up before
            // the failure.
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        try{
            // Leave only on a second back press within two seconds
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(context,getString(R.string.exit),Toast.LENGTH_LONG).show();
            }
            // Updated on every press, including the one that exits. Example: a press at 10000 ms
            // sees 0 + 2000 ≤ 10000 and shows the toast; a press at 11500 ms sees 12000 > 11500
            // and leaves.
            lastBackPressTime = System.currentTimeMillis();

        } catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onTransactionResult(SessionManager user, DefaultRecord report,  String transactionType, String status) {
        try {
            if(user != null){
                if (user.getLoginBalance().length() > 0 && !user.getLoginBalance().equals("")){
                    balanceText.setText(AppConstants.RUPEE_SYMBOL +Double.valueOf(user.getLoginBalance()).toString());
                    balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
                nameText = (TextView)findViewById(R.id.name);
                nameText.setText("ID "+this.user.getLoginId());
                numberText = (TextView)findViewById(R.id.no);
                numberText.setText(this.user.getLoginMobile());
            } else {
                if (this.user.getLoginBalance().length() > 0 && !this.user.getLoginBalance().equals("")){
                    balanceText.setText(AppConstants.RUPEE_SYMBOL +Double.valueOf(this.user.getLoginBalance()).toString());
                    balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
                nameText = (TextView)findViewById(R.id.name);
                nameText.setText("ID "+this.user.getLoginId());
                numberText = (TextView)findViewById(R.id.no);
                numberText.setText(this.user.getLoginMobile());
            }
            // The close value is written only by fetchRemoteConfig, with a default of "false", so
            // a remote close request finishes the screen only on a later transaction result, after
            // a fetch has completed. Otherwise each result starts a new config fetch.
            if (this.user.getClose().equals("true")) {
                finish();
            } else {
                initRemoteConfig();
            }
            // ImageLoader is a process-wide singleton; the isInited check keeps later calls from
            // configuring it again.
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Unlike loadAccount, this shows no progress dialog. Offline, it shows a warning dialog and
     * sends no request.
     */
    private void refreshBalance(){
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                BalanceRequest.getInstance(getApplicationContext())
                        .sendRequest(listener,
                                user.getLoginId(),
                                user.getUserPass(),
                                user.getLoginMobile(),
                                true,
                                user.getDeviceItem18());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the wait dialog, then sends the operator-list request with the session credentials;
     * the reply reaches onStatus, which hides the dialog.
     */
    public void loadAccount() {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                OperatorListRequest.getInstance(getApplicationContext())
                        .sendRequest(listener,
                                user.getLoginId(),
                                user.getUserPass(),
                                user.getLoginMobile(),
                                user.getDeviceItem18());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onStatus(String type, String message) {
        try {
            hideProgress();
            if (type.equals("0")) {
                saveReports(message);
            } else if (type.equals("100")) {
                if (user.getLoginBalance().length() > 0 && !user.getLoginBalance().equals("")){
                    balanceText.setText(AppConstants.RUPEE_SYMBOL +Double.valueOf(user.getLoginBalance()).toString());
                    balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    Toast toast = Toast.makeText(getApplicationContext(),AppConstants.BALANCE_MESSAGE +Double.valueOf(user.getLoginBalance()).toString(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            } else if (type.equals("101")) {
                Toast.makeText(context,getResources().getString(R.string.network_conn),Toast.LENGTH_SHORT).show();
            } else if (type.equals("1000")) {
                if (user.getLoginBalance().length() > 0 && !user.getLoginBalance().equals("")){
                    balanceText.setText(AppConstants.RUPEE_SYMBOL +Double.valueOf(user.getLoginBalance()).toString());
                    balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
                nameText = (TextView)findViewById(R.id.name);
                nameText.setText("ID "+user.getLoginId());
                numberText = (TextView)findViewById(R.id.no);
                numberText.setText(user.getLoginMobile());
            } else {
                setContentView(R.layout.activity_nointernet);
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


    private void showProgress() {
        // Checking isShowing keeps repeated show or dismiss calls from acting on a dialog that is
        // already in that state.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * If the report has no "D:", indexOf returns -1, substring throws, and the catch below runs
     * before anything is stored.
     */
    private void saveReports(String report) {
        try {
            ArrayList<ContactRecord> reports = new ArrayList<>();
            // Entries before "D:" are stored with type "M", the rest with type "D"
            String display = report.substring(0, report.indexOf("D:"));
            String dmr = report.substring(report.indexOf("D:"), report.length());
            // Each match is the shortest text between a colon and the next "<br>". For example,
            // "x:ab,12<br>y:cd,34<br>" yields "ab,12" and "cd,34". The D part begins with "D:", so
            // its first entry is read from that colon.
            Pattern pattern = Pattern.compile(":" + "(.*?)" + "\\<br>");
            Matcher matcher = pattern.matcher(display);
            while (matcher.find()) {
                ContactRecord record = new ContactRecord();
                // Before the first comma is the phone number, the rest the name; "ab,12" gives "ab"
                // and "12". A group with no comma throws. Records are stored only after both loops
                // finish, so in that case nothing from this report is saved.
                record.setPhoneNumber(matcher.group(1).substring(0, matcher.group(1).indexOf(",")));
                record.setName(matcher.group(1).substring((matcher.group(1).indexOf(",")+1), matcher.group(1).length()));
                record.setEmail(AppConstants.MOBILE_TYPE_CODE);
                // The address combines the session icon path, the display name that OperatorHelper
                // gives for the part before the comma, and device item 27.
                record.setAddress(user.getIconPath()+OperatorHelper.toDisplayName(matcher.group(1).substring(0, matcher.group(1).indexOf(",")))+user.getDeviceItem27());
                reports.add(record);
            }

            // The same pattern is compiled again and applied to the part from "D:" on; these
            // records get the DTH type code instead of the mobile one.
            pattern = Pattern.compile(":" + "(.*?)" + "\\<br>");
            matcher = pattern.matcher(dmr);
            while (matcher.find()) {
                ContactRecord record = new ContactRecord();
                record.setPhoneNumber(matcher.group(1).substring(0, matcher.group(1).indexOf(",")));
                record.setName(matcher.group(1).substring((matcher.group(1).indexOf(",")+1), matcher.group(1).length()));
                record.setEmail(AppConstants.DTH_TYPE_CODE);
                record.setAddress(user.getIconPath()+OperatorHelper.toDisplayName(matcher.group(1).substring(0, matcher.group(1).indexOf(",")))+user.getDeviceItem27());
                reports.add(record);
            }

            // Each record is copied in its own transaction, so the records are written one at a
            // time rather than as one unit.
            for(ContactRecord report_ : reports){
                realm.beginTransaction();
                realm.copyToRealm(report_);
                realm.commitTransaction();
            }
            // Success is judged by whether the database holds any record at all. If so, the flag
            // is cleared and the activity relaunches itself with its own intent, so the new
            // onCreate takes the navigation branch; if not, the no-internet layout replaces the
            // screen.
            if ( DatabaseManager.initialize(this).getAllRecords().size() > 0) {
                AppConstants.FLAG_ENABLED = false;
                startActivity(getIntent());
                finish();
            } else {
                setContentView(R.layout.activity_nointernet);
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void deleteCachedRecords(String timesstamp) {
        try {
            // An empty date skips the lookup. The delete transaction runs only when the query
            // found at least one row.
            if (timesstamp.length() > 0) {
                final RealmResults results = DatabaseManager.getInstance().findByDate(timesstamp);
                if (results.size() > 0) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            results.deleteAllFromRealm();
                        }
                    });
                }
            }
        } catch (Exception e){
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    private void initRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // Developer mode follows AppConstants.initialized, and fetchRemoteConfig reads it back
            // to choose the cache time.
            remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(AppConstants.initialized)
                    .build());
            // The defaults are taken from the current session, so any key with no activated remote
            // value reads back as what the session already holds, with close as "false" and params
            // as "".
            HashMap<String, Object> defaultConfigs = new HashMap<>();
            defaultConfigs.put(AppConstants.PREFS_NAME, user.getResponse());
            defaultConfigs.put(AppConstants.ICON_PATH_KEY, user.getIconPath());
            defaultConfigs.put(AppConstants.CLOSE_KEY, "false");
            defaultConfigs.put(AppConstants.PARAMS_KEY, "");
            remoteConfig.setDefaults(defaultConfigs);
            // Offline, only a toast is shown and the session keeps its values, since no fetch
            // callback runs.
            if (Instances.networkChecker.isNetworkAvailable(context)) {
                fetchRemoteConfig();
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.network_conn), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    private void fetchRemoteConfig() {
        try {
            // Cached config younger than this many seconds is reused; in developer mode the limit
            // is 0, so every call goes to the server.
            long cacheExpiration = AppConstants.SESSION_TIMEOUT_SECONDS;
            if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 0;
            }
            // The listener is bound to this activity, so it is dropped if the activity stops
            // before the fetch completes.
            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Fetched values become visible to getString only after activation.
                        remoteConfig.activateFetched();
                    } else
                        Crashlytics.logException(new Exception(AppConstants.VERSION_KEY));
                    // These writes run after both success and failure; after a failure they store
                    // the previously activated values or the defaults set in initRemoteConfig.
                    user.saveServerConfig(remoteConfig.getString(AppConstants.PREFS_NAME));
                    user.setIconPath(remoteConfig.getString(AppConstants.ICON_PATH_KEY));
                    user.setClose(remoteConfig.getString(AppConstants.CLOSE_KEY));
                    user.saveDevice(remoteConfig.getString(AppConstants.PARAMS_KEY));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }
}
