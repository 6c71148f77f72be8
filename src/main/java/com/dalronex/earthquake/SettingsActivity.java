/*
 * Hosts SettingsFragment as the whole content of the window.
 */
package com.dalronex.earthquake;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the settings; SismoListActivity reloads them when this activity returns.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
