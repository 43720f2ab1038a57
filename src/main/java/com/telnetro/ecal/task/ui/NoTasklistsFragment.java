package com.telnetro.ecal.task.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.R;

/**
 * The tasks screen when there is no task list: says so and offers to make one.
 */
public final class NoTasklistsFragment extends Fragment implements View.OnClickListener {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_tasklists, container, false);
        view.findViewById(R.id.add_event_button).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        TaskListDialog.newInstance().show(getFragmentManager(), "add_task_list");
    }
}
