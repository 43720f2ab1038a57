/*
 * EditCallback for task editing that reloads the activity's events in every case: when the editor
 * launches, when it is cancelled, and after a TaskEditorDialog for the given task id is shown
 * under the tag task_editor.
 */
package com.telnetro.ecal;

import com.telnetro.ecal.task.ui.TaskEditorDialog;
import com.telnetro.ecal.util.EditCallback;

final class TaskEditorListener implements EditCallback {

    private final EcalActivity activity;

    TaskEditorListener(final EcalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEditorLaunched() {
        activity.reloadEvents();
    }

    @Override
    public void onTaskEdit(long taskId) {
        TaskEditorDialog dialog = TaskEditorDialog.newInstance(taskId);
        dialog.show(activity.getFragmentManager(), "task_editor");
        activity.reloadEvents();
    }

    @Override
    public void onCancelled() {
        activity.reloadEvents();
    }
}
