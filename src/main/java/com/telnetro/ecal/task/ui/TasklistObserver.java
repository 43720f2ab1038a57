package com.telnetro.ecal.task.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Queries the task lists of the tasks screen again whenever they change.
 */
final class TasklistObserver extends ContentObserver {
    final TaskActivity activity;

    TasklistObserver(TaskActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        activity.queryTasklists();
    }
}
