/*
 * Main tasks screen: a three-tab pager of task pages with a tab strip, an add button that opens
 * AddTaskDialog, and a menu action that opens ManageListsFragment. The hosting activity must
 * implement TaskEventListener. The fragment registers with it on attach, unregisters on detach and
 * reports itself shown on resume. As the pages' edit listener, it opens TaskEditorDialog for the
 * tapped task.
 */
package com.telnetro.ecal.task.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.R;
import com.astuetz.PagerSlidingTabStrip;

public final class TasksFragment extends Fragment implements View.OnClickListener, OnEditTaskListener, Task {
    ViewPager pager;
    TaskPagerAdapter pagerAdapter;
    TaskEventListener host;
    View addButton;
    FragmentQueryHandler queryHandler;
    /**
     * Long.MIN_VALUE until setTasklistId stores an id.
     */
    long selectedTaskId = Long.MIN_VALUE;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement
        // TaskEventListener.
        host = (TaskEventListener) activity;
        host.onTaskAdded(this);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        host.onTaskRemoved(this);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_tasks, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pagerAdapter = new TaskPagerAdapter(this, this);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive, since at most two are ever off screen.
        pager.setOffscreenPageLimit(2);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.titles);
        tabs.setViewPager(pager);
        addButton = view.findViewById(R.id.add_event_button);
        addButton.setOnClickListener(this);
        queryHandler = new FragmentQueryHandler(this, getActivity().getContentResolver());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                // Up pops the back stack only while the fragment tagged manage_lists is present;
                // otherwise the default handling runs.
                if (getFragmentManager().findFragmentByTag("manage_lists") != null) {
                    getFragmentManager().popBackStack();
                    return true;
                }

                return super.onOptionsItemSelected(menuItem);
            case R.id.action_tasks_lists:
                ManageListsFragment manageListsFragment = new ManageListsFragment();

                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // The back-stack entry lets back or up return from the list manager to this
                // screen.
                transaction.addToBackStack(null);
                transaction.setCustomAnimations(
                        R.animator.anim_fragment_forward_in, R.animator.anim_fragment_forward_out, R.animator.anim_fragment_backward_in, R.animator.anim_fragment_backward_out);

                // The manage_lists tag is what the up handling above looks for.
                transaction.replace(R.id.fragment_container, manageListsFragment, "manage_lists");
                transaction.commit();

                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The tasks menu is only inflated when the host's hasPendingChanges returns true.
        if (this.host.hasPendingChanges()) {
            inflater.inflate(R.menu.tasks, menu);
        }
    }

    @Override
    public final void setTasklistId(long id) {
        this.selectedTaskId = id;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the host hears each time the screen comes
        // back.
        host.onTaskShown(this);
    }

    @Override
    public final void onEditTask(long taskId) {
        TaskEditorDialog.newInstance(taskId).show(getFragmentManager(), "task_editor");
    }

    @Override
    public final void onClick(View v) {
        // The add button is the only view that gets this listener, so the clicked view is not
        // checked.
        AddTaskDialog.newInstance().show(getFragmentManager(), "add_task");
    }
}
