/*
 * Initializes Realm when the process starts and sets a default configuration using the file
 * myrealm.realm, which later default Realm instances open.
 */
package com.garvatix.realmapp;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("myrealm.realm")
                .build());

    }
}
