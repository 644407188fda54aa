/*
 * Builds the list of app actions for a bottom sheet. Apps saved in Realm are loaded first. On the
 * first run, guarded by IS_INIT_APP_LIST, a fixed set of default apps is appended, each marked
 * installed if present, and every item is written to Realm before the flag is set. An "add" action
 * follows if there is room. setupCopy must be called to fill items; it then swaps in real icons
 * from installed packages, and getShareActions returns that same list.
 */
package com.soldelin.appvpn.appsheet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.soldelin.appvpn.Realm.App;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.utils.AppUtils;
import com.snipervpn.pro.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AppSheetActionsBuilderMain {

    /**
     * Empty until setupCopy runs; each setupCopy call replaces it with a newly built list.
     */
    protected List<AppSheetAction> items = new ArrayList<>();

    public List<AppSheetAction> getShareActions() {
        return items;
    }

    private void setupShareActions(Context context) {
        int columnsCount = context.getResources().getInteger(R.integer.bottom_sheet_row_count);
        // % binds before -, so this is 3 * columns - (6 % columns): 4 columns give 12 - 2 = 10, 3
        // columns give 9 - 0 = 9; a zero count throws on the modulo.
        int maxSize = 3 * columnsCount - 6 % columnsCount;
        items = new ArrayList<>(maxSize);
        // Counts only the default and add actions, not apps loaded from Realm.
        int count = 0;
        Resources res = context.getResources();

        List<App> savedApps = RealmHelper.getApps();

        if (savedApps.size() > 0) {
            for (App app : savedApps) {
                AppSheetAction action;
                // Installed apps take their drawable from the package; others turn the stored
                // resource name back into an id with getIdentifier, which yields 0 when the name
                // is not found.
                if (app.isInstalled) {
                    action = new AppSheetAction(app.name,
                            AppUtils.getIconFromPackageName(context, app.packageName),
                            app.packageName, true);
                } else {
                    int icon = res.getIdentifier(app.iconResource, "drawable", context.getPackageName());
                    action = new AppSheetAction(app.name, icon, app.packageName, false);
                }
                items.add(action);
            }
        }
        // The default app list is stored only on the first run
        if (!Prefs.instance().getBoolean("IS_INIT_APP_LIST", false)) {

            // Each default is added only while count < maxSize: with 3 columns all nine fit and
            // leave no room for the add action, while with 4 columns the add action follows as the
            // tenth.
            if (count < maxSize) {
                AppSheetAction secureVpnPro = new AppSheetAction(R.string.appsheet_securevpnpro,
                        R.mipmap.securevpn, "com.pro.coffeinum.vpnmaster", false);
                if (AppUtils.isAppAvailable(context, "com.pro.coffeinum.vpnmaster")) {
                    secureVpnPro.isInstalled = true;
                }
                items.add(secureVpnPro);
                count += 1;
            }

            if (count < maxSize) {
                AppSheetAction nike = new AppSheetAction(R.string.appsheet_nike,
                        R.mipmap.nike, "com.nike.plusgps", false);
                if (AppUtils.isAppAvailable(context, "com.nike.plusgps")) {
                    nike.isInstalled = true;
                }
                items.add(nike);
                count += 1;
            }

            if (count < maxSize) {
                AppSheetAction hotVpnPro = new AppSheetAction(R.string.appsheet_hotvpnpro, R.mipmap.hotvpnpro,
                        "com.pro.soldelin.hotvpn", false);
                if (AppUtils.isAppAvailable(context, "com.pro.soldelin.hotvpn")) {
                    hotVpnPro.isInstalled = true;
                }
                items.add(hotVpnPro);
                count += 1;
            }

            if (count < maxSize) {
                AppSheetAction zenVpnPro = new AppSheetAction(R.string.appsheet_zenvpnpro, R.mipmap.zenvpnpro,
                        "com.soldelin.zenvpn.pro", false);
                if (AppUtils.isAppAvailable(context, "com.soldelin.zenvpn.pro")) {
                    zenVpnPro.isInstalled = true;
                }
                items.add(zenVpnPro);
                count += 1;
            }

            if (count < maxSize) {
                AppSheetAction amazon = new AppSheetAction(R.string.appsheet_amazon, R.mipmap.amazon,
                        "com.amazon.mShop.android.shopping", false);
                if (AppUtils.isAppAvailable(context, "com.amazon.mShop.android.shopping")) {
                    amazon.isInstalled = true;
                }
                items.add(amazon);
                count += 1;
            }

            if (count < maxSize) {
                AppSheetAction hideMyAss = new AppSheetAction(R.string.appsheet_hidemyass,
                        R.mipmap.hidemyass, "com.hidemyass.hidemyassprovpn", false);
                if (AppUtils.isAppAvailable(context, "com.hidemyass.hidemyassprovpn")) {
                    hideMyAss.isInstalled = true;
                }
                items.add(hideMyAss);
                count += 1;
            }

            if (count < maxSize) {
                AppSheetAction jailbreakVpnPro = new AppSheetAction(R.string.appsheet_jailbreakvpnpro, R.mipmap.jailbreakvpnpro,
                        "com.jailbreakvpn.pro.black", false);
                if (AppUtils.isAppAvailable(context, "com.jailbreakvpn.pro.black")) {
                    jailbreakVpnPro.isInstalled = true;
                }
                items.add(jailbreakVpnPro);
                count += 1;
            }

            if (count < maxSize) {
                AppSheetAction vpnMonsterPro = new AppSheetAction(R.string.appsheet_vpnmonsterpro, R.mipmap.vpnmonster,
                        "free.vpn.unblock.proxy.vpnmonster.pro", false);
                if (AppUtils.isAppAvailable(context, "free.vpn.unblock.proxy.vpnmonster.pro")) {
                    vpnMonsterPro.isInstalled = true;
                }
                items.add(vpnMonsterPro);
                count += 1;
            }

            if (count < maxSize) {
                AppSheetAction masterVpnPro = new AppSheetAction(R.string.appsheet_mastervpnpro, R.mipmap.mastervpnpro,
                        "free.vpn.unblock.proxy.mastervpn.vip.pro", false);
                if (AppUtils.isAppAvailable(context, "free.vpn.unblock.proxy.mastervpn.vip.pro")) {
                    masterVpnPro.isInstalled = true;
                }
                items.add(masterVpnPro);
                count += 1;
            }
            // Persists every item now in the list, with a null icon name for installed apps and
            // otherwise the full resource name that the Realm branch above resolves back to an id.
            for (AppSheetAction item : items) {
                String appNameFromResource = context.getString(item.text);
                RealmHelper.createApp(appNameFromResource, item.packageName, item.isInstalled
                        , item.isInstalled ? null : res.getResourceName(item.icon));
            }
            // Set only after saving, so later runs rebuild the list from Realm and skip the
            // defaults.
            Prefs.instance().putBoolean("IS_INIT_APP_LIST", true);
        }
        // On runs after the first, count is still 0 here, so the add action is appended whenever
        // maxSize is positive.
        if (count < maxSize) {
            AppSheetAction addAction = new AppSheetAction(R.string.apps_add, R.mipmap.app_add);
            addAction.isInstalled = true;
            items.add(addAction);
            count += 1;
        }
    }

    /**
     * Replaces drawableIcon only when the action has a package name and a drawable is found;
     * otherwise the existing icon stays.
     */
    private void sheetCopyAction(Context context, AppSheetAction sourceItem) {
        Drawable icon = null;
        if(sourceItem.packageName != null){
            icon = AppUtils.getIconFromPackageName(context, sourceItem.packageName);
        }
        if(icon != null){
            sourceItem.drawableIcon = icon;
        }
    }

    /**
     * Returns this so a caller can chain getShareActions after building.
     */
    public AppSheetActionsBuilderMain setupCopy(Context context) {

        setupShareActions(context);

        for (AppSheetAction item : items) {
            sheetCopyAction(context, item);
        }
        return this;
    }

}
