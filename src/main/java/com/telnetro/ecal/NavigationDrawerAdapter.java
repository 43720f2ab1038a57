/*
 * List adapter for the navigation drawer, built over a fixed array of string ids. Each id picks a
 * view type, a label string and an icon drawable; subclasses create and bind the actual row,
 * settings and header views through the abstract methods, while this class decides which one to
 * call and caches the single header view.
 */
package com.telnetro.ecal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class NavigationDrawerAdapter extends BaseAdapter {
	private final String[] items;
	/**
	 * Created once by createHeaderView and returned for every header position, ignoring any
	 * recycled view passed in.
	 */
	NavigationDrawerHeaderView headerView;

	public NavigationDrawerAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		String id = items[position];
		switch (id) {
			case "header":
				return 0;
			case "settings":
				return 2;
		}
		return 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final String id = items[position];
		// Ids not matched below keep 0 for both resources and are bound with those zeros.
		int labelResId = 0, iconResId = 0;

		switch ( id ) {
			case "calendar":
				labelResId = R.string.calendar;
				break;
			case "discover":
				labelResId = R.string.nav_calendar_store;
				break;
			case "tasks":
				labelResId = R.string.title_activity_tasks;
				break;
			case "choose_calendars":
				labelResId = R.string.choose_calendars;
				break;
			case "settings":
				labelResId = R.string.menu_settings;
				break;
		}
		switch ( id ) {
			case "calendar":
				iconResId = R.drawable.ic_nav_calendar;
				break;
			case "discover":
				iconResId = R.drawable.ic_nav_store;
				break;
			case "tasks":
				iconResId = R.drawable.ic_nav_tasks;
				break;
			case "choose_calendars":
				iconResId = R.drawable.ic_nav_choose_calendars;
				break;
			case "settings":
				iconResId = R.drawable.ic_nav_settings;
				break;
		}

		switch ( getItemViewType(position) ) {
			case 0:
				if ( headerView == null ) {
					headerView = createHeaderView(parent);
				}
				view = headerView;
				break;
			case 2:
				// A recycled view is reused as is, since the list only passes back views of the
				// same type.
				if ( view == null ) {
					view = createSettingsView(parent);
				}
				bindSettingsView(view, labelResId, iconResId);
				break;
			default:
				if ( view == null ) {
					view = createRowView(parent);
				}
				bindRowView(view, labelResId, iconResId);
				break;
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// Item ids come from the id string's hashCode, so equal strings in the array share an id;
		// this backs hasStableIds returning true.
		return items[position].hashCode();
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public int getCount() {
		return items.length;
	}

	protected abstract View createRowView(ViewGroup parent);
	protected abstract void bindRowView(View view, int labelResId, int iconResId);
	protected abstract View createSettingsView(ViewGroup parent);
	protected abstract void bindSettingsView(View view, int labelResId, int iconResId);
	protected abstract NavigationDrawerHeaderView createHeaderView(ViewGroup parent);
}
