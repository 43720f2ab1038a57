package com.telnetro.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telnetro.date.DateUtils2;
import com.telnetro.ecal.AttributeIds;
import com.telnetro.ecal.CalendarEvent;
import com.telnetro.ecal.R;
import com.telnetro.util.StateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * A view that shows a month's days in a grid.
 */
public class MonthView extends View {

    /************************************************************************
     * Fields
     ***********************************************************************/

    // layout related properties
    float weekNumberTextSize;
    float dayTextSize;
    ColorStateList dayTextColors;
    Drawable cellBackground;
    int gridColor;
    int weekNumberColor;
    int eventPosition;
    float cellHeight;

    /**
     * Receives callbacks when a day is tapped.
     */
    OnDayTappedListener onDayTappedListener;
    /**
     * A tap is only a tap if you tap &lt;= {@link #touchSlop} pixels from the tap-down point.
     */
    int touchSlop;
    float downX, downY;
    boolean touching;

    /**
     * The start day of the week, in the numbering of {@link Time#weekDay}.
     */
    private int firstDayOfWeek;
    /**
     * The month and year being displayed at this moment in time.
     */
    public int currentMonth;
    public int currentYear;
    private int[] weekendDays;

    /**
     * All days shown in the grid.
     */
    private List<DayCell> days = new ArrayList<>();
    private int selectedIndex = -1;
    /**
     * Index of the day that was tapped at action_down.
     */
    private int pressedIndex = -1;
    public SparseArray<List<CalendarEvent>> eventsByDay = new SparseArray<>();
    private float eventPadding;
    public int julianStartDay;
    private int julianEndDay;
    private Layout[] weekNumberLayouts;
    private Typeface typeface;
    float weekNumberColumnWidth;
    private float eventDotSize;
    private float eventDotGap;
    private GestureDetectorCompat gestureDetector;

    /************************************************************************
     * Constructors
     ***********************************************************************/

    public MonthView(Context context) {
        super(context);
        init(context);
        loadAttributes(context, null, 0);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        loadAttributes(context, attrs, 0);
    }

    public MonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        loadAttributes(context, attrs, defStyle);
    }

    private void init(Context context) {
        firstDayOfWeek = DateUtils2.toTimeWeekDay(Calendar.getInstance().getFirstDayOfWeek());

        // Edit mode gets a sample grid of the current month with Saturday and Sunday as the
        // weekend. Outside edit mode, days stays empty until rebuildDays is called. This runs
        // before loadAttributes, so the sizes are still 0 here. The layouts are rebuilt with the
        // loaded values once onSizeChanged reports a width.
        if (isInEditMode()) {
            weekendDays = new int[]{Time.SATURDAY, Time.SUNDAY};
            // time is assigned by its field initializer before this constructor body runs, even
            // though it is declared further down.
            time.setToNow();
            currentMonth = time.month;
            currentYear = time.year;

            rebuildDays();
        }

        setClickable(true);

        MonthGestureListener gestureListener = new MonthGestureListener(this);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);

        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();

        setClickable(true);
    }

    /**
     * Should the week start on Saturday, Sunday or perhaps Monday?
     *
     * @param firstDayOfWeek One of {@link Calendar#SUNDAY}, {@link Calendar#MONDAY}, etc.
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        // Takes effect at the next rebuildDays; the current grid is not rebuilt.
        this.firstDayOfWeek = DateUtils2.toTimeWeekDay(firstDayOfWeek);
    }

    /************************************************************************
     * Event handling
     ***********************************************************************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        float x = event.getX();
        float y = event.getY();

        // When the gesture detector consumes an event, the pressed state below is not updated for
        // it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = x;
                downY = y;

                // Gets -1 when the touch lands in the week number column or below the grid.
                setPressedIndex(getDayIndexAt(downX, downY));
                break;

            case MotionEvent.ACTION_MOVE:
                // If the finger moved too far from this view it's not a "touch" anymore

                if (touching) {
                    if (Math.abs(downX - event.getX()) > touchSlop) {
                        setPressedIndex(-1);
                        touching = false;
                        break;
                    }
                    if (Math.abs(downY - event.getY()) > touchSlop) {
                        setPressedIndex(-1);
                        touching = false;
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                setPressedIndex(-1);
                break;
        }

        if (!handled) {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    /**
     * Sets the index of the pressed day, can be -1 to set no pressed index.
     * Triggers partial {@link View#invalidate()} calls.
     */
    private void setPressedIndex(int index) {
        // Both the old and the new cell get a new layout, because the text color depends on
        // state_pressed.
        if (pressedIndex != index) {

            int previouslyPressedIndex = pressedIndex;
            pressedIndex = index;

            if (previouslyPressedIndex != -1) {
                updateCellLayout(previouslyPressedIndex);
                invalidateCell(previouslyPressedIndex);
            }

            if (pressedIndex != -1) {
                updateCellLayout(pressedIndex);
                invalidateCell(pressedIndex);
            }
        }
    }

    /**
     * Returns the index of the day under the given point.
     *
     * @param x The x-coordinate
     * @param y The y-coordinate
     * @return If a day cell is present at the coordinate, the index of the cell is returned. -1 is
     *         returned otherwise.
     */
    final int getDayIndexAt(float x, float y) {
        if (x <= weekNumberColumnWidth) {
            return -1;
        }

        final float cellWidth = (getWidth() - weekNumberColumnWidth) / 7f;

        // Take the position of the x-coordinate relative to the left side of the grid
        x -= weekNumberColumnWidth;

        int result = -1;
        final int dayCount = days.size();
        final int rowCount = dayCount / 7;
        // Rows share the view height when it is less than rows * cellHeight, so cellHeight is only
        // the preferred row height. Example: a 240 px view with 6 rows and cellHeight 48 gives
        // content 240 and rows of 40.
        final float contentHeight = Math.min(getHeight(), cellHeight * rowCount);

        if (y <= contentHeight) {
            // The row height is fractional, matching the height used for drawing
            final int row = (int) (y / (contentHeight / rowCount));
            final int index = (row * 7) + (int) (x / cellWidth);

            if (index < dayCount) {
                result = index;
            }
        }

        return result;
    }

    /**
     * Calculates the rectangle of a day with the given index.
     *
     * @param index The requested cell index
     * @param out   The resulting cell bounds
     * @return True if the bounds have been calculated
     */
    private boolean getCellBounds(int index, RectF out) {
        boolean result;

        if (index == -1) {
            result = false;
        } else {
            final int col = index % 7;
            final int row = index / 7;

            final float cellWidth = (getWidth() - weekNumberColumnWidth) / 7f;
            final int rowCount = days.size() / 7;
            final float contentHeight = Math.min(getHeight(), cellHeight * rowCount);
            // Shadows the cellHeight field with the row height actually used, which is smaller
            // when the view is shorter than rows * cellHeight.
            final float cellHeight = contentHeight / rowCount;

            out.left = col * cellWidth + weekNumberColumnWidth;
            out.top = row * cellHeight;
            // The extra pixel on the right and bottom makes the bounds include the grid lines that
            // this cell shares with its neighbours.
            out.right = out.left + cellWidth + 1;
            out.bottom = out.top + cellHeight + 1;

            result = true;
        }

        return result;
    }

    /**
     * Sets the listener for a {@link OnDayTappedListener}.
     */
    public void setOnDayTappedListener(OnDayTappedListener listener) {
        onDayTappedListener = listener;
    }

    /**
     * Returns the currently set {@link OnDayTappedListener} or null if none has been set.
     */
    public OnDayTappedListener getOnDayTappedListener() {
        return onDayTappedListener;
    }

    /**
     * Sets the current selected day to match the given date.
     * <p/>
     * A partial {@link #invalidate()} might be triggered on this or the previous day.
     *
     * @param julianDay The day that should be selected.
     * @return True if the day was selected, false otherwise.
     */
    public final boolean selectDayByJulian(int julianDay) {
        boolean result;

        if (julianDay >= julianStartDay && julianDay <= julianEndDay) {
            // Grid indices are offsets from julianStartDay, with one cell per day.
            setSelectedIndex(julianDay - julianStartDay);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Updates the currently selected index, can be -1 to set no selected index.
     * Triggers partial {@link View#invalidate()} calls.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {

            final int previouslySelectedIndex = selectedIndex;
            selectedIndex = index;

            if (previouslySelectedIndex != -1) {
                updateCellLayout(previouslySelectedIndex);
                invalidateCell(previouslySelectedIndex);
            }

            if (index != -1) {
                updateCellLayout(index);
                invalidateCell(index);
            }
        }
    }

    /**
     * Forces a partial invalidation of a single cell.
     *
     * @param index The index of the day to invalidate.
     */
    private void invalidateCell(int index) {
        if (index != -1) {
            final RectF r = cellRect;
            getCellBounds(index, r);
            // The rectangle is widened one pixel left and up, so the grid lines on all four edges
            // are redrawn with the cell. onDraw's quickReject then skips every cell outside this
            // region.
            ViewCompat.postInvalidateOnAnimation(
                    this,
                    (int) r.left - 1,
                    (int) r.top - 1,
                    (int) r.right,
                    (int) r.bottom
            );
        }
    }

    /**
     * Changes the days that should be displayed as weekend days. A typical weekend is
     * {@link Time#SATURDAY} and {@link Time#SUNDAY}, but this can be changed if necessary.
     *
     * @param weekendDays The days that are the weekend days. These MUST be integers ranging from
     *                    {@link Time#SUNDAY} through {@link Time#SATURDAY} (inclusive)
     */
    public void setWeekendDays(int[] weekendDays) {
        this.weekendDays = weekendDays;
        rebuildDays();
    }

    /**
     * Returns the week days that are currently registered as weekend days.
     *
     * @return An array with integers that range from {@link Time#SUNDAY} to
     *         {@link Time#SATURDAY}
     */
    public int[] getWeekendDays() {
        return weekendDays;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Layouts depend only on the width. A height change is picked up by onDraw through
        // getHeight.
        if (w != oldw) {
            buildWeekNumberLayouts();
            notifyPositionsChanged();
        }
    }

    private void notifyPositionsChanged() {
        if (dayPositionsListener != null) {
            // All seven columns report the same whole-pixel width, clamped at 0 before layout. The
            // range passed covers only the grid's first week.
            int w = (int) ((getWidth() - weekNumberColumnWidth) / 7f);

            if (w < 0) {
                w = 0;
            }

            final int[] cellWidths = new int[7];
            Arrays.fill(cellWidths, w);

            dayPositionsListener.onDayPositionsChanged(julianStartDay, julianStartDay + 7, -1, (int) weekNumberColumnWidth, cellWidths);
        }
    }

    /**
     * Rebuilds the layout of every day and builds the week number layouts for each row between
     * {@link #julianStartDay} and {@link #julianEndDay}.
     */
    private void buildWeekNumberLayouts() {
        int dayCount = days.size();
        // Cell layouts depend on the view width, so they are rebuilt together with the week
        // numbers.
        for (int index = 0; index < dayCount; index++) {
            updateCellLayout(index);
        }

        int weekCount = days.size() / 7;
        weekNumberLayouts = new Layout[weekCount];

        TextPaint weekNumberPaint = new TextPaint();
        weekNumberPaint.setAntiAlias(true);
        weekNumberPaint.setColor(weekNumberColor);
        weekNumberPaint.setTextSize(weekNumberTextSize);
        if (typeface != null) {
            weekNumberPaint.setTypeface(typeface);
        }

        time.setJulianDay(julianStartDay);

        int julian = julianStartDay;
        // One layout per row, each showing the week number of the row's first day.
        for (int index = 0; index < weekCount; index++) {
            String text = String.valueOf(time.getWeekNumber());
            weekNumberLayouts[index] = new StaticLayout(
                    text,
                    weekNumberPaint,
                    (int) weekNumberColumnWidth,
                    Alignment.ALIGN_CENTER,
                    1f,
                    0f,
                    false
            );

            julian += 7;
            time.setJulianDay(julian);
        }

        invalidate();
    }

    /**
     * Recomputes a cell's state set and text layout. It must run whenever selection, press state,
     * view width or typeface changes, because the text color comes from the state and the layout
     * width from the view width.
     */
    private void updateCellLayout(int index) {
        final DayCell day = days.get(index);

        final boolean selected = selectedIndex == index;
        final boolean pressed = pressedIndex == index;
        // The state set is rebuilt from scratch on each call. Every cell gets exactly one of
        // state_weekend_day or state_week_day.
        int[] stateSet = new int[0];

        if (selected) {
			stateSet = StateUtils.append(stateSet, android.R.attr.state_selected);
        }
        if (pressed) {
			stateSet = StateUtils.append(stateSet, android.R.attr.state_pressed);
        }
        if (!day.inMonth) {
			stateSet = StateUtils.append(stateSet, R.attr.state_other_month);
        }
        if (day.today) {
			stateSet = StateUtils.append(stateSet, R.attr.state_today);
        }
        if (day.weekend) {
			stateSet = StateUtils.append(stateSet, R.attr.state_weekend_day);
        } else {
			stateSet = StateUtils.append(stateSet, R.attr.state_week_day);
        }

        day.stateSet = stateSet;

        final int textColor = dayTextColors == null
                ? Color.BLACK
                : dayTextColors.getColorForState(stateSet, Color.BLACK);
        final String text = String.valueOf(day.dayOfMonth);

        TextPaint dayPaint = new TextPaint();
        dayPaint.setTextSize(dayTextSize);
        dayPaint.setColor(textColor);
        dayPaint.setAntiAlias(true);
        if (typeface != null) {
            dayPaint.setTypeface(typeface);
        }

        // The width is 0 before the first layout pass, or when the view is narrower than the week
        // number column.
        int width = (int) ((getWidth() - weekNumberColumnWidth) / 7f);
        if (width < 0) {
            width = 0;
        }

        final Alignment alignment;
        // Only positions 1 and 4 put the day number on the left. For the other positions onDraw
        // sets dayLeft to cellWidth - layoutWidth - eventPadding, which is about -eventPadding
        // because the layout spans the cell. The right-aligned text therefore ends eventPadding
        // from the right edge.
        if (eventPosition == 4 || eventPosition == 1) {
            // The day number is drawn at the left side of the cell (bottom left or top left)
            alignment = Alignment.ALIGN_NORMAL;
        } else {
            alignment = Alignment.ALIGN_OPPOSITE;
        }

        day.layout = new StaticLayout(text, dayPaint, width, alignment, 1f, 0f, false);
    }

    /**
     * Sets the events that should be displayed in this view.
     *
     * @param events The events to show
     */
    public void setEvents(List<? extends CalendarEvent> events) {
        // Keys are offsets from julianStartDay as it stands at this call. rebuildDays does not
        // re-key them.
        eventsByDay.clear();

        CalendarEvent event;
        int eventStartDay, eventEndDay, day, idx;
        List<CalendarEvent> currentDayEvents;

        for (int eventIdx = 0, eventCount = events.size(); eventIdx < eventCount; eventIdx++) {
            event = events.get(eventIdx);
            eventStartDay = event.getStartJulianDay();
            eventEndDay = event.getEndJulianDay();

            // Events entirely outside the grid are skipped. A multi-day event is added to every
            // day it covers inside the grid. An event whose end lies before its start is never
            // added, and an event listed twice appears twice.
            if (eventEndDay >= julianStartDay && eventStartDay <= julianEndDay) {
                day = eventStartDay;
                while (day <= eventEndDay) {
                    if (day >= julianStartDay && day <= julianEndDay) {
                        idx = day - julianStartDay;
                        currentDayEvents = eventsByDay.get(idx);

                        if (currentDayEvents == null) {
                            currentDayEvents = new ArrayList<>();
                            eventsByDay.put(idx, currentDayEvents);
                        }
                        currentDayEvents.add(event);
                    }
                    day++;
                }
            }
        }

        invalidate();
    }

    /**
     * A temporary Time variable.
     */
    private Time time = new Time();
    private boolean[] weekendFlags = new boolean[7];

    /**
     * Rebuilds the {@link #days} structure and repositions all days.
     */
    public final void rebuildDays() {
        days.clear();
        Arrays.fill(weekendFlags, false);

        int arrayLength = weekendDays == null ? 0 : weekendDays.length;
        for (int idx = 0; idx < arrayLength; idx++) {
            int weekendDay = weekendDays[idx];
            // weekendFlags is indexed by Time.weekDay, so every weekend day must be 0 to 6 or this
            // throws.
            weekendFlags[weekendDay] = true;
        }

        final int selectedJulianDay = DateUtils2.getTodayJulianDay();
        boolean isSelectedDay, isInMonth, isWeekend;

        // Set the time to the first day of the month and normalize that time so the
        // weekday is also set accordingly
        time.set(1, currentMonth, currentYear);
        time.allDay = true;

        // The julian day of the first of this month.
        julianStartDay = DateUtils2.getJulianDay(time.normalize(true));
        DayCell dayCell;

        // The number of columns between the first day of the week and the first of the month
        int offset = time.weekDay - firstDayOfWeek;
        if (offset < 0) {
            offset += 7;
        }

        julianStartDay -= offset;

        // Now we have the first column of our grid. Start with 4 rows of seven cells.
        int endJulianDay = julianStartDay + 28;

        // Add a week to the grid as long as the end of the grid is not past the current month
        time.setJulianDay(endJulianDay);
        if (!isInEditMode()) {
            // Adds whole weeks until the cell 28 days (then 35, 42) after the grid start falls in
            // a later month or year, so the grid has 4 to 6 rows. Example: a 28-day February
            // starting in the first column keeps 4 rows, and a 31-day month starting in the last
            // column (offset 6) needs 6.
            while (time.month <= currentMonth && time.year <= currentYear) {
                endJulianDay += 7;
                time.setJulianDay(endJulianDay);
            }
        } else {
            endJulianDay += 14;
            time.setJulianDay(endJulianDay);
        }
        // The loop leaves endJulianDay on the first cell past the grid. Stepping back makes
        // julianEndDay inclusive, so the grid always holds a multiple of 7 days.
        endJulianDay--;
        time.setJulianDay(julianStartDay);
        julianEndDay = endJulianDay;

        for (int day = julianStartDay; day <= julianEndDay; day++) {
            // Make sure time.weekDay is correct
            time.setJulianDay(day);

            isWeekend = weekendFlags[time.weekDay];
            // Only the cell for the current date is flagged as today, and no cell is flagged when
            // the grid does not contain that date.
            isSelectedDay = day == selectedJulianDay;
            isInMonth = time.month == currentMonth;

            dayCell = new DayCell();
            dayCell.weekend = isWeekend;
            dayCell.today = isSelectedDay;
            dayCell.inMonth = isInMonth;
            dayCell.dayOfMonth = time.monthDay;

            days.add(dayCell);
        }

        buildWeekNumberLayouts();
        // The row count can change between 4 and 6, which changes the measured height.
        requestLayout();
        notifyPositionsChanged();
    }

    /**
     * Loads the values from a theme or XML file.
     *
     * @param context      The context
     * @param attrs        The XML attributes. May be null
     * @param defStyleAttr The attribute id that contains this view's style
     */
    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    AttributeIds.MonthView,
                    defStyleAttr,
                    0
            );

            try {
                // Text sizes default in sp, through scaledDensity, which follows the user's font
                // scale. The other dimensions default in dp.
                weekNumberTextSize = a.getDimension(10, 12f * dm.scaledDensity);
                dayTextSize = a.getDimension(7, 14f * dm.scaledDensity);

                dayTextColors = a.getColorStateList(0);
                weekNumberColor = a.getColor(9, Color.DKGRAY);
                cellBackground = a.getDrawable(1);
                gridColor = a.getColor(3, Color.BLACK);
                // Any value other than 1, 2 or 4 draws the day number bottom right.
                eventPosition = a.getInt(6, 8);
                cellHeight = a.getDimension(8, 48f * dm.density);
                weekNumberColumnWidth = a.getDimension(11, 48f * dm.density);
                eventPadding = a.getDimension(2, 4f * dm.density);
                eventDotSize = a.getDimension(4, 5f * dm.density);
                eventDotGap = a.getDimension(5, 2 * dm.density);
            } finally {
                a.recycle();
            }
        } else {
            weekNumberTextSize = 12f * dm.scaledDensity;
            dayTextSize = 14f * dm.scaledDensity;
            // ColorStateList and StateListDrawable both use the first entry whose states all
            // match. Putting state_today first makes it win over weekend and other-month styling.
            dayTextColors = new ColorStateList(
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
                    }
            );
            cellBackground = new StateListDrawable();
            ((StateListDrawable) cellBackground).addState(
                    new int[]{R.attr.state_today},
                    new ColorDrawable(Color.BLACK)
            );
            ((StateListDrawable) cellBackground).addState(
                    new int[]{R.attr.state_other_month},
                    new ColorDrawable(Color.DKGRAY)
            );
            ((StateListDrawable) cellBackground).addState(
                    new int[]{R.attr.state_weekend_day},
                    new ColorDrawable(Color.LTGRAY)
            );
            ((StateListDrawable) cellBackground).addState(
                    new int[]{R.attr.state_week_day},
                    new ColorDrawable(Color.WHITE)
            );
            gridColor = Color.BLACK;
            weekNumberColor = Color.DKGRAY;
            eventPosition = 8;
            cellHeight = 48f * dm.density;
            weekNumberColumnWidth = 48f * dm.density;
            // The dot sizes must be set, otherwise the column count in onDraw never stops growing
            eventDotSize = 5f * dm.density;
            eventDotGap = 2 * dm.density;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                width = (int) (100 * getResources().getDisplayMetrics().density);
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // Prefers rows * cellHeight. Example: 6 rows with cellHeight 48dp at density 2 ask
                // for 576 px, or less if the parent offers less.
                height = Math.min(heightSize, (int) ((days.size() / 7) * cellHeight));
                break;

            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                height = (int) (100 * getResources().getDisplayMetrics().density);
                break;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Sets a new {@link Typeface} for this view. Any day and week numbers to be shown will be built
     * with it. If any layouts have already been created they will be rebuild, which could be quite
     * expensive for views with many days.
     *
     * @param typeface The typeface. Can be null to use no specific typeface.
     */
    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        buildWeekNumberLayouts();
    }

    /**
     * Returns the current typeface of this view. Can be null.
     */
    public Typeface getTypeFace() {
        return typeface;
    }

    private RectF cellRect = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(false);

        final int viewWidth = getWidth();
        final float viewHeight = (float) getHeight();
        final int rowCount = days.size() / 7;
        final float contentHeight = Math.min(viewHeight, (float) (cellHeight * rowCount));
        final float cellWidth = (int) (viewWidth - weekNumberColumnWidth) / 7f;

        final int layoutCount = weekNumberLayouts == null ? 0 : weekNumberLayouts.length;
        int cellIndex;
        // As in getCellBounds, this is the drawn row height, not the preferred one.
        float cellHeight = contentHeight / rowCount;
        float cellLeft, cellTop;
        DayCell dayCell;
        Layout dayCellLayout, weekLayout;
        RectF dayRect = tempRect;

        // Draw the grid lines by traversing along it
        canvas.save();
        canvas.translate(weekNumberColumnWidth, 0);

        paint.setColor(gridColor);
        for (int col = 0; col < 7; col++) {
            canvas.drawLine(0, 0, 0, (float) contentHeight, paint);
            canvas.translate(cellWidth, 0);
        }
        canvas.restore();
        canvas.drawLine(viewWidth, 0, viewWidth, contentHeight, paint);

        // The top line spans the full width, including the week number column. The interior row
        // lines start at that column's right edge.
        canvas.drawLine(0, 0, viewWidth, 0, paint);
        canvas.save();
        canvas.translate(weekNumberColumnWidth, 0);
        for (int row = 0; row < (rowCount - 1); row++) {
            canvas.translate(0, cellHeight);
            canvas.drawLine(0, 0, viewWidth - weekNumberColumnWidth, 0, paint);
        }
        canvas.restore();

        // Traverse through each day-cell for this view, drawing anything that intersects
        // with the clip region.
        int dayCount = days.size();
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < 7; col++) {
                cellIndex = row * 7 + col;
                // Cells outside the clip, such as those outside a single-cell invalidate, are
                // skipped. A cell is drawn in full or not at all.
                getCellBounds(cellIndex, dayRect);

                if (canvas.quickReject(
                        dayRect.left, dayRect.top,
                        dayRect.right, dayRect.bottom,
                        Canvas.EdgeType.BW)) {
                    // skip full cells
                    continue;
                }


                dayCell = days.get(cellIndex);

                cellLeft = dayRect.left;
                cellTop = dayRect.top;

                // at this point we can perform translations to ease up calculations
                canvas.translate(cellLeft, cellTop);

                if (cellBackground != null) {
                    cellBackground.setState(dayCell.stateSet);
                    cellBackground.setBounds(0, 0, (int) dayRect.width(), (int) dayRect.height());
                    cellBackground.draw(canvas);
                }

                dayCellLayout = dayCell.layout;
                int layoutWidth = dayCellLayout.getWidth();
                int layoutHeight = dayCellLayout.getHeight();
                int dayLeft, dayTop;

                // 1: top left, 2: top right, 4: bottom left, anything else: bottom right
                switch (eventPosition) {
                    case 4:
                        dayLeft = (int) eventPadding;
                        dayTop = (int) (cellHeight - layoutHeight - eventPadding);
                        break;
                    default:
                        dayLeft = (int) (cellWidth - layoutWidth - eventPadding);
                        dayTop = (int) (cellHeight - layoutHeight - eventPadding);
                        break;
                    case 2:
                        dayLeft = (int) (cellWidth - layoutWidth - eventPadding);
                        dayTop = (int) eventPadding;
                        break;
                    case 1:
                        dayLeft = (int) eventPadding;
                        dayTop = (int) eventPadding;
                        break;
                }

                canvas.translate(dayLeft, dayTop);
                dayCellLayout.draw(canvas);

                // Both translations are undone by hand, so the canvas is back at the origin for
                // the next cell.
                canvas.translate(-dayLeft, -dayTop);
                canvas.translate(-cellLeft, -cellTop);
            }
        }

        if (!canvas.quickReject(
                0, 0,
                weekNumberColumnWidth, contentHeight,
                Canvas.EdgeType.BW)) {
            canvas.save();
            // Starts at the middle of the first row and shifts each layout up by half its height,
            // so the number is centred in its row.
            canvas.translate(0, (float) cellHeight / 2f);
            for (int index = 0; index < layoutCount; index++) {
                weekLayout = weekNumberLayouts[index];
                canvas.translate(0, weekLayout.getHeight() / -2);
                weekLayout.draw(canvas);
                canvas.translate(0, weekLayout.getHeight() / 2);

                canvas.translate(0, cellHeight);
            }
            canvas.restore();
        }

        // Draw the event dots
        paint.setAntiAlias(true);

        int maxColumnCount = (int) cellWidth;
        float eventSize = eventDotSize;
        float eventGap = eventDotGap;
        int columnCount = 1;

        // Add columns while one more still fits; there is always at least one column
        while ((int) ((columnCount + 1) * eventSize + (columnCount + 2) * eventGap) <= maxColumnCount) {
            columnCount++;
        }
        // Each column gets an equal slot of the cell width minus one gap, and dots keep eventSize
        // centred in their slot. Example: cellWidth 100, size 10 and gap 4 give 6 columns, because
        // 7 columns would need 7*10 + 8*4 = 102 > 100. The slots are then (100 - 4) / 6 = 16.
        final float realEventSize = (cellWidth - eventGap) / columnCount;

        int dayIndex;
        float translateX, translateY;
        CalendarEvent event;
        int eventCount = 0;
        List<CalendarEvent> eventsForDay;
        int eventRow, eventColumn;
        float eventLeft, eventTop, cx, cy;
        int eventRowsLimit = 3;

        dayCount = eventsByDay.size();
        for (int day = 0; day < dayCount; day++) {
            dayIndex = eventsByDay.keyAt(day);

            getCellBounds(dayIndex, dayRect);
            if (canvas.quickReject(
                    dayRect.left, dayRect.top,
                    dayRect.right, dayRect.bottom,
                    Canvas.EdgeType.BW)) {
                // skip full cells
                continue;
            }
            eventsForDay = eventsByDay.get(dayIndex);
            if (eventsForDay == null || eventsForDay.isEmpty()) {
                continue;
            }

            eventCount = eventsForDay.size();
            // Support 3 rows by default
            if (eventCount > eventRowsLimit * columnCount) {
                eventCount = eventRowsLimit * columnCount;
            }

            cellLeft = weekNumberColumnWidth + (dayIndex % 7) * cellWidth;
            cellTop = (dayIndex / 7) * cellHeight;

            // Do translations once to ease up calculations
            canvas.translate(cellLeft - eventGap, cellTop);

            for (int event_i = 0; event_i < eventCount; event_i++) {
                eventColumn = event_i % columnCount;
                eventRow = event_i / columnCount;

                eventLeft = eventColumn * realEventSize;
                // Rows step by eventSize plus one eventGap per row, while columns step by the
                // wider slot.
                eventTop = eventRow * eventSize;
                if (eventRow > 0) {
                    eventTop += eventRow * eventGap;
                }

                // Each dot is centred in its slot, inset eventPadding from the cell's top left and
                // shifted left by eventGap through the translation above.
                cx = eventLeft + realEventSize / 2f + eventPadding;
                cy = eventTop + eventSize / 2f + eventPadding;

                event = eventsForDay.get(event_i);

                translateX = cx;
                translateY = cy;
                canvas.translate(translateX, translateY);

                paint.setColor(event.getColor(getContext()));
                canvas.drawCircle(0, 0, eventSize / 2f, paint);

                canvas.translate(-translateX, -translateY);
            }

            canvas.translate(-(cellLeft - eventGap), -cellTop);
        }

        // Draw grid lines over the dots
        paint.setColor(gridColor);

        // Draw the horizontal grid lines
        canvas.drawLine(0, 0, viewWidth, 0, paint);
        // Draw the bottom line after drawing the dots
        canvas.drawLine(0, contentHeight, viewWidth, contentHeight, paint);
    }

    /**
     * A temporary rectangle.
     */
    private RectF tempRect = new RectF();

    private Paint paint = new Paint();

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        InstanceState state = new InstanceState();
        state.superState = superState;
        // Only the selected index is saved; the month, events and press state are not.
        state.selectedIndex = selectedIndex;

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof InstanceState) {
            InstanceState casted = (InstanceState) state;

            super.onRestoreInstanceState(casted.superState);

            selectedIndex = casted.selectedIndex;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Receives a callback when the day positions change.
     */
    private OnDayPositionsChangedListener dayPositionsListener;

    public void setOnDayPositionsChangedListener(OnDayPositionsChangedListener listener) {
        dayPositionsListener = listener;

        if (listener != null) {
            // Reports the current positions at once, so a new listener starts in sync.
            notifyPositionsChanged();
        }
    }

    /**
     * The julian day of the first day of the grid.
     */
    public int getJulianStartDay() {
        return julianStartDay;
    }

    /**
     * The julian day of the last day of the grid.
     */
    public int getJulianEndDay() {
        return julianEndDay;
    }

    @SuppressWarnings("unused")
    public int getCurrentMonth() {
        return currentMonth;
    }

    @SuppressWarnings("unused")
    public int getCurrentYear() {
        return currentYear;
    }

    /**
     * Instance state parcelable.
     */
    public static class InstanceState implements Parcelable {

        public static final Creator<InstanceState> CREATOR = new InstanceStateCreator();

        Parcelable superState;

        int selectedIndex;

        public InstanceState() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Write and read order must match: the int first, then the super state.
            out.writeInt(selectedIndex);
            out.writeParcelable(superState, 0);
        }

        InstanceState(Parcel in) {
            // Reads in the same order writeToParcel wrote.
            selectedIndex = in.readInt();
            superState = in.readParcelable(null);
        }
    }
}
