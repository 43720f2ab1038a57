package com.telnetro.ecal.monthview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.OnScrollChangedListener;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.ArrayAppendUtils;
import com.telnetro.ecal.util.ArrayCapacity;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An extension of the {@link android.view.View} class that represents a calendar month.
 */
public class MonthView extends View {

    boolean showGrid;
    boolean isTouching;

    int dayGravity;
    int month;
    int year;
    int textColor;
    int touchSlop;
    int julianStartDay;
    int selectedColor;
    int lineColor;

    private float cellPadding;
    float rowHeight;
    float weekNumberWidth;
    float weekNumberTextSize;
    float dayTextSize;
    private float eventDotSize;
    private float eventSpacing;
    float downX;
    float downY;

    private int firstDayOfWeek;
    private int julianEndDay;
    private int[] weekendDays;
    private List<DayCell> cells;

    Drawable backgroundDrawable;
    Drawable selectorDrawable;

    ColorStateList textColors;

    private int selectedIndex;
    private int pressedIndex;

    private Layout[] weekNumberLayouts;
    SparseArray<List<EventInfo>> eventsByDay = new SparseArray<List<EventInfo>>();

    private RectF cellRect;
    private Time time;
    private boolean[] weekendFlags;
    private Paint paint;
    private GestureDetectorCompat gestureDetector;
    private RectF tempRect;
    private OnScrollChangedListener dayPositionsListener;
    private ColorMatrixColorFilter grayFilter;

    private Typeface typeface;

    DayTapListener onDayTappedListener;

    /**
     * All three constructors set up the fields before initialize(), because in edit mode
     * initialize() calls rebuildDays(), which uses cells, time and weekendFlags.
     */
    public MonthView(final Context context) {
        super(context);
        cells = new ArrayList<DayCell>();
        time = TimeProviderHolder.provider.getCurrentTime();
        cellRect = new RectF();
        weekendFlags = new boolean[7];
        selectedIndex = -1;
        pressedIndex = -1;
        paint = new Paint();
        tempRect = new RectF();
        initialize(context);
        loadAttributes(context, null, 0);
    }

    public MonthView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        cells = new ArrayList<DayCell>();
        time = TimeProviderHolder.provider.getCurrentTime();
        cellRect = new RectF();
        weekendFlags = new boolean[7];
        selectedIndex = -1;
        pressedIndex = -1;
        paint = new Paint();
        tempRect = new RectF();
        initialize(context);
        loadAttributes(context, attrs, 0);
    }

    public MonthView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        cells = new ArrayList<DayCell>();
        time = TimeProviderHolder.provider.getCurrentTime();
        cellRect = new RectF();
        weekendFlags = new boolean[7];
        selectedIndex = -1;
        pressedIndex = -1;
        paint = new Paint();
        tempRect = new RectF();
        initialize(context);
        loadAttributes(context, attrs, defStyle);
    }

    private void initialize(final Context context) {
        // The calendar's first weekday is converted to a Time weekday (0 = Sunday … 6 = Saturday)
        // so it can be compared with time.weekDay in rebuildDays().
        final int wd = TimeProviderHolder.provider.getCalendar().getFirstDayOfWeek();
        firstDayOfWeek = TimeProviderHolder.provider.toTimeWeekday(wd);
        // In the layout editor there is no caller to set a month, so the current month and a
        // Saturday/Sunday weekend are used to get a populated grid.
        if (isInEditMode()) {
            weekendDays = new int[]{Time.SATURDAY, Time.SUNDAY};
            time.setToNow();
            month = time.month;
            year = time.year;
            rebuildDays();
        }
        setClickable(true);
        final MonthGestureListener listener = new MonthGestureListener(this);
        this.gestureDetector = new GestureDetectorCompat(context, listener);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);

        // Saturation 0 gives a grayscale filter. onDraw applies it to event dots whose start day
        // lies outside the displayed month.
        final ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        this.grayFilter = new ColorMatrixColorFilter(cm);
    }

    /**
     * This only stores the value; it takes effect at the next rebuildDays().
     */
    public void setFirstDayOfWeek(final int firstDayOfWeek) {
        this.firstDayOfWeek = TimeProviderHolder.provider.toTimeWeekday(firstDayOfWeek);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final float eventX = ev.getX();
        final float eventY = ev.getY();
        boolean result = true;

        // Make the gesture detector process the ongoing event, swallow the event if it returns true
        if (!gestureDetector.onTouchEvent(ev)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Save the event x,y of the downward movement, change the state to defer the events to the widget
                    this.downX = eventX;
                    this.downY = eventY;
                    this.isTouching = true;

                    this.setPressedIndex(getDayIndexAt(this.downX, this.downY));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.isTouching) {
                        // Moving past the touch slop on either axis drops the pressed highlight,
                        // and clearing isTouching ignores further moves until the next
                        // ACTION_DOWN.
                        if (Math.abs(this.downX - ev.getX()) > this.touchSlop) {
                            this.setPressedIndex(-1);
                            this.isTouching = false;
                        } else if (Math.abs(this.downY - ev.getY()) > this.touchSlop) {
                            this.setPressedIndex(-1);
                            this.isTouching = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Get the widget back to the initial state when the interception is over
                    this.isTouching = false;
                    this.setPressedIndex(-1);
                    break;
            }
            // The super call keeps the standard clickable View behaviour for events the detector
            // did not take.
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * The old and new cells are laid out again because pressed changes their drawable state and
     * text color. Only those two cells are redrawn.
     */
    private void setPressedIndex(final int index) {
        if (this.pressedIndex != index) {
            final int oldPressedIndex = this.pressedIndex;
            this.pressedIndex = index;
            if (oldPressedIndex != -1) {
                this.layoutDay(oldPressedIndex);
                this.invalidateDay(oldPressedIndex);
            }

            if (this.pressedIndex != -1) {
                this.layoutDay(this.pressedIndex);
                this.invalidateDay(this.pressedIndex);
            }
        }
    }

    /**
     * Returns -1 for the week-number column, for points below the grid and for positions past the
     * last cell.
     */
    final int getDayIndexAt(final float x, final float y) {
        if (x <= weekNumberWidth) {
            return -1;
        }
        final float width = getWidth() - weekNumberWidth;
        final float cellWidth = width / 7f;

        final int height = getHeight();
        final int rows = cells.size() / 7;
        // Rows shrink when the view is shorter than rows * rowHeight. For example, 6 rows of 48 px
        // in a 240 px view give 40 px rows.
        final int totalHeight = (int) Math.min(height, rows * this.rowHeight);
        if (y > totalHeight) {
            return -1;
        }

        // index = rows offset + column (0 - 6)
        final int index = (int) ((x - weekNumberWidth) / cellWidth) + ((int) (y / ((float) totalHeight / rows))) * 7;
        if (index >= cells.size()) {
            return -1;
        }
        return index;
    }

    /**
     * Uses the same row height rule as onDraw: min(view height, rows * rowHeight) / rows. Returns
     * false only for -1.
     */
    private boolean getDayRect(final int index, final RectF rect) {
        if (index == -1) {
            return false;
        }
        final int column = index % 7;
        final int row = index / 7;

        // Calculate the width and height
        final float cellWidth = (getWidth() - weekNumberWidth) / 7;
        final int height = getHeight();
        final int rows = cells.size() / 7;
        final float rowHeight = Math.min(height, rows * this.rowHeight) / rows;

        // Calculate the rect
        rect.left = (cellWidth * column) + weekNumberWidth;
        rect.top = (rowHeight * row);
        // The extra pixel on the right and bottom makes the rect cover the grid line shared with
        // the next cell.
        rect.right = rect.left + cellWidth + 1f;
        rect.bottom = rect.top + rowHeight + 1f;
        return true;
    }

    /**
     * Sets the listener to invoke when a day in the month view is tapped.
     * @param dayTappedListener The {@link DayTapListener} to invoke.
     */
    public void setOnDayTappedListener(final DayTapListener dayTappedListener) {
        this.onDayTappedListener = dayTappedListener;
    }

    /**
     * Gets the listener invoked when a day in the month view is tapped.
     * @return The {@link DayTapListener} this view instance would invoke, can be null.
     */
    public DayTapListener getOnDayTappedListener() {
        return this.onDayTappedListener;
    }

    /**
     * Selects a new date through the month views' selection model using a julian day as argument.
     * @param julianDay A julian day to calculate the index from.
     * @return True if the selection was successful, false if the julian day was out of bounds.
     */
    public final boolean selectJulianDay(final int julianDay) {
        if (julianDay < julianStartDay || julianDay > julianEndDay) {
            return false;
        }
        setSelectedIndex(julianDay - julianStartDay);
        return true;
    }

    /**
     * Selects a new date through the month views' selection model using a cell index as argument.
     * @param index Index of the cell to select, -1 removes the current selection.
     */
    public void setSelectedIndex(final int index) {
        // The same relayout and redraw pattern as setPressedIndex. Selected state changes the
        // cell's drawable state and text color.
        if (selectedIndex != index) {
            final int oldSelectedIndex = this.selectedIndex;
            this.selectedIndex = index;

            if (oldSelectedIndex != -1) {
                this.layoutDay(oldSelectedIndex);
                this.invalidateDay(oldSelectedIndex);
            }
            if (this.selectedIndex != -1) {
                this.layoutDay(this.selectedIndex);
                this.invalidateDay(this.selectedIndex);
            }
        }
    }

    private void invalidateDay(final int selectedIndex) {
        if (selectedIndex != -1) {
            final RectF rect = this.cellRect;
            getDayRect(selectedIndex, rect);
            // The rect is widened by one pixel on the left and top, on top of the pixel getDayRect
            // adds on the right and bottom, so lines on all four edges are included.
            ViewCompat.postInvalidateOnAnimation(this, (int) rect.left - 1, (int) rect.top - 1, (int) rect.right, (int) rect.bottom);
        }
    }

    /**
     * Sets the weekend days.
     * @param weekendDays The array containing the week days (0 for sunday up until 6 for saturday) of the weekend days.
     */
    public void setWeekendDays(final int[] weekendDays) {
        // The array is kept as given. Values index the 7-entry weekendFlags, so anything outside
        // 0..6 throws in rebuildDays(). Later edits to the array only apply at the next rebuild.
        this.weekendDays = weekendDays;
        this.rebuildDays();
    }

    /**
     * Gets the weekend days.
     * @return An array containing the week days.
     */
    public int[] getWeekendDays() {
        return this.weekendDays;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Day and week-number layouts depend only on width, so height-only changes need no
        // relayout.
        if (w != oldw) {
            layoutWeekNumbers();
            notifyPositionsChanged();
        }
    }

    private void notifyPositionsChanged() {
        if (this.dayPositionsListener != null) {
            // Every column gets the same truncated width. For example, 384 px minus a 48 px week
            // column gives 336 / 7 = 48. The value is clamped to 0 while the view still has no
            // width.
            final int total = (int) ((getWidth() - weekNumberWidth) / 7f);
            final int width = total < 0 ? 0 : total;
            final int[] widths = new int[7];
            Arrays.fill(widths, width);
            this.dayPositionsListener.onRangeChanged(
                    this.julianStartDay,
                    this.julianStartDay + 7,
                    -1,
                    (int) weekNumberWidth,
                    widths);
        }
    }

    /**
     * Day layouts are rebuilt here too, because their width comes from the current view width.
     */
    private void layoutWeekNumbers() {
        for (int i = 0, dayCount = cells.size(); i < dayCount; i++) {
            layoutDay(i);
        }

        final int weekCount = cells.size() / 7;
        this.weekNumberLayouts = new Layout[weekCount];
        final TextPaint weekNumberPaint = new TextPaint();
        weekNumberPaint.setAntiAlias(true);
        weekNumberPaint.setColor(this.textColor);
        weekNumberPaint.setTextSize(this.weekNumberTextSize);
        if (this.typeface != null) {
            weekNumberPaint.setTypeface(this.typeface);
        }

        // Fetch the first day at the side
        time.setJulianDay(julianStartDay);
        int nextJulianDay = this.julianStartDay;
        for (int i = 0; i < weekCount; i++) {
            // Get the week number and advance the day
            final String weekNumberString = String.valueOf(time.getWeekNumber());
            weekNumberLayouts[i] = new StaticLayout(
                    weekNumberString,
                    weekNumberPaint,
                    (int) weekNumberWidth,
                    Layout.Alignment.ALIGN_CENTER,
                    1.0f,
                    0,
                    false);

            nextJulianDay += 7;
            time.setJulianDay(nextJulianDay);
        }
        invalidate();
    }

    private void layoutDay(final int index) {
        final DayCell day = this.cells.get(index);

        // Calculate the drawable state
        final boolean selected = selectedIndex == index;
        final boolean pressed = pressedIndex == index;
        // The state is rebuilt from scratch on every call. Every cell always gets exactly one of
        // weekend_day or week_day, so the array is never empty.
        int[] drawableState = new int[0];
        if (selected) {
            drawableState = ArrayAppendUtils.appendInt(drawableState, android.R.attr.state_selected);
        }
        if (pressed) {
            drawableState = ArrayAppendUtils.appendInt(drawableState, android.R.attr.state_pressed);
        }
        if (!day.inCurrentMonth) {
            drawableState = ArrayAppendUtils.appendInt(drawableState, R.attr.state_other_month);
        }
        if (day.today) {
            drawableState = ArrayAppendUtils.appendInt(drawableState, R.attr.state_today);
        }
        if (day.weekend) {
            drawableState = ArrayAppendUtils.appendInt(drawableState, R.attr.state_weekend_day);
        } else {
            drawableState = ArrayAppendUtils.appendInt(drawableState, R.attr.state_week_day);
        }
        day.drawableState = drawableState;

        // Create the day text layout
        final int dayNumberColor = this.textColors == null ? Color.BLACK : this.textColors.getColorForState(drawableState, Color.BLACK);
        final String dayNumberString = String.valueOf(day.dayOfMonth);
        final TextPaint dayNumberPaint = new TextPaint();
        dayNumberPaint.setTextSize(this.dayTextSize);
        dayNumberPaint.setColor(dayNumberColor);
        dayNumberPaint.setAntiAlias(true);
        // Today's number is drawn in bold, falling back to the default typeface when none is set.
        if (day.today) {
            final Typeface typeface = this.typeface == null ? Typeface.DEFAULT : this.typeface;
            dayNumberPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        } else if (this.typeface != null) {
            dayNumberPaint.setTypeface(this.typeface);
        }
        final int total = (int) ((getWidth() - weekNumberWidth) / 7f);
        // StaticLayout rejects a negative width, which the subtraction produces before the view
        // has been sized.
        final int width = total < 0 ? 0 : total;
        Layout.Alignment alignment;
        // Gravity values must stay in step with the switch in onDraw: 1 top left, 2 top right, 4
        // bottom left, 22 centered, anything else bottom right. The layout spans the whole column,
        // so the alignment chosen here does the horizontal placement.
        switch (dayGravity) {
            // Right aligned gravities (top right, bottom right)
            case 2:
            case 8:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            // Centered
            case 22:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        day.textLayout = new StaticLayout(
                dayNumberString,
                dayNumberPaint,
                width,
                alignment,
                1.0f,
                0f,
                false);
    }

    /**
     * Sets the events to be displayed on their days in the month view.
     * @param events The list of {@link com.telnetro.ecal.EventInfo}.
     */
    public void setEvents(final List<? extends EventInfo> events) {
        // Indexes are relative to the current julianStartDay. Call this after the month is set,
        // and again after any rebuildDays(), because rebuilding does not clear or shift this map.
        this.eventsByDay.clear();
        for (int i = 0, eventCount = events.size(); i < eventCount; i++) {
            final EventInfo event = events.get(i);
            int startDay = event.getStartDay();
            final int endDay = event.getEndDay();
            // Events lying fully outside the displayed range are skipped. An event whose endDay is
            // before its startDay adds nothing.
            if (endDay < julianStartDay || startDay > julianEndDay) {
                continue;
            }
            // A multi-day event is added to every displayed day it spans. An event running from
            // day 98 to 102 with julianStartDay 100 fills indexes 0, 1 and 2.
            while (startDay <= endDay) {
                if (startDay >= julianStartDay &&
                        startDay <= julianEndDay) {
                    final int index = startDay - julianStartDay;
                    List<EventInfo> dayEvents = this.eventsByDay.get(index);
                    if (dayEvents == null) {
                        dayEvents = new ArrayList<EventInfo>();
                        this.eventsByDay.put(index, dayEvents);
                    }
                    dayEvents.add(event);
                }
                startDay++;
            }

        }
        this.invalidate();
    }

    /**
     * Rebuilds the cells for month and year. The grid always covers whole weeks, so cells.size()
     * is a multiple of 7.
     */
    final void rebuildDays() {
        cells.clear();
        Arrays.fill(this.weekendFlags, false);
        final int weekendCount = this.weekendDays == null ? 0 : this.weekendDays.length;
        for (int i = 0; i < weekendCount; i++) {
            final int weekendFlag = this.weekendDays[i];
            this.weekendFlags[weekendFlag] = true;
        }

        final int todayJulianDay = TimeProviderHolder.provider.getTodayJulianDay();

        // Calculate the first day of the month
        time.set(1, this.month, year);
        time.allDay = true;
        // normalize fills in time.weekDay for the first of the month, which the week alignment
        // below depends on.
        final long millisFirstDayOfMonth = time.normalize(true);
        final int julianFirstDayOfMonth = TimeProviderHolder.provider.getJulianDayOfMillis(millisFirstDayOfMonth);

        // Get the weekday of the first day of the month
        int firstDayWeekDay = time.weekDay;

        // Move the julian first day backwards until the beginning of the week to display a full
        // set of weeks for the month
        int firstDayOfWeekDifference = firstDayWeekDay - this.firstDayOfWeek;
        if (firstDayOfWeekDifference < 0) {
            firstDayOfWeekDifference += 7;
        }
        int firstDayOfWeekMonth = julianFirstDayOfMonth - firstDayOfWeekDifference;

        // Advance the time object four weeks from the first displayed day
        int lastDayJulianDay = firstDayOfWeekMonth + 28;
        time.setJulianDay(lastDayJulianDay);

        // Advance the month to match the current month to find the last week of the month
        // Unless we are in the edit mode
        if (!isInEditMode()) {
            // Whole weeks are added until a week starts in a later month. The year check ends the
            // loop in December, when January's month 0 no longer counts. This gives 4 to 6 rows.
            while (time.month <= this.month && time.year <= this.year) {
                lastDayJulianDay += 7;
                time.setJulianDay(lastDayJulianDay);
            }
        } else {
            // Edit mode always shows 6 weeks (42 days).
            lastDayJulianDay += 7 + 7;
            time.setJulianDay(lastDayJulianDay);
        }
        // Subtract one day to get the last day of the last week of the current month
        lastDayJulianDay--;

        this.julianStartDay = firstDayOfWeekMonth;
        this.julianEndDay = lastDayJulianDay;

        time.setJulianDay(this.julianStartDay);

        int julianDay = firstDayOfWeekMonth;
        while (julianDay <= lastDayJulianDay) {
            time.setJulianDay(julianDay);
            final boolean weekend = this.weekendFlags[time.weekDay];
            final boolean today = julianDay == todayJulianDay;
            // Comparing the month alone is enough, because the grid spans at most six weeks around
            // the month.
            final boolean inCurrentMonth = time.month == this.month;

            final DayCell cell = new DayCell();
            cell.weekend = weekend;
            cell.today = today;
            cell.inCurrentMonth = inCurrentMonth;
            cell.dayOfMonth = time.monthDay;
            cells.add(cell);
            julianDay++;
        }
        this.layoutWeekNumbers();
        // The row count can change between 4 and 6, which changes the AT_MOST height in onMeasure.
        this.requestLayout();
        this.notifyPositionsChanged();
    }

    private void loadAttributes(final Context context, final AttributeSet attrs, final int defaultStyleRes) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (attrs != null) {
            // The numeric indexes are positions in R.styleable.MonthView and must stay in step
            // with it. Defaults are 12sp and 14sp text, 48dp rows and week column, 4dp padding,
            // and 5dp dots with 2dp spacing.
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MonthView, defaultStyleRes, 0);
            try {
                this.weekNumberTextSize = typedArray.getDimension(
                        13,
                        12 * metrics.scaledDensity);
                this.dayTextSize = typedArray.getDimension(
                        9,
                        14 * metrics.scaledDensity);
                this.textColors = typedArray.getColorStateList(
                        0);
                this.textColor = typedArray.getColor(
                        12,
                        Color.DKGRAY);
                this.backgroundDrawable = typedArray.getDrawable(
                        11);
                this.selectorDrawable = typedArray.getDrawable(
                        1);
                this.selectedColor = typedArray.getColor(
                        4,
                        getResources().getColor(R.color.selected_color));
                this.lineColor = typedArray.getColor(
                        3,
                        Color.BLACK);
                this.showGrid = typedArray.getBoolean(
                        5,
                        true);
                this.dayGravity = typedArray.getInt(
                        8,
                        8);
                this.rowHeight = typedArray.getDimension(
                        10,
                        48 * metrics.density);
                this.weekNumberWidth = typedArray.getDimension(
                        14,
                        48 * metrics.density);
                this.cellPadding = typedArray.getDimension(
                        2,
                        4 * metrics.density);
                this.eventDotSize = typedArray.getDimension(
                        6,
                        5 * metrics.density);
                this.eventSpacing = typedArray.getDimension(
                        7,
                        2 * metrics.density);
            } finally {
                typedArray.recycle();
            }
        } else {
            this.weekNumberTextSize = 12 * metrics.scaledDensity;
            this.dayTextSize = 14 * metrics.scaledDensity;
            // The first matching entry wins, so the today entry must stay first. A today cell on a
            // weekend then gets white text.
            this.textColors = new ColorStateList(
                    new int[][]{
                            new int[]{R.attr.state_today},
                            new int[]{R.attr.state_weekend_day},
                            new int[]{R.attr.state_other_month},
                            new int[]{R.attr.state_week_day},
                            new int[0]
                    },
                    new int[]{
                            Color.WHITE,
                            Color.BLACK,
                            Color.BLACK,
                            Color.BLACK,
                            Color.BLACK
                    });
            // Every cell carries weekend_day or week_day, so every cell matches at least one entry
            // even without an empty-state fallback.
            this.selectorDrawable = new StateListDrawable();
            ((StateListDrawable) this.selectorDrawable).addState(
                    new int[]{R.attr.state_today},
                    new ColorDrawable(Color.BLACK));
            ((StateListDrawable) this.selectorDrawable).addState(
                    new int[]{R.attr.state_other_month},
                    new ColorDrawable(Color.DKGRAY));
            ((StateListDrawable) this.selectorDrawable).addState(
                    new int[]{R.attr.state_weekend_day},
                    new ColorDrawable(Color.LTGRAY));
            ((StateListDrawable) this.selectorDrawable).addState(
                    new int[]{R.attr.state_week_day},
                    new ColorDrawable(Color.WHITE));
            this.lineColor = Color.BLACK;
            this.dayGravity = 8;
            this.rowHeight = 48 * metrics.density;
            this.weekNumberWidth = 48 * metrics.density;
            this.eventDotSize = 5 * metrics.density;
            this.eventSpacing = 2 * metrics.density;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Both AT_MOST and EXACTLY take the full offered width. UNSPECIFIED falls back to 100dp in
        // either direction.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED: {
                // The view wants all it could
                width = (int) (100 * getResources().getDisplayMetrics().density);
                break;
            }
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // Height is capped to the grid. For example, 5 rows of 48dp at density 2 give at
                // most 480 px.
                height = Math.min(height, (int) ((cells.size() / 7) * this.rowHeight));
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED: {
                // The view wants all it could
                height = (int) (100 * getResources().getDisplayMetrics().density);
                break;
            }
        }
        this.setMeasuredDimension(width, height);
    }

    /**
     * Sets the typeface to be used for drawing the day text.
     * @param typeface The {@link Typeface} object to be used.
     */
    public void setTypeFace(final Typeface typeface) {
        this.typeface = typeface;
        // layoutWeekNumbers also lays out every day, so both the week numbers and the day numbers
        // pick up the new typeface.
        this.layoutWeekNumbers();
    }

    /**
     * Gets the typeface used for drawing the day text.
     * @return The {@link Typeface} object used, can be null.
     */
    public Typeface getTypeFace() {
        return this.typeface;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(false);

        // Draw all stuff that has to do with cells in this widget
        final int width = getWidth();
        final int height = getHeight();
        final int rows = cells.size() / 7;
        final float totalHeight = Math.min(height, rows * this.rowHeight);
        // The available width is truncated to whole pixels before dividing it among the seven
        // columns.
        final float cellWidth = (int) (width - this.weekNumberWidth) / 7f;
        final float cellHeight = totalHeight / rows;

        // Draw the background of the week numbers
        if (this.backgroundDrawable != null) {
            this.backgroundDrawable.setBounds(0, 0, (int) this.weekNumberWidth, (int) totalHeight);
            this.backgroundDrawable.draw(canvas);
        }

        paint.setColor(this.lineColor);
        if (this.showGrid) {
            // Draw the vertical lines of the grid
            canvas.save();
            canvas.translate(this.weekNumberWidth, 0);
            // Seven lines start at the week-number boundary, one at the left edge of each column.
            // The right border is drawn separately.
            for (int i = 0; i < 7; i++) {
                canvas.drawLine(0, 0, 0, totalHeight, paint);
                canvas.translate(cellWidth, 0f);
            }
            canvas.restore();

            // Draw the right border as well
            canvas.drawLine(width, 0, width, totalHeight, paint);

            // Draw a bar for the header as well
            canvas.drawLine(0, 0, width, 0, paint);

            // Draw all the horizontal lines
            canvas.save();
            canvas.translate(this.weekNumberWidth, 0);
            // Only the rows - 1 lines between rows are drawn here. The top and bottom lines are
            // drawn elsewhere.
            for (int i = 0; i < rows - 1; i++) {
                canvas.translate(0, cellHeight);
                canvas.drawLine(0, 0, width - this.weekNumberWidth, 0, paint);
            }
            canvas.restore();
        }

        // Vertical offset of the event dots, taken from the last drawn day
        float eventOffsetY = 0f;

        // Draw the cell background and date number
        for (int i = 0, dayCount = cells.size(); i < dayCount; i++) {
            getDayRect(i, this.tempRect);
            // Cells outside the clip are skipped. A redraw after invalidateDay therefore only
            // touches the affected cells.
            if (canvas.quickReject(this.tempRect.left, this.tempRect.top, this.tempRect.right, this.tempRect.bottom, Canvas.EdgeType.BW)) {
                continue;
            }
            final DayCell day = cells.get(i);
            canvas.translate(this.tempRect.left, this.tempRect.top);

            // Keep track of the 'center' of the day to display the event circles 'under' the date
            final float dayCenterX = (this.tempRect.width() / 2.0f);
            // All cells share one size, so eventOffsetY is the same for every drawn cell. It stays
            // 0 if every cell was rejected.
            final float dayCenterY = (this.tempRect.height() / 2.0f) - (this.dayTextSize / 2.0f);
            // For example, a 28 px day text gives a selection circle radius of 22 (22.4 rounded).
            final float dayRadius = Math.round((this.dayTextSize * 0.80f));
            eventOffsetY = dayRadius + dayCenterY;

            // Draw the background
            if (selectorDrawable != null) {
                this.selectorDrawable.setState(day.drawableState);
                final boolean selected = ArrayCapacity.contains(day.drawableState, android.R.attr.state_selected);
                // layoutDay always adds a weekday or weekend state, so a selected cell always has
                // more than one state.
                final boolean hasMultipleStates = selected && day.drawableState.length > 1;
                // Draw the selection circle when selected and change the color paint
                if (selected) {
                    paint.setColor(this.selectedColor);
                    canvas.drawCircle(dayCenterX, dayCenterY, dayRadius, paint);
                    if (hasMultipleStates) {
                        // Un-select the drawable so the rest of the states can be drawn with possible circles
                        final int[] oldState = ArrayCapacity.copyStates(day.drawableState);
                        this.selectorDrawable.setState(oldState);

                        // Draw the rest of the states
                        this.selectorDrawable.setBounds(0, 0, (int) this.tempRect.width(), (int) this.tempRect.height());
                        this.selectorDrawable.draw(canvas);
                    }
                } else {
                    // Call the background draw method on the drawable
                    this.selectorDrawable.setBounds(0, 0, (int) this.tempRect.width(), (int) this.tempRect.height());
                    this.selectorDrawable.draw(canvas);
                }

                // Reset the paint
                paint.setColor(this.lineColor);
            }
            // Draw the day number
            int x;
            int y;
            // textLayout is as wide as the column, so x mostly shifts by the padding. The
            // alignment set in layoutDay places the number left, right or centered.
            switch (this.dayGravity) {
                // Top left
                case 1:
                    x = (int) this.cellPadding;
                    y = (int) this.cellPadding;
                    break;
                // Top right
                case 2:
                    x = (int) (cellWidth - day.textLayout.getWidth() - this.cellPadding);
                    y = (int) this.cellPadding;
                    break;
                // Bottom left
                case 4:
                    x = (int) this.cellPadding;
                    y = (int) (cellHeight - day.textLayout.getHeight() - this.cellPadding);
                    break;
                // Centered
                case 22:
                    x = (int) (cellWidth - day.textLayout.getWidth()) / 2;
                    y = (int) (((cellHeight - day.textLayout.getHeight()) / 2f) - (this.dayTextSize / 2f));
                    break;
                // Bottom right
                default:
                    x = (int) (cellWidth - day.textLayout.getWidth() - this.cellPadding);
                    y = (int) (cellHeight - day.textLayout.getHeight() - this.cellPadding);
                    break;
            }

            // Draw the day number at the computed offset
            canvas.translate(x, y);
            day.textLayout.draw(canvas);
            canvas.translate(-x, -y);

            // Restore the initial canvas translate state
            canvas.translate(-this.tempRect.left, -this.tempRect.top);
        }

        final int weekNumberCount = this.weekNumberLayouts == null ? 0 : this.weekNumberLayouts.length;
        // Draw the week number labels
        if (!canvas.quickReject(0, 0, this.weekNumberWidth, totalHeight, Canvas.EdgeType.BW)) {
            canvas.save();
            // Start at the vertical center of the first row
            canvas.translate(0, cellHeight / 2f);
            for (int i = 0; i < weekNumberCount; i++) {
                final Layout weekNumberTextLayout = this.weekNumberLayouts[i];
                // Center the layout around the current canvas position
                canvas.translate(0, weekNumberTextLayout.getHeight() / -2);
                weekNumberTextLayout.draw(canvas);

                // Reset the translation and translate the y axis to the next week number
                canvas.translate(0, weekNumberTextLayout.getHeight() / 2);
                canvas.translate(0, cellHeight);
            }
            canvas.restore();
        }

        paint.setAntiAlias(true);

        // Finally, draw the events over the cells
        float dotSizeRoundedUp = this.eventDotSize;
        float maxDotSpacing = this.eventSpacing;
        int maxEventDotCount = 1;
        int testDotCount = maxEventDotCount + 1;
        // This finds the largest n where n dots plus n + 1 gaps fit the cell width, and is never
        // below 1. For example, dot 10, spacing 4 and width 96: n = 6 needs 88, n = 7 needs 102,
        // so 6 dots fit.
        int testTotalWidth = (int)(testDotCount * dotSizeRoundedUp + (testDotCount + 1) * maxDotSpacing);
        while (testTotalWidth <= (int)cellWidth) {
            testTotalWidth = (int)(++testDotCount * dotSizeRoundedUp + (testDotCount + 1) * maxDotSpacing);
        }
        maxEventDotCount = testDotCount - 1;
        // maxRows caps the dots per day at two rows' worth. With 6 per row, a day shows at most 12
        // events.
        int maxRows = 2 * maxEventDotCount;

        final float spacing = this.eventSpacing;
        final float divider = (this.cellPadding / 2.0f);
        // This is the width of each dot slot. For example, (96 - 4) / 6 gives about 15.3 px per
        // dot.
        final float sizeWithoutSpacing = (cellWidth - spacing) / maxEventDotCount;
        for (int i = 0, eventDaysCount = eventsByDay.size(); i < eventDaysCount; i++) {
            final int day = eventsByDay.keyAt(i);
            getDayRect(day, this.tempRect);
            if (canvas.quickReject(this.tempRect.left, this.tempRect.top, this.tempRect.right, this.tempRect.bottom, Canvas.EdgeType.BW)) {
                continue;
            }
            final List<EventInfo> dayEvents = this.eventsByDay.get(day);
            if (dayEvents != null && dayEvents.size() != 0) {
                final int toDraw = Math.min(dayEvents.size(), maxRows);
                final int column = day % 7;
                final int row = day / 7;
                // Move the y axis to the day, but keep the x axis at the side
                final float y = (row * cellHeight) + (eventOffsetY - divider);
                final float x;
                int j;
                // A single row is centered in the cell. More dots start from the cell's left edge
                // and wrap into a second row.
                if (toDraw <= maxEventDotCount) {
                    final float left = this.weekNumberWidth + (cellWidth * column);
                    // Center the events
                    x = left + (cellWidth / 2f) - (this.cellPadding + sizeWithoutSpacing / 2f * toDraw);
                } else {
                    // Start the events at the left edge of the cell
                    x = this.weekNumberWidth + (cellWidth * column) - this.eventSpacing;
                }
                canvas.translate(x, y);
                for (j = 0; j < toDraw; j++) {
                    final int dx = j % maxEventDotCount;
                    final int dy = j / maxEventDotCount;
                    final float dotCenterX = (dx * sizeWithoutSpacing) + (sizeWithoutSpacing / 2f);
                    float dotCenterY = (dy * this.eventDotSize);
                    if (dy > 0) {
                        dotCenterY += dy * this.eventSpacing;
                    }

                    dotCenterY += (this.eventDotSize / 2f);
                    // Draw the circle, add the left padding to center the individual columns in the day
                    final float newDotCenterX = dotCenterX + this.cellPadding;
                    dotCenterY += this.cellPadding;
                    final EventInfo event = dayEvents.get(j);
                    // The event id is used directly as the ARGB color of the dot.
                    paint.setColor(event.getColor());
                    time.setJulianDay(event.getStartDay());
                    // Events that start in another month, including multi-day events that began
                    // earlier, are drawn grayed.
                    if (time.month != this.month) {
                        paint.setColorFilter(grayFilter);
                    } else {
                        paint.setColorFilter(null);
                    }
                    canvas.translate(newDotCenterX, dotCenterY);
                    canvas.drawCircle(0, 0, this.eventDotSize / 2f, paint);
                    canvas.translate(-newDotCenterX, -dotCenterY);
                }
                // Reset the canvas
                canvas.translate(-x, -y);
            }
        }

        // Reset any previously changed paint states
        paint.setColorFilter(null);
        paint.setColor(this.lineColor);
        // The top and bottom borders are drawn again last so dots cannot cover them.
        canvas.drawLine(0, 0, width, 0, paint);
        canvas.drawLine(0, totalHeight, width, totalHeight, paint);
    }

    /**
     * Only the selected index is saved. It is a cell index, so it is only meaningful for the same
     * month grid.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superInstance = super.onSaveInstanceState();
        final MonthView$InstanceState instanceState = new MonthView$InstanceState();
        instanceState.superState = superInstance;
        instanceState.selectedIndex = this.selectedIndex;
        return instanceState;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof MonthView$InstanceState) {
            final MonthView$InstanceState instanceState = (MonthView$InstanceState) state;
            super.onRestoreInstanceState(instanceState.superState);
            // The index is set without layoutDay, so the highlight appears at the next day layout,
            // such as a rebuild or width change.
            this.selectedIndex = instanceState.selectedIndex;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Sets the listener to invoke when the day positions in the {@link MonthView}
     * have changed.
     * @param listener The {@link com.telnetro.ecal.OnScrollChangedListener} instance to use.
     */
    public void setOnDayPositionsChangedListener(final OnScrollChangedListener listener) {
        this.dayPositionsListener = listener;
        // A new listener is notified right away with the current column positions.
        if (listener != null) {
            notifyPositionsChanged();
        }
    }

    /**
     * Gets the julian start day of the current set of days.
     * @return The julian day describing the starting day of the set of days.
     */
    public int getJulianStartDay() {
        return this.julianStartDay;
    }

    /**
     * Gets the julian end day of the current set of days.
     * @return The julian day describing the ending day of the set of days.
     */
    public int getJulianEndDay() {
        return this.julianEndDay;
    }

    /**
     * Gets the current month.
     * @return An integer describing the current month.
     */
    public int getCurrentMonth() {
        return this.month;
    }

    /**
     * Gets the current year.
     * @return An integer describing the current year.
     */
    public int getCurrentYear() {
        return this.year;
    }
}
