package com.soldelin.appvpn.appsheet;

import android.graphics.drawable.Drawable;

public class StartAppsheetItem {
    public enum Type {
        BLOCKED_TYPE, NOT_SECURED_TYPE
    }

    private final String name;
    private final Drawable drawable;
    private final Type type;

    public StartAppsheetItem(String name, Drawable drawable, Type type) {
        this.name = name;
        this.drawable = drawable;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Type getType() {
        return type;
    }
}
