/*
 * Reloads the page's tasks on any content change. The one-argument onChange forwards to the
 * two-argument form, so both paths reach reloadTasks and the Uri is not used.
 */
package com.telnetro.ecal.task.ui;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

final class TaskListObserver extends ContentObserver {
    final TaskListPageView view;

    TaskListObserver(TaskListPageView view, Handler handler) {
        super(handler);
        this.view = view;
    }

    @Override
    public final void onChange(boolean z) {
        onChange(z, null);
    }

    @Override
    public final void onChange(boolean z, Uri uri) {
        this.view.reloadTasks();
    }
}
