/*
 * Checks the sismo list against six stored sismos of varied age, magnitude and country. It covers
 * which rows the default settings show and in what order, that opening and refreshing start
 * UpdateService, what SismoManager.querySismo filters, and that changing settings and coming back
 * restarts the update and refilters the list.
 */
package com.dalronex.earthquake;

import static com.dalronex.earthquake.Fixtures.insert;
import static com.dalronex.earthquake.Fixtures.rows;
import static com.dalronex.earthquake.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SismoListTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.resetDatabase();
        // Ages in hours and magnitudes are chosen so that each filter drops a different sismo: Old
        // by age, Small by magnitude, and the two Mexico ones by country or age.
        insert("Old", 6.0, 100, "us");
        insert("Recent", 3.0, 50, "us");
        insert("Small", 1.5, 2, "us");
        insert("Mexico", 5.0, 30, "mx");
        insert("MexicoSmall", 3.5, 20, "mx");
        insert("Newest", 4.5, 1, "us");
    }

    @Test
    public void listShowsWhatTheDefaultSettingsLetThroughNewestFirst() throws Exception {
        final SismoListActivity activity = Robolectric.buildActivity(SismoListActivity.class).setup().get();
        waitFor(() -> rows(activity).size() == 2);

        assertEquals(Arrays.asList("Newest", "Recent"), rows(activity));
        Application app = RuntimeEnvironment.getApplication();
        // Creating the activity starts an update by itself, and the refresh item starts another.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SismoListFragment list = (SismoListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        TextView magnitude = (TextView) list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.tvMag);
        assertEquals("4.5", magnitude.getText().toString());
        assertEquals(Color.parseColor("#FFB300"), magnitude.getCurrentTextColor());
    }

    @Test
    public void querySismoAppliesDaysWindowEachMinimumAndSourceSwitches() {
        SismoManager manager = SismoManager.getInstance(RuntimeEnvironment.getApplication());
        // Read against the fixtures, the arguments act as US minimum, days, Mexico minimum, US
        // switch and Mexico switch. With a 3-day window (72 hours), Old at 100 hours drops out,
        // and Small at 1.5 is below "2".
        assertEquals(Arrays.asList("Newest", "MexicoSmall", "Mexico", "Recent"), events(manager.querySismo("2", 3, "2", true, true)));
        // Raising both minimums to 4 keeps only Newest at 4.5 and Mexico at 5.0.
        assertEquals(Arrays.asList("Newest", "Mexico"), events(manager.querySismo("4", 3, "4", true, true)));
        // One day (24 hours) keeps only Newest and Small, which passes the US minimum of 1; Mexico
        // is switched off.
        assertEquals(Arrays.asList("Newest", "Small"), events(manager.querySismo("1", 1, "2", true, false)));
        // With the US switch off, only the Mexico rows remain, still newest first.
        assertEquals(Arrays.asList("MexicoSmall", "Mexico"), events(manager.querySismo("2", 3, "2", false, true)));
    }

    @Test
    public void settingsChangeRestartsTheUpdateAndTheListShowsWhatItLetsThrough() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SismoListActivity> controller = Robolectric.buildActivity(SismoListActivity.class).setup();
        final SismoListActivity activity = controller.get();
        waitFor(() -> rows(activity).size() == 2);
        // Cleared so that the next started service must come from the return to the list.
        shadowOf(app).clearStartedServices();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
        // Preference changes made through this fragment are saved to the default
        // SharedPreferences.
        PreferenceFragment fragment = (PreferenceFragment) settingsActivity.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference(SettingsFragment.PREF_MAG_MX)).setChecked(true);
        ((ListPreference) fragment.findPreference(SettingsFragment.PREF_DIAS)).setValue("1");
        // Mimics leaving for the settings screen and coming back; the list reacts even to
        // RESULT_CANCELED.
        controller.pause().stop();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.restart().resume();

        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.prefMagnitudMX);
        assertEquals(1, activity.lastDate);
        waitFor(() -> rows(activity).contains("MexicoSmall"));
        // With one day and Mexico on, Recent at 50 hours and Mexico at 30 hours drop out, and
        // MexicoSmall at 20 hours and 3.5 joins Newest.
        assertEquals(Arrays.asList("Newest", "MexicoSmall"), rows(activity));
    }

    private static List<String> events(Cursor cursor) {
        List<String> events = new ArrayList<>();
        // A fresh cursor starts before the first row, so moveToNext visits every row.
        while (cursor.moveToNext()) {
            events.add(cursor.getString(cursor.getColumnIndex("event")));
        }
        cursor.close();
        return events;
    }
}
