/*
 * Shows a circular progress indicator that appears and disappears through animations. The
 * constructor gives the view a background, installs a CircleDrawable as its image and starts it
 * hidden. setRefreshing keeps the refreshing flag and picks which animation to run, handing each
 * one the shared animationListener. setAnimationProgress applies a progress value either as alpha
 * or as scale, depending on API level. Colors and size are passed on to the drawable.
 */
package com.telnetro.ecal.widgets.progress;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class ProgressView extends AnimatedImageView {
    /**
     * With a single attribute in the set, index 0 of the obtained TypedArray is the enabled flag.
     * It defaults to true, also when attrs is null.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.enabled};
    public boolean refreshing = false;
    CircleDrawable progressDrawable;
    boolean pendingRefresh;
    protected int currentTop;
    protected int originalTop;
    private Animation.AnimationListener animationListener = new RefreshListener(this);
    /**
     * This animation is created once and reused, so setRefreshing calls reset() before each
     * restart. The scale animations are built new on every call.
     */
    private final Animation resetAnimation = new ResetAnimation(this);
    private Animation scaleUpAnimation;
    private Animation scaleDownAnimation;
    private final DecelerateInterpolator interpolator;
    private int animationDuration;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground(0xFFFAFAFA, 20F);
        progressDrawable = new CircleDrawable(getContext(), this);
        progressDrawable.setBackgroundColor(0xFFFAFAFA);
        setImageDrawable(progressDrawable);
        setVisibility(View.GONE);
        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        setWillNotDraw(false);
        interpolator = new DecelerateInterpolator(2);
        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        setEnabled(a.getBoolean(0, true));
        a.recycle();
    }

    final void setColorViewAlpha(int targetAlpha) {
        getBackground().setAlpha(targetAlpha);
        progressDrawable.setAlpha(targetAlpha);
    }

    public void setSize(int size) {
        if (size == 0 || size == 1) {
            // Only sizes 0 and 1 are handled, and other values are ignored. Setting null first
            // matters because ImageView ignores a call that passes the drawable it already holds,
            // so re-setting the drawable lets the view pick up its new size.
            setImageDrawable(null);
            progressDrawable.updateSizes(size);
            setImageDrawable(progressDrawable);
        }
    }

    public ProgressView(Context context) {
        this(context, null);
    }

    public void setRefreshing(boolean refreshing) {
        // Only a change from false to true reaches this branch. The view is brought to the front,
        // made visible at full drawable alpha and grown with a scale-up animation that uses the
        // medium system duration.
        if (refreshing && this.refreshing != refreshing) {
            this.refreshing = refreshing;
            int endTarget = 0;
            applyOffset(endTarget, true);
            Animation.AnimationListener listener = animationListener;
            setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 11) {
                progressDrawable.setAlpha(255);
            }
            scaleUpAnimation = new ScaleUpAnimation(this);
            scaleUpAnimation.setDuration(animationDuration);
            if (listener != null) {
                setAnimationListener(listener);
            }
            clearAnimation();
            startAnimation(scaleUpAnimation);
        } else {
            this.refreshing = refreshing;
            // This branch runs when refreshing was already true: the position goes back to 0 and a
            // 200ms decelerating reset animation replays. A false request, even when the flag is
            // already false, plays the 150ms scale-down instead.
            if (this.refreshing) {
                Animation.AnimationListener listener = animationListener;
                currentTop = 0;
                resetAnimation.reset();
                resetAnimation.setDuration(200);
                resetAnimation.setInterpolator(interpolator);
                if (listener != null) {
                    setAnimationListener(listener);
                }
                clearAnimation();
                startAnimation(resetAnimation);
            } else {
                Animation.AnimationListener listener = animationListener;
                scaleDownAnimation = new ScaleDownAnimation(this);
                scaleDownAnimation.setDuration(150);
                setAnimationListener(listener);
                clearAnimation();
                startAnimation(scaleDownAnimation);
            }
        }
    }

    private void applyOffset(int yDelta, boolean requiresUpdate) {
        this.bringToFront();

        // A yDelta of 0, as passed from setRefreshing, moves nothing. Below API 11 the view is
        // also invalidated explicitly.
        this.offsetTopAndBottom(yDelta);
        if (requiresUpdate && Build.VERSION.SDK_INT < 11) {
            invalidate();
        }
    }

    final void setAnimationProgress(float progress) {

        boolean isLollipop = Build.VERSION.SDK_INT < 11;
        // Below API 11 the progress value fades both the background and the drawable; for example,
        // 0.5 gives alpha 127. Otherwise it sets the X and Y scale directly.
        if (isLollipop) {
            setColorViewAlpha((int) (progress * 255));
        } else {
            ViewCompat.setScaleX(this, progress);
            ViewCompat.setScaleY(this, progress);
        }

    }

    public void setColorSchemeResources(int... colorResIds) {
        final Resources res = getResources();
        int[] colorRes = new int[colorResIds.length];
        // Each resource id is resolved to a color int in the same order before delegating, so an
        // empty argument list passes an empty array.
        for (int i = 0; i < colorResIds.length; i++) {
            colorRes[i] = res.getColor(colorResIds[i]);
        }
        setColorSchemeColors(colorRes);
    }

    public void setColorSchemeColors(int... colors) {
        progressDrawable.setColorSchemeColors(colors);
    }
}
