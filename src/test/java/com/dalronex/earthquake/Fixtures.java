/*
 * Test helpers that drop the database singletons, insert sismos of a chosen age, poll the main
 * looper until a condition holds, and read back the ciudad of each list row shown.
 */
package com.dalronex.earthquake;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Helpers shared by the tests. */
final class Fixtures {
    /**
     * One hour in milliseconds, the unit of ageHours.
     */
    static final long HOUR = 60 * 60 * 1000L;

    private Fixtures() {
    }

    /**
     * The database singletons outlive a test in Robolectric's sandbox; dropping them gives each
     * test the new, empty database of its own application.
     */
    static void resetDatabase() throws Exception {
        // The names must match the private static fields of DatabaseHelper and SismoManager; after
        // a rename, getDeclaredField throws NoSuchFieldException.
        for (Field field : new Field[] {DatabaseHelper.class.getDeclaredField("singleton"),
                SismoManager.class.getDeclaredField("sSismoManager")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Inserts a sismo of the given age through SismoManager; ciudad is the event's name and the
     * latitude 10 + magnitud.
     */
    static void insert(String event, double magnitud, long ageHours, String pais) {
        // For example, insert("Newest", 4.5, 1, "us") stores lugar "10 km N of Newest", latitude
        // 14.5, longitude -99.1 and depth 10.0, dated one hour ago.
        SismoManager.getInstance(RuntimeEnvironment.getApplication()).insertSismo(new Sismo(event,
                "10 km N of " + event, event, 10 + magnitud, -99.1, magnitud, 10.0,
                new Date(System.currentTimeMillis() - ageHours * HOUR), pais));
    }

    /** Idles the main looper until the condition holds: loaders run on background threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds by failing the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the work that background threads posted to the main thread, such as loader
            // results, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Sleeps briefly so background threads can make progress between checks.
            Thread.sleep(10);
        }
    }

    /** The ciudad of each row that the list shows, bound through its adapter. */
    static List<String> rows(Activity activity) {
        SismoListFragment list = (SismoListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getListAdapter();
        ListView listView = list.getListView();
        // A list that has no adapter yet yields an empty list rather than failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter bind a new row view.
            rows.add(((TextView) adapter.getView(i, null, listView).findViewById(R.id.tvCiudad)).getText().toString());
        }
        return rows;
    }
}
