package com.soldelin.appvpn.appsheet;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class StartAppsheetBuilder {
    private final List<StartAppsheetItem> items = new ArrayList<>();

    public StartAppsheetBuilder addItem(String name, Drawable drawable, StartAppsheetItem.Type type) {
        items.add(new StartAppsheetItem(name, drawable, type));
        return this;
    }

    public List<StartAppsheetItem> build() {
        return items;
    }
}
