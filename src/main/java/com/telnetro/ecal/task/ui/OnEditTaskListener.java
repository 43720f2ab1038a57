package com.telnetro.ecal.task.ui;

/**
 * Opens the editor for a task.
 */
interface OnEditTaskListener {
    void onEditTask(long taskId);
}
