/*
 * Spinner adapter over a mixed list of TaskListHeader and TaskListItem objects in display order.
 * View type 0 marks headers and 1 marks items, and only items are enabled. Each row view is tagged
 * with its kind: 0 for a header, 1 for a closed item and 2 for a drop-down item. A recycled view
 * is reused only when its tag matches, and otherwise a new one is inflated.
 */
package com.telnetro.ecal.task.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnetro.ecal.R;

import java.util.ArrayList;
import java.util.List;

final class TaskListSpinnerAdapter extends BaseAdapter {
    final Context context;
    /**
     * Each element is a TaskListHeader or a TaskListItem; getItemViewType and the view methods
     * cast by that kind.
     */
    List<Object> items = new ArrayList<>();
    Cursor cursor;

    TaskListSpinnerAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // -1 is AdapterView's invalid position, and it is mapped to its invalid row id of -1.
        if (position == -1) {
            return -1L;
        }

        Object item = items.get(position);

        long id;

        if (item instanceof TaskListHeader) {
            // The kind flag in the high bits keeps header and item ids apart. For example, a
            // header with id 5 gives 0x1000000000000005, while an item with id 5 gives
            // 0x2000000000000005. This holds while database ids stay below 2^60.
            id = 0x1000000000000000L | ((TaskListHeader) item).id;
        } else {
            id = 0x2000000000000000L | ((TaskListItem) item).id;
        }

        return id;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isEnabled(final int position) {
        // Only task-list items can be chosen; headers stay visible but cannot be selected.
        return getItemViewType(position) == 1;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        return getItemViewType(position) == 0 ? getHeaderView((TaskListHeader) items.get(position), convertView, parent) : getItemView((TaskListItem) items.get(position), convertView, parent, false);
    }

    @Override
    public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return getItemViewType(position) == 0 ? getHeaderView((TaskListHeader) items.get(position), convertView, parent) : getItemView((TaskListItem) items.get(position), convertView, parent, true);
    }

    /**
     * Reuses convertView only when it carries the header tag 0; item views are never rebound as
     * headers.
     */
    private static View getHeaderView(final TaskListHeader header, final View convertView, final ViewGroup parent) {
        View result = null;

        if (convertView != null) {
            Integer tag = (Integer) convertView.getTag();

            if (tag != 0) {
                result = null;
            } else {
                result = convertView;
            }
        }

        if (result == null) {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            result = from.inflate(R.layout.list_item_takslist_header, parent, false);
        }

        TextView myView = (TextView) result;
        myView.setText(header.title);

        result.setTag(0);

        return result;
    }

    private static View getItemView(final TaskListItem item, final View convertView, final ViewGroup parent, final boolean dropDown) {
        // Closed rows use tag 1 and drop-down rows use tag 2, because TaskViews inflates a
        // different layout for each, so one is never recycled as the other.
        int type = 1;

        if (dropDown) {
            type = 2;
        }

        View result = null;

        if (convertView != null) {
            Integer tag = (Integer) convertView.getTag();

            if (tag != type) {
                result = null;
            } else {
                result = convertView;
            }
        }

        if (result == null) {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            result = TaskViews.inflateListItem(from, parent, dropDown);
        }

        TaskViews.bindListItem(result, item, dropDown);

        // Tagged after binding, so a later call can tell which kind of row this view is.
        result.setTag(type);

        return result;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final int getItemViewType(final int position) {
        return items.get(position) instanceof TaskListHeader ? 0 : 1;
    }
}
