/*
 * Edits a copy of the event's attendee list held by the adapter: the add button validates and
 * appends an address, a row's delete callback removes one, and saveChanges hands that list to the
 * event. Until saveChanges runs, the event's own list is unchanged.
 */
package com.telnetro.ecal.eventeditor;

import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.EmailValidator;
import com.telnetro.ecal.util.icons.CalendarRepository;

import java.util.ArrayList;

/**
 * Editor screen for the event's invitees: an email address is added to the list, a row's delete
 * button removes it, and saving hands the list to the event.
 */
public final class InviteesFragment extends BaseEventEditorFragment implements AttendeeDeleteListener, View.OnClickListener {

    private AttendeeAdapter adapter;
    private EditText emailEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invitees, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditableCalendarEvent event = getEvent();
        adapter = new AttendeeAdapter(getActivity());
        adapter.attendees = new ArrayList<>(event.attendees);
        adapter.listener = this;
        ApiCacheEntry calendar = CalendarRepository.findCalendar(getHostContext(), event.calendarId);
        // Falls back to an empty string when the calendar or its owner account is unknown, so the
        // adapter gets no null here.
        adapter.currentUserEmail = calendar == null || calendar.ownerAccount == null ? "" : calendar.ownerAccount;
        ((ListView) view.findViewById(R.id.invitees_list)).setAdapter(adapter);
        emailEdit = (EditText) view.findViewById(R.id.invitee_email);
        view.findViewById(R.id.invitee_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = emailEdit.getText().toString().trim();
        if (!EmailValidator.isValidEmail(email)) {
            emailEdit.setError(getString(R.string.invitee_invalid_email));
            return;
        }
        EditableCalendarEvent.Attendee attendee = new EditableCalendarEvent.Attendee();
        attendee.email = email;
        // A new invitee has no separate name, so the address doubles as the display name; it
        // starts as required and merely invited.
        attendee.name = email;
        attendee.type = CalendarContract.Attendees.TYPE_REQUIRED;
        attendee.status = CalendarContract.Attendees.ATTENDEE_STATUS_INVITED;
        adapter.attendees.add(attendee);
        adapter.notifyDataSetChanged();
        emailEdit.setText("");
    }

    @Override
    public void onAttendeeDelete(EditableCalendarEvent.Attendee attendee) {
        adapter.attendees.remove(attendee);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshView() {
        // Only redraws; the rows come from the adapter's copy, not from the event.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void saveChanges() {
        // Passes the adapter's own list, not a copy, so the event and the adapter share it from
        // here on.
        getEvent().attendees = adapter.attendees;
    }
}
