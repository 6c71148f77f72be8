package com.dalronex.earthquake;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A list fragment representing a list of Sismos. <p> Activities containing this
 * fragment MUST implement the {@link Callbacks}
 * interface to handle item selection events.
 */
public class SismoListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sCallbacks;

    /**
     * List items have an object to press and this saves which one is pressed.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Moves the Cursor to the correct position.
     */
    private Cursor mCursor;

    private static final String TAG = "SismoListFragment";

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position. Only used on tablets.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(int id);
    }

    /**
     * With setRetainInstance the fragment and its loader survive rotation, so onCreate and
     * initLoader run once per instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Retains instance through configuration changes
        setRetainInstance(true);
        // Initializes a loader to load cursor
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The key exists only when a valid position was saved, so INVALID_POSITION is never
        // restored.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting on every resume runs loadCursor again, so filters changed in settings apply
        // when the user comes back.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails at attach time if the host cannot receive selections, rather than later on the
            // first click.
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position,
                                long id) {
        // The adapter wraps this same cursor, so a list position is also a cursor row. The
        // callback gets that row's _id, not the position.
        super.onListItemClick(listView, view, position, id);
        // Set cursor to correct position
        mCursor.moveToPosition(position);
        // Gets the database id from the view objet
        int sismoId = mCursor.getInt(mCursor.getColumnIndex("_id"));

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallbacks.onItemSelected(sismoId);
    }

    /**
     * The id argument is ignored; this fragment uses only loader 0.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Constructs and returns a new CursorLoader
        return new SismoListCursorLoader(getActivity());
    }

    /**
     * mCursor must be the cursor the adapter wraps, or onListItemClick would read _id from the
     * wrong row.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Creates a new adapter for the loaded cursor
        SismoCursorAdapter adapter = new SismoCursorAdapter(getActivity(), cursor);
        //Keeps the cursor for item clicks
        mCursor = cursor;
        setListAdapter(adapter);
    }

    /**
     * Called when a previously created loader is being reset, thus making its
     * data unavailable
     *
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // this is called when the last Cursor provided to onLoadFinished()
        // is about to be closed.
        setListAdapter(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the key only for a real selection, matching the containsKey check in
        // onViewCreated.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // Single choice mode is what lets setItemChecked in setActivatedPosition highlight a row.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * Inflates custom list view
     */
    private static class SismoCursorAdapter extends CursorAdapter {
        //Current time
        Calendar cal = Calendar.getInstance();
        //Gets the default time zone
        TimeZone tz = cal.getTimeZone();
        //DateFormat to convert milliseconds to date
        DateFormat df = new SimpleDateFormat("HH:mm  MMM dd");

        public SismoCursorAdapter(Context context, Cursor c) {
            // Flags 0 registers no content observer, so the list changes only when the loader
            // delivers a new cursor.
            super(context, c, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the row itself.
            return inflater.inflate(R.layout.item_list, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Sismo sismo = new Sismo();
            sismo.setCiudad(cursor.getString(cursor.getColumnIndex("ciudad")));
            sismo.setMagnitud(cursor.getDouble(cursor.getColumnIndex("magnitud")));
            //Sets format to HH:mm  MMM dd for local time
            df.setTimeZone(tz);
            String stringDate = df.format(cursor.getLong(cursor.getColumnIndex("fecha")));
            sismo.setLugar(cursor.getString(cursor.getColumnIndex("lugar")));
            TextView tvMag = view.findViewById(R.id.tvMag);
            tvMag.setText(String.valueOf(sismo.getMagnitud()));
            TextView tvCiudad = view.findViewById(R.id.tvCiudad);
            tvCiudad.setText(String.valueOf(sismo.getCiudad()));
            tvCiudad.setTextColor(Color.parseColor("#616161"));
            TextView tvLugar = view.findViewById(R.id.tvLugar);
            tvLugar.setText(String.valueOf(sismo.getLugar()));
            tvLugar.setTextColor(Color.parseColor("#757575"));
            TextView tvFecha = view.findViewById(R.id.tvFecha);
            tvFecha.setText(stringDate);
            tvFecha.setTextColor(Color.parseColor("#757575"));
            //sets color to magnitude text
            if (Double.parseDouble(tvMag.getText().toString()) >= 2.0) {
                tvMag.setTextColor(Color.parseColor("#FFC107"));
            }
            if (Double.parseDouble(tvMag.getText().toString()) >= 4.0) {
                tvMag.setTextColor(Color.parseColor("#FFB300"));
            }
            if (Double.parseDouble(tvMag.getText().toString()) >= 5.0) {
                tvMag.setTextColor(Color.parseColor("#FF9800"));
            }
            if (Double.parseDouble(tvMag.getText().toString()) >= 6.0) {
                tvMag.setTextColor(Color.parseColor("#ff5722"));
            }
            if (Double.parseDouble(tvMag.getText().toString()) >= 7.0) {
                tvMag.setTextColor(Color.parseColor("#f44336"));
            }
        }
    }

    /**
     * Helper method to set the activated item position.
     */
    private void setActivatedPosition(int position) {
        // INVALID_POSITION unchecks the previously activated row; any other value checks the given
        // row.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * An asynchronous cursor loader to load new Sismos from the device
     */
    private static class SismoListCursorLoader extends SQLiteCursorLoader {

        public SismoListCursorLoader(Context context) {
            super(context);
        }

        /**
         * Preferences are read on every load, which is why restarting the loader picks up new
         * settings. Only PREF_DIAS is parsed; magnitudes go to the query as strings.
         */
        @Override
        protected Cursor loadCursor() {
            // Query to find all Sismo records of the user
            //Checks preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            //Checks if magnitude is on for World
            boolean prefMag = prefs.getBoolean(SettingsFragment.PREF_MAG, true);
            //Checks if magnitude is on for Mexico
            boolean prefMagMX = prefs.getBoolean(SettingsFragment.PREF_MAG_MX, false);
            //Minimum magnitude to display for World
            String minMagnitude = prefs.getString(SettingsFragment.PREF_MIN_MAG, "2");
            //Minimum magnitude to display for Mexico
            String minMagnitudeMX = prefs.getString(SettingsFragment.PREF_MIN_MAG_MX, "2");
            //Last number of days
            int lastDays = Integer.parseInt(prefs.getString(SettingsFragment.PREF_DIAS, "3"));
            // Gets an instance of SismoManager
            SismoManager sismoManager = SismoManager.getInstance(getContext());
            return sismoManager.querySismo(minMagnitude, lastDays, minMagnitudeMX, prefMag, prefMagMX);
        }
    }


    /**
     * A dummy implementation of the {@link Callbacks} interface that does nothing.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        // Does nothing, so a selection while no activity is attached is dropped.
        @Override
        public void onItemSelected(int id) {
        }
    };
}
