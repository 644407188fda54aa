package com.soldelin.appvpn.vip;

import android.content.Context;

/**
 * A line between the rows of a list; the support library draws it.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
