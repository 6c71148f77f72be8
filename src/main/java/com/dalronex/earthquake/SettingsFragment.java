/*
 * Shows the settings screen built from the preferences XML resource. It also publishes the key
 * strings that other code, such as the detail fragment's loader, uses to read these settings back
 * from the default shared preferences.
 */
package com.dalronex.earthquake;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Each key must match the key used in the preferences XML, or readers get only their defaults.
     */
    public static final String PREF_MAG = "PREF_MAG";
    public static final String PREF_MAG_MX = "PREF_MAG_MX";
    public static final String PREF_MIN_MAG = "PREF_MIN_MAG";
    public static final String PREF_MIN_MAG_MX = "PREF_MIN_MAG_MX";
    public static final String PREF_DIAS = "PREF_DIAS";
    public static final String PREF_NOT_MAG = "PREF_NOT_MAG";
    public static final String PREF_NOT_MAG_MX = "PREF_NOT_MAG_MX";
    public static final String PREF_AUTO_UPDATE = "PREF_AUTO_UPDATE";
    public static final String PREF_UPDATE_FREQ = "PREF_UPDATE_FREQ";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
