/*
 * Sends one status query per call as a Volley POST to the scheme, host, port and path held by
 * SessionManager, with the caller's values as query parameters, and reports each reply or failure
 * to a StatusListener as a status and a message. getInstance must run before sendRequest, because
 * only getInstance creates the static SessionManager that the URL is built from. sendRequest keeps
 * the listener and source ref in fields that every call shares. Each request's own callbacks put
 * those two values back before handing off to onResponse or onErrorResponse, so replies to
 * overlapping requests reach their own callers. A reply's status is its source ref, and every
 * failure has the status "ERROR".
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
import com.garvatix.network.AuthStringRequest;
import com.garvatix.network.RequestQueueHolder;
import com.garvatix.session.SessionManager;

/**
 * Both Volley listener interfaces are implemented here so the callbacks built in sendRequest can
 * hand off to one shared reply handler and one shared error handler.
 */
public class ReferenceStatusRequest implements Response.ErrorListener,Response.Listener<String> {
    /**
     * Used by every Log.e call in this class, and each of those calls logs only while
     * AppConstants.initialized is true.
     */
    public static final String TAG = "e";
    Context context;
    private static ReferenceStatusRequest instance;
    /**
     * Static and assigned only inside the first getInstance call, so sendRequest depends on
     * getInstance having run first.
     */
    private static SessionManager sessionManager;
    RequestQueue queue;
    StatusListener listener;

    private String sourceRef="",action="logout";
    private String phone,pin,amount;
    private boolean active=false;

    /**
     * Lazy singleton: the first context and its SessionManager are kept, and later contexts are
     * ignored.
     */
    public static ReferenceStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new ReferenceStatusRequest(context);
            sessionManager = new SessionManager(context);
        }
        return instance;
    }

    /**
     * Every request goes onto the one queue that RequestQueueHolder hands out for this context.
     */
    private ReferenceStatusRequest(Context context) {
        this.context = context;
        queue = RequestQueueHolder.getInstance(context).getQueue();
    }

    public void sendRequest(final StatusListener listener,final String _phone, final String _pin, final String _amount, final String sourceRef, final String urlPath){
        // Stored so the reply is reported with this source ref as its status; each reply
        // restores the source ref of the request it answers.
        this.sourceRef=sourceRef;
        // The DeviceItem9 value goes in unencoded. The caller's values, including the source ref,
        // are encoded.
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
                +"="+sessionManager.getDeviceItem9()
                +"&"+sessionManager.getDeviceItem14()
                +"="+encode(sourceRef);

        // Later calls overwrite these fields, which is why the callbacks below capture their own
        // listener and sourceRef.
        this.listener=listener;
        this.phone=_phone;
        this.pin=_pin;
        this.amount=_amount;


        // All values travel in the query string built above, although the method is POST.
        AuthStringRequest request=new AuthStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each reply goes to the caller of the request it answers.
                ReferenceStatusRequest.this.sourceRef=sourceRef;
                ReferenceStatusRequest.this.listener=listener;
                ReferenceStatusRequest.this.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ReferenceStatusRequest.this.sourceRef=sourceRef;
                ReferenceStatusRequest.this.listener=listener;
                ReferenceStatusRequest.this.onErrorResponse(error);
            }
        });
        // Only the path is logged, not the full URL that carries the encoded pin.
        if(AppConstants.initialized)
        Log.e(TAG, urlPath.toString());
        // Each attempt waits 60000 ms, and Volley's default retry raises that to 120000 ms, so the
        // POST can be sent twice before an error is reported.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);


    }


    /**
     * String.valueOf turns a null argument into the text "null", which is then encoded as is; for
     * example, "a b&c" becomes "a+b%26c". UTF-8 is always supported, so the checked exception is
     * only rethrown as an unchecked one.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Maps a failed request to a user-facing message; the status passed to the listener is always
     * "ERROR".
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try
        {

            NetworkResponse response=error.networkResponse;
            // Timeouts and lost connections carry no networkResponse, so they report the
            // connection message.
            if(response!=null && error.networkResponse.data!=null) {

                // Worked case: a 503 reply with a body gives MAINTENANCE_MESSAGE, and a 401 reply
                // with a body falls through to INTERNAL_ERROR_TITLE. A reply whose data is null
                // gets the connection message, whatever its status.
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
                    // Statuses other than 404, 500, 503 and 504 all get the internal-error text.
                    listener.onStatus("ERROR",AppConstants.INTERNAL_ERROR_TITLE);
                }
                if(AppConstants.initialized)
                Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onStatus("ERROR",AppConstants.CONNECTION_ERROR_MESSAGE);
            }
        }
        catch (Exception e){
            // Any exception thrown while the error is being mapped is printed, and the failure is
            // then reported once more as an internal error.
            e.printStackTrace();
            listener.onStatus("ERROR",AppConstants.INTERNAL_ERROR_TITLE);
        }
    }

    /**
     * The reply body is passed to the listener whole, without parsing.
     */
    @Override
    public void onResponse(String response) {
        try {

            // The success status is the source ref, or "" if sendRequest never set one. Callers
            // match on the code they sent, not on "0".
            listener.onStatus(sourceRef,response);
        }
        catch (Exception e){
            // Reached only if the listener throws while handling the success call, so the same
            // listener may be called twice for one reply.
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
