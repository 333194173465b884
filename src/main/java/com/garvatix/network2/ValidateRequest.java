package com.garvatix.network2;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.core.AppConstants;
import com.garvatix.network.AuthStringRequest;
import com.garvatix.network.RequestQueueHolder;
import com.garvatix.session.SessionManager;

public class ValidateRequest implements Response.ErrorListener,Response.Listener<String> {
    public static final String TAG = "f";
    Context context;
    private static ValidateRequest instance;
    private static SessionManager sessionManager;
    RequestQueue queue;
    StatusListener listener;

    private String pendingPhone=null;

    /**
     * Lazy singleton: the first context and its SessionManager are kept.
     */
    public static ValidateRequest getInstance(Context context) {
        if (instance == null) {
            instance = new ValidateRequest(context);
            sessionManager = new SessionManager(context);
        }
        return instance;
    }

    private ValidateRequest(Context context) {
        this.context = context;
        queue = RequestQueueHolder.getInstance(context).getQueue();
    }

    /**
     * urlPath is appended as given, with no query string added, so any parameters must already be
     * in it and encoded.
     */
    public void sendRequest(final StatusListener listener, final String urlPath){
        String url=sessionManager.getHttp()
                +sessionManager.getIp()
                +":"+sessionManager.getPort()
                +urlPath;

        this.listener=listener;

        AuthStringRequest request=new AuthStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each reply goes to the caller of the request it answers.
                ValidateRequest.this.listener=listener;
                ValidateRequest.this.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ValidateRequest.this.listener=listener;
                ValidateRequest.this.onErrorResponse(error);
            }
        });
        if(AppConstants.initialized)
        Log.e(TAG, urlPath.toString());
        // 60000 ms per attempt, and 120000 ms on Volley's default single retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);


    }


    @Override
    public void onErrorResponse(VolleyError error) {
        try
        {

            NetworkResponse response=error.networkResponse;
            // Errors without a server response, such as timeouts, report the connection message.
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
            // Success means the body contains the stored DeviceItem1 text, and the listener then
            // gets the stored DeviceItem2 value instead of the body. Any other body, including an
            // empty one, reports "1" with a fixed message.
            if(response.contains(sessionManager.getDeviceItem1()))
                listener.onStatus("0",sessionManager.getDeviceItem2());
            else
                listener.onStatus("1","Something wrong happening!");
        }
        catch (Exception e){
            // A null body or a null DeviceItem1 makes contains throw and ends here.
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
