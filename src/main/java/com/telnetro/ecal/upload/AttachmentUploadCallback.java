package com.telnetro.ecal.upload;

import com.telnetro.ecal.util.models.Attachment;

import java.util.List;

/**
 * Told on the main thread how the uploads of an {@link AttachmentUploadTask} go.
 */
public interface AttachmentUploadCallback {

    void onAttachmentUploadFailed(Attachment attachment, List<Exception> errors);

    void onAttachmentRetrying(Attachment attachment, int retryCount);

    void onAttachmentUploaded(Attachment attachment);

    void onUploadComplete(Attachment[] attachments);
}
