/*
 * Holds the query arguments for listing accounts: the columns to read, a selection that drops rows
 * whose account_type is LOCAL, and a sort by account type, then account name, then display name.
 */
package com.telnetro.ecal.task;

public final class AccountQuery {
    public static final String[] PROJECTION = new String[]{
            "_deleted",
            "data1",
            "data2",
            "data3",
            "_id",
            "name",
            "account_type",
            "account_name"
    };
    public static String selection = "account_type" + "!=?";
    public static String[] selectionArgs = new String[]{
            "LOCAL"
    };
    public static String sortOrder = "account_type"
            + " ASC, "
            + "account_name"
            + " ASC, "
            + "name"
            + " ASC";
}
