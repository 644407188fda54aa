package com.soldelin.appvpn.appsheet;

import android.graphics.drawable.Drawable;

/**
 * A cell of the app sheet: a name (text, a string id, when name is null), an icon (drawableIcon
 * before the resource icon) and the package it opens; no package means the add action.
 */
public class AppSheetAction {
    public String name;
    public int text;
    public int icon;
    public Drawable drawableIcon;
    public String packageName;
    public boolean isInstalled;

    public AppSheetAction(String name, Drawable drawableIcon, String packageName, boolean isInstalled) {
        this.name = name;
        this.drawableIcon = drawableIcon;
        this.packageName = packageName;
        this.isInstalled = isInstalled;
    }

    public AppSheetAction(String name, int icon, String packageName, boolean isInstalled) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
        this.isInstalled = isInstalled;
    }

    public AppSheetAction(int text, int icon, String packageName, boolean isInstalled) {
        this.text = text;
        this.icon = icon;
        this.packageName = packageName;
        this.isInstalled = isInstalled;
    }

    public AppSheetAction(int text, int icon) {
        this.text = text;
        this.icon = icon;
    }
}
