/*
 * Base event row that fills its views from an EventListEntry. bind shows either the all-day label
 * or the entry's time text and strikes through declined titles. It shows either a tinted tag code
 * or a colored indicator on the title, and hides location and travel time when absent.
 * onFinishInflate resolves the views, gives the background a white default state and loads the tag
 * font, so bind must follow inflation. Subclasses call bind first and then fill their own fields.
 */
package com.telnetro.ecal.eventsadapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.eventeditor.EventTagHelper;
import com.telnetro.ecal.util.EventUtils;

public class EventListItemView extends FrameLayout {

	private TextView timeView;
	private TextView titleView;
	private TextView locationView;
	private TextView travelTimeView;
	private TextView tagView;
	private final Context context;

	public EventListItemView(final Context context) {
		super(context);
		this.context = context;
	}

	public EventListItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EventListItemView(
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
		titleView = (TextView) findViewById(R.id.ecal_listview_row_title);
		locationView = (TextView) findViewById(R.id.ecal_listview_row_location);

		travelTimeView = (TextView) findViewById(R.id.ecal_listview_travel_time);

		// Mutating before addState keeps the extra state off other views that share the drawable
		// from the same resource.
		final Drawable d = getBackground();
		if (d instanceof StateListDrawable) {
			// give the mutated state list a white default state
			final Drawable bg = d.mutate();
			((StateListDrawable)bg).addState(new int[0], new ColorDrawable(0xffffffff));
			setBackgroundDrawable(bg);
		}

		tagView = (TextView) findViewById(R.id.event_tag);
		// A new Typeface is loaded from assets on every inflation; createFromAsset throws if
		// wave.ttf is missing.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "wave.ttf");
		tagView.setTypeface(font);
	}

	public void bind(final EventListEntry entry) {

		EventInfo event = entry.event;
		// The value from getColor is what gets passed as the color to the tag tint or the title
		// indicator.
		int color = event.getColor();
		// All-day entries show the localized all-day string and ignore timeText.
		String timeString = entry.allDay ? getResources().getString(R.string.all_day) : entry.timeText;

		timeView.setText(timeString);

		final boolean declined = event.isDeclined();
		// Both branches are needed because a reused row may still carry the flag; OR and AND-NOT
		// change only the strike-through bit and keep the other paint flags.
		if (declined) {
			titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}

		String title = event.getEventTitle();
		CharSequence titleString = EventUtils.getTitleOrPlaceholder(context, title);

		titleView.setText(titleString);

		int tag = EventUtils.parseEventTag(event.getTaggedDescription());
		// A tag of 0 means untagged. A tagged row clears the title's compound drawables and tints
		// the tag with the event color. An untagged row puts the color indicator on the title
		// instead.
		if (tag != 0) {
			tagView.setVisibility(VISIBLE);
			titleView.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					null,
					null);
			String code = EventTagHelper.getTagCode(tag);
			tagView.setText(code);
			EventUtils.tintBackground(tagView, color);
		} else {
			tagView.setVisibility(GONE);
			EventUtils.applyColorIndicator(titleView, color);
		}

		String locationString = event.getLocation();
		if (TextUtils.isEmpty(locationString)) {
			locationView.setVisibility(GONE);
		} else {
			locationView.setVisibility(VISIBLE);
			locationView.setText(locationString);
		}

		// Only a positive travel time is shown; zero or a negative value hides the view.
		int travelTime = event.getTravelTime();
		if (travelTime > 0) /** travel time specified */ {
			travelTimeView.setVisibility(VISIBLE);
			String travelTimeText = EventUtils.formatTravelTime(context, travelTime);
			travelTimeView.setText(travelTimeText);
		} else /** no travel time specified */ {
			travelTimeView.setVisibility(GONE);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
}
