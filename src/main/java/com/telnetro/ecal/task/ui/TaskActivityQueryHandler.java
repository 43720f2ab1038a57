/*
 * Receives task-list query results for TaskActivity and decides which fragment the activity shows.
 * On the first result it builds the spinner adapter and installs the selection listener. In detail
 * mode it only refreshes the lists. Otherwise it shows the main tasks fragment when the cursor has
 * rows, or the no-tasklists fragment when it is null or empty, then refreshes. The token and
 * cookie are ignored.
 */
package com.telnetro.ecal.task.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

final class TaskActivityQueryHandler extends AsyncQueryHandler {
    final TaskActivity activity;

    public TaskActivityQueryHandler(final TaskActivity activity, final ContentResolver cr) {
        super(cr);
        this.activity = activity;
    }

    @Override
    protected final void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
        TaskActivity myActivity = activity;

        if (myActivity.taskListAdapter == null) {
            // The action bar's themed context is used so that the spinner rows match the action
            // bar styling.
            Context context = myActivity.getSupportActionBar().getThemedContext();

            myActivity.taskListAdapter = new TaskListSpinnerAdapter(context);
            myActivity.tasklistSpinner.setAdapter(myActivity.taskListAdapter);
            myActivity.tasklistSpinner.setOnItemSelectedListener(new TaskListSelectionListener(myActivity));
        }

        if (myActivity.detailMode) {
            // In detail mode the current fragment stays in place, even when there are no lists.
            myActivity.updateTasklists(cursor);
        } else if (cursor != null && cursor.getCount() != 0) {
            myActivity.showTasksMainFragment();
            myActivity.updateTasklists(cursor);
        } else {
            myActivity.showNoTasklistsFragment();
            myActivity.updateTasklists(cursor);
        }
    }
}
