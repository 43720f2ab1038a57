/*
 * Inflates and binds the text views that show a task list's title, with an optional colored dot.
 */
package com.telnetro.ecal.task.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnetro.ecal.R;

public final class TaskViews {
    /**
     * detailed picks the full list-row layout; otherwise the spinner-row layout is used.
     */
    public static View inflateListItem(LayoutInflater inflater, ViewGroup group, boolean detailed) {
        View view;

        if (detailed) {
            view = inflater.inflate(R.layout.list_item_takslist, group, false);
        } else {
            view = inflater.inflate(R.layout.list_item_takslist_spinner, group, false);
        }

        return view;
    }

    /**
     * Expects a TextView. The dot is the left compound drawable, built from item_color once and
     * mutated so tinting it leaves the shared resource alone.
     */
    public static void bindListItem(View view, TaskListItem item, boolean showColorDot) {
        TextView t = (TextView) view;
        t.setText(item.title);

        Drawable[] drawables = t.getCompoundDrawables();

        // Without showColorDot the drawables are left as they were, so a recycled view keeps any
        // earlier dot.
        if (showColorDot) {
            if (drawables[0] == null) {
                Drawable color = view.getResources().getDrawable(R.drawable.item_color);
                drawables[0] = color.mutate();
            }

            // Alpha is forced to full; for example, color 0x00FF0000 is tinted as 0xFFFF0000.
            drawables[0].setColorFilter(0xFF000000 | item.color, PorterDuff.Mode.SRC_ATOP);
            t.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
