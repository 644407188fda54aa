package com.soldelin.appvpn;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.snipervpn.pro.R;

/**
 * The auto-connect switch, kept in the default shared preferences that Prefs reads.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
