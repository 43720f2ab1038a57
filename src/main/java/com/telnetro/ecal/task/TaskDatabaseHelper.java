package com.telnetro.ecal.task;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.telnetro.ecal.R;

public final class TaskDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only for looking up the resource title of the seeded list in onCreate.
     */
    private final Context context;

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;

    // Database file name
    private static final String DATABASE_PATH = "Tasks.db";

    public TaskDatabaseHelper(Context context) {
        // A null cursor factory selects the default cursor; the version constant decides when
        // onUpgrade or onDowngrade run.
        super(context, DATABASE_PATH, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Not used.
    }

    /**
     * This callback exists only from API 16, so older releases never reach it and rely on onOpen
     * for the same setting.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are routed to onUpgrade, whose body is empty, so a version change in either
        // direction keeps the existing tables and data.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && !db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema and seed rows commit together. If any statement throws,
        // setTransactionSuccessful is never reached and endTransaction in the finally block rolls
        // everything back, so no half-built database is left.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "data1 TEXT, data2 TEXT, data3 TEXT, " +
                    "name TEXT, account_type TEXT NOT NULL, account_name TEXT, _deleted INTEGER NOT NULL DEFAULT 0, " +
                    "UNIQUE (account_type,account_name) " +
                    ");");
            // add account
            ContentValues account = new ContentValues();
            account.put("name", "e-CAL");
            account.put("account_type", "LOCAL");
            account.put("account_name", "e-CAL");
            account.put("_deleted", 0);
            // The new row id becomes the owner of the seeded list below, and on an empty table it
            // is 1. UNIQUE(account_type, account_name) means a second LOCAL e-CAL row would be
            // rejected.
            long tasksAccountId = db.insert("accounts", null, account);
            // create task lists table
            db.execSQL("CREATE TABLE tasklists (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "_account_id INTEGER NOT NULL, _sync_id TEXT, _dirty INTEGER NOT NULL DEFAULT 0, " +
                    "color INTEGER, title TEXT, _etag TEXT, last_modified INTEGER, _deleted INTEGER NOT NULL DEFAULT 0,  " +
                    "FOREIGN KEY (_account_id) REFERENCES accounts (_id)" +
                    ");");
            // add task list
            account.clear();
            // The same ContentValues is reused after clear(), so no account column carries over
            // into the tasklists insert.
            account.put("_account_id", tasksAccountId);
            // This literal has its top bit set, so as a Java int it is negative and is stored as
            // that signed integer.
            account.put("color", 0xFF00BE9C);
            account.put("_deleted", 0);
            try {
                //noinspection ResourceType
                account.put("title", context.getString(R.string.tasks_my_tasks));
            } catch (UnsupportedOperationException ignore) {
                // Fallback title used when the Context cannot supply resources.
                account.put("title", "My tasks");
            }
            db.insert("tasklists", null, account);

            // create tasks table
            db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "_sync_id TEXT, _deleted INTEGER NOT NULL DEFAULT 0, _etag TEXT , _dirty INTEGER NOT NULL DEFAULT 0, " +
                    "title TEXT NOT NULL , last_modified INTEGER , " +
                    "task_list_id INTEGER , parent_id INTEGER, " +
                    "status TEXT NOT NULL DEFAULT 'needsAction', completion_date INTEGER , due_date INTEGER , " +
                    "hidden INTEGER NOT NULL DEFAULT 0, notes TEXT , position TEXT ,  " +
                    "FOREIGN KEY (parent_id) REFERENCES tasks (_id),  " +
                    "FOREIGN KEY (task_list_id) REFERENCES tasklists (_id)" +
                    ");");
            // Each link row points at one task through task_id; with enforcement on, task_id must
            // name an existing task or be null.
            db.execSQL("CREATE TABLE links (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "description TEXT , link TEXT , type TEXT , task_id INTEGER,  " +
                    "FOREIGN KEY (task_id) REFERENCES tasks (_id)" +
                    ");");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
