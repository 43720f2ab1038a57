/*
 * Shows each account with its task lists and lets the user add, edit or delete lists and turn on
 * sync. onActivityCreated starts an account query through ListsQueryHandler. readAccounts turns
 * that answer into the accounts field, and a second query then fetches the task lists, which
 * showLists draws under each account header. A content observer on the whole tasks authority
 * reruns this chain on any change. onAuthRequired makes a missing account row and asks for a token
 * in the background, and starts a consent screen when Google returns one.
 */
package com.telnetro.ecal.task.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.telnetro.ecal.R;
import com.telnetro.ecal.task.AccountQuery;
import com.telnetro.ecal.task.AccountsContract;
import com.telnetro.ecal.task.AuthTokenHelper;
import com.telnetro.ecal.task.TaskListsContract;
import com.telnetro.ecal.task.TasksAuthority;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The manage-lists screen of the tasks screen: each account with its sync switch and its task
 * lists, whose menu edits or deletes them, and a button for a new list.
 */
public final class ManageListsFragment extends Fragment implements TaskChangeListener, ListSelectionListener, View.OnClickListener {
    private ViewGroup listsView;
    private ListsQueryHandler queryHandler;
    private ContentObserver observer;
    /**
     * Each finished account query replaces this list as a whole; showLists reads it, so it must be
     * filled before the task-list cursor arrives.
     */
    List<AccountItem> accounts = new ArrayList<>();

    /**
     * Reads the rows of an AccountQuery.PROJECTION cursor, leaving out deleted accounts, then adds
     * each Google account of the device that has no row yet. The cursor is closed.
     */
    static List<AccountItem> readAccounts(ArrayList<AccountItem> accounts, Cursor cursor, AccountManager accountManager) {
        // A modifiable copy, so that matched device accounts can be taken out and only the
        // unmatched ones remain for the second loop.
        List<Account> deviceAccounts = new ArrayList<>(Arrays.asList(accountManager.getAccountsByType("com.google")));
        while (cursor.moveToNext()) {
            // Column 0 is the deleted flag; a value of 1 drops the row.
            if (cursor.getInt(0) == 1) {
                continue;
            }
            AccountItem item = new AccountItem();
            item.created = true;
            item.authToken = cursor.getString(1);
            item.id = cursor.getLong(4);
            item.type = cursor.getString(6);
            item.name = cursor.getString(7);
            // Pairs the row with the device account of the same type and name; when nothing
            // matches, account stays null.
            for (Account account : deviceAccounts) {
                if (account.type.equals(item.type) && account.name.equals(item.name)) {
                    item.account = account;
                }
            }
            // When nothing matched this removes null, which leaves the list unchanged.
            deviceAccounts.remove(item.account);
            accounts.add(item);
        }
        cursor.close();
        // Example: with rows for a and b and device accounts a and c, a is created with its device
        // account, b is created with none, and c is added here uncreated with id -1.
        for (Account account : deviceAccounts) {
            AccountItem item = new AccountItem();
            // An id of -1 and created left false keep showLists from giving this account any list.
            item.id = -1L;
            item.name = account.name;
            item.type = account.type;
            item.account = account;
            accounts.add(item);
        }
        return accounts;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_lists, container, false);
        listsView = (ViewGroup) view.findViewById(R.id.tasks_list);
        view.findViewById(R.id.add_event_button).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler must exist before the observer can fire and before queryAccounts is called
        // below.
        queryHandler = new ListsQueryHandler(this, getActivity().getContentResolver());
        // A Handler made here is bound to the main thread, so onChange and the requery run there.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                queryAccounts();
            }
        };
        // Passing true also reports changes to any URI below the authority, such as single lists
        // or accounts.
        getActivity().getContentResolver().registerContentObserver(TasksAuthority.authorityUri, true, observer);
        queryAccounts();
    }

    @Override
    public final void onStart() {
        super.onStart();
        ((TaskActivity) getActivity()).setDetailMode(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so the observer stops starting queries
        // once the fragment is destroyed.
        getActivity().getContentResolver().unregisterContentObserver(observer);
        ((TaskActivity) getActivity()).setDetailMode(false);
    }

    final void queryAccounts() {
        // The AccountManager rides along as the cookie and reaches readAccounts in onQueryComplete
        // under token 0.
        queryHandler.startQuery(0, AccountManager.get(getActivity()), AccountsContract.uri, AccountQuery.PROJECTION, null, null, AccountQuery.sortOrder);
    }

    /**
     * One header for each account, followed by its lists, or by the "no list" text.
     */
    final void showLists(Cursor tasklists) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The views are rebuilt from scratch each time, so repeated queries never duplicate rows.
        listsView.removeAllViews();
        for (AccountItem account : accounts) {
            TasksListHeaderView header = (TasksListHeaderView) inflater.inflate(R.layout.list_item_tasklist_manage_header, listsView, false);
            header.taskListCallback = account;
            header.setAuthListener(this);
            header.accountView.setText(account.name);
            // Only Google accounts get a sync switch.
            header.accountSwitch.setVisibility("com.google".equals(account.type) ? View.VISIBLE : View.GONE);
            // switchChecked is true only while the switch is being set from stored state, not by
            // the user.
            header.switchChecked = true;
            // The switch is on only when there is a device account, a non-empty stored token and
            // automatic sync for the tasks authority.
            header.accountSwitch.setChecked(account.account != null && !TextUtils.isEmpty(account.authToken)
                    && ContentResolver.getSyncAutomatically(account.account, TasksAuthority.authorityUri.getAuthority()));
            header.switchChecked = false;
            listsView.addView(header);

            boolean noList = true;
            // Columns follow AccountListProjection: 0 list id, 2 account id, 3 title, 4 color.
            for (tasklists.moveToPosition(-1); tasklists.moveToNext(); ) {
                // The same cursor is rewound and scanned in full for each account, so cost grows
                // with accounts times lists; uncreated accounts never match.
                if (account.created && tasklists.getLong(2) == account.id) {
                    TasksListItemView item = (TasksListItemView) inflater.inflate(R.layout.list_item_tasklist_manage, listsView, false);
                    item.tasklist = new TaskListItem(tasklists.getLong(0), tasklists.getString(3), tasklists.getInt(4));
                    item.titleView.setText(item.tasklist.title);
                    // The OR sets the alpha byte to opaque, so 0x3366CC becomes 0xFF3366CC.
                    item.colorView.setBackgroundColor(0xFF000000 | item.tasklist.color);
                    item.setTaskListActionListener(this);
                    listsView.addView(item);
                    noList = false;
                }
            }
            header.noListView.setVisibility(noList ? View.VISIBLE : View.GONE);
        }
        // The task-list cursor is closed here once every account is drawn; readAccounts closes the
        // account cursor.
        tasklists.close();
    }

    @Override
    public final void onClick(View v) {
        TaskListDialog.newInstance().show(getFragmentManager(), "add_task_list");
    }

    @Override
    public final void onEditTasklist(TaskListItem taskList) {
        TaskListEditorDialog.newInstance(taskList.id).show(getFragmentManager(), "tasklist_editor");
    }

    @Override
    public final void onDeleteTasklist(TaskListItem taskList) {
        // Nothing is done when the delete completes; the screen is redrawn only when the content
        // observer fires.
        queryHandler.startDelete(0, null, ContentUris.withAppendedId(TaskListsContract.uri, taskList.id), null, null);
    }

    /**
     * Asks for a token off the main thread, making the account's row first if it has none; with a
     * token the account syncs automatically. A consent screen that Google asks for is shown.
     */
    @Override
    public final void onAuthRequired(final AccountItem item) {
        // The application context outlives the fragment, which may be detached before the
        // background work ends.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... params) {
                // A device account without a row gets one first, because the token request takes
                // the row id.
                if (!item.created) {
                    ContentValues values = new ContentValues();
                    values.put("account_name", item.name);
                    values.put("account_type", item.type);
                    values.put("name", item.name);
                    // parseId reads the new row's id from the URI that insert returns.
                    item.id = ContentUris.parseId(context.getContentResolver().insert(AccountsContract.uri, values));
                    item.created = true;
                }
                try {
                    // Sync is turned on only when the helper reports success.
                    if (AuthTokenHelper.requestAuthTokenWithDialog(context, item.id, item.name)) {
                        ContentResolver.setSyncAutomatically(item.account, TasksAuthority.authorityUri.getAuthority(), true);
                    }
                } catch (Exception e) {
                    // Google's consent screen comes as the exception's intent and is passed on to
                    // onPostExecute; any other exception is thrown again.
                    if (e instanceof UserRecoverableAuthException) {
                        return ((UserRecoverableAuthException) e).getIntent();
                    }
                    throw e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Intent consent) {
                Activity activity = getActivity();
                // Nothing is started once the fragment has left its activity.
                if (consent != null && activity != null) {
                    startActivityForResult(consent, 1);
                }
            }
        }.execute();
    }

    /**
     * Reads the accounts (token 0), then the task lists (token 1), and shows them.
     */
    private static final class ListsQueryHandler extends AsyncQueryHandler {
        final ManageListsFragment fragment;

        ListsQueryHandler(ManageListsFragment fragment, ContentResolver resolver) {
            super(resolver);
            this.fragment = fragment;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor == null) {
                return;
            }
            // A detached fragment gets nothing drawn, but the cursor is still closed.
            if (fragment.getActivity() == null) {
                cursor.close();
            } else if (token == 0) {
                fragment.accounts = readAccounts(new ArrayList<AccountItem>(), cursor, (AccountManager) cookie);
                // Leaves out lists of deleted accounts and deleted lists, sorted by title; this
                // answer comes back under token 1.
                startQuery(1, null, TaskListsContract.uri, AccountListProjection.PROJECTION, "account_local_deleted!=1 AND _tasklist_deleted!=1", null, "title ASC");
            } else {
                fragment.showLists(cursor);
            }
        }
    }
}
