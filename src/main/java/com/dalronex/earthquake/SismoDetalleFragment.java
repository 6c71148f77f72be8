/*
 * Shows one earthquake's details and a map marker in a fragment, with a share action. A loader
 * reads the earthquake list from SismoManager using the user's filter settings. A Google Play
 * services location client fetches the device's last known position to compute the distance to the
 * quake. The map, the cursor and the location arrive through independent callbacks in any order.
 * Each of onLoadFinished, onMapReady and onConnected calls updateUI, which draws only once both
 * map and cursor are present. updateUI also fills the share intent and wires the two-pane floating
 * button to open SismoMapActivity.
 */
package com.dalronex.earthquake;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Registers itself as the loader, map, marker and location-client callback target, so all of these
 * results arrive in this one object.
 */
public class SismoDetalleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, GoogleMap.OnMarkerClickListener,
            GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

        private static final String TAG = "SismoDetalleFragment";
        /**
         * Argument key holding the earthquake _id that newInstance stores and updateUI looks up.
         */
        private static final String ARG_SISMO_ID = "SISMO_ID";
        private ShareActionProvider mShareActionProvider;
        /**
         * Cursor delivered by the loader; the loader owns it, and onLoaderReset closes it and
         * clears the field.
         */
        private Cursor mCursor;
        private GoogleMap map;
        private MapView mapView;
        private GoogleApiClient mGoogleApiClient;
        private Location mLastLocation;
        private Location mStartLocation;
        /**
         * Distance in whole kilometres, recomputed on every updateUI pass that has a location.
         */
        private int distance;
        /**
         * These fields are rewritten for every cursor row in updateUI, so after a pass they hold
         * the values of the cursor's first row, not necessarily of the shown quake.
         */
        private LatLng latLng;
        private double mag;
        private long fecha;
        private String lugar;
        private String pais;
        private double profundidad;
        private TextView mMagnitudTextView;
        private TextView mFechaTextView;
        private TextView mHoraTextView;
        private TextView mLugarTextView;
        private TextView mPaisTextView;
        private TextView mLatitudTextView;
        private TextView mLongitudTextView;
        private TextView mProfundidadTextView;
        private TextView mDistanciaTextView;

        private ImageView mMagnitudImageView;
        private ImageView mFechaImageView;
        private ImageView mLugarImageView;
        private ImageView mHomeImageView;
        private ImageView mTerrainImageView;

        /**
         * Both formatters show the epoch fecha in the default time zone.
         */
        private SimpleDateFormat dfh = new SimpleDateFormat("HH:mm", Locale.getDefault());
        /**
         * The quoted ', ' puts a literal comma between the spaced weekday and day-of-month fields.
         */
        private SimpleDateFormat dff = new SimpleDateFormat("EEEE ', ' dd  MMMM yyyy", Locale.getDefault());
        /**
         * Share intent built in onCreate and handed to the menu's share provider; updateUI later
         * adds the text.
         */
        public Intent intent;



        /**
         * Stores the id in the fragment arguments so it survives recreation; updateUI reads it
         * back with -1 as the default.
         */
        public static SismoDetalleFragment newInstance(int sismoId) {
            SismoDetalleFragment fragment = new SismoDetalleFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SISMO_ID, sismoId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The null check builds the client once per fragment instance; connect and disconnect
            // happen in onStart and onStop.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            // Loader id 0 is the only loader here; onResume restarts it under the same id.
            getLoaderManager().initLoader(0, null, this);
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            // Either fine or coarse permission is enough; without both, mLastLocation keeps its
            // previous value and the distance may show blank.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                // getLastLocation can return null when no fix is known, and updateUI then shows an
                // empty distance.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                updateUI();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onStart() {
            // Connecting here makes onConnected fire once the client is ready, and disconnecting
            // in onStop stops location work while hidden.
            mGoogleApiClient.connect();
            super.onStart();
        }

        @Override
        public void onStop() {
            mGoogleApiClient.disconnect();
            super.onStop();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_sismo_map, menu);

            // Fetch and store ShareActionProvider
            MenuItem item = menu.findItem(R.id.menu_item_share);
            // The cast requires the menu item to declare the support ShareActionProvider; any
            // other provider type throws ClassCastException.
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
            // The intent made in onCreate, which updateUI fills with EXTRA_TEXT whether it runs
            // before or after the menu is created.
            setShareIntent(intent);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // Returns true with no action of its own: the share provider set in
                // onCreateOptionsMenu starts the share.
                case R.id.menu_item_share:
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Guards against a call before the options menu exists, when there is no provider yet.
         */
        private void setShareIntent(Intent shareIntent) {
            if (mShareActionProvider != null) {
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.content_sismo_details, container, false);



            mMagnitudTextView = view.findViewById(R.id.dMagnitud);
            mFechaTextView = view.findViewById(R.id.dFecha);
            mHoraTextView = view.findViewById(R.id.dHora);
            mLugarTextView = view.findViewById(R.id.dLugar);
            mPaisTextView = view.findViewById(R.id.dPais);
            mDistanciaTextView = view.findViewById(R.id.dDistancia);
            mLatitudTextView = view.findViewById(R.id.dLatitud);
            mLongitudTextView = view.findViewById(R.id.dLongitud);
            mProfundidadTextView = view.findViewById(R.id.dProfundidad);
            mMagnitudImageView = view.findViewById(R.id.iMagnitud);
            mFechaImageView = view.findViewById(R.id.iFecha);
            mLugarImageView = view.findViewById(R.id.iLugar);
            mHomeImageView = view.findViewById(R.id.iHome);
            mTerrainImageView = view.findViewById(R.id.iTerrain);


            mapView = view.findViewById(R.id.map);
            // MapView needs the host lifecycle forwarded by hand: onCreate here, then onResume,
            // onPause, onDestroy and onLowMemory below.
            mapView.onCreate(savedInstanceState);
            // Disables clicks on the map view so the detail map acts as a static preview.
            mapView.setClickable(false);

            // Gets to GoogleMap from the MapView and does initialization stuff
            mapView.getMapAsync(this);

            // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
            MapsInitializer.initialize(this.getActivity());

            return view;
        }

        @Override
        public void onResume() {
            mapView.onResume();
            super.onResume();
            // Restarting instead of reusing the loader re-queries the database, so settings
            // changed while away take effect on return.
            getLoaderManager().restartLoader(0, null, this);
        }

        @Override
        public void onPause() {
            mapView.onPause();
            super.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Forwards destroy to the MapView after the fragment's own destroy, releasing the
            // map's resources.
            mapView.onDestroy();
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            mapView.onLowMemory();
        }


        @Override
        public Loader<Cursor> onCreateLoader(int code, Bundle args) {
            // Ignores the loader id and args: the query depends only on shared preferences.
            return new SismoDetalleCursorLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The cursor is kept but not closed here; the loader closes it, and this field is
            // cleared in onLoaderReset.
            mCursor = cursor;
            updateUI();
        }



        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Closing and nulling the cursor makes updateUI return early until the next
            // onLoadFinished supplies a new one.
            mCursor.close();
            mCursor = null;
        }

        /**
         * Called from onLoadFinished, onConnected and onMapReady; returns early unless both map and
         * cursor are set.
         */
        private void updateUI() {
            if (map == null) {
                return;
            }

            if (mCursor == null) {
                return;
            }

            // Falls back to -1 when no id was stored in the arguments.
            int id = getArguments().getInt(ARG_SISMO_ID, -1);

            // Without an id, the first row's _id (column 0) is shown instead; an empty cursor
            // leaves id at -1, so no row matches.
            if (id == -1) {
                mCursor.moveToFirst();
                if (!mCursor.isAfterLast()) {
                    id = mCursor.getInt(0);
                }
            }
            // Final copy so the click listener created inside the loop can capture the id.
            final int idDetalle = id;


            // Walks from the last row back to the first; on an empty cursor isBeforeFirst is
            // already true, so the loop body never runs.
            mCursor.moveToLast();
            while (!mCursor.isBeforeFirst()) { // For each earthquake...
                latLng = new LatLng(mCursor.getDouble(mCursor.getColumnIndex("latitud")),
                        mCursor.getDouble(mCursor.getColumnIndex("longitud")));
                mag = mCursor.getDouble(mCursor.getColumnIndex("magnitud"));

                fecha = mCursor.getLong(mCursor.getColumnIndex("fecha"));

                lugar = mCursor.getString(mCursor.getColumnIndex("lugar"));
                // The zone text comes from the ciudad column, since the query projection has no
                // pais column.
                pais = mCursor.getString(mCursor.getColumnIndex("ciudad"));

                // Keeps the text after the comma only when there is exactly one ", ": "A, B"
                // becomes "B", while "A, B, C" splits into three parts and stays whole.
                String[] arrayPais = pais.split(", ");
                if (arrayPais.length == 2) {
                    pais = arrayPais[1];
                }

                profundidad = mCursor.getDouble(mCursor.getColumnIndex("profundidad"));

                // Column 0 is _id in the query projection; only the matching row draws the marker
                // and fills the views.
                if (mCursor.getInt(0) == id) {

                    MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                    // Later thresholds override earlier ones, so the final colour comes from the
                    // highest bound reached: 5.5 passes 4 and 5 and ends orange, while anything
                    // below 4 stays yellow. Hues 45 and 15 fall between yellow (60) and orange
                    // (30), and between orange and red (0).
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
                    map.addMarker(markerOptions);

                    // Centres the camera on the quake at zoom level 8 without animation.
                    CameraUpdate movement = CameraUpdateFactory.newCameraPosition(
                            CameraPosition.fromLatLngZoom(latLng, 8));
                    map.moveCamera(movement);

                    mMagnitudTextView.setText("Magnitude:  " + Double.toString(mag));
                    mFechaTextView.setText("Date:  " + dff.format(fecha));
                    mHoraTextView.setText("Time:  " + dfh.format(fecha));
                    mLugarTextView.setText("Place:  " + lugar);
                    mPaisTextView.setText("Zone:  " + pais);
                    mLatitudTextView.setText("Latitude:  " + Double.toString(latLng.latitude));
                    mLongitudTextView.setText("Longitude:  " + Double.toString(latLng.longitude));
                    mProfundidadTextView.setText("Depth:  " + Double.toString(profundidad) + " km");

                    mStartLocation = new Location("");
                    // A latitude or longitude of exactly 0 counts as missing, so the distance line
                    // is left blank just as when no device location is known.
                    if(mLastLocation != null && latLng.latitude != 0 && latLng.longitude != 0) {
                        mStartLocation.setLatitude(latLng.latitude);
                        mStartLocation.setLongitude(latLng.longitude);

                        // distanceTo gives metres, and dividing by 1000 then casting truncates:
                        // 12,345.6 m shows as 12 km.
                        distance = (int) (mStartLocation.distanceTo(mLastLocation) / 1000);

                        mDistanciaTextView.setText("Distance: " + Integer.toString(distance) + " km");
                    } else {
                        mDistanciaTextView.setText("Distance: ");
                    }

                    mMagnitudImageView.setImageResource(R.mipmap.ic_magnitud);
                    mFechaImageView.setImageResource(R.mipmap.ic_clock);
                    mLugarImageView.setImageResource(R.mipmap.ic_place);
                    mHomeImageView.setImageResource(R.mipmap.ic_home);
                    mTerrainImageView.setImageResource(R.mipmap.ic_terrain);

                    String share = "Earthquake " + mag + " magnitude. " + lugar + ", " + pais + ". "+ dfh.format(fecha) + ". By @sismoapp sismos.example/app";
                    // Updating the same Intent object the share provider holds lets the new text
                    // apply without calling setShareIntent again.
                    if(intent != null){
                        intent.putExtra(Intent.EXTRA_TEXT, share);
                    }

                    // The button is looked up in the host activity and exists only in layouts that
                    // define fab_twoPanel; otherwise no listener is set.
                    FloatingActionButton fab = getActivity().findViewById(R.id.fab_twoPanel);
                    if (fab != null) {
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Guards against a click after the fragment has detached, when
                                // getActivity returns null.
                                if (getActivity() != null) {
                                    Intent i = new Intent(getActivity().getApplicationContext(), SismoMapActivity.class);
                                    // SismoMapActivity receives the shown quake's _id under this
                                    // extra key.
                                    i.putExtra("com.dalronex.earthquake.sismo_id", idDetalle);
                                    startActivity(i);
                                }
                            }
                        });
                    }

                }
                mCursor.moveToPrevious();
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            return false;
        }


        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            // The my-location button stays off whether or not location permission was granted.
            map.getUiSettings().setMyLocationButtonEnabled(false);
            // Check Permissions Now
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

            } else {
                map.setMyLocationEnabled(false);

                map.getUiSettings().setMapToolbarEnabled(false);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            // Draws now if the cursor arrived first; updateUI returns early otherwise.
            updateUI();

        }

        /**
         * Static so the background loader holds no reference to the fragment, only to the context
         * it was given.
         */
        private static class SismoDetalleCursorLoader extends SQLiteCursorLoader {
            public SismoDetalleCursorLoader(Context context) {
                super(context);
            }

            @Override
            protected Cursor loadCursor() {
                // Query the list of earthquakes

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

                // Defaults: the US filter on, the MX filter off, and both minimum magnitudes "2".
                boolean prefMag = prefs.getBoolean(SettingsFragment.PREF_MAG, true);
                boolean prefMagMX = prefs.getBoolean(SettingsFragment.PREF_MAG_MX, false);
                String minMagnitude = prefs.getString(SettingsFragment.PREF_MIN_MAG, "2");
                String minMagnitudeMX = prefs.getString(SettingsFragment.PREF_MIN_MAG_MX, "2");
                // The day count is stored as a string, so "7" becomes 7 days; a non-numeric value
                // makes parseInt throw NumberFormatException.
                int lastDays = Integer.parseInt(prefs.getString(SettingsFragment.PREF_DIAS, "3"));

                // Arguments follow the order of DatabaseHelper.querySismo: US magnitude, days, MX
                // magnitude, then the US and MX flags.
                return SismoManager.getInstance(getContext()).querySismo(minMagnitude, lastDays, minMagnitudeMX, prefMag, prefMagMX);
            }


        }


    }
