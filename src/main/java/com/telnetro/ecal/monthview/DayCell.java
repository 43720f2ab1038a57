/*
 * Plain holder of one day cell's flags, day number, text layout and drawable state.
 */
package com.telnetro.ecal.monthview;

import android.text.Layout;

final class DayCell {
    boolean inCurrentMonth;
    boolean weekend;
    boolean today;
    int dayOfMonth;
    Layout textLayout;
    int[] drawableState;
}
