package com.dalronex.earthquake;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.kml.KmlLayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment with a map to show Sismo details
 */
public class SismoMapFragment extends MapFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    /** Fragment tag */
    private static final String TAG = "SismoMapFragment";

    /**Key to retrieve fragment's associated Sismo id from fragment's bundle */
    private static final String ARG_SISMO_ID = "SISMO_ID";

    /**Moves the Cursor to the correct position*/
    private Cursor mCursor;

    /**
     * Set in onMapReady. updateUI does nothing until both this and mCursor are set.
     */
    private GoogleMap mGoogleMap;

    /**
     * Scratch fields that updateUI and moveCamera overwrite for each row.
     */
    private double mag;
    private long fecha;
    private String lugar;
    LatLng latLng;
    int position;

    MarkerOptions markerOptions;

    //DateFormat to convert milliseconds to date
    SimpleDateFormat df = new SimpleDateFormat("HH:mm  MMM dd", Locale.getDefault());

    /**Returns a new instance of this fragment for the given Sismo id*/
    public static SismoMapFragment newInstance(int id) {
        // Creates a new fragment associated with a Sismo id
        SismoMapFragment frag = new SismoMapFragment();
        // Pass bundle so that screen rotation keeps data of associated Sismo
        Bundle args = new Bundle();
        //Sismo id goes in the bundle
        args.putInt(ARG_SISMO_ID, id);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the loader and the map callback across rotation.
        setRetainInstance(true);
        // Indicates that the fragment needs to populate the Options Menu
        setHasOptionsMenu(true);
        // Initializes a loader to load cursor
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changed filter settings reach the map.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Left empty, so this fragment adds no menu items even though setHasOptionsMenu is true.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //MapFragment might return a null view
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The map arrives later in onMapReady, not from this call.
        getMapAsync(this);
        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Constructs and returns a new CursorLoader
        return new SismoMapCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
        mCursor = data;
        // Both exceptions come from loading the KML resource in updateUI. When either is thrown,
        // no markers are drawn for this load.
        try {
            updateUI();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a previously created loader is being reset, thus making its
     * data unavailable
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // this is called when the last Cursor provided to onLoadFinished()
        // is about to be closed.

        mCursor.close();
        // Once mCursor is null, updateUI returns early until the next load.
        mCursor = null;
    }

    /**
     * Updates UI with list of Sismos from the Cursor
     *
     * @see Sismo
     */
    private void updateUI() throws IOException, XmlPullParserException {
        if (mGoogleMap == null || mCursor == null) {
            return;
        }
        // Loading and parsing the raw resource is where the declared exceptions can arise.
        KmlLayer layer = new KmlLayer(mGoogleMap, R.raw.plate_boundaries, getActivity().getApplicationContext());
        layer.addLayerToMap();
        // Mapa sin toolbar
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

        // Fixed starting view at zoom 4. If the selected sismo is found, moveCamera moves the view
        // again.
        CameraUpdate movimiento = CameraUpdateFactory.newCameraPosition(
                CameraPosition.fromLatLngZoom(new LatLng(-33.450000, -70.666700), 4));
        mGoogleMap.moveCamera(movimiento);
        // Get sismo id from the fragment's arguments
        int id = -1;
        // Defaults to -1 when the fragment has no arguments.
        Bundle args = getArguments();
        if (args != null) {
            id = args.getInt(ARG_SISMO_ID, -1);
        }
        //Cursor moves to last position
        mCursor.moveToLast();
        //Goes through whole list of sismos
        while (!mCursor.isBeforeFirst()) {
            latLng = new LatLng(mCursor.getDouble(mCursor.getColumnIndex("latitud")), mCursor.getDouble(mCursor
                    .getColumnIndex("longitud")));
            mag = mCursor.getDouble(mCursor.getColumnIndex("magnitud"));
            fecha = mCursor.getLong(mCursor.getColumnIndex("fecha"));
            lugar = mCursor.getString(mCursor.getColumnIndex("lugar"));
            //Zooms to current sismo if it is the associated one
            if (mCursor.getInt(0) == id) {
                //Goes to the associated sismo's position
                position = mCursor.getPosition();
                // moveCamera moves the cursor back to this same row, so the reverse walk continues
                // from here.
                moveCamera(position);
            } else {
                markerOptions = new MarkerOptions().position(latLng).title("M: " + String.valueOf(mag) + " - " + df.format(fecha)).snippet(mCursor.getString(mCursor
                        .getColumnIndex("lugar")));
                // The hue falls as magnitude rises, and the last matching threshold wins. For
                // example, 6.2 gets hue 15, while anything under 4 keeps 60.
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                if (mag >= 4) {
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(45.0F));
                }
                if (mag >= 5) {
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                }
                if (mag >= 6) {
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(15.0F));
                }
                if (mag >= 7) {
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                }

                mGoogleMap.addMarker(markerOptions);
            }
            //Cursor moves to previous position
            mCursor.moveToPrevious();
        }
    }

    /**
     * Adds a marker with its info window for the Sismo at the given cursor position
     * and moves the camera to it
     *
     * @param position cursor position of the Sismo
     */
    public void moveCamera(int position) {
        //Moves cursor to the given position
        mCursor.moveToPosition(position);
        latLng = new LatLng(mCursor.getDouble(mCursor.getColumnIndex("latitud")), mCursor.getDouble(mCursor
                .getColumnIndex("longitud")));
        mag = mCursor.getDouble(mCursor.getColumnIndex("magnitud"));
        fecha = mCursor.getLong(mCursor.getColumnIndex("fecha"));
        lugar = mCursor.getString(mCursor.getColumnIndex("lugar"));
        markerOptions = new MarkerOptions().position(latLng).title("M: " + String.valueOf(mag) + " - " + df.format(fecha)).snippet(lugar);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
        if (mag >= 4) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(45.0F));
        }
        if (mag >= 5) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
        }
        if (mag >= 6) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(15.0F));
        }
        if (mag >= 7) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        }

        Marker marker = mGoogleMap.addMarker(markerOptions);
        // Only the selected sismo's marker opens its info window at once.
        marker.showInfoWindow();
        // Moves camera
        CameraUpdate movimiento = CameraUpdateFactory.newCameraPosition(
                CameraPosition.fromLatLngZoom(latLng, 4));
        mGoogleMap.moveCamera(movimiento);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the default behaviour of showing the info window and centring on
        // the marker.
        return false;
    }

    /**
     * Asynchronous loader to load new Sismos from the device
     */
    private static class SismoMapCursorLoader extends SQLiteCursorLoader {

        public SismoMapCursorLoader(Context context) {
            super(context);
        }

        @Override
        protected Cursor loadCursor() {
            // Query to find all Sismo records of the user
            //Checks preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            //Checks if magnitude is on for World
            boolean prefMag = prefs.getBoolean(SettingsFragment.PREF_MAG, true);
            //Checks if magnitude is on for Mexico
            boolean prefMagMX = prefs.getBoolean(SettingsFragment.PREF_MAG_MX, false);
            //Minimum magnitude to display for World
            String minMagnitude = prefs.getString(SettingsFragment.PREF_MIN_MAG, "2");
            //Minimum magnitude to display for Mexico
            String minMagnitudeMX = prefs.getString(SettingsFragment.PREF_MIN_MAG_MX, "2");
            //Last number of days
            int lastDays = Integer.parseInt(prefs.getString(SettingsFragment.PREF_DIAS, "3"));
            // Gets an instance of SismoManager
            SismoManager sismoManager = SismoManager.getInstance(getContext());
            // Uses the same preference keys and defaults as the list loader, so the map and the
            // list show the same sismos.
            return sismoManager.querySismo(minMagnitude, lastDays, minMagnitudeMX, prefMag, prefMagMX);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Draws now if the cursor arrived first; updateUI returns early otherwise.
        try {
            updateUI();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Either fine or coarse location permission is enough. setMyLocationEnabled throws
        // SecurityException when neither is granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location permission granted, so the user's location is not shown
            return;
        }
        mGoogleMap.setMyLocationEnabled(true);

    }
}
