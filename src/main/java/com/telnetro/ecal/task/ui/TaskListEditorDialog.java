/*
 * Dialog for renaming a task list and changing its color. onCreate loads the list row through
 * ListDialogQueryHandler unless the bundle says it is already loaded, and OK stays disabled until
 * then. The color is chosen in a ColorPickerDialog whose result goes through
 * ColorSelectionForwarder to applyColor. OK issues an asynchronous update of the title and color
 * with token 1; this class does not dismiss itself after saving.
 */
package com.telnetro.ecal.task.ui;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.task.TaskListsContract;
import com.telnetro.ecal.util.choices.ColorPalette;
import com.telnetro.ecal.util.models.ChoiceItem;

import java.util.List;

public final class TaskListEditorDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The color as a packed int; updateColorView forces it fully opaque when drawing.
     */
    int color;
    EditText nameField;
    TextView colorView;
    List<ChoiceItem> colors;
    View okButton;
    ColorPalette colorPalette;
    boolean taskListLoaded;
    private View cancelButton;
    private ListDialogQueryHandler queryHandler;
    private long taskListId;

    public TaskListEditorDialog() {
    }

    /**
     * Applies a chosen color item: it shows the item's label, stores its value and redraws the
     * swatch.
     */
    static void applyColor(TaskListEditorDialog dialog, ChoiceItem item) {
        dialog.colorView.setText(item.label);
        dialog.color = item.value;
        dialog.updateColorView();
    }

    public static TaskListEditorDialog newInstance(long taskListId) {
        TaskListEditorDialog dialog = new TaskListEditorDialog();
        Bundle arguments = new Bundle();
        arguments.putLong("taskListId", taskListId);
        dialog.setArguments(arguments);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        queryHandler = new ListDialogQueryHandler(this, getActivity().getContentResolver());
        Bundle arguments = getArguments();
        taskListId = arguments.getLong("taskListId");

        if (bundle != null) {
            taskListLoaded = bundle.getBoolean("state_tasklist_loaded");
            // Only the color value is restored here; its label is restored onto colorView in
            // onViewCreated.
            color = bundle.getInt("state_tasklist_color");
        }

        // Token 0 with the list id bound as a selection argument.
        if (!taskListLoaded) {
            queryHandler.startQuery(0, null, TaskListsContract.uri, TaskListProjection.PROJECTION, "_id=?", new String[]{String.valueOf(taskListId)}, null);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tasklist_editor, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameField = (EditText) view.findViewById(R.id.tasks_title);
        colorView = (TextView) view.findViewById(R.id.tasks_list_color_spinner);
        okButton = view.findViewById(R.id.tasks_ok);
        cancelButton = view.findViewById(R.id.tasks_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        colorView.setOnClickListener(this);

        if (!taskListLoaded) {
            okButton.setEnabled(false);
        } else if (savedInstanceState != null) {
            colorView.setText(savedInstanceState.getCharSequence("state_tasklist_color_label"));
            // The swatch is a compound drawable that is not saved with the view, so it is redrawn
            // from the restored color.
            updateColorView();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("state_tasklist_loaded", taskListLoaded);
        outState.putInt("state_tasklist_color", color);
        // Null-safe because state can be saved before the view exists.
        outState.putCharSequence("state_tasklist_color_label", colorView != null ? colorView.getText() : null);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.tasks_cancel:
                dismiss();
                break;
            case R.id.tasks_ok:
                String title = String.valueOf(nameField.getText());
                ContentValues values = new ContentValues();
                values.put("title", title);
                values.put("color", color);
                // Updates the row matching this list's id through the selection, not through an id
                // appended to the URI; the dialog stays open here.
                queryHandler.startUpdate(1, null, TaskListsContract.uri, values, "_id=?", new String[]{String.valueOf(taskListId)});
                break;
            case R.id.tasks_list_color_spinner:
                ColorPickerDialog colorPicker = ColorPickerDialog.newInstance();
                // The listener is set on the new picker's field before it is shown.
                colorPicker.listener = new ColorSelectionForwarder(this);
                colorPicker.show(getFragmentManager(), "tasklist_color_picker");
                break;
        }
    }

    /**
     * Tints the left compound drawable of colorView, creating it from R.drawable.item_color the
     * first time. mutate() gives the drawable its own state, so the tint does not reach other
     * users of the same resource. OR-ing with 0xff000000 forces full alpha; for example, 0x3366cc
     * becomes 0xff3366cc. SRC_ATOP colors only the pixels of the shape. The drawables are set
     * again with their intrinsic bounds, so a newly created one is sized and shown.
     */
    final void updateColorView() {
        Drawable[] drawables = colorView.getCompoundDrawables();
        Context context = colorView.getContext();

        if (drawables[0] == null) {
            drawables[0] = context.getResources().getDrawable(R.drawable.item_color).mutate();
        }

        drawables[0].setColorFilter(color | 0xff000000, PorterDuff.Mode.SRC_ATOP);

        colorView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
