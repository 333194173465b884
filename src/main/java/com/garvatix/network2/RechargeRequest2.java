/*
 * Stores a recharge as a TransactionRecord in the caller's Realm, then sends it as a single Volley
 * POST and reports the outcome to a StatusListener. getInstance must run first, because it creates
 * both the single instance and the static SessionManager. recharge copies its arguments into
 * fields, writes the record, and queues the request with this object as both callbacks. onResponse
 * decides success by looking for a fixed phrase in the reply. Every call overwrites the listener
 * and the stored values, so the replies report to the latest caller's listener.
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
import com.crashlytics.android.Crashlytics;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.garvatix.callbacks.StatusListener;
import com.garvatix.core.AppConstants;
import com.garvatix.core.Instances;
import com.garvatix.models.TransactionRecord;
import com.garvatix.network.AuthStringRequest;
import com.garvatix.network.RequestQueueHolder;
import com.garvatix.session.SessionManager;

public class RechargeRequest2 implements Response.ErrorListener, Response.Listener<String>
{
    public static final String TAG = "j";

    private static RechargeRequest2 instance;
    StatusListener listener;
    Context appContext;
    RequestQueue requestQueue;

    private static SessionManager settings;
    private String logoutValue = "logout";
    private boolean flag = false;
    private String lastError = null;

    private String resultCode = "0";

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

    private RechargeRequest2(Context context)
    {
        this.appContext = context;
        this.requestQueue = RequestQueueHolder.getInstance(context).getQueue();
    }

    /**
     * Only the context from the first call is kept, for both the request queue and the settings.
     */
    public static RechargeRequest2 getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RechargeRequest2(context);
            settings = new SessionManager(context);
        }

        return instance;
    }

    private String msisdn;
    private String amount;
    private String pin;

    /**
     * These fields hold the values of the most recent recharge call and are overwritten by the
     * next one.
     */
    private String deviceId = "";
    private String deviceName = "";
    private String deviceImei = "";

    private String operator = "";
    private String circle = "";
    private String serviceType = "";
    private String planId = "";
    private String amountText = "";
    private int amountValue = 0;
    private String remark = "";
    private String reference = "";

    private Realm realm;

    /**
     * Steps run in a fixed order: make the device values, copy the arguments, build the URL, store
     * the record, then queue the request. A failure at any step stops the later ones, so nothing
     * is sent. The catch reports to the listener parameter, so it works even before the field is
     * set.
     */
    public void recharge(StatusListener listener, Realm realm, String msisdn, String amount, String pin,
                         String operator, String circle, String serviceType, String planId, String amountText,
                         String remark, String reference, String url1)
    {
        String url = "";
        try
        {
            // The device values are a random number, the current date and the current time. The
            // same three values go both into the URL and into the stored record.
            deviceId = Instances.networkChecker.randomNumber() + "";
            deviceName = Instances.networkChecker.getCurrentDate();
            deviceImei = Instances.networkChecker.getCurrentTime();

            this.operator = operator;
            this.circle = circle;
            this.serviceType = serviceType;
            this.planId = planId;
            this.amountText = amountText;
            // amountText must be a whole number in int range. "10.5" or "" throws
            // NumberFormatException, which reaches the catch before anything is stored or sent.
            // The amount parameter is sent as given and is not checked.
            this.amountValue = Integer.parseInt(amountText);
            this.remark = remark;
            this.reference = reference;

            // The address is the scheme, host, ":" and port from settings, the path in url1, and
            // seven encoded query values. Their names come from settings unencoded. The remark is
            // sent under the message parameter with no prefix added.
            url = settings.getHttp() + settings.getIp() + ":" + settings.getPort() + url1 +
                    "?" + settings.getDeviceItem10() + "=" + encodeParam(msisdn) +
                    "&" + settings.getDeviceItem11() + "=" + encodeParam(amount) +
                    "&" + settings.getDeviceItem12() + "=" + encodeParam(pin) +
                    "&" + settings.getDeviceItem13() + "=" + encodeParam(remark) +
                    "&" + settings.getDeviceItem14() + "=" + encodeParam(deviceId) +
                    "&" + settings.getDeviceItem15() + "=" + encodeParam(deviceName) +
                    "&" + settings.getDeviceItem16() + "=" + encodeParam(deviceImei);

            this.listener = listener;
            this.msisdn = msisdn;
            this.amount = amount;
            this.pin = pin;
            this.realm = realm;

            // Store the transaction locally before sending it
            long time = System.currentTimeMillis() / 1000;
            ArrayList<TransactionRecord> records = new ArrayList<>();
            // Besides the call's own values, the record takes settings.getDeviceItem20() and
            // settings.getLoginBalance() as they are now, and two fields are left as empty
            // strings.
            records.add(new TransactionRecord(time + "", this.msisdn, this.pin, this.circle, this.serviceType,
                    this.reference, this.planId, this.amountText, "", this.amountValue, this.operator,
                    settings.getDeviceItem20(), settings.getLoginBalance(), "", this.remark, this.deviceId,
                    this.deviceName, this.deviceImei));


            // Each record is committed in its own Realm transaction before the request is queued.
            // The local copy therefore exists even when the network call later fails, and nothing
            // here updates it with the reply.
            for (TransactionRecord iRecord : records)
            {
                this.realm.beginTransaction();
                this.realm.copyToRealm(iRecord);
                this.realm.commitTransaction();
            }


            AuthStringRequest authStringRequest = new AuthStringRequest(Request.Method.POST, url,
                    this, this);
            if (AppConstants.initialized)
            {
                Log.e(TAG, url1.toString());
            }
            // A timeout of 60000 ms with zero retries means the POST is attempted exactly once
            // before onErrorResponse runs.
            authStringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            requestQueue.add(authStringRequest);
        } catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
            listener.onStatus("ERROR", AppConstants.INTERNAL_ERROR_TITLE);
        }
    }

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
            Crashlytics.logException(e);
            listener.onStatus("ERROR", AppConstants.INTERNAL_ERROR_TITLE);
        }
    }


    @Override
    public void onResponse(String response)
    {
        try
        {
            // The match is case-sensitive: a reply containing "REQUEST ACCEPTED" gives code "007",
            // while "request accepted" or any other text gives "101". The full reply is passed
            // either way.
            if (response.trim().contains("REQUEST ACCEPTED"))
            {
                listener.onStatus("007", response);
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

            Crashlytics.logException(e);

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
