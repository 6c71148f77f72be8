/*
 * Runs a subclass's query off the main thread and hands the resulting Cursor to the loader
 * framework. The last delivered cursor is kept in mCursor so that it can be delivered again on
 * restart, and so that it is closed when a newer one replaces it or the loader is reset.
 */
package com.dalronex.earthquake;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

/**
 * Loads the Cursor that loadCursor returns on a background thread and delivers it. A cursor that
 * is replaced, cancelled or dropped on reset is closed here.
 */
public abstract class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    private Cursor mCursor;

    public SQLiteCursorLoader(Context context) {
        super(context);
    }

    protected abstract Cursor loadCursor();

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = loadCursor();
        if (cursor != null) {
            // Fills the cursor window here rather than on the main thread
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor data) {
        // A result that arrives after reset has no owner left, so it is closed at once.
        if (isReset()) {
            close(data);
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one has been delivered. It is not closed at
        // all when onStartLoading delivers the same object again.
        if (oldCursor != data) {
            close(oldCursor);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // A cached cursor is shown right away, and a new query runs only if the content changed
        // meanwhile or nothing is cached.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        close(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        close(mCursor);
        mCursor = null;
    }

    private static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
