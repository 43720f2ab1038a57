/*
 * Applies a confirmed drag to the data. A task gets its due date set to the drop day through the
 * tasks provider. A calendar event has its start shift computed and, when the shift is non-zero,
 * handed to a CalendarEventMover after a prompt for recurring events. Clearing the selection drops
 * the drag preview and ends the move.
 */
package com.telnetro.ecal.weekview;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.text.format.Time;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.SelectionListener;
import com.telnetro.ecal.task.TaskEvent;
import com.telnetro.ecal.task.TasksContract;
import com.telnetro.ecal.util.CalendarEventMover;
import com.telnetro.ecal.util.EventSnapshot;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.TimeZone;

final class MoveEventCallback implements SelectionListener
{
    final AbstractWeekViewFragment fragment;

    MoveEventCallback(AbstractWeekViewFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onSelectionStarted()
    {
        final AbstractWeekViewFragment fragment = this.fragment;
        final EventInfo event = fragment.dragState.event;

        if (event instanceof TaskEvent) {
            final TaskEvent taskEvent = (TaskEvent) event;
            // For a task, dragStartMillis is read as a Julian day, the value stored by an all-day
            // drop.
            final int julianDay = (int) fragment.dragStartMillis;

            final Time scratchTime = TimeProviderHolder.provider.getCurrentTime();
            TimeZone.getDefault();
            scratchTime.setJulianDay(julianDay);
            // The due date is local midnight at the start of that day.
            long dueDate = scratchTime.toMillis(false);

            final ContentValues values = new ContentValues();
            values.put("due_date", dueDate);
            // Updates only the row whose _id matches the task's id.
            fragment.queryHandler.startUpdate(0, taskEvent, TasksContract.uri, values, "_id=?", new String[] { String.valueOf(taskEvent.id) });

            fragment.clearMoveState();
        } else {
            final long actualStartMillis = event.getStartMillis();
            long startMillis;

            // An item dropped in the all-day strip has its target Julian day in dragStartMillis.
            if (fragment.dragState.allDay) {
                int startDay = event.getStartDay();
                int dayOffset = (int) (fragment.dragStartMillis - startDay);
                startMillis = dayOffset * 86400000L + actualStartMillis;
            } else {
                startMillis = fragment.dragStartMillis;
            }

            // Update event data
            final long deltaTime = actualStartMillis - startMillis;

            final CalendarEventMover mover = new CalendarEventMover(fragment.getActivity(), new MoveCompletionCallback(fragment));
            // An event dropped at its own start needs no write, so the move just ends.
            if (deltaTime != 0) {
                final EventSnapshot eventSnapshot = new EventSnapshot(event);
                // The shift is stored by event for the mover before the query of the event's
                // dtstart is started.
                mover.originalStarts.put(event, Long.valueOf(deltaTime));
                mover.queryHandler.startQuery(
                        0,
                        event,
                        ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getId()),
                        new String[] { "dtstart" },
                        null, null, null);
                // The recurrence prompt receives the mover and the event, along with strings for
                // synced and unsynced events.
                eventSnapshot.promptForRecurrence(
                        mover.context,
                        R.string.edit_event_isrecurring,
                        R.string.move_recurring_dialog_message,
                        R.string.move_recurring_dialog_message_not_synced, mover, event);
            } else {
                fragment.clearMoveState();
            }
        }
    }

    @Override
    public final void onSelectionCleared()
    {
        final AbstractWeekViewFragment fragment = this.fragment;
        fragment.adapter.clearSelection();
        fragment.clearMoveState();
    }
}
