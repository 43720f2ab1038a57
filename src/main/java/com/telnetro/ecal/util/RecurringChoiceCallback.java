package com.telnetro.ecal.util;

/**
 * The callback interface for remove and edit task.
 */
public interface RecurringChoiceCallback {

    /** Invoked when the recurrence dialog is cancelled. */
    public void onCancelled();

    /**
     * Invoked when no recurrence dialog is needed.
     */
    public void onSingleEvent(EventSnapshot params, Object clickedObject);
    
    /**
     * Invoked when the user picks "only this one" in the recurrence dialog.
     */
    public void onThisInstanceOnly(EventSnapshot params, Object clickedObject);

    /**
     * Invoked when the user picks "all" in the recurrence dialog.
     */
    public void onAllInstances(EventSnapshot params, Object clickedObject);
}
