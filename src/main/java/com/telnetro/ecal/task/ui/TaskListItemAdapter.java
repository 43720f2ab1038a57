/*
 * Adapter over a fixed copy of task lists for a chooser, showing each list's title with a color
 * dot.
 */
package com.telnetro.ecal.task.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

final class TaskListItemAdapter extends BaseAdapter {
    private List<TaskListItem> items = new ArrayList<>();

    public TaskListItemAdapter(List<TaskListItem> items) {
        // The given list is copied, so later adds or removes on it do not reach the adapter.
        this.items.addAll(items);
    }

    /**
     * Item ids are the task-list ids from getItemId, which stay with their items.
     */
    @Override
    public final boolean hasStableIds() {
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
        View view = convertView;

        if (view == null) {
            // Rows are built in detailed form with the dot; a recycled convertView is rebound
            // instead of inflated again.
            view = TaskViews.inflateListItem(LayoutInflater.from(parent.getContext()), parent, true);
        }

        TaskViews.bindListItem(view, items.get(position), true);

        return view;
    }
}
