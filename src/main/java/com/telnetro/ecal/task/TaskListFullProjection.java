/*
 * Full column set for task-list rows, including the deleted flag, dirty marker, etag and color.
 */
package com.telnetro.ecal.task;

final class TaskListFullProjection {
    static final String[] PROJECTION = new String[]{
            "_account_id",
            "_tasklist_deleted",
            "last_modified",
            "_dirty",
            "color",
            "_etag",
            "title",
            "_id"
    };
}
