/*
 * Binds task rows from a cursor in TaskProjection2 column order to TaskView rows inflated from
 * list_item_task. Each row gets the list color, a strikethrough and checked box when completed, an
 * optional due date shown in UTC, and the account name. The adapter starts with a null cursor;
 * rows appear once one is swapped in.
 */
package com.telnetro.ecal.task.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.EventUtils;

import java.util.Formatter;
import java.util.Locale;

final class TaskListAdapter extends CursorAdapter {
    private Context context;
    OnEditTaskListener editListener;

    public TaskListAdapter(Context context, OnEditTaskListener editListener) {
        super(context, null, 0);
        this.context = context;
        this.editListener = editListener;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_task, viewGroup, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // Indexes follow TaskProjection2: 1 id, 2 title, 4 due date, 5 account name and 6 list
        // color, with status at 0 read below.
        long taskId = cursor.getLong(1);
        String title = cursor.getString(2);
        cursor.getString(3);
        long dueDate = cursor.getLong(4);
        String account = cursor.getString(5);
        int color = cursor.getInt(6);

        String status = cursor.getString(0);
        TaskView taskView = (TaskView) view;
        // completed stays true while the checkbox and text are set, so TaskCheckedChangeListener
        // ignores the setChecked below; it is cleared at the end of binding.
        taskView.completed = true;
        taskView.taskId = taskId;
        EventUtils.applyColorIndicator(taskView.nameView, color);

        // Any status other than exactly "completed", null included, counts as not done.
        boolean done = "completed".equals(status);

        // The flag is both added and removed because a recycled view keeps the paint flags from
        // its last row.
        if (done) {
            taskView.nameView.setPaintFlags(taskView.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            taskView.nameView.setPaintFlags(taskView.nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        CharSequence titleText = EventUtils.getTitleOrPlaceholder(taskView.getContext(), title);
        taskView.nameView.setText(titleText);
        taskView.completeToggle.setChecked(done);

        // A due date of 0 means none, and the date line is hidden.
        if (dueDate == 0) {
            taskView.dueView.setVisibility(View.GONE);
        } else {
            taskView.dueView.setVisibility(View.VISIBLE);
            // Due dates are UTC midnights, so they are shown in UTC.
            String dueDateText = DateUtils.formatDateRange(taskView.getContext(), new Formatter(new StringBuilder(50), Locale.getDefault()), dueDate, dueDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY, "UTC").toString();
            taskView.dueView.setText(dueDateText);
        }

        taskView.accountView.setText(account);
        taskView.completed = false;

        ((TaskView) view).setOnEditTaskListener(this.editListener);
    }
}
