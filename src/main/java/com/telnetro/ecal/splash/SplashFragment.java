/*
 * Plays a looping, scaled splash video behind a four-page ViewPager and forwards skip and sign-up
 * taps to the host activity. onViewCreated reads the video's pixel size from the asset's metadata
 * and then waits for the TextureView. When the surface texture becomes available,
 * onSurfaceTextureAvailable builds a MediaPlayer on it, scales the view from the stored size and
 * prepares the player asynchronously. SplashVideoPreparedListener starts playback once preparation
 * finishes. Playback errors reveal a fallback image, and onDestroy stops and releases the player.
 */
package com.telnetro.ecal.splash;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telnetro.ecal.R;

import java.io.IOException;

public class SplashFragment extends Fragment implements MediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener, View.OnClickListener {

    private static String TAG = "SplashFragment";
    private SplashNavigationListener listener;
    private MediaPlayer mediaPlayer;
    private TextureView videoView;
    private ViewPager viewPager;
    private ImageView noVideoView;
    private float videoWidth;
    private float videoHeight;
    private SplashPagerAdapter pagerAdapter;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SplashNavigationListener; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        this.listener = (SplashNavigationListener) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Metadata is read here, before the surface exists, so videoWidth and videoHeight are
            // set by the time onSurfaceTextureAvailable computes the scale.
            final AssetFileDescriptor afd = this.getActivity().getAssets().openFd("splash.mp4");
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            final String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            final String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever.release();
            afd.close();
            // A missing metadata value falls back to a 424 by 742 size. If opening or parsing
            // throws instead, the exception is only logged and the fields keep their current
            // values.
            if (height == null) {
                this.videoHeight = 742;
            } else {
                this.videoHeight = Float.parseFloat(height);
            }
            if (width == null) {
                this.videoWidth = 424;
            } else {
                this.videoWidth = Float.parseFloat(width);
            }
        } catch (final IOException e) {
            Log.d(TAG, e.getMessage());
        } catch (final NumberFormatException e) {
            Log.d(TAG, e.getMessage());
        }
        this.videoView = (TextureView) view.findViewById(R.id.video);
        this.videoView.setSurfaceTextureListener(this);
        final Button skipButton = (Button) view.findViewById(R.id.skip_button);
        final Button signUpButton = (Button) view.findViewById(R.id.sign_up_button);
        skipButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        this.noVideoView = (ImageView) view.findViewById(R.id.no_video);
        // The fallback image stays hidden until onError reports a playback failure.
        this.noVideoView.setVisibility(View.GONE);
        // Each page of the pager is a SplashPageFragment supplied by SplashPagerAdapter for its
        // position.
        this.pagerAdapter = new SplashPagerAdapter(this, this.getFragmentManager());
        this.viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    @Override
    public void onClick(final View v) {
        // Both buttons pause the video first, so playback stops before the host navigates away.
        switch (v.getId()) {
            case R.id.skip_button:
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.pause();
                }
                this.listener.onSkipClicked();
                break;
            case R.id.sign_up_button:
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.pause();
                }
                this.listener.onSignUpClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width,
                                          final int height) {
        // This runs once the TextureView's surface is ready, because the player cannot be attached
        // before that.
        final Surface surface = new Surface(surfaceTexture);
        try {
            final AssetFileDescriptor afd = this.getActivity().getAssets().openFd("splash.mp4");
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            this.mediaPlayer.setSurface(surface);
            surface.release();
            this.mediaPlayer.setLooping(true);
            final DisplayMetrics metrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int screenWidth = metrics.widthPixels;
            final int screenHeight = metrics.heightPixels;
            Log.d(TAG, "Screen Width: " + metrics.widthPixels + ", height: " + metrics.heightPixels);
            Log.d(TAG, "Video Width: " + this.videoWidth + ", height: " + this.videoHeight);
            // scaleX and scaleY are reciprocals, so the larger one is never below 1. For a
            // 1080x1920 screen and a 424x742 video, sw/vw is about 2.547 and sh/vh about 2.588.
            // That gives scaleX 0.984 and scaleY 1.016, so both axes are scaled by 1.016.
            final float scaleX = (float) screenWidth / this.videoWidth / ((float) screenHeight / this.videoHeight);
            final float scaleY = (float) screenHeight / this.videoHeight / ((float) screenWidth / this.videoWidth);
            Log.d(TAG, "scaleX: " + scaleY + ", scaleY: " + scaleX);
            final int pivotPointX = screenWidth / 2;
            final int pivotPointY = screenHeight / 2;
            final Matrix matrix = new Matrix();
            final float preferredScale = Math.max(scaleY, scaleX);
            // The same factor is applied to both axes around the screen's centre coordinates, so
            // any enlargement spills equally past opposite edges.
            matrix.setScale(preferredScale, preferredScale, pivotPointX, pivotPointY);
            this.videoView.setTransform(matrix);
            // Preparation is asynchronous, and playback begins in
            // SplashVideoPreparedListener.onPrepared.
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(new SplashVideoPreparedListener(this));
        } catch (final IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
        } catch (final SecurityException e) {
            Log.d(TAG, e.getMessage());
        } catch (final IllegalStateException e) {
            Log.d(TAG, e.getMessage());
        } catch (final IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width,
                                            final int height) {
        // not used
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself when it
        // is destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
        // not used
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        this.noVideoView.setVisibility(View.VISIBLE);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in states where stopping is not allowed, such
                // as while preparation is still pending. Catching it lets release still run.
                this.mediaPlayer.stop();
            } catch (final IllegalStateException e) {
                Log.d(TAG, e.getMessage());
            }
            this.mediaPlayer.release();;
            // Nulling the field keeps onClick from pausing a released player.
            this.mediaPlayer = null;
        }
    }
}
