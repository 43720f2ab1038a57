/*
 * Receives AddTaskDialog's background results. A task-list query (token 2) refills the dialog's
 * taskLists from the cursor. It selects the row whose id equals the dialog's taskListId, or else
 * the dialog's default list, and shows that list's title. An empty result only shows a toast. An
 * update sent with token 1 dismisses the dialog.
 */
package com.telnetro.ecal.task.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.widget.Toast;

final class DialogQueryHandler extends BaseQueryHandler {
    final AddTaskDialog dialog;

    public DialogQueryHandler(AddTaskDialog dialog, ContentResolver contentResolver) {
        super(contentResolver);
        this.dialog = dialog;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Token 2 carries the task lists; other query tokens, and a failed query, are ignored.
        if (token == 2 && cursor != null) {
            int i = 0;
            int selectedPosition = -1;
            AddTaskDialog dialog = this.dialog;

            // With no rows, taskLists and the shown title are left untouched and only the toast
            // appears.
            if (cursor.getCount() == 0) {
                Activity act = dialog.getActivity();

                if (act != null) {
                    Toast.makeText(act, "No tasklists. Please add a task-list first", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Clearing first stops a repeated query from adding the same lists twice.
                dialog.taskLists.clear();

                while (cursor.moveToNext()) {
                    // Indexes 0, 3 and 4 are the places of _id, title and color in
                    // AccountListProjection's order.
                    long id = cursor.getLong(0);
                    String title = cursor.getString(3);
                    int color = cursor.getInt(4);

                    TaskListItem item = new TaskListItem(id, title, color);
                    dialog.taskLists.add(item);

                    // i counts rows read, so selectedPosition is an index into taskLists; for
                    // example, a match on the third row sets it to 2.
                    if (id == dialog.taskListId) {
                        selectedPosition = i;
                    }

                    i++;
                }

                // No row had the remembered id, so the default list is chosen and becomes the
                // dialog's new taskListId.
                if (selectedPosition == -1) {
                    long listId = dialog.getDefaultTaskListId(dialog.taskLists);
                    selectedPosition = AddTaskDialog.findTaskListPosition(listId, dialog.taskLists);
                    dialog.taskListId = listId;
                }

                // At least one row was read in this branch, so taskLists is not empty here.
                dialog.taskListText.setText(dialog.taskLists.get(selectedPosition).title);
            }

            // The cursor is closed on both branches, the empty one included.
            cursor.close();
        }
    }

    @Override
    protected final void onUpdateComplete(int token, Object cookie, int count) {
        super.onUpdateComplete(token, cookie, count);
        // Only an update sent with token 1 closes the dialog; other updates leave it open.
        if (token == 1) {
            dialog.dismiss();
        }
    }
}
