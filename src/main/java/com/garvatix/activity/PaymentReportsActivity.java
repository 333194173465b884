/*
 * Fetches a payment report for the logged-in user and shows the server's reply as text.
 * requestReport runs once from onCreate and again on each tap of the search view. When a network
 * is available, it shows the progress dialog and sends the session's login id, password, mobile
 * and device value through PaymentReportRequest, with this activity as the StatusListener.
 * onStatus hides the dialog and uses the status code to choose between the result text and a
 * warning dialog.
 */
package com.garvatix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.garvatix.R;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.callbacks.TransactionCallback;
import com.garvatix.core.AppConstants;
import com.garvatix.core.ContextHolder;
import com.garvatix.core.Instances;
import com.garvatix.database.DatabaseManager;
import com.garvatix.network2.PaymentReportRequest;
import com.garvatix.session.SessionManager;
import com.crashlytics.android.Crashlytics;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

public class PaymentReportsActivity extends AppCompatActivity implements View.OnClickListener, StatusListener {
    private static final String  logTag = "PaymentReportsActivity";
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private Realm realm;
    private SessionManager session;
    private ContextHolder store;
    private StatusListener callback;
    private ProgressDialog progressDialog;
    private TextView resultText;
    Context context;

    private TransactionCallback mode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_reports);
        context = this;
        // callback holds this activity so that the request can report back through onStatus.
        callback = this;
        mode = AppConstants.store;
        session = new SessionManager(context);
        store = new ContextHolder(context);
        realm = DatabaseManager.initialize(this).getRealm();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprepaid);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.PAYMENT_REPORT_TITLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        resultText = (TextView) findViewById(R.id.res);
        findViewById(R.id.search).setOnClickListener(this);
        // Requests the report as soon as the screen opens, before any search tap.
        requestReport();
    }

    @Override
    public void onClick(View v) {
    try {
        if (v.getId() == R.id.search) {
            try {
                requestReport();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(logTag);
                Crashlytics.logException(e);

            }
        }
    }catch (Exception e){
        e.printStackTrace();
        Crashlytics.log(logTag);
        Crashlytics.logException(e);
    }
 }

    private void requestReport() {
        try {
            Boolean isInternetPresent = Instances.networkChecker.isNetworkAvailable(getApplicationContext());

            if (isInternetPresent) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                PaymentReportRequest.getInstance(getApplicationContext()).sendRequest(callback, session.getLoginId(), session.getUserPass(), session.getLoginMobile(), session.getDeviceItem18());
            } else {
                // Without a network no request is sent and the progress dialog is never shown, so
                // nothing waits on onStatus.
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Crashlytics.log(logTag);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onStatus(String transcode, String response) {

       try {
           // Dismissing first means the dialog closes for every code, even when a null transcode
           // makes the comparisons below throw.
           hideProgress();
           // Codes "100" and "101" are handled alike: the response text is made visible in
           // resultText.
           if (transcode.equals("100")) {
               resultText.setVisibility(View.VISIBLE);
               resultText.setText(response);
           } else if (transcode.equals("101")) {
               resultText.setVisibility(View.VISIBLE);
               resultText.setText(response);
           } else if (transcode.equals("ERROR")) {
               // For "ERROR" the server's own response becomes the dialog message; any other code
               // shows the generic server string instead.
               new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(response).show();
           } else {
               new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
           }
       }catch (Exception e){
           e.printStackTrace();
           Crashlytics.log(logTag+"  oR");
           Crashlytics.logException(e);
        }
    }

    private void showProgress() {
        // The isShowing checks make show and dismiss act only when the state actually changes, so
        // calling either one twice in a row has no further effect.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
