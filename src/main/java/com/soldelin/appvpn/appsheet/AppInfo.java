package com.soldelin.appvpn.appsheet;

import android.graphics.drawable.Drawable;

/**
 * A row of the add-apps dialog. isShowed is the row's check box.
 */
public class AppInfo {
    public String name;
    public String packageName;
    public boolean isShowed;
    public boolean isInstalled;
    public Drawable icon;
    public int iconRes;

    public static class Builder {
        private final AppInfo info = new AppInfo();

        public Builder(String name, String packageName, boolean isShowed, boolean isInstalled) {
            info.name = name;
            info.packageName = packageName;
            info.isShowed = isShowed;
            info.isInstalled = isInstalled;
        }

        public Builder setIcon(Drawable icon) {
            info.icon = icon;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            info.iconRes = iconRes;
            return this;
        }

        public AppInfo build() {
            return info;
        }
    }
}
