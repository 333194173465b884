/*
 * Posts a request whose URL carries a phone, pin and amount, each encoded, plus a fixed session
 * value, and hands any reply body to a StatusListener under the code "0". getInstance builds the
 * static SessionManager that sendRequest reads from, and because it is the only way to get the
 * object, it always runs first. sendRequest stores the listener and the three values in fields,
 * then queues the request. Volley answers through onResponse or onErrorResponse, and the latter
 * maps HTTP statuses to "ERROR" messages.
 */
package com.garvatix.network2;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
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
 * Acts as both Volley listeners for every request it queues, so all replies funnel into the single
 * listener field.
 */
public class OperatorListRequest implements Response.ErrorListener,Response.Listener<String> {
    public static final String TAG = "d";
    Context context;
    private static OperatorListRequest instance;
    private static SessionManager sessionManager;
    RequestQueue queue;
    StatusListener listener;
    private String action="logout";
    private String phone,pin,amount;
    private boolean active=false;
    private String pendingCode=null;
    /**
     * Lazy singleton: the first caller's context is kept, and the shared SessionManager is built
     * from it. Contexts passed later are ignored.
     */
    public static OperatorListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new OperatorListRequest(context);
            sessionManager = new SessionManager(context);
        }
        return instance;
    }

    /**
     * Private, so the static sessionManager is always built in getInstance right after this runs.
     */
    private OperatorListRequest(Context context) {
        this.context = context;
        queue = RequestQueueHolder.getInstance(context).getQueue();
    }

    /**
     * Each call overwrites the listener. If a second request starts before the first answers, both
     * results reach the newer listener.
     */
    public void sendRequest(final StatusListener listener,final String _phone,final String _pin, final String _amount, final String urlPath){

            // connection details are queried but not sent with this request
            Instances.networkChecker.randomNumber();
            Instances.networkChecker.getCurrentDate();
            Instances.networkChecker.getCurrentTime();
            // The value after the DeviceItem13 key is appended unencoded, so it must already be
            // URL-safe. The caller's three values are encoded.
            String url=sessionManager.getHttp()
                    +sessionManager.getIp()
                    +":"+sessionManager.getPort()
                    +urlPath
                    +"?"+sessionManager.getDeviceItem10()
                    +"="+encode(_phone)
                    +"&"+sessionManager.getDeviceItem11()
                    +"="+encode(_pin)
                    +"&"+sessionManager.getDeviceItem12()
                    +"="+encode(_amount)
                    +"&"+sessionManager.getDeviceItem13()
                    +"="+sessionManager.getDeviceItem7();

        // Stored only after the URL is built, so an exception from a getter above leaves the
        // previous listener in place and queues nothing.
        this.listener=listener;
        this.phone=_phone;
        this.pin=_pin;
        this.amount=_amount;

            // The session getters are read on every call, so a change in the host, port or key
            // names applies to the next request.
            AuthStringRequest request=new AuthStringRequest(Request.Method.POST, url, this, this);
            if(AppConstants.initialized)
            Log.e(TAG, urlPath.toString());
            // Each attempt waits 60000 ms. With Volley's default single retry and multiplier 1,
            // the retry waits 120000 ms, so a failure surfaces after about three minutes and the
            // POST may be sent twice.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);


    }


    /**
     * String.valueOf sends a null argument as the text "null".
     */
    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the checked exception does
            // not occur in practice and is only rethrown unchecked. URLEncoder uses form encoding,
            // so a space goes out as "+".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try
        {



            NetworkResponse response=error.networkResponse;
            // Errors with no server response, such as timeouts or no connection, report the
            // connection message.
            if(response!=null && error.networkResponse.data!=null) {

                int responseCode = 0;
                if (response != null) {
                    responseCode = error.networkResponse.statusCode;
                }
                // With a body, a 503 for example gives MAINTENANCE_MESSAGE, and a 401 gives
                // INTERNAL_ERROR_TITLE.
                if (responseCode == 404) {
                    listener.onStatus("ERROR",AppConstants.RESOURCE_NOT_FOUND_MESSAGE);
                } else if (responseCode == 500) {
                    listener.onStatus("ERROR",AppConstants.GENERIC_ERROR_MESSAGE);
                } else if (responseCode == 503) {
                    listener.onStatus("ERROR",AppConstants.MAINTENANCE_MESSAGE);
                } else if (responseCode == 504) {
                    listener.onStatus("ERROR",AppConstants.GATEWAY_TIMEOUT_MESSAGE);
                } else {
                    listener.onStatus("ERROR",AppConstants.INTERNAL_ERROR_TITLE);

                }
                if(AppConstants.initialized)
                Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                // Also reached when a reply has a status but null data, and that status is never
                // checked.
                listener.onStatus("ERROR",AppConstants.CONNECTION_ERROR_MESSAGE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // Gives a listener that threw a second call for the same failure.
            listener.onStatus("ERROR",AppConstants.INTERNAL_ERROR_TITLE);
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            // The body is not inspected, so an empty or error-like body still reports "0". A null
            // body is passed on as null without throwing here.
            listener.onStatus("0",response);
        }
        catch (Exception e){
            // Runs when the listener throws, so the listener gets a second "ERROR" call for the
            // same response.
            listener.onStatus("ERROR","Something wrong happening!!!");
            e.printStackTrace();
            if(AppConstants.initialized)
            Log.e(TAG, e.toString());
        }

        // Logged only when AppConstants.initialized is true, after the try or the catch, and a
        // null body prints as "null".
        if(AppConstants.initialized)
        if(AppConstants.initialized)
        Log.e(TAG, "Response  :: " + response);
    }
}
