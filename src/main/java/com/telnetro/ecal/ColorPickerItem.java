/*
 * Implemented by color picker cells so that ColorPickerAdapter can give each one its ChoiceItem.
 */
package com.telnetro.ecal;

import com.telnetro.ecal.util.models.ChoiceItem;

public interface ColorPickerItem {
    void setColorModel(final ChoiceItem model);
}
