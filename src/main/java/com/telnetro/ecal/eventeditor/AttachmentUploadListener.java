/*
 * Receives attachment upload callbacks and only logs them under the "EventEditorFragment" tag; no
 * editor state changes.
 */
package com.telnetro.ecal.eventeditor;

import android.util.Log;

import com.telnetro.ecal.upload.AttachmentUploadCallback;
import com.telnetro.ecal.util.models.Attachment;

import java.util.List;

final class AttachmentUploadListener implements AttachmentUploadCallback {
    AttachmentUploadListener(EventEditorFragment eventEditorFragment) {
        fragment = eventEditorFragment;
    }

    private final EventEditorFragment fragment;

    @Override
    public final void onAttachmentUploadFailed(final Attachment attachment, final List<Exception> list) {
        // Only the first exception is logged with its stack trace; an empty list logs the message
        // without a throwable.
        Exception ex = null;
        if (!list.isEmpty()) {
            ex = list.get(0);
        }
        Log.e("EventEditorFragment", "Attachment upload failed: " + attachment.getDisplayName(), ex);
    }

    @Override
    public final void onAttachmentRetrying(final Attachment attachment, final int retryCount) {
        // retryCount is logged exactly as it is received from the uploader.
        Log.i("EventEditorFragment", "Retrying attachment upload: " + attachment.getDisplayName() + " (" + retryCount + ")");
    }

    @Override
    public final void onAttachmentUploaded(final Attachment attachment) {
        Log.i("EventEditorFragment", "Attachment uploaded: " + attachment.getDisplayName());
    }

    @Override
    public final void onUploadComplete(final Attachment[] array) {
        // The count reported is the length of the array passed in.
        Log.i("EventEditorFragment", "Upload complete, all (" + array.length + ") attachments uploaded for event");
    }
}
