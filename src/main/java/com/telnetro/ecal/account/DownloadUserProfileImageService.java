/*
 * Copies the picture at the intent's data address into one fixed file, in chunks of 8192 bytes, on
 * the service's worker thread. Only after a complete copy does it send the local broadcast; a
 * failure is logged and no broadcast is sent.
 */
package com.telnetro.ecal.account;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the user's profile picture (the intent's data) to {@link #getProfileImageFile}, then
 * tells the drawer header by the local broadcast com.telnetro.ecal.user_image_downloaded.
 */
public final class DownloadUserProfileImageService extends IntentService {

    public DownloadUserProfileImageService() {
        super("DownloadUserProfileImageService");
    }

    /**
     * Always the same file in the app's private files directory, so each download replaces the
     * previous picture.
     */
    public static File getProfileImageFile(final Context context) {
        return new File(context.getFilesDir(), "profile_image");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Try-with-resources closes both streams, on failure too. A null or malformed data string
        // fails here as an IOException, because MalformedURLException is one.
        try (InputStream in = new URL(intent.getDataString()).openStream();
             OutputStream out = new FileOutputStream(getProfileImageFile(this))) {
            final byte[] buffer = new byte[8192];
            // Loops until read returns -1 at the end of the stream, writing only the n bytes that
            // each read filled.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (final IOException e) {
            Log.w("ecal", "profile image not downloaded", e);
            // Returning here skips the broadcast, so listeners only hear about finished downloads.
            return;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.telnetro.ecal.user_image_downloaded"));
    }
}
