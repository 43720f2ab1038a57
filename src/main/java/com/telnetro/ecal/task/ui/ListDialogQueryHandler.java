/*
 * Fills TaskListEditorDialog from its background work. A query with token 0 reads one task list's
 * title and color, shows them, builds the color choices and enables OK. An update with token 1
 * dismisses the editor.
 */
package com.telnetro.ecal.task.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.choices.ColorPalette;
import com.telnetro.ecal.util.models.ChoiceItem;

import java.util.ArrayList;

final class ListDialogQueryHandler extends BaseQueryHandler {
    final TaskListEditorDialog host;

    public ListDialogQueryHandler(TaskListEditorDialog editor, ContentResolver contentResolver) {
        super(contentResolver);
        this.host = editor;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        TaskListEditorDialog dialog;

        // Only token 0 carries the list row; other tokens, and a failed query, are ignored here.
        if (token != 0 || cursor == null) {
            return;
        }

        dialog = this.host;
        // The flag is set before the row check, so it marks a finished query even when no row came
        // back.
        dialog.taskListLoaded = true;

        if (!cursor.moveToNext()) {
            cursor.close();
            return;
        }
        // Column 0 is the title and column 1 the color, the order TaskListProjection lists.
        String title = cursor.getString(0);
        int color = cursor.getInt(1);
        // Both values are read before the close, and the cursor is closed on the empty path as
        // well.
        cursor.close();
        dialog.nameField.setText(title);
        Context context = dialog.colorView.getContext();
        dialog.color = color;
        dialog.updateColorView();
        // The choices are the palette's colors followed by two extras, the default color and the
        // app's main color, so a stored value equal to either still finds a label.
        dialog.colorPalette = new ColorPalette(context);
        dialog.colors = new ArrayList<>(dialog.colorPalette.getColors());
        // -48060 is the same value TaskListDialog gives a new list as its default color.
        ChoiceItem def = ChoiceItem.create(-48060, dialog.getString(R.string.color_default));
        dialog.colors.add(def);
        ChoiceItem e = ChoiceItem.create(context.getResources().getColor(R.color.main), dialog.getString(R.string.ecal));
        dialog.colors.add(e);

        // The first choice whose value equals the stored color supplies the label; with no match
        // the color view keeps the text it already had.
        for (ChoiceItem item : dialog.colors) {
            if (item.value == dialog.color) {
                dialog.colorView.setText(item.label);
                break;
            }
        }

        // OK is only enabled after a row has been loaded, since an empty result returns above.
        dialog.okButton.setEnabled(true);
    }

    @Override
    protected final void onUpdateComplete(int token, Object cookie, int count) {
        super.onUpdateComplete(token, cookie, count);

        if (token == 1) {
            host.dismiss();
        }
    }
}
