/*
 * Runs the tasks sync adapter end to end under Robolectric against the Google Tasks API, with a
 * second client reading and writing the server directly. A local account, list and task are
 * inserted through the content providers, and a list with one task is created on the server. Syncs
 * must then merge both ways, carry on after the stored token is invalidated, and push a completion
 * and a deletion. Each sync goes through the sync adapter service via StandIns.sync. The account
 * is added to the shadow AccountManager before each test.
 */
package com.telnetro.ecal.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.telnetro.ecal.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskSyncTest {
    private static final String EMAIL = "ann@example.com";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Account account = new Account(EMAIL, "com.google");

    @Before
    public void setUp() {
        StandIns.register();
        // The sync below is requested for this account, so it must be known to AccountManager
        // first.
        shadowOf(AccountManager.get(context)).addAccount(account);
    }

    /** Another device of the same user, talking to the server directly. */
    private Tasks server() throws Exception {
        // Builds a fresh client on every call, authorised with a token fetched from GoogleAuthUtil
        // for AuthTokenHelper.AUTH_TOKEN_TYPE.
        return new Tasks.Builder(new NetHttpTransport(), new AndroidJsonFactory(),
                new GoogleCredential().setAccessToken(GoogleAuthUtil.getToken(context, EMAIL, AuthTokenHelper.AUTH_TOKEN_TYPE)))
                .setApplicationName("test").build();
    }

    /** A sync as the system runs it: through the binder of the app's sync adapter service. */
    private void sync() throws Exception {
        StandIns.sync(TasksSyncAdapterService.class, "com.telnetro.ecal.tasks", account, 60);
    }

    private List<String> localTasks() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(TasksContract.uri, new String[]{"title", "task_list_title", "status", "_task_deleted"},
                "_task_deleted=0", null, null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(0) + "@" + c.getString(1) + ":" + c.getString(2));
            }
        }
        Collections.sort(titles);
        return titles;
    }

    private List<String> serverTasks(String listId) throws Exception {
        List<String> titles = new ArrayList<>();
        List<Task> items = server().tasks().list(listId).execute().getItems();
        // A null items list is treated as empty, so a list with no tasks yields [].
        for (Task task : items == null ? new ArrayList<Task>() : items) {
            titles.add(task.getTitle() + ":" + task.getStatus());
        }
        return titles;
    }

    @Test
    public void syncsTasksBothWays() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("account_name", EMAIL);
        values.put("account_type", "com.google");
        values.put("name", EMAIL);
        // Insert order matters: the account row's id links the task list, and the list's id links
        // the task.
        long accountId = ContentUris.parseId(resolver.insert(AccountsContract.uri, values));
        values = new ContentValues();
        values.put("_account_id", accountId);
        values.put("title", "Home");
        values.put("color", -48060);
        long listId = ContentUris.parseId(resolver.insert(TaskListsContract.uri, values));
        values = new ContentValues();
        values.put("task_list_id", listId);
        values.put("title", "Buy milk");
        values.put("status", "needsAction");
        long taskId = ContentUris.parseId(resolver.insert(TasksContract.uri, values));

        TaskList work = server().tasklists().insert(new TaskList().setTitle("Work")).execute();
        server().tasks().insert(work.getId(), new Task().setTitle("Write report")).execute();

        // The first sync only fetches the token; the second one syncs.
        sync();
        sync();
        // Both the local task and the server's task now sit locally under their list titles, so
        // the download half worked.
        assertEquals("[Buy milk@Home:needsAction, Write report@Work:needsAction]", localTasks().toString());
        String homeId = null;
        // The server assigns list ids, so the uploaded Home list is found by its title; homeId
        // stays null if no list has that title.
        for (TaskList list : server().tasklists().list().execute().getItems()) {
            if (list.getTitle().equals("Home")) {
                homeId = list.getId();
            }
        }
        // The local Home list and its task were uploaded in the same sync.
        assertEquals("[Buy milk:needsAction]", serverTasks(homeId).toString());

        // A refused token is replaced and the sync tried again; a tick and a delete go up.
        server().tasks().insert(homeId, new Task().setTitle("Call Bob")).execute();
        // Invalidates the token the app stored for this local account id, so the next sync starts
        // with a token the server will refuse.
        GoogleAuthUtil.invalidateToken(context, AuthTokenHelper.getAuthToken(context, accountId));
        values = new ContentValues();
        values.put("status", "completed");
        resolver.update(ContentUris.withAppendedId(TasksContract.uri, taskId), values, null, null);
        sync();
        // One sync both uploads the completed status and downloads the task added on the server.
        assertEquals("[Buy milk:completed, Call Bob:needsAction]", serverTasks(homeId).toString());
        // contains, not equals, because localTasks also lists the other list's task.
        assertTrue(localTasks().contains("Call Bob@Home:needsAction"));

        resolver.delete(ContentUris.withAppendedId(TasksContract.uri, taskId), null, null);
        sync();
        // Deleting through the provider and syncing removes the task from the server, leaving only
        // the server-added one.
        assertEquals("[Call Bob:needsAction]", serverTasks(homeId).toString());
    }
}
