/*
 * Loads a Cursor off the main thread and owns it until it is replaced, canceled or reset.
 * deliverResult caches each new cursor and closes the previous one, onStartLoading redelivers the
 * cache and reloads when needed, and onReset closes the cache.
 */
package com.zallevex.farmerswallet.db;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter;

/**
 * Base of the list loaders. A subclass sets mDatabaseAdapter and runs its query in
 * loadInBackground; the loaded cursor is held and closed here when it is replaced or reset.
 */
public abstract class DatabaseCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor mCursor = null;

    protected DatabaseAdapter mDatabaseAdapter = null;

    /**
     * When a registered cursor changes, this calls onContentChanged, which reloads at once if
     * started or else sets the flag that onStartLoading checks.
     */
    protected final ForceLoadContentObserver mObserver;

    public DatabaseCursorLoader(Context context) {
        super(context);
        mObserver = new ForceLoadContentObserver();
    }

    public abstract Cursor loadInBackground();

    protected void registerContentObserver(Cursor cursor) {
        cursor.registerContentObserver(mObserver);
    }

    @Override
    public void deliverResult(Cursor data) {
        // A result that arrives after reset has no receiver, so it is closed here.
        if (isReset()) {
            if (data != null) {
                onReleaseResources(data);
            }
            return;
        }

        Cursor oldCursor = mCursor;
        mCursor = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // The old cursor is closed only after the new one has been delivered, so the receiver
        // never holds a closed cursor. Redelivering the same cursor leaves it open.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            onReleaseResources(oldCursor);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }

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
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (mCursor != null && !mCursor.isClosed()) {
            onReleaseResources(mCursor);
        }
        mCursor = null;
    }

    protected void onReleaseResources(Cursor c) {
        if (c != null) {
            c.close();
        }
    }
}
