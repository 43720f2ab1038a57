/*
 * Runs a two-way sync between the local tasks provider (accounts, task lists, tasks and links) and
 * the Google Tasks API. syncAccount finds or creates the account row, then syncAccountWithRetry
 * builds a Tasks client and pages through the remote task lists. Each list goes to syncTaskList,
 * which creates, deletes, pushes or pulls it based on its local flags, then pages its tasks
 * through syncTaskPage and uploads local tasks that have no server id. Server ids seen during
 * paging are gathered into sets, and local synced rows whose ids are missing from those sets are
 * deleted along with their links. Local lists that have no server id are created on the server
 * last, and a 401 while listing task lists triggers a token refresh and another pass.
 */
package com.telnetro.ecal.task;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.telnetro.ecal.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TaskSync {

  /**
   * Shared Jackson JSON factory; syncAccountWithRetry declares a local factory with the same name,
   * which shadows this field inside that method.
   */
  static final com.google.api.client.json.JsonFactory jsonFactory =
      com.google.api.client.json.jackson2.JacksonFactory.getDefaultInstance();

  /**
   * The three sync URIs add caller_is_syncadapter=true to the contract URIs. Every provider call
   * in this class on task lists, tasks and links goes through them.
   */
  static final Uri tasklistsSyncUri =
      TaskListsContract.uri.buildUpon()
          .appendQueryParameter(
              "caller_is_syncadapter", "true")
          .build();

  static final Uri tasksSyncUri =
      TasksContract.uri.buildUpon()
          .appendQueryParameter(
              "caller_is_syncadapter", "true")
          .build();

  static final Uri linksSyncUri =
      LinksContract.uri.buildUpon()
          .appendQueryParameter(
              "caller_is_syncadapter", "true")
          .build();

  /**
   * Syncs the task lists and tasks of the given account with Google Tasks, creating the local
   * account record first if it does not exist yet.
   */
  public static void syncAccount(Context context, Account account) {
    ContentResolver cr = context.getContentResolver();

    // Matches accounts with the given name whose type is not LOCAL. Only the first matching row
    // drives the sync.
    String where = "account_type!=? AND account_name=?";
    String[] selectionArgs = {
      "LOCAL", account.name
    };

    Cursor cursor = cr.query(
        AccountsContract.uri, AccountQuery.PROJECTION, where, selectionArgs, null);

    if (cursor != null) {
      try {
        if (cursor.moveToNext()) {
          // Column 7 is passed as the account name, column 4 as the local account id and column 1
          // as the token argument. These indexes must match AccountQuery.PROJECTION.
          syncAccountWithRetry(
              context,
              cursor.getString(7),
              cursor.getLong(4),
              cursor.getString(1));
        } else {
          // No matching row yet: insert one typed com.google and pass a null token, which sends it
          // down the token-refresh path.
          ContentValues values = new ContentValues();
          values.put("account_name", account.name);
          values.put("account_type", "com.google");
          Uri uri = cr.insert(AccountsContract.uri, values);
          // A null insert result means no row was created, so nothing is synced.
          if (uri != null) {
            long id = ContentUris.parseId(uri);
            syncAccountWithRetry(context, account.name, id, null);
          }
        }
      } catch (SyncException e) {
        // A SyncException from any step ends this sync. It is logged, not rethrown, and the cursor
        // is still closed.
        Log.w("TaskSyncService", "error syncing tasks", e);
      } finally {
        cursor.close();
      }
    }
  }

  /**
   * Each pass builds a fresh client. The counter runs from 0 through 3, so there are at most four
   * passes, and only a 401 while listing task lists leads to another one.
   */
  private static void syncAccountWithRetry(
      Context context, String accountName, long accountId, String tokenOrNull) throws SyncException {
    AttemptCounter attempts = new AttemptCounter();
    for (; attempts.attempts <= 3; attempts.attempts++) {
      // With no token argument, the call only requests a token refresh and returns; no data is
      // synced.
      if (tokenOrNull == null) {
        AuthTokenHelper.refreshAuthToken(context, accountId, accountName);
        return;
      }

      final com.google.api.client.http.javanet.NetHttpTransport transport =
          new com.google.api.client.http.javanet.NetHttpTransport();
      final com.google.api.client.extensions.android.json.AndroidJsonFactory jsonFactory =
          new com.google.api.client.extensions.android.json.AndroidJsonFactory();

      // The access token used is read again for this account on every pass, so a token refreshed
      // after a 401 takes effect on the next pass.
      String token = AuthTokenHelper.getAuthToken(context, accountId);
      final com.google.api.client.googleapis.auth.oauth2.GoogleCredential credentials =
          new com.google.api.client.googleapis.auth.oauth2.GoogleCredential().setAccessToken(token);
      com.google.api.services.tasks.Tasks.Builder builder =
          new com.google.api.services.tasks.Tasks.Builder(transport, jsonFactory, credentials).setApplicationName(
              context.getString(R.string.app_name));
      final com.google.api.services.tasks.Tasks taskService = builder.build();

      try {
        // Collects the server id of each task list kept during paging; deleteRemovedTaskLists
        // compares local lists against it.
        Set<String> remoteTaskListIds = new HashSet<String>();
        try {
          com.google.api.services.tasks.Tasks.Tasklists.List request = taskService.tasklists().list();

          String nextPageToken = null;
          // The first page is fetched before the loop. Each later page is requested with the
          // previous page's token until a page returns none.
          com.google.api.services.tasks.model.TaskLists taskLists = request.execute();
          do {
            syncTaskListPage(taskService, accountId, context, taskLists, remoteTaskListIds);

            nextPageToken = (taskLists == null) ? null : taskLists.getNextPageToken();
            if (nextPageToken != null) {
              request = taskService.tasklists().list();
              request.setPageToken(nextPageToken);
              taskLists = request.execute();
            }
          } while (nextPageToken != null);

        } catch (com.google.api.client.googleapis.json.GoogleJsonResponseException e) {
          // A 401 becomes UnauthorizedException, which the outer catch turns into a token refresh
          // and another pass. Any other HTTP or IO error aborts with SyncException.
          if (e.getStatusCode() == 401) {
            throw new UnauthorizedException(e);
          }
          throw new SyncException(e);
        } catch (IOException e) {
          throw new SyncException(e);
        }

        // Deletion runs only after every page succeeded, because a partial id set would make lists
        // that still exist on the server look removed.
        deleteRemovedTaskLists(context, accountId, remoteTaskListIds);
        // Lists created here have no sync id while deletion runs, so deleteRemovedTaskLists never
        // sees them.
        uploadNewTaskLists(taskService, context, accountId);
      } catch (UnauthorizedException e) {
        Log.i("TaskSync", "Unauthorized; getting a new auth token.", e);
        AuthTokenHelper.refreshStoredAuthToken(context, accountId);
        // continue advances the counter; once the fourth pass ends this way, the loop exits and
        // only logs.
        continue;
      }
      // A pass that finishes without a 401 ends the method.
      return;
    }

    Log.i("TaskSyncHelper", "could not sync account");
  }

  /**
   * Pushes local task lists that have no server id. Rows flagged deleted are dropped locally, and
   * the others are inserted remotely. Each list's local row update and its new tasks' updates are
   * queued into one batch, applied at the end.
   */
  private static void uploadNewTaskLists(
      com.google.api.services.tasks.Tasks taskService, Context context, long accountId) {
    final ContentResolver resolver = context.getContentResolver();
    Cursor cursor = resolver.query(
        tasklistsSyncUri,
        TaskListSummaryProjection.PROJECTION,
        "_account_id=? AND _sync_id IS NULL",
        new String[] {String.valueOf(accountId)}, null);

    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

    while (cursor.moveToNext()) {
      // Indexes follow TaskListSummaryProjection: 0 title, 1 local id, 2 deleted flag.
      long id = cursor.getLong(1);
      boolean deleted = cursor.getInt(2) == 1;

      if (deleted) {
        // A list deleted before it ever reached the server is removed from the database with its
        // tasks and links, with no server call.
        deleteTaskList(context, id);
        continue;
      }

      com.google.api.services.tasks.model.TaskList taskList = new com.google.api.services.tasks.model.TaskList();
      taskList.setTitle(
          cursor.getString(0));

      com.google.api.services.tasks.model.TaskList createdTaskList;
      try {
        createdTaskList = taskService.tasklists().insert(taskList).execute();
        ContentValues values = taskListValues(createdTaskList);
        // The row is matched by _id because its _sync_id is still null. The update stores the
        // server id and etag and clears _dirty.
        operations.add(
            ContentProviderOperation.newUpdate(tasklistsSyncUri)
                .withSelection("_id=?", new String[] {String.valueOf(id)})
                .withValues(values)
                .build());

        // All tasks of a newly created list lack sync ids, so they are uploaded into it. Their
        // updates join the same batch, and the null argument skips id tracking.
        uploadNewTasks(resolver, taskService, createdTaskList.getId(), id, operations, null);

      } catch (IOException e) {
        // On failure the row keeps a null sync id, so the query picks it up again on the next
        // sync.
        Log.e("TaskSyncService", "error creating new tasklist on server", e);
      }
    }
    cursor.close();

    try {
      // The batch is applied once, after the cursor is closed, even when empty. Failures are only
      // logged.
      resolver.applyBatch(TasksAuthority.authorityUri.getAuthority(), operations);
    } catch (RemoteException e) {
      Log.w("TaskSyncService", "Error saving new task lists", e);
    } catch (OperationApplicationException e) {
      Log.w("TaskSyncService", "Error saving new task lists", e);
    }
  }

  /**
   * Zero means no date: 0 gives null, which leaves the field unset on the server object, while
   * 5000 gives a DateTime 5000 ms after the epoch.
   */
  private static com.google.api.client.util.DateTime toDateTime(long timestamp) {
    return timestamp == 0 ? null : new com.google.api.client.util.DateTime(timestamp);
  }

  /**
   * Creates on the server each local task of one list that has no sync id. A local update for each
   * created task is queued into the caller's operations list, and the caller applies it.
   */
  private static void uploadNewTasks(
      ContentResolver resolver,
      com.google.api.services.tasks.Tasks taskService,
      String remoteTaskListId,
      long taskListId,
      List<ContentProviderOperation> operations,
      Set<String> syncedIds) {
    Cursor cursor = resolver.query(
        tasksSyncUri,
        TaskProjection.PROJECTION,
        "task_list_id=? AND _sync_id IS NULL",
        new String[] {String.valueOf(taskListId)}, null);

    while (cursor.moveToNext()) {
      // Indexes follow TaskProjection: 0 id, 1 status, 2 title, 5 notes, 6 due, 7 completion.
      long id = cursor.getLong(0);
      com.google.api.services.tasks.model.Task newTask =
              new com.google.api.services.tasks.model.Task();

      newTask.setNotes(
          cursor.getString(5));
      newTask.setCompleted(toDateTime(
          cursor.getLong(7)));
      newTask.setDue(
          toDateTime(cursor.getLong(6)));
      newTask.setTitle(
          cursor.getString(2));
      // Any status other than completed is sent as needsAction with no completion date; a null
      // status also becomes needsAction.
      String status = cursor.getString(1);
      if (!"completed".equals(status)) {
        status = "needsAction";
        newTask.setCompleted(null);
      }
      newTask.setStatus(status);

      com.google.api.services.tasks.model.Task createdTask;
      try {
        createdTask = taskService.tasks().insert(remoteTaskListId, newTask).execute();
        ContentValues values = taskValues(createdTask, taskListId);
        operations.add(
            ContentProviderOperation.newUpdate(tasksSyncUri)
                .withSelection("_id=?", new String[] {String.valueOf(id)})
                .withValues(values)
                .build());

        // When a set is given, it gains the new server id, so deleteRemovedTasks does not remove
        // the freshly linked row once the batch is applied.
        if (syncedIds != null) {
          syncedIds.add(createdTask.getId());
        }
      } catch (IOException e) {
        // A failed insert queues no update and leaves the row unsynced; the loop moves on to the
        // next task.
        Log.e("TaskSyncService", "error syncing task to server", e);
      }
    }
    cursor.close();
  }

  /**
   * Maps server id to local _id for each already-synced task list of the account. ArrayMap allows
   * the index-based loop in deleteRemovedTaskLists.
   */
  private static android.support.v4.util.ArrayMap<String, Long> getSyncIdMap(
      Context context, long accountId) {
    ContentResolver resolver = context.getContentResolver();

    Cursor cursor = resolver.query(
        tasklistsSyncUri,
        new String[] {"_sync_id", "_id"},
        "_account_id=? AND _sync_id IS NOT NULL",
        new String[] {String.valueOf(accountId)}, null);

    android.support.v4.util.ArrayMap<String, Long> result = new android.support.v4.util.ArrayMap<String, Long>();
    try {
      while (cursor.moveToNext()) {
        result.put(cursor.getString(0), cursor.getLong(1));
      }
    } finally {
      cursor.close();
    }
    return result;
  }

  /**
   * Returns the local ids of all tasks in a list, synced or not, so their links can be deleted one
   * task at a time.
   */
  private static Set<Long> getLocalTaskIds(Context context, long taskListId) {
    ContentResolver resolver = context.getContentResolver();

    Cursor cursor = resolver.query(
        tasksSyncUri,
        new String[] {"_id"},
        "task_list_id=?",
        new String[] {String.valueOf(taskListId)}, null);

    Set<Long> result = new HashSet<Long>();
    try {
      while (cursor.moveToNext()) {
        result.add(cursor.getLong(0));
      }
    } finally {
      cursor.close();
    }
    return result;
  }

  /**
   * Deletes local synced lists whose server ids were not seen in this sync. Example: local map
   * {a:1, b:2} and seen ids {a} leave {b:2}, so list 2's links, tasks and row are queued for
   * deletion.
   */
  private static void deleteRemovedTaskLists(Context context, long accountId,
      Set<String> syncIds) {
    android.support.v4.util.ArrayMap<String, Long> result = getSyncIdMap(context, accountId);

    for (String syncId : syncIds) {
      result.remove(syncId);
    }

    int size = result.size();
    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    // Links are deleted by task id, so the task ids are read now, before the batch removes those
    // tasks.
    for (int i = 0; i < size; i++) {
      long taskListId = result.valueAt(i);
      for (long taskId : getLocalTaskIds(context, taskListId)) {
        operations.add(
            ContentProviderOperation.newDelete(linksSyncUri)
                .withSelection("task_id=?", new String[]{String.valueOf(taskId)})
                .build()
        );
      }
      operations.add(
          ContentProviderOperation.newDelete(tasksSyncUri)
              .withSelection("task_list_id=?", new String[]{String.valueOf(taskListId)})
              .build());
      operations.add(
          ContentProviderOperation.newDelete(tasklistsSyncUri)
              .withSelection("_id=?", new String[]{String.valueOf(taskListId)})
              .build());
    }

    // All deletes go into one batch, applied even when empty. On failure this is only logged and
    // the local rows remain.
    try {
      context.getContentResolver().applyBatch(
          TasksAuthority.authorityUri.getAuthority(), operations);
    } catch (OperationApplicationException e) {
      Log.w("TaskSyncService", "error applying batch delete", e);
    } catch (RemoteException e) {
      Log.w("TaskSyncService", "error applying batch delete", e);
    }
  }

  /**
   * Passes each task list in one page to syncTaskList. A page whose item list is null does
   * nothing, and a SyncException from one list stops the rest.
   */
  private static void syncTaskListPage(com.google.api.services.tasks.Tasks taskService,
      long accountId, Context context, com.google.api.services.tasks.model.TaskLists feed, Set<String> syncIds)
      throws SyncException {
    List<com.google.api.services.tasks.model.TaskList> taskLists = feed.getItems();
    if (taskLists != null) {
      int size = taskLists.size();
      for (int i = 0; i < size; i++) {
        com.google.api.services.tasks.model.TaskList taskList = taskLists.get(i);
        syncTaskList(taskService, context, accountId, taskList, syncIds);
      }
    }
  }

  /**
   * Builds row values from a server list: _dirty cleared, the server timestamp in millis (0 when
   * absent), etag, id and title. The insert path adds _account_id and color itself.
   */
  private static ContentValues taskListValues(com.google.api.services.tasks.model.TaskList entry) {
    ContentValues values = new ContentValues();
    values.put("_dirty", 0);
    com.google.api.client.util.DateTime updated = entry.getUpdated();
    values.put("last_modified", updated == null ? 0 : updated.getValue());
    values.put("_etag", entry.getEtag());
    values.put("_sync_id", entry.getId());
    values.put("title", entry.getTitle());

    return values;
  }

  /**
   * Builds task row values from a server task with _dirty cleared. It expects getUpdated to be
   * set, because it reads its value without a check.
   */
  private static ContentValues taskValues(com.google.api.services.tasks.model.Task task, long taskListId) {
    ContentValues values = new ContentValues();

    values.put("_sync_id", task.getId());
    values.put("_dirty", 0);
    values.put("last_modified", task.getUpdated().getValue());
    values.put("_etag", task.getEtag());
    values.put("status", task.getStatus());
    // 1 when the task is deleted or hidden on the server
    values.put("hidden", Boolean.TRUE.equals(task.getDeleted())
            || Boolean.TRUE.equals(task.getHidden()) ? 1 : 0);
    values.put("position", task.getPosition());
    values.put("title", task.getTitle());
    values.put("notes", task.getNotes());
    com.google.api.client.util.DateTime due = task.getDue();
    // Absent dates are written as SQL NULL, so a date cleared on the server is cleared locally as
    // well.
    if (due == null) {
      values.putNull("due_date");
    } else {
      values.put("due_date", due.getValue());
    }
    com.google.api.client.util.DateTime completed = task.getCompleted();
    if (completed == null) {
      values.putNull("completion_date");
    } else {
      values.put("completion_date", completed.getValue());
    }
    String parent = task.getParent();
    // A subtask stores its parent's server id in parent_id. Only a top-level task gets
    // task_list_id from this method.
    if (parent != null) {
      values.put("parent_id", parent);
    } else {
      values.put("task_list_id", taskListId);
    }
    values.put("notes", task.getNotes());
    return values;
  }

  /**
   * Reconciles one server list with the local row that has the same sync id and account. A missing
   * row is inserted, a row flagged deleted is deleted on the server and locally, and a dirty row
   * pushes its local title. Otherwise a newer server timestamp overwrites the row. Lists that
   * survive then have their tasks synced. Returns the same syncIds set it was given.
   */
  private static Set<String> syncTaskList(
      com.google.api.services.tasks.Tasks taskService, Context context, long accountId,
      com.google.api.services.tasks.model.TaskList taskList, Set<String> syncIds) throws SyncException {
    ContentResolver resolver = context.getContentResolver();
    String syncId = taskList.getId();
    String[] selectionArgs = {syncId, String.valueOf(accountId)};
    Cursor cursor = context.getContentResolver().query(
        tasklistsSyncUri,
        TaskListFullProjection.PROJECTION,
        "_sync_id=? AND _account_id=?",
        selectionArgs, null);

    boolean create = !cursor.moveToNext();
    // Indexes follow TaskListFullProjection: 1 deleted, 2 last modified, 3 dirty, 6 title, 7 local
    // id. A new list starts at -1 until the insert returns its id.
    long id = create ? -1 : cursor.getLong(7);
    boolean deleteRequired =
        !create && cursor.getInt(1) == 1;
    boolean updateRequired = !create && (cursor.getInt(3) == 1);

    if (create) {
      ContentValues values = taskListValues(taskList);
      values.put("_account_id", accountId);
      // New lists get a fixed default color.
      values.put("color", -48060);
      Uri uri = resolver.insert(tasklistsSyncUri, values);
      // Long.MIN_VALUE marks a failed insert, which skips task syncing below.
      id = (uri == null) ? Long.MIN_VALUE : ContentUris.parseId(uri);
    } else if (deleteRequired) {
      try {
        taskService.tasklists().delete(syncId).execute();
        // The local delete follows only a successful server delete. On failure the row keeps its
        // deleted flag and is tried again on the next sync.
        deleteTaskList(context, id);
      } catch (IOException e) {
        Log.w("TaskSyncService", "error deleting task list", e);
      }
    } else if (updateRequired) {
      // The local title wins. The server's response is written back to refresh the etag and
      // timestamp and to clear _dirty.
      taskList.setTitle(cursor.getString(6));
      try {
        taskList = taskService.tasklists().update(syncId, taskList).execute();
        ContentValues values = taskListValues(taskList);
        resolver.update(tasklistsSyncUri, values, "_id=?", new String[]{String.valueOf(id)});
      } catch (IOException e) {
        Log.e("TaskSyncService", "error updating tasklist", e);
      }
    } else {
      long lastUpdated = cursor.getLong(2);

      // Pulls only when the server time is strictly newer. For example, local 1000 with server
      // 1500 overwrites the row, and equal values change nothing.
      if (lastUpdated < taskList.getUpdated().getValue()) {
        ContentValues values = taskListValues(taskList);
        resolver.update(tasklistsSyncUri, values, "_id=?", new String[]{String.valueOf(id)});
      }
    }
    cursor.close();

    // Deleted lists and failed inserts stop here, so their server id is not recorded and their
    // tasks are not fetched.
    if (!deleteRequired && id != Long.MIN_VALUE) {
      syncIds.add(syncId);
      Set<String> remoteTaskIds = new HashSet<String>();
      try {
        com.google.api.services.tasks.Tasks.TasksOperations.List request =
            taskService.tasks().list(taskList.getId());

        String nextPageToken = null;
        com.google.api.services.tasks.model.Tasks feed = null;
        do {
          // Each iteration fetches a page, then rebuilds the request with that page's next token;
          // a page with no token ends paging.
          feed = request.execute();
          syncTaskPage(taskService, context, id, taskList, feed, remoteTaskIds);

          nextPageToken = (feed == null) ? null : feed.getNextPageToken();
          if (nextPageToken != null) {
            request = taskService.tasks().list(taskList.getId());
            request.setPageToken(nextPageToken);
          }
        } while (nextPageToken != null);
      } catch (IOException e) {
        // A task fetch error aborts the whole account sync, which also skips
        // deleteRemovedTaskLists for this run.
        throw new SyncException(e);
      }

      ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
      ContentResolver bulkResolver = context.getContentResolver();
      // Local tasks without sync ids are uploaded after the pull, so their new server ids join
      // remoteTaskIds.
      uploadNewTasks(bulkResolver, taskService, taskList.getId(), id, operations, remoteTaskIds);
      try {
        bulkResolver.applyBatch(TasksAuthority.authorityUri.getAuthority(), operations);
      } catch (RemoteException e) {
        Log.w("TaskSyncService", "error creating new tasks", e);
      } catch (OperationApplicationException e) {
        Log.w("TaskSyncService", "error creating new tasks", e);
      }

      // Runs after the upload batch, so newly linked rows are already in the map and are matched
      // by remoteTaskIds.
      deleteRemovedTasks(context, id, remoteTaskIds);
    }

    return syncIds;
  }

  /**
   * Applies one page of server tasks to a local list. It inserts unknown tasks, pushes local
   * deletions and edits, or pulls newer server data, and it records the server ids it sees into
   * syncIds.
   */
  private static void syncTaskPage(
      com.google.api.services.tasks.Tasks taskService,
      Context context, long taskListId, com.google.api.services.tasks.model.TaskList taskList, com.google.api.services.tasks.model.Tasks feed,
      Set<String> syncIds) {
    List<com.google.api.services.tasks.model.Task> tasks = feed.getItems();
    int size = tasks == null ? 0 : tasks.size();
    for (int j = 0; j < size; j++) {
      com.google.api.services.tasks.model.Task task = tasks.get(j);

      String remoteTaskListId = taskList.getId();
      ContentResolver resolver = context.getContentResolver();
      String taskId = task.getId();
      String[] selectionArgs = new String[] {taskId, String.valueOf(taskListId)};
      Cursor cursor = context.getContentResolver().query(
          tasksSyncUri,
          TaskFullProjection.PROJECTION,
          "_sync_id=? AND task_list_id=?",
          selectionArgs, null);
      // Matches by server id within this local list only.
      boolean create = !cursor.moveToNext();
      boolean deleteRequired = false;

      if (create) {
        ContentValues values = taskValues(task, taskListId);
        resolver.insert(tasksSyncUri, values);
      } else {
        // Indexes follow TaskFullProjection: 1 deleted, 2 last modified, 3 dirty, 4 local id, 5
        // title, 6 notes, 7 completion, 8 due, 12 status.
        deleteRequired = cursor.getInt(1) == 1;
        boolean updateRequired = cursor.getInt(3) == 1;
        long localId = cursor.getLong(4);

        if (deleteRequired) {
          try {
            taskService.tasks().delete(remoteTaskListId, taskId).execute();
            ContentResolver resolver1 = context.getContentResolver();
            // After the server delete succeeds, links go first and then the task row, both by
            // local id. An error leaves both in place.
            resolver1.delete(
                linksSyncUri,
                "task_id=?",
                new String[]{ String.valueOf(localId)}
            );
            resolver1.delete(
                tasksSyncUri,
                "_id=?",
                new String[]{ String.valueOf(localId)}
            );
          } catch (IOException e) {
            Log.e("TaskSyncService", "error deleting deleted task", e);
          }
        } else if (updateRequired) {
          String title = cursor.getString(5);
          long dueDate = cursor.getLong(8);
          long completionDate = cursor.getLong(7);
          String notes = cursor.getString(6);
          String status = cursor.getString(12);

          // Zero dates become null so the server field is cleared. A status other than completed
          // is sent as needsAction with no completion date.
          com.google.api.client.util.DateTime completed =
              (completionDate == 0) ? null : new com.google.api.client.util.DateTime(completionDate);
          com.google.api.client.util.DateTime due =
              (dueDate == 0) ? null : new com.google.api.client.util.DateTime(dueDate);
          if (!"completed".equals(status)) {
            status = "needsAction";
            completed = null;
          }
          // The fetched server task is edited in place, so fields not set here keep their server
          // values in the update.
          task.setTitle(title);
          task.setCompleted(completed);
          task.setDue(due);
          task.setStatus(status);
          task.setNotes(notes);

          try {
            com.google.api.services.tasks.model.Task updatedTask =
                taskService.tasks().update(remoteTaskListId, taskId, task).execute();
            // The server's response replaces the local row and clears _dirty. If the call fails,
            // nothing is written and the row stays dirty.
            ContentValues values = taskValues(updatedTask, taskListId);
            resolver.update(tasksSyncUri, values, "_id=?", new String[]{String.valueOf(localId)});
          } catch (IOException e) {
          }
        } else {
          long lastUpdated = cursor.getLong(2);
          // Pulls only when the server's updated time is strictly later than the stored one.
          if (lastUpdated < task.getUpdated().getValue()) {
            ContentValues values = taskValues(task, taskListId);
            resolver.update(tasksSyncUri, values, "_id=?", new String[]{String.valueOf(localId)});
          }
        }
      }
      cursor.close();

      if (!deleteRequired) {
        syncIds.add(taskId);
      }
      syncIds.add(task.getId());
    }
  }

  /**
   * Maps server id to local _id for the synced tasks of one local list; syncTaskList reads it
   * after its upload batch.
   */
  private static android.support.v4.util.ArrayMap<String, Long> getTaskSyncIds(
      Context context, long taskListId) {
    ContentResolver resolver = context.getContentResolver();

    Cursor cursor = resolver.query(
        tasksSyncUri,
        new String[] {"_sync_id", "_id"},
        "task_list_id=? AND _sync_id IS NOT NULL",
        new String[] {String.valueOf(taskListId)}, null);

    android.support.v4.util.ArrayMap<String, Long> result = new android.support.v4.util.ArrayMap<String, Long>();
    try {
      while (cursor.moveToNext()) {
        result.put(cursor.getString(0), cursor.getLong(1));
      }
    } finally {
      cursor.close();
    }
    return result;
  }

  /**
   * Deletes local synced tasks of a list whose server ids were not seen. For example, local {x:5,
   * y:6} with seen ids {x} queues link and task deletes for row 6.
   */
  private static void deleteRemovedTasks(Context context, long taskListId,
      Set<String> syncIds) {
    android.support.v4.util.ArrayMap<String, Long> result = getTaskSyncIds(context, taskListId);

    for (String remoteTaskId : syncIds) {
      result.remove(remoteTaskId);
    }

    // Need to remove the remaining ids.
    int size = result.size();
    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    for (int i = 0; i < size; i++) {
      long id = result.valueAt(i);
      // Each task's links are deleted before the task itself, within the same batch.
      operations.add(
          ContentProviderOperation.newDelete(linksSyncUri)
              .withSelection("task_id=?", new String[]{String.valueOf(id)})
              .build()
      );
      operations.add(
          ContentProviderOperation.newDelete(tasksSyncUri)
              .withSelection("_id=?", new String[]{String.valueOf(id)})
              .build()
      );
    }

    ContentResolver cr = context.getContentResolver();

    try {
      // Failures are only logged, and the stale rows remain.
      cr.applyBatch(TasksAuthority.authorityUri.getAuthority(), operations);
    } catch(OperationApplicationException e) {
      Log.w("TaskSyncService", "error applying batch delete", e);
    } catch (RemoteException e) {
      Log.w("TaskSyncService", "error applying batch delete", e);
    }
  }

  /**
   * Removes a list with its tasks and their links directly through the database helper, bypassing
   * the provider. Links go first because their subquery reads the tasks that the next statement
   * deletes.
   */
  private static void deleteTaskList(Context context, long id) {
    TaskDatabaseHelper helper = new TaskDatabaseHelper(context);
    try {
      SQLiteDatabase db = helper.getWritableDatabase();

      db.execSQL("DELETE FROM links WHERE task_id in " +
          " (select _id from tasks WHERE task_list_id=?);", new String[] {String.valueOf(id)});
      db.delete("tasks", "task_list_id=?", new String[] {String.valueOf(id)});
      db.delete("tasklists", "_id=?", new String[] {String.valueOf(id)});
    } finally {
      // The helper is closed even if a statement fails.
      helper.close();
    }
  }
}
