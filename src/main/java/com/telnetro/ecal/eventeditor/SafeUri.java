package com.telnetro.ecal.eventeditor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Checks a URI that another app handed in as a picked file: a file:// URI may not point into this
 * app's own data folder, whose files would otherwise be attached and uploaded.
 */
final class SafeUri {

    private SafeUri() {
    }

    static Uri from(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            if (path.equals(dataDir) || path.startsWith(dataDir + File.separator)) {
                throw new SecurityException("not a file to attach: " + uri);
            }
        }
        return uri;
    }
}
