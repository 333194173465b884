// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (Firebase Remote
// Config): what FirebaseRemoteConfig.getInfo() returns.
package com.google.firebase.remoteconfig;

/**
 * Unlike Firebase's class, this one carries no fetch time or fetch status.
 */
public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings settings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
