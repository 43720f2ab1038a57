/*
 * Column order for the task-row query; TaskEditorQueryHandler reads columns 0 to 5 by index in
 * exactly this order.
 */
package com.telnetro.ecal.task.ui;

final class TaskProjection {
    public static final String[] PROJECTION = new String[]{"title", "notes", "due_date", "task_list_title", "task_list_id", "status"};
}
