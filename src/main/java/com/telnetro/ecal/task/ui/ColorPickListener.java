/*
 * Applies a color chosen in the picker to TaskListDialog. The label is shown and the value stored
 * before the repaint, because updateColorIndicator tints the dot from dialog.color.
 */
package com.telnetro.ecal.task.ui;

import com.telnetro.ecal.util.models.ChoiceItem;

final class ColorPickListener implements ColorPickListener2 {
    final TaskListDialog dialog;

    ColorPickListener(TaskListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onColorSelected(ChoiceItem item) {
        this.dialog.colorSpinner.setText(item.label);
        this.dialog.color = item.value;
        this.dialog.updateColorIndicator();
    }
}
