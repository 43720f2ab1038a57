/*
 * Month-list row that exposes its child views as public fields for callers to fill; it has no
 * binding logic of its own. onFinishInflate resolves the time, end time, title, location, travel
 * time, attendee container and tag views. It also gives a state-list background a white default
 * state and sets the tag font, so all fields stay null until inflation finishes.
 */
package com.telnetro.ecal.eventsadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.widgets.FlowLayout;

public class MonthListItemView extends FrameLayout {

	public TextView timeView;
	public TextView timeEndView;
	public TextView titleView;
	public TextView locationView;
	public TextView travelTimeView;
	public TextView tagView;
	public final Context context;

	public FlowLayout attendees;

	public MonthListItemView(final Context context) {
		super(context);
		this.context = context;
	}

	public MonthListItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MonthListItemView(
			final Context context,
			final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		timeView = (TextView) findViewById(R.id.ecal_listview_row_time);
		timeEndView = (TextView) findViewById(R.id.ecal_listview_row_time_end);
		titleView = (TextView) findViewById(R.id.ecal_listview_row_title);
		locationView = (TextView) findViewById(R.id.ecal_listview_row_location);
		travelTimeView = (TextView) findViewById(R.id.ecal_listview_travel_time);

		attendees = (FlowLayout) findViewById(R.id.attendees);

		// Same handling as the base event row: mutate first so the added white default state does
		// not reach other views sharing the drawable.
		final Drawable d = getBackground();
		if (d instanceof StateListDrawable) {
			// give the mutated state list a white default state
			final Drawable bg = d.mutate();
			((StateListDrawable)bg).addState(new int[0], new ColorDrawable(0xffffffff));
			setBackgroundDrawable(bg);
		}

		tagView = (TextView) findViewById(R.id.event_tag);
		// Loads wave.ttf from assets each time a row is inflated; createFromAsset throws if the
		// asset is absent.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "wave.ttf");
		tagView.setTypeface(font);
	}
}
