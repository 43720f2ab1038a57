/*
 * Spinner listener for TaskActivity. When the chosen list differs from the current one, it stores
 * the new list, passes its id to every page view and saves it as "last_tasklist_id" in default
 * shared preferences.
 */
package com.telnetro.ecal.task.ui;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

final class TaskListSelectionListener implements AdapterView.OnItemSelectedListener {
    final TaskActivity activity;

    TaskListSelectionListener(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        TaskActivity myActivity = activity;

        // Despite the variable name, this holds the task-list id of the chosen row.
        long taskId = ((TaskListItem) myActivity.taskListAdapter.getItem(position)).id;

        // Selecting the list that is already current does nothing, so page views are not reset and
        // preferences are not rewritten.
        if (myActivity.selectedTasklistId != taskId) {

            myActivity.selectedTasklistId = taskId;

            for (int i = 0, count = myActivity.pageViews.size(); i < count; i++) {
                Task control = myActivity.pageViews.get(i);

                control.setTasklistId(taskId);
            }

            PreferenceManager.getDefaultSharedPreferences(myActivity).edit().putLong("last_tasklist_id", taskId).apply();
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
