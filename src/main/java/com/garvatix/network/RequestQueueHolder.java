package com.garvatix.network;

import android.content.Context;

import com.a.a.a.d;
import com.a.a.a.h;
import com.a.a.n;

public class RequestQueueHolder {

    private static RequestQueueHolder instance;
    private n requestQueue;
    private static Context appContext;

    private RequestQueueHolder(Context context) {
        appContext = context;
        requestQueue = getQueue();
    }

    /**
     * Synchronized so that concurrent first calls create one holder. The first context passed is
     * kept for good, and contexts from later calls are ignored.
     */
    public static synchronized RequestQueueHolder getInstance(Context context) {

        if (instance == null)
            instance = new RequestQueueHolder(context);

        return instance;
    }

    public n getQueue() {

        if(requestQueue == null){
            // 10*1024*1024 = 10,485,760, passed to d together with the cache directory.
            com.a.a.a.d cache = new com.a.a.a.d(appContext.getCacheDir(), 10*1024*1024);
            com.a.a.a.b network = new com.a.a.a.b(new h());
            requestQueue = new n(cache, network);
            // a() runs once, when the queue is first built.
            requestQueue.a();
        }

        return requestQueue;
    }
}
