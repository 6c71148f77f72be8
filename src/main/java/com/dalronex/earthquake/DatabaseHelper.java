/*
 * Stores earthquake records in a single SQLite table and reads them back as cursors. A
 * process-wide instance comes from getInstance, and the table is created on first open.
 * insertSismo and updateSismo flatten a Sismo into column values, storing the date as epoch
 * milliseconds. querySismo filters rows by minimum magnitude, age in days and country code, and
 * querySismos filters by event id. Both queries return the same nine columns, without pais, newest
 * first.
 */
package com.dalronex.earthquake;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on next open, which drops every
     * stored row.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "sismos.db";

    private static final String TABLE_NAME = "sismo";
    private static final String KEY_ID = "_id";
    private static final String KEY_FECHA = "fecha";
    private static final String KEY_MAGNITUD = "magnitud";
    private static final String KEY_LATITUD = "latitud";
    private static final String KEY_LONGITUD = "longitud";
    private static final String KEY_PROFUNDIDAD = "profundidad";
    private static final String KEY_CIUDAD = "ciudad";
    private static final String KEY_EVENT = "event";
    private static final String KEY_LUGAR = "lugar";
    private static final String KEY_PAIS = "pais";


    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME +
                    " (" + KEY_ID + " INTEGER PRIMARY KEY, " +      //_ID
                    KEY_FECHA + " DATE, " +                         //FECHA
                    KEY_MAGNITUD + " FLOAT, " +                     //MAGNITUD
                    KEY_LATITUD + " FLOAT, " +                      //LATITUD
                    KEY_LONGITUD + " FLOAT, " +                     //LONGITUD
                    KEY_PROFUNDIDAD + " FLOAT, " +                  //PROFUNDIDAD
                    KEY_CIUDAD + " TEXT, " +                        //CIUDAD
                    KEY_EVENT + " TEXT, " +                         //EVENT
                    KEY_LUGAR + " TEXT," +                           //LUGAR
                    KEY_PAIS + " TEXT);";                           //PAIS

    /**
     * Shared instance built lazily by getInstance; the public constructor can still make others.
     */
    private static DatabaseHelper singleton = null;

    public DatabaseHelper(Context context){

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Synchronized so two first calls cannot build two helpers; the application context keeps no
     * Activity alive through the static field.
     */
    static synchronized DatabaseHelper getInstance(Context ctxt) {
        if (singleton == null) {
            singleton = new DatabaseHelper(ctxt.getApplicationContext());
        }
        return singleton;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Ignores oldVersion and newVersion: any version change deletes the table and rebuilds it
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop old table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    void insertSismo(Sismo newSismo) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_LUGAR, newSismo.getLugar());
        cv.put(KEY_CIUDAD, newSismo.getCiudad());
        cv.put(KEY_EVENT, newSismo.getEvent());
        cv.put(KEY_MAGNITUD, newSismo.getMagnitud());
        cv.put(KEY_LATITUD, newSismo.getLat());
        cv.put(KEY_LONGITUD, newSismo.getLng());
        cv.put(KEY_PROFUNDIDAD, newSismo.getProfundidad());
        // Dates are stored as epoch milliseconds, so a Sismo whose fecha is null throws
        // NullPointerException here.
        cv.put(KEY_FECHA, newSismo.getFecha().getTime());
        cv.put(KEY_PAIS, newSismo.getPais());

        getWritableDatabase().insert(TABLE_NAME, null, cv);
    }

    Cursor querySismo(String magnitud, int lastDays, String magnitudMX, boolean filtroUS, boolean filtroMX) {
        double mseg = 1000.00;
        // Converts the day window to milliseconds; for example lastDays 3 gives 3 * 86,400,000 =
        // 259,200,000 ms, subtracted from now to get the cutoff.
        double toMilliSeconds = lastDays * 24.00 * 60.00 * 60.00 * mseg;
        double lastTime = System.currentTimeMillis() - toMilliSeconds;
        String us = "";
        String mx = "";
        // Each pattern is a bare code with no wildcards, so LIKE only matches pais equal to that
        // code, ignoring ASCII case.
        if(filtroUS)
            us = "us";

        if(filtroMX)
            mx = "mx";


        // Two OR-ed groups, one per country, each with its own minimum magnitude but the same date
        // cutoff. Arguments bind in order: magnitud, lastTime, us, then magnitudMX, lastTime, mx.
        String whereClause = ("(" + KEY_MAGNITUD + " >= ? AND " + KEY_FECHA + " > ? AND " + KEY_PAIS + " LIKE ?) OR "
                + "(" + KEY_MAGNITUD + " >= ? AND " + KEY_FECHA + " > ? AND " + KEY_PAIS + " LIKE ?)");

        // Bound values arrive as text, and SQLite compares them numerically against the
        // numeric-affinity magnitud and fecha columns; column 0 is _id, which callers read by
        // position.
        return  getReadableDatabase().query(TABLE_NAME,
                new String[] { KEY_ID, KEY_FECHA, KEY_MAGNITUD, KEY_CIUDAD, KEY_EVENT, KEY_LUGAR, KEY_LATITUD, KEY_LONGITUD, KEY_PROFUNDIDAD },
                whereClause,
                new String[] { magnitud, String.valueOf(lastTime), us,
                        magnitudMX, String.valueOf(lastTime), mx
                        },
                null, null, KEY_FECHA + " DESC", null);
    }

    /**
     * Returns all rows whose event equals the argument exactly, newest first, with the same
     * projection as querySismo.
     */
    Cursor querySismos(String event) {

        return  getReadableDatabase().query(TABLE_NAME,
                new String[] { KEY_ID, KEY_FECHA, KEY_MAGNITUD, KEY_CIUDAD, KEY_EVENT, KEY_LUGAR, KEY_LATITUD, KEY_LONGITUD,
                        KEY_PROFUNDIDAD },
                KEY_EVENT+ " = ?",
                new String[] {event},
                null, null, KEY_FECHA + " DESC", null);
    }

    /**
     * Matches on _id using the id argument; pais is not written, so the stored value stays.
     */
    void updateSismo(Sismo newSismo, String id) {

        ContentValues cv = new ContentValues();
        cv.put(KEY_LUGAR, newSismo.getLugar());
        cv.put(KEY_CIUDAD, newSismo.getCiudad());
        cv.put(KEY_EVENT, newSismo.getEvent());
        cv.put(KEY_MAGNITUD, newSismo.getMagnitud());
        cv.put(KEY_LATITUD, newSismo.getLat());
        cv.put(KEY_LONGITUD, newSismo.getLng());
        cv.put(KEY_PROFUNDIDAD, newSismo.getProfundidad());
        cv.put(KEY_FECHA, newSismo.getFecha().getTime());
        // Only the row whose _id equals id changes; if no row matches, nothing is written.
        getWritableDatabase().update(TABLE_NAME, cv, KEY_ID + " = ?",
                new String[] {id});
    }

}
