// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (Firebase Remote
// Config): what a_2.c() returns.
package com.google.firebase.e;

public class FirebaseRemoteConfigInfo {

    private final f settings;

    FirebaseRemoteConfigInfo(f settings) {
        this.settings = settings;
    }

    /**
     * The config settings.
     */
    public f a() {
        return settings;
    }
}
