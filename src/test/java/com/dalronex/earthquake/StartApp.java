/*
 * Uses the test runner as a launcher rather than as a check. It can point the feed at another
 * address, lets the app start its updates and runs them synchronously, then renders the window to
 * a PNG and prints each row shown.
 */
package com.dalronex.earthquake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on Robolectric, its host here: `mvn test -Dtest=StartApp [-Dfeed=URL]`. It does
 * the host's part only: creates SismoListActivity, runs the UpdateService intents that the app
 * started, idles the main looper, then writes target/screen.png and prints the rows shown.
 * Surefire's default includes don't pick this class up as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String feed = System.getProperty("feed");
        if (feed != null) {
            // commit writes synchronously, so the address is saved before the activity and the
            // service read it.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(UpdateService.PREF_FEED_URL, feed).commit();
        }
        final SismoListActivity activity = Robolectric.buildActivity(SismoListActivity.class).setup().get();
        Intent started;
        // Robolectric records started services without running them, so each recorded
        // UpdateService intent is handled here on the test thread. The loop also picks up any
        // service started while handling.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(UpdateService.class, started).create().handleIntent();
        }
        // Runs the work the update left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        final SismoListFragment list = (SismoListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits until the list has an adapter, which the rows read below need.
        Fixtures.waitFor(() -> list.getListAdapter() != null);
        // Lets the choreographer lay out and draw the loaded list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View decor = activity.getWindow().getDecorView();
        // The decor view has its size only after layout, which the idling above allowed.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ListAdapter adapter = list.getListAdapter();
        System.out.println(adapter.getCount() + " sismos shown (screen in target/screen.png)");
        // Each printed line holds the magnitude, ciudad, lugar and fecha of one row, separated by
        // " | ".
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getListView());
            StringBuilder line = new StringBuilder();
            for (int id : new int[] {R.id.tvMag, R.id.tvCiudad, R.id.tvLugar, R.id.tvFecha}) {
                line.append(((TextView) row.findViewById(id)).getText()).append(" | ");
            }
            System.out.println(line);
        }
    }
}
