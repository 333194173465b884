// Stand-in for the Crashlytics core reporter (crash-report service, shortened to
// com.crashlytics.android.a_2): writes what the app reports to android.util.Log.
package com.crashlytics.android;

public class a_2 {

    public static void a(String msg) {
        Crashlytics.log(msg);
    }

    public static void a(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
