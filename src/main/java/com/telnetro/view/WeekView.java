/*
 * A scrollable calendar grid that shows a run of Julian days side by side and places each timed
 * adapter event as a child view by minute of day and day column. Data changes go through
 * indexEvents, which caches each event's start and end millis, start day and extra-day span;
 * onLayout then calls layoutEvents, which reuses or obtains a view per visible event-day, sets its
 * vertical extent in configureEventParams, groups overlaps in assignOverlapColumns and sets left
 * and width in setHorizontalLayoutParams. Vertical drags scroll through a content height of
 * getHeight() times zoomFactor, pinches change zoomFactor, and horizontal drags page the whole
 * date range by its own length. dispatchDraw paints the hour grid, shading, today highlight and
 * current-time line beneath the clipped children.
 */
package com.telnetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.aq;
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

import com.telnetro.collections.IndexedLongArray;
import com.telnetro.ecal.AttributeIds;
import com.telnetro.ecal.gesture.LongPressDetector;
import com.telnetro.ecal.gesture.LongPressRunnable;
import com.telnetro.util.DateUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeekView extends AdapterView<WeekAdapter> {
    /**
     * Multiplier applied to the distance ratio before taking its sine when snapToDay sizes a fast
     * page animation.
     */
    private static final double ANIMATION_ACCELERATION = 0.4712389167638204;
    /**
     * Used in snapToDay as the floor for fling velocity in pixels per second, not as a duration: a
     * slower fling counts as 2200 px/s, which puts an upper bound on the computed duration.
     */
    private static final int MAXIMUM_ANIMATION_DURATION = 2200;
    /**
     * Hours before workdayStartHour and from workdayEndHour onward get nonOfficeHoursDrawable in
     * dispatchDraw; the setters only invalidate because layout does not use these values.
     */
    private int workdayStartHour = 8;
    private int workdayEndHour = 19;
    /**
     * Recomputed at the start of every layoutEvents pass from needsFullIndex, isZooming and
     * needsRelayout; when false, overlap columns from the previous pass are kept.
     */
    private boolean needsOverlapRecompute;
    private DataSetObserver dataObserver = new WeekDataObserver(this);
    /**
     * dragStartPage is the day offset under scrollX during a finger drag and lastDragDay the same
     * during an animated scroll; both are -1 until the first position is sampled, which forces one
     * event layout.
     */
    private int dragStartPage, lastDragDay;
    /**
     * Inclusive range of displayed Julian days, set only through setDateRange; their difference
     * plus one is the page length in days used for paging and column widths.
     */
    public int startJulianDay, endJulianDay;
    /**
     * Content height for the whole day is getHeight() times this value; pinching keeps it within 1
     * to 5, while setZoomFactor stores any value it is given.
     */
    public float zoomFactor = 2.5f;
    /**
     * Event start and end in epoch millis, stored per adapter position by indexEvents and read
     * back by layoutEvents and configureEventParams.
     */
    IndexedLongArray startTimes = new IndexedLongArray();
    IndexedLongArray endTimes = new IndexedLongArray();
    /**
     * Extra days an event covers beyond its start day, stored only when nonzero and read with a
     * default of 0, so a same-day event loops over one day offset.
     */
    SparseIntArray spanDays = new SparseIntArray();
    /**
     * Holds the Julian day on which each event starts, keyed by adapter position;
     * configureEventParams subtracts startJulianDay from it to get the column.
     */
    SparseIntArray dayOffsets = new SparseIntArray();
    /**
     * Per overlap group id, how many columns assignOverlapColumns handed out, keyed by the group
     * id.
     */
    SparseIntArray groupColumnCounts = new SparseIntArray();
    /**
     * Per overlap group id, the highest column plus one, rebuilt at the start of each
     * setHorizontalLayoutParams call to divide the day width.
     */
    SparseIntArray groupMaxColumns = new SparseIntArray();
    OnZoomChangedListener zoomListener;
    OnScrollListener scrollListener;
    /**
     * Pixel width of each displayed day column, one entry per day; the initial single entry is
     * replaced by setDateRange and recalculated on each changed layout.
     */
    public int[] dayWidths = {50};
    /**
     * Today's Julian day minus startJulianDay, so it is negative or at least the day count when
     * today lies outside the range.
     */
    public int todayDayIndex;
    public OnDayPositionsChangedListener dayPositionsListener;
    GestureDetectorCompat gestureDetector;
    OnTimeTappedListener timeTappedListener;
    OnTimeLongPressedListener timeLongPressedListener;
    /**
     * When set, the next call to either touch handler clears it and returns false without acting
     * on the event.
     */
    boolean skipNextTouch;
    boolean isZooming;
    boolean isVerticalDragging;
    boolean isHorizontalDragging;
    /**
     * Y of the first two pointers when a second finger lands; pinchSpan is their signed difference
     * and the baseline for the zoom ratio.
     */
    double pinchStartY1, pinchStartY2;
    double pinchSpan;
    /**
     * Adapter position of the selected event, or INVALID_POSITION; a multi-day event's views share
     * the position and are selected together.
     */
    private int selectedPosition = INVALID_POSITION;
    private WeekAdapter adapter;
    /**
     * Holds views currently on screen in activeViews, keyed by position and day offset, plus
     * scrapViews per view type for reuse.
     */
    private RecycleBin recycler = new RecycleBin();
    /**
     * Scratch Time objects reused by indexing, layout and drawing; their contents are overwritten
     * on each use and carry no state between calls.
     */
    public Time tempStartTime = new Time();
    private Time tempEndTime = new Time();
    /**
     * Midnight of the first and last displayed day, set by setDateRange and converted to millis in
     * indexEvents.
     */
    private Time rangeStartTime = new Time();
    private Time rangeEndTime = new Time();
    /**
     * Layout params of the views placed in the current layoutEvents pass, in the same order as
     * pendingViews.
     */
    private List<WeekLayoutParams> layoutParamsList = new ArrayList<WeekLayoutParams>();
    private boolean inLayout;
    /**
     * Bounds of the hour loop in dispatchDraw; each step draws one hour line and one half-hour
     * line.
     */
    private int firstHourIndex = 0;
    private int lastHourIndex = 24;
    private Paint gridPaint = new Paint();
    private Rect childRect = new Rect();
    private WeekClickListener eventClickListener = new WeekClickListener(this);
    private GestureDetector.SimpleOnGestureListener gestureListener = new WeekGestureListener(this);
    private List<View> pendingViews = new ArrayList<View>();
    /**
     * Guards layoutEvents against re-entry while it adds, removes and lays out children.
     */
    boolean isLayingOut;
    private SparseBooleanArray visibleEventFlags = new SparseBooleanArray();
    /**
     * Scratch list reused by assignOverlapColumns to collect the members of one overlap group.
     */
    private List<WeekLayoutParams> overlapGroup = new ArrayList<WeekLayoutParams>();
    
    private boolean showDayNames;
    private boolean showWeekNumbers;
    private boolean todayIsWider;
    private boolean forceAllEvents;
    
    /**
     * Width of the left strip holding hour labels; day columns begin at this x, and touches left
     * of it map to no day in getMinutesAt.
     */
    public int hourAreaWidth;
    
    private Drawable nonOfficeHoursDrawable;
    private Drawable todayHighlightDrawable;
    private Drawable currentHourLineDrawable;
    private Drawable currentTimeMarker;
    private Drawable weekendDaysDrawable;
    
    private int hoursTextColor;
    
    private int hourDividerColor;
    private int halfHourDividerColor;
    private int gridLineColor;
    
    private float hourTextSize;
    
    /**
     * One label per hour of the day, indexed by hour; the twelve-hour set counts 01 to 12 and then
     * repeats 01 to 11.
     */
    private String[] hourLabels24 = {
            "", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"
    };
    
    private String[] hourLabels12 = {
            "", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12",
            "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11"
    };
    
    /**
     * Prebuilt text layouts, one per hour label, centred within hourAreaWidth; rebuilt when the
     * text colour or typeface changes.
     */
    private StaticLayout[] hourLayouts;
    
    private Typeface typeface;
    
    /**
     * Minimum pixel height of an event view, 20dp once initialize has run, so very short events
     * stay visible and tappable.
     */
    private int minEventHeight;
    
    /**
     * Coordinates of the last ACTION_DOWN, the origin for slop checks, drag distances and
     * getMinutesOnInitialTouchCoords.
     */
    int touchDownX, touchDownY;
    
    private float touchSlop;
    /**
     * One scroller serves both the vertical fling and the horizontal day animation;
     * isVerticalFling and isDayScrolling tell computeScroll which one is running.
     */
    VelocityTracker velocityTracker;
    OverScroller scroller;
    boolean isVerticalFling;
    
    boolean isDayScrolling;
    /**
     * Scroll positions captured when a drag starts; each move sets scroll to this value plus the
     * finger's travel since touch down.
     */
    int scrollYAtDragStart, scrollXAtDragStart;
    
    /**
     * Set on ACTION_DOWN in onTouchEvent and cleared when a pinch begins, so drag detection is
     * skipped for the rest of a pinch gesture.
     */
    boolean isTouchActive;
    /**
     * Zoom anchors in unzoomed units (pixels divided by zoomFactor), so multiplying by a new zoom
     * gives the matching scroll position.
     */
    float zoomFocusY;
    private float zoomStartScale;
    float zoomScrollYStart;
    
    /**
     * leftEdgeEffect glows at the top of the content and rightEdgeEffect, drawn rotated, at the
     * bottom of the visible area.
     */
    private EdgeEffectCompat leftEdgeEffect, rightEdgeEffect;
    
    /**
     * Set by indexEvents so the next layoutEvents discards every active view and recomputes
     * overlaps; cleared when that pass ends.
     */
    private boolean needsFullIndex;
    private boolean needsRelayout;
    
    /**
     * Created only outside the layout editor, so in edit mode it stays null.
     */
    private LongPressDetector longPressDetector;
    
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Gives children added without params the WeekLayoutParams that layoutEvents casts to.
        return new WeekLayoutParams();
    }
    
    /**
     * Code-only constructor: no attributes are read, so the three colours and the 12sp text size
     * are set here before initialize builds the hour labels.
     */
    public WeekView(Context context) {
        super(context);
        
        hoursTextColor = 0xbb000000;
        hourDividerColor = 0xbb000000;
        halfHourDividerColor = 0xbb000000;
        hourTextSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
        
        initialize(context);
    }
    
    /**
     * Attributes are read before initialize so the hour labels are built with the styled colour
     * and text size.
     */
    public WeekView(Context context, AttributeSet attr) {
        super(context, attr);
        
        readStyledAttributes(context, attr);
        initialize(context);
    }
    
    public WeekView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        
        readStyledAttributes(context, attr);
        initialize(context);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is consumed here, so it suppresses only this one event.
        if (skipNextTouch) {
            skipNextTouch = false;
            return false;
        }
        
        final int action = ev.getActionMasked();
        // Once a pinch or drag is running, every event but up or cancel is intercepted so children
        // stop receiving the gesture.
        if (isZooming && action != MotionEvent.ACTION_CANCEL &&
                action != MotionEvent.ACTION_UP) {
            return true;
        } else if (isVerticalDragging && action != MotionEvent.ACTION_CANCEL &&
                action != MotionEvent.ACTION_UP) {
            return true;
        } else if (isHorizontalDragging && action != MotionEvent.ACTION_CANCEL &&
                action != MotionEvent.ACTION_UP) {
            return true;
        }
        
        boolean isIntercepting = false;
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stored before handleDown because its hit test reads touchDownX and touchDownY
                // rather than the event.
                touchDownY = (int) ev.getY();
                touchDownX = (int) ev.getX();
                
                handleDown(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Each finishing call acts only on its own active gesture: snap the page, settle
                // the zoom, or hand the vertical velocity to the scroller.
                if (isHorizontalDragging) {
                    snapToDay();
                }
                if (isZooming) {
                    endPinchZoom();
                }
                
                if (isVerticalDragging) {
                    flingVertically();
                }
    
                longPressDetector.cancel();
                
                break;
            case MotionEvent.ACTION_MOVE:
                // Handle Y-drag
                final float yDiff = touchDownY - ev.getY();
                // Vertical movement is checked first, and horizontal dragging is considered only
                // while no vertical drag is running, so one drag direction wins.
                if (Math.abs(yDiff) > touchSlop) {
                    beginVerticalDrag();
    
                    longPressDetector.cancel();
                }
    
                // Handle X-drag
                if (!isVerticalDragging) {
                    final float xDiff = touchDownX - ev.getX();
                    if (Math.abs(xDiff) > touchSlop) {
                        beginHorizontalDrag();
        
                        longPressDetector.cancel();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Both pointer Y values are sampled so beginPinchZoom can measure the starting
                // span.
                pinchStartY1 = ev.getY(0);
                pinchStartY2 = ev.getY(1);
                
                // A pointer id above 1 means the new pointer is not one of the first two, so the
                // pinch ends instead of restarting.
                if (ev.getPointerId(ev.getActionIndex()) > 1) {
                    // More than two fingers are pinching. Ignore.
                    endPinchZoom();
                } else {
                    beginPinchZoom();
    
                    longPressDetector.cancel();
                }
                // A second finger always takes the gesture away from children.
                isIntercepting = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                endPinchZoom();
                break;
        }
        
        // An active vertical drag forces interception; otherwise AdapterView's default decides.
        if (isVerticalDragging) {
            isIntercepting = true;
        } else if (!isIntercepting) {
            isIntercepting = super.onInterceptTouchEvent(ev);
        }
        
        return isIntercepting;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (skipNextTouch) {
            skipNextTouch = false;
            return false;
        }
        
        // The gesture detector sees every event first; when it consumes one, none of the drag,
        // pinch or long-press handling below runs.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        
        final int action = event.getActionMasked();
        boolean redraw = false;
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouchActive = true;
                velocityTracker.addMovement(event);
                
                handleDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only when no horizontal drag is running; during
                // one, control falls through and the gesture ends as on ACTION_UP.
                if (!isHorizontalDragging) {
                    pinchStartY1 = event.getY(0);
                    pinchStartY2 = event.getY(1);
    
                    if (event.getPointerId(event.getActionIndex()) > 1) {
                        // More than two fingers are pinching. Ignore.
                        endPinchZoom();
                    } else {
                        beginPinchZoom();
    
                        longPressDetector.cancel();
                    }
                    
                    break;
                }
                // While dragging horizontally a second finger ends the gesture like ACTION_UP
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Each call below checks its own gesture flag, so lifting a finger ends whatever
                // was active and leaves the rest untouched.
                velocityTracker.addMovement(event);
                
                if (isVerticalDragging) {
                    // Both edge effects are released; the bitwise or makes sure both calls run
                    // before a redraw is requested.
                    redraw = leftEdgeEffect.onRelease() | rightEdgeEffect.onRelease();
                }
                
                longPressDetector.cancel();
                
                endPinchZoom();
                
                flingVertically();
                snapToDay();
                
                break;
            case MotionEvent.ACTION_POINTER_UP:
                endPinchZoom();
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
    
                // Cancel a pending long press once the finger moved beyond the slop
                final float moveX = event.getX();
                final float moveY = event.getY();
                // Uses the long-press detector's own down position and slop, which handleDown set
                // only for touches on empty grid.
                boolean movedX = Math.abs(longPressDetector.downX - moveX) > longPressDetector.touchSlop;
                boolean movedY = Math.abs(longPressDetector.downY - moveY) > longPressDetector.touchSlop;
                if (movedX || movedY) {
                    longPressDetector.cancel();
                }
    
                // Vertical drag is detected before horizontal, and horizontal needs neither a
                // vertical drag nor a pinch, matching the interception order.
                if (isTouchActive && !isVerticalDragging && !isZooming) {
                    // Handle Y-drag
                    if (!isHorizontalDragging) {
                        final float yDiff = touchDownY - event.getY();
                        if (Math.abs(yDiff) > touchSlop) {
                            longPressDetector.cancel();
                
                            beginVerticalDrag();
                        }
                    }
                }
                
                if (isTouchActive && !isVerticalDragging && !isHorizontalDragging && !isZooming) {
                    final float xDiff = touchDownX - event.getX();
                    if (Math.abs(xDiff) > touchSlop) {
                        longPressDetector.cancel();
            
                        beginHorizontalDrag();
                    }
                }
                
                if (isHorizontalDragging) {
                    if (isZooming) {
                        return false;
                    }
                    
                    // Finger travel is added to the scroll at drag start; for example a start
                    // scroll of 0 and a finger moving from x 300 to 200 give newX 100, shifting
                    // content to later days.
                    int xScroll = (int) (touchDownX - event.getX());
                    int newX = scrollXAtDragStart + xScroll;
                    
                    int newDragStartPage;
                    boolean dayChanged = false;
                    // When the day under the scroll position changes, layoutEvents runs so events
                    // of the newly exposed day get views.
                    if (dragStartPage == -1) {
                        dragStartPage = getDayForScrollX(newX);
                        dayChanged = true;
                    } else {
                        newDragStartPage = getDayForScrollX(newX);
                        if (dragStartPage != newDragStartPage) {
                            dayChanged = true;
                            dragStartPage = newDragStartPage;
                        }
                    }
    
                    int oldX = getScrollX();
                    if (oldX != newX) {
                        setScrollX(newX);
                        if (dayPagingListener != null) {
                            // The reported fraction is the previous scroll over the width of the
                            // day area, with startJulianDay for reference.
                            float xPercentage =
                                    (float) oldX / (getWidth() - hourAreaWidth);
                            dayPagingListener.onDayScrolled(xPercentage, startJulianDay);
                        }
                        redraw = true;
                    }
                    
                    if (redraw) {
                        aq.c(this);
                    }
                    
                    if (dayChanged) {
                        layoutEvents();
                        needsRelayout = true;
                    }
                    
                    return true;
                } else if (isVerticalDragging) {
                    if (isZooming) {
                        return false;
                    }
                    
                    // The new scroll is clamped between 0 and content height minus view height;
                    // with height 1000 and zoom 2.5 the limit is 1500, and asking for 1600 pulls
                    // the bottom glow by 100/1000 = 0.1 before clamping.
                    final float yDiff = touchDownY - event.getY();
                    int newScrollY = scrollYAtDragStart + (int) yDiff;
    
                    int maxScrollY = (int) (getHeight() * zoomFactor);
                    if (newScrollY < 0) {
                        redraw = leftEdgeEffect
                                .onPull((float) Math.abs(newScrollY) / getHeight());
                        newScrollY = 0;
                    } else {
                        if (newScrollY > (maxScrollY - getHeight())) {
                            final int pullDistance =
                                    (maxScrollY - getHeight()) - newScrollY;
                            redraw = rightEdgeEffect
                                    .onPull((float) Math.abs(pullDistance) / getHeight());
                            newScrollY = maxScrollY - getHeight();
                        }
                    }
    
                    if (getScrollY() != newScrollY) {
                        setScrollY(newScrollY);
                        redraw = true;
                    }
                    
                    if (redraw) {
                        aq.c(this);
                    }
                    
                    return true;
                }
                break;
        }
        
        // Zoom scales with the ratio of current to initial finger span: zoom 2.5 at span 200
        // stretched to span 300 gives 3.75, then held between 1 and 5.
        if (isZooming) {
            final float y1 = event.getY(0);
            final float y2 = event.getY(1);
            final double span = y1 - y2;
            // How far the upper of the two fingers has moved up since the pinch began, added to
            // the scroll so content follows the fingers.
            float focusDelta = (float) Math.min(pinchStartY1, pinchStartY2) - Math.min(y1, y2);
            
            // A zero starting span takes the first nonzero span as its baseline.
            if (pinchSpan == 0) {
                // A zero starting span takes the first nonzero span as its baseline, which avoids
                // division by zero in the ratio.
                pinchSpan = span;
            }
            if (pinchSpan != 0) {
                zoomFactor = (float) (zoomStartScale * (span / pinchSpan));
            }
            if (zoomFactor < 1) {
                zoomFactor = 1;
            }
            
            if (zoomFactor > 5) {
                zoomFactor = 5;
            }
            
            int newScroll = 0;
            int maxScrollY = (int) (getHeight() * zoomFactor);
            // Scaling the unzoomed start scroll by the new zoom keeps the same time at the top:
            // scroll 600 at zoom 2 becomes 900 at zoom 3, both 30% into the day.
            float pixelFocus = zoomScrollYStart * zoomFactor;
            int targetScroll = (int) (focusDelta + pixelFocus);
            if (targetScroll < 0) {
                newScroll = 0;
            } else if (targetScroll > (maxScrollY - getHeight())) {
                newScroll = maxScrollY - getHeight();
            } else {
                newScroll = targetScroll;
            }
            
            if (getScrollY() != newScroll) {
                setScrollY(newScroll);
            }
            
            aq.c(this);
            
            // Event views take their heights from zoomFactor, so layout must run again for the new
            // zoom.
            requestLayout();
            return true;
        }
        
        if (redraw) {
            aq.c(this);
        }
        
        return super.onTouchEvent(event);
    }
    
    private void beginHorizontalDrag() {
        // Repeated calls during one drag keep the first captured scroll position.
        if (!isHorizontalDragging) {
            dragStartPage = -1;
            scrollXAtDragStart = getScrollX();
            isHorizontalDragging = true;
        }
    }
    
    /**
     * Decides whether the drag pages the whole range forward, pages it back, or settles on the
     * current range, then starts the animation; only the velocity's magnitude is tested, and the
     * scroll's sign chooses the direction.
     */
    private void snapToDay() {
        if (isHorizontalDragging) {
            isHorizontalDragging = false;
            
            int oldX = getScrollX();
            
            int deltaDays = 0;
            velocityTracker.computeCurrentVelocity(1000);
            float xVelocity = velocityTracker.getXVelocity();
            int numDays = endJulianDay - startJulianDay + 1;
            
            int pageWidth = (getWidth() - hourAreaWidth);
            int allDaysWidth = pageWidth;
            
            // A positive scroll shows later days: the range pages forward by numDays after a fast
            // fling (1000 px/s or more) or a drag past half the page, so with a 672px page a
            // scroll of 400 moves the start 7 days later.
            if (oldX > 0) {
                if (Math.abs(xVelocity) < 1000) {
                    if (Math.abs(oldX) >= allDaysWidth / 2) {
                        deltaDays = -numDays;
                    }
                } else {
                    deltaDays = -numDays;
                }
            } else {
                if (Math.abs(xVelocity) < 1000) {
                    if (Math.abs(oldX) >= allDaysWidth / 2) {
                        deltaDays = numDays;
                    }
                } else {
                    deltaDays = numDays;
                }
            }
            
            // The sign is flipped so a positive scroll yields a later target day.
            deltaDays = -deltaDays;
            
            int targetDay = startJulianDay + deltaDays;
            
            int vel = (int) xVelocity;
            
            int duration = 200;
            int viewWidth = getMeasuredWidth();
            int halfWidth = viewWidth / 2;
            
            int deltaX = getScrollXForDay(targetDay) - getScrollX();
            
            // Slow releases use a fixed 200ms; fast ones get a duration from the remaining
            // distance and the fling speed.
            if (Math.abs(vel) < 1000) {
                smoothScrollToDay(targetDay, duration);
            } else {
                // Worked through: halfWidth 360 and deltaX -1072 give ratio 1, sine of 0.5 times
                // the multiplier about 0.23, distance about 443; at 3000 px/s the duration is 4
                // times 148, so 592ms.
                float distanceRatio = Math.min(1f, Math.abs(deltaX) * 1.0f / (halfWidth * 2));
                float intensity = (float) Math.sin(
                        (float) ((distanceRatio - 0.5f) * ANIMATION_ACCELERATION));
                float distance = halfWidth * intensity + halfWidth;
                vel = Math.max(MAXIMUM_ANIMATION_DURATION, Math.abs(vel));
                duration = 4 * Math.round(1000 * Math.abs(distance / vel));
                
                startDayScroll(targetDay, deltaX, duration);
            }
        }
    }
    
    /**
     * Vertical velocity is negated because dragging down moves content toward earlier hours, which
     * lowers scrollY; the fling runs between 0 and content height minus view height.
     */
    private void flingVertically() {
        if (isVerticalDragging) {
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getYVelocity();
            scroller
                    .fling(0, getScrollY(), 0, (int) -velocity, 0, 0, 0,
                            (int) (getHeight() * zoomFactor) - getHeight());
            
            isVerticalFling = true;
            
            aq.c(this);
            // Cleared after the fling starts, so computeScroll now owns the vertical motion.
            isVerticalDragging = false;
        }
    }
    
    /**
     * Returns the scrollX that would put day at the range start, relative to startJulianDay: with
     * 672px for 7 days, start+7 gives -672, and a later day gives a more negative value.
     */
    private int getScrollXForDay(int day) {
        int numDays = endJulianDay - startJulianDay + 1;
        
        int allDaysWidth = (getWidth() - hourAreaWidth);
        
        int deltaDays = startJulianDay - day;
        
        int scroll = (int) ((float) allDaysWidth / numDays * deltaDays);
        
        return scroll;
    }
    
    /**
     * Floor of scrollX divided by the day width: with 96px days, 100 gives day 1 and -10 gives day
     * -1, because truncation toward zero is corrected by the decrement for negative scrolls.
     */
    private int getDayForScrollX(int scrollX) {
        int numDays = endJulianDay - startJulianDay + 1;
        
        float allDaysWidth = getWidth() - hourAreaWidth;
        float dayWidth = allDaysWidth / numDays;
        int day = (int) (scrollX / dayWidth);
        if (scrollX < 0 && Math.abs(scrollX) % dayWidth > 0) {
            day--;
        }
        
        return day;
    }
    
    private void smoothScrollToDay(int targetDay, int duration) {
        int dayOffset = getScrollXForDay(targetDay) - getScrollX();
        startDayScroll(targetDay, dayOffset, duration);
    }
    
    /**
     * When the target differs from the current range, the range switches first and the scroll is
     * shifted by one page so the screen does not jump; the recursive smoothScrollToDay then
     * animates from that shifted position back to scroll 0.
     */
    private void startDayScroll(int targetDay, int deltaX, int duration) {
        awakenScrollBars(duration);
        
        if (duration == 0) {
            // A zero duration becomes one millisecond per pixel of travel.
            duration = Math.abs(deltaX);
        }
        
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        
        int startX = getScrollX();
        
        // After the range switch the target's scroll position is 0, so the recursive call lands in
        // the else branch and starts the scroller.
        boolean success = startX + deltaX != 0;
        if (success) {
            previousStartDay = startJulianDay;
            int numDays = endJulianDay - startJulianDay + 1;
            setDateRange(targetDay, targetDay + numDays - 1);
            
            lastDragDay = -1;
            
            int allDaysWidth = getWidth() - hourAreaWidth;
            
            if (deltaX < 0) {
                // Example: start+7 with the old scroll at 400 gives deltaX -1072, so the scroll
                // becomes 400-672 = -272, where the same days sit in the new range.
                setScrollX(startX - allDaysWidth);
            } else {
                setScrollX(startX + allDaysWidth);
            }
            
            smoothScrollToDay(startJulianDay, duration);
            
            if (dayPagingListener != null) {
                // The paging listener receives the signed number of days the start moved, such as
                // 7 or -7.
                int dayMoved = startJulianDay - previousStartDay;
                dayPagingListener.onDaysPaged(dayMoved);
            }
    
            if (dayPositionsListener != null) {
                dayPositionsListener.onDayPositionsChanged(
                        startJulianDay,
                        endJulianDay,
                        todayDayIndex,
                        hourAreaWidth,
                        dayWidths);
            }
        } else {
            scroller.startScroll(getScrollX(), 0, deltaX, 0, duration);
            isDayScrolling = true;
            isVerticalFling = false;
            invalidate();
        }
    }
    
    @Override
    public void computeScroll() {
        // Advances whichever animation owns the shared scroller; computeScrollOffset returns false
        // on the last frame.
        if (isVerticalFling || isDayScrolling) {
            boolean more = false;
            boolean redraw = false;
            more = scroller.computeScrollOffset();
            
            if (isVerticalFling) {
                // Keep redrawing while the fling is running
                redraw = true;
                int scrollY = scroller.getCurrY();
                scrollTo(getScrollX(), scrollY);
                
                if (!more) {
                    redraw = false;
                    // On the fling's final frame at either bound, the remaining speed is absorbed
                    // into the edge glow at that bound.
                    if (scrollY <= 0) {
                        redraw |= leftEdgeEffect.onAbsorb((int) Math.abs(scroller.getCurrVelocity()));
                    } else {
                        if (scrollY >= ((int) (getHeight() * zoomFactor - getHeight()))) {
                            redraw |=
                                    rightEdgeEffect.onAbsorb((int) Math.abs(scroller.getCurrVelocity()));
                        }
                    }
                    
                    isVerticalFling = false;
                }
                
                if (redraw) {
                    aq.c(this);
                }
            } else if (isDayScrolling) {
                boolean dayChanged = false;
                // A -1 left by startDayScroll forces one event layout on the first animation frame
                // after a range switch.
                if (lastDragDay == -1) {
                    lastDragDay = getDayForScrollX(getScrollX());
                    dayChanged = true;
                }
                
                int thisDay = scroller.getCurrX();
                scrollTo(thisDay, getScrollY());
                
                if (getDayForScrollX(thisDay) != lastDragDay) {
                    dayChanged = true;
                }
                
                // While running, the listener gets the fraction of a page still to scroll; when it
                // ends, scroll snaps to exactly 0 and the settled range is reported.
                if (more) {
                    redraw = true;
                    if (dayPagingListener != null) {
                        float xPercentage =
                                (float) thisDay / (getWidth() - hourAreaWidth);
                        dayPagingListener.onDayScrolled(xPercentage, startJulianDay);
                    }
                } else {
                    isDayScrolling = false;
                    requestLayout();
                    int oldNumDays = endJulianDay;
                    int dayChange = startJulianDay;
                    
                    if (dayPagingListener != null) {
                        dayPagingListener.onDayRangeSettled(startJulianDay, endJulianDay);
                    }
                    
                    scrollTo(0, getScrollY());
                }
                
                if (dayChanged) {
                    needsRelayout = true;
                    layoutEvents();
                }
                
                if (redraw) {
                    aq.c(this);
                }
            }
        }
    }
    
    private void beginVerticalDrag() {
        scrollYAtDragStart = getScrollY();
        isVerticalDragging = true;
    }
    
    /**
     * A down during a fling or day animation stops it and becomes a drag from the current
     * position; otherwise, if no child is under the finger, a long press is scheduled on the empty
     * grid.
     */
    private void handleDown(MotionEvent event) {
        // Stop any current motion
        if (isVerticalFling) {
            isVerticalFling = false;
            scroller.forceFinished(true);
            beginVerticalDrag();
        } else if (isDayScrolling) {
            isDayScrolling = false;
            scroller.forceFinished(true);
            beginHorizontalDrag();
        } else {
            final int x = touchDownX;
            final int y = touchDownY;
            // Children are laid out in content coordinates, so the touch point is shifted by the
            // scroll before the hit test.
            final int adjustedX = x + getScrollX();
            final int adjustedY = y + getScrollY();
            
            final int count = getChildCount();
            boolean found = false;
            for (int childIndex = 0; childIndex < count; childIndex++) {
                final View child = getChildAt(childIndex);
                childRect.set(child.getLeft(), child.getTop(), child.getRight(),
                        child.getBottom());
                if (childRect.contains(adjustedX, adjustedY)) {
                    found = true;
                    break;
                }
            }
            
            if (!found && !isVerticalDragging && !isHorizontalDragging) {
                // Schedule a long press on the empty grid
                final LongPressDetector detector = longPressDetector;
                // The detector keeps the down position for its slop check in onTouchEvent and
                // posts its runnable after its timeout, creating the runnable once and reusing it.
                detector.downX = event.getX();
                detector.downY = event.getY();
                detector.longPressFired = false;
                if (detector.longPressRunnable == null) {
                    detector.longPressRunnable = new LongPressRunnable(detector);
                }
                detector.view.postDelayed(detector.longPressRunnable, detector.longPressTimeout);
            }
        }
    }
    
    @Override
    public void setScrollY(int newY) {
        // Scrolling to the current position is skipped.
        if (getScrollY() != newY) {
            super.setScrollY(newY);
            
            if (scrollListener != null) {
                OnScrollListener listener = scrollListener;
            }
        }
    }
    
    private void beginPinchZoom() {
        // Clearing isTouchActive stops drag detection for the rest of this gesture.
        isTouchActive = false;
        
        // Start zooming
        zoomStartScale = zoomFactor;
        pinchSpan = pinchStartY1 - pinchStartY2;
        
        // The focus is half the finger span plus scroll, divided by zoom into unzoomed units:
        // scroll 600 at zoom 2 gives zoomScrollYStart 300.
        int halfSpan = (int) (Math.abs(pinchSpan) / 2);
        int newOffset = halfSpan + getScrollY();
        float pixelToMinutes = newOffset / zoomFactor;
        zoomFocusY = pixelToMinutes;
        
        zoomScrollYStart = getScrollY() / zoomFactor;
        
        isZooming = true;
    }
    
    public void setOnZoomChangedListener(OnZoomChangedListener listener) {
        this.zoomListener = listener;
    }
    
    public OnZoomChangedListener getOnZoomChangedListener() {
        return zoomListener;
    }
    
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }
    
    public OnScrollListener getOnScrollListener() {
        return scrollListener;
    }
    
    public void setOnTimeTappedListener(OnTimeTappedListener listener) {
        this.timeTappedListener = listener;
    }
    
    public OnTimeTappedListener getOnTimeTappedListener() {
        return timeTappedListener;
    }
    
    private void endPinchZoom() {
        if (isZooming) {
            isZooming = false;
            
            // Event heights follow zoomFactor, so the final zoom needs a new layout.
            requestLayout();
            
            if (zoomListener != null) {
                OnZoomChangedListener listener = zoomListener;
                float factor = zoomFactor;
            }
        }
    }
    
    public void setZoomFactor(float factor) {
        // Unlike pinching, no clamping is applied here.
        zoomFactor = factor;
        requestLayout();
    }
    
    private void initialize(Context context) {
        // Sizes are given in dp and multiplied by density: 20dp minimum event height and a 48dp
        // hour strip.
        final float density = context.getResources().getDisplayMetrics().density;
        
        leftEdgeEffect = new EdgeEffectCompat(context);
        rightEdgeEffect = new EdgeEffectCompat(context);
        
        minEventHeight = (int) (20 * density);
        
        hourAreaWidth = (int) (48 * density);
        
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        
        final int startFriction = 8;
        
        scroller =
                new OverScroller(context, null, startFriction * density, startFriction * density);
        
        velocityTracker = VelocityTracker.obtain();
        
        // Needs hourAreaWidth, so it runs after the strip width is set.
        rebuildHourLabels();
        
        setClickable(true);
        
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        
        if (!isInEditMode()) {
            // In the layout editor no long-press detector is created.
            longPressDetector = new LongPressDetector(this, new TouchCallback(this));
        }
    }
    
    /**
     * The 24- or 12-hour label set follows the device's time format setting; each label is laid
     * out centred in a box hourAreaWidth wide.
     */
    private void rebuildHourLabels() {
        TextPaint labelPaint = new TextPaint();
        labelPaint.setTextSize(hourTextSize);
        labelPaint.setColor(hoursTextColor);
        labelPaint.setAntiAlias(true);
        
        if (typeface != null) {
            labelPaint.setTypeface(typeface);
        }
        
        String[] labelHours = null;
        if (DateFormat.is24HourFormat(getContext())) {
            labelHours = hourLabels24;
        } else {
            labelHours = hourLabels12;
        }
        
        hourLayouts = new StaticLayout[labelHours.length];
        for (int i = 0; i < labelHours.length; i++) {
            hourLayouts[i] = new StaticLayout(
                    labelHours[i],
                    labelPaint,
                    hourAreaWidth,
                    Layout.Alignment.ALIGN_CENTER,
                    1.0f,
                    0,
                    true);
        }
        
        invalidate();
    }
    
    /**
     * Reads attributes by index into the AttributeIds.WeekView array, falling back to the defaults
     * shown; the TypedArray is recycled in finally even if a read throws.
     */
    private void readStyledAttributes(Context context, AttributeSet attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attr, AttributeIds.WeekView, 0, 0);
        
        try {
            showDayNames = a.getBoolean(11, true);
            showWeekNumbers = a.getBoolean(10, false);
            todayIsWider = a.getBoolean(12, false);
            nonOfficeHoursDrawable = a.getDrawable(7);
            todayHighlightDrawable = a.getDrawable(8);
            currentHourLineDrawable = a.getDrawable(1);
            currentTimeMarker = a.getDrawable(0);
            weekendDaysDrawable = a.getDrawable(9);
            
            hoursTextColor = a.getColor(5, 0xbb000000);
            hourDividerColor = a.getColor(4, 0xbb000000);
            halfHourDividerColor = a.getColor(3, 0xbb000000);
            gridLineColor = a.getColor(2, 0xbb000000);
            
            hourTextSize = a.getDimension(
                    6,
                    12 * context.getResources().getDisplayMetrics().scaledDensity);
        } finally {
            a.recycle();
        }
    }
    
    protected int getHourAreaWidth() {
        return hourAreaWidth;
    }
    
    public void setHourAreaWidth(int newWidth) {
        // Only stores the width; labels keep the width they were built with until
        // rebuildHourLabels runs.
        hourAreaWidth = newWidth;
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
        this.hoursTextColor = hoursTextColor;
        // Text colour is baked into the label layouts, so they are rebuilt; divider colours are
        // read at draw time.
        rebuildHourLabels();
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
    
    public void setWorkdayStartsAtHour(int hour) {
        workdayStartHour = hour;
        invalidate();
    }
    
    public void setWorkdayEndsAtHour(int hour) {
        workdayEndHour = hour;
        invalidate();
    }
    
    public void setTypeface(Typeface font) {
        if (typeface != font) {
            typeface = font;
            
            rebuildHourLabels();
        }
    }
    
    public Typeface getTypeface() {
        return typeface;
    }
    
    @Override
    public WeekAdapter getAdapter() {
        return adapter;
    }
    
    @Override
    public void setAdapter(WeekAdapter adapter) {
        // Moves the data observer to the new adapter, resets selection, empties the scrap heap,
        // sizes it for the new view type count (1 when null) and reindexes.
        WeekAdapter oldAdapter = this.adapter;
        
        if (adapter == oldAdapter) {
            // Setting the same adapter again keeps its observer and cached index.
            return; // Do nothing
        }
        
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(dataObserver);
        }
        
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        
        selectedPosition = INVALID_POSITION;
        
        RecycleBin recycleBin = this.recycler;
        int viewTypes;
        if (adapter == null) {
            viewTypes = 1;
        } else {
            viewTypes = adapter.getViewTypeCount();
        }
        
        recycleBin.scrapViews.clear();
        recycleBin.viewTypeCount = viewTypes;
        
        indexEvents();
    }
    
    @Override
    public View getSelectedView() {
        return null;
    }
    
    /**
     * Deselects the old position and selects every child whose item id matches, so all day pieces
     * of one event are selected; if none match, selection stays INVALID_POSITION.
     */
    public void setSelectionByItemId(long id) {
        int oldSelected = selectedPosition;
        selectedPosition = INVALID_POSITION;
        
        int count = getChildCount();
        
        for (int childIndex = 0; childIndex < count; childIndex++) {
            View child = getChildAt(childIndex);
            WeekLayoutParams params = (WeekLayoutParams) child.getLayoutParams();
            if (params.position == oldSelected) {
                child.setSelected(false);
            }
            if (params.itemId == id) {
                selectedPosition = params.position;
                child.setSelected(true);
            }
        }
    }
    
    @Override
    public void setSelection(int position) {
        // Same position again does nothing; otherwise children of the old position are deselected
        // and those of the new one selected.
        if (selectedPosition == position) {
            return;
        }
        
        int oldSelected = selectedPosition;
        int count = getChildCount();
        
        for (int childIndex = 0; childIndex < count; childIndex++) {
            View child = getChildAt(childIndex);
            WeekLayoutParams params = (WeekLayoutParams) child.getLayoutParams();
            if (params.position == oldSelected) {
                child.setSelected(false);
            } else {
                if (params.position == position) {
                    child.setSelected(true);
                }
            }
        }
        
        selectedPosition = position;
    }
    
    public final void setDateRange(int firstJulianDay, int lastJulianDay) {
    
        // Reversed arguments are swapped, so the range is always ordered.
        if (firstJulianDay > lastJulianDay) {
            int hold = firstJulianDay;
            firstJulianDay = lastJulianDay;
            lastJulianDay = hold;
        }
        
        startJulianDay = firstJulianDay;
        endJulianDay = lastJulianDay;
        
        rangeStartTime.setJulianDay(startJulianDay);
        rangeEndTime.setJulianDay(endJulianDay);
        
        int today =
                DateUtils2.toJulianDay(System.currentTimeMillis());
        
        int numDays = lastJulianDay - firstJulianDay + 1;
        
        // Widths are reallocated only when the day count changes: a 720px view with a 48px strip
        // and 7 days gives 96 each; before the first layout the width is 0, so the negative share
        // is clamped to 0.
        if (dayWidths == null || dayWidths.length != numDays) {
            dayWidths = new int[numDays];
            int allDays = getWidth() - hourAreaWidth;
            int eachDay = allDays / numDays;
            if (eachDay < 0) {
                eachDay = 0;
            }
            Arrays.fill(dayWidths, eachDay);
        }
        
        // Today is recomputed from the clock on every range change.
        todayDayIndex = today - firstJulianDay;
        
        requestLayout();
        invalidate();
        
        if (dayPositionsListener != null) {
            dayPositionsListener.onDayPositionsChanged(
                    startJulianDay, endJulianDay, todayDayIndex, hourAreaWidth, dayWidths);
        }
    }
    
    /**
     * Caches per-event times and days for all non-all-day events, or all events when
     * forceAllEvents is set, then flags a full relayout.
     */
    final void indexEvents() {
        if (adapter != null) {
            // Sizes are reset in place so positions from the previous data set are overwritten.
            startTimes.size = 0;
            endTimes.size = 0;
            spanDays.clear();
            dayOffsets.clear();
            
            int count = adapter.getCount();
            Time startTime = this.tempStartTime;
            Time endTime = this.tempEndTime;
            
            long rangeStart = rangeStartTime.toMillis(false);
            long rangeEnd = rangeEndTime.toMillis(false);
            
            for (int eventIndex = 0; eventIndex < count; eventIndex++) {
    
                if (adapter.isAllDay(eventIndex) && !forceAllEvents) {
                    continue;
                }
                
                // Grab event information
                adapter.getStartTime(eventIndex, startTime);
                adapter.getEndTime(eventIndex, endTime);
                
                // Index based on start and end time.
                long startMillis = startTime.toMillis(false);
                long endMillis = endTime.toMillis(false);
                startTimes.put(eventIndex, startMillis);
                endTimes.put(eventIndex, endMillis);
                
                int startDay =
                        DateUtils2.toJulianDay(startMillis);
                // One millisecond is removed from the end, so an event ending exactly at midnight
                // stays on its start day: 22:00 to 00:00 gives a span of 0.
                int endDay = DateUtils2.toJulianDay(endMillis > startMillis ? endMillis - 1 : endMillis);
    
                int rangeEndDay = endJulianDay;
                int rangeStartDay = startJulianDay;
        
                int daySpan = endDay - startDay;
        
                if (daySpan != 0) {
                    spanDays.put(eventIndex, daySpan);
                }
        
                dayOffsets.put(eventIndex, startDay);
            }
        }
        
        // Makes the next layoutEvents ignore current views, since positions may now point to
        // different events.
        needsFullIndex = true;
        
        requestLayout();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Keeps the scroll within the new content: height 800 at zoom 2.5 gives 2000, so a scroll
        // of 1500 is pulled back to 1200.
        int maxOffset = (int) (h * zoomFactor);
        if (getScrollY() + h > maxOffset) {
            setScrollY(maxOffset - h);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        inLayout = true;
        try {
            // On a size change every child and scrap view is forced to lay out, and day widths are
            // reset to equal shares of the area beside the hour strip.
            if (changed) {
                final int count = getChildCount();
                for (int childIndex = 0; childIndex < count; childIndex++) {
                    getChildAt(childIndex).forceLayout();
                }
        
                final RecycleBin recycleBin = this.recycler;
                final int viewTypes = recycleBin.viewTypeCount;
                for (int typeIndex = 0; typeIndex < viewTypes; typeIndex++) {
                    final List<View> scrapViews = recycleBin.scrapViews.get(typeIndex);
                    if (scrapViews != null) {
                        final int itemCount = scrapViews.size();
                        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                            scrapViews.get(itemIndex).forceLayout();
                        }
                    }
                }
                
                int childWidth = (r - l - hourAreaWidth) / (dayWidths.length);
                
                Arrays.fill(dayWidths, childWidth);
                
                if (dayPositionsListener != null) {
                    dayPositionsListener.onDayPositionsChanged(
                            startJulianDay,
                            endJulianDay,
                            todayDayIndex,
                            hourAreaWidth,
                            dayWidths);
                }
            }
            
            // Event layout runs on every pass, changed or not, because scroll and zoom move events
            // without a size change.
            layoutEvents();
        } finally {
            inLayout = false;
        }
    }
    
    /**
     * Rebuilds the set of event views for the visible days: existing children are keyed by
     * position and day offset, reused when the type matches, filled from scrap or the adapter
     * otherwise, then grouped, positioned and laid out.
     */
    private void layoutEvents() {
        if (isLayingOut) {
            return;
        }
        
        pendingViews.clear();
        
        try {
            layoutParamsList.clear();
            isLayingOut = true;
            needsOverlapRecompute = needsFullIndex;
            
            // Zooming or a day change also requires overlap columns to be recomputed.
            needsOverlapRecompute |= isZooming;
            needsOverlapRecompute |= needsRelayout;
            
            invalidate();
            
            WeekAdapter adapter = getAdapter();
            
            if (adapter == null) {
                return;
            }
            
            int eventCount = adapter.getCount();
            final int childCount = getChildCount();
            
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                final RecycleBin recycler = this.recycler;
                
                final View view = getChildAt(childIndex);
                final WeekLayoutParams params = (WeekLayoutParams) view.getLayoutParams();
                
                // Every current child is offered for reuse; views not claimed below end up in
                // scrap.
                int eventKey = RecycleBin.keyFor(params.position, params.dayOffset);
                recycler.activeViews.put(eventKey, view);
            }
            
            int scrollX = getScrollX();
            // The visible window starts at the day under the scroll and ends at midnight after the
            // last displayed day, one day later when scrolled so the day sliding in is covered.
            int paddingLeftJulianDay = getDayForScrollX(scrollX);
            
            this.tempStartTime.setJulianDay(startJulianDay + paddingLeftJulianDay);
            if (scrollX != 0) {
                this.tempEndTime.setJulianDay(endJulianDay + 1 + paddingLeftJulianDay + 1);
            } else {
                this.tempEndTime.setJulianDay(endJulianDay + 1 + paddingLeftJulianDay);
            }
            
            final long visibleTimeSpanStart = this.tempStartTime.toMillis(false);
            final long visibleTimeSpanEnd = this.tempEndTime.toMillis(false);
            
            for (int eventIndex = 0; eventIndex < eventCount; eventIndex++) {
                if (adapter.isAllDay(eventIndex) && !forceAllEvents) {
                    continue;
                }
                
                final long itemId = adapter.getItemId(eventIndex);
                
                int viewType = adapter.getItemViewType(eventIndex);
                
                long endTime = endTimes.get(eventIndex);
                long startTime = this.startTimes.get(eventIndex);
                
                // An event is visible when its span intersects the window; an event ending exactly
                // at the window start is left out.
                boolean visibleTimeSpan = endTime > visibleTimeSpanStart &&
                        startTime < visibleTimeSpanEnd;
                
                if (!visibleTimeSpan) {
                    continue;
                }
                
                int daySpan = spanDays.get(eventIndex, 0);
                
                // One view per day the event touches, so a three-day event yields day offsets 0, 1
                // and 2.
                for (int dayOffset = 0; dayOffset <= daySpan; dayOffset++) {
                    View convertView = null;
                    WeekLayoutParams params;
                    
                    // After reindexing, positions may point to other events, so active views are
                    // not reused.
                    if (!needsFullIndex) {
                        int eventKey = RecycleBin.keyFor(eventIndex, dayOffset);
                        convertView = recycler.activeViews.get(eventKey);
                        if (convertView != null
                                && ((WeekLayoutParams) convertView.getLayoutParams()).viewType == viewType) {
                            recycler.activeViews.remove(eventKey);
                        } else {
                            convertView = null;
                        }
                    }
                    
                    if (convertView != null) {
                        params = (WeekLayoutParams) convertView.getLayoutParams();
                        
                        bindEventView(convertView, eventIndex,
                                (WeekLayoutParams) convertView.getLayoutParams(), true);
                        configureEventParams(params, eventIndex, viewType, dayOffset, daySpan);
                    } else {
                        int eventViewType = adapter.getItemViewType(eventIndex);
                        List<View> typeViews = recycler.scrapViews.get(eventViewType);
                        
                        final View scrapView =
                                typeViews == null || typeViews.isEmpty() ? null : typeViews.remove(0);
                        convertView = scrapView;
                        
                        if (convertView != null) {
                            final View old = convertView;
                            convertView = adapter.getEventView(eventIndex, old, this);
                            if (convertView != old) {
                                recycler.addScrapView(eventViewType, old);
                                removeViewInLayout(convertView);
                            }
                        } else {
                            convertView = adapter.getEventView(eventIndex, null, this);
                        }
                        
                        // Reuse is keyed by position and selection by item id, so adapters without
                        // stable ids are refused.
                        if (!adapter.hasStableIds()) {
                            throw new IllegalStateException("Adapter should have stable ids");
                        }
                        
                        final ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                        
                        // Foreign or missing params are replaced, since later code casts to
                        // WeekLayoutParams.
                        if (layoutParams == null) {
                            params = new WeekLayoutParams();
                        } else if (!checkLayoutParams(layoutParams)) {
                            params = new WeekLayoutParams();
                        } else {
                            params = (WeekLayoutParams) layoutParams;
                        }
                        
                        configureEventParams(params, eventIndex, eventViewType, dayOffset, daySpan);
                        convertView.setLayoutParams(params);
                        
                        bindEventView(convertView, eventIndex,
                                (WeekLayoutParams) convertView.getLayoutParams(), false);
                    }
                    
                    if (convertView != null) {
                        params = (WeekLayoutParams) convertView.getLayoutParams();
                        layoutParamsList.add(params);
                        pendingViews.add(convertView);
                    }
                }
            }
            
            // Active views left unclaimed in this pass are moved to scrap.
            recycler.scrapActiveViews(this);
            
            if (needsOverlapRecompute) {
                assignOverlapColumns(layoutParamsList);
            }
            
            setHorizontalLayoutParams(layoutParamsList);
            
            final int viewCount = pendingViews.size();
            for (int pendingIndex = 0; pendingIndex < viewCount; pendingIndex++) {
                final View child = pendingViews.get(pendingIndex);
                final WeekLayoutParams params = (WeekLayoutParams) child.getLayoutParams();
                
                // bindEventView marks reused views as added and new ones as not, so new views are
                // attached while reused ones are detached and attached again at the end.
                if (!params.added) {
                    this.addViewInLayout(child, -1, params, true);
                    aq.c(child);
                    params.added = true;
                } else {
                    removeViewInLayout(child);
                    addViewInLayout(child, -1, params, true);
                }
                
                // Each child is measured and laid out at the rectangle computed in its params, in
                // content coordinates.
                child.measure(params.width, params.height);
                child.layout(
                        params.left,
                        params.top,
                        params.left + params.width,
                        params.top + params.height);
            }
        } finally {
            isLayingOut = false;
            needsFullIndex = false;
            needsRelayout = false;
        }
    }
    
    /**
     * Turns each params' day index and overlap column into left and width; with 96px days, column
     * starts run 48, 144, 240 and so on.
     */
    private void setHorizontalLayoutParams(List<WeekLayoutParams> layoutParamsList) {
        int layoutParamsCount = layoutParamsList.size();
        
        final int[] dayX = new int[dayWidths.length];
        {
            int atX = hourAreaWidth;
            for (int dayIndex = 0; dayIndex < dayWidths.length; dayIndex++) {
                dayX[dayIndex] = atX;
                atX += dayWidths[dayIndex];
            }
        }
        
        groupMaxColumns.clear();
        for (int paramsIndex = 0; paramsIndex < layoutParamsCount; paramsIndex++) {
            WeekLayoutParams params = layoutParamsList.get(paramsIndex);
            int groupId = params.groupId;
            if (groupId != -1) {
                // The column count of a group is its highest column plus one, which reflects any
                // compaction done by assignOverlapColumns.
                int maxColumns = groupMaxColumns.get(groupId, 0);
                maxColumns = Math.max(maxColumns, params.column + 1);
                groupMaxColumns.put(groupId, maxColumns);
            }
        }
        
        for (int paramsIndex = 0; paramsIndex < layoutParamsCount; paramsIndex++) {
            WeekLayoutParams params = layoutParamsList.get(paramsIndex);
            
            final int groupId = params.groupId;
            int maxColumns = groupMaxColumns.get(groupId, 1);
            final int thisDay = params.dayIndex;
            
            int dayWidth;
            int dayXOffset;
            
            // Days outside the range, exposed while scrolling, use equal widths extended past
            // either end: with seven 96px days, day 7 starts at 624+96 = 720 and day -1 at 48-96 =
            // -48.
            if (thisDay >= dayWidths.length) {
                dayWidth =
                        (int) ((float) (getWidth() - hourAreaWidth) / (endJulianDay -
                                startJulianDay + 1));
                int rightPadding = thisDay - dayWidths.length + 1;
                dayXOffset = dayX[dayWidths.length - 1] + rightPadding * dayWidth;
            } else if (thisDay < 0) {
                dayWidth =
                        (int) ((float) (getWidth() - hourAreaWidth) / (endJulianDay -
                                startJulianDay + 1));
                int leftPadding = thisDay;
                dayXOffset = hourAreaWidth + leftPadding * dayWidth;
            } else {
                dayWidth = dayWidths[thisDay];
                dayXOffset = dayX[thisDay];
            }
            
            // Overlapping events split the day width evenly: three columns in a 96px day are 32px
            // wide, and column 2 starts 64px in.
            if (groupId != -1 && maxColumns > 1) {
                dayWidth /= maxColumns;
                final int column = params.column;
                
                params.width = dayWidth;
                params.left = dayWidth * column + dayXOffset;
            } else {
                params.width = dayWidth;
                params.left = dayXOffset;
            }
        }
    }
    
    /**
     * Groups events on the same day whose vertical extents chain together, gives each member a
     * column in list order, then for groups of more than two columns moves members to the lowest
     * earlier column free of vertical overlap.
     */
    private void assignOverlapColumns(List<WeekLayoutParams> layoutParamsList) {
        int groupId = 0;
        int layoutParamsCount = layoutParamsList.size();
        groupColumnCounts.clear();
        
        for (int paramsIndex = 0; paramsIndex < layoutParamsCount; paramsIndex++) {
            final WeekLayoutParams params = layoutParamsList.get(paramsIndex);
            // Every entry starts as its own extent with no group, so results from earlier passes
            // do not carry over.
            params.groupTop = params.top;
            params.groupBottom = params.top + params.height;
            params.overlapping = false;
            params.groupId = -1;
        }
        
        for (int paramsIndex = 0; paramsIndex < layoutParamsCount; paramsIndex++) {
            final WeekLayoutParams params = layoutParamsList.get(paramsIndex);
            if (!params.overlapping) {
                params.groupTop = params.top;
                params.groupBottom = params.top + params.height;
            }
            
            // An entry already pulled into an earlier group does not seed a new one; the scan
            // repeats whenever the group's extent grows.
            for (boolean checkOverlaps = !params.overlapping; checkOverlaps; ) {
                checkOverlaps = false;
                int paramsCount = layoutParamsList.size();
                int overlapResult = 0;
                for (int insideIndex = paramsIndex; insideIndex < paramsCount; insideIndex++) {
                    final WeekLayoutParams inside = layoutParamsList.get(insideIndex);
                    if (inside == params) {
                        continue;
                    }
                    
                    // Check if this is actually in the same row
                    if (inside.dayIndex != params.dayIndex) {
                        continue;
                    }
                    
                    // Result 1 means the other entry lies inside the current extent; result 2
                    // means the extents only partly overlap and are merged into their union.
                    if (inside.groupTop >= params.groupTop && inside.groupBottom <= params.groupBottom) {
                        overlapResult = 1;
                    } else if (inside.groupTop <= params.groupTop && inside.groupBottom >= params.groupBottom) {
                        overlapResult = 2;
                    } else if (inside.groupBottom <= params.groupBottom && inside.groupBottom > params.groupTop) {
                        overlapResult = 2;
                    } else if (inside.groupTop >= params.groupTop && inside.groupTop < params.groupBottom) {
                        overlapResult = 2;
                    } else {
                        overlapResult = 0;
                    }
                    
                    if (overlapResult == 0) {
                        continue;
                    }
                    
                    if (1 == overlapResult) {
                        inside.groupTop = params.groupTop;
                        inside.groupBottom = params.groupBottom;
                        params.overlapping = true;
                        inside.overlapping = true;
                    } else if (2 == overlapResult) {
                        params.overlapping = true;
                        inside.overlapping = true;
                        params.groupTop = inside.groupTop = Math.min(inside.groupTop, params.groupTop);
                        params.groupBottom = inside.groupBottom = Math.max(inside.groupBottom, params.groupBottom);
                    }
                    
                    // A group is identified by the list index of the entry that seeded it.
                    params.groupId = paramsIndex;
                    inside.groupId = paramsIndex;
                    
                    if (2 != overlapResult) {
                        continue;
                    }
                    
                    // Consider that we might get bigger, check again
                    for (int otherIndex = paramsIndex; otherIndex < paramsCount; otherIndex++) {
                        final WeekLayoutParams otherParams =
                                layoutParamsList.get(otherIndex);
                        if (otherParams == params) {
                            continue;
                        }
                        
                        if (otherParams.groupId != params.groupId) {
                            continue;
                        }
                        
                        if (otherParams.dayIndex != params.dayIndex) {
                            continue;
                        }
                        
                        otherParams.groupTop = params.groupTop;
                        otherParams.groupBottom = params.groupBottom;
                    }
                    
                    checkOverlaps = true;
                    break;
                }
                
                if (checkOverlaps && groupId == 0) {
                    groupId = 1;
                }
            }
        }
        
        // Columns are handed out in list order, so a group of three starts with columns 0, 1 and
        // 2.
        for (int paramsIndex = 0; paramsIndex < layoutParamsCount; paramsIndex++) {
            final WeekLayoutParams params = layoutParamsList.get(paramsIndex);
            final int pGroupId = params.groupId;
            if (pGroupId != -1) {
                int column = groupColumnCounts.get(pGroupId, 0);
                groupColumnCounts.put(pGroupId, column + 1);
                params.column = column;
            }
        }
        
        final int groupCount = groupColumnCounts.size();
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            final int pGroupId = groupColumnCounts.keyAt(groupIndex);
            final int columnCount = groupColumnCounts.get(pGroupId);
            // Compaction example: 9:00–10:00, 9:30–11:00 and 10:30–12:00 form one group; the third
            // fits in column 0 beside the first, so the day splits into two columns instead of
            // three.
            if (columnCount > 2) {
                int paramsCount = layoutParamsList.size();
                overlapGroup.clear();
                for (int paramsIndex = 0; paramsIndex < paramsCount; paramsIndex++) {
                    final WeekLayoutParams params = layoutParamsList.get(paramsIndex);
                    if (params.groupId == pGroupId) {
                        overlapGroup.add(params);
                    }
                }
                
                final int overlapCount = overlapGroup.size();
                int overlapMaxColumns = 0;
                for (int paramsIndex = 1; paramsIndex < overlapCount; paramsIndex++) {
                    final WeekLayoutParams params = overlapGroup.get(paramsIndex);
                    int trySetColumn = params.column;
                    // Only columns below the current one are tried, and only earlier members are
                    // checked, so a member never moves right.
                    for (int tryColumnIndex = 0; tryColumnIndex < params.column; tryColumnIndex++) {
                        boolean foundValidColumn = true;
                        for (int otherIndex = 0; otherIndex < paramsIndex; otherIndex++) {
                            final WeekLayoutParams other = overlapGroup.get(otherIndex);
                            if (other.column != tryColumnIndex) {
                                continue;
                            }
                            
                            if (params == other) {
                                continue;
                            }
                            
                            if (params.dayIndex != other.dayIndex) {
                                foundValidColumn = false;
                                break;
                            }
                            if (params.groupId != other.groupId) {
                                foundValidColumn = false;
                                break;
                            }
                            
                            final int myLeft = params.top;
                            final int otherLeft = other.top;
                            final int otherBottom = other.top + other.height;
                            final int myBottom = params.top + params.height;
                            
                            // Any vertical intersection with an earlier occupant rules the column
                            // out; extents that only touch are allowed.
                            if (myLeft >= otherLeft && myBottom <= otherBottom) {
                                foundValidColumn = false;
                                break;
                            } else if (myBottom <= otherBottom && myBottom > otherLeft) {
                                foundValidColumn = false;
                                break;
                            } else if (myLeft >= otherLeft && myLeft < otherBottom) {
                                foundValidColumn = false;
                                break;
                            } else if (myLeft <= otherLeft && myBottom >= otherBottom) {
                                foundValidColumn = false;
                                break;
                            } else if (myLeft >= otherLeft && myBottom <= otherBottom) {
                                foundValidColumn = false;
                                break;
                            }
                        }
                        
                        if (foundValidColumn) {
                            trySetColumn = tryColumnIndex;
                            break;
                        }
                    }
                    params.column = trySetColumn;
                    
                    overlapMaxColumns = Math.max(trySetColumn, overlapMaxColumns);
                }
                
                groupColumnCounts.put(pGroupId, overlapMaxColumns);
            }
        }
    }
    
    private void bindEventView(View eventView, int eventIndex, WeekLayoutParams params,
            boolean updateLayoutParams) {
        // Both listeners are set on every bind, and selection is written only when it differs from
        // the view's current state.
        boolean isSelected = eventIndex == selectedPosition;
        boolean dirtySelected = isSelected != eventView.isSelected();
        eventView.setOnClickListener(eventClickListener);
        eventView.setOnLongClickListener(eventClickListener);
        
        // Reused views are recorded as already added and fresh ones as not, which layoutEvents
        // reads to decide how to attach them.
        params.added = updateLayoutParams;
        
        if (dirtySelected) {
            eventView.setSelected(isSelected);
        }
    }
    
    /**
     * Fills identity fields and the vertical extent: tops and bottoms are minute of day over 1440
     * times content height, so 9:00 in a 2500px day is at 937 and 10:30 ends at 1092.
     */
    private void configureEventParams(WeekLayoutParams params, int eventIndex, int viewType,
            int dayOffset, int daySpan) {
        int startMinute;
        int endMinute;
        
        params.itemId = adapter.getItemId(eventIndex);
        params.viewType = viewType;
        params.position = eventIndex;
        params.dayOffset = dayOffset;
        
        long startTime = startTimes.get(eventIndex);
        long endTime = endTimes.get(eventIndex);
        
        // Minute-of-day values are cached in the params and recomputed only when the event's
        // millis change.
        boolean needsMomentComputation = params.startMillis != startTime || params.endMillis != endTime;
        if (needsMomentComputation) {
            this.tempStartTime.set(startTime);
            this.tempEndTime.set(endTime);
            
            startMinute = DateUtils2.getMinuteOfDay(this.tempStartTime);
            endMinute = DateUtils2.getMinuteOfDay(this.tempEndTime);
            // A midnight end after the start means the end of the day, so the view reaches the
            // bottom.
            if (endMinute == 0 && endTime > startTime) {
                endMinute = 1440;
            }
            
            params.startMillis = startTime;
            params.endMillis = endTime;
            
            params.startMinute = startMinute;
            params.endMinute = endMinute;
        }
        
        int totalHeight = (int) (getHeight() * zoomFactor);
        
        int paramsTop;
        int paramsBottom;
        
        // A multi-day event's first piece runs from its start to the bottom, middle pieces fill
        // the whole day, and the last runs from the top to its end.
        if (daySpan == 0) {
            paramsTop = (int) (params.startMinute / 1440f * totalHeight);
            
            paramsBottom = (int) (totalHeight * (params.endMinute / 1440f)) - 1;
        } else {
            paramsTop = 0;
            paramsBottom = totalHeight;
            
            if (dayOffset > 0 && dayOffset < daySpan) {
                // Overlapping many days ahead
            } else if (dayOffset == 0) {
                paramsTop = (int) (params.startMinute / 1440f * totalHeight);
            } else {
                paramsBottom = (int) (params.endMinute / 1440f * totalHeight) - 1;
            }
        }
        
        params.top = paramsTop;
        params.height = paramsBottom - paramsTop;
        
        // Short events grow to minEventHeight, and are moved up when the distance below them plus
        // the added height is less than minEventHeight.
        if (params.height < minEventHeight) {
            final int heightDifference = minEventHeight - params.height;
            int distanceToBottom = totalHeight - paramsBottom;
            int distanceToBottomTarget = distanceToBottom + heightDifference;
            boolean needsShift = distanceToBottomTarget < minEventHeight;
            
            params.height = minEventHeight;
            
            if (needsShift) {
                int yShift = minEventHeight - distanceToBottomTarget;
                params.top -= yShift;
            }
        }
        
        int oDay = dayOffsets.get(eventIndex);
        // Column index is the piece's Julian day minus the range start.
        params.dayIndex = (oDay + dayOffset) - startJulianDay;
    }
    
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams checkRef) {
        return checkRef instanceof WeekLayoutParams;
    }
    
    /**
     * Maps a point to minutes from the range start: height 1000, zoom 2.5, scroll 1000 and y 250
     * give 720 (noon), and in day column 2 the result is 3600; the hour strip or past the last day
     * give -1.
     */
    public final int getMinutesAt(final float x, final float y) {
        int dayAt = -1;
        
        if (x >= hourAreaWidth) {
            int runningDayWidth = hourAreaWidth;
            final int nDayWidths = dayWidths.length;
            for (int d = 0; d < nDayWidths; d++) {
                final int dayWidth = dayWidths[d];
                if (runningDayWidth + dayWidth > x) {
                    dayAt = d;
                    break;
                }
                runningDayWidth += dayWidth;
            }
        }
        
        int minutes = -1;
        if (dayAt != -1) {
            minutes = (int) (((getScrollY() + y) / (getHeight() * zoomFactor)) * 1440);
            minutes += dayAt * 1440;
        }
        
        return minutes;
    }
    
    public int getViewportHeightMinutes() {
        final float totalHeight = getHeight() * zoomFactor;
        // The visible span in minutes is 1440 divided by zoom, so zoom 2.5 shows 576 minutes.
        return (int) (getHeight() / totalHeight * 1440);
    }
    
    public final int minutesToPixels(final int minutes) {
        final int totalHeight = (int) (getHeight() * zoomFactor);
        
        return (int) ((minutes / 1440.0f) * totalHeight);
    }
    
    public int getMinutesOnInitialTouchCoords() {
        return getMinutesAt(touchDownX, touchDownY);
    }
    
    /**
     * Maps the on-screen height of half an hour to a level from 0 to 3: height 1000, zoom 2.5 and
     * density 2 give 52px, about 26dp, so level 0.
     */
    public int getDragPrecision() {
        float pixelsPerHalfHour = (int) (getHeight() * zoomFactor) / 48f;
        float hourDp = pixelsPerHalfHour / getResources().getDisplayMetrics().density;
        
        if (hourDp > 25) {
            return 0;
        } else if (hourDp > 12) {
            return 1;
        } else if (hourDp > 6) {
            return 2;
        } else {
            return 3;
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int totalHeight = (int) (getHeight() * zoomFactor);
        // totalHeight/48 is the height of half an hour, so each loop step draws an hour line and
        // then a half-hour line.
        float hourHeight = totalHeight / 48f;
        final int scrollY = getScrollY();
        final int scrollX = getScrollX();
        final int viewPortWidth = getWidth();
        
        // Draw horizontal grid lines
        final int gridWidth = viewPortWidth - hourAreaWidth;
        gridPaint.setColor(hourDividerColor);
        canvas.drawLine(scrollX, scrollY, scrollX + viewPortWidth, scrollY, gridPaint);
        
        // Shifting by scrollX keeps horizontal lines and hour labels fixed while the day columns
        // scroll beneath them.
        canvas.translate(scrollX, 0);
        
        final int alpha = Color.alpha(halfHourDividerColor);
        
        float lineY = 0;
        for (int hourIndex = firstHourIndex; hourIndex < lastHourIndex; hourIndex++) {
            gridPaint.setColor(hourDividerColor);
            canvas.drawLine(hourAreaWidth, lineY, viewPortWidth, lineY, gridPaint);
            
            lineY += hourHeight;
            
            // A fully transparent half-hour colour skips those lines.
            if (alpha != 0) {
                gridPaint.setColor(halfHourDividerColor);
                canvas.drawLine(hourAreaWidth, lineY, viewPortWidth, lineY, gridPaint);
            }
            lineY += hourHeight;
        }
        canvas.translate(-scrollX, 0);
        
        // Draw vertical grid lines
        int numDays = dayWidths.length;
        int dayX = hourAreaWidth;
        
        gridPaint.setColor(gridLineColor);
        
        int dayWidth = (int) (gridWidth / numDays);
        // This loop walks left from the hour strip and draws only lines right of it, which happens
        // only while the range is scrolled to earlier days.
        for (int day = -1; day > -numDays; day--) {
            if (dayX >= hourAreaWidth + scrollX) {
                canvas.drawLine(dayX, scrollY, dayX, scrollY + getHeight(), gridPaint);
            }
            dayX -= gridWidth / (float) numDays;
        }
        
        dayX = hourAreaWidth;
        // Twice the day count in lines covers the current page and the next one as it scrolls in
        // from the right.
        for (int day = 0; day < numDays * 2; day++) {
            if (dayX >= hourAreaWidth + scrollX) {
                canvas.drawLine(dayX, scrollY, dayX, scrollY + getHeight(), gridPaint);
            }
            dayX += gridWidth / (float) numDays;
            
            // After the step dayX is today's right edge; the highlight begins one day width left
            // of it, clipped at the hour strip.
            if (todayDayIndex == day && todayHighlightDrawable != null) {
                int l = dayX - dayWidth;
                int minL = hourAreaWidth + scrollX;
                if (l < minL) {
                    l = minL;
                }
                if (dayX > l) {
                    todayHighlightDrawable.setBounds(l, scrollY, dayX, scrollY + getHeight());
                    todayHighlightDrawable.draw(canvas);
                }
            }
        }
        
        if (nonOfficeHoursDrawable != null) {
            if (nonOfficeHoursDrawable instanceof BitmapDrawable) {
                ((BitmapDrawable) nonOfficeHoursDrawable)
                        .setTileModeXY(Shader.TileMode.REPEAT,
                                Shader.TileMode.REPEAT);
            }
            
            // Half-hour height times two gives hours: with a 2500px day, start hour 8 shades from
            // 0 to 833.
            int topEnd = (int) (workdayStartHour * hourHeight * 2);
            nonOfficeHoursDrawable.setBounds(hourAreaWidth + scrollX, 0, getWidth() + scrollX, topEnd);
            nonOfficeHoursDrawable.draw(canvas);
            
            int bottomStart = (int) (workdayEndHour * hourHeight * 2);
            nonOfficeHoursDrawable
                    .setBounds(hourAreaWidth + scrollX, bottomStart, getWidth() + scrollX, getHeight() + scrollY);
            nonOfficeHoursDrawable.draw(canvas);
        }
        
        canvas.translate(scrollX, 0);
        
        tempStartTime.setToNow();
        
        int currentTimeMinutes = DateUtils2.getMinuteOfDay(tempStartTime);
        // The current time sits at its share of the day, with the marker drawn just left of the
        // strip edge and the line from its right edge to the view's width.
        int currentTimeY = (int) ((currentTimeMinutes / 1440.0f) * totalHeight);
        int currentTimeX = hourAreaWidth;
        
        if (currentTimeMarker != null) {
            int markerWidth = currentTimeMarker.getIntrinsicWidth();
            int markerHeight = currentTimeMarker.getIntrinsicHeight();
            int markerY = currentTimeY - markerHeight / 2;
            int markerX = currentTimeX - markerWidth;
            currentTimeMarker.setBounds(markerX, markerY, markerX + markerWidth,
                    markerY + markerHeight);
            currentTimeMarker.draw(canvas);
            currentTimeX = markerX + markerWidth;
        }
        
        if (currentHourLineDrawable != null) {
            int height = currentHourLineDrawable.getIntrinsicHeight();
            int barY = currentTimeY - height / 2;
            currentHourLineDrawable.setBounds(currentTimeX, barY, getWidth(), barY + height);
            currentHourLineDrawable.draw(canvas);
            currentHourLineDrawable.draw(canvas);
        }
        
        String[] hourLabels = hourLabels24;
        canvas.save();
        for (int hourIndex = 0; hourIndex < hourLabels.length; hourIndex++) {
            int layoutHeight = hourLayouts[hourIndex].getHeight();
            
            // Each label is centred on its hour line by moving up half its height, drawing, then
            // moving back and down one hour.
            canvas.translate(0, layoutHeight / -2);
            hourLayouts[hourIndex].draw(canvas);
            
            canvas.translate(0, layoutHeight / 2);
            canvas.translate(0, hourHeight * 2);
        }
        canvas.restore();
        
        canvas.translate(-scrollX, 0);
        
        // Event views are clipped to the day area so they never cover the hour labels.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(hourAreaWidth + scrollX, scrollY, getWidth() + scrollX, getHeight() +
                scrollY, Region.Op.INTERSECT);
        super.dispatchDraw(canvas);
        canvas.restore();
        
        // Finally, draw overscroll effects
        boolean redraw = false;
        if (!leftEdgeEffect.isFinished()) {
            leftEdgeEffect.setSize(getWidth(), (int) (getHeight() * zoomFactor));
            redraw |= leftEdgeEffect.draw(canvas);
        }
        // The bottom glow is drawn upside down by rotating 180 degrees about the view centre after
        // moving to the current scroll.
        if (!rightEdgeEffect.isFinished()) {
            rightEdgeEffect.setSize(getWidth(), getHeight());
            canvas.save();
            canvas.translate(0, getScrollY());
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);
            redraw |= rightEdgeEffect.draw(canvas);
            canvas.restore();
        }
        if (redraw) {
            aq.c(this);
        }
    }
    
    /**
     * Start day before the last page switch, used to report how many days were paged.
     */
    private int previousStartDay;
    
    public void setOnDayPositionsChangedListener(OnDayPositionsChangedListener listener) {
        this.dayPositionsListener = listener;
        // A new listener is called right away so it starts with the current range and column
        // widths.
        if (listener != null) {
            listener.onDayPositionsChanged(
                    startJulianDay,
                    endJulianDay,
                    todayDayIndex,
                    hourAreaWidth,
                    dayWidths);
        }
    }
    
    public int getStartJulianDay() {
        return startJulianDay;
    }
    
    public int getEndJulianDay() {
        return endJulianDay;
    }
    
    /**
     * Receives scroll fractions during paging, the signed day change on each switch, and the final
     * range once the animation settles.
     */
    private OnDayPagingListener dayPagingListener;
    
    public void setDayPagingListener(OnDayPagingListener listener) {
        dayPagingListener = listener;
    }
    
    public OnDayPagingListener getDayPagingListener() {
        return dayPagingListener;
    }
    
    public void setOnTimeLongPressedListener(OnTimeLongPressedListener listener) {
        this.timeLongPressedListener = listener;
    }
    
    public OnTimeLongPressedListener getOnTimeLongPressedListener() {
        return timeLongPressedListener;
    }
}
