package com.dalronex.earthquake;

import android.content.Context;
import android.database.Cursor;

/**
 * A SismoManager interacts with a Sismo database in order to make
 * persistent the list of Sismos
 */
public class SismoManager {
    /**
     * Context to be shared across the application
     */
    private Context mAppContext;
    /**
     * Helper to access the database with Cursors
     */
    private DatabaseHelper dbHelper;
    /**
     * Single application-wide SismoManager instance.
     */
    private static SismoManager sSismoManager;

    /**
     * Constructs a new SismoManager
     *
     * @param appContext context to be shared across application
     */
    private SismoManager(Context appContext) {
        mAppContext = appContext;
        // Built from the application context that getInstance passes in.
        dbHelper = DatabaseHelper.getInstance(mAppContext);
    }

    /**
     * Gets a shared instance of SismoManager for access to the database
     * @param context the Context to be shared among the whole application
     * @return an instance of SismoManager
     */
    public static SismoManager getInstance(Context context) {
        // Created on the first call. Later calls ignore their context and return the same
        // instance.
        if (sSismoManager == null) {
            // Use the application context to keep singleton from leaking activities or other types
            sSismoManager = new SismoManager(context.getApplicationContext());
        }
        return sSismoManager;
    }

    /** Queries sismos on the database
     * @param event event id of the sismos to find
     * @return a Cursor over the matching sismos
     */
    public Cursor querySismos(String event){
        // The event id is handed to DatabaseHelper unchanged.
        return dbHelper.querySismos(event);
    }

    /** Queries sismos on the database filtered by the display settings
     * @param minMagnitude Minimum magnitude to display
     * @param lastDays Number of days to display
     * @param minMagnitudeMX Minimum magnitude to display for Mexico
     * @param prefMag Display magnitude settings
     * @param prefMagMX Display magnitude for Mexico settings
     * @return a Cursor over the matching sismos
     */
    public Cursor querySismo(String minMagnitude, int lastDays, String minMagnitudeMX, boolean prefMag, boolean prefMagMX){
        // Arguments go to DatabaseHelper.querySismo in the same order, and its cursor is returned
        // as is.
        return dbHelper.querySismo(minMagnitude, lastDays, minMagnitudeMX, prefMag, prefMagMX);
    }

    /** Inserts a sismo into the database
     * @param sismo new sismo to be inserted
     */
    public void insertSismo(Sismo sismo) {
        // Delegates the insert to DatabaseHelper.
        dbHelper.insertSismo(sismo);
    }
    /** Updates a sismo entry from the database
     * @param sismo new sismo to update
     * @param id _id of the sismo to update
     */
    public void updateSismo(Sismo sismo, String id) {
        // Delegates the update to DatabaseHelper, passing the id through.
        dbHelper.updateSismo(sismo, id);
    }
}
