/*
 * Draws a filled anti-aliased circle in one color, centered in its bounds. The color lives in a
 * CircleDrawableState that is handed out by getConstantState and copied into new instances.
 * baseColor is the color as given, and currentColor is that color with its alpha scaled by
 * setAlpha. mutate copies the state once, so later changes stop reaching other drawables built
 * from the same state.
 */
package com.telnetro.ecal.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewDebug;

public final class CircleDrawable
        extends Drawable {
    private final Paint paint = new Paint();
    @ViewDebug.ExportedProperty(deepExport=true, prefix="state_")
    private CircleDrawableState state;
    private boolean mutated;

    /**
     * Used by CircleDrawableState.newDrawable. The byte argument only selects this overload.
     */
    CircleDrawable(CircleDrawableState state, byte unused) {
        this(state);
    }
    private CircleDrawable(CircleDrawableState state) {
        // Each instance starts from its own copy of the given state. A null state leaves both
        // colors zero.
        this.state = new CircleDrawableState(state);
        paint.setAntiAlias(true);
    }

    public CircleDrawable() {
        this(null);
    }

    public CircleDrawable(int color) {
        this(null);
        // Sets both colors and invalidates only if either one changes. For example, color 0 on a
        // fresh state changes nothing.
        if ((state.baseColor != color)
                || (state.currentColor != color)) {
            invalidateSelf();
            state.currentColor = (state.baseColor = color);
        }
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.changingConfigurations;
    }

    @Override
    public Drawable mutate() {
        // The mutated flag makes the state copy happen at most once per instance.
        if ((!mutated) && (super.mutate() == this)) {
            state = new CircleDrawableState(state);
            mutated = true;
        }
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero alpha byte means fully transparent, so nothing is drawn.
        if (state.currentColor >>> 24 != 0) {
            paint.setColor(state.currentColor);
            Rect bounds = getBounds();
            // Uses the smaller side, so the circle stays within non-square bounds. For example,
            // 100x60 gives radius 30.
            int radius = Math.min(bounds.width(), bounds.height()) / 2;
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        }
    }

    @Override
    public int getAlpha() {
        return state.currentColor >>> 24;
    }

    @Override
    public void setAlpha(int alpha) {
        // Maps alpha 0..255 onto 0..256, then scales by the base alpha. For example, alpha 128
        // with base alpha 255 gives 129*255>>8 = 128.
        alpha += (alpha >> 7);
        alpha = alpha * (state.baseColor >>> 24) >> 8;
        int oldColor = state.currentColor;
        // Shifting left then unsigned right by 8 clears the old alpha byte and keeps the base RGB.
        state.currentColor = (state.baseColor << 8 >>> 8 | alpha << 24);
        if (oldColor != state.currentColor) {
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Full alpha, zero alpha and anything in between each report a different opacity value.
        switch (state.currentColor >>> 24) {
            case 255:
                return -1;
            case 0:
                return -2;
        }
        return -3;
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        // Stores the combined configurations in the state before handing it out.
        state.changingConfigurations = getChangingConfigurations();
        return state;
    }
}
