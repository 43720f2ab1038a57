/*
 * Tells SwipeRefreshLayout whether the wrapped ListView can still scroll up, so a pull starts a
 * refresh only when the list is at its top.
 */
package com.telnetro.ecal.task.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class TasksSwipeRefreshLayout extends SwipeRefreshLayout {

    private ListView listView;

    public TasksSwipeRefreshLayout(Context context) {
        super(context);
    }

    public TasksSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public final boolean canChildScrollUp() {
        if (listView != null) {
            AbsListView view = listView;
            final int firstPos = view.getFirstVisiblePosition();
            // True when a row exists above the first visible one, or when the first child is
            // pushed above the top padding. Example: first position 0, first child top -12,
            // padding 0 gives true, so no refresh; an empty list gives false.
            return view.getChildCount() > 0 && (
                    firstPos > 0 ||
                            view.getChildAt(0).getTop() < view.getPaddingTop());
        } else {
            // Without a list set, the base class's default check is used.
            return super.canChildScrollUp();
        }
    }
}
