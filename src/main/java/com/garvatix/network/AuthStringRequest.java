/*
 * Volley StringRequest that always reports HIGH priority and overrides the parameter and header
 * hooks. getParams hands back the headers field as the request parameters, and getHeaders builds a
 * new map on each call.
 */
package com.garvatix.network;

import android.util.Base64;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class AuthStringRequest extends StringRequest {

    Map<String, String> headers;
    /**
     * getPriority() returns this value, and nothing in this class changes it from HIGH.
     */
    private Request.Priority priority = Request.Priority.HIGH;
    private String bodyText = "";

    /**
     * Passes method, URL and both listeners straight to StringRequest, which delivers the response
     * body as a String to listener or the failure to errorListener.
     */
    public AuthStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        return headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        String credentials = "username:password";
        Base64.encodeToString(credentials.getBytes(),
                Base64.NO_WRAP);
        Map<String, String> headers = new HashMap<String, String>();

        return headers;
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }
}
