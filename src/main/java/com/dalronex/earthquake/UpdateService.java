/*
 * Runs each request on the IntentService worker thread. It first reschedules or cancels its own
 * repeating alarm, then downloads the whole feed and parses it into Sismo objects before writing
 * anything through SismoManager. Events already stored, matched by event id, are updated; the
 * others are inserted and counted, and they raise a notification when they pass the magnitude
 * setting for their country. The count is sent as a string in an AsyncTaskResultEvent, and a
 * network or JSON failure sends null instead.
 */
package com.dalronex.earthquake;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Downloads the earthquake feed, inserts new sismos and updates known ones, notifies the big new
 * ones, keeps the auto-update alarm as the settings say, and posts the number of new sismos (null
 * when the download failed) on the bus.
 */
public class UpdateService extends IntentService {
    private static final String TAG = "UpdateService";

    /** GeoJSON feed of the last 7 days' earthquakes of magnitude 2.5 and up. */
    public static final String FEED_URL = "https://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/2.5_week.geojson";
    /** Key of the default SharedPreferences that points the service at another feed. */
    public static final String PREF_FEED_URL = "PREF_FEED_URL";

    public UpdateService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs on every request and before the download, so a settings change takes effect on the
        // next run even when that download fails.
        updateAlarm(prefs);
        String result;
        try {
            // Everything is downloaded and parsed before the database changes
            List<Sismo> sismos = parse(download(prefs.getString(PREF_FEED_URL, FEED_URL)));
            // A run with nothing new still sends "0", which is distinct from the null of a failed
            // run.
            result = String.valueOf(save(sismos, prefs));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Update failed", e);
            result = null;
        }
        BusProvider.getInstance().post(new AsyncTaskResultEvent(result));
    }

    private void updateAlarm(SharedPreferences prefs) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The request code and intent are the same on every call, so this resolves to one
        // PendingIntent: a new alarm replaces the old one, and cancel finds it.
        PendingIntent update = PendingIntent.getService(this, 0,
                new Intent(this, UpdateService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (prefs.getBoolean(SettingsFragment.PREF_AUTO_UPDATE, true)) {
            // The frequency setting is in minutes and stored as a string: the default "5" gives 5
            // * 60 * 1000 = 300000 ms, and the first run comes one interval from now.
            long interval = Integer.parseInt(prefs.getString(SettingsFragment.PREF_UPDATE_FREQ, "5")) * 60 * 1000L;
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + interval, interval, update);
        } else {
            alarmManager.cancel(update);
        }
    }

    private static String download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Any status other than 200, such as 404 or 500, becomes an IOException, which
            // onHandleIntent turns into a null result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The body is read to its end into memory before decoding, so a multi-byte character
            // split across two buffers is still decoded whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A place such as "10 km SSW of Idyllwild, CA" gives lugar "10 km SSW of Idyllwild" and
     * ciudad "Idyllwild, CA"; a place ending in "Mexico" is pais "mx", any other "us".
     */
    private static List<Sismo> parse(String json) throws JSONException {
        // A feed without a features array, or a feature missing any field read below, throws
        // JSONException and fails the whole update.
        JSONArray features = new JSONObject(json).getJSONArray("features");
        List<Sismo> sismos = new ArrayList<>();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            JSONObject properties = feature.getJSONObject("properties");
            // GeoJSON orders coordinates as longitude, latitude, depth, so index 1 is passed as
            // latitude and index 0 as longitude.
            JSONArray coordinates = feature.getJSONObject("geometry").getJSONArray("coordinates");
            String place = properties.getString("place");
            // Without ", " lugar is the whole place, and without " of " ciudad is the whole place.
            // For example, "Near the coast of Chile" keeps lugar unchanged and gives ciudad
            // "Chile".
            int lastComma = place.lastIndexOf(", ");
            int firstOf = place.indexOf(" of ");
            sismos.add(new Sismo(feature.getString("id"),
                    lastComma >= 0 ? place.substring(0, lastComma) : place,
                    firstOf >= 0 ? place.substring(firstOf + 4) : place,
                    coordinates.getDouble(1), coordinates.getDouble(0),
                    properties.getDouble("mag"), coordinates.getDouble(2),
                    new Date(properties.getLong("time")),
                    place.endsWith("Mexico") ? "mx" : "us"));
        }
        return sismos;
    }

    /** Returns the number of new sismos. */
    private int save(List<Sismo> sismos, SharedPreferences prefs) {
        SismoManager sismoManager = SismoManager.getInstance(this);
        // These defaults apply when nothing is saved: notifications are on at magnitude 5 for "us"
        // sismos and off for Mexico.
        boolean prefMag = prefs.getBoolean(SettingsFragment.PREF_MAG, true);
        boolean prefMagMX = prefs.getBoolean(SettingsFragment.PREF_MAG_MX, false);
        int notMagnitude = Integer.parseInt(prefs.getString(SettingsFragment.PREF_NOT_MAG, "5"));
        int notMagnitudeMX = Integer.parseInt(prefs.getString(SettingsFragment.PREF_NOT_MAG_MX, "5"));
        int nuevos = 0;
        for (Sismo sismo : sismos) {
            // Looks the event id up in the database; a match means the feed repeats a sismo that
            // is already stored.
            Cursor known = sismoManager.querySismos(sismo.getEvent());
            if (known.moveToFirst()) {
                // Known sismos are updated by their _id, and they are neither counted nor notified
                // again.
                sismoManager.updateSismo(sismo, String.valueOf(known.getInt(known.getColumnIndex("_id"))));
            } else {
                sismoManager.insertSismo(sismo);
                nuevos++;
                boolean mexico = "mx".equals(sismo.getPais());
                // Each country has its own switch and threshold. With the defaults, a new "us"
                // sismo of 5.0 is notified, a 4.9 is not, and no "mx" sismo is.
                if (mexico ? prefMagMX && sismo.getMagnitud() >= notMagnitudeMX
                        : prefMag && sismo.getMagnitud() >= notMagnitude) {
                    notify(sismo);
                }
            }
            known.close();
        }
        return nuevos;
    }

    private void notify(Sismo sismo) {
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, SismoListActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_magnitud)
                .setContentTitle("Earthquake " + sismo.getMagnitud() + " magnitude")
                .setContentText(sismo.getLugar())
                .setContentIntent(open)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the hash of the event id, so a later notification for the same
        // event replaces the earlier one, while different events stack.
        notificationManager.notify(sismo.getEvent().hashCode(), builder.build());
    }
}
