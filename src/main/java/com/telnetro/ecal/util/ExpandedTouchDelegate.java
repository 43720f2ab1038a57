/*
 * Forwards touches that land in a strip at the top-right corner of a view to a delegate view. Each
 * forwarded event is moved to the delegate's center. The strip is expansion.right pixels wide and
 * expansion.bottom pixels tall, measured from the view's right edge and top. It is recomputed
 * whenever the view's hit rectangle changes. pressedInside ties MOVE, UP and CANCEL to a gesture
 * that began inside the strip.
 */
package com.telnetro.ecal.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * {@link android.view.TouchDelegate} extension that expands a touch area
 * around a view, allowing clicks delegation from a surrounding area to a target view.
 */
public final class ExpandedTouchDelegate extends TouchDelegate {
    private View view;
    private View delegateView;
    private Rect expansion;
    private Rect hitRect = new Rect();
    private Rect lastHitRect = new Rect();
    private Rect touchArea = new Rect();
    private boolean pressedInside;

    private ExpandedTouchDelegate(View view, View delegateView, Rect expansion) {
        // The base class gets an empty rectangle because onTouchEvent here does all the hit
        // testing.
        super(new Rect(0, 0, 0, 0), delegateView);
        this.view = view;
        this.delegateView = delegateView;
        this.expansion = expansion;
    }

    /**
     * Scales the caller's Rect in place from dp to pixels, truncating. For example, 25 at density
     * 1.5 becomes 37.
     */
    public static void expandTouchArea(View view, View delegateView, Rect expansion) {
        final float density = view.getContext().getResources().getDisplayMetrics().density;
        expansion.left *= density;
        expansion.top *= density;
        expansion.right *= density;
        expansion.bottom *= density;
        view.setTouchDelegate(new ExpandedTouchDelegate(view, delegateView, expansion));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The hit rectangle is compared with the last one so the touch area is rebuilt only after
        // a move or resize.
        view.getHitRect(hitRect);

        if (!hitRect.equals(lastHitRect)) {
            lastHitRect.set(hitRect);
            int width = lastHitRect.width();
            int height = lastHitRect.height();
            // Only the view's width and the right and bottom expansions shape the area. For
            // example, width 200, right 48 and bottom 48 give the rectangle 152,0,200,48.
            touchArea.left = width - expansion.right;
            touchArea.top = 0;
            touchArea.right = width;
            touchArea.bottom = expansion.bottom;
        }

        final Rect touchArea = this.touchArea;
        final View target = delegateView;
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        boolean result;
        boolean inside = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN inside the area starts tracking, and one outside means no later event of
                // this gesture is forwarded.
                if (touchArea.contains(x, y)) {
                    pressedInside = true;
                    result = true;
                } else {
                    pressedInside = false;
                    result = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // MOVE and UP are forwarded only for a gesture that started inside. Leaving the
                // area marks the event as outside.
                result = pressedInside;
                if (result && !touchArea.contains(x, y)) {
                    inside = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is forwarded to an active gesture, and tracking ends.
                result = pressedInside;
                pressedInside = false;
                break;
            default:
                result = false;
                break;
        }

        if (result) {
            if (inside) {
                // Inside events are placed at the delegate's center so they hit it. Outside events
                // go to -1,-1, which lies beyond the delegate's bounds.
                event.setLocation(target.getWidth() / 2, target.getHeight() / 2);
            } else {
                event.setLocation(-1.0f, -1.0f);
            }

            return target.dispatchTouchEvent(event);
        }

        return false;
    }
}
