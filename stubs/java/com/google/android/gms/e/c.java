// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Play services, shortened to
// com.google.android.gms.e.c).
package com.google.android.gms.e;

public interface c<T> {
    void a(g<T> task);
}
