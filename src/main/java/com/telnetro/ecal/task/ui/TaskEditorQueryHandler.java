/*
 * Handles the asynchronous results for TaskEditorDialog and writes directly into its
 * package-private fields. Token 0 loads the task row, reading columns by index in TaskProjection
 * order, and then enables OK. Token 2 builds the list chooser from the task-list cursor and shows
 * it through the AlertDialog.Builder passed as the cookie. When an update with token 1 completes,
 * the editor is dismissed.
 */
package com.telnetro.ecal.task.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.format.Time;

import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.List;

final class TaskEditorQueryHandler extends BaseQueryHandler {
    final TaskEditorDialog editor;

    public TaskEditorQueryHandler(TaskEditorDialog editor, ContentResolver cr) {
        super(cr);
        this.editor = editor;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (token == 0) {
            TaskEditorDialog myEditor = editor;

            // Set even when no row comes back, so a recreated editor does not query again; OK then
            // stays disabled.
            myEditor.taskLoaded = true;

            // moveToNext on a fresh cursor moves to the first row; a missing or empty result
            // leaves the fields empty.
            if (cursor == null || !cursor.moveToNext()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            String title = cursor.getString(0);
            String listTitle = cursor.getString(3);
            String notes = cursor.getString(1);
            long dueDate = cursor.getLong(2);

            myEditor.titleField.setText(title);
            myEditor.notesField.setText(notes);

            myEditor.dueDate = dueDate;
            myEditor.originalTaskListId = cursor.getLong(4);
            myEditor.status = cursor.getString(5);
            cursor.close();
            // Starting the selection at the original list means OK updates in place unless the
            // user picks another list.
            myEditor.selectedTaskListId = myEditor.originalTaskListId;

            if (dueDate == 0) {
                myEditor.dueView.setText(null);
            } else {
                String date = TaskEditorDialog.formatDueDate(myEditor.dueView.getContext(), dueDate);
                myEditor.dueView.setText(date);
            }

            myEditor.listView.setText(listTitle);

            if (myEditor.dueTime == null) {
                myEditor.dueTime = TimeProviderHolder.provider.getCurrentTime();
            }

            // Prepares the Time the same way the dialog does, in UTC, so later picker openings and
            // date conversions agree with the loaded date.
            myEditor.dueTime.timezone = Time.TIMEZONE_UTC;

            myEditor.okButton.setEnabled(true);
        } else if (token == 2 && cursor != null) {
            List<TaskListItem> taskLists = new ArrayList<>();
            int index = -1;

            for (int i = 0; cursor.moveToNext(); i++) {
                // Builds each item from columns 0, 3 and 4 of the list query.
                TaskListItem item = new TaskListItem(cursor.getLong(0), cursor.getString(3), cursor.getInt(4));

                taskLists.add(item);

                if (item.id == editor.selectedTaskListId) {
                    // The position of the current selection, or -1 when it is not among the rows,
                    // in which case no row is checked.
                    index = i;
                }
            }
            cursor.close();

            // The cookie is always the builder that the list branch of TaskEditorDialog.onClick
            // passed in with token 2.
            AlertDialog.Builder builder = (AlertDialog.Builder) cookie;
            TaskListChoiceAdapter adapter = new TaskListChoiceAdapter(taskLists);

            builder.setSingleChoiceItems(adapter, index, new TaskListChoiceListener(editor, adapter));
            builder.show();
        }
    }

    @Override
    protected final void onUpdateComplete(int token, Object cookie, int result) {
        super.onUpdateComplete(token, cookie, result);

        // Only the in-place edit uses token 1; the delete-and-insert path of a move does not
        // trigger this dismissal.
        if (token == 1) {
            editor.dismiss();
        }
    }
}
