package com.soldelin.appvpn;

import android.app.Application;

import com.soldelin.appvpn.pref.Prefs;

import io.realm.Realm;

public class VPNApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
        Realm.init(this);
    }
}
