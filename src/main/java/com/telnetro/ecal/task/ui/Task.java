package com.telnetro.ecal.task.ui;

/**
 * A part of the tasks screen that shows the tasks of the selected list (-1 for all lists).
 */
interface Task {
    void setTasklistId(long tasklistId);
}
