/*
 * List row for one calendar event. It binds the event colour strip, the time or all-day label, the
 * title (struck through for cancelled events), the location and the travel time from an EventItem.
 * Child views are found in onFinishInflate, so bind must run after inflation. Every optional part
 * is shown or hidden on each bind, so a reused row keeps no state from the previous event.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnetro.ecal.helpers.CalendarFactory;
import com.telnetro.ecal.model.EventItem;
import com.telnetro.ecal.util.DurationFormatter;

public class EventListItemView extends FrameLayout {

    /**
     * Context from the constructor, used for the event colour, title formatting and duration text
     * in bind.
     */
    private final Context context;
    private View          colorView;
    private TextView      locationView;
    private TextView      titleView;
    private TextView      travelTimeView;
    private TextView      timeView;

    public EventListItemView(final Context contextActivity)
    {
        super(contextActivity);
        context = contextActivity;
    }

    public EventListItemView(final Context contextActivity, final AttributeSet attrs)
    {
        super(contextActivity, attrs);
        context = contextActivity;
    }

    public EventListItemView(final Context contextActivity, final AttributeSet attrs, final int defStyle)
    {
        super(contextActivity, attrs, defStyle);
        context = contextActivity;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        colorView = this.findViewById(R.id.ecal_listview_row_color);
        timeView = (TextView)this.findViewById(R.id.ecal_listview_row_time);
        titleView = (TextView)this.findViewById(R.id.ecal_listview_row_title);
        locationView = (TextView)this.findViewById(R.id.ecal_listview_row_location);
        travelTimeView = (TextView)this.findViewById(R.id.ecal_listview_travel_time);

        final Drawable background = this.getBackground();

        // A StateListDrawable background is mutated so the change does not affect other views
        // sharing the drawable. An entry for the empty state set with white is then appended, and
        // it matches any state that earlier entries do not.
        if (background instanceof StateListDrawable)
        {
            final Drawable childDrawable = background.mutate();
            ((StateListDrawable)childDrawable).addState(new int[0], new ColorDrawable(Color.WHITE));
            this.setBackgroundDrawable(childDrawable);
        }
    }

    public void bind(final EventItem item)
    {
        final CalendarEvent eventModel = item.event;
        final int eventColor = eventModel.getColor(context);
        this.colorView.setBackgroundColor(eventColor);

        String timeString;
        // All-day items show the localized all-day string; other items show the time text already
        // prepared in the item.
        if (item.allDay)
        {
            timeString = this.getResources().getString(R.string.all_day);
        } else
        {
            timeString = item.timeText;
        }
        this.timeView.setText(timeString);
        // The strike-through flag is set or cleared explicitly, keeping the other paint flags,
        // because a recycled row may still carry it.
        if (eventModel.isCancelled()) {
        	this.titleView.setPaintFlags(this.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else {
        	this.titleView.setPaintFlags(this.titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
        final String rawTitle = eventModel.getTitle();
        // The raw title goes through CalendarFactory.formatTitle, so the shown text can differ
        // from the stored title.
        final CharSequence title = CalendarFactory.formatTitle(context, rawTitle);
        this.titleView.setText(title);
        final String location = eventModel.getLocation();
        if (TextUtils.isEmpty(location))
        {
            this.locationView.setVisibility(View.GONE);
        } else
        {
            this.locationView.setVisibility(View.VISIBLE);
            this.locationView.setText(location);

        }
        final int travelTimeMinutes = eventModel.getTravelTimeMinutes();
        // Zero or negative travel time hides the view; a value such as 45 is passed to
        // DurationFormatter and shown.
        if (travelTimeMinutes > 0)
        {
            this.travelTimeView.setVisibility(View.VISIBLE);
            final String text = DurationFormatter.format(context, travelTimeMinutes);
            this.travelTimeView.setText(text);
        } else
        {
            this.travelTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void draw(final Canvas canvas)
    {
        // Only delegates to the framework drawing, so overriding it adds no behaviour.
        super.draw(canvas);
    }

}
