/*
 * Drives the tasks screen under Robolectric through its views, popup menus and dialog fragments,
 * with a Google account registered beside the local one. Helpers click through the add-task,
 * manage-lists and new-list dialogs. After each step they idle the main looper, so that queued
 * work such as fragment transactions has run before the next lookup. The tests cover the ALL, TO
 * DO and DONE pages, and creating, editing and deleting lists in the list manager's detail mode.
 * They also turn on sync for the Google account, then pull to refresh to upload a new list.
 */
package com.telnetro.ecal.task.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.services.tasks.Tasks;
import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {
    private ActivityController<TaskActivity> controller;
    private TaskActivity activity;

    @Before
    public void setUp() {
        StandIns.register();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
        // setup() runs the activity through create, start and resume, so its views exist before
        // the first idle.
        controller = Robolectric.buildActivity(TaskActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper; fragments shown and work posted by clicks
        // take effect only then.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> T fragment(String tag) {
        // An unchecked cast to whatever the caller assigns: an unknown tag gives null, and a wrong
        // type throws ClassCastException where the result is used.
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private TaskListPageView page(int type) {
        // Takes the pager child at the type's index, so 0, 1 and 2 are the ALL, TO DO and DONE
        // pages used by the tests.
        return (TaskListPageView) ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(type);
    }

    /** The rows of a page of the ALL, TO DO and DONE tabs. */
    private List<TaskView> rows(int type) {
        ListView list = (ListView) page(type).findViewById(R.id.task_list);
        // A ListView creates its row views only during layout, so it is measured and laid out
        // before its children are read; rows that layout did not create are not returned.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        List<TaskView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((TaskView) list.getChildAt(i));
        }
        return rows;
    }

    private String titles(int type) {
        List<String> titles = new ArrayList<>();
        for (TaskView row : rows(type)) {
            titles.add(row.nameView.getText().toString());
        }
        return titles.toString();
    }

    private String spinner() {
        Spinner spinner = (Spinner) activity.findViewById(R.id.toolbar_spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Reads each dropdown view, not the selected view, so every entry's label is listed,
            // account entries included.
            items.add(((TextView) spinner.getAdapter().getDropDownView(i, null, spinner)).getText().toString());
        }
        return items.toString();
    }

    private void clickMenu(PopupMenu menu, int index) {
        // Calls the menu's click listener directly with the item at that position, as a tap on the
        // shown popup would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(index));
        idle();
    }

    private void addTask(String title) {
        activity.findViewById(R.id.add_event_button).performClick();
        idle();
        // The add button shows the add_task dialog only after idling, so the fragment can be found
        // only then.
        DialogFragment add = fragment("add_task");
        ((EditText) add.getView().findViewById(R.id.tasks_title)).setText(title);
        add.getView().findViewById(R.id.tasks_ok).performClick();
        idle();
    }

    private ManageListsFragment manageLists() {
        shadowOf(activity).clickMenuItem(R.id.action_tasks_lists);
        idle();
        return fragment("manage_lists");
    }

    private void newList(ManageListsFragment manage, int account, String title) {
        manage.getView().findViewById(R.id.add_event_button).performClick();
        idle();
        TaskListDialog dialog = fragment("add_task_list");
        dialog.getView().findViewById(R.id.tasks_list_account_spinner).performClick();
        // The account popup's item index picks the account: these tests use 0 for the local
        // account and 1 for the Google one.
        clickMenu(ShadowPopupMenu.getLatestPopupMenu(), account);
        ((EditText) dialog.getView().findViewById(R.id.tasks_list_title_edit)).setText(title);
        dialog.getView().findViewById(R.id.tasks_list_color_spinner).performClick();
        idle();
        ColorPickerDialog picker = fragment("tasklist_color_picker");
        // Grid position 1 is the colour the next line expects to be labelled Blue.
        shadowOf((GridView) picker.getView()).performItemClick(1);
        idle();
        assertEquals("Blue", ((TextView) dialog.getView().findViewById(R.id.tasks_list_color_spinner)).getText().toString());
        dialog.getView().findViewById(R.id.tasks_ok).performClick();
        idle();
    }

    private List<View> manageRows(ManageListsFragment manage) {
        // The manage-lists container's children are read as laid out, with one header row per
        // account followed by that account's list rows.
        ViewGroup lists = (ViewGroup) manage.getView().findViewById(R.id.tasks_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < lists.getChildCount(); i++) {
            rows.add(lists.getChildAt(i));
        }
        return rows;
    }

    @Test
    public void tasksScreenAddsTicksEditsAndDeletesTasks() {
        // The spinner shows an all-tasks entry, then each account followed by its lists.
        assertEquals("[All tasks, e-CAL, My tasks]", spinner());
        addTask("Buy milk");
        assertEquals("[Buy milk]", titles(0));
        assertEquals("[Buy milk]", titles(1));
        assertEquals("[]", titles(2));

        // Ticking moves the task from TO DO to DONE while it stays on ALL.
        rows(1).get(0).completeToggle.performClick();
        idle();
        assertEquals("[]", titles(1));
        assertEquals("[Buy milk]", titles(2));

        rows(2).get(0).contentView.performClick();
        idle();
        // Tapping a row's content opens the task editor under the task_editor tag.
        assertNotNull(fragment("task_editor"));
        ((DialogFragment) fragment("task_editor")).dismiss();

        rows(0).get(0).moreView.performClick();
        // Item 1 of a task's more menu deletes it, so ALL becomes empty.
        clickMenu(ShadowPopupMenu.getLatestPopupMenu(), 1);
        assertEquals("[]", titles(0));
    }

    @Test
    public void manageListsMakesEditsAndDeletesLists() {
        addTask("Buy milk");
        ManageListsFragment manage = manageLists();
        // Opening manage lists enters detail mode, which hides the toolbar spinner.
        assertTrue(activity.detailMode);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_spinner).getVisibility());
        newList(manage, 0, "Work");
        List<View> rows = manageRows(manage);
        assertEquals("e-CAL", ((TasksListHeaderView) rows.get(0)).accountView.getText().toString());
        assertEquals("My tasks", ((TasksListItemView) rows.get(1)).titleView.getText().toString());
        assertEquals("Work", ((TasksListItemView) rows.get(2)).titleView.getText().toString());

        rows.get(2).findViewById(R.id.more_view).performClick();
        // Item 0 of a list's more menu opens the list editor; item 1 deletes the list.
        clickMenu(ShadowPopupMenu.getLatestPopupMenu(), 0);
        assertNotNull(fragment("tasklist_editor"));
        ((DialogFragment) fragment("tasklist_editor")).dismiss();
        // The deleted list's tasks leave the ALL tab with it.
        rows.get(1).findViewById(R.id.more_view).performClick();
        clickMenu(ShadowPopupMenu.getLatestPopupMenu(), 1);

        // Home leaves detail mode, and the spinner now shows Work in place of the deleted My
        // tasks.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(!activity.detailMode);
        assertEquals("[All tasks, e-CAL, Work]", spinner());
        assertEquals("[]", titles(0));

        manageLists();
        ((ManageListsFragment) fragment("manage_lists")).onDeleteTasklist(((TasksListItemView) manageRows(fragment("manage_lists")).get(1)).tasklist);
        idle();
        controller = Robolectric.buildActivity(TaskActivity.class).setup();
        activity = controller.get();
        idle();
        assertNotNull(fragment("no_tasklists_fragment"));
    }

    @Test
    public void syncSwitchAndPullToRefreshSyncAGoogleAccount() throws Exception {
        ManageListsFragment manage = manageLists();
        // Row 2 is the Google account's header, because the local header and its one list come
        // first.
        TasksListHeaderView header = (TasksListHeaderView) manageRows(manage).get(2);
        assertEquals("ann@example.com", header.accountView.getText().toString());
        header.accountSwitch.performClick();
        Account account = header.taskListCallback.account;
        // The switch turns on automatic sync asynchronously, so this polls up to 500 times at 10
        // ms, idling the looper between checks.
        for (int i = 0; i < 500 && !ContentResolver.getSyncAutomatically(account, "com.telnetro.ecal.tasks"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.telnetro.ecal.tasks"));
        newList(manage, 1, "Shopping");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        // The Google account and its new list now appear ahead of the local account's entries.
        assertEquals("[All tasks, ann@example.com, Shopping, e-CAL, My tasks]", spinner());

        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(2);
        idle();
        // A pull shows the refresh circle, which goes when the sync is done.
        page(0).swipeRefresh.setRefreshing(true);
        // onRefresh starts the sync; the loop waits up to 1000 checks of 10 ms for the refresh
        // circle to be cleared.
        page(0).onRefresh();
        for (int i = 0; i < 1000 && page(0).swipeRefresh.isRefreshing(); i++) {
            Thread.sleep(10);
            idle();
        }
        Tasks server = new Tasks.Builder(new NetHttpTransport(), new AndroidJsonFactory(), new GoogleCredential()
                .setAccessToken(GoogleAuthUtil.getToken(activity, "ann@example.com", "oauth2:"))).setApplicationName("test").build();
        // Reads the server directly to confirm that the list created on the screen was uploaded by
        // the sync.
        assertEquals("Shopping", server.tasklists().list().execute().getItems().get(0).getTitle());
    }
}
