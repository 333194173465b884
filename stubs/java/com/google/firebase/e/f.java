// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote
// Config, shortened to com.google.firebase.e.f), with its Builder f.a_2.
package com.google.firebase.e;

public class f {

    private final boolean developerMode;

    private f(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /**
     * Whether developer mode is on.
     */
    public boolean a() {
        return developerMode;
    }

    public static class a_2 {
        private boolean developerMode;

        public a_2 a(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        /**
         * Builds the settings.
         */
        public f a() {
            return new f(developerMode);
        }
    }
}
