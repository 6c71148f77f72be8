package com.dalronex.earthquake;

import static com.dalronex.earthquake.Fixtures.insert;
import static com.dalronex.earthquake.Fixtures.rows;
import static com.dalronex.earthquake.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private static final long NOW = System.currentTimeMillis();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void answerAvailable(AsyncTaskResultEvent answer) {
            results.add(answer.getResult());
        }
    };
    private Path catalogue;
    private Process server;

    @Before
    public void setUp() throws Exception {
        Fixtures.resetDatabase();
        BusProvider.getInstance().register(subscriber);
        catalogue = Files.createTempFile("catalogue", ".csv");
    }

    @After
    public void tearDown() throws Exception {
        BusProvider.getInstance().unregister(subscriber);
        if (server != null) {
            server.destroy();
        }
        Files.delete(catalogue);
    }

    @Test
    public void updateStoresTheFeedNotifiesBigNewOnesSetsTheAlarmAndReloadsTheList() throws Exception {
        writeCatalogue("3.1");
        startServer();
        final SismoListActivity activity = Robolectric.buildActivity(SismoListActivity.class).setup().get();
        final SismoListFragment list = (SismoListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> list.getListAdapter() != null);

        runService();
        assertEquals(Arrays.asList("3"), results);
        Cursor row = query("SELECT lugar, ciudad, pais, fecha, latitud, longitud, profundidad FROM sismo WHERE event = ?", "ci1");
        assertEquals(Arrays.asList("10 km SSW of Idyllwild", "Idyllwild, CA", "us", String.valueOf(NOW - 2 * Fixtures.HOUR), "33.6", "-116.8", "12.5"),
                Arrays.asList(row.getString(0), row.getString(1), row.getString(2), row.getString(3), row.getString(4), row.getString(5), row.getString(6)));
        assertEquals("mx", query("SELECT pais FROM sismo WHERE event = ?", "mx3").getString(0));
        waitFor(() -> rows(activity).size() == 2);
        assertEquals(Arrays.asList("Sand Point, Alaska", "Idyllwild, CA"), rows(activity));

        ShadowNotificationManager notificationManager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> notifications = notificationManager.getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Earthquake 5.8 magnitude", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(5 * 60 * 1000L, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getIntervalMs());

        writeCatalogue("3.4");
        runService();
        assertEquals(Arrays.asList("3", "0"), results);
        row = query("SELECT COUNT(*), MAX(magnitud) FROM sismo WHERE event = ?", "ci1");
        assertEquals(1, row.getInt(0));
        assertEquals(3.4, row.getDouble(1), 0);
        assertEquals(1, notificationManager.size());
    }

    @Test
    public void failedDownloadPostsNullAndLeavesTheDatabase() throws Exception {
        insert("Kept", 4.0, 1, "us");
        setFeed(freePort());
        runService();
        assertEquals(Collections.singletonList((String) null), results);
        assertEquals("Kept", query("SELECT group_concat(event) FROM sismo").getString(0));
    }

    private void writeCatalogue(String magnitude) throws Exception {
        Files.write(catalogue, Arrays.asList("id,time,latitude,longitude,depth,magnitude,place",
                "ci1," + Instant.ofEpochMilli(NOW - 2 * Fixtures.HOUR) + ",33.6,-116.8,12.5," + magnitude + ",10 km SSW of Idyllwild, CA",
                "ak2," + Instant.ofEpochMilli(NOW - Fixtures.HOUR) + ",55.3,-160.5,35,5.8,80 km S of Sand Point, Alaska",
                "mx3," + Instant.ofEpochMilli(NOW) + ",16.3,-98.1,20,5.6,25 km S of Pinotepa, Mexico"), StandardCharsets.UTF_8);
    }

    /** Starts the feed stand-in as its README says and points the app at it. */
    private void startServer() throws Exception {
        int port = freePort();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/feed/FeedServer.java",
                catalogue.toString(), String.valueOf(port)).redirectOutput(new File("target/feed-server.log")).redirectErrorStream(true).start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                break;
            } catch (java.io.IOException notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
        setFeed(port);
    }

    private void setFeed(int port) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(UpdateService.PREF_FEED_URL,
                "http://127.0.0.1:" + port + "/earthquakes/feed/v1.0/summary/2.5_week.geojson").commit();
    }

    /** Runs the service off the main thread, as IntentService does; its result reaches the bus on it. */
    private void runService() throws Exception {
        final UpdateService service = Robolectric.buildIntentService(UpdateService.class).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(new Intent(app, UpdateService.class)));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private Cursor query(String sql, String... args) {
        Cursor cursor = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        return cursor;
    }
}
