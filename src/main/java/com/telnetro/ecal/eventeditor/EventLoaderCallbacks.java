/*
 * Loads the event being edited for EventEditorActivity. The loader is built from the ids and times
 * in the bundle. When it finishes, the activity's event, attachments, original copy and title are
 * filled in before the main fragment is shown. A null result only shows an error toast.
 */
package com.telnetro.ecal.eventeditor;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.widget.Toast;

import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.EventLoader;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.models.Attachment;

final class EventLoaderCallbacks implements LoaderManager.LoaderCallbacks<EditableCalendarEvent> {

    private EventEditorActivity activity;

    @Override
    public final void onLoadFinished(Loader<EditableCalendarEvent> loader, EditableCalendarEvent editableCalendarEvent) {
        EditableCalendarEvent event = editableCalendarEvent;
        EventEditorActivity act = activity;

        // A null event means loading failed; only a toast is shown, and only if an activity is
        // set.
        if (event == null) {
            if (act != null) {
                Toast.makeText(act, R.string.error_loading_event, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            act.event = event;
            // the uploaded attachments written into the description are listed by the host
            if (event.attachmentUrls != null) {
                // Each stored URL becomes a remote Attachment added to the activity's attachment
                // list.
                for (String url : event.attachmentUrls) {
                    act.getAttachments().add(Attachment.fromRemoteUri(url));
                }
            }
            // For any inputType other than 4, a copy of the loaded event is kept as originalEvent
            // and the title or a placeholder goes into the action bar. For 4, the recurrence rule
            // is cleared instead, and no copy or title is set.
            if (act.inputType != 4) {
                act.originalEvent = new EditableCalendarEvent(event);
                CharSequence title = EventUtils.getTitleOrPlaceholder(act, event.title);
                act.getSupportActionBar().setTitle(title);
            } else {
                act.event.rrule = null;
            }
            act.showMainFragment();
        }
    }

    @Override
    public final Loader<EditableCalendarEvent> onCreateLoader(int loaderId, Bundle bundle) {
        // Bundle.getLong returns 0 for a missing key, so absent values reach EventLoader as 0.
        long eventInstanceId = bundle.getLong("eventInstanceId");
        long eventId = bundle.getLong("eventId");
        long startMillis = bundle.getLong("startMillis");
        long endMillis = bundle.getLong("endMillis");

        return new EventLoader(activity, eventId, eventInstanceId, startMillis, endMillis);
    }

    public EventLoaderCallbacks(EventEditorActivity eventEditorActivity) {
        activity = eventEditorActivity;
    }

    @Override
    public final void onLoaderReset(Loader<EditableCalendarEvent> loader) {
    }
}
