/*
 * Puts a SismoDetalleFragment for the sismo id carried by the launching intent into the details
 * container.
 */
package com.dalronex.earthquake;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the details of one sismo on a handset, chosen by its database _id.
 */
public class SismoDetalleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sismo_detalle);
        if (savedInstanceState == null) {
            // A missing extra gives -1, which is handed to the fragment unchanged; on recreation
            // the restored fragment is kept instead.
            int id = getIntent().getIntExtra("com.dalronex.earthquake.sismo_id", -1);
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_details, SismoDetalleFragment.newInstance(id))
                    .commit();
        }
    }
}
