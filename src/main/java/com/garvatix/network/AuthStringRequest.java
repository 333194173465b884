package com.garvatix.network;

import android.util.Base64;

import com.a.a.a.j;
import com.a.a.m;
import com.a.a.o;

import java.util.HashMap;
import java.util.Map;

public class AuthStringRequest extends j {

    Map<String, String> headers;
    /**
     * c() returns this value, and nothing in this class changes it from HIGH.
     */
    private m.b priority = m.b.HIGH;
    private String bodyText = "";

    public AuthStringRequest(int method, String url, o.b<String> listener, o.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Map<String, String> a() {
        return headers;
    }

    @Override
    public Map<String, String> b() {
        String credentials = "username:password";
        Base64.encodeToString(credentials.getBytes(),
                Base64.NO_WRAP);
        // Each call builds a new, empty map, so callers never share it.
        Map<String, String> headers = new HashMap<String, String>();

        return headers;
    }

    @Override
    public m.b c() {
        return priority;
    }
}
