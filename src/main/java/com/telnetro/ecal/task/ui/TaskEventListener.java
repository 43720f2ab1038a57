package com.telnetro.ecal.task.ui;

/**
 * Callbacks for task additions, changes, removals and task-list selection.
 */
interface TaskEventListener {
    void onTaskAdded(final Task task);

    void onTaskChanged(final Task task);

    void onTaskListSelected(final long taskListId);

    void onTaskRemoved(final Task task);

    boolean hasPendingChanges();
}
