/*
 * Sends a text message with msisdn, amount and pin as a Volley POST to a server address read from
 * session settings, and reports the result to a StatusListener. getInstance creates the single
 * instance and the static SessionManager together, so it must run before send. send stores the
 * listener and queues the request. Volley then calls onResponse or onErrorResponse on this object,
 * and they report to whichever listener the latest send stored.
 */
package com.garvatix.network2;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.garvatix.callbacks.StatusListener;
import com.garvatix.core.AppConstants;
import com.garvatix.core.Instances;
import com.garvatix.network.AuthStringRequest;
import com.garvatix.network.RequestQueueHolder;
import com.garvatix.session.SessionManager;

public class MessageRequest implements Response.ErrorListener, Response.Listener<String>
{
    public static final String TAG = "k";

    private static MessageRequest instance;
    StatusListener listener;
    Context appContext;
    RequestQueue requestQueue;

    private static SessionManager settings;
    private String defaultValue = "logout";
    private boolean flag = false;
    private String lastError = null;

    /**
     * String.valueOf turns null into the text "null" before form-encoding, so "a b&c" becomes
     * "a+b%26c". UTF-8 is always present on the platform, so the checked exception is rethrown
     * unchecked.
     */
    private static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private MessageRequest(Context context)
    {
        this.appContext = context;
        this.requestQueue = RequestQueueHolder.getInstance(context).getQueue();
    }

    /**
     * Only the context from the first call is kept, for both the request queue and the settings.
     */
    public static MessageRequest getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MessageRequest(context);
            settings = new SessionManager(context);
        }

        return instance;
    }

    private String msisdn;
    private String amount;
    private String pin;

    public void send(StatusListener listener, String msisdn, String amount, String pin,
                     String message, String url1)
    {
        String url = "";
        // The three values sent under the device parameters are new on every call: a random
        // number, the current date and the current time.
        String deviceId = Instances.networkChecker.randomNumber() + "";
        String deviceName = Instances.networkChecker.getCurrentDate();
        String deviceImei = Instances.networkChecker.getCurrentTime();

        // The address is the scheme, host, ":" and port from settings, then the path in url1, then
        // seven query pairs. Their names come from settings unencoded, and only their values are
        // encoded. The message is sent with settings.getDeviceItem5() placed in front of it.
        url = settings.getHttp() + settings.getIp() + ":" + settings.getPort() + url1 +
                "?" + settings.getDeviceItem10() + "=" + encodeParam(msisdn) +
                "&" + settings.getDeviceItem11() + "=" + encodeParam(amount) +
                "&" + settings.getDeviceItem12() + "=" + encodeParam(pin) +
                "&" + settings.getDeviceItem13() + "=" + encodeParam(settings.getDeviceItem5() + message) +
                "&" + settings.getDeviceItem14() + "=" + encodeParam(deviceId) +
                "&" + settings.getDeviceItem15() + "=" + encodeParam(deviceName) +
                "&" + settings.getDeviceItem16() + "=" + encodeParam(deviceImei);

        // These fields are set only after the URL is built, so if building it throws, the previous
        // listener stays.
        this.listener = listener;
        this.msisdn = msisdn;
        this.amount = amount;
        this.pin = pin;

        AuthStringRequest authStringRequest = new AuthStringRequest(Request.Method.POST, url, this, this);
        if (AppConstants.initialized)
        {
            Log.e(TAG, url1.toString());
        }
        // The timeout is 60000 ms with one retry. Volley adds timeout times multiplier on a retry,
        // so the second attempt may wait 120000 ms.
        authStringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(authStringRequest);
    }

    /**
     * A null networkResponse means no HTTP reply came back, as on a timeout or with no connection,
     * and it is reported as a connection error. Otherwise the status code picks the message.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {
        try
        {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null)
            {
                if (networkResponse.data != null)
                {
                    int statusCode = 0;
                    if (networkResponse != null)
                    {
                        statusCode = networkResponse.statusCode;
                        // Only 404, 500, 503 and 504 have their own messages. Any other code, such
                        // as 401 or 502, falls to INTERNAL_ERROR_TITLE.
                        if (statusCode == 404)
                        {
                            listener.onStatus("ERROR", AppConstants.RESOURCE_NOT_FOUND_MESSAGE);
                        } else if (statusCode == 500)
                        {
                            listener.onStatus("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
                        } else if (statusCode == 503)
                        {
                            listener.onStatus("ERROR", AppConstants.MAINTENANCE_MESSAGE);
                        } else if (statusCode == 504)
                        {
                            listener.onStatus("ERROR", AppConstants.GATEWAY_TIMEOUT_MESSAGE);
                        } else
                        {
                            listener.onStatus("ERROR", AppConstants.INTERNAL_ERROR_TITLE);
                        }
                    }
                    if (AppConstants.initialized)
                    {
                        Log.e(TAG, "onErrorResponse" + "  :: " + error.getMessage());
                    }
                }
            }
            else
            {
                listener.onStatus("ERROR", AppConstants.CONNECTION_ERROR_MESSAGE);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            listener.onStatus("ERROR", AppConstants.INTERNAL_ERROR_TITLE);
        }
    }


    @Override
    public void onResponse(String response)
    {
        try
        {
            // A reply containing ";" gets code "100", with each semicolon turned into a blank-line
            // break, so "A;B" becomes "A\n \nB". Any other reply is passed on unchanged with
            // "101".
            if (response.trim().contains(";"))
            {
                String formattedResponse = response.replaceAll(";", "\n \n");
                response.replaceAll(";", "\n");
                listener.onStatus("100", formattedResponse);
            } else
            {
                listener.onStatus("101", response);
            }
            if (AppConstants.initialized)
            {
                Log.e(TAG, response.toString());
            }
        } catch (Exception e)
        {
            listener.onStatus("ERROR", "Something wrong happening!!!");

            e.printStackTrace();

            if (AppConstants.initialized)
            {
                Log.e(TAG, e.toString());
            }
        }

        if (AppConstants.initialized)
        {
            if (AppConstants.initialized)
            {
                Log.e(TAG, "Response" + "  :: " + response);
            }
        }
    }
}
