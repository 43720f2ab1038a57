/*
 * ContentObserver that tells a Loader its content changed whenever the observed data changes.
 */
package com.telnetro.ecal;

import android.content.Loader;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class LoaderContentObserver extends ContentObserver {

    private Loader<?> loader;

    public LoaderContentObserver(final Handler handler, final Loader<?> loader) {
        super(handler);

        this.loader = loader;
    }

    @Override
    public final void onChange(final boolean selfChange) {
        // Sends the one-argument form to the two-argument form, so a change reaches the loader
        // through one path.
        this.onChange(selfChange, null);
    }

    @Override
    public final void onChange(final boolean selfChange, final Uri uri) {
        // The URI is ignored; any change marks the loader's content as changed.
        this.loader.onContentChanged();
    }
}
