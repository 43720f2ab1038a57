/*
 * Lists the task columns read from the joined task query. account_name, task_list_color and
 * task_list_title are not task columns; the tasks projection map in TasksProvider resolves them
 * from the accounts and tasklists tables.
 */
package com.telnetro.ecal.task;

public final class TaskFullProjection {
    public static final String[] PROJECTION = new String[]{
            "_account_id",
            "_task_deleted",
            "last_modified",
            "_dirty",
            "_id",
            "title",
            "notes",
            "completion_date",
            "due_date",
            "hidden",
            "position",
            "task_list_id",
            "status",
            "account_name",
            "task_list_color",
            "_sync_id",
            "task_list_title"
    };
}
