/*
 * Shows adapter items as child views on a grid that has one column per Julian day from
 * startJulianDay to endJulianDay and an hour-label strip on the left, with the view scrolling
 * vertically through a zoomable day height. setAdapter and the data observer call reloadEvents,
 * which caches each item's start and end millis, start day and day span. onLayout and scroll steps
 * then run layoutChildren, which reuses or obtains child views, places each day segment vertically
 * in layoutEvent, groups overlapping items in resolveOverlaps and splits column widths in
 * setHorizontalLayoutParams. onInterceptTouchEvent and onTouchEvent switch between vertical
 * scrolling, horizontal paging by whole ranges of days and two-finger vertical zoom through shared
 * gesture flags. computeScroll drives flings and page snaps from one OverScroller. Vertical
 * positions are fractions of a day scaled by getHeight() * zoomFactor, and the same scale is used
 * for layout, drawing and minute conversion.
 */
package com.telnetro.ecal.weekview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.OverScroller;

import com.telnetro.ecal.OnScrollChangedListener;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.LongPressCheck;
import com.telnetro.ecal.util.LongPressHelper;
import com.telnetro.ecal.util.SparseLongArray;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeekView extends AdapterView<WeekViewAdapter> {

    /**
     * Converts minute-of-day values into fractions of the zoomed content height, and in minutesAt
     * it offsets the result by whole days per column.
     */
    static final int MINUTES_PER_DAY = 60 * 24;

    // GENERAL
    // -----------------------------------------------------------------------------------------------------------------

    private WeekViewAdapter adapter;

    /**
     * Holds the long-press state for touches on the empty grid. It is only created outside edit
     * mode, and the touch paths call it without a null check.
     */
    private LongPressHelper touchHelper;

    /**
     * Adapter position of the selected item, or -1 (INVALID_POSITION) when nothing is selected.
     * configureChild and the setSelection methods compare it against EventLayoutParams.column.
     */
    private int selectedPosition = -1;

    /**
     * Scaled system touch slop. Once a finger moves farther than this from touchDownX or
     * touchDownY, a vertical or horizontal scroll starts.
     */
    private float touchSlop;

    /**
     * Entry i is drawn at the line for hour i. Entry 0 is empty, so nothing is drawn at the top
     * edge. Both label arrays have 24 entries, and rebuildHourLabels picks one of them by the
     * system 24-hour setting.
     */
    private String[] hours24Labels = new String[] {"", "01", "02", "03", "04", "05",
            "06", "07", "08", "09", "10", "11",
            "12", "13", "14", "15", "16", "17",
            "18", "19", "20", "21", "22", "23"
    };

    private String[] hours12Labels = new String[] {"", "1am", "2am", "3am", "4am", "5am",
            "6am", "7am", "8am", "9am", "10am", "11am",
            "12pm", "1pm", "2pm", "3pm", "4pm", "5pm",
            "6pm", "7pm", "8pm", "9pm", "10pm", "11pm"
    };

    /**
     * Keeps scrap views per view type and transient views keyed by adapter position plus
     * day-segment index, so that layoutChildren can reuse them.
     */
    private ViewRecycler recycler = new ViewRecycler();

    // INTERNAL
    // -----------------------------------------------------------------------------------------------------------------

    boolean isLayingOut;

    /**
     * startJulianDay from before a page shift, kept so that smoothScrollToDay can report how many
     * days the range moved.
     */
    private int pendingStartDay;

    /**
     * Scratch Time shared by reloadEvents, layoutChildren, layoutEvent and dispatchDraw. Each
     * caller overwrites it before use, so its value between calls carries no meaning.
     */
    Time rangeStartTime = TimeProviderHolder.provider.getCurrentTime();
    private Time rangeEndTime = TimeProviderHolder.provider.getCurrentTime();

    /**
     * Set by setDayRange to the first and last displayed Julian day.
     */
    private Time startDayTime = TimeProviderHolder.provider.getCurrentTime();
    private Time endDayTime = TimeProviderHolder.provider.getCurrentTime();

    private int minEventHeight;
    /**
     * Content height is getHeight() * zoomFactor. The pinch path clamps it to 1..5, so at the
     * default of 2.5 a 24-hour day is two and a half screens tall.
     */
    float zoomFactor = 2.5f;

    /**
     * Filled in step with visibleViews during layoutChildren, one entry per visible day segment,
     * and passed to the overlap and width passes.
     */
    private List<EventLayoutParams> visibleParams = new ArrayList<>();

    /**
     * Inclusive range of displayed days. The number of columns is endJulianDay - startJulianDay +
     * 1, so 7 days from D gives D..D+6.
     */
    int startJulianDay, endJulianDay;

    /**
     * Pixel width of each day column. setDayRange reallocates it when the column count changes,
     * and onLayout refills it with equal widths when the view size changes.
     */
    int[] dayColumnWidths = new int[] { 50 };

    /**
     * Today's Julian day minus startJulianDay. It can be negative or past the last column;
     * dispatchDraw only highlights when it matches a column index it is drawing.
     */
    int todayOffset;
    /**
     * Width of the left hour-label strip, 48dp by default. Day column 0 starts at this x.
     */
    int hourAreaWidth;

    /**
     * Hours that bound the shaded non-office areas drawn in dispatchDraw, at 2 * prefHourHeight
     * pixels per hour.
     */
    private int workdayStartHour = 8;
    private int workdayEndHour = 19;

    private boolean inLayout;

    /**
     * Range of hours for which dispatchDraw draws hour and half-hour lines.
     */
    private int firstHour = 0;
    private int hourCount = 24;

    private DataSetObserver observer = new WeekViewDataObserver(this);

    private GestureDetector.SimpleOnGestureListener gestureListener =
            new WeekViewGestureListener(this);

    /**
     * Child views placed in the current layoutChildren pass, in the same order as visibleParams.
     */
    private List<View> visibleViews = new ArrayList<>();

    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    private Paint linePaint = new Paint();

    private StaticLayout[] hourLabels;

    /**
     * Scratch rectangle used to hit-test children in handleTouchDown.
     */
    private Rect childBounds = new Rect();

    /**
     * Set as both the click and the long-click listener on every child in configureChild.
     */
    private WeekViewEventClickListener childClickListener =
            new WeekViewEventClickListener(this);

    /**
     * Set when the day column under the scroll offset changes, so that the next layoutChildren
     * pass recomputes overlaps. Cleared in the finally block of layoutChildren.
     */
    private boolean needsRelayout;

    /**
     * Set by reloadEvents. While it is true, layoutChildren takes no views from the transient set
     * and recomputes overlaps. It is cleared at the end of that pass.
     */
    private boolean dataChanged;

    /**
     * Computed at the start of each layoutChildren pass. resolveOverlaps only runs when it is
     * true.
     */
    private boolean needsSort;

    // STYLE ATTRIBUTES
    // -----------------------------------------------------------------------------------------------------------------

    private Typeface typeface;

    private boolean showDayNames;

    private boolean showWeekNumbers;

    private boolean todayIsWider;

    private boolean showAllItems;

    private Drawable nonOfficeHoursDrawable;

    private Drawable todayHighlightDrawable;

    private Drawable currentHourLineDrawable;

    private Drawable currentTimeMarkerDrawable;

    private Drawable weekendDaysDrawable;

    private int hoursTextColor;

    private int hourDividerColor;

    private int halfHourDividerColor;

    private int dayDividerColor;

    private float hoursTextSize;

    // LISTENERS
    // -----------------------------------------------------------------------------------------------------------------

    ZoomListener onZoomChangedListener;

    WeekViewMarker onScrollListener;

    private WeekViewScrollListener dayPagingListener;

    OnScrollChangedListener dayPositionsListener;

    WeekViewReserved onTimeTappedListener;

    EventDragListener onTimeLongPressedListener;

    // GESTURE STATE
    // -----------------------------------------------------------------------------------------------------------------

    boolean suppressNextTouch;
    /**
     * While any of these three flags is set, onInterceptTouchEvent takes every event except up and
     * cancel away from the children.
     */
    boolean zooming;
    boolean scrollingVertically;
    boolean scrollingHorizontally;

    /**
     * Y positions of the first two pointers when the second one went down. pinchSpan is their
     * signed difference and serves as the baseline for the zoom ratio.
     */
    double pinchStartY1;
    double pinchStartY2;
    double pinchSpan;

    /**
     * Day index under the scroll offset during a drag (touchColumn) or a snap animation
     * (scrollColumn). A value of -1 means it is not yet computed, which forces one layoutChildren
     * pass.
     */
    private int touchColumn;
    private int scrollColumn;

    /**
     * zoomFactor when the pinch began. The live factor is this value times the span ratio.
     */
    private float zoomAtStart;

    private EdgeEffectCompat topEdgeEffect;
    private EdgeEffectCompat bottomEdgeEffect;

    GestureDetectorCompat gestureDetector;

    int touchDownX;
    int touchDownY;

    /**
     * Obtained once in initView and fed by onTouchEvent. The end-of-scroll methods read velocities
     * in pixels per second from it.
     */
    VelocityTracker velocityTracker;

    /**
     * Shared by vertical flings (flinging) and horizontal page snaps (animatingHorizontal).
     * Starting one aborts or force-finishes the other.
     */
    OverScroller scroller;
    boolean flinging;
    boolean animatingHorizontal;
    int verticalScrollStart;
    int horizontalScrollStart;

    boolean pressed;

    /**
     * Scroll positions divided by zoomFactor, i.e. in unzoomed units. Multiplying by a new factor
     * keeps the same content row at the top of the view.
     */
    float zoomFocus;
    float zoomFocusOffset;

    // TEMP VARS
    // -----------------------------------------------------------------------------------------------------------------

    SparseLongArray eventStartTimes = new SparseLongArray();
    /**
     * Map adapter position to start and end millis. reloadEvents resets them by setting size to 0
     * instead of allocating new arrays.
     */
    SparseLongArray eventEndTimes = new SparseLongArray();

    /**
     * Extra days an item covers beyond its start day. It is stored only when nonzero, so lookups
     * use a default of 0.
     */
    SparseIntArray eventDaySpan = new SparseIntArray();
    /**
     * Julian day on which each adapter item starts. layoutEvent uses it to compute the lane.
     */
    SparseIntArray eventStartDay = new SparseIntArray();

    /**
     * Maps an overlap group id to its member count while groupIndex values are assigned, then to
     * the highest reused slot for groups with more than two members.
     */
    SparseIntArray overlapGroupSizes = new SparseIntArray();
    /**
     * Maps an overlap group id to its number of side-by-side columns (highest groupIndex + 1).
     * setHorizontalLayoutParams rebuilds it.
     */
    SparseIntArray overlapColumns = new SparseIntArray();

    /**
     * Scratch list holding the members of one overlap group while resolveOverlaps packs them into
     * slots.
     */
    private List<EventLayoutParams> overlapParams = new ArrayList<>();

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Every child carries EventLayoutParams; checkLayoutParams rejects any other type, so
        // layoutChildren replaces foreign params.
        return new EventLayoutParams();
    }

    /**
     * Used when the view is built in code. It sets text size 12sp and the label and divider colors
     * directly instead of reading style attributes; dayDividerColor keeps its field default.
     */
    public WeekView(Context context) {
        super(context);

        hoursTextSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
        hoursTextColor = 0xBB000000;
        hourDividerColor = 0xBB000000;
        halfHourDividerColor = 0xBB000000;

        initView(context);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read before initView because initView calls rebuildHourLabels, which uses
        // hoursTextSize, hoursTextColor and typeface.
        readStyleAttributes(context, attrs);
        initView(context);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readStyleAttributes(context, attrs);
        initView(context);
    }

    /**
     * Decides when to take the touch stream from event children. It tracks the same gesture flags
     * as onTouchEvent, so a scroll or zoom that starts over a child is still handled by the grid.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Drops exactly one event and clears the flag. onTouchEvent applies the same rule.
        if (suppressNextTouch) {
            suppressNextTouch = false;
            return false;
        }

        final int action = ev.getActionMasked();

        // Once a gesture is active, every event except the final up or cancel is claimed, so
        // children stop getting moves.
        if (zooming && action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
            return true;
        }
        else if (scrollingVertically && action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
            return true;
        }
        else if (scrollingHorizontally && action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
            return true;
        }

        final int pointerIndex = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Second pointer down: both Y positions are recorded as the pinch baseline before
                // beginZoom reads them.
                pinchStartY1 = ev.getY(0);
                pinchStartY2 = ev.getY(1);

                // Pointer ids 0 and 1 start a zoom. A pointer with a higher id ends the zoom
                // instead.
                if (ev.getPointerId(pointerIndex) > 1) {
                    endZoom();
                }
                else {
                    beginZoom();
                    touchHelper.cancelLongPress();
                }

                return true;

            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) ev.getY();
                touchDownX = (int) ev.getX();

                handleTouchDown(ev);

                break;

            case MotionEvent.ACTION_MOVE:
                // Vertical scrolling wins: the horizontal test only runs when no vertical scroll
                // is in progress. A horizontal scroll started here is claimed from the next event
                // by the checks above.
                if (Math.abs(touchDownY - ev.getY()) > touchSlop) {
                    beginVerticalScroll();
                    touchHelper.cancelLongPress();
                }

                if (!scrollingVertically) {
                    if (Math.abs(touchDownX - ev.getX()) > touchSlop) {
                        beginHorizontalScroll();
                        touchHelper.cancelLongPress();
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Each end method also checks its own flag, so only the active gestures are
                // finished. Any pending long press is cancelled after a lift.
                if (scrollingHorizontally) {
                    endHorizontalScroll();
                }
                if (zooming) {
                    endZoom();
                }
                if (scrollingVertically) {
                    endVerticalScroll();
                }

                touchHelper.cancelLongPress();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                endZoom();
                break;
        }

        // Returns true when this event started a vertical scroll, which routes later moves to
        // onTouchEvent.
        return scrollingVertically || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (suppressNextTouch) {
            suppressNextTouch = false;
            return false;
        }
        // The gesture detector sees each event first. If its listener consumes the event, no
        // scroll or zoom logic runs for it.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        final int action = ev.getActionMasked();
        final int pointerIndex = ev.getActionIndex();

        boolean invalidate = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // pressed allows a drag to begin only after a down seen here. beginZoom clears it,
                // so a drag cannot start from a pinch.
                pressed = true;
                velocityTracker.addMovement(ev);

                handleTouchDown(ev);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer starts a zoom only if no horizontal scroll is running.
                // Otherwise execution falls through to the up/cancel branch.
                if (!scrollingHorizontally) {
                    pinchStartY1 = ev.getY(0);
                    pinchStartY2 = ev.getY(1);

                    if (ev.getPointerId(pointerIndex) > 1) {
                        endZoom();
                    }
                    else {
                        beginZoom();
                        touchHelper.cancelLongPress();
                    }
                    break;
                }

                // A second pointer during a horizontal scroll ends the gesture like an up event.

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.addMovement(ev);
                touchHelper.cancelLongPress();

                if (scrollingVertically) {
                    // Uses | rather than || so that both edge glows are released even when the
                    // first reports a change.
                    invalidate = topEdgeEffect.onRelease() | bottomEdgeEffect.onRelease();
                }

                // Each of these returns early unless its own gesture is active, so calling all
                // three is harmless.
                endZoom();
                endVerticalScroll();
                endHorizontalScroll();
                break;

            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(ev);

                // Cancel a pending long press once the pointer leaves the slop area.
                LongPressHelper helper = touchHelper;
                float moveX = ev.getX();
                float moveY = ev.getY();

                // Compares against the position saved in the helper by handleTouchDown, using the
                // helper's own slop.
                if (Math.abs(helper.downX - moveX) > helper.touchSlop ||
                        Math.abs(helper.downY - moveY) > helper.touchSlop) {
                    helper.cancelLongPress();
                }

                // Both tests require that no scroll is active, and the vertical one runs first. A
                // diagonal move past the slop on both axes therefore starts a vertical scroll
                // only.
                if (pressed && !scrollingVertically && !zooming && !scrollingHorizontally &&
                        Math.abs(touchDownY - ev.getY()) > touchSlop) {
                    touchHelper.cancelLongPress();
                    beginVerticalScroll();
                }

                if (pressed && !scrollingVertically && !scrollingHorizontally && !zooming &&
                        Math.abs(touchDownX - ev.getX()) > touchSlop) {
                    touchHelper.cancelLongPress();
                    beginHorizontalScroll();
                }

                if (scrollingHorizontally) {
                    if (zooming) {
                        return false;
                    }

                    // Finger movement is added to the scroll offset at the drag start. For
                    // example, a start of 0 with the finger 100px to the left of touchDownX gives
                    // scrollX 100.
                    int targetScroll = horizontalScrollStart + (int)(touchDownX - ev.getX());

                    boolean redraw = false;

                    // layoutChildren reruns only when the day under the scroll offset changes, so
                    // items of newly revealed days get views without a layout pass on every move.
                    if (touchColumn == -1) {
                        redraw = true;
                        touchColumn = pixelToDay(targetScroll);
                    }
                    else {
                        int column = pixelToDay(targetScroll);
                        if (touchColumn != column) {
                            touchColumn = column;
                            redraw = true;
                        }
                    }

                    int currentScrollX = getScrollX();
                    
                    if (currentScrollX != targetScroll) {
                        setScrollX(targetScroll);
                        
                        if (dayPagingListener != null) {
                            // Reports the scroll as a fraction of the day area, using the value
                            // from before this move. For example, 540px scrolled over a 1080px day
                            // area gives 0.5.
                            float metric = currentScrollX / (float) (getWidth() - hourAreaWidth);

                            dayPagingListener.onZoomChanged(metric, startJulianDay);
                        }

                        invalidate = true;
                    }

                    if (invalidate) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }

                    if (redraw) {
                        layoutChildren();
                        needsRelayout = true;
                    }

                    return true;
                }
                else if (scrollingVertically) {
                    if (zooming) {
                        return false;
                    }

                    // Content height is getHeight() * zoomFactor, so the scroll range is
                    // 0..content-height. With a height of 1000 and zoom 2.5, the maximum scroll is
                    // 1500.
                    int targetScroll = (int) (touchDownY - ev.getY()) + verticalScrollStart;
                    int maxHeight = (int) (getHeight() * zoomFactor);

                    if (targetScroll < 0) {
                        // A pull past the top feeds the edge glow with the overshoot as a fraction
                        // of the view height, and the scroll is pinned at 0.
                        boolean reachedTop = topEdgeEffect.onPull(
                                Math.abs(targetScroll) / (float) getHeight());

                        invalidate = invalidate || reachedTop;
                        targetScroll = 0;
                    }
                    else if (targetScroll > maxHeight - getHeight()) {
                        // A pull past the bottom works the same way: the overshoot below the
                        // maximum scroll drives the bottom glow, and the scroll is pinned at the
                        // maximum.
                        int targetMinusMax = maxHeight - getHeight() - targetScroll;

                        boolean reachedBottom = bottomEdgeEffect.onPull(
                                Math.abs(targetMinusMax) / (float) getHeight());

                        invalidate = invalidate || reachedBottom;
                        targetScroll = maxHeight - getHeight();
                    }

                    if (getScrollY() != targetScroll) {
                        invalidate = true;

                        setScrollY(targetScroll);
                    }

                    if (invalidate) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }

                    return true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                endZoom();
                break;
        }

        // Zoom step. The new factor is the current vertical pointer span divided by the span at
        // the start, times zoomAtStart. For example, a span growing from 200 to 300 with
        // zoomAtStart 2 gives 3. The result is clamped to 1..5.
        if (zooming) {
            float y1 = ev.getY(0);
            float y2 = ev.getY(1);

            // A zero starting span takes the first nonzero span as its baseline.
            if (pinchSpan == 0) {
                pinchSpan = y1 - y2;
            }
            double factor = pinchSpan == 0 ? 1 : (y1 - y2) / pinchSpan;

            float topY = (float) Math.min(pinchStartY1, pinchStartY2);

            // How far the upper finger has moved up since the pinch began. Adding it to the scroll
            // lets the content follow that finger.
            float startOffset = topY - Math.min(y1, y2);

            zoomFactor = (float) (factor * zoomAtStart);

            if (zoomFactor < 1) {
                zoomFactor = 1;
            }
            if (zoomFactor > 5) {
                zoomFactor = 5;
            }

            int height = (int) (getHeight() * zoomFactor);

            // zoomFocusOffset * zoomFactor puts the row that was at the top back at the top for
            // the new zoom. For example, scrollY 600 at zoom 2 is stored as 300, and at zoom 3 it
            // becomes 900 plus startOffset.
            int targetScroll = (int) (startOffset + (zoomFocusOffset * zoomFactor));

            if (targetScroll < 0) {
                targetScroll = 0;
            }
            else if (targetScroll > height - getHeight()) {
                targetScroll = height - getHeight();
            }

            if (getScrollY() != targetScroll) {
                setScrollY(targetScroll);
            }

            ViewCompat.postInvalidateOnAnimation(this);

            // Child heights depend on zoomFactor, so every zoom step requests a layout.
            requestLayout();
            return true;
        }
        else if (invalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }

        return super.onTouchEvent(ev);
    }

    private void beginHorizontalScroll() {
        // Guarded so that repeated calls during one drag keep the original start offset.
        // touchColumn -1 forces the first move to lay out children.
        if (!scrollingHorizontally) {
            touchColumn = -1;
            horizontalScrollStart = getScrollX();
            scrollingHorizontally = true;
        }
    }

    /**
     * Picks the page to snap to after a horizontal drag. A positive scroll selects the next range
     * of days and any other value selects the previous range. A slow lift (under 1000 px/s) with
     * less than half the day area scrolled stays on the current range.
     */
    private void endHorizontalScroll() {
        if (scrollingHorizontally) {
            scrollingHorizontally = false;

            int scrollX = getScrollX();

            velocityTracker.computeCurrentVelocity(1000);

            float vx = velocityTracker.getXVelocity();
            // Holds the number of day columns. Paging moves by that many days, so a 7-column view
            // pages by a week.
            int oneDay = endJulianDay - startJulianDay + 1;
            int dayWidth = getWidth() - hourAreaWidth;
            int offset;

            if (scrollX > 0) {
                offset = -oneDay;

                if (Math.abs(vx) < 1000 && Math.abs(scrollX) < dayWidth / 2) {
                    offset = 0;
                }
            }
            else {
                offset = oneDay;

                if (Math.abs(vx) < 1000 && Math.abs(scrollX) < dayWidth / 2) {
                    offset = 0;
                }
            }

            final int descaleX = (int) vx;

            int targetDay = startJulianDay - offset;
            int width = getMeasuredWidth();
            int halfWidth = width / 2;

            int dx = dayToPixel(targetDay) - getScrollX();
            int distance = Math.abs(dx);

            // Slow lifts snap in 200ms. Faster ones scale the duration with distance over speed,
            // using at least 2200 px/s. For example, a distance ratio of 0.5 makes the sine term
            // 0, so with halfWidth 540 and 3000 px/s the duration is round(0.18 * 1000) * 4 =
            // 720ms.
            if (Math.abs(descaleX) < 1000) {
                scrollToDay(targetDay, 200);
            }
            else {
                float distanceRatio = Math.min(1.f, 1.f * distance / (2 * halfWidth));
                float distanceInfluenceForSnapDuration =
                        (float) Math.sin((float) ((distanceRatio - 0.5f) * 0.4712389167638204));

                final float distanceForSpeed = halfWidth + halfWidth *
                        distanceInfluenceForSnapDuration;

                float speed = Math.abs(distanceForSpeed / Math.max(2200, Math.abs(descaleX)));
                int duration = Math.round(speed * 1000) * 4;

                smoothScrollToDay(targetDay, dx, duration);
            }

        }
    }

    /**
     * Turns the vertical drag into a fling over 0..content-height minus view height. The velocity
     * is negated because an upward finger movement increases scrollY.
     */
    private void endVerticalScroll() {
        if (scrollingVertically) {
            velocityTracker.computeCurrentVelocity(1000);

            float yvel = velocityTracker.getYVelocity();
            scroller.fling(0, getScrollY(), 0, (int) -yvel, 0, 0, 0,
                    (int) (getHeight() * zoomFactor) - getHeight());

            flinging = true;
            ViewCompat.postInvalidateOnAnimation(this);

            scrollingVertically = false;
        }
    }

    /**
     * Scroll offset at which targetDay is the first visible column, relative to startJulianDay.
     * Earlier days give positive values and later days give negative ones. With 7 columns over
     * 1050px, day start+7 maps to -1050.
     */
    private int dayToPixel(int day) {
        int oneDay = endJulianDay - startJulianDay + 1;
        float dayWidth = (getWidth() - hourAreaWidth) / (float) oneDay;

        return (int) (dayWidth * (startJulianDay - day));
    }

    /**
     * Floor division of a scroll offset by the column width, rounding toward negative infinity.
     * With width 100, pixel 150 gives 1 and pixel -50 gives -1, not 0.
     */
    private int pixelToDay(int pixel) {
        int oneDay = endJulianDay - startJulianDay + 1;
        float dayWidth = (getWidth() - hourAreaWidth) / (float) oneDay;

        // Truncate day.

        int targetDay = (int) (pixel / dayWidth);

        if (pixel < 0 && Math.abs(pixel) % dayWidth > 0) {
            targetDay--;
        }

        return targetDay;
    }

    /**
     * Snaps the horizontal scroll so that targetDay becomes the first column. The animation length
     * is given in milliseconds.
     */
    void scrollToDay(int targetDay, int dur) {
        int dx = dayToPixel(targetDay) - getScrollX();

        smoothScrollToDay(targetDay, dx, dur);
    }

    /**
     * Animates to targetDay. When the target is not the current range start, it first shifts the
     * day range and rebases scrollX so the picture stays still, then recurses once; the recursion
     * ends because the new range start maps to scroll 0. A duration of 0 becomes one millisecond
     * per pixel.
     */
    private void smoothScrollToDay(int targetDay, int dx, int dur) {
        awakenScrollBars(dur);
        
        if (dur == 0) {
            dur = Math.abs(dx);
        }

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        int originStart = getScrollX();
        int originTarget = originStart + dx;

        // Base case: the range already starts at targetDay, so only the scroller runs, toward
        // offset 0.
        if (originTarget == 0) {
            scroller.startScroll(getScrollX(), 0, dx, 0, dur);
            animatingHorizontal = true;
            flinging = false;
            invalidate();
            return;
        }

        pendingStartDay = startJulianDay;
        // Keeps the column count. For example, 7 columns with targetDay D+7 gives the range
        // D+7..D+13.
        setDayRange(targetDay, endJulianDay - startJulianDay + 1 + targetDay - 1);

        scrollColumn = -1;

        int oneDay = getWidth() - hourAreaWidth;

        // Rebasing example with a 1000px day area: at scrollX 600, moving to the next page gives
        // dx -1600, so the scroll becomes -400. The new first column then sits 400px from the
        // strip, where the old D+7 was.
        if (dx < 0) {
            setScrollX(originStart - oneDay);
        }
        else {
            setScrollX(originStart + oneDay);
        }

        scrollToDay(startJulianDay, dur);

        if (dayPagingListener != null) {
            // Reports the day shift, e.g. +7 for a forward page, after the recursive call has
            // started the animation.
            int hourChange = startJulianDay - pendingStartDay;

            dayPagingListener.onHourChanged(hourChange);
        }
        if (dayPositionsListener != null) {
            dayPositionsListener.onRangeChanged(
                    startJulianDay, endJulianDay, todayOffset, hourAreaWidth, dayColumnWidths);
        }
    }

    /**
     * Advances whichever animation owns the scroller. A vertical fling moves scrollY and, when it
     * ends at a bound, turns the remaining velocity into an edge glow. A horizontal snap moves
     * scrollX, relays out children when the day under the offset changes and reports progress to
     * dayPagingListener.
     */
    @Override
    public void computeScroll() {
        if (flinging || animatingHorizontal) {
            boolean more = scroller.computeScrollOffset();

            if (flinging) {
                int y = scroller.getCurrY();

                scrollTo(getScrollX(), y);

                boolean invalidate = true;

                if (!more) {
                    invalidate = false;

                    if (y <= 0) {
                        invalidate |= topEdgeEffect.onAbsorb(
                                (int) Math.abs(scroller.getCurrVelocity()));
                    }
                    else if (y >= (int) (getHeight() * zoomFactor - getHeight())) {
                        invalidate |= bottomEdgeEffect.onAbsorb(
                                (int) Math.abs(scroller.getCurrVelocity()));
                    }

                    flinging = false;
                }

                if (invalidate) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
            else if (animatingHorizontal) {
                boolean invalidate = false;
                boolean layout = false;

                if (scrollColumn == -1) {
                    scrollColumn = pixelToDay(getScrollX());
                    layout = true;
                }

                int x = scroller.getCurrX();
                scrollTo(x, getScrollY());

                int column = pixelToDay(x);

                if (column != scrollColumn) {
                    layout = true;
                }

                if (more) {
                    invalidate = true;

                    if (dayPagingListener != null) {
                        float metric = x / (float) (getWidth() - hourAreaWidth);

                        dayPagingListener.onZoomChanged(metric, startJulianDay);
                    }
                }
                else {
                    // Reached end
                    animatingHorizontal = false;
                    requestLayout();

                    if (dayPagingListener != null) {
                        dayPagingListener.onScrollChanged(startJulianDay, endJulianDay);
                    }

                    scrollTo(0, getScrollY());
                }

                if (layout) {
                    needsRelayout = true;
                    layoutChildren();
                }

                if (invalidate) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }
    }

    /**
     * Records the scroll start so that drag distances are applied relative to it. Unlike
     * beginHorizontalScroll, it resets the start on every call.
     */
    private void beginVerticalScroll() {
        verticalScrollStart = getScrollY();
        scrollingVertically = true;
    }

    /**
     * A touch during a fling or a page snap stops the animation and turns it into a drag from the
     * current position. Otherwise, a touch that hits no child schedules a long-press check on the
     * empty grid.
     */
    private void handleTouchDown(MotionEvent ev) {
        if (flinging) {
            flinging = false;
            scroller.forceFinished(true);

            beginVerticalScroll();
            return;
        }
        else if (animatingHorizontal) {
            animatingHorizontal = false;
            scroller.forceFinished(true);

            beginHorizontalScroll();
            return;
        }

        int touchX = touchDownX;
        int touchY = touchDownY;

        int scrollX = getScrollX();
        int scrollY = getScrollY();

        // Child bounds are in scrolled content coordinates, so the touch point is offset by the
        // scroll before the hit test.
        int x = touchX + scrollX;
        int y = touchY + scrollY;

        int count = getChildCount();
        boolean isGridTouch = true;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            childBounds.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            if (childBounds.contains(x, y)) {
                isGridTouch = false;
                break;
            }
        }

        // Schedule a long press check for touches on the empty grid.
        if (isGridTouch && !scrollingVertically && !scrollingHorizontally) {
            LongPressHelper helper = touchHelper;

            // Stores the raw touch position in the helper so that later moves can cancel the long
            // press once past its slop. A pending check object is created once and reused.
            helper.downX = ev.getX();
            helper.downY = ev.getY();
            helper.longPressFired = false;

            if (helper.pendingCheck == null) {
                helper.pendingCheck = new LongPressCheck(helper);
            }

            helper.view.postDelayed(helper.pendingCheck, helper.longPressTimeout);
        }
    }

    @Override
    public void setScrollY(int value) {
        // Only forwards real changes to the base class.
        if (getScrollY() != value) {
            super.setScrollY(value);
        }
    }

    /**
     * Starts a pinch from the current state. zoomAtStart and zoomFocusOffset are captured here,
     * and the zoom step in onTouchEvent scales from these values.
     */
    private void beginZoom() {
        pressed = false;
        zoomAtStart = zoomFactor;

        pinchSpan = pinchStartY1 - pinchStartY2;
        zoomFocus = ((int) (Math.abs(pinchSpan) / 2) + getScrollY()) / zoomFactor;
        zoomFocusOffset = getScrollY() / zoomFactor;

        zooming = true;
    }

    public ZoomListener getOnZoomChangedListener() {
        return onZoomChangedListener;
    }

    public void setOnZoomChangedListener(ZoomListener onZoomChangedListener) {
        this.onZoomChangedListener = onZoomChangedListener;
    }

    public WeekViewMarker getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(WeekViewMarker onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public WeekViewReserved getOnTimeTappedListener() {
        return onTimeTappedListener;
    }

    public void setOnTimeTappedListener(WeekViewReserved onTimeTappedListener) {
        this.onTimeTappedListener = onTimeTappedListener;
    }

    private void endZoom() {
        if (zooming) {
            // Requests a final layout and then reports the settled zoomFactor to the listener.
            zooming = false;
            requestLayout();

            if (onZoomChangedListener != null) {
                onZoomChangedListener.onZoom(zoomFactor);
            }
        }
    }

    public void setZoomFactor(float factor) {
        // The value is stored as given. Layout and drawing use it on the next pass.
        zoomFactor = factor;
        requestLayout();
    }

    /**
     * Sets up density-scaled sizes (20dp minimum event height, 48dp hour strip), the scroller, the
     * velocity tracker, the hour labels and the gesture detector. It must run before any touch or
     * draw.
     */
    private void initView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        topEdgeEffect = new EdgeEffectCompat(context);
        bottomEdgeEffect = new EdgeEffectCompat(context);

        minEventHeight = (int)(20f * density);
        hourAreaWidth = (int) (48f * density);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        scroller = new OverScroller(context, null, 8 * density, 8 * density);

        velocityTracker = VelocityTracker.obtain();
        rebuildHourLabels();

        setClickable(true);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);

        if (!isInEditMode()) {
            touchHelper = new LongPressHelper(this, new WeekViewLongPressHandler(this));
        }
    }

    /**
     * Builds one StaticLayout per hour label, centered in hourAreaWidth with the current text
     * size, color and typeface. The 12- or 24-hour set is chosen when this runs, so later changes
     * to those settings need another call.
     */
    private void rebuildHourLabels() {
        TextPaint p = new TextPaint();
        p.setTextSize(hoursTextSize);
        p.setColor(hoursTextColor);
        p.setAntiAlias(true);

        if (typeface != null) {
            p.setTypeface(typeface);
        }

        String[] labels;

        // Picks the label set from the system 24-hour preference at build time.
        if (DateFormat.is24HourFormat(getContext())) {
            labels = hours24Labels;
        }
        else {
            labels = hours12Labels;
        }

        hourLabels = new StaticLayout[labels.length];
        for (int i = 0; i < hourLabels.length; i++) {
            hourLabels[i] = new StaticLayout(labels[i], p,
                    hourAreaWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
        }

        invalidate();
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        // Reads booleans, drawables, colors and text size from the WeekView styleable by index.
        // Missing entries fall back to the given defaults; missing drawables stay null, and null
        // drawables are skipped when drawing.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WeekView, 0, 0);

        try {
            showDayNames = ta.getBoolean(11, true);
            showWeekNumbers = ta.getBoolean(10, false);
            todayIsWider = ta.getBoolean(12, false);

            nonOfficeHoursDrawable = ta.getDrawable(7);
            todayHighlightDrawable = ta.getDrawable(8);
            currentHourLineDrawable = ta.getDrawable(1);
            currentTimeMarkerDrawable = ta.getDrawable(0);
            weekendDaysDrawable = ta.getDrawable(9);

            hoursTextColor = ta.getColor(5, 0xBB000000);
            hourDividerColor = ta.getColor(4, 0xBB000000);
            halfHourDividerColor = ta.getColor(3, 0xBB000000);
            dayDividerColor = ta.getColor(2, 0xBB000000);

            hoursTextSize = ta.getDimension(6,
                    12 * context.getResources().getDisplayMetrics().scaledDensity);
        }
        finally {
            // recycle runs in finally so the TypedArray is returned even if a read throws.
            ta.recycle();
        }
    }

    protected int getHourAreaWidth() {
        return hourAreaWidth;
    }

    public void setHourAreaWidth(int hourAreaWidth) {
        // Only stores the width. Column widths and label layouts keep their old values until the
        // next layout or rebuildHourLabels.
        this.hourAreaWidth = hourAreaWidth;
    }

    public boolean getShowDayNames() {
        return showDayNames;
    }

    public void setShowDayNames(boolean showDayNames) {
        this.showDayNames = showDayNames;
    }

    public boolean getShowWeekNumbers() {
        return showWeekNumbers;
    }

    public void setShowWeekNumbers(boolean showWeekNumbers) {
        this.showWeekNumbers = showWeekNumbers;
    }

    public boolean getTodayIsWider() {
        return todayIsWider;
    }

    public void setTodayIsWider(boolean todayIsWider) {
        this.todayIsWider = todayIsWider;
    }

    public Drawable getNonOfficeHoursDrawable() {
        return nonOfficeHoursDrawable;
    }

    public void setNonOfficeHoursDrawable(Drawable nonOfficeHoursDrawable) {
        this.nonOfficeHoursDrawable = nonOfficeHoursDrawable;
    }

    public Drawable getTodayHighlightDrawable() {
        return todayHighlightDrawable;
    }

    public void setTodayHighlightDrawable(Drawable todayHighlightDrawable) {
        this.todayHighlightDrawable = todayHighlightDrawable;
    }

    public Drawable getCurrentHourLineDrawable() {
        return currentHourLineDrawable;
    }

    public void setCurrentHourLineDrawable(Drawable currentHourLineDrawable) {
        this.currentHourLineDrawable = currentHourLineDrawable;
    }

    public Drawable getWeekendDaysDrawable() {
        return weekendDaysDrawable;
    }

    public void setWeekendDaysDrawable(Drawable weekendDaysDrawable) {
        this.weekendDaysDrawable = weekendDaysDrawable;
    }

    public int getHoursTextColor() {
        return hoursTextColor;
    }

    public void setHoursTextColor(int hoursTextColor) {
        // Hour labels keep the color they were built with. rebuildHourLabels, which setTypeface
        // calls, applies the new value.
        this.hoursTextColor = hoursTextColor;
    }

    public int getHourDividerColor() {
        return hourDividerColor;
    }

    public void setHourDividerColor(int hourDividerColor) {
        this.hourDividerColor = hourDividerColor;
    }

    public int getHalfHourDividerColor() {
        return halfHourDividerColor;
    }

    public void setHalfHourDividerColor(int halfHourDividerColor) {
        this.halfHourDividerColor = halfHourDividerColor;
    }

    /**
     * The shaded areas are redrawn from these hours, so an invalidate is enough.
     */
    public void setWorkdayStartsAtHour(int hour) {
        workdayStartHour = hour;
        invalidate();
    }

    public void setWorkdayEndsAtHour(int hour) {
        workdayEndHour = hour;
        invalidate();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        // Labels are rebuilt only when a different Typeface object is set.
        if (this.typeface != typeface) {
            this.typeface = typeface;
            rebuildHourLabels();
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // AdapterView methods.

    @Override
    public WeekViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Moves the data observer from the old adapter to the new one, resets the selection and the
     * scrap heaps sized by the adapter's view type count, then reloads the cached event times.
     */
    @Override
    public void setAdapter(WeekViewAdapter adapter) {
        if (adapter != this.adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(observer);
            }

            this.adapter = adapter;

            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }

            selectedPosition = INVALID_POSITION;

            int typeCount = this.adapter == null ? 1 : this.adapter.getViewTypeCount();
            recycler.scrapViews.clear();
            recycler.viewTypeCount = typeCount;
            reloadEvents();
        }
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Selects the child whose itemId matches and stores its adapter position as selectedPosition.
     * The previously selected child is deselected unless it has the same id. selectedPosition
     * stays -1 if no visible child matches.
     */
    public void setSelectionByItemId(long itemId) {
        int oldPos = selectedPosition;
        selectedPosition = INVALID_POSITION;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            EventLayoutParams lp = (EventLayoutParams) child.getLayoutParams();

            if (lp.column == oldPos && lp.itemId != itemId) {
                child.setSelected(false);
            }
            else if (lp.itemId == itemId) {
                selectedPosition = lp.column;
                child.setSelected(true);
            }
        }
    }

    @Override
    public void setSelection(int position) {
        // Updates only visible children. Off-screen ones pick up the state from configureChild
        // when they are laid out.
        if (selectedPosition != position) {
            int oldPos = selectedPosition;

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                EventLayoutParams lp = (EventLayoutParams) child.getLayoutParams();

                if (lp.column == oldPos) {
                    child.setSelected(false);
                }
                else if (lp.column == position) {
                    child.setSelected(true);
                }
            }

            selectedPosition = position;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Displaying data.

    public final void setDayRange(int startDay, int endDay) {
        // Reversed bounds are swapped, so (10, 4) becomes the range 4..10 with 7 columns.
        if (startDay > endDay) {
            int _startDay = endDay;
            endDay = startDay;
            startDay = _startDay;
        }

        startJulianDay = startDay;
        endJulianDay = endDay;

        startDayTime.setJulianDay(startDay);
        endDayTime.setJulianDay(endDay);

        int todayJulianDay = TimeProviderHolder.provider.getJulianDayOfMillis(
                TimeProviderHolder.provider.currentTimeMillis());

        int oneDay = endDay - startDay + 1;

        // Widths are only reallocated when the column count changes. Before the first layout
        // getWidth() can be smaller than the strip, so widths are clamped at 0.
        if (dayColumnWidths == null || dayColumnWidths.length != oneDay) {
            dayColumnWidths = new int[oneDay];

            int width = (getWidth() - hourAreaWidth) / oneDay;
            if (width < 0) {
                width = 0;
            }

            Arrays.fill(dayColumnWidths, width);
        }

        // todayOffset depends on the new start, e.g. today D+2 with the range starting at D gives
        // 2.
        todayOffset = todayJulianDay - startDay;

        requestLayout();
        invalidate();

        if (dayPositionsListener != null) {
            dayPositionsListener.onRangeChanged(
                    startJulianDay, endJulianDay, todayOffset, hourAreaWidth, dayColumnWidths);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Layouting.

    final void reloadEvents() {
        // Caches start and end millis, start day and day span for each item so that layout passes
        // do not query times again. Items whose isMultiDay returns true are skipped unless
        // showAllItems is set. dataChanged makes the next layout discard reused views.
        if (adapter != null) {
            eventStartTimes.size = 0;
            eventEndTimes.size = 0;

            eventDaySpan.clear();
            eventStartDay.clear();

            int count = adapter.getCount();
            Time start = rangeStartTime;
            Time end = rangeEndTime;

            long startMillis = startDayTime.toMillis(false);
            long endMillis = endDayTime.toMillis(false);

            for (int i = 0; i < count; i++) {
                if (adapter.isMultiDay(i) && !showAllItems) {
                    continue;
                }

                adapter.getStartTime(i, start);
                adapter.getEndTime(i, end);

                startMillis = start.toMillis(false);
                endMillis = end.toMillis(false);

                eventStartTimes.put(i, startMillis);
                eventEndTimes.put(i, endMillis);

                int _startDay = TimeProviderHolder.provider.getJulianDayOfMillis(startMillis);
                // One millisecond is taken from a later end, so an item ending exactly at midnight
                // stays on its start day. For example, 22:00 to 00:00 gets span 0.
                int _endDay = TimeProviderHolder.provider.getJulianDayOfMillis(endMillis > startMillis ? endMillis - 1 : endMillis);

                int daySpan = _endDay - _startDay;
                if (daySpan != 0) {
                    eventDaySpan.put(i, daySpan);
                }

                eventStartDay.put(i, _startDay);
            }
        }

        dataChanged = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keeps the viewport inside the zoomed content after a height change. For example, h 800
        // with zoom 2.5 gives content 2000, so a scroll of 1500 (bottom 2300) is pulled back to
        // 1200.
        super.onSizeChanged(w, h, oldw, oldh);

        int maxBottomScroll = (int) (h * zoomFactor);
        int scrollBottom = getScrollY() + h;

        if (scrollBottom > maxBottomScroll) {
            setScrollY(maxBottomScroll - h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // On a size change, every attached and scrapped child is marked for layout and the columns
        // get equal new widths. Children are then placed for the current scroll.
        super.onLayout(changed, l, t, r, b);

        try {
            inLayout = true;

            if (changed) {
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    getChildAt(i).forceLayout();
                }

                ViewRecycler recycler = this.recycler;
                int typeCount = recycler.viewTypeCount;
                for (int i = 0; i < typeCount; i++) {
                    List<View> scrapHeap = recycler.scrapViews.get(i);
                    if (scrapHeap != null) {
                        int scrapCount = scrapHeap.size();
                        for (int j = 0; j < scrapCount; j++) {
                            scrapHeap.get(j).forceLayout();
                        }
                    }
                }

                // Columns share the new width equally. For example, 1100px minus a 100px strip
                // over 5 columns gives 200 each.
                int width = (int) ((r - l - hourAreaWidth) / (float) dayColumnWidths.length);

                Arrays.fill(dayColumnWidths, width);

                if (dayPositionsListener != null) {
                    dayPositionsListener.onRangeChanged(
                            startJulianDay, endJulianDay, todayOffset, hourAreaWidth, dayColumnWidths);
                }
            }

            layoutChildren();
        }
        finally {
            inLayout = false;
        }
    }

    /**
     * Rebuilds the visible children for the current scroll and day range. Attached children become
     * transient candidates, items overlapping the visible time window get one view per covered
     * day, leftovers are recycled, and the rest are measured and laid out at their computed
     * bounds.
     */
    private void layoutChildren() {
        // Prevents a nested pass while one is running, since this method is reached from scroll
        // and layout callbacks.
        if (isLayingOut) {
            return;
        }

        visibleViews.clear();
        try {
            visibleParams.clear();
            isLayingOut = true;

            needsSort = dataChanged || zooming || needsRelayout;
            invalidate();

            if (adapter == null) {
                return;
            }

            int count = adapter.getCount();
            int childCount = getChildCount();

            // Keys each attached child by adapter position and day-segment index, so the same
            // segment of the same item can reclaim its view below.
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                EventLayoutParams lp = (EventLayoutParams) child.getLayoutParams();
                int key = ViewRecycler.makeKey(lp.column, lp.spanIndex);

                recycler.transientViews.put(key, child);
            }
            
            int scrollX = getScrollX();

            // The visible window starts at the day under the scroll offset. When scrolled, it is
            // extended by one day so the partly revealed column also gets items.
            int startDays = pixelToDay(scrollX);
            rangeStartTime.setJulianDay(startJulianDay + startDays);

            if (scrollX == 0) {
                rangeEndTime.setJulianDay(startDays + (endJulianDay + 1));
            }
            else {
                rangeEndTime.setJulianDay(startDays + (endJulianDay + 1) + 1);
            }

            long startMillis = rangeStartTime.toMillis(false);
            long endMillis = rangeEndTime.toMillis(false);

            for (int i = 0; i < count; i++) {
                if (adapter.isMultiDay(i) && !showAllItems) {
                    continue;
                }

                long itemId = adapter.getItemId(i);
                int type = adapter.getItemViewType(i);

                long endTime = eventEndTimes.get(i);
                long startTime = eventStartTimes.get(i);

                // An item is placed if it ends after the window start and starts before the window
                // end. Touching the window only at an edge is not enough.
                if (endTime > startMillis && startTime < endMillis) {
                    int daySpan = eventDaySpan.get(i, 0);

                    // One child per covered day. Segment 0 is the start day and segment daySpan is
                    // the last day.
                    for (int day = 0; day <= daySpan; day++) {
                        View child = null;

                        // Reuse requires unchanged data and the same view type. Otherwise the
                        // transient view is left behind for recycling.
                        if (!dataChanged) {
                            int key = ViewRecycler.makeKey(i, day);

                            child = recycler.transientViews.get(key);
                            if (child != null &&
                                    ((EventLayoutParams) child.getLayoutParams()).viewType == type) {
                                recycler.transientViews.remove(key);
                            }
                            else {
                                child = null;
                            }
                        }

                        if (child != null) {
                            EventLayoutParams lp = (EventLayoutParams) child.getLayoutParams();

                            configureChild(child, i, (EventLayoutParams) child.getLayoutParams(), true);
                            layoutEvent(lp, i, type, day, daySpan);
                        }
                        else {
                            int viewType = adapter.getItemViewType(i);

                            View scrap = null;

                            // A scrap view of the item's type is offered to the adapter. If the
                            // adapter returns a different view, the scrap goes back to the heap.
                            List<View> scrapHeap = recycler.scrapViews.get(viewType);
                            if (scrapHeap != null && !scrapHeap.isEmpty()) {
                                scrap = scrapHeap.remove(0);
                            }

                            child = adapter.getWeekView(i, scrap, this);

                            if (child != scrap && scrap != null) {
                                recycler.addScrapView(viewType, scrap);
                                removeViewInLayout(child);
                            }

                            // The check runs after getWeekView, so an adapter without stable ids
                            // fails on the first new view.
                            if (!adapter.hasStableIds()) {
                                throw new IllegalStateException("Adapter should have stable ids");
                            }

                            LayoutParams lp = child.getLayoutParams();
                            EventLayoutParams eventLp;

                            // Missing or foreign params are replaced, so later casts to
                            // EventLayoutParams succeed.
                            if (lp == null) {
                                eventLp = new EventLayoutParams();
                            }
                            else if (!checkLayoutParams(lp)) {
                                eventLp = new EventLayoutParams();
                            }
                            else {
                                eventLp = (EventLayoutParams) lp;
                            }

                            // Params are filled before setLayoutParams so the child receives its
                            // final position data.
                            layoutEvent(eventLp, i, viewType, day, daySpan);

                            child.setLayoutParams(eventLp);

                            configureChild(child, i, (EventLayoutParams) child.getLayoutParams(), false);
                        }

                        if (child != null) {
                            EventLayoutParams lp = (EventLayoutParams) child.getLayoutParams();

                            visibleParams.add(lp);
                            visibleViews.add(child);
                        }
                    }
                }
            }

            // Transient views not claimed in this pass are handed back to the recycler.
            recycler.recycleTransientViews(this);

            // Overlap groups are only recomputed after data changes, during zoom, or when a
            // relayout was requested. Otherwise the params keep the groups from earlier passes.
            if (needsSort) {
                resolveOverlaps(visibleParams);
            }

            setHorizontalLayoutParams(visibleParams);

            int visibleCount = visibleViews.size();
            for (int i = 0; i < visibleCount; i++) {
                View child = visibleViews.get(i);
                EventLayoutParams lp = (EventLayoutParams) child.getLayoutParams();

                // allDay was set by configureChild: false means the view was newly obtained in
                // this pass, so it is attached and the flag is set. Reused views are detached and
                // re-added so child order follows visibleViews.
                if (!lp.allDay) {
                    addViewInLayout(child, -1, lp, true);
                    ViewCompat.postInvalidateOnAnimation(child);

                    lp.allDay = true;
                }
                else {
                    removeViewInLayout(child);
                    addViewInLayout(child, -1, lp, true);
                }

                // Children are measured at exactly the computed size before they are laid out.
                child.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
                child.layout(lp.left, lp.top, lp.left + lp.width, lp.top + lp.height);
            }
        }
        finally {
            isLayingOut = false;
            dataChanged = false;
            needsRelayout = false;
        }
    }

    /**
     * Converts each segment's lane and overlap slot into a left edge and width. The column count
     * of each group is the highest groupIndex + 1. Lanes outside the shown columns are
     * extrapolated with equal day widths so segments on partly scrolled-in days still get
     * positions.
     */
    private void setHorizontalLayoutParams(List<EventLayoutParams> params) {
        int count = params.size();

        // Prefix sums of the column widths, starting right of the hour strip. Widths 200, 200, 200
        // with a strip of 100 give lefts 100, 300, 500.
        int[] dayColumnsLeft = new int[dayColumnWidths.length];

        int left = hourAreaWidth;

        for (int i = 0; i < dayColumnWidths.length; i++) {
            dayColumnsLeft[i] = left;
            left += dayColumnWidths[i];
        }

        overlapColumns.clear();

        for (int i = 0; i < count; i++) {
            EventLayoutParams lp = params.get(i);
            int groupId = lp.overlapGroup;

            if (groupId == -1) {
                continue;
            }

            int columns = Math.max(overlapColumns.get(groupId, 0), lp.groupIndex + 1);
            overlapColumns.put(groupId, columns);
        }

        for (int i = 0; i < count; i++) {
            EventLayoutParams lp = params.get(i);
            int groupId = lp.overlapGroup;

            int groupSize = overlapColumns.get(groupId, 1);
            int column = lp.lane;

            int dayWidth;
            int dayLeft;

            // Lanes past the last column continue at equal widths. With 7 columns and lane 7, the
            // left edge is left[6] plus one day width.
            if (column >= dayColumnWidths.length) {
                dayWidth = (int) ((getWidth() - hourAreaWidth) / (float) (endJulianDay - startJulianDay + 1));
                dayLeft = dayColumnsLeft[dayColumnWidths.length - 1] +
                        dayWidth * (column - dayColumnWidths.length + 1);
            }
            else if (column < 0) {
                // Negative lanes extend left from the strip. Lane -1 with a 150px day and a 100px
                // strip gives left -50.
                dayWidth = (int) ((getWidth() - hourAreaWidth) / (float) (endJulianDay - startJulianDay + 1));
                dayLeft = hourAreaWidth + dayWidth * column;
            }
            else {
                dayWidth = dayColumnWidths[column];
                dayLeft = dayColumnsLeft[column];
            }

            if (groupId == -1 || groupSize <= 1) {
                lp.width = dayWidth;
                lp.left = dayLeft;
            }
            else {
                // Shares the day width among the group's columns. For example, 3 columns over
                // 150px gives 50px each, and groupIndex 2 starts 100px in.
                lp.width = dayWidth / groupSize;
                lp.left = dayLeft + lp.width * lp.groupIndex;
            }
        }
    }

    /**
     * Groups segments in the same lane whose vertical extents touch into clusters. It grows each
     * member's merged extent to the cluster's span, numbers members in list order, and then for
     * clusters of more than two members moves each member into the lowest slot where it does not
     * overlap the members already there.
     */
    private void resolveOverlaps(List<EventLayoutParams> events) {
        int count = events.size();

        overlapGroupSizes.clear();

        // Each segment starts out ungrouped with a merged extent equal to its own bounds.
        for (int i = 0; i < count; i++) {
            EventLayoutParams lp = events.get(i);

            lp.mergedTop = lp.top;
            lp.mergedBottom = lp.top + lp.height;
            lp.overlapChanged = false;
            lp.overlapGroup = -1;
        }

        for (int i = 0; i < count; i++) {
            EventLayoutParams lp1 = events.get(i);

            // A segment already merged through an earlier index is not rescanned as lp1.
            boolean again = !lp1.overlapChanged;

            if (again) {
                lp1.mergedTop = lp1.top;
                lp1.mergedBottom = lp1.top + lp1.height;
            }

            boolean maybe = false;

            while (again) {
                again = false;

                count = events.size();
                for (int j = i; j < count; j++) {
                    EventLayoutParams lp2 = events.get(j);

                    if (lp2 != lp1 && lp2.lane == lp1.lane) {
                        int type = 0;

                        // The tests compare merged extents, so a segment can join a cluster
                        // through another member's growth. For example, A 9:00-10:00 and B
                        // 9:30-11:00 fall into the fourth case, both get merged 9:00-11:00 and
                        // group id A's index, and the rescan then finds B contained.
                        if (lp2.mergedTop >= lp1.mergedTop &&
                                lp2.mergedBottom <= lp1.mergedBottom) {
                            // lp2 contains inside lp1
                            type = 1;

                            lp2.mergedTop = lp1.mergedTop;
                            lp2.mergedBottom = lp1.mergedBottom;

                            lp1.overlapChanged = true;
                            lp2.overlapChanged = true;
                        }
                        else if (lp2.mergedTop <= lp1.mergedTop &&
                                lp2.mergedBottom >= lp1.mergedBottom) {
                            // lp1 contains inside lp2
                            type = 2;

                            lp1.mergedTop = lp2.mergedTop;
                            lp1.mergedBottom = lp2.mergedBottom;

                            lp1.overlapChanged = true;
                            lp2.overlapChanged = true;
                        }
                        else if (lp2.mergedBottom <= lp1.mergedBottom &&
                                lp2.mergedBottom > lp1.mergedTop) {
                            // lp2 overlaps top of lp1
                            type = 2;

                            lp1.overlapChanged = true;
                            lp2.overlapChanged = true;

                            lp1.mergedTop = lp2.mergedTop = Math.min(lp2.mergedTop, lp1.mergedTop);
                            lp1.mergedBottom = lp2.mergedBottom = Math.max(lp2.mergedBottom, lp1.mergedBottom);
                        }
                        else if (lp2.mergedTop >= lp1.mergedTop &&
                                lp2.mergedTop < lp1.mergedBottom) {
                            // lp2 overlaps bottom of lp1
                            type = 2;

                            lp1.overlapChanged = true;
                            lp2.overlapChanged = true;

                            lp1.mergedTop = lp2.mergedTop = Math.min(lp2.mergedTop, lp1.mergedTop);
                            lp1.mergedBottom = lp2.mergedBottom = Math.max(lp2.mergedBottom, lp1.mergedBottom);
                        }

                        // The group id is the index of the outer segment being scanned. Later
                        // scans can overwrite it with a higher index.
                        if (type != 0) {
                            lp1.overlapGroup = i;
                            lp2.overlapGroup = i;
                        }

                        // When lp1's extent grew, the new span is copied to every member in that
                        // lane and group, and the scan restarts from i.
                        if (2 == type) {
                            // Spread the grown bounds over the rest of the group.
                            for (int k = i; k < count; k++) {
                                EventLayoutParams lp3 = events.get(k);

                                if (lp3 != lp1 && lp3.overlapGroup == lp1.overlapGroup && lp3.lane == lp1.lane) {
                                    lp3.mergedTop = lp1.mergedTop;
                                    lp3.mergedBottom = lp1.mergedBottom;
                                }
                            }

                            again = true;
                            maybe = true;

                            break;
                        }
                    }
                }
                if (again && !maybe) {
                    maybe = true;
                }
            }
        }

        // Numbers the members of each group 0, 1, 2 in list order and counts them.
        for (int i = 0; i < count; i++) {
            EventLayoutParams lp = events.get(i);
            int group = lp.overlapGroup;

            if (group != -1) {
                int groupIndex = overlapGroupSizes.get(group, 0);

                overlapGroupSizes.put(group, groupIndex + 1);
                lp.groupIndex = groupIndex;
            }
        }

        int groupCount = overlapGroupSizes.size();

        for (int i = 0; i < groupCount; i++) {
            int group = overlapGroupSizes.keyAt(i);

            // Groups of two or fewer members keep their sequential slots.
            if (overlapGroupSizes.get(group) <= 2) {
                continue;
            }

            int size = events.size();
            overlapParams.clear();

            for (int j = 0; j < size; j++) {
                EventLayoutParams lp1 = events.get(j);

                if (lp1.overlapGroup != group) {
                    continue;
                }

                overlapParams.add(lp1);
            }

            size = overlapParams.size();
            int highestOverlap = 0;

            // The first member keeps slot 0. Each later member tries slots below its own index,
            // and a slot fits if no earlier member in that slot overlaps it; an empty slot also
            // fits. For example, with A 9-11, B 9-10 and C 10-11, C is blocked by A in slot 0 but
            // fits beside B in slot 1.
            for (int j = 1; j < size; j++) {
                boolean fits;

                EventLayoutParams lp1 = overlapParams.get(j);
                List<EventLayoutParams> groupParams = overlapParams;

                int g = 0;

                // If no lower slot fits, the loop ends with g equal to the member's own index, so
                // it keeps its slot.
                for (;g < lp1.groupIndex; g++) {
                    fits = true;

                    for (int k = 0; k < j; k++) {
                        EventLayoutParams lp2 = groupParams.get(k);

                        if (lp2.groupIndex != g) {
                            continue;
                        }
                        if (lp1 != lp2) {
                            if (lp1.lane != lp2.lane || lp1.overlapGroup != lp2.overlapGroup) {
                                // Events from another lane or group block this slot.
                                fits = false;
                            }
                            else {
                                // Check if this event overlaps another event.

                                int y = lp1.top;

                                int top1 = lp2.top;
                                int bottom1 = lp2.top + lp2.height;

                                int top2 = lp1.top;
                                int bottom2 = y + lp1.height;

                                // Overlap is tested on the real bounds rather than the merged
                                // ones. Edges that only touch, such as a bottom of 10 against a
                                // top of 10, do not count.
                                if (top2 >= top1 && bottom2 <= bottom1) {
                                    // lp1 contains inside lp2
                                    fits = false;
                                }
                                else if (bottom2 <= bottom1 && bottom2 > top1) {
                                    // lp1 overlaps top of lp2
                                    fits = false;
                                }
                                else if (top2 >= top1 && top2 < bottom1) {
                                    // lp1 overlaps bottom of lp2
                                    fits = false;
                                }
                                else if (top2 <= top1 && bottom2 >= bottom1) {
                                    // lp2 contains inside lp1
                                    fits = false;
                                }
                                else if (top2 >= top1 && bottom2 <= bottom1) {
                                    // lp1 contains inside lp2
                                    fits = false;
                                }
                            }
                        }

                        if (!fits) {
                            break;
                        }
                    }
                    if (fits) {
                        break;
                    }
                }

                lp1.groupIndex = g;
                highestOverlap = Math.max(g, highestOverlap);
            }

            // Stores the highest slot used. setHorizontalLayoutParams derives the column count
            // separately from groupIndex.
            overlapGroupSizes.put(group, highestOverlap);
        }

    }

    /**
     * Sets the shared click listeners and the selection state. allDay records whether the child
     * was reused, which layoutChildren reads to decide between attaching and re-adding.
     * setSelected is only called when the state changes.
     */
    private void configureChild(View child, int column, EventLayoutParams lp, boolean reuse) {
        boolean selected = column == selectedPosition;

        boolean needsRefresh = selected != child.isSelected();

        child.setOnClickListener(childClickListener);
        child.setOnLongClickListener(childClickListener);

        lp.allDay = reuse;

        if (needsRefresh) {
            child.setSelected(selected);
        }
    }

    /**
     * Fills one day segment's params: identity, lane and vertical bounds. Minute-of-day values are
     * recomputed only when the item's times changed, because they are cached on the params.
     */
    private void layoutEvent(EventLayoutParams lp, int column, int type, int startDay, int extraDays) {
        lp.itemId = adapter.getItemId(column);
        lp.viewType = type;
        lp.column = column;
        lp.spanIndex = startDay;

        long startMillis = eventStartTimes.get(column);
        long endMillis = eventEndTimes.get(column);

        if (lp.startMillis != startMillis || lp.endMillis != endMillis) {
            rangeStartTime.set(startMillis);
            rangeEndTime.set(endMillis);

            int startMin = TimeProviderHolder.provider.getMinuteOfDay(rangeStartTime);
            int endMin = TimeProviderHolder.provider.getMinuteOfDay(rangeEndTime);
            // An end at exactly midnight after the start is treated as minute 1440, so the segment
            // reaches the bottom of the day.
            if (endMin == 0 && endMillis > startMillis) {
                endMin = MINUTES_PER_DAY;
            }

            lp.startMillis = startMillis;
            lp.endMillis = endMillis;

            lp.startMinute = startMin;
            lp.endMinute = endMin;
        }

        int height = (int) (getHeight() * zoomFactor);

        int top;
        int bottom;

        // Single-day example with content height 2000: 9:00 (minute 540) gives top 750, and 10:30
        // (minute 630) gives bottom 875 - 1 = 874. Middle days fill the column, the first day runs
        // from its start to the bottom, and the last day runs from the top to its end.
        if (extraDays == 0) {
            float startOffset = lp.startMinute / (float) MINUTES_PER_DAY;
            float endOffset = lp.endMinute / (float) MINUTES_PER_DAY;

            top = (int) (height * startOffset);
            bottom = (int) (height * endOffset) - 1;
        }
        else if (startDay > 0 && startDay < extraDays) {
            top = 0;
            bottom = height;
        }
        else if (startDay == 0) {
            float startOffset = lp.startMinute / (float) MINUTES_PER_DAY;

            top = (int) (height * startOffset);
            bottom = height;
        }
        else {
            float endOffset = lp.endMinute / (float) MINUTES_PER_DAY;

            top = 0;
            bottom = (int) (height * endOffset) - 1;
        }

        lp.top = top;
        lp.height = bottom - top;

        // Short segments are raised to minEventHeight. If the room below plus the missing height
        // is under the minimum, the top moves up by the difference. For example, with a minimum of
        // 40, 1px below and 27 missing, the top moves up by 12.
        if (lp.height < minEventHeight) {
            int spaceFilled = height - bottom;
            int missingSpace = minEventHeight - lp.height;

            boolean moveUpIfTooLow = spaceFilled + missingSpace < minEventHeight;

            lp.height = minEventHeight;

            if (moveUpIfTooLow) {
                int space = minEventHeight - (spaceFilled + missingSpace);

                lp.top -= space;
            }
        }

        // Column index relative to the range: the start day plus the segment index minus
        // startJulianDay. It is negative or past the last column for days outside the range.
        lp.lane = eventStartDay.get(column) + startDay - startJulianDay;
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof EventLayoutParams;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Misc.

    public final int minutesAt(float x, float y) {
        // Maps a view point to minutes counted from midnight of the first column's day: the column
        // index × 1440 plus the minute under y. For example, column 2, scroll 500, y 250 and
        // content 2000 give 540 + 2880 = 3420. Returns -1 over the hour strip or right of the last
        // column.
        int startDay = -1;

        if (!(x < hourAreaWidth)) {
            int left = hourAreaWidth;

            for (int i = 0, l = dayColumnWidths.length; i < l; i++) {
                int dayWidth = dayColumnWidths[i];

                if (left + dayWidth > x) {
                    startDay = i;
                    break;
                }

                left += dayWidth;
            }
        }

        int minutes = -1;

        if (startDay != -1) {
            float mh = getHeight() * zoomFactor;
            int offset = MINUTES_PER_DAY * startDay;

            minutes = (int) (MINUTES_PER_DAY * ((getScrollY() + y) / mh)) + offset;
        }

        return minutes;
    }

    public int getViewportHeightMinutes() {
        float mh = getHeight() * zoomFactor;
        // Minutes visible in one screen height, i.e. 1440 / zoomFactor. At zoom 2.5 this is 576.
        return (int) (getHeight() / mh * MINUTES_PER_DAY);
    }

    /**
     * Pixel height of a duration at the current zoom. For example, 90 minutes with content 2000
     * gives 125.
     */
    public final int minutesToHeight(int minutes) {
        int mh = (int) (getHeight() * zoomFactor);
        return (int) ((minutes / (float) MINUTES_PER_DAY) * mh);
    }

    public int getMinutesOnInitialTouchCoords() {
        return minutesAt(touchDownX, touchDownY);
    }

    public int getDragPrecision() {
        // Uses 1/48 of the content height, matching the line spacing in dispatchDraw. With content
        // 2000 at density 2 this is about 20.8dp, which gives 1.
        float hourHeight = (int) (getHeight() * zoomFactor) / 48f;
        float density = getResources().getDisplayMetrics().density;

        float hourHeightDp = hourHeight / density;

        return (hourHeightDp > 25) ? 0 :
                (hourHeightDp > 12) ? 1 :
                        (hourHeightDp > 6) ? 2 : 3;
    }

    /**
     * Draws the grid under the children in this order: hour lines, day dividers with the today
     * highlight, non-office shading, current-time marker and line, and hour labels. It then draws
     * the children clipped to the area right of the strip, and finally the edge glows.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int bottomScroll = (int) (getHeight() * zoomFactor);
        float prefHourHeight = bottomScroll / 48f;

        int scrollY = getScrollY();
        int scrollX = getScrollX();

        int width = getWidth();
        int dayWidth = width - hourAreaWidth;

        int i;

        // Hour divider.

        linePaint.setColor(hourDividerColor);
        canvas.drawLine(scrollX, scrollY, width + scrollX, scrollY, linePaint);

        // Translating by scrollX cancels the horizontal scroll, so hour lines and labels stay put
        // horizontally while still moving vertically.
        canvas.translate(scrollX, 0);

        int halfHourAlpha = android.graphics.Color.alpha(halfHourDividerColor);
        float y = 0;

        // Each pass draws an hour line and then a half-hour line, advancing 1/48 of the content
        // height each time. Half-hour lines are skipped when their color is fully transparent.
        for (i = firstHour; i < hourCount; i++) {
            linePaint.setColor(hourDividerColor);
            canvas.drawLine(hourAreaWidth, y, width, y, linePaint);

            y = y + prefHourHeight;

            // Half hour divider.

            if (halfHourAlpha != 0) {
                linePaint.setColor(halfHourDividerColor);
                canvas.drawLine(hourAreaWidth, y, width, y, linePaint);
            }

            y = y + prefHourHeight;
        }

        canvas.translate(-scrollX, 0);

        // Day divider.

        int oneDay = dayColumnWidths.length;
        int x = hourAreaWidth;

        linePaint.setColor(dayDividerColor);

        float oneDayWidth = dayWidth / (float) oneDay;

        // Draws dividers leftward from the strip for earlier columns, then rightward for twice the
        // column count to cover the neighbouring range revealed while paging. Lines left of the
        // visible strip edge (hourAreaWidth + scrollX) are skipped.
        i = -1;
        while (i > -oneDay) {
            if (x >= hourAreaWidth + scrollX) {
                canvas.drawLine(x, scrollY, x, scrollY + getHeight(), linePaint);
            }

            x = (int) (x - dayWidth / (float) oneDay);
            i--;
        }

        x = hourAreaWidth;

        for (i = 0; i < oneDay * 2; i++) {
            if (x >= hourAreaWidth + scrollX) {
                canvas.drawLine(x, scrollY, x, scrollY + getHeight(), linePaint);
            }

            x = (int) (x + dayWidth / (float) oneDay);

            // When i equals todayOffset, the column ending at x is highlighted, clipped at the
            // visible edge of the strip.
            if (todayOffset == i && todayHighlightDrawable != null) {
                int start = x - (int) oneDayWidth;

                if (start < hourAreaWidth + scrollX) {
                    start = hourAreaWidth + scrollX;
                }
                if (x > start) {
                    todayHighlightDrawable.setBounds(start, scrollY, x, scrollY + getHeight());
                    todayHighlightDrawable.draw(canvas);
                }
            }

        }

        // Non office hours.

        if (nonOfficeHoursDrawable != null) {
            if (nonOfficeHoursDrawable instanceof BitmapDrawable) {
                ((BitmapDrawable) nonOfficeHoursDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }

            // Shades from the content top to the workday start and from the workday end to the
            // viewport bottom, at 2 * prefHourHeight pixels per hour. With content 2000 and start
            // hour 8 the first band is 666px tall.
            int startPixels = (int) (workdayStartHour * prefHourHeight * 2);
            int x1 = hourAreaWidth + scrollX;

            nonOfficeHoursDrawable.setBounds(x1, 0, getWidth() + scrollX, startPixels);
            nonOfficeHoursDrawable.draw(canvas);

            int endPixels = (int) (workdayEndHour * prefHourHeight * 2);

            nonOfficeHoursDrawable.setBounds(x1, endPixels, getWidth() + scrollX, getHeight() + scrollY);
            nonOfficeHoursDrawable.draw(canvas);
        }

        canvas.translate(scrollX, 0);
        // The current-time line is placed by minute of day. For example, 12:00 on 2000px content
        // sits at y 1000. The marker ends at the strip edge and the line runs from there to the
        // view width.
        rangeStartTime.setToNow();

        int timeY = (int) ((TimeProviderHolder.provider.getMinuteOfDay(rangeStartTime)
                / (float) MINUTES_PER_DAY) * bottomScroll);
        int timeX = hourAreaWidth;

        if (currentTimeMarkerDrawable != null) {
            int w = currentTimeMarkerDrawable.getIntrinsicWidth();
            int h = currentTimeMarkerDrawable.getIntrinsicHeight();
            int rl = timeX - w;
            int rt = timeY - h / 2;

            currentTimeMarkerDrawable.setBounds(rl, rt, rl + w, rt + h);
            currentTimeMarkerDrawable.draw(canvas);

            timeX = rl + w;
        }

        if (currentHourLineDrawable != null) {
            int h = currentHourLineDrawable.getIntrinsicHeight();
            int rt = timeY - h / 2;

            currentHourLineDrawable.setBounds(timeX, rt, getWidth(), rt + h);
            currentHourLineDrawable.draw(canvas);
            currentHourLineDrawable.draw(canvas);
        }

        // Hours.

        String[] labels = hours24Labels;
        // Each label is shifted up by half its height so it is centered on its hour line, then the
        // canvas steps one hour down.
        float hourHeight = 2 * prefHourHeight;

        canvas.save();
        for (i = 0; i < labels.length; i++) {
            int h = hourLabels[i].getHeight();

            canvas.translate(0, h / -2);
            hourLabels[i].draw(canvas);
            canvas.translate(0, h / 2);
            canvas.translate(0, hourHeight);
        }
        canvas.restore();

        canvas.translate(-scrollX, 0);
        canvas.save(2);

        // Children are clipped to the viewport right of the hour strip, so scrolled event views do
        // not cover the labels.
        canvas.clipRect(hourAreaWidth + scrollX, scrollY, getWidth() + scrollX, getHeight() + scrollY,
                Region.Op.INTERSECT);

        super.dispatchDraw(canvas);
        canvas.restore();

        // Over-scrolling effect.

        boolean invalidate = false;

        // The top glow is drawn at the content top. The bottom glow is moved to the viewport and
        // rotated 180° about the view center, so it appears at the bottom edge.
        if (!topEdgeEffect.isFinished()) {
            int bottomEdge = (int) (getHeight() * zoomFactor);

            topEdgeEffect.setSize(getWidth(), bottomEdge);
            invalidate = topEdgeEffect.draw(canvas) | invalidate;
        }
        if (!bottomEdgeEffect.isFinished()) {
            bottomEdgeEffect.setSize(getWidth(), getHeight());

            canvas.save();

            canvas.translate(0, getScrollY());
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);

            invalidate = invalidate | bottomEdgeEffect.draw(canvas);
            canvas.restore();
        }
        if (invalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * The new listener is called at once with the current range and column widths, so it starts in
     * sync before any later change.
     */
    public void setOnDayPositionsChangedListener(OnScrollChangedListener listener) {
        dayPositionsListener = listener;

        if (listener != null) {
            listener.onRangeChanged(
                    startJulianDay, endJulianDay, todayOffset, hourAreaWidth, dayColumnWidths);
        }
    }

    public int getStartJulianDay() {
        return startJulianDay;
    }

    public int getEndJulianDay() {
        return endJulianDay;
    }

    public WeekViewScrollListener getDayPagingListener() {
        return dayPagingListener;
    }

    public void setDayPagingListener(WeekViewScrollListener dayPagingListener) {
        this.dayPagingListener = dayPagingListener;
    }

    public EventDragListener getOnTimeLongPressedListener() {
        return onTimeLongPressedListener;
    }

    public void setOnTimeLongPressedListener(EventDragListener onTimeLongPressedListener) {
        this.onTimeLongPressedListener = onTimeLongPressedListener;
    }
}
