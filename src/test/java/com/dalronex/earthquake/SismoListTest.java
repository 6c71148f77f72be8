package com.dalronex.earthquake;

import static com.dalronex.earthquake.Fixtures.insert;
import static com.dalronex.earthquake.Fixtures.rows;
import static com.dalronex.earthquake.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.graphics.Color;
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

@RunWith(RobolectricTestRunner.class)
public class SismoListTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.resetDatabase();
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
        SismoListFragment list = (SismoListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        TextView magnitude = (TextView) list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.tvMag);
        assertEquals("4.5", magnitude.getText().toString());
        assertEquals(Color.parseColor("#FFB300"), magnitude.getCurrentTextColor());
    }

    @Test
    public void querySismoAppliesDaysWindowEachMinimumAndSourceSwitches() {
        SismoManager manager = SismoManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("Newest", "MexicoSmall", "Mexico", "Recent"), events(manager.querySismo("2", 3, "2", true, true)));
        assertEquals(Arrays.asList("Newest", "Mexico"), events(manager.querySismo("4", 3, "4", true, true)));
        assertEquals(Arrays.asList("Newest", "Small"), events(manager.querySismo("1", 1, "2", true, false)));
        assertEquals(Arrays.asList("MexicoSmall", "Mexico"), events(manager.querySismo("2", 3, "2", false, true)));
    }

    private static List<String> events(Cursor cursor) {
        List<String> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            events.add(cursor.getString(cursor.getColumnIndex("event")));
        }
        cursor.close();
        return events;
    }
}
