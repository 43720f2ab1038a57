/*
 * Row view for one task list, showing its title and a color swatch. Its more button opens a popup
 * built from R.menu.tasklist_popup, whose Edit and Delete items call the TaskChangeListener with
 * the bound TaskListItem. tasklist and actionListener are set from outside, and until they are,
 * the menu items do nothing.
 */
package com.telnetro.ecal.task.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnetro.ecal.R;

public class TasksListItemView extends RelativeLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    TextView titleView;
    private View moreView;
    View colorView;
    TaskListItem tasklist;
    private TaskChangeListener actionListener;

    public TasksListItemView(Context context) {
        super(context);
    }

    public TasksListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TasksListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tasks_list_title);
        colorView = findViewById(R.id.tasks_list_color);
        moreView = findViewById(R.id.more_view);
        moreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The popup is anchored to the clicked view and rebuilt on every click.
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.getMenuInflater().inflate(R.menu.tasklist_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
                // Edit and Delete return true even without a listener, so the item is consumed and
                // the popup closes without any effect.
                if (actionListener != null) {
                    actionListener.onEditTasklist(tasklist);
                }
                return true;
            case R.id.delete:
                if (actionListener != null) {
                    actionListener.onDeleteTasklist(tasklist);
                }
                return true;
            default:
                // Any other item is left unhandled.
                return false;
        }
    }

    public void setTaskListActionListener(TaskChangeListener actionListener) {
        this.actionListener = actionListener;
    }
}
