package com.telnetro.ecal.task.ui;

import com.telnetro.ecal.util.models.ChoiceItem;

/**
 * Gets the color picked in a ColorPickerDialog.
 */
interface ColorPickListener2 {
    void onColorSelected(ChoiceItem item);
}
