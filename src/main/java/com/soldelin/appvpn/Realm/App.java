package com.soldelin.appvpn.Realm;

import io.realm.RealmObject;

/**
 * An app shown on the main screen's sheet. iconResource is the full resource name of the icon of
 * an app that is not installed, null otherwise.
 */
public class App extends RealmObject {
    public String name;
    public String packageName;
    public boolean isInstalled;
    public String iconResource;
}
