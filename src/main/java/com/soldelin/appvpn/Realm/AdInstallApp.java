package com.soldelin.appvpn.Realm;

import io.realm.RealmObject;

/**
 * An advertised app whose install earns a bonus (CheckAdInstallService).
 */
public class AdInstallApp extends RealmObject {
    public String packageName;
    public boolean isInstalled;
}
