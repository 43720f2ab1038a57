package com.telnetro.ecal;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.telnetro.ecal.util.TimeProviderHolder;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * A view that aligns with the time grid in the week pager.
 * It displays a day label above the column corresponding to it.
 * It uses the longest day label that fits the available space, falling back to shorter ones.
 */
public class SimpleDayHeader extends View implements OnScrollChangedListener {

    private int selectedColor;
    private int normalColor;
    private boolean highlightToday;
    private float textSize;
    private boolean allCaps;
    private Typeface typeface;
    private int dayNameStyle;

    private StaticLayout[] dayLayouts; // The pre-rendered text objects for the day labels
    private TextPaint[] dayPaints; // The paints to render the text, defining appearance
    private String[] dayLabels;
    private int[] dayWidths; // The widths of each day column
    private int startJulianDay, endJulianDay;
    private int leftOffset; // The horizontal offset for the first day so it aligns with the grid.
    private int todayIndex; // The index of the date that's "Today", so it can be shown differently.
    private final Time todayTime; // Used to store the Julian Day's Time. Value is created once to reduce garbage collection.
    private boolean showDayNumbers = true; // Determines whether or not the day of month is drawn.

    SimpleDateFormat dateFormat = new SimpleDateFormat();
    private Date date = new Date();
    private Time weekTime;
    StringBuilder labelBuilder = new StringBuilder();

    public SimpleDayHeader(Context context) {
        super(context);
        todayTime = TimeProviderHolder.provider.getCurrentTime();
        weekTime = TimeProviderHolder.provider.getCurrentTime();
        readAttributes(context, null);
    }

    public SimpleDayHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        todayTime = TimeProviderHolder.provider.getCurrentTime();
        weekTime = TimeProviderHolder.provider.getCurrentTime();
        readAttributes(context, attrs);
    }

    public SimpleDayHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        todayTime = TimeProviderHolder.provider.getCurrentTime();
        weekTime = TimeProviderHolder.provider.getCurrentTime();
        readAttributes(context, attrs);
    }

    /**
     * Attribute indices are 0 text size, 1 normal color, 2 allCaps, 3 dayNameStyle, 4 selected
     * color and 5 highlightToday. The default text size is 12sp, so scaledDensity 2.0 gives 24 px.
     * Without attributes, allCaps stays false and dayNameStyle stays 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.SimpleDayHeader, 0, 0);
            try {
                selectedColor = typedArray.getColor(4,
                        0xBB666666);
                highlightToday = typedArray.getBoolean(5, true);
                normalColor = typedArray.getColor(1,
                        0xBB999999);
                allCaps = typedArray.getBoolean(2, false);
                dayNameStyle = typedArray.getInt(3,
                        2);
                float defaultTextSize =
                        context.getResources().getDisplayMetrics().scaledDensity * 12.0F;
                textSize = typedArray.getDimension(0,
                        defaultTextSize);
            } finally {
                typedArray.recycle();
            }
        } else {
            selectedColor = 0xBB666666;
            normalColor = 0xBB999999;
            highlightToday = true;
            textSize = context.getResources().getDisplayMetrics().scaledDensity * 12.0F;
        }
    }

    /**
     * Does nothing until both widths and labels exist and there is at least one column. The arrays
     * are reused while the column count is unchanged. Paints are made again on every call, so
     * changes to size, color, typeface or today take effect.
     */
    private void rebuildLayouts() {
        if (dayWidths == null || dayLabels == null) {
            return;
        }
        final int columnCount = dayWidths.length;
        if (columnCount == 0) {
            return;
        }

        // Do we need to create new paints and layouts?
        if (dayLayouts == null || dayLayouts.length != columnCount) {
            dayPaints = new TextPaint[columnCount];
            dayLayouts = new StaticLayout[columnCount];
        }

        // Prepare each individual Paint to render a different color.
        for (int i = 0; i < columnCount; ++i) {
            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);
            // Today gets selectedColor only when highlightToday is set.
            boolean selected = i == todayIndex && highlightToday;
            textPaint.setColor(selected ? selectedColor : normalColor);
            if (typeface != null) {
                textPaint.setTypeface(typeface);
            }
            dayPaints[i] = textPaint;
        }

        // Start with the most ideal day of week label text representation, and fall
        // back to shorter variants if it doesn't match the available width.
        if (!buildLabels(3, showDayNumbers, false)) {
            if (!buildLabels(2, showDayNumbers, false)) {
                if (!buildLabels(1, showDayNumbers, false)) {
                    if (!buildLabels(0, showDayNumbers, false)) {
                        // At this point, just show the numbers.
                        buildLabels(4, showDayNumbers, true);
                    }
                }
            }
        }

        for (int i = 0; i < columnCount; ++i) {
            TextPaint textPaint = dayPaints[i];
            String label = dayLabels[i];
            int width = dayWidths[i];
            // Each layout is as wide as its column and centered in it, so a label that did not fit
            // wraps.
            StaticLayout staticLayout = new StaticLayout(label, textPaint, width,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            dayLayouts[i] = staticLayout;
        }

        // Make sure the layout is updated with the new sizes.
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        if (this.typeface != typeface) {
            this.typeface = typeface;
            rebuildLayouts();
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildLayouts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = getPaddingTop() + getPaddingBottom();
        int desiredWidth = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                desiredWidth = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                // When no width is given, the view uses 320dp.
                desiredWidth = (int) (320 * getContext().getResources().getDisplayMetrics().density);
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                desiredHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                // The height is the padding plus the tallest label layout. Before any layouts
                // exist it falls back to 20dp.
                if (dayLayouts != null && dayLayouts.length != 0) {
                    int maxLayoutHeight = 0;
                    for (int dayLayout = 0, dayLayoutsLength = dayLayouts.length;
                         dayLayout < dayLayoutsLength; dayLayout++) {
                        StaticLayout layout1 = dayLayouts[dayLayout];
                        maxLayoutHeight = Math.max(maxLayoutHeight, layout1.getHeight());
                    }
                    desiredHeight += maxLayoutHeight;
                } else {
                    desiredHeight += 20
                            * getContext().getResources().getDisplayMetrics().density;
                }
        }
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /*
    Builds the labels that appear above the columns for each day.
    It takes the available width into account, and returns false if drawing
    fails at this level of detail.
     */
    private boolean buildLabels(
            int dayNameStyle,
            boolean showDayNumbers,
            boolean ignoreWidths) {
        // dayWidths must be set and dayPaints must hold one paint per column. The method returns
        // at the first label that is too wide, leaving later labels from the previous attempt. The
        // caller then retries every column with a shorter style.
        final int columnCount = dayWidths.length;
        if (dayLabels == null || dayLabels.length != columnCount) {
            dayLabels = new String[columnCount];
        }
        // Let's build the label for each day.
        for (int i = 0; i < columnCount; ++i) {
            final int day = startJulianDay + i;
            labelBuilder.setLength(0);
            todayTime.setJulianDay(day);
            int dayOfWeek = todayTime.weekDay;

            int weekDay;
            // Maps Time weekdays, which run 0 to 6, to Calendar weekdays, which run 1 to 7.
            switch (dayOfWeek) {
                case Time.SUNDAY:
                    weekDay = Calendar.SUNDAY;
                    break;
                case Time.MONDAY:
                    weekDay = Calendar.MONDAY;
                    break;
                case Time.TUESDAY:
                    weekDay = Calendar.TUESDAY;
                    break;
                case Time.WEDNESDAY:
                    weekDay = Calendar.WEDNESDAY;
                    break;
                case Time.THURSDAY:
                    weekDay = Calendar.THURSDAY;
                    break;
                case Time.FRIDAY:
                    weekDay = Calendar.FRIDAY;
                    break;
                case Time.SATURDAY:
                    weekDay = Calendar.SATURDAY;
                    break;
                default:
                    weekDay = -1;
                    break;
            }

            // Style 4 shows no day name at all.
            if (dayNameStyle != 4) {
                weekTime.weekDay = weekDay;
                // The day name shown is formatted from todayTime's own millis.
                long millis = todayTime.toMillis(false);
                date.setTime(millis);

                String dayText;
                switch (dayNameStyle) {
                    case 0:
                        dateFormat.applyPattern("E");
                        dayText = dateFormat.format(date);
                        break;
                    case 1:
                    case 2:
                        dateFormat.applyPattern("EEE");
                        dayText = dateFormat.format(date);
                        // Style 1 cuts the abbreviated day name off at 2 characters.
                        if (dayNameStyle == 1) {
                            // For example, "Wed" becomes "We".
                            if (dayText.length() > 2) {
                                dayText = dayText.substring(0, 2);
                            }
                        }
                        break;
                    case 3:
                        dateFormat.applyPattern("EEEE");
                        dayText = dateFormat.format(date);
                        break;
                    default:
                        dayText = "";
                        break;
                }

                if (allCaps) {
                    dayText = dayText.toUpperCase();
                }
                labelBuilder.append(dayText);

                if (showDayNumbers) {
                    labelBuilder.append(" ");
                }
            }

            if (showDayNumbers) {
                // Produces labels such as "WED 23".
                labelBuilder.append(todayTime.monthDay);
            }

            String label = labelBuilder.toString();
            dayLabels[i] = label;
            TextPaint paint = dayPaints[i];
            float labelTextWidth = paint.measureText(label, 0, label.length());

            // ignoreWidths lets the last style pass even when a label is too wide.
            if (labelTextWidth > dayWidths[i] && !ignoreWidths) {
                // There wasn't enough room to show the day label,
                // we'll try a shorter variant to see if it can fit.
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onRangeChanged(int startJulianDay, int endJulianDay, int todayIndex,
                                     int columnLeftOffset, int[] widthsArray) {
        // Only the first width is checked for a negative value. A null widthsArray clears the
        // widths.
        if (widthsArray != null && widthsArray.length > 0) {
            if (widthsArray[0] < 0) {
                throw new RuntimeException("widths can't be less than 0");
            }
        }
        if (widthsArray == null) {
            dayWidths = null;
        } else if (!Arrays.equals(widthsArray, this.dayWidths)) {
            if (dayWidths == null || widthsArray.length != dayWidths.length) {
                dayWidths = new int[widthsArray.length];
            }
            // The widths are copied, so later changes to the caller's array do not reach this
            // view.
            System.arraycopy(widthsArray, 0, dayWidths, 0, widthsArray.length);
            rebuildLayouts();
            requestLayout();
        }

        int oldColumnCount = this.endJulianDay - this.startJulianDay;
        int newColumnCount = endJulianDay - startJulianDay;
        if (newColumnCount != oldColumnCount) {
            // Redraw the text on a different position on screen.
            requestLayout();
        }

        if (startJulianDay != this.startJulianDay || endJulianDay != this.endJulianDay
                || columnLeftOffset != this.leftOffset || this.todayIndex != todayIndex) {
            this.startJulianDay = startJulianDay;
            this.endJulianDay = endJulianDay;
            this.leftOffset = columnLeftOffset;
            this.todayIndex = todayIndex;
            invalidate();

            // Set up a new text arrays for the day labels.
            int newCount = endJulianDay - startJulianDay + 1;
            if (dayLabels == null || dayLabels.length != newCount) {
                dayLabels = new String[newCount];
            }

            // Rebuild the layouts now, so onDraw only has to draw them.
            rebuildLayouts();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sample labels and widths for the layout preview. For example, width 1080 at density 3
        // gives a 144 px offset and columns of 133 px each.
        if (isInEditMode()) {
            if (todayIndex == -1) {
                todayIndex = 3;
            }
            if (dayLabels == null) {
                dayLabels = new String[]{"MON 21", "TUE 22", "WED 23", "THU 24", "FRI 25", "SAT 26", "SUN 27"};
            }
            if (dayWidths == null) {
                dayWidths = new int[7];
                leftOffset = (int) (48*getResources().getDisplayMetrics().density);
                int w = (getWidth() - leftOffset) / dayLabels.length;
                Arrays.fill(dayWidths, w);
            }
            rebuildLayouts();
        }
        if (dayLabels == null || dayWidths == null || dayLayouts == null) {
            return;
        }
        canvas.save();

        final int childCount = Math.min(dayLabels.length, Math.min(dayWidths.length, dayLayouts.length));
        // leftOffset lines the first label up with the first grid column.
        canvas.translate(leftOffset, getPaddingTop());

        // Walks as many columns as the shortest of dayLabels, dayWidths and dayLayouts holds.
        for (int i = 0; i < childCount; ++i) {
            int w = dayWidths[i];
            StaticLayout layout = dayLayouts[i];
            layout.draw(canvas);
            canvas.translate(w, 0);
        }
        canvas.restore();

    }

    /*
    Determines if the actual days of month are displayed in each cell's label.
     */
    public void setShowDayNumbers(boolean showDayNumbers) {
        if (this.showDayNumbers != showDayNumbers) {
            this.showDayNumbers = showDayNumbers;
            rebuildLayouts();
        }
    }

    public int getStartJulianDay() {
        return startJulianDay;
    }

    public int getEndJulianDay() {
        return endJulianDay;
    }

    public int getDayCount() {
        return dayWidths == null ? 0 : dayWidths.length;
    }

    public int[] getDayWidths() {
        return dayWidths;
    }

    public int getDayOffset() {
        return leftOffset;
    }
}
