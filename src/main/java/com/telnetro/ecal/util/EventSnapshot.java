package com.telnetro.ecal.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;

/**
 * Snapshot of an event's fields, used to ask whether a change applies to all
 * instances of the event or only to this one.
 */
public final class EventSnapshot {
    
    /**
     * Only the start is final; the other fields may be reassigned inside the package.
     */
    final long startMillis;
    
    long endMillis;
    
    long eventId;
    
    private String syncId;
    
    long instanceId;
    
    private boolean recurring;
    
    int presetColor;
    
    public EventSnapshot(long startMillis, long endMillis, long eventId, String syncId, long instanceId, int presetColor, boolean recurring) {

        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.eventId = eventId;
        this.syncId = syncId;
        this.instanceId = instanceId;
        this.recurring = recurring;
        this.presetColor = presetColor;
    }
    
    public EventSnapshot(EventInfo event) {
        startMillis = event.getStartMillis();
        endMillis = event.getEndMillis();
        eventId = event.getId();
        syncId = event.getSyncId();
        instanceId = event.getInstanceId();
        recurring = event.isRecurring();
        presetColor = event.getColor();
    }

    /**
     * Shows the "all" / "only this one" dialog when needed, otherwise calls
     * {@code onSingleEvent} right away. Without a sync id the "only this one"
     * button is disabled.
     */
    public final void promptForRecurrence(Context context, int dialogTitleImplementedResource, int dialogMessageImplementedResource, int dialogMessageNotSyncedImplementedResource, RecurringChoiceCallback callback, Object clickedObject) {
        // A sync id is what enables the "only this one" choice.
        boolean synced = (this.syncId != null);
        
        // Events that don't recur skip the dialog and go straight to onSingleEvent.
        if (this.recurring) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            if (synced) {
                b.setTitle(dialogTitleImplementedResource);
                b.setMessage(dialogMessageImplementedResource);
            } else {
                b.setTitle(R.string.edit_event_not_synced);
                b.setMessage(dialogMessageNotSyncedImplementedResource);
            }
            b.setPositiveButton(R.string.all, new AllClickListener(this, callback, clickedObject));
            b.setNeutralButton(R.string.only_this_one, new ThisOneClickListener(this, callback, clickedObject));
            b.setOnCancelListener(new RecurrenceCancelListener(this, callback, clickedObject));
            AlertDialog dialog = b.create();
            dialog.show();
            if (!synced) {
                // getButton returns the button only once the dialog is shown, so this must come
                // after show().
                Button button = (dialog.getButton(Dialog.BUTTON_NEUTRAL));
                button.setEnabled(false);
            }
        } else {
            // execute the single callback immediately
            callback.onSingleEvent(this, clickedObject);
        }
    }
}
