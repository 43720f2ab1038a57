/*
 * Click listener for the editor's list chooser: it records the picked list on the editor, shows
 * its title and closes the chooser. The choice only takes effect when the editor's OK is pressed.
 */
package com.telnetro.ecal.task.ui;

import android.content.DialogInterface;

final class TaskListChoiceListener implements DialogInterface.OnClickListener {
    final TaskEditorDialog editor;
    final TaskListChoiceAdapter adapter;

    TaskListChoiceListener(TaskEditorDialog editor, TaskListChoiceAdapter adapter) {
        this.editor = editor;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TaskEditorDialog myEditor = editor;

        // which is the position in the adapter, so the item is read back from the same adapter the
        // chooser shows.
        TaskListItem item = (TaskListItem) adapter.getItem(which);

        myEditor.selectedTaskListId = item.id;
        myEditor.listView.setText(item.title);

        dialog.dismiss();
    }
}
