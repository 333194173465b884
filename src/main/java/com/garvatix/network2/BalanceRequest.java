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

public class BalanceRequest implements Response.ErrorListener,Response.Listener<String> {
    public static final String TAG = "g";
    Context context;
    private static BalanceRequest instance;
    private static SessionManager sessionManager;
    RequestQueue queue;
    StatusListener listener;
    private String action="logout";
    private String phone,pin,amount;
    private boolean active=false;
    private String pendingCode=null;

    /**
     * Lazy singleton keeping the first context, which is also the context passed when the session
     * is saved.
     */
    public static BalanceRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BalanceRequest(context);
            sessionManager = new SessionManager(context);
        }
        return instance;
    }

    private BalanceRequest(Context context) {
        this.context = context;
        queue = RequestQueueHolder.getInstance(context).getQueue();
    }

    public void sendRequest(final StatusListener listener,final String _phone, final String _pin, final String _amount, final boolean active, final String urlPath){
        // Concatenating with "" accepts whatever type randomNumber returns. All three
        // connection values are sent, each encoded.
        String connectionState=""+Instances.networkChecker.randomNumber();
        String connectionType=Instances.networkChecker.getCurrentDate();
        String connectionInfo=Instances.networkChecker.getCurrentTime();
        // The DeviceItem13 value (DeviceItem4) goes in unencoded and must already be URL-safe.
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
                +"="+sessionManager.getDeviceItem4()
                +"&"+sessionManager.getDeviceItem14()
                +"="+encode(connectionState)
                +"&"+sessionManager.getDeviceItem15()
                +"="+encode(connectionType)
                +"&"+sessionManager.getDeviceItem16()
                +"="+encode(connectionInfo);

        this.listener=listener;
        this.phone=_phone;
        this.pin=_pin;
        this.amount=_amount;
        this.active=active;
        // The flag picks the action later passed to saveLoginSession: true gives "login", false
        // gives "logout".
        if(active)
            this.action="login";
        else
            this.action="logout";

        AuthStringRequest request=new AuthStringRequest(Request.Method.POST, url, this, this);
        if(AppConstants.initialized)
        Log.e(TAG, urlPath.toString());
        // 60000 ms on the first attempt, and 120000 ms on Volley's default retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);


    }


    private static String encode(String value) {
        try {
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
            // Timeouts and missing connections have no networkResponse and report the connection message.
            if(response!=null && error.networkResponse.data!=null) {

                int responseCode = 0;
                if (response != null) {
                    responseCode = error.networkResponse.statusCode;
                }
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
                listener.onStatus("ERROR",AppConstants.CONNECTION_ERROR_MESSAGE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            listener.onStatus("ERROR",AppConstants.INTERNAL_ERROR_TITLE);
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            // A body counts as a balance reply if it contains "Balance", "balance" or "FS". The
            // balance is the body minus its first 24 and last 5 characters, so a 40-character body
            // gives characters 24 to 34. Bodies shorter than 29 characters throw and end in the
            // catch, with no session saved.
            if(response.trim().contains("Balance")  ||response.trim().contains("balance")  || response.trim().contains("FS") || response.trim().equalsIgnoreCase("balance")){
                // strip the fixed-length prefix and suffix around the balance
                String balance = response.substring(24, response.length() - 5);


                // The session is saved before the listener hears "100", so the listener can read
                // the new session. If saving throws, the listener gets "ERROR" instead.
                sessionManager.saveLoginSession(context,action,phone,pin,amount,balance);

                listener.onStatus("100",response);

            }
            else {
                // Any other body is passed through raw with "101".
                listener.onStatus("101",response);
            }
            if(AppConstants.initialized)
            Log.e(TAG, response.toString());


        }
        catch (Exception e){
            listener.onStatus("ERROR","Something wrong happening!!!");

            e.printStackTrace();
            if(AppConstants.initialized)
            Log.e(TAG, e.toString());
        }

        if(AppConstants.initialized)
        if(AppConstants.initialized)
        Log.e(TAG, "Response  :: " + response);
    }
}
