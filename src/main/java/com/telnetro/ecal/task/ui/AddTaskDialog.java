/*
 * Dialog for creating a task: it collects a title, notes, an optional due date and a target task
 * list, then inserts the task through the content resolver. onCreate starts an asynchronous query
 * for task lists that are not deleted, through DialogQueryHandler. The list chooser reads
 * taskLists, and the due-date picker reports back through onDateSet. The due date and chosen list
 * id survive recreation through the saved-state bundle. On OK the list id is written to default
 * shared preferences as "last_added_to_tasklist", and getDefaultTaskListId uses it to preselect a
 * list the next time.
 */
package com.telnetro.ecal.task.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.telnetro.ecal.R;
import com.telnetro.ecal.task.TaskEvent;
import com.telnetro.ecal.task.TaskListsContract;
import com.telnetro.ecal.task.TasksContract;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.List;

public final class AddTaskDialog extends DialogFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private EditText titleField;
    private EditText notesField;
    TextView taskListText;
    private TextView dueView;
    private View okButton;
    private View cancelButton;
    /**
     * -1 means no list has been chosen yet; the list branch of onClick then replaces it with the
     * default list before opening the chooser.
     */
    long taskListId = -1L;
    /**
     * Due date in milliseconds for the chosen day, computed in UTC; 0 means no due date, which
     * both onViewCreated and the due branch of onClick check for.
     */
    private long dueDate;
    private DialogQueryHandler queryHandler;
    /**
     * Created lazily on first use and reused for every date conversion and picker opening, always
     * with its timezone forced to UTC.
     */
    private Time dueTime;
    /**
     * Task lists offered by the chooser and scanned by getDefaultTaskListId; it is package-private
     * and nothing in this class adds to it.
     */
    final List<TaskListItem> taskLists = new ArrayList<>();

    public AddTaskDialog() {
    }

    public static AddTaskDialog newInstance() {
        AddTaskDialog dialog = new AddTaskDialog();
        // Theme 0 keeps the default theme for the no-title style.
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created before the query below is started, because that query is run through this
        // handler.
        queryHandler = new DialogQueryHandler(this, getActivity().getContentResolver());

        // Restores only the due date and list id; the title and notes EditTexts restore their own
        // text.
        if (bundle != null) {
            dueDate = bundle.getLong("state_task_due");
            taskListId = bundle.getLong("state_task_list");
        }

        // A picker still showing from before recreation is found by its tag and pointed at this
        // instance, so a date picked in it reaches onDateSet here.
        DatePickerDialog picker = (DatePickerDialog) getFragmentManager().findFragmentByTag("due_picker");
        if (picker != null) {
            picker.setOnDateSetListener(this);
        }

        // Token 2 with no cookie. The selection skips locally deleted accounts and deleted lists,
        // and the sort groups lists by account display name, then account name, then list title.
        queryHandler.startQuery(2, null, TaskListsContract.uri, AccountListProjection.PROJECTION, "account_local_deleted!=1 AND _tasklist_deleted!=1", null, "account_display_name ASC, account_name ASC, title ASC");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_task, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleField = (EditText) view.findViewById(R.id.tasks_title);
        notesField = (EditText) view.findViewById(R.id.tasks_notes);
        dueView = (TextView) view.findViewById(R.id.tasks_due);
        taskListText = (TextView) view.findViewById(R.id.tasks_list);
        okButton = view.findViewById(R.id.tasks_ok);
        cancelButton = view.findViewById(R.id.tasks_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dueView.setOnClickListener(this);
        taskListText.setOnClickListener(this);
        // With no due date the label keeps its layout text.
        if (dueDate != 0) {
            dueView.setText(TaskEditorDialog.formatDueDate(getActivity(), dueDate));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("state_task_due", dueDate);
        outState.putLong("state_task_list", taskListId);
    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tasks_cancel:
                dismiss();
                break;
            case R.id.tasks_list:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                TaskListItemAdapter adapter = new TaskListItemAdapter(taskLists);
                // Resolved only on the first opening. For example, with a stored preference of 7
                // and lists with ids 3 and 7, list 7 is chosen; with a preference of 9, list 3 is
                // chosen.
                if (taskListId == -1L) {
                    taskListId = getDefaultTaskListId(taskLists);
                }
                // -1 when the id is not in taskLists, so no row starts checked.
                int index = findTaskListPosition(taskListId, taskLists);
                builder.setSingleChoiceItems(adapter, index, new TitleSelectListener(this, adapter));
                builder.show();
                break;
            case R.id.tasks_due:
                if (dueTime == null) {
                    dueTime = TimeProviderHolder.provider.getCurrentTime();
                }
                // UTC, as in onDateSet, so the picker opens on the stored day.
                dueTime.timezone = Time.TIMEZONE_UTC;
                Time date = dueTime;
                if (dueDate == 0) {
                    // With no stored date the picker opens on today; otherwise it opens on the
                    // stored day.
                    TimeProviderHolder.provider.updateTime(date);
                } else {
                    date.set(dueDate);
                }
                DatePickerDialog.newInstance(this, date.year, date.month, date.monthDay).show(getFragmentManager(), "due_picker");
                break;
            case R.id.tasks_ok:
                String title = String.valueOf(titleField.getText());
                String notes = String.valueOf(notesField.getText());
                DialogQueryHandler handler = queryHandler;
                long listId = taskListId;
                long due = dueDate;
                ContentValues values = new ContentValues();
                values.put("task_list_id", listId);
                values.put("title", title);
                values.put("notes", notes);
                values.put("due_date", due);
                values.put("status", "needsAction");
                // Token 0 and no cookie; the insert is asynchronous and the dialog is dismissed
                // without waiting for it to finish.
                handler.startInsert(0, null, TasksContract.uri, values);
                PreferenceManager.getDefaultSharedPreferences(handler.dialog.getActivity()).edit().putLong("last_added_to_tasklist", listId).apply();
                dismiss();
                break;
        }
    }

    @Override
    public final void onDateSet(int year, int month, int day) {
        if (dueTime == null) {
            dueTime = TimeProviderHolder.provider.getCurrentTime();
        }

        dueTime.timezone = Time.TIMEZONE_UTC;

        // Kept in UTC so that formatDueDate, which also formats in UTC, shows the same calendar
        // day that was picked.
        dueDate = TaskEvent.dateToMillis(day, month, year, dueTime);

        String text = TaskEditorDialog.formatDueDate(getActivity(), dueDate);

        dueView.setText(text);
    }

    /**
     * Returns the stored "last_added_to_tasklist" id if that id appears in the list. Otherwise it
     * returns the id of the first list, because result is set on the first pass and kept after
     * that. It returns -1 when the list is empty.
     */
    final long getDefaultTaskListId(List<TaskListItem> taskLists) {
        long preference = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("last_added_to_tasklist", -1L);

        long result = -1L;

        for (int i = 0; i < taskLists.size(); i++) {

            TaskListItem item = taskLists.get(i);

            if (item.id == preference) {
                result = preference;
                break;
            }

            result = result == -1L ? item.id : result;
        }
        return result;
    }

    /**
     * Linear search by id; returns the position of the first match, or -1.
     */
    static int findTaskListPosition(long id, List<TaskListItem> taskLists) {
        for (int i = 0; i < taskLists.size(); i++) {
            if (taskLists.get(i).id == id) {
                return i;
            }
        }

        return -1;
    }
}
