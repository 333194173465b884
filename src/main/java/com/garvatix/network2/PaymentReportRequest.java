/*
 * Posts a request whose URL carries a phone, pin and amount, a fixed session value, and a fresh
 * token, date and time, then sorts the reply for a StatusListener. getInstance, the only way to
 * obtain the object, builds the static SessionManager that sendRequest reads the host and key
 * names from. sendRequest saves the listener and the three inputs in fields and queues the
 * request. Volley replies through onResponse, which reports "100" or "101" from the body's
 * content, or through onErrorResponse, which maps the HTTP status to an "ERROR" message.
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
 * Serves as both Volley listeners for every request it queues, so all replies go through the one
 * listener field.
 */
public class PaymentReportRequest implements Response.ErrorListener,Response.Listener<String> {
    public static final String TAG = "i";
    Context context;
    private static PaymentReportRequest instance;
    private static SessionManager sessionManager;
    RequestQueue queue;
    StatusListener listener;
    private String action="logout";
    private String phone,pin,amount;
    private boolean active=false;
    private String pendingCode=null;
    /**
     * Lazy singleton: the first context and its SessionManager are kept, and later contexts are
     * ignored.
     */
    public static PaymentReportRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentReportRequest(context);
            sessionManager = new SessionManager(context);
        }
        return instance;
    }

    /**
     * Private, so only getInstance creates it, and the SessionManager is built immediately
     * afterwards.
     */
    private PaymentReportRequest(Context context) {
        this.context = context;
        queue = RequestQueueHolder.getInstance(context).getQueue();
    }

    /**
     * Overwrites the shared listener, so overlapping calls deliver every result to the latest
     * caller.
     */
    public void sendRequest(final StatusListener listener,final String _phone,final String _pin, final String _amount, final String urlPath){
        // These connection values are sent with the request, each encoded.
        String connectionState=""+Instances.networkChecker.randomNumber();
        String connectionType=Instances.networkChecker.getCurrentDate();
        String connectionInfo=Instances.networkChecker.getCurrentTime();
            // The DeviceItem13 value (DeviceItem6) is appended unencoded and must already be
            // URL-safe.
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
                    +"="+sessionManager.getDeviceItem6()
                    +"&"+sessionManager.getDeviceItem14()
                    +"="+encode(connectionState)
                    +"&"+sessionManager.getDeviceItem15()
                    +"="+encode(connectionType)
                    +"&"+sessionManager.getDeviceItem16()
                    +"="+encode(connectionInfo);

        // Assigned after the URL is built, so if a getter above throws, the previous listener
        // stays and nothing is queued.
        this.listener=listener;
        this.phone=_phone;
        this.pin=_pin;
        this.amount=_amount;

            // The URL is rebuilt from the session's getters on every call, so a changed host, port
            // or key name takes effect on the next request.
            AuthStringRequest request=new AuthStringRequest(Request.Method.POST, url, this, this);
            if(AppConstants.initialized)
            Log.e(TAG, urlPath.toString());
            // 60000 ms on the first attempt and 120000 ms on Volley's default single retry, so the
            // POST may go out twice.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley runs the request off the calling thread, and sendRequest returns at once.
            queue.add(request);


    }


    /**
     * A null argument is sent as the text "null".
     */
    private static String encode(String value) {
        try {
            // UTF-8 is required on every Java platform, so the catch is not reached in practice.
            // URLEncoder does form encoding, so a space in the phone value goes out as "+".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try
        {



            // error.networkResponse is read into response, and both names refer to the same object
            // in the checks below.
            NetworkResponse response=error.networkResponse;
            // Errors without a server response, such as timeouts, report the connection message.
            if(response!=null && error.networkResponse.data!=null) {

                int responseCode = 0;
                if (response != null) {
                    responseCode = error.networkResponse.statusCode;
                }
                // With a body, a 404 gives RESOURCE_NOT_FOUND_MESSAGE and a 504 gives
                // GATEWAY_TIMEOUT_MESSAGE.
                if (responseCode == 404) {
                    listener.onStatus("ERROR",AppConstants.RESOURCE_NOT_FOUND_MESSAGE);
                } else if (responseCode == 500) {
                    listener.onStatus("ERROR",AppConstants.GENERIC_ERROR_MESSAGE);
                } else if (responseCode == 503) {
                    listener.onStatus("ERROR",AppConstants.MAINTENANCE_MESSAGE);
                } else if (responseCode == 504) {
                    listener.onStatus("ERROR",AppConstants.GATEWAY_TIMEOUT_MESSAGE);
                } else {
                    // Every other status, 401 or 502 for instance, maps to the internal-error
                    // text.
                    listener.onStatus("ERROR",AppConstants.INTERNAL_ERROR_TITLE);

                }
                if(AppConstants.initialized)
                Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                // A reply with a status but null data is reported here as a connection problem,
                // and its status is never read.
                listener.onStatus("ERROR",AppConstants.CONNECTION_ERROR_MESSAGE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // If the listener threw above, it is called again here.
            listener.onStatus("ERROR",AppConstants.INTERNAL_ERROR_TITLE);
        }
    }

    @Override
    public void onResponse(String response) {



        // A null body throws at trim before any listener call, so it reaches the listener only as
        // the "ERROR" from the catch.
        try {
            // Any ';' in the trimmed body counts as success ("100"); otherwise the status is
            // "101". Both pass the untrimmed body.
            if(response.trim().contains(";"))
            {
                // For example, "OK;123" gives "100" and "OK 123" gives "101". A body of only
                // whitespace trims to empty and gives "101".
                listener.onStatus("100",response);
            }
            else {
                listener.onStatus("101",response);
            }



            if(AppConstants.initialized)
            Log.e(TAG, response.toString());


        }
        catch (Exception e){
            // Also reached when the listener throws, which gives it a second call for the same
            // reply.
            listener.onStatus("ERROR","Something wrong happening!!!");

            e.printStackTrace();
            if(AppConstants.initialized)
            Log.e(TAG, e.toString());
        }

        // Runs whether or not the catch ran, and only when AppConstants.initialized is true. A
        // null body prints as "null".
        if(AppConstants.initialized)
        if(AppConstants.initialized)
        Log.e(TAG, "Response  :: " + response);
    }
}
