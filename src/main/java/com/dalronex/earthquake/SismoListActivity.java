package com.dalronex.earthquake;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;

/**
 * An activity representing a list of Earthquakes. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link SismoDetalleActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p/>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link SismoListFragment} and the item details
 * (if present) is a {@link SismoDetalleFragment}.
 * <p/>
 * This activity also implements the required
 * {@link SismoListFragment.Callbacks} interface
 * to listen for item selections.
 */
public class SismoListActivity extends AppCompatActivity
        implements SismoListFragment.Callbacks {
    /**
     * Set only in two-pane mode, where it is replaced each time the detail pane changes. It stays
     * null on handsets.
     */
    SismoDetalleFragment detalleFragment;
    private static final String TAG = "SismoListActivity";
    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;

    /**
     * In this class, these preference fields are set only by updateFromPreference, which runs
     * after the settings screen returns. Until then they hold 0 or false.
     */
    public int updateFreq;
    public boolean autoUpdateChecked;
    public int lastDate ;
    public boolean prefMagnitud;
    public int notMagnitude;
    public int minMagnitude;
    public boolean prefMagnitudMX;
    public int notMagnitudeMX;
    public int minMagnitudeMX;
    private FirebaseAnalytics mFirebaseAnalytics;
    // Request code to pass to startActivityForResult().
    private int SHOW_PREFERENCES = 1;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout chosen for the device decides the mode: only a layout that has
        // fragment_container_details gives two-pane mode.
        setContentView(R.layout.activity_list);
        // Adds the toolbar to the activity
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Create a new Fragment to be placed in the activity layout
        SismoListFragment listFragment = new SismoListFragment();
        //Add the fragment to the fragment container layout
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, listFragment)
                .commit();
        //checks if fragment container is present
        if (findViewById(R.id.fragment_container_details) != null) {
            mTwoPane = true;
        }
        // inserts an empty detail fragment in case of two pane
        if (mTwoPane) {
            // Id -1 means no sismo is selected. List selections pass the row's _id instead.
            detalleFragment = SismoDetalleFragment.newInstance(-1);
            // Create a new Fragment to be placed in the activity layout
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_details, detalleFragment)
                    .commit();
        }
        // Initiates update service
        startService(new Intent(this, UpdateService.class));

        // Gets the ad view defined in the layout.
        mAdView = findViewById(R.id.adView);

        // Create an ad request that serves test ads on the listed device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F92075B7AE1342F8E40C3B298287DD2B")
                .build();


        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    /**
     * Unregisters from the bus before super.onPause so no AsyncTaskResultEvent is handled while
     * paused. This must stay paired with the register in onResume, because the bus rejects
     * unregistering an object that is not registered.
     */
    @Override
    public void onPause() {
        //unregister service for otto
        BusProvider.getInstance().unregister(this);
        // Pause the AdView.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only after super.onResume, so answerAvailable runs only between onResume and
        // onPause.
        BusProvider.getInstance().register(this);
        // Resume the AdView.

        if (mAdView != null) {
            mAdView.resume();
        }

    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            // The ad view releases its resources here and must not be used afterwards.
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Callback method from {@link SismoListFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(int id) {
        if (mTwoPane) {
            // In two-pane mode, show the details view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            detalleFragment = SismoDetalleFragment.newInstance(id);
            // Create a new Fragment to be placed in the activity layout
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_details, detalleFragment)
                    .commit();
        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent i = new Intent(this, SismoDetalleActivity.class);
            // The extra holds the database _id of the sismo, not its list position.
            // SismoDetalleActivity has to read the same key.
            i.putExtra("com.dalronex.earthquake.sismo_id", id);
            startActivity(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sismo_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean handled;
        if (id == R.id.action_settings) {
            Intent preferencesIntent = new Intent(this, SettingsActivity.class);
            // The result code is never checked, so leaving settings in any way reloads the
            // preferences.
            startActivityForResult(preferencesIntent, SHOW_PREFERENCES);
            handled = true;
        }
        else if (id == R.id.action_refresh) {
            // Initiates update service
            startService(new Intent(this, UpdateService.class));
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only SHOW_PREFERENCES reloads preferences and restarts the service. The detail pane
        // reset below runs after every result.
        if (requestCode == SHOW_PREFERENCES) {
            updateFromPreference();
            // Service restarts with new preferences
            startService(new Intent(this, UpdateService.class));
        }
        //checks if fragment container is present
        if (findViewById(R.id.fragment_container_details) != null) {
            mTwoPane = true;
        }
        // inserts an empty detail fragment in case of two pane
        if (mTwoPane) {
            // After any activity result the detail pane goes back to no selection, dropping the
            // sismo shown before.
            detalleFragment = SismoDetalleFragment.newInstance(-1);
            // Create a new Fragment to be placed in the activity layout
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_details, detalleFragment)
                    .commit();

        }

    }

    /**
     * Numeric settings are stored as strings and parsed with Integer.parseInt. A stored value such
     * as "4.5" throws NumberFormatException. Defaults apply only when a key is absent: frequency
     * 5, days 3, minimum magnitude 2.
     */
    private void updateFromPreference() {
        Context context = getApplicationContext();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        //recover update frequency value
        updateFreq = Integer.parseInt(prefs
                .getString(SettingsFragment.PREF_UPDATE_FREQ, "5"));

        //recover auto update setting
        autoUpdateChecked = prefs
                .getBoolean(SettingsFragment.PREF_AUTO_UPDATE, true);

        //recover last Date value
        lastDate = Integer.parseInt(prefs
                .getString(SettingsFragment.PREF_DIAS, "3"));

        //recover magnitude
        prefMagnitud = prefs
                .getBoolean(SettingsFragment.PREF_MAG, true);

        //recover notification magnitude
        notMagnitude = Integer.parseInt(prefs
                .getString(SettingsFragment.PREF_NOT_MAG, "5"));

        //recover minimum magnitude to show
        minMagnitude = Integer.parseInt(prefs
                .getString(SettingsFragment.PREF_MIN_MAG, "2"));

        //recover magnitude for Mexico
        prefMagnitudMX = prefs
                .getBoolean(SettingsFragment.PREF_MAG_MX, false);

        //recover notification magnitude for Mexico
        notMagnitudeMX = Integer.parseInt(prefs
                .getString(SettingsFragment.PREF_NOT_MAG_MX, "5"));

        //recover minimum magnitude to show for Mexico
        minMagnitudeMX = Integer.parseInt(prefs
                .getString(SettingsFragment.PREF_MIN_MAG_MX, "2"));



    }

    /**
     * Runs only while registered on the bus. Each posted result replaces the list fragment so it
     * queries again, and in two-pane mode it also empties the detail pane.
     */
    @Subscribe
    public void answerAvailable(AsyncTaskResultEvent answer) {
        //checks if fragment container is present and inserts list fragment
        if (findViewById(R.id.fragment_container) != null) {
            // Create a new Fragment to be placed in the activity layout
            SismoListFragment listFragment = new SismoListFragment();
            //Add the fragment to the fragment container layout
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, listFragment)
                    .commit();
        }
        //checks if fragment container is present
        if (findViewById(R.id.fragment_container_details) != null) {
            mTwoPane = true;
        }
        // inserts an empty detail fragment in case of two pane
        if (mTwoPane) {
            detalleFragment = SismoDetalleFragment.newInstance(-1);
            // Create a new Fragment to be placed in the activity layout
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_details, detalleFragment)
                    .commit();

        }
    }

}
