/*
 * Hosts the tasks screen: a toolbar spinner offers an All tasks entry followed by task lists
 * grouped under account headers, and the chosen list id is handed to each task page when it is
 * shown. queryTasklists starts the task-list query through TaskActivityQueryHandler, and
 * updateTasklists takes a task-list cursor, rebuilds the spinner items and selects the stored
 * list. Pages report themselves through onTaskAdded, onTaskRemoved and onTaskShown. detailMode
 * switches the toolbar between spinner and title and makes Up pop the back stack; leaving detail
 * mode chooses the empty-state or main fragment again.
 */
package com.telnetro.ecal.task.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.FragmentTransaction;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.telnetro.ecal.BaseActivity;
import com.telnetro.ecal.NavigationDrawerFragment;
import com.telnetro.ecal.R;
import com.telnetro.ecal.task.TaskListsContract;
import com.telnetro.ecal.task.TaskSync;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends BaseActivity implements TaskEventListener {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it watches task-list changes for
     * the whole life of the activity.
     */
    private ContentObserver tasklistObserver;
    private Handler handler;

    private NavigationDrawerFragment navigationDrawerFragment;
    TaskListSpinnerAdapter taskListAdapter;

    Spinner tasklistSpinner;
    TaskActivityQueryHandler queryHandler;
    /**
     * Long.MIN_VALUE means nothing is chosen yet; -1 is the id of the All tasks entry that
     * updateTasklists puts first.
     */
    long selectedTasklistId = Long.MIN_VALUE;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Pages currently attached to a window, kept current by onTaskAdded and onTaskRemoved.
     */
    List<Task> pageViews = new ArrayList<>();

    /**
     * True while a task detail is shown; read by the spinner helpers, onCreateOptionsMenu,
     * onOptionsItemSelected and updateTasklists.
     */
    boolean detailMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tasklistSpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        // Runs before drawerToggle exists, which is why both spinner helpers check it for null
        // before touching the indicator.
        showToolbarSpinner();

        if (savedInstanceState != null) {
            // A saved instance state takes priority over the stored preference, so a rotation
            // keeps the selection this instance had.
            selectedTasklistId = savedInstanceState.getLong("selected_tasklist_id", Long.MIN_VALUE);
        } else {
            selectedTasklistId = PreferenceManager.getDefaultSharedPreferences(this).getLong("last_tasklist_id", Long.MIN_VALUE);
        }

        handler = new Handler();
        tasklistObserver = new TasklistObserver(this, handler);
        // The true flag makes changes to URIs below TaskListsContract.uri notify the observer as
        // well.
        getContentResolver().registerContentObserver(TaskListsContract.uri, true, tasklistObserver);

        queryHandler = new TaskActivityQueryHandler(this, getContentResolver());

        navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.attachDrawer((DrawerLayout) findViewById(R.id.drawer_layout));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both description resource ids are 0; here the toggle is only used to show or hide the
        // drawer indicator.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                0,
                0
        );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (navigationDrawerFragment.isDrawerOpen()) {
            hideToolbarSpinner();
            // Returning false keeps the menu hidden while the drawer is open.
            return false;
        } else {
            if (detailMode) {
                hideToolbarSpinner();
            } else {
                showToolbarSpinner();
            }

            return super.onCreateOptionsMenu(menu);
        }
    }

    private void showToolbarSpinner() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }

        tasklistSpinner.setVisibility(View.VISIBLE);
        if (drawerToggle != null) drawerToggle.setDrawerIndicatorEnabled(!detailMode);
    }

    private void hideToolbarSpinner() {
        tasklistSpinner.setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        if (drawerToggle != null) drawerToggle.setDrawerIndicatorEnabled(!detailMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is checked under both the framework id and the app id for home. Only in detail mode
        // does it pop the back stack instead of going to the superclass.
        if (detailMode && (item.getItemId() == android.R.id.home || item.getItemId() == R.id.home)) {
            //there is only one item in the backstack
            getFragmentManager().popBackStack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(tasklistObserver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putLong("selected_tasklist_id", selectedTasklistId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        queryTasklists();
        // A null or empty adapter means there are no task lists to show, so the empty-state
        // fragment is used.
        if (taskListAdapter == null || taskListAdapter.getCount() == 0) {
            showNoTasklistsFragment();
        } else {
            showTasksMainFragment();
        }
    }

    @Override
    public void onBackPressed() {
        if (navigationDrawerFragment.isDrawerOpen()) {
            // Back first closes an open drawer and only otherwise leaves the screen.
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final void showNoTasklistsFragment() {
        NoTasklistsFragment emptyFragment = (NoTasklistsFragment) getFragmentManager().findFragmentByTag("no_tasklists_fragment");
        TasksFragment mainFragment = (TasksFragment) getFragmentManager().findFragmentByTag("tasks_main_fragment");
        // Acts only when the empty-state fragment is absent, so repeated calls never stack copies.
        // The main fragment is removed in the same transaction, so the container holds only one of
        // the two.
        if (emptyFragment == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (mainFragment != null) {
                fragmentTransaction.remove(mainFragment);
            }
            fragmentTransaction.add(R.id.fragment_container, new NoTasklistsFragment(), "no_tasklists_fragment");
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // state has been saved, at the cost of losing this change if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    final void showTasksMainFragment() {
        TasksFragment mainFragment = (TasksFragment) getFragmentManager().findFragmentByTag("tasks_main_fragment");
        // Mirror of showNoTasklistsFragment: it swaps the empty-state fragment for the main one,
        // with a fade, and only when the main one is not already added.
        if (mainFragment == null) {
            NoTasklistsFragment emptyFragment = (NoTasklistsFragment) getFragmentManager().findFragmentByTag("no_tasklists_fragment");
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (emptyFragment != null) {
                fragmentTransaction.remove(emptyFragment);
            }
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            fragmentTransaction.add(R.id.fragment_container, new TasksFragment(), "tasks_main_fragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    final void updateTasklists(Cursor tasklistCursor) {
        TaskListSpinnerAdapter adapter = taskListAdapter;
        // Rebuilding is skipped when the same cursor comes in again; the old cursor is closed only
        // after the adapter points at the new one.
        if (adapter.cursor != tasklistCursor) {
            adapter.items.clear();
            Cursor oldCursor = adapter.cursor;
            adapter.cursor = tasklistCursor;
            if (oldCursor != null) {
                oldCursor.close();
            }
            if (tasklistCursor != null) {
                long previousAccountId = Long.MIN_VALUE;
                // Synthetic All tasks entry with id -1 and the app's main color, added before any
                // row.
                adapter.items.add(new TaskListItem(-1L, adapter.context.getString(R.string.all_tasks),
                        adapter.context.getResources().getColor(R.color.main)));
                // Rows arrive sorted by account (see queryTasklists), so a header is added
                // whenever the account id differs from the previous row's. Example: rows for
                // accounts 5, 5, 9 give All tasks, header 5, list, list, header 9, list.
                while (tasklistCursor.moveToNext()) {
                    long accountId = tasklistCursor.getLong(2);
                    if (accountId != previousAccountId) {
                        // Header entry for each new account
                        String accountName = tasklistCursor.getString(1);
                        if (accountName == null) {
                            // Column 1 falls back to column 7 when the account has no name.
                            accountName = tasklistCursor.getString(7);
                        }
                        adapter.items.add(new TaskListHeader(accountName, accountId));
                    }
                    // Columns 0 to 4 follow AccountListProjection.PROJECTION: list id, account
                    // name, account id, title, color.
                    String title = tasklistCursor.getString(3);
                    int color = tasklistCursor.getInt(4);
                    long tasklistId = tasklistCursor.getLong(0);
                    adapter.items.add(new TaskListItem(tasklistId, title, color));
                    previousAccountId = accountId;
                }
            }
            adapter.notifyDataSetChanged();
        }

        // Position of the selected tasklist, or of the first tasklist if it is not found
        int selectedIndex = -1;
        int firstTasklistIndex = -1;
        int size = taskListAdapter.items.size();
        // When the All tasks entry sits at index 0, the fallback is that entry; for example, a
        // stored id 42 that no longer exists selects index 0. With no items at all, selectedIndex
        // stays -1.
        for (int i = 0; i < size; i++) {
            Object item = taskListAdapter.items.get(i);
            if (item instanceof TaskListItem) {
                if (((TaskListItem) item).id == selectedTasklistId) {
                    selectedIndex = i;
                    break;
                }
                if (firstTasklistIndex == -1) {
                    firstTasklistIndex = i;
                }
            }
        }
        if (selectedIndex == -1) {
            selectedIndex = firstTasklistIndex;
        }

        // hasPendingChanges is true only while the drawer is closed; the false argument selects
        // without animation.
        if (!detailMode && hasPendingChanges()) {
            // Don't process tasklist changes if its currently not visible
            tasklistSpinner.setSelection(selectedIndex, false);
        }
    }

    final void queryTasklists() {
        // Uses token 0 and a null cookie. Deleted accounts and deleted lists are excluded, and
        // sorting by account first keeps each account's lists together, which the header grouping
        // in updateTasklists needs.
        queryHandler.startQuery(
                0,
                null,
                TaskListsContract.uri,
                AccountListProjection.PROJECTION,
                "account_local_deleted!=1 AND _tasklist_deleted!=1",
                null,
                "account_display_name ASC, account_name ASC, title ASC"
        );

    }

    @Override
    public final void onTaskAdded(Task view) {
        pageViews.add(view);
    }

    @Override
    public final void onTaskRemoved(Task view) {
        pageViews.remove(view);
    }

    @Override
    public final void onTaskShown(Task view) {
        // A page shown before any selection receives Long.MIN_VALUE, which
        // TaskListPageView.setTasklistId stores without querying.
        view.setTasklistId(selectedTasklistId);
    }

    final void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
        if (detailMode) {
            hideToolbarSpinner();
        } else {
            showToolbarSpinner();
            // During a configuration change the fragment choice is skipped, because the recreated
            // activity makes it again in onStart.
            if (!isChangingConfigurations()) {
                if (taskListAdapter.getCount() == 0) {
                    showNoTasklistsFragment();
                } else {
                    showTasksMainFragment();
                }
            }
        }
    }

    @Override
    public final boolean hasPendingChanges() {
        // True exactly when the drawer is closed; updateTasklists uses it to decide whether to
        // move the spinner selection.
        return !navigationDrawerFragment.isDrawerOpen();
    }

    @Override
    public final void onTaskListSelected(long tasklistId) {
        // Runs on the calling thread and reads only the account name of the chosen list; when no
        // row matches, the method returns before any sync.
        Cursor cursor = getContentResolver().query(
                TaskListsContract.uri,
                new String[]{"account_name"},
                "_id=?",
                new String[] { String.valueOf(tasklistId) },
                null
        );

        String email;
        try {
            if (cursor.moveToNext()) {
                email = cursor.getString(0);
            } else{
                return;
            }
        } finally {
            // The cursor is closed on both the found and the not-found path.
            cursor.close();
        }

        syncAccountByName(email);
    }

    public final void syncAccountByName(String email) {
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        Account accountToSync = null;
        for (Account account : accounts) {
            // TextUtils.equals treats two nulls as equal. Only the first match is synced, and a
            // name that matches no Google account starts no sync.
            if ("com.google".equals(account.type) && TextUtils.equals(email, account.name)) {
                accountToSync = account;
                break;
            }
        }
        if (accountToSync != null) {
            TaskSync.syncAccount(this, accountToSync);
        }

    }

}
