/*
 * Saves a task's checked state to the tasks provider when its checkbox changes. It uses an
 * asynchronous update, sent through the view's taskDeleteHandler, of the row whose _id is the
 * view's taskId.
 */
package com.telnetro.ecal.task.ui;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.CompoundButton;

import com.telnetro.ecal.task.TasksContract;

final class TaskCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final TaskView view;

    TaskCheckedChangeListener(TaskView taskView) {
        this.view = taskView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        TaskView taskView = this.view;
        // TaskListAdapter.bindView holds completed at true while it calls setChecked, so changes
        // made during binding are not written back.
        if (!taskView.completed) {
            String str;
            if (z) {
                str = "completed";
            } else {
                str = "needsAction";
            }
            Uri uri = TasksContract.uri;
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", str);
            taskView.taskDeleteHandler.startUpdate(0, null, uri, contentValues, "_id=?", new String[]{String.valueOf(taskView.taskId)});
        }
    }
}
