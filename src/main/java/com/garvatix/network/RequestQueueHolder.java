/*
 * Keeps one Volley RequestQueue for the process, with a disk cache in the app's cache directory
 * and an HttpURLConnection-based network stack. getInstance creates the holder on its first call,
 * and the constructor builds and starts the queue at once through getQueue.
 */
package com.garvatix.network;

import android.content.Context;

import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.RequestQueue;

public class RequestQueueHolder {

    private static RequestQueueHolder instance;
    private RequestQueue requestQueue;
    private static Context appContext;

    private RequestQueueHolder(Context context) {
        // Must be set before getQueue runs, since the cache directory is read from it; the context
        // passed to later getInstance calls is ignored.
        appContext = context;
        requestQueue = getQueue();
    }

    /**
     * synchronized so that two threads calling at the same moment cannot create two holders.
     */
    public static synchronized RequestQueueHolder getInstance(Context context) {

        if (instance == null)
            instance = new RequestQueueHolder(context);

        return instance;
    }

    public RequestQueue getQueue() {

        if(requestQueue == null){
            // 10*1024*1024 = 10,485,760, passed to DiskBasedCache together with the cache directory.
            DiskBasedCache cache = new DiskBasedCache(appContext.getCacheDir(), 10*1024*1024);
            com.android.volley.toolbox.BasicNetwork network = new com.android.volley.toolbox.BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // start() runs once, when the queue is first built.
            requestQueue.start();
        }

        return requestQueue;
    }
}
