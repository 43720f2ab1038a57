/*
 * Shows the tasks of one task list, or of all lists, filtered by a status type: 0 shows every
 * task, 1 only needsAction tasks, 2 only completed ones. setTasklistId, reached through the host's
 * onTaskShown when the page attaches, triggers reloadTasks, which builds the selection and its
 * arguments and starts the query through TaskListPageQueryHandler. The constructor creates the
 * adapter and query handler, and onFinishInflate wires the views and creates the content observer.
 * Attach and detach register and unregister the page with its host and the observer on
 * TasksContract.uri, and pull-to-refresh starts LoadTaskListTask for the current list.
 */
package com.telnetro.ecal.task.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.task.TasksContract;

import java.lang.ref.WeakReference;

public class TaskListPageView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, Task {
    private final Handler handler = new Handler();

    private int type;

    TasksSwipeRefreshLayout swipeRefresh;
    private TextView titleView;
    private TextView subtitleView;
    private ListView listView;
    TaskListAdapter adapter;
    private OnEditTaskListener editTaskListener;

    private ContentObserver observer;
    private TaskListPageQueryHandler queryHandler;

    TaskEventListener taskListHost;

    /**
     * Long.MIN_VALUE means no list is chosen and blocks queries and refreshes; -1 means all lists,
     * so no task_list_id filter is added.
     */
    private long tasklistId = Long.MIN_VALUE;


    @SuppressWarnings("unused")
    public TaskListPageView(Context context) {
        super(context);
        initialize(context);
    }

    @SuppressWarnings("unused")
    public TaskListPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    @SuppressWarnings("unused")
    public TaskListPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }


    /**
     * Only updates the empty-view texts and the stored type. It does not reload, so a change takes
     * effect on the next reloadTasks. It needs the views from onFinishInflate, and values other
     * than 0 to 2 leave the texts unchanged.
     */
    public void setType(int type) {
        Context context = getContext();
        this.type = type;
        switch (this.type) {

            case 0:
                titleView.setText(context.getString(R.string.no_tasks_all));
                subtitleView.setVisibility(VISIBLE);
                break;
            case 1:
                titleView.setText(context.getString(R.string.no_tasks_todo));
                subtitleView.setVisibility(GONE);
                break;
            case 2:
                titleView.setText(context.getString(R.string.no_tasks_done));
                subtitleView.setVisibility(GONE);
                break;
        }
    }

    private void initialize(Context context) {
        // editTaskListener is still null here; setOnEditTaskListener later writes the listener
        // into the adapter as well, which is why it sets both.
        adapter = new TaskListAdapter(getContext(), editTaskListener);
        queryHandler = new TaskListPageQueryHandler(this, context.getContentResolver());
    }

    public void setOnEditTaskListener(OnEditTaskListener editTaskListener) {
        this.editTaskListener = editTaskListener;
        adapter.editListener = editTaskListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // The Context must implement TaskEventListener or this cast throws. onTaskShown runs
            // first so the page gets the current list id, and may start its query, before it is
            // added to the host's pages.
            taskListHost = (TaskEventListener) getContext();
            taskListHost.onTaskShown(this);
            taskListHost.onTaskAdded(this);
            // The observer is created in onFinishInflate, so registration relies on inflation
            // having finished before attach.
            getContext().getContentResolver().registerContentObserver(TasksContract.uri, true, observer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            taskListHost.onTaskRemoved(this);
            getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) findViewById(R.id.task_list);
        View emptyView = findViewById(R.id.empty_tasks_view);
        titleView = (TextView) emptyView.findViewById(R.id.empty_tasks_title);
        subtitleView = (TextView) emptyView.findViewById(R.id.empty_tasks_subtitle);
        listView.setEmptyView(emptyView);

        swipeRefresh = (TasksSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setListView(listView);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.main_dark, R.color.main, R.color.main_lighter, R.color.main);
        listView.setAdapter(adapter);

        observer = new TaskListObserver(this, handler);
    }

    final void reloadTasks() {
        String statusFilter = getFilterForType();

        // Placeholders and arguments are built in the same order. Example: type 1 with list 7
        // gives _task_deleted=0 AND status=? AND task_list_id=? with arguments needsAction and 7;
        // type 0 with list -1 gives only the deleted filter and an empty argument array.
        String query = "_task_deleted=0";
        if (statusFilter != null) {
            query += " AND status=?";
        }
        if (tasklistId != -1) {
            query += " AND task_list_id=?";
        }

        String status = getFilterForType();
        String[] filters;
        if (status != null || tasklistId != -1) {
            if (status == null) {
                filters = new String[]{String.valueOf(tasklistId)};
            } else if (tasklistId == -1) {
                filters = new String[]{status};
            } else {
                filters = new String[]{status, String.valueOf(tasklistId)};
            }
        } else {
            filters = new String[0];
        }

        // Uses token 0 and a null cookie; rows come sorted by position ascending.
        queryHandler.startQuery(
                0,
                null,
                TasksContract.uri,
                TaskProjection2.PROJECTION,
                query,
                filters,
                "position ASC"
        );
    }

    private String getFilterForType() {
        String statusFilter = null;
        switch (type) {
            case 1:
                // Tasks with status needsAction
                statusFilter = "needsAction";
                break;
            case 2:
                // Tasks with status completed
                statusFilter = "completed";
                break;
        }
        return statusFilter;
    }

    @Override
    public final void setTasklistId(long tasklistId) {
        // Setting the same id again does nothing. A new id resets the refresh indicator even when
        // it is Long.MIN_VALUE and no query starts.
        if (this.tasklistId != tasklistId) {
            this.tasklistId = tasklistId;
            if (this.tasklistId != Long.MIN_VALUE) {
                reloadTasks();
            }
            // swipeRefresh is null until onFinishInflate has run.
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public final void onRefresh() {
        // Without a chosen list the pull does nothing; otherwise LoadTaskListTask receives this
        // page and the current id, including -1 for all lists.
        if (tasklistId != Long.MIN_VALUE) {
            new WeakReference<>(getContext());
            new LoadTaskListTask(this, this.tasklistId).execute();
        }
    }

}
