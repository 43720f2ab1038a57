/*
 * Passes each color picked in the color picker to TaskListEditorDialog.applyColor for the editor
 * it was built with, doing no work itself.
 */
package com.telnetro.ecal.task.ui;

import com.telnetro.ecal.util.models.ChoiceItem;

// Event forwarder
final class ColorSelectionForwarder implements ColorPickListener2 {
    final TaskListEditorDialog host;

    ColorSelectionForwarder(TaskListEditorDialog editor) {
        this.host = editor;
    }

    @Override
    public final void onColorSelected(ChoiceItem item) {
        TaskListEditorDialog.applyColor(this.host, item);
    }
}
