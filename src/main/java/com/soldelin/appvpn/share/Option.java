/*
 * Share targets listed by ShareActivity. Each one pairs a string resource for its label with a
 * drawable for its icon, and both are read when a row is bound.
 */
package com.soldelin.appvpn.share;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.snipervpn.pro.R;

public enum Option {
    FACEBOOK(R.string.apps_facebook, R.drawable.facebook),
    WHATSAPP(R.string.apps_whatsapp, R.drawable.whatsapp),
    BLUETOOTH(R.string.bluetooth_action, R.drawable.ic_bluetooth);

    public final int title;
    public final int icon;

    Option(@StringRes int title, @DrawableRes int icon) {
        this.title = title;
        this.icon = icon;
    }
}
