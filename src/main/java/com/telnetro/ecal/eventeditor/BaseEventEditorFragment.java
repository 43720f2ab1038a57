/*
 * Gives editor fragments access to their host activity. onAttach casts the activity to
 * EventEditorHost, and every accessor below delegates to that reference, so they only work after
 * onAttach.
 */
package com.telnetro.ecal.eventeditor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.util.models.Attachment;

import java.util.List;

/**
 * Base class for fragments hosted by an {@link EventEditorHost}.
 */
public abstract class BaseEventEditorFragment extends Fragment implements SaveableFragment
{
    EventEditorHost host;

    protected abstract void refreshView();

    @Override
    public final void onResume()
    {
        super.onResume();
        // The view is refreshed from the shared event first. Then the fragment registers itself,
        // so the host's save action targets the fragment that resumed last.
        refreshView();
        this.host.setFragmentCallback(this);
    }

    public final Context getHostContext()
    {
        return this.host.getActivity();
    }

    public final EditableCalendarEvent getEvent()
    {
        return this.host.getEvent();
    }

    public final EditableCalendarEvent getOriginalEvent()
    {
        return this.host.getOriginalEvent();
    }

    public final <T extends Fragment & SaveableFragment> void showFragment(T fragment)
    {
        this.host.showFragment(fragment);
    }

    protected final List<Attachment> getAttachments()
    {
        return this.host.getAttachments();
    }

    protected final boolean isCopyMode()
    {
        return this.host.isCopyMode();
    }

    protected final boolean isNewOrEditMode()
    {
        return this.host.isNewOrEditMode();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // An activity that does not implement EventEditorHost fails here with a
        // ClassCastException.
        this.host = (EventEditorHost) activity;
    }

    protected final void closeHost()
    {
        this.host.closeEditor();
    }
}
