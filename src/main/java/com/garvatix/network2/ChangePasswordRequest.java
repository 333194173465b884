/*
 * Queues one POST whose parameters travel in the URL and reports the outcome to a StatusListener
 * as a code and a text. getInstance, the only route to the object, creates the static
 * SessionManager that sendRequest reads the host and key names from, so that order always holds.
 * sendRequest also keeps the latest account number, name and auth number, and replaces the
 * listener field before queuing. Volley then calls onResponse with the body, or onErrorResponse,
 * which maps the HTTP status, or its absence, to an "ERROR" message.
 */
package com.garvatix.network2;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.core.AppConstants;
import com.garvatix.core.Instances;
import com.garvatix.network.AuthStringRequest;
import com.garvatix.network.RequestQueueHolder;
import com.garvatix.session.SessionManager;

/**
 * One handler is shared per process. Its SessionManager is created once, with the first context,
 * and supplies the host and the parameter names for every URL.
 */
public class ChangePasswordRequest implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "b";

    Context context;
    RequestQueue requestQueue;
    private static ChangePasswordRequest instance;
    private String logoutKey = "logout";
    private String lastValue = null;
    private boolean loggedOut = false;

    private String accountNumber, authNumber, accountName;
    StatusListener callback;
    private static SessionManager database;

    private ChangePasswordRequest(Context context) {
        this.context = context;
        requestQueue = RequestQueueHolder.getInstance(context).getQueue();
    }

    /**
     * Later contexts are ignored. The queue also comes from the first context, through
     * RequestQueueHolder.
     */
    public static ChangePasswordRequest getInstance(Context context) {
        if (instance == null) {
            instance = new ChangePasswordRequest(context);

            database = new SessionManager(context);
        }
        return instance;
    }

    public void sendRequest(StatusListener callback, String acno, String name, String authNumber, String amt, String prefix) {

        // A fresh token, date and time are taken on every call, and each ends up encoded in the
        // URL.
        String token = Instances.networkChecker.randomNumber() + "";
        String date = Instances.networkChecker.getCurrentDate();
        String time = Instances.networkChecker.getCurrentTime();

        // The URL is scheme + ip + ":" + port + prefix, followed by seven pairs keyed by
        // getDeviceItem10 to getDeviceItem16: acno, name, authNumber, amt, a 0 to 99999 token,
        // date and time. Each value is encoded but amt, which callers pass encoded.
        String paramsString = database.getHttp() + database.getIp() + ":"
                + database.getPort()
                + prefix
                + "?" + database.getDeviceItem10() + "=" + Uri.encode(acno)
                + "&" + database.getDeviceItem11() + "=" + Uri.encode(name)
                + "&" + database.getDeviceItem12() + "=" + Uri.encode(authNumber)
                + "&" + database.getDeviceItem13() + "=" + amt
                + "&" + database.getDeviceItem14() + "=" + Uri.encode(token)
                + "&" + database.getDeviceItem15() + "=" + Uri.encode(date)
                + "&" + database.getDeviceItem16() + "=" + Uri.encode(time);

        // The callback is a single field, so an earlier request's result goes to whichever
        // callback was set last.
        this.callback = callback;
        // The account number, name and auth number kept here are those of the latest call.
        this.accountNumber = acno;
        this.accountName = name;
        this.authNumber = authNumber;

        // 1 is Volley's Request.Method.POST. This object serves as both listeners, so replies come
        // back through the two methods below.
        AuthStringRequest request = new AuthStringRequest(1,
                paramsString, this, this);

        // Runs only when AppConstants.initialized is true, and in that case a null prefix throws
        // here before the request is queued.
        if (AppConstants.initialized)
            Log.e(TAG, prefix.toString());

        // With zero retries the POST goes out once. A server that has not answered within 60000 ms
        // produces a timeout error, which has no networkResponse and is reported as the connection
        // message below.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1));
        requestQueue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError non_network_error) {

        try {
            // A server status is mapped when non_network_error.networkResponse and its data are both non-null.
            // Otherwise, a timeout or a lost connection, the connection message is reported.
            if (non_network_error.networkResponse != null && non_network_error.networkResponse.data != null) {
                int status = 0;
                com.android.volley.NetworkResponse response = non_network_error.networkResponse;
                if (response != null)
                    status = response.statusCode;

                // 404, 500, 503 and 504 each map to their own message. Any other status gives
                // INTERNAL_ERROR_TITLE.
                if (status == 404) {
                    // A 404 reply with a body, for example, reaches RESOURCE_NOT_FOUND_MESSAGE.
                    callback.onStatus("ERROR", AppConstants.RESOURCE_NOT_FOUND_MESSAGE);
                } else if (status == 500) {
                    callback.onStatus("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
                } else if (status == 503) {
                    callback.onStatus("ERROR", AppConstants.MAINTENANCE_MESSAGE);
                } else if (status == 504) {
                    callback.onStatus("ERROR", AppConstants.GATEWAY_TIMEOUT_MESSAGE);
                } else {
                    callback.onStatus("ERROR", AppConstants.INTERNAL_ERROR_TITLE);
                }

                if (AppConstants.initialized)
                    Log.e(TAG, "onErrorResponse  :: " + non_network_error.getMessage());
            } else {
                // A status reply whose data is null also lands here, so its code is not looked at.
                callback.onStatus("ERROR", AppConstants.CONNECTION_ERROR_MESSAGE);
            }
        } catch (Exception e) {

            e.printStackTrace();
            // A callback that threw in the try is invoked again here for the same failure.
            callback.onStatus("ERROR", AppConstants.INTERNAL_ERROR_TITLE);
        }
    }

    @Override
    public void onResponse(String response) {

        try {
            // Every successful response reports "101", and the body is not inspected.
            callback.onStatus("101", response);
            // With logging on, a null body throws at toString after the listener has already
            // received "101", so the catch gives the listener a second call.
            if (AppConstants.initialized)
                Log.e(TAG, response.toString());

        } catch (Exception ee) {
            // Reached if the callback throws. The final log below still runs.
            callback.onStatus("ERROR", "Something wrong happening!!!");
            ee.printStackTrace();
            if (AppConstants.initialized)
                Log.e(TAG, ee.toString());

        }

        // Logs even after the catch has run, and a null body prints as "null".
        if (AppConstants.initialized)
            Log.e(TAG, "Response  :: " + response);
    }
}
