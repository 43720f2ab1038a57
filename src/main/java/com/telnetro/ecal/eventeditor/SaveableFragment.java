package com.telnetro.ecal.eventeditor;

/**
 * The host calls saveChanges before popping the fragment or closing.
 */
public interface SaveableFragment
{
    /**
     * Saves changes the user has made to the current instance of {@link com.telnetro.ecal.EditableCalendarEvent}
     */
    void saveChanges();
}
