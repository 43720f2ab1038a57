package com.telnetro.ecal.task.ui;

/**
 * Callbacks for a task page added, removed and shown, and for task-list selection.
 */
interface TaskEventListener {
    void onTaskAdded(final Task task);

    void onTaskRemoved(final Task task);

    void onTaskListSelected(final long taskListId);

    void onTaskShown(final Task task);

    boolean hasPendingChanges();
}
