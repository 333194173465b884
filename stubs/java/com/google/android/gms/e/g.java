// Stand-in for com.google.android.gms.tasks.Task (Play services, shortened to
// com.google.android.gms.e.g): an already completed task whose listeners run on the main looper.
package com.google.android.gms.e;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class g<T> {

    private final boolean successful;

    public g(boolean successful) {
        this.successful = successful;
    }

    /**
     * Adds a completion listener; it is called on the main looper.
     */
    public g<T> a(Activity activity, final c<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(g.this);
            }
        });
        return this;
    }

    /**
     * Whether the task succeeded.
     */
    public boolean b() {
        return successful;
    }
}
