/*
 * Calls the host's onTaskListSelected for one list id on a background thread, then stops the
 * page's swipe-refresh spinner on the UI thread once that call returns.
 */
package com.telnetro.ecal.task.ui;

import android.os.AsyncTask;

final class LoadTaskListTask extends AsyncTask {
    final long listId;
    final TaskListPageView view;

    LoadTaskListTask(TaskListPageView view, long listId) {
        this.view = view;
        this.listId = listId;
    }

    @Override
    protected final Object doInBackground(Object[] arr) {
        view.taskListHost.onTaskListSelected(this.listId);
        return null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        view.swipeRefresh.setRefreshing(false);
    }
}
