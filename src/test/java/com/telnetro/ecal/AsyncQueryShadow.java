package com.telnetro.ecal;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAsyncQueryHandler;

/**
 * AsyncQueryHandler as on a device: the operation and its callback come after the main thread's
 * current work, where Robolectric's own shadow runs them at once, inside the start call (before a
 * fragment that starts a query in onCreate has its views, say). robolectric.properties names it.
 */
@Implements(AsyncQueryHandler.class)
public class AsyncQueryShadow extends ShadowAsyncQueryHandler {

    private void later(Runnable operation) {
        new Handler(Looper.getMainLooper()).post(operation);
    }

    @Implementation
    @Override
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        later(() -> super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy));
    }

    @Implementation
    @Override
    protected void startInsert(int token, Object cookie, Uri uri, ContentValues initialValues) {
        later(() -> super.startInsert(token, cookie, uri, initialValues));
    }

    @Implementation
    @Override
    protected void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        later(() -> super.startUpdate(token, cookie, uri, values, selection, selectionArgs));
    }

    @Implementation
    @Override
    protected void startDelete(int token, Object cookie, Uri uri, String selection, String[] selectionArgs) {
        later(() -> super.startDelete(token, cookie, uri, selection, selectionArgs));
    }
}
