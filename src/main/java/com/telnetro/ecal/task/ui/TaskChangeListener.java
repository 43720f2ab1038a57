package com.telnetro.ecal.task.ui;

/**
 * Reports task items being added or removed.
 */
interface TaskChangeListener {
    void onTaskAdded(TaskItem taskItem);

    void onTaskRemoved(TaskItem taskItem);
}
