/*
 * Lets editor fragments reach the activity's shared editing state: the event being edited, its
 * original, the attachment list, mode checks, fragment navigation, toolbar coloring and
 * registration of the save target.
 */
package com.telnetro.ecal.eventeditor;

import android.app.Activity;
import android.app.Fragment;

import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.util.models.Attachment;

import java.util.List;

public interface EventEditorHost
{
    void applyToolbarColor(int newColor);

    <T extends Fragment & SaveableFragment> void showFragment(T fragment);

    void setFragmentCallback(SaveableFragment saveableFragment);

    boolean isCopyMode();

    void closeEditor();

    boolean isNewOrEditMode();

    EditableCalendarEvent getOriginalEvent();

    EditableCalendarEvent getEvent();

    Activity getActivity();

    List<Attachment> getAttachments();
}
