package com.soldelin.appvpn.Realm;

import com.soldelin.appvpn.vpn.model.Server;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

public class RealmHelper {

    public static List<App> getApps() {
        return Realm.getDefaultInstance().where(App.class).findAll();
    }

    public static List<App> getAppsByPackageName(String packageName) {
        return Realm.getDefaultInstance().where(App.class).equalTo("packageName", packageName).findAll();
    }

    public static void createApp(String name, String packageName, boolean isInstalled, String iconResource) {
        App app = new App();
        app.name = name;
        app.packageName = packageName;
        app.isInstalled = isInstalled;
        app.iconResource = iconResource;
        save(app);
    }

    public static void clearApps() {
        clear(App.class);
    }

    public static AdInstallApp getAdInstallApp(String packageName) {
        return Realm.getDefaultInstance().where(AdInstallApp.class).equalTo("packageName", packageName).findFirst();
    }

    public static List<Server> getServers() {
        return Realm.getDefaultInstance().where(Server.class).findAll();
    }

    public static void createServer(int id, String countryCode, String countryName, String cityName, int load, boolean isPaid) {
        Server server = new Server();
        server.id = id;
        server.countryCode = countryCode;
        server.countryName = countryName;
        server.cityName = cityName;
        server.load = load;
        server.isPaid = isPaid;
        save(server);
    }

    public static void clearServers() {
        clear(Server.class);
    }

    private static void save(RealmObject object) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(object);
        realm.commitTransaction();
        realm.close();
    }

    private static void clear(Class<? extends RealmObject> clazz) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(clazz);
        realm.commitTransaction();
        realm.close();
    }
}
