/*
 * create copies the event's fields into an EventSnapshot, and edit lets that snapshot prompt for
 * recurrence. The snapshot then calls back into one of the four RecurringChoiceCallback methods
 * here. "All" and the non-recurring path start the edit-mode editor, while "only this one" starts
 * the copy-mode editor. A task on the non-recurring path is passed by id to
 * EditCallback.onTaskEdit instead. Each editor launch is followed by
 * EditCallback.onEditorLaunched, and cancelling the dialog forwards to EditCallback.onCancelled.
 */
package com.telnetro.ecal.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.eventeditor.EventEditorActivity;
import com.telnetro.ecal.task.TaskEvent;

/**
 * Opens the event editor for an event, asking first whether the edit applies
 * to all instances or only this one when needed. Tasks are handed to the
 * callback instead.
 */
public final class EventEditLauncher implements RecurringChoiceCallback {

    private Context context;
    private EditCallback callback;
    private EventSnapshot params;
    
    private EventEditLauncher(Context context, long startMillis, long endMillis, long eventId, String syncId, long instanceId, boolean recurring, int presetColor, EditCallback callback){
        this.context = context;
        this.callback = callback;
        this.params = new EventSnapshot(startMillis, endMillis, eventId, syncId, instanceId, presetColor, recurring);
    }
    
    /**
     * The snapshot is fixed here; edit later receives an event only to pass through as the clicked
     * object, so its fields are not read again.
     */
    public static EventEditLauncher create (Context context, EventInfo event, EditCallback callback){
        return new EventEditLauncher(context, event.getStartMillis(), event.getEndMillis(), event.getId(), event.getSyncId(), event.getInstanceId(), event.isRecurring(), event.getColor(), callback);
    }
    
    /**
     * Shows the recurrence choice when needed and then starts the editor.
     */
    public final void edit(EventInfo event) {
        
    	// A null event still prompts; on the non-recurring path null is not a TaskEvent, so
    	// launchEditor runs with the snapshot.
    	if (event == null) {
    		Log.i("EventEditHelper", "started with a null task. this will fail for Tasks.");
    	}
    	
        params.promptForRecurrence(context, R.string.edit_event_isrecurring, R.string.edit_recurring_dialog_message, R.string.edit_recurring_dialog_message_not_synced, this, event);
    }

    @Override
    public final void onAllInstances(EventSnapshot cri, Object selectedEvent) {
        launchEditor(cri, false);
    }

    @Override
    public final void onCancelled() {
        callback.onCancelled();
    }

    @Override
    public final void onSingleEvent(EventSnapshot cri, Object selectedEvent) {
        EventInfo eventInfo = (EventInfo)selectedEvent;
        
        // tasks are edited by the callback
        if (eventInfo instanceof TaskEvent){
            // cri.eventId is the value create took from event.getId(), so for a task it is the
            // task's id.
            callback.onTaskEdit(cri.eventId);
        }
        else{
            launchEditor(cri, false);
        }
    }

    @Override
    public final void onThisInstanceOnly(EventSnapshot cri, Object selectedEvent) {
        launchEditor(cri, true);
    }
    
    /** Starts the editor for the snapshot, for this instance only or for all. */
    private void launchEditor(EventSnapshot cri, boolean thisOnly) {

        Intent intent;
        if(thisOnly){
            // The copy intent serves a single instance; the extras added below are the same for
            // both intents.
            intent = EventEditorActivity.createCopyIntent(context);
        }
        else{
            intent = EventEditorActivity.createEditIntent(context);
        }
        intent.putExtra("com.telnetro.ecal.PRESET_COLOR", cri.presetColor);
        intent.putExtra("com.telnetro.ecal.EXTRA_INSTANCE_ID", cri.instanceId);
        intent.putExtra("com.telnetro.ecal.EXTRA_EVENT_ID", cri.eventId);
        intent.putExtra("com.telnetro.ecal.EXTRA_START_MILLIS", cri.startMillis);
        intent.putExtra("com.telnetro.ecal.EXTRA_END_MILLIS", cri.endMillis);
        context.startActivity(intent);

        callback.onEditorLaunched();
    }
}
