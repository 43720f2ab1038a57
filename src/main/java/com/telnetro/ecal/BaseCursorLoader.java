package com.telnetro.ecal;

import android.annotation.TargetApi;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

/**
 * Loader that queries the content resolver with the public uri, projection, selection and
 * sortOrder fields, and turns the cursor into T on the background thread.
 */
public abstract class BaseCursorLoader<T> extends AsyncTaskLoader<T> {

    @Override
    public T loadInBackground() {
        final Cursor cursor = queryCursor();
        return buildResult(cursor);
    }

    /**
     * The cancel check and the creation of the signal share the lock with cancelLoadInBackground,
     * so a cancel cannot fall between them unseen.
     */
    private Cursor queryCursor() {
        if (Build.VERSION.SDK_INT >= 16) {
            synchronized (this) {
                if (isLoadInBackgroundCanceled()) {
                    throw new OperationCanceledException();
                }
                cancellationSignal = new CancellationSignal();
            }
        }

        final Cursor cursor;
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs,
                        sortOrder, cancellationSignal);
            } else {
                cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs,
                        sortOrder);
            }
            // If filling the window or registering the observer throws, the cursor is closed
            // before rethrowing so it does not leak.
            if (cursor != null) {
                try {
                    // Ensure the cursor window is filled.
                    cursor.getCount();
                    cursor.registerContentObserver(contentObserver);
                } catch (RuntimeException ex) {
                    cursor.close();
                    throw ex;
                }
            }
        } finally {
            // Cleared under the same lock, so a late cancel never reaches the signal of a query
            // that has already finished.
            synchronized (this) {
                cancellationSignal = null;
            }
        }
        return cursor;
    }

    /**
     * Called on the background thread; cursor is null when the provider returns none.
     */
    public abstract T buildResult(final Cursor cursor);

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    public Uri uri;
    public String[] projection;
    public String selection;
    String[] selectionArgs;
    public String sortOrder;

    T data;

    final Loader<T>.ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();
    CancellationSignal cancellationSignal;

    /* Runs on the UI thread */
    @Override
    public void deliverResult(final T data) {
        // A result that arrives after reset is dropped and not cached.
        if (isReset()) {
            // An async query came in while the loader is stopped
            return;
        }
        this.data = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    public BaseCursorLoader(Context context) {
        super(context);
    }

    /**
     * Starts an asynchronous load of the data. When the result is ready the
     * callbacks will be called on the UI thread. If a previous load has been
     * completed and is still valid the result may be passed to the callbacks
     * immediately.
     * <p>
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        // Cached data is delivered again at once; a new load starts only if content changed while
        // stopped or nothing is cached yet.
        if (data != null) {
            deliverResult(data);
        }

        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(final T data) {

    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Cleared after stopping, so the next start always triggers a fresh load.
        this.data = null;
    }
}
