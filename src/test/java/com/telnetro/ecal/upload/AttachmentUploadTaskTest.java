/*
 * Runs an AttachmentUploadTask against a loopback host that answers every request with status 500,
 * and records each callback in the order it arrives. The test pumps the main looper until
 * completion is recorded or ten seconds pass. It then checks that the task made three attempts in
 * all and that the attachment is still pending.
 */
package com.telnetro.ecal.upload;

import android.content.Context;
import android.os.Looper;

import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.util.models.Attachment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standins.Loopback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttachmentUploadTaskTest {

    @Before
    public void setUp() {
        StandIns.register();
    }

    @Test
    public void aFailingServerIsTriedThreeTimesAndTheAttachmentStaysPending() throws Exception {
        // Every request to this host, first try or retry, gets status 500 and no body.
        Loopback.handle("attachments.vendor.example", exchange -> exchange.sendResponseHeaders(500, -1));
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir(null), "a.txt");
        Files.write(file.toPath(), "a".getBytes());
        Attachment attachment = Attachment.fromFile(file);
        List<String> calls = new ArrayList<>();
        // The anonymous callback only appends to calls, so the final assertion sees both which
        // callbacks ran and their order.
        new AttachmentUploadTask(new AttachmentUploader(context).api, "ada@example.org", new AttachmentUploadCallback() {
            public void onAttachmentUploadFailed(Attachment a, List<Exception> errors) {
                calls.add("failed " + errors.size());
            }

            public void onAttachmentRetrying(Attachment a, int retryCount) {
                calls.add("retry " + retryCount);
            }

            public void onAttachmentUploaded(Attachment a) {
                calls.add("uploaded");
            }

            public void onUploadComplete(Attachment[] all) {
                calls.add("complete " + all.length);
            }
        }).execute(attachment);
        // The deadline stops the wait if completion never comes; the assertion below then fails
        // instead of the test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!calls.contains("complete 1") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Each pass runs whatever is queued on the main looper, so work the task posts there
            // can reach the callback.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two retries after the first attempt, then one failure carrying three errors, one for
        // each attempt.
        assertEquals("[retry 1, retry 2, failed 3, complete 1]", calls.toString());
        assertTrue(attachment.isPending());
    }
}
