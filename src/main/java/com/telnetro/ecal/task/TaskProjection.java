/*
 * Columns of a task row alone, with none from its list or account.
 */
package com.telnetro.ecal.task;

final class TaskProjection {
    static final String[] PROJECTION = new String[]{
            "_id",
            "status",
            "title",
            "hidden",
            "position",
            "notes",
            "due_date",
            "completion_date"
    };

}
