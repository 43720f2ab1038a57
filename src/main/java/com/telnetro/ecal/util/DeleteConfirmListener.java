/*
 * Handles the OK button of the delete confirmation that EventRemover.onSingleEvent shows. A task
 * is deleted from the task provider by id, and the owner's ChangeCallback is notified here. Any
 * other event goes through EventRemover.deleteEventById, which sends its own notification. The
 * dialog is dismissed in both cases.
 */
package com.telnetro.ecal.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.task.TaskEvent;
import com.telnetro.ecal.task.TasksContract;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    
    final EventRemover owner;
    
    /**
     * Held as Object; onClick casts it to EventInfo, so a value of any other type throws
     * ClassCastException there.
     */
    final Object event;
    
    DeleteConfirmListener(EventRemover owner, Object event) {
        this.owner = owner;
        this.event = event;
    }
   
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // tasks are deleted from the task provider, events from the calendar
        EventInfo eventInfo = (EventInfo) event;
        if(eventInfo instanceof TaskEvent){
            TaskEvent task = (TaskEvent) eventInfo;
            Uri uriTask = ContentUris.withAppendedId(TasksContract.uri, task.id);
            ContentResolver contentResolver = owner.c.getContentResolver();
            contentResolver.delete(uriTask, null, null);
    
            if (owner.callback != null)
                owner.callback.onChanged();
        }
        else{
            owner.deleteEventById(eventInfo);
        }
        dialog.dismiss();
    }
}
