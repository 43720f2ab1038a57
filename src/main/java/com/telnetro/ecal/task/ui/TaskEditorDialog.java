/*
 * Dialog for editing an existing task, identified by the "taskId" argument. onCreate asks
 * TaskEditorQueryHandler to load the task row, and the handler fills the fields and enables OK.
 * The ids, the status and the loaded flag go through the saved-state bundle, so a recreated dialog
 * does not load the row again. The list chooser opens only after an asynchronous task-list query,
 * which carries the AlertDialog.Builder as its cookie. On OK the task is updated in place when its
 * list is unchanged; otherwise it is deleted and inserted again into the selected list.
 */
package com.telnetro.ecal.task.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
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

import java.util.Formatter;
import java.util.Locale;

public final class TaskEditorDialog extends DialogFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private long taskId;
    EditText titleField;
    EditText notesField;
    TextView dueView;
    TextView listView;
    /**
     * Status from the loaded row; it is kept only so that a task moved to another list is inserted
     * again with the same status.
     */
    String status;
    /**
     * List picked in the chooser; it starts equal to originalTaskListId once the row loads, and OK
     * compares the two to choose between an update and a move.
     */
    long selectedTaskListId;
    long originalTaskListId;
    /**
     * Set by the query handler when the load query returns; it stops the load query from running
     * again after recreation and controls whether OK is enabled.
     */
    boolean taskLoaded;
    View okButton;
    private View cancelButton;
    private TaskEditorQueryHandler queryHandler;
    /**
     * Due date in milliseconds, computed in UTC; 0 means no due date.
     */
    long dueDate;
    Time dueTime;

    public TaskEditorDialog() {
    }

    public static TaskEditorDialog newInstance(long taskId) {
        TaskEditorDialog dialog = new TaskEditorDialog();
        Bundle arguments = new Bundle();
        arguments.putLong("taskId", taskId);
        dialog.setArguments(arguments);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        queryHandler = new TaskEditorQueryHandler(this, getActivity().getContentResolver());
        Bundle arguments = getArguments();
        // Requires the arguments set by newInstance; a dialog built any other way has no arguments
        // here.
        taskId = arguments.getLong("taskId");

        if (bundle != null) {
            taskLoaded = bundle.getBoolean("state_task_loaded");
            dueDate = bundle.getLong("state_task_due");
            selectedTaskListId = bundle.getLong("state_task_list_selection");
            originalTaskListId = bundle.getLong("state_task_list_original");
            status = bundle.getString("state_task_status");
        }

        // After recreation the ids and status come from the bundle and the EditTexts restore their
        // own text, so the row is queried only on a first creation.
        if (!taskLoaded) {
            // Token 0, which the handler treats as the task-row load; the id is bound as a
            // selection argument.
            queryHandler.startQuery(0, null, TasksContract.uri, TaskProjection.PROJECTION, "_id=?", new String[]{String.valueOf(taskId)}, null);
        }

        DatePickerDialog picker = (DatePickerDialog) getFragmentManager().findFragmentByTag("due_picker");

        if (picker != null) {
            picker.setOnDateSetListener(this);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_task_editor, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleField = (EditText) view.findViewById(R.id.tasks_title);
        notesField = (EditText) view.findViewById(R.id.tasks_notes);
        dueView = (TextView) view.findViewById(R.id.tasks_due);
        listView = (TextView) view.findViewById(R.id.tasks_list);
        okButton = view.findViewById(R.id.tasks_ok);
        cancelButton = view.findViewById(R.id.tasks_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dueView.setOnClickListener(this);
        listView.setOnClickListener(this);

        if (!taskLoaded) {
            // Kept disabled until the handler has filled the fields, so OK cannot write blank
            // values over the task.
            okButton.setEnabled(false);
        } else if (savedInstanceState != null) {
            // Plain TextViews do not save their text, so the due and list labels are restored from
            // the bundle entries written in onSaveInstanceState.
            dueView.setText(savedInstanceState.getCharSequence("state_task_due_text"));
            listView.setText(savedInstanceState.getCharSequence("state_task_list_text"));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("state_task_loaded", taskLoaded);
        outState.putLong("state_task_due", dueDate);
        outState.putLong("state_task_list_selection", selectedTaskListId);
        outState.putLong("state_task_list_original", originalTaskListId);
        outState.putString("state_task_status", status);
        // dueView is null if state is saved before the view has been created; only the label texts
        // depend on it.
        if (dueView != null) {
            outState.putCharSequence("state_task_due_text", dueView.getText());
            outState.putCharSequence("state_task_list_text", listView.getText());
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.tasks_cancel:
                dismiss();
                break;
            case R.id.tasks_list:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // The builder travels as the cookie, so the handler can fill and show the chooser
                // once the lists arrive. The selection and sort order are the same as in
                // AddTaskDialog.
                queryHandler.startQuery(2, builder, TaskListsContract.uri, AccountListProjection.PROJECTION, "account_local_deleted!=1 AND _tasklist_deleted!=1", null, "account_display_name ASC, account_name ASC, title ASC");
                break;
            case R.id.tasks_due:
                if (dueTime == null) {
                    dueTime = TimeProviderHolder.provider.getCurrentTime();
                }
                // UTC here matches onDateSet, which also computes the due date in UTC, so the picker
                // opens on the same calendar day that was stored.
                dueTime.timezone = Time.TIMEZONE_UTC;

                Time date = dueTime;
                long myDueDate = dueDate;

                if (myDueDate == 0) {
                    // With no stored date the picker opens on today; otherwise it opens on the
                    // stored day.
                    TimeProviderHolder.provider.updateTime(date);
                } else {
                    date.set(myDueDate);
                }

                DatePickerDialog.newInstance(this, date.year, date.month, date.monthDay).show(getFragmentManager(), "due_picker");
                break;
            case R.id.tasks_ok:
                String title = String.valueOf(titleField.getText());
                String notes = String.valueOf(notesField.getText());

                if (selectedTaskListId == originalTaskListId) {
                    ContentValues values = new ContentValues();
                    Uri uri = ContentUris.withAppendedId(TasksContract.uri, taskId);
                    values.put("title", title);
                    values.put("notes", notes);
                    values.put("due_date", dueDate);
                    // Token 1; TaskEditorQueryHandler also dismisses the editor when this update
                    // completes.
                    queryHandler.startUpdate(1, null, uri, values, null, null);
                } else {
                    // Moving to another list: remove the task and recreate it in the selected list
                    queryHandler.startDelete(-1, null, ContentUris.withAppendedId(TasksContract.uri, taskId), null, null);
                    ContentValues values = new ContentValues();
                    values.put("task_list_id", selectedTaskListId);
                    values.put("title", title);
                    values.put("notes", notes);
                    values.put("due_date", dueDate);
                    values.put("status", status);
                    // Token 0 and no cookie, so the editor's query handler takes no action when it
                    // completes.
                    queryHandler.startInsert(0, null, TasksContract.uri, values);
                }

                // Dismissed right away in both branches, without waiting for the asynchronous
                // writes.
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

        // Kept in UTC so that formatDueDate shows the same calendar day that was picked.
        dueDate = TaskEvent.dateToMillis(day, month, year, dueTime);

        String date = formatDueDate(getActivity(), dueDate);

        dueView.setText(date);
    }

    /**
     * Formats a single day, because the start and end are the same, with FORMAT_SHOW_DATE in the
     * UTC zone. A date stored as UTC midnight therefore shows as that same day whatever the device
     * timezone is. A new Formatter is used on each call because formatDateRange appends to the
     * formatter it is given.
     */
    static String formatDueDate(final Context context, final long date) {
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        DateUtils.formatDateRange(context, formatter, date, date, DateUtils.FORMAT_SHOW_DATE, "UTC");
        return formatter.toString();
    }
}
