/*
 * Applies a choice from the task-list chooser to AddTaskDialog. The clicked position is looked up
 * in the adapter, its id and title become the dialog's selection, and the chooser closes.
 */
package com.telnetro.ecal.task.ui;

import android.content.DialogInterface;

final class TitleSelectListener implements DialogInterface.OnClickListener {
    final AddTaskDialog dialog;
    final TaskListItemAdapter adapter;

    TitleSelectListener(AddTaskDialog dialog, TaskListItemAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int position) {
        TaskListItem item = (TaskListItem) this.adapter.getItem(position);
        this.dialog.taskListId = item.id;
        this.dialog.taskListText.setText(item.title);
        dialogInterface.dismiss();
    }

}
