/*
 * Detail variant of the event list row. After the base class binds time, title, location and
 * travel time, this class fills the description, a comma-separated invitee list, the agenda text
 * and the location header from the same event. Description, invitees and the location header are
 * hidden when empty, and the agenda is set to an empty string, so a reused view shows nothing left
 * over from an earlier event.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.telnetro.ecal.helpers.CalendarFactory;
import com.telnetro.ecal.model.EventItem;

import java.util.List;

public class EventDetailView extends EventListItemView {
    
    /**
     * Keeps its own reference to the constructor context because the base class holds its context
     * in a private field.
     */
    private final Context         context2;
    
    private TextView              agendaView;
    
    private TextView              descriptionView;

    private TextView              inviteesView;

    private TextView              inviteesHeader;

    private TextView              locationHeader;
    
    public EventDetailView(Context context)
    {
        super(context);
        this.context2 = context;
    }

    public EventDetailView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context2 = context;
    }

    public EventDetailView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        this.context2 = context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // All five ids must exist in the inflated layout, because bind uses these views without
        // null checks.
        this.locationHeader = (TextView)this.findViewById(R.id.ecal_listview_row_location_header);
        this.descriptionView = (TextView)this.findViewById(R.id.ecal_listview_row_description);
        this.inviteesView = (TextView)this.findViewById(R.id.ecal_listview_row_invitees);
        this.inviteesHeader = (TextView)this.findViewById(R.id.ecal_listview_row_invitees_header);
        this.agendaView = (TextView)this.findViewById(R.id.ecal_listview_row_agenda);        
    }
    @Override
    public final void bind(EventItem item)
    {
        super.bind(item);
        CalendarEvent event = item.event;        
        final Context context = this.context2;
        final String description = CalendarFactory.getDescription(event);
        // The description view is hidden when the description is null or empty.
        if (TextUtils.isEmpty(description))
        {
            this.descriptionView.setVisibility(View.GONE);
        } else
        {
            this.descriptionView.setVisibility(View.VISIBLE);
            this.descriptionView.setText(description);
        }
        
        // Header and list are shown or hidden together, so an invitee label never appears without
        // names.
        if (!event.hasAttendees()) 
        {
        	this.inviteesHeader.setVisibility(View.GONE);
        	this.inviteesView.setVisibility(View.GONE);
        }
        else {
        	this.inviteesHeader.setVisibility(View.VISIBLE);
        	this.inviteesView.setVisibility(View.VISIBLE);
        	
        	// Joins names with a comma and space, e.g. A, B, C. The separator is added only once
        	// the buffer already holds text, so an empty first name adds no separator before the
        	// next one.
        	StringBuffer attendeeString = new StringBuffer();
        	List<? extends Attendee> attendees = event.getAttendees();
        	int count = attendees.size();
        	for (int i = 0; i < count;  i++) {
				final Attendee attendee = attendees.get(i);
				if (attendeeString.length() > 0) {
					attendeeString.append(", ");
				}
				attendeeString.append(attendee.getName());
			}
        	
        	this.inviteesView.setText(attendeeString);
        }
                      
        final String agendaText = event.getAgenda();
        if (TextUtils.isEmpty(agendaText))
        {
        	// Cleared rather than hidden, so a recycled row drops the previous event's agenda.
        	this.agendaView.setText("");
        } else
        {
        	this.agendaView.setText(agendaText);
        }
        
        // Only the header is toggled here; the location text itself is shown or hidden by the base
        // bind.
        if (TextUtils.isEmpty(event.getLocation()))
        {
            this.locationHeader.setVisibility(View.GONE);            
        }
        else
        {
            this.locationHeader.setVisibility(View.VISIBLE);
        }
    }
}
