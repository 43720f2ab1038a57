/*
 * Holds nine column names for an account and task-list query; a cursor built from it exposes them
 * at indexes 0 to 8.
 */
package com.telnetro.ecal.task.ui;

final class AccountListProjection {
    public static final String[] PROJECTION = new String[]{
            "_id",
            "account_display_name",
            "_account_id",
            "title",
            "color",
            "account_local_deleted",
            "_tasklist_deleted",
            "account_name",
            "account_type"
    };
}
