/*
 * Starts the splash video once MediaPlayer finishes the asynchronous preparation begun in
 * SplashFragment.onSurfaceTextureAvailable.
 */
package com.telnetro.ecal.splash;

import android.media.MediaPlayer;

final class SplashVideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final SplashFragment fragment;

    SplashVideoPreparedListener(final SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPrepared(final MediaPlayer mp) {
        mp.start();
    }
}
