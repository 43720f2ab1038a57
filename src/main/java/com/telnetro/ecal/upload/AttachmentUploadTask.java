/*
 * Uploads attachments off the main thread and reports each outcome through the callback on the
 * main thread. doInBackground tries upload up to TRIES times for each pending attachment and
 * publishes progress whose shape tells onProgressUpdate which callback to call. The attachment
 * alone means success, the attachment and an Integer mean a retry, and the attachment and the
 * error list mean final failure. onPostExecute hands back the whole array, including attachments
 * that were not pending.
 */
package com.telnetro.ecal.upload;

import android.net.Uri;
import android.os.AsyncTask;

import com.telnetro.ecal.account.EnvConfig;
import com.telnetro.ecal.util.models.Attachment;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the pending attachments to the attachment server, trying each up to three times, as a
 * multipart form post of the file and the user's email. An uploaded attachment gets the URL at
 * which the server keeps it.
 */
public final class AttachmentUploadTask extends AsyncTask<Attachment, Object, Attachment[]> {

    /**
     * Attempts in all, counting the first.
     */
    private static final int TRIES = 3;
    private static final String BOUNDARY = "----attachment-boundary";

    private final EnvConfig api;
    private final String email;
    private final AttachmentUploadCallback callback;

    public AttachmentUploadTask(EnvConfig api, String email, AttachmentUploadCallback callback) {
        this.api = api;
        this.email = email;
        this.callback = callback;
    }

    @Override
    protected Attachment[] doInBackground(Attachment... attachments) {
        for (Attachment attachment : attachments) {
            if (!attachment.isPending()) {
                continue;
            }
            List<Exception> errors = new ArrayList<>();
            // Example: two failures then a success publish (a, 1), (a, 2), (a); three failures
            // publish (a, 1), (a, 2), (a, errors) with three exceptions in the list.
            for (int attempt = 1; attempt <= TRIES; attempt++) {
                try {
                    upload(attachment);
                    attachment.remoteUri = Uri.parse(Attachment.getUploadDetails(attachment));
                    publishProgress(attachment);
                    break;
                } catch (IOException e) {
                    errors.add(e);
                    publishProgress(attachment, attempt < TRIES ? Integer.valueOf(attempt) : errors);
                }
            }
        }
        return attachments;
    }

    private void upload(Attachment attachment) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Attachment.getUploadId(attachment)).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                // writeBytes keeps only the low byte of each char, so it carries just the ASCII
                // framing, while the email and display name are written as UTF-8.
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"email\"\r\n\r\n");
                // String.valueOf writes the text null when email is null.
                out.write(String.valueOf(email).getBytes("UTF-8"));
                out.writeBytes("\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"");
                out.write(attachment.getDisplayName().getBytes("UTF-8"));
                out.writeBytes("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // The whole file is read into memory before it is sent.
                out.write(Files.readAllBytes(attachment.file.toPath()));
                out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            }
            int status = connection.getResponseCode();
            // Any answer other than 200 becomes an IOException, so it is retried like a network
            // failure.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload to " + api.getAttachmentsHost() + " answered " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Object... values) {
        Attachment attachment = (Attachment) values[0];
        if (values.length == 1) {
            callback.onAttachmentUploaded(attachment);
        } else if (values[1] instanceof Integer) {
            callback.onAttachmentRetrying(attachment, (Integer) values[1]);
        } else {
            callback.onAttachmentUploadFailed(attachment, (List<Exception>) values[1]);
        }
    }

    @Override
    protected void onPostExecute(Attachment[] attachments) {
        callback.onUploadComplete(attachments);
    }
}
