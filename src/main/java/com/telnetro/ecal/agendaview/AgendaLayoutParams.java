/*
 * Layout params carrying a child's adapter position, read on click, and its left, top, right and
 * bottom bounds; the Rect constructor also takes width and height from the same rect.
 */
package com.telnetro.ecal.agendaview;

import android.graphics.Rect;
import android.view.ViewGroup;

final class AgendaLayoutParams extends ViewGroup.LayoutParams {
    int top;
    int position;
    int right;
    int left;
    int bottom;

    public AgendaLayoutParams(Rect rect) {
        super(rect.width(), rect.height());
        setBounds(rect);
    }

    public AgendaLayoutParams() {
        super(0, 0);
    }

    public final void setBounds(Rect rect) {
        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
    }
}
