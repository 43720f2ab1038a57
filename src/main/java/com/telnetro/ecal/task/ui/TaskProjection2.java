/*
 * Task columns in the order TaskListAdapter reads them, indexes 0 to 6 as marked; _task_deleted at
 * 7 is not read there.
 */
package com.telnetro.ecal.task.ui;

final class TaskProjection2 {
    public static final String[] PROJECTION = new String[] {
            "status", // 0
            "_id", // 1
            "title", // 2
            "notes", // 3
            "due_date", // 4
            "account_name", // 5
            "task_list_color", // 6
            "_task_deleted" // 7
    };
}
