/*
 * Fills the whole window with a SismoMapFragment for the sismo id in the launching intent, without
 * a layout of its own.
 */
package com.dalronex.earthquake;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the map of the listed sismos, centred on the one chosen by its database _id.
 */
public class SismoMapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, when the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            int id = getIntent().getIntExtra("com.dalronex.earthquake.sismo_id", -1);
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SismoMapFragment.newInstance(id))
                    .commit();
        }
    }
}
