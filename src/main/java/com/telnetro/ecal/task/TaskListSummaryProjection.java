/*
 * Smallest task-list column set: title, id and deleted flag.
 */
package com.telnetro.ecal.task;

final class TaskListSummaryProjection {
    static final String[] PROJECTION = new String[]{
            "title",
            "_id",
            "_tasklist_deleted"
    };
}
