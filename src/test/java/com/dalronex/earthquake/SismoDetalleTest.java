/*
 * Drives the list, detail and map screens through Robolectric over two stored sismos, on a handset
 * and on the sw600dp tablet layout. Each test builds its activities, waits on the main looper
 * through Fixtures.waitFor until the views are filled, and then checks the text, markers, started
 * intents and share text. Maps are obtained by passing a callback to getMapAsync and waiting for
 * the GoogleMap it receives. Expected values such as _id and fecha are read back from the
 * database, so they match whatever the inserts stored.
 */
package com.dalronex.earthquake;

import static com.dalronex.earthquake.Fixtures.insert;
import static com.dalronex.earthquake.Fixtures.rows;
import static com.dalronex.earthquake.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SismoDetalleTest {
    private static final String EXTRA_ID = "com.dalronex.earthquake.sismo_id";
    /**
     * Saved before setUp changes the default zone, so tearDown can restore it for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // A device away from UTC, where times must show once in its own zone
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-06:00"));
        Fixtures.resetDatabase();
        // Newest is 1 hour old at magnitude 4.5 and Recent is 50 hours old at 3.0; the default
        // settings let both through, Newest first.
        insert("Newest", 4.5, 1, "us");
        insert("Recent", 3.0, 50, "us");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void handsetRowClickOpensDetailOfThatSismo() throws Exception {
        SismoListActivity list = clickRow(0);
        SismoListFragment rows = (SismoListFragment) list.getFragmentManager().findFragmentById(R.id.fragment_container);
        TextView fecha = (TextView) rows.getListAdapter().getView(0, null, rows.getListView()).findViewById(R.id.tvFecha);
        // The expected time is formatted from the stored fecha in the zone set in setUp, so the
        // row must show it in the device's own zone.
        assertEquals(local("HH:mm  MMM dd", "Newest"), fecha.getText().toString());
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(SismoDetalleActivity.class.getName(), started.getComponent().getClassName());
        // The intent carries the database _id of the row that was clicked.
        assertEquals(idOf("Newest"), started.getIntExtra(EXTRA_ID, -1));

        SismoDetalleActivity detalle = showDetail(started);
        assertEquals("Magnitude:  4.5", text(detalle, R.id.dMagnitud));
        assertEquals("Time:  " + local("HH:mm", "Newest"), text(detalle, R.id.dHora));
        assertEquals("Place:  10 km N of Newest", text(detalle, R.id.dLugar));
        assertEquals("Zone:  Newest", text(detalle, R.id.dPais));
        assertEquals("Latitude:  14.5", text(detalle, R.id.dLatitud));
        assertEquals("Longitude:  -99.1", text(detalle, R.id.dLongitud));
        assertEquals("Depth:  10.0 km", text(detalle, R.id.dProfundidad));
        assertEquals("Distance: ", text(detalle, R.id.dDistancia));
        // The ready map of the detail view gets one marker, for this sismo.
        assertEquals(1, map(((MapView) detalle.findViewById(R.id.map))::getMapAsync).getMarkers().size());

        // A map that becomes ready after the cursor is drawn on too
        SismoDetalleFragment fragment = (SismoDetalleFragment) detalle.getFragmentManager().findFragmentById(R.id.fragment_container_details);
        GoogleMap late = map(new MapView(detalle, null)::getMapAsync);
        // onMapReady is called by hand with a fresh map after the data has loaded.
        fragment.onMapReady(late);
        assertEquals(1, late.getMarkers().size());
    }

    @Test
    public void distanceShowsInKmWithLocationPermissionAndLastLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The device stands one degree of longitude east of the sismo at the same latitude, a
        // little over 100 km away.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.5);
        here.setLongitude(-98.1);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The expected distance uses the same Location.distanceTo, truncated to whole km, so the
        // check does not depend on the distance formula.
        Location sismo = new Location("");
        sismo.setLatitude(14.5);
        sismo.setLongitude(-99.1);

        final SismoDetalleActivity detalle = showDetail(detailIntent(idOf("Newest")));
        // The distance appears only later, so the test first waits for the km suffix.
        waitFor(() -> text(detalle, R.id.dDistancia).endsWith(" km"));
        assertEquals("Distance: " + (int) (sismo.distanceTo(here) / 1000) + " km", text(detalle, R.id.dDistancia));
    }

    @Test
    public void shareActionCarriesTheDetailText() throws Exception {
        SismoDetalleActivity detalle = showDetail(detailIntent(idOf("Newest")));
        Toolbar actionBar = (Toolbar) detalle.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The share item in the toolbar menu must use ShareActionProvider.
        assertTrue(MenuItemCompat.getActionProvider(actionBar.getMenu().findItem(R.id.menu_item_share)) instanceof ShareActionProvider);

        SismoDetalleFragment fragment = (SismoDetalleFragment) detalle.getFragmentManager().findFragmentById(R.id.fragment_container_details);
        String share = fragment.intent.getStringExtra(Intent.EXTRA_TEXT);
        // Magnitude, place and ciudad lead the text; the middle part is not checked.
        assertTrue(share, share.startsWith("Earthquake 4.5 magnitude. 10 km N of Newest, Newest. "));
        assertTrue(share, share.endsWith(". By @sismoapp sismos.example/app"));
    }

    /**
     * The sw600dp qualifier makes Robolectric pick the tablet resources, where the detail is a
     * pane of the list activity.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletRowClickFillsTheDetailPane() throws Exception {
        final SismoListActivity list = clickRow(1);
        // No activity is started; the detail of row 1, Recent, fills the pane instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        waitFor(() -> text(list, R.id.dMagnitud).equals("Magnitude:  3.0"));
        assertEquals("Place:  10 km N of Recent", text(list, R.id.dLugar));
    }

    @Test
    public void fabOpensMapOfListedSismosCentredOnTheChosenOne() throws Exception {
        // Hidden, at magnitude 1.0, is below what the default settings list, so only two markers
        // are expected.
        insert("Hidden", 1.0, 1, "us");
        SismoDetalleActivity detalle = showDetail(detailIntent(idOf("Newest")));
        detalle.findViewById(R.id.fab_twoPanel).performClick();
        Intent started = shadowOf(detalle).getNextStartedActivity();
        assertEquals(SismoMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(idOf("Newest"), started.getIntExtra(EXTRA_ID, -1));

        SismoMapActivity mapActivity = Robolectric.buildActivity(SismoMapActivity.class, started).setup().get();
        SismoMapFragment fragment = (SismoMapFragment) mapActivity.getFragmentManager().findFragmentById(android.R.id.content);
        final GoogleMap map = map(fragment::getMapAsync);
        // Markers are added only after the data is queried, so the test waits for both.
        waitFor(() -> map.getMarkers().size() == 2);
        List<String> shown = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Only the chosen sismo's marker has its info window open, titled with its magnitude
            // and local time.
            if (marker.isInfoWindowShown()) {
                shown.add(marker.getTitle());
            }
        }
        assertEquals("[M: 4.5 - " + local("HH:mm  MMM dd", "Newest") + "]", shown.toString());
        // The camera is centred on Newest, at latitude 14.5.
        assertEquals(14.5, map.getCameraPosition().target.latitude, 0);
        assertEquals(4, map.getPolylines().size());

        // A map that becomes ready later must receive the same two markers.
        GoogleMap late = map(new MapView(mapActivity, null)::getMapAsync);
        fragment.onMapReady(late);
        assertEquals(2, late.getMarkers().size());
    }

    /** Opens the list on this device and clicks the row at the position. */
    private static SismoListActivity clickRow(int position) throws Exception {
        final SismoListActivity activity = Robolectric.buildActivity(SismoListActivity.class).setup().get();
        // Both fixture rows must be bound before a row view can be clicked.
        waitFor(() -> rows(activity).size() == 2);
        SismoListFragment list = (SismoListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        ListView listView = list.getListView();
        ListAdapter adapter = list.getListAdapter();
        // performItemClick fires the list's click listener as a tap would, passing the adapter's
        // row id.
        listView.performItemClick(adapter.getView(position, null, listView), position, adapter.getItemId(position));
        return activity;
    }

    private static SismoDetalleActivity showDetail(Intent intent) throws Exception {
        final SismoDetalleActivity detalle = Robolectric.buildActivity(SismoDetalleActivity.class, intent).setup().get();
        // The magnitude label stays empty until the fragment's data has arrived, and text returns
        // "" while the view is missing.
        waitFor(() -> !text(detalle, R.id.dMagnitud).isEmpty());
        return detalle;
    }

    private static Intent detailIntent(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), SismoDetalleActivity.class).putExtra(EXTRA_ID, id);
    }

    /**
     * The _id is stored as a long and cast to the int that the intent extra holds.
     */
    private static int idOf(String event) {
        return (int) column(event, "_id");
    }

    /** The event's stored time, formatted in the default zone. */
    private static String local(String pattern, String event) {
        // Formats in the default zone, which is GMT-06:00 during these tests, using the device
        // locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(column(event, "fecha"));
    }

    private static long column(String event, String name) {
        Cursor cursor = SismoManager.getInstance(RuntimeEnvironment.getApplication()).querySismos(event);
        cursor.moveToFirst();
        long value = cursor.getLong(cursor.getColumnIndex(name));
        cursor.close();
        return value;
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A missing view reads as empty, so polling can start before the layout exists.
        return view == null ? "" : view.getText().toString();
    }

    /** The GoogleMap that a stand-in map view or fragment hands to its callbacks. */
    private static GoogleMap map(Consumer<OnMapReadyCallback> getMapAsync) throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        getMapAsync.accept(googleMap -> map[0] = googleMap);
        // The callback may run later on the main looper, so the test waits for it.
        waitFor(() -> map[0] != null);
        return map[0];
    }
}
