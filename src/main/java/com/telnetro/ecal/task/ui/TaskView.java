/*
 * Row view for one task. Tapping the content, or choosing Edit in the overflow popup, passes
 * taskId to the OnEditTaskListener. Delete issues a delete for that _id on TasksContract.uri
 * through BaseQueryHandler, and checkbox changes go to a TaskCheckedChangeListener built with this
 * view. taskId and completed are plain fields that outside code sets when the row is bound, and
 * the handlers read taskId at the moment of the click.
 */
package com.telnetro.ecal.task.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.task.TasksContract;
import com.telnetro.ecal.util.ExpandedTouchDelegate;

public class TaskView extends FrameLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    View contentView;
    TextView nameView;
    TextView accountView;
    TextView dueView;
    CheckBox completeToggle;
    View moreView;
    long taskId;
    boolean completed;
    private OnEditTaskListener editTaskListener;
    BaseQueryHandler taskDeleteHandler;

    @SuppressWarnings("unused")
    public TaskView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public TaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        moreView = findViewById(R.id.more_view);
        completeToggle = (CheckBox) findViewById(R.id.complete_toggle);
        nameView = (TextView) findViewById(R.id.task_name);
        dueView = (TextView) findViewById(R.id.task_due);
        accountView = (TextView) findViewById(R.id.task_account);
        contentView = findViewById(R.id.task_content);

        // The checkbox listener and the delete handler are created once per inflated view, not per
        // bound task.
        completeToggle.setOnCheckedChangeListener(new TaskCheckedChangeListener(this));
        taskDeleteHandler = new BaseQueryHandler(getContext().getContentResolver());

        moreView.setOnClickListener(this);
        contentView.setOnClickListener(this);

        // Expand the touch area
        ExpandedTouchDelegate.expandTouchArea(this, contentView, new Rect(0, 0, 64, 64));
    }

    @Override
    public void onClick(View v) {
        // Both click targets share this handler and are told apart by view id.
        switch (v.getId()) {
            case R.id.more_view:
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.task_popup, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                break;
            case R.id.task_content:
                openTask();
                break;
        }
    }

    public void setOnEditTaskListener(OnEditTaskListener editTaskListener) {
        this.editTaskListener = editTaskListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
                openTask();
                return true;
            case R.id.delete:
                // Uses token 3 and a null cookie; the selection matches only the row whose _id
                // equals taskId at click time.
                taskDeleteHandler.startDelete(3, null, TasksContract.uri, "_id=?", new String[]{String.valueOf(taskId)});
                return true;
            default:
                return false;
        }
    }

    private void openTask() {
        // Without a listener, tapping a task does nothing.
        if (editTaskListener != null) {
            editTaskListener.onEditTask(taskId);
        }
    }
}
