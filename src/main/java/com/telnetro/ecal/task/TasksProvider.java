/*
 * Serves the tasks database as a ContentProvider; UriInfo turns each URI into a table name,
 * selection and arguments. Queries on tasks and tasklists join their list and account rows,
 * qualify bare id columns in the selection, and resolve columns through strict projection maps.
 * Ordinary callers may not write sync columns, and their writes set _dirty. Their deletes of tasks
 * and lists only mark rows as deleted, while links rows are removed at once. Calls with
 * caller_is_syncadapter=true skip these rules and delete rows outright, and each successful write
 * notifies observers and broadcasts TASKS_CHANGED to the app's own package.
 */
package com.telnetro.ecal.task;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.telnetro.ecal.util.UriInfo;

import java.util.Map;

public class TasksProvider extends ContentProvider {

    /**
     * Created in onCreate; every operation, queries included, opens the writable database through
     * it.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Maps each public column name to its qualified expression over the tasks, tasklists and
     * accounts join. An entry with an "as" alias keeps the cursor column named after its key, e.g.
     * task_list_id is read from tasklists._id. A null projection selects every value. With strict
     * mode, any requested column missing here, aliased or not, makes the query throw
     * IllegalArgumentException.
     */
    private static final Map<String, String> TASKS_PROJECTION_MAP = new ArrayMap<String, String>();

    static {
        TASKS_PROJECTION_MAP.put("_id", "tasks." + "_id");

        TASKS_PROJECTION_MAP.put("account_display_name", "accounts." + "name as account_display_name");

        TASKS_PROJECTION_MAP.put("account_name", "accounts." + "account_name");

        TASKS_PROJECTION_MAP.put("account_type", "accounts." + "account_type");

        TASKS_PROJECTION_MAP.put("account_local_deleted", "accounts." + "_deleted as account_local_deleted");

        TASKS_PROJECTION_MAP.put("task_list_title", "tasklists." + "title as task_list_title");

        TASKS_PROJECTION_MAP.put("task_list_deleted", "tasklists." + "_deleted as task_list_deleted");

        TASKS_PROJECTION_MAP.put("_account_id", "tasklists." + "_account_id");

        TASKS_PROJECTION_MAP.put("task_list_color", "tasklists." + "color as task_list_color");

        TASKS_PROJECTION_MAP.put("task_list_id", "tasklists." + "_id as task_list_id");

        TASKS_PROJECTION_MAP.put("_sync_id", "tasks." + "_sync_id");

        TASKS_PROJECTION_MAP.put("completion_date", "tasks." + "completion_date");

        TASKS_PROJECTION_MAP.put("_dirty", "tasks." + "_dirty");

        TASKS_PROJECTION_MAP.put("due_date", "tasks." + "due_date");

        TASKS_PROJECTION_MAP.put("_etag", "tasks." + "_etag");

        TASKS_PROJECTION_MAP.put("hidden", "tasks." + "hidden");

        TASKS_PROJECTION_MAP.put("last_modified", "tasks." + "last_modified");

        TASKS_PROJECTION_MAP.put("_task_deleted", "tasks." + "_deleted as _task_deleted");

        TASKS_PROJECTION_MAP.put("notes", "tasks." + "notes");

        TASKS_PROJECTION_MAP.put("position", "tasks." + "position");

        TASKS_PROJECTION_MAP.put("status", "tasks." + "status");

        TASKS_PROJECTION_MAP.put("title", "tasks." + "title");
    }

    /**
     * Same mapping for task-list queries, which join only the accounts table.
     */
    private static final Map<String, String> TASKLISTS_PROJECTION_MAP = new ArrayMap<String, String>();

    static {
        TASKLISTS_PROJECTION_MAP.put("_id", "tasklists." + "_id");

        TASKLISTS_PROJECTION_MAP.put("account_display_name", "accounts." + "name as account_display_name");

        TASKLISTS_PROJECTION_MAP.put("account_name", "accounts." + "account_name");

        TASKLISTS_PROJECTION_MAP.put("account_type", "accounts." + "account_type");

        TASKLISTS_PROJECTION_MAP.put("account_local_deleted", "accounts." + "_deleted as account_local_deleted");

        TASKLISTS_PROJECTION_MAP.put("_sync_id", "tasklists." + "_sync_id");

        TASKLISTS_PROJECTION_MAP.put("_tasklist_deleted", "tasklists." + "_deleted as _tasklist_deleted");

        TASKLISTS_PROJECTION_MAP.put("_dirty", "tasklists." + "_dirty");

        TASKLISTS_PROJECTION_MAP.put("_account_id", "tasklists." + "_account_id");

        TASKLISTS_PROJECTION_MAP.put("color", "tasklists." + "color");

        TASKLISTS_PROJECTION_MAP.put("_etag", "tasklists." + "_etag");

        TASKLISTS_PROJECTION_MAP.put("last_modified", "tasklists." + "last_modified");

        TASKLISTS_PROJECTION_MAP.put("title", "tasklists." + "title");
    }

    public boolean onCreate() {
        dbHelper = new TaskDatabaseHelper(getContext());
        return true;
    }

    /**
     * When UriInfo derives a non-empty selection from the URI alone it names one row, giving the
     * item MIME type; otherwise it gives the dir type. Both are suffixed with the table name.
     */
    public String getType(Uri uri) {
        UriInfo uriInfo = new UriInfo(uri, null, null);
        return TextUtils.isEmpty(uriInfo.selection) ? "vnd.android.cursor.dir/" + uriInfo.table : "vnd.android.cursor.item/" + uriInfo.table;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (selection != null) {
            // qualify ambiguous column names with their table for the joined queries
            switch ((String) uri.getPathSegments().get(0)) {
                case "tasks":
                    // Each pattern matches a name at the very start or after a space and puts a
                    // leading space before the qualified name, e.g. "_id=? AND task_list_id=?"
                    // becomes " tasks._id=? AND tasklists._id=?".
                    selection = selection.replaceAll("(^_id)|( _id)", " tasks._id").replaceAll("(^_sync_id)|( _sync_id)", " tasks._sync_id").replaceAll("(^task_list_id)|( task_list_id)", " tasklists._id");
                    break;
                case "tasklists":
                    selection = selection.replaceAll("(^_id)|( _id)", " tasklists._id").replaceAll("(^_sync_id)|( _sync_id)", " tasklists._sync_id");
                    break;
                default:
                    break;
            }
        }

        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String tables = uriInfo.table;
        // INNER JOINs return no task whose list is missing and no list whose account is missing.
        if ("tasks".equals(tables)) {
            tables = "tasks INNER JOIN tasklists ON (tasks.task_list_id=tasklists._id) INNER JOIN accounts ON (tasklists._account_id=accounts._id)";
        } else if ("tasklists".equals(tables)) {
            tables = "tasklists INNER JOIN accounts ON (tasklists._account_id=accounts._id)";
        }

        builder.setTables(tables);
        String table = uriInfo.table;
        Map<String, String> projectionMap = null;
        if ("tasks".equals(table)) {
            projectionMap = TasksProvider.TASKS_PROJECTION_MAP;
        } else if ("tasklists".equals(table)) {
            projectionMap = TASKLISTS_PROJECTION_MAP;
        }

        if (projectionMap != null) {
            builder.setProjectionMap(projectionMap);
            // Strict mode rejects projection columns outside the map, even ones already written
            // with an alias.
            builder.setStrict(true);
        }

        String where = uriInfo.selection;
        String[] whereArgs = uriInfo.selectionArgs;
        // A deleted list stays until the sync adapter pushes its deletion: only the sync adapter
        // still sees its tasks.
        if ("tasks".equals(table) && !uri.getBooleanQueryParameter("caller_is_syncadapter", false)) {
            where = DatabaseUtils.concatenateWhere(where, "tasklists._deleted=?");
            whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[]{"0"});
        }

        // Runs on the writable database; the query has no grouping or having clause.
        Cursor cursor = builder.query(this.dbHelper.getWritableDatabase(), projection, where, whereArgs, null, null, sortOrder);
        // Observes this URI and its descendants, so a notifyChange on an item URI such as
        // .../tasks/5 also reaches a cursor opened on .../tasks.
        cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        return cursor;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        UriInfo uriInfo = new UriInfo(uri);
        boolean isSyncAdapter = uri.getBooleanQueryParameter("caller_is_syncadapter", false);
        if (!isSyncAdapter) {
            // Runs before markDirty, because markDirty itself puts _dirty into values and would
            // otherwise be rejected.
            rejectSyncColumns(values);
            markDirty(uriInfo.table, values);
        }

        if ("tasks".equals(uriInfo.table)) {
            boolean hasParent = values.containsKey("parent_id");
            boolean hasTaskList = values.containsKey("task_list_id");
            // Every task row names exactly one of parent_id or task_list_id; both or neither
            // throws before anything is written, for sync adapter calls too.
            if (hasParent && hasTaskList) {
                throw new IllegalArgumentException("Tasks can only have one of PARENT_ID or TASK_LIST_ID");
            }

            if (!hasParent && !hasTaskList) {
                throw new IllegalArgumentException("Tasks must have either a PARENT_ID or a TASK_LIST_ID");
            }
        }

        long rowId = this.dbHelper.getWritableDatabase().insert(uriInfo.table, (String) null, values);
        // SQLiteDatabase.insert returns -1 on failure; then the method returns null and sends no
        // notification.
        if (rowId > 0L) {
            resultUri = ContentUris.withAppendedId(uri, rowId);
            this.notifyChange(resultUri, isSyncAdapter);
        }

        return resultUri;
    }

    /**
     * Throws on the first sync-owned column present; containsKey means even a null value counts.
     */
    private static void rejectSyncColumns(ContentValues values) {
        if (values.containsKey("_sync_id")) {
            throw new IllegalArgumentException("Only syncadapters can write to the column: _sync_id");
        } else if (values.containsKey("_dirty")) {
            throw new IllegalArgumentException("Only syncadapters can write to the column: _dirty");
        } else if (values.containsKey("_deleted")) {
            throw new IllegalArgumentException("Only syncadapters can write to the column: _deleted");
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        int result = 0;

        UriInfo uriInfo = new UriInfo(uri);
        boolean isSync = uri.getBooleanQueryParameter("caller_is_syncadapter", false);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues[] items = valuesArray;
            int count = valuesArray.length;

            for (int i = 0; i < count; ++i) {
                ContentValues values = items[i];
                if (!isSync) {
                    rejectSyncColumns(values);
                    markDirty(uriInfo.table, values);
                }

                if (db.insert(uriInfo.table, (String) null, values) < 0L) {
                    return result;
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        this.notifyChange(uri, isSync);
        return valuesArray.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int kind = 0;
        boolean isSyncAdapter = uri.getBooleanQueryParameter("caller_is_syncadapter", false);
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        boolean isAccounts = "accounts".equals(uriInfo.table);
        int result;
        if (!isSyncAdapter && !isAccounts) {
            // regular callers only mark tasks and task lists as deleted; the sync adapter removes them
            String table = uriInfo.table;
            ContentValues values = new ContentValues();
            switch (table) {
                case "links":
                    kind = 2;
                    break;
                case "tasks":
                    break;
                case "tasklists":
                    kind = 1;
                    break;
                default:
                    kind = -1;
                    break;
            }

            // Kinds 0 and 1 build the same values; the switch only sets them apart from links and
            // unknown tables.
            switch (kind) {
                case 0:
                    values.put("_deleted", 1);
                    values.put("_dirty", 1);
                    break;
                case 1:
                    values.put("_deleted", 1);
                    values.put("_dirty", 1);
                    break;
                case 2:
                    break;
                default:
                    throw new IllegalStateException("Unknown table: " + table);
            }
            // Tasks and lists are only flagged _deleted and _dirty, so their rows stay until a
            // sync adapter deletes them; links rows are removed at once.
            result = kind == 2 ? db.delete(uriInfo.table, uriInfo.selection, uriInfo.selectionArgs) : db.update(uriInfo.table, values, uriInfo.selection, uriInfo.selectionArgs);
        } else {
            // Sync adapter calls, and any delete on accounts, remove rows outright.
            result = db.delete(uriInfo.table, uriInfo.selection, uriInfo.selectionArgs);
        }

        // A delete that matched nothing sends no notification.
        if (result > 0) {
            this.notifyChange(uri, isSyncAdapter);
        }

        return result;
    }

    /**
     * The null check covers a call made before onCreate has set the helper.
     */
    public void shutdown() {
        if (this.dbHelper != null) {
            this.dbHelper.close();
        }

    }

    /**
     * Flags only tasks and tasklists writes; links and any other table leave values unchanged. The
     * caller's ContentValues object is modified in place.
     */
    private static void markDirty(String table, ContentValues values) {
        switch (table) {
            case "tasks":
                values.put("_dirty", 1);
                break;
            case "tasklists":
                values.put("_dirty", 1);
                break;
            case "links":
            default:
                break;
        }

    }

    /**
     * Checks and flags ordinary updates as insert does; returns the count of updated rows and
     * notifies only when it is above 0.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        boolean isSyncAdapter = uri.getBooleanQueryParameter("caller_is_syncadapter", false);
        if (!isSyncAdapter) {
            rejectSyncColumns(values);
            markDirty(uriInfo.table, values);
        }

        int count = this.dbHelper.getWritableDatabase().update(uriInfo.table, values, uriInfo.selection, uriInfo.selectionArgs);
        if (count > 0) {
            this.notifyChange(uri, isSyncAdapter);
        }

        return count;
    }

    private void notifyChange(Uri uri, boolean isSyncAdapter) {
        // syncToNetwork is true only for ordinary callers, so the sync framework may schedule an
        // upload after app edits but not after the adapter's own writes.
        this.getContext().getContentResolver().notifyChange(uri, null, !isSyncAdapter);
        Intent intent = new Intent("com.telnetro.ecal.TASKS_CHANGED");
        // setPackage limits the broadcast to receivers in the app's own package.
        intent.setPackage("com.telnetro.ecal");
        this.getContext().sendBroadcast(intent);
    }
}
