package com.telnetro.ecal.task.ui;

/**
 * Asks for a task list to be edited or deleted.
 */
interface TaskChangeListener {
    void onEditTasklist(TaskListItem taskList);

    void onDeleteTasklist(TaskListItem taskList);
}
