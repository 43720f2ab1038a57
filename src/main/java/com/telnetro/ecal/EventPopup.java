/*
 * Shows the details of one tapped calendar event, or a notice that several events share the tap,
 * and turns the popup's action icons into calls on an EventActionListener. onFinishInflate binds
 * the child views, so showEvents works only after inflation. showEvents stores the single shown
 * event in currentEvent, which onClick and getCalendarEventInstanceId then read. An upward drag
 * longer than the system touch slop asks the listener to refresh.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnetro.ecal.task.TaskEvent;
import com.telnetro.ecal.util.EventUtils;

import java.util.List;

public class EventPopup extends RelativeLayout implements View.OnClickListener {

	public EventPopup(Context context) {
		super(context);
		initTouchSlop();
	}

	public EventPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchSlop();
	}

	public EventPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchSlop();
	}

	/**
	 * Minimum upward drag in pixels, scaled for screen density, before a move counts as a swipe
	 * up.
	 */
	private float touchSlop;
	float downY;
	/**
	 * Set on press and cleared on release, on cancel or once a refresh fires, so one gesture
	 * triggers at most one refresh.
	 */
	boolean touchActive;

	private void initTouchSlop() {
		final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
		touchSlop = viewConfiguration.getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			touchActive = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchActive = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchActive) {
				float upY = event.getY();
				// Y grows downward, so with downY 200 and a slop of 16 the refresh fires once the
				// finger is above 184.
				if (upY < downY - touchSlop) {
					// user moved their finger off to the top
					if (listener != null) {
						listener.onRefresh();
					}
					touchActive = false;
				}
			}
			break;
		}
		// The return value comes from super, so this method only watches the gesture and leaves
		// handling of the event to RelativeLayout.
		return super.onTouchEvent(event);
	}

	// layout
	private ImageView moreButton;
	private ImageView editButton;
	private ImageView detailsButton;
	private ImageView discardButton;
	private ImageView multipleEventsIcon;
	private TextView titleView;
	private TextView summaryView;
	private TextView timeView;
	private TextView calendarNameView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		moreButton = (ImageView) findViewById(R.id.moreoverflow);
		detailsButton = (ImageView) findViewById(R.id.action_details);
		editButton = (ImageView) findViewById(R.id.action_edit);
		discardButton = (ImageView) findViewById(R.id.action_discard);
		multipleEventsIcon = (ImageView) findViewById(R.id.multple_events_icon);
		titleView = (TextView) findViewById(R.id.event_title);
		summaryView = (TextView) findViewById(R.id.event_summary);
		timeView = (TextView) findViewById(R.id.event_time);
		calendarNameView = (TextView) findViewById(R.id.event_calendar_name);

		// The icons share this view as their click handler; onClick tells them apart by view id.
		editButton.setOnClickListener(this);
		detailsButton.setOnClickListener(this);
		discardButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

	private EventInfo currentEvent;

	@SuppressWarnings("deprecation")
	final void showEvents(List<EventInfo> events) {

		// Only exactly one event gets the full view; an empty list and a list of several both take
		// the ambiguous branch.
		if (events.size() == 1) {
			final EventInfo event = events.get(0);
			final Context context = getContext();

			multipleEventsIcon.setVisibility(View.GONE);
			// Task events get no details icon.
			if (event instanceof TaskEvent) {
				detailsButton.setVisibility(View.GONE);
			} else {
				detailsButton.setVisibility(View.VISIBLE);
			}
			summaryView.setVisibility(View.VISIBLE);
			currentEvent = event;

			// Read-only events hide both editing and deleting.
			if (event.isReadOnly()) {
				discardButton.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
			} else {
				discardButton.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
			}

			CharSequence title = EventUtils.getTitleOrPlaceholder(context, event.getEventTitle());
			titleView.setText(title);
			if (event.isDeclined()) {
				titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				// The strike-through flag is cleared explicitly because the same view may have
				// shown a declined event before.
				int paintFlags = titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG;
				titleView.setPaintFlags(paintFlags);
			}
			calendarNameView.setText(event.getCalendarDisplayName());
			String rangeText = EventUtils.formatDateRangeText(context, event);
			String descriptionText = EventUtils.getDescriptionText(event);
			if (descriptionText != null) {
				descriptionText = descriptionText.trim();
			}
			// With no description left after trimming, the date range moves into the summary line
			// and the separate time line is hidden; otherwise the summary shows the description
			// and the time line shows the range.
			if (TextUtils.isEmpty(descriptionText)) {
				summaryView.setText(rangeText);
				timeView.setVisibility(View.GONE);
			} else {
				summaryView.setText(descriptionText);
				timeView.setText(rangeText);
				timeView.setVisibility(View.VISIBLE);
			}
		} else {
			// ambiguous
			titleView.setText(getContext().getString(R.string.multiple_events));
			int paintFlags = titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG;
			titleView.setPaintFlags(paintFlags);

			multipleEventsIcon.setVisibility(View.VISIBLE);
			calendarNameView.setText(R.string.event_popup_tap_again_to_see_event_details);
			summaryView.setVisibility(View.GONE);
			timeView.setVisibility(View.GONE);

			// currentEvent is not changed in this branch, so it still holds the last single event
			// shown, while the action icons are hidden and cannot be clicked.
			discardButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			detailsButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Called when one of the icons is clicked.
	 */
	@Override
	public void onClick(View v) {
		// Each action hands currentEvent, the event last set by showEvents, to the matching
		// listener method.
		switch (v.getId()) {
		case R.id.action_details:
			listener.onEventClicked(currentEvent);
			break;
		case R.id.action_discard:
			listener.onEventDeleted(currentEvent);
			break;
		case R.id.action_edit:
			listener.onEventEdited(currentEvent);
			break;
		}
	}

	// listener
	private EventActionListener listener;

	/**
	 * Sets the listener that handles the popup's actions.
	 */
	public void setEventPopupListener(EventActionListener listener) {
		this.listener = listener;
	}

	/**
	 * @return The instance id of the shown event or -1 if none is shown
	 */
	public long getCalendarEventInstanceId() {
		// Stays -1 until showEvents has shown a single event.
		return currentEvent == null ? -1 : currentEvent.getInstanceId();
	}
}
