/*
 * Adapter over a private copy of task-list items for the editor's single-choice list chooser. Item
 * ids are the task-list ids, and rows are inflated and bound by TaskViews in drop-down style.
 */
package com.telnetro.ecal.task.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

final class TaskListChoiceAdapter extends BaseAdapter {
    private List<TaskListItem> items = new ArrayList<>();

    public TaskListChoiceAdapter(List<TaskListItem> taskLists) {
        // Copies the list, so later changes to the caller's list do not change the chooser.
        items.addAll(taskLists);
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are the task-list ids, so they stay the same for the same list.
        return true;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;

        if (result == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Created and bound with the drop-down flag, so chooser rows look like the spinner's
            // drop-down rows.
            result = TaskViews.inflateListItem(inflater, parent, true);
        }

        TaskViews.bindListItem(result, items.get(position), true);

        return result;
    }
}
