/*
 * Hands each finished query's cursor, null included and whatever the token, to the page's adapter
 * through swapCursor, so the page shows the new rows.
 */
package com.telnetro.ecal.task.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

final class TaskListPageQueryHandler extends AsyncQueryHandler {
    final TaskListPageView view;

    public TaskListPageQueryHandler(TaskListPageView view, ContentResolver contentResolver) {
        super(contentResolver);
        this.view = view;
    }

    @Override
    protected final void onQueryComplete(int i, Object obj, Cursor cursor) {
        TaskListPageView pageView = view;

        pageView.adapter.swapCursor(cursor);
    }
}
