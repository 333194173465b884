package com.garvatix.network2;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;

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

public class ReportRequest implements Response.ErrorListener,Response.Listener<String> {
    public static final String TAG = "h";
    Context context;
    private static ReportRequest instance;
    private static SessionManager sessionManager;
    RequestQueue queue;
    StatusListener listener;
    private String action="logout";
    private boolean active=false;
    private String pendingCode=null;

    /**
     * Lazy singleton: the first context and its SessionManager are kept.
     */
    public static ReportRequest getInstance(Context context) {
        if (instance == null) {
            instance = new ReportRequest(context);
            sessionManager = new SessionManager(context);
        }
        return instance;
    }

    private ReportRequest(Context context) {
        this.context = context;
        queue = RequestQueueHolder.getInstance(context).getQueue();
    }

    /**
     * from selects the stored URL template. "V", "T" and "D" are fixed choices; anything else is
     * also substituted as the operator code. A null from throws here, outside any catch.
     */
    public void sendRequest(final StatusListener listener, final String from, final String putExtra){
        String url="";

        if(from.equals("V"))
        {
            // replaceAll reads MOBILE_KEY as a regular expression, so metacharacters in the key
            // change what matches. Every match is replaced.
            url= sessionManager.getOffersD2h().replaceAll(AppConstants.MOBILE_KEY,encode(putExtra));


        }
        else if(from.equals("T")){
            url=sessionManager.getOffersStatAsky().replaceAll(AppConstants.MOBILE_KEY,encode(putExtra));


        }
        else if(from.equals("D")){
            url=sessionManager.getOffersDishTv().replaceAll(AppConstants.MOBILE_KEY,encode(putExtra));


        }
        else {
            // Both placeholders are filled. The stored template is a full URL, unlike the other
            // requests, which join host, port and path.
            url= sessionManager.getOffersMob().replaceAll(AppConstants.MOBILE_KEY,encode(putExtra))
                    .replaceAll(AppConstants.OP_CODE_KEY,encode(from));


        }

        this.listener=listener;

        AuthStringRequest request=new AuthStringRequest(Request.Method.POST, url, this, this);
        if(AppConstants.initialized)
        Log.e(TAG, url.toString());
        // 60000 ms per attempt, and 120000 ms on Volley's default retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);


    }


    private static String encode(String value) {
        try {
            // quoteReplacement keeps a '$' or '\' in the value from being read as a group
            // reference by replaceAll.
            return Matcher.quoteReplacement(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try
        {

            NetworkResponse response=error.networkResponse;
            // An error with no server response reports the connection message.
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
            // Every reply is passed raw under status "OFF".
            listener.onStatus("OFF",response);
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
