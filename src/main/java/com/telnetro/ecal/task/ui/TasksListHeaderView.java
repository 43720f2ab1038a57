/*
 * Header row view holding an account label, a switch and a no-list text, plus state that outside
 * code sets: the ListSelectionListener, switchChecked and an AccountItem callback. Switch changes
 * go to a HeaderSyncListener built with this view and attached once when inflation finishes.
 */
package com.telnetro.ecal.task.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.telnetro.ecal.R;

public class TasksListHeaderView extends LinearLayout {

    TextView accountView;
    Switch accountSwitch;
    boolean switchChecked;

    ListSelectionListener authListener;
    TextView noListView;
    AccountItem taskListCallback;

    @SuppressWarnings("unused")
    public TasksListHeaderView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public TasksListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public TasksListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        accountView = (TextView) findViewById(R.id.tasks_list_header_account);
        accountSwitch = (Switch) findViewById(R.id.tasks_list_header_account_switch);
        accountSwitch.setOnCheckedChangeListener(new HeaderSyncListener(this));
        noListView = (TextView) findViewById(R.id.tasks_list_no_list);
    }

    public void setAuthListener(ListSelectionListener authListener) {
        this.authListener = authListener;
    }

    /**
     * Returns the listener passed to setAuthListener, or null if none was set.
     */
    public ListSelectionListener getAuthListener() {
        return authListener;
    }
}
