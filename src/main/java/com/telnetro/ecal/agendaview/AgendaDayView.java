/*
 * Draws one day cell of an agenda: a date header with optional weather icon and high temperature,
 * then the day's events stacked below, each with a colored bar or an all-day outline. When events
 * run past the cell's height, the rest collapse into a "+n…" row. Every input change goes through
 * scheduleRefresh, which posts message 0 to the handler. handleMessage then rebuilds the header,
 * weather and event layouts and invalidates, so onDraw only paints cached layouts, rectangles and
 * colors. Flags passed to setStates become custom drawable states, and layoutEvents passes them to
 * the event text paint.
 */
package com.telnetro.ecal.agendaview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.icons.WeatherIcons;
import com.telnetro.ecal.weather.DayForecast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own Handler.Callback, so layout work runs later on the looper of the thread that
 * built the view, not inside each setter.
 */
public class AgendaDayView extends View implements Handler.Callback {
    private float columnWidth;
    private int textColor;
    private float textSize;
    private float strokeWidth;
    private int textAppearance;
    private int prefixTextAppearance;
    private float margin;
    private Paint paint;
    private Typeface typeface;
    private float eventSpacing;

    /**
     * Events and eventLayouts share indexes, but eventLayouts can be shorter once the overflow row
     * cuts the list off.
     */
    private final List<EventInfo> events = new ArrayList<>();
    private final List<Layout> eventLayouts = new ArrayList<>();
    /**
     * Both arrays are sized to the event count in layoutEvents; slots after an overflow row stay
     * null or zero and onDraw never reads them.
     */
    private Rect[] eventRects;
    private int[] eventColors;
    /**
     * Reused scratch time that handleMessage moves to julianDay to get the millis for the header
     * date.
     */
    private Time time = TimeProviderHolder.provider.getCurrentTime();

    private Layout headerLayout;
    private Layout weatherLayout;
    private Drawable headerBackground;
    private Handler handler;

    private boolean showLocation;

    private boolean showWeather;
    private int weatherIconId;
    private Drawable weatherIcon;
    private DayForecast weather;
    private int typefaceStyle;

    private String datePattern;
    private int julianDay;

    private static final int[] stateToday = {R.attr.state_today};
    private static final int[] stateWeekDay = {R.attr.state_week_day};
    private static final int[] stateWeekend = {R.attr.state_weekend_day};
    private static final int[] stateOtherMonth = {R.attr.state_other_month};

    /**
     * Package-visible flags that onCreateDrawableState turns into the custom drawable states
     * below.
     */
    boolean isToday;
    boolean isWeekDay;
    boolean isWeekend;
    boolean isOtherMonth;

    public AgendaDayView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public AgendaDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public AgendaDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the only message scheduleRefresh sends; returning false leaves it to the
        // handler's own handling as well.
        if (msg.what == 0) {
            //layout header
            int day = julianDay;
            // Converts the stored Julian day to epoch millis so DateFormat can render it with the
            // pattern resolved in initAttributes.
            time.setJulianDay(day);
            long millis = time.toMillis(false);
            String date = String.valueOf(DateFormat.format(datePattern, millis));

            TextPaint headerPaint = new TextPaint();
            headerPaint.setTextSize(textSize);
            headerPaint.setColor(textColor);
            headerPaint.setAntiAlias(true);
            if (typeface != null) {
                headerPaint.setTypeface(typeface);
            } else {
                headerPaint.setTypeface(Typeface.create(Typeface.DEFAULT, typefaceStyle));
            }

            // Text gets the inner width minus the left column and margin. With width 200, padding
            // 10 each side, margin 8 and column 4, that is 168px.
            int rightSpace = (int) (getWidth() - getPaddingLeft() - getPaddingRight() - margin - columnWidth);
            if (rightSpace < 0) rightSpace = 0;
            // When there is no room, for example before the first measure, nothing is rebuilt and
            // the previous layouts stay in place.
            if (rightSpace != 0) {
                headerLayout = new StaticLayout(date, headerPaint, rightSpace, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

                if (showWeather && weather != null) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    TextPaint weatherPaint = new TextPaint();
                    weatherPaint.setTextSize(textSize);
                    weatherPaint.setColor(textColor);
                    weatherPaint.setAntiAlias(true);

                    String tempText = String.valueOf(weather.tempHigh);
                    if (weatherIcon != null) {
                        // The first of two spaces is a placeholder replaced by the icon through
                        // the span on range 0 to 1; the second separates it from the temperature.
                        sb.append("  ");
                        ImageSpan span = new ImageSpan(weatherIcon);
                        // Sizes the icon to a square of the text size so it matches the line
                        // height of the header font.
                        weatherIcon.setBounds(0, 0, (int) textSize, (int) textSize);
                        sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    sb.append(tempText);
                    sb.append("\u00b0");
                    // Starts after the icon placeholder, if any, so it keeps full size while the
                    // temperature and degree sign shrink to 80%.
                    sb.setSpan(new RelativeSizeSpan(0.8f), weatherIcon != null ? 2 : 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Uses the same width and origin as the date layout but opposite alignment, so
                    // the weather sits at the right edge of the header row.
                    weatherLayout = new StaticLayout(sb, headerPaint, rightSpace, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, false);
                } else {
                    weatherLayout = null;
                }

                int paddingLeft = getPaddingLeft();
                int paddingTop = getPaddingTop();
                int height = getHeight();
                int width = getWidth();
                int numEvents = events.size();
                if (numEvents > 0) {
                    int textRight = (int) (width - paddingLeft - getPaddingRight() - margin - columnWidth);
                    if (textRight < 0) textRight = 0;
                    int layoutWidth = textRight;
                    float textTop = 0;
                    // Available event height is the full inner height; layoutEvents itself adds
                    // the header and padding offsets to its running top.
                    float textBottom = height - paddingTop - getPaddingBottom();
                    // Must run after headerLayout is set, because layoutEvents reads its height
                    // for the starting offset.
                    layoutEvents(layoutWidth, (int) (textBottom - textTop), numEvents);
                }

                // Requests both layout and redraw because the header height may have changed.
                requestLayout();
                invalidate();
            }
        }
        return false;
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Created before anything else, since update, setTypeface and onSizeChanged can call
        // scheduleRefresh right after construction.
        handler = new Handler(this);
        Context context = getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.AgendaViewCell, defStyle, 0);
            try {
                // Attribute indices follow R.styleable.AgendaViewCell. Defaults are 2dp for the
                // column and 4dp for the margin, so at density 2 they are 4px and 8px.
                columnWidth = a.getDimension(2, dm.density * 2);
                margin = a.getDimension(1, dm.density * 4);
                showLocation = a.getBoolean(6, false);
                // Text appearance resource ids are applied later as TextAppearanceSpans in
                // createTextLayout; 0 means none was set.
                textAppearance = a.getResourceId(4, 0);
                prefixTextAppearance = a.getResourceId(3, 0);
                eventSpacing = a.getDimension(0, 0);
                int headerTextStyle = a.getResourceId(5, 0);
                // Header text size, color, date pattern, weather flag and background are only read
                // when a header style resource is given.
                if (headerTextStyle != 0) {
                    TypedArray a2 = context.obtainStyledAttributes(headerTextStyle, R.styleable.AgendaViewHeaderStyle);
                    datePattern = a2.getString(4);
                    showWeather = a2.getBoolean(5, false);
                    headerBackground = a2.getDrawable(3);
                    textSize = a2.getDimension(0, 12 * dm.scaledDensity);
                    textColor = a2.getColor(2, Color.DKGRAY);
                    typefaceStyle = a2.getInt(1, Typeface.NORMAL);
                    a2.recycle();
                    // A null pattern falls back to the day-of-month skeleton "d".
                    if(datePattern == null) {
                        datePattern = "d";
                    }
                    // On API 18 and later the skeleton is turned into the best pattern for the
                    // default locale, adding separators or field order as the locale requires.
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), datePattern);
                    }
                }
            } finally {
                a.recycle();
            }
        } else {
            // Without attributes the header uses 12sp dark gray text; at scaledDensity 2 that is
            // 24px.
            textSize = 12 * dm.scaledDensity;
            textColor = Color.DKGRAY;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // All-day outlines are drawn one density-independent pixel wide.
        strokeWidth = 1 * metrics.density;
    }

    /**
     * Takes a new Julian day and forecast; schedules a rebuild only when the day or the resolved
     * icon resource changes.
     */
    public final void update(int day, DayForecast forecast) {
        boolean updated = false;
        if (julianDay != day) {
            julianDay = day;
            updated = true;
        }
        int newWeatherIconId = 0;
        // The icon id stays 0 when weather is disabled or no forecast is given, which clears any
        // current icon below.
        if (showWeather && forecast != null) {
            newWeatherIconId = WeatherIcons.getWeatherIconRes(forecast.conditionCode, false);
        }
        weather = forecast;
        if (newWeatherIconId != weatherIconId) {
            weatherIconId = newWeatherIconId;
            if(weatherIcon != null) {
                // Detaches the old drawable so it no longer invalidates this view after being
                // replaced.
                weatherIcon.setCallback(null);
            }
            if(weatherIconId != 0) {
                weatherIcon = getResources().getDrawable(weatherIconId);
                weatherIcon.setCallback(this);
            } else {
                weatherIcon = null;
            }
            updated = true;
        }
        if (updated) {
            scheduleRefresh();
        }
    }

    public void setTypeface(Typeface tf) {
        if (typeface != tf) {
            typeface = tf;
            scheduleRefresh();
        }
    }

    public final void setStates(boolean isToday, boolean isWeekDay, boolean isWeekend, boolean isOtherMonth) {
        // Refreshes drawable state only on a real change, which avoids needless state rebuilds
        // during list recycling.
        if (this.isToday != isToday || this.isWeekDay != isWeekDay || this.isWeekend != isWeekend || this.isOtherMonth != isOtherMonth) {
            this.isToday = isToday;
            this.isWeekDay = isWeekDay;
            this.isWeekend = isWeekend;
            this.isOtherMonth = isOtherMonth;
            refreshDrawableState();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout widths depend on the view size, so every resize rebuilds them.
        scheduleRefresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int height = getHeight();
        int width = getWidth();

        super.onDraw(canvas);

        // The paint is created lazily once and reused; its color, style and alpha are reset for
        // each event below.
        if (paint == null) {
            paint = new Paint();
        }
        canvas.save();
        canvas.translate(paddingLeft, paddingTop);
        if (headerLayout != null) {
            if(headerBackground != null) {
                // The background is placed in unpadded view coordinates, spanning the full width
                // and the header height plus top padding on both sides of it.
                canvas.translate(-paddingLeft, -paddingTop);
                headerBackground.setBounds(0, 0, width -1, headerLayout.getHeight() + paddingTop + paddingTop - 1);
                headerBackground.draw(canvas);
                canvas.translate(paddingLeft, paddingTop);
            }
            headerLayout.draw(canvas);
            if(weatherLayout != null) {
                weatherLayout.draw(canvas);
            }
            // Moves below the header by the same amount layoutEvents adds to its starting top, so
            // the drawing matches the measured fit.
            canvas.translate(0, paddingTop + headerLayout.getHeight() + eventSpacing / 2);
        }

        final int size = eventLayouts.size();

        float eventTextLeft = margin + columnWidth;
        for (int i = 0; i < size; i++) {
            // Stops if events changed size since the last layout pass, since eventLayouts is only
            // rebuilt on the next message.
            if(events.size() <= i) {
                break;
            }
            Layout eventLayout = eventLayouts.get(i);
            EventInfo event = events.get(i);
            paint.setColor(eventColors[i]);
            // Timed events get a colored bar in the left column. All-day events get a full-width
            // outline plus a translucent fill in the same color; the "+n" row gets neither.
            if (!event.isAllDay()) {
                canvas.drawRect(eventRects[i], paint);
            } else if (eventColors[i] != Color.TRANSPARENT) {
                // The all-day box spans the whole view width one pixel in from each side, and
                // extends half the event spacing above and below the text.
                final int rleft = -paddingLeft + 1;
                final int rtop = (int) (0 - eventSpacing / 2);
                int rright = width - paddingLeft - 1;
                final int rbottom = (int) (eventLayout.getHeight() + eventSpacing / 2);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rleft, rtop, rright, rbottom, paint);
                // Fill alpha 100 of 255 makes the fill translucent; the next iteration's setColor
                // restores the alpha from the event color.
                paint.setAlpha(100);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rleft, rtop, rright, rbottom, paint);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            // Event text starts after the margin and color column, then the origin returns to the
            // left and moves down by the row height plus spacing.
            canvas.translate(eventTextLeft, 0);
            eventLayout.draw(canvas);
            canvas.translate(-eventTextLeft, eventLayout.getHeight());
            canvas.translate(0, eventSpacing);
        }

        canvas.restore();
    }

    private Layout createEventLayout(Context context, EventInfo event, TextPaint paint, int rightSpace) {
        // The start time is shown as a styled prefix only for timed events with the location
        // option on.
        CharSequence location = showLocation && !event.isAllDay() ? EventUtils.formatStartTime(context, event) : null;
        return createTextLayout(location, EventUtils.getTitleOrPlaceholder(context, event.getEventTitle()), paint, rightSpace, Layout.Alignment.ALIGN_NORMAL);
    }

    private static TextPaint resolvePaint(EventInfo event, TextPaint basePaint, TextPaint strikethroughPaint) {
        boolean isDeclined = event.isDeclined();
        // The strike-through paint is copied from the base paint on first need and then reused for
        // each later declined event in the same pass.
        if(isDeclined && strikethroughPaint == null) {
            strikethroughPaint = new TextPaint(basePaint);
            strikethroughPaint.setFlags(basePaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Copies the drawable state so TextAppearanceSpans still resolve state-dependent
            // colors on the strike-through paint.
            strikethroughPaint.drawableState = basePaint.drawableState;
        }
        return isDeclined ? strikethroughPaint : basePaint;
    }

    private void layoutEvents(int rightSpace, int totalEventHeight, int numEvents) {
        final int[] stateSet = getDrawableState();
        eventRects = new Rect[numEvents];
        eventColors = new int[numEvents];
        eventLayouts.clear();
        // The running top includes top padding, header height, top padding again and half the
        // spacing, matching the offsets onDraw applies.
        int top = (int) (getPaddingTop() + (getPaddingTop() + headerLayout.getHeight()) + eventSpacing / 2);

        Context context = getContext();
        TextPaint paint = new TextPaint();
        paint.drawableState = stateSet;
        paint.setAntiAlias(true);
        if (this.typeface != null) {
            paint.setTypeface(this.typeface);
        }
        TextPaint strikethroughPaint = null;
        Layout nextLayout = null;
        // Each pass builds the next event's layout ahead of time to check whether it still fits,
        // and reuses it on the next pass instead of building it again.
        for (int i = 0; i < numEvents; i++) {
            boolean isLastEvent = i == numEvents - 1;
            Layout layout;
            if(nextLayout == null) {
                EventInfo event = events.get(i);
                eventColors[i] = event.getColor();
                TextPaint resolvedPaint = resolvePaint(event, paint, strikethroughPaint);
                if(resolvedPaint != paint) {
                    strikethroughPaint = resolvedPaint;
                }
                layout = createEventLayout(context, event, resolvedPaint, rightSpace);
            } else {
                layout = nextLayout;
            }
            top += layout.getHeight();
            top += eventSpacing;
            if(!isLastEvent) {
                EventInfo nextEvent = events.get(i + 1);
                eventColors[i + 1] = nextEvent.getColor();
                TextPaint resolvedPaint = resolvePaint(nextEvent, paint, strikethroughPaint);
                if(resolvedPaint != paint) {
                    strikethroughPaint = resolvedPaint;
                }
                nextLayout = createEventLayout(context, nextEvent, resolvedPaint, rightSpace);
                // If the next row would overflow, row i itself is replaced. With 5 events and
                // overflow found at i = 2, row 2 shows "+3…" for events 2, 3 and 4 and the loop
                // returns.
                if(top + nextLayout.getHeight() > totalEventHeight) {
                    // not enough room: show how many events remain instead
                    Layout overflowLayout = createTextLayout(null, "+" + (numEvents - i) + "\u2026", paint, rightSpace, Layout.Alignment.ALIGN_OPPOSITE);
                    setEventRect(i, overflowLayout);
                    // A transparent color keeps onDraw from outlining or filling the overflow row
                    // even when the event at that index is all-day.
                    eventColors[i] = Color.TRANSPARENT;
                    eventLayouts.add(overflowLayout);
                    return;
                }
            } else {
                // For the last event there is nothing to look ahead to, so the check is skipped
                // and the row is always added.
                nextLayout = layout;
            }
            setEventRect(i, layout);
            eventLayouts.add(layout);
        }
    }

    private Layout createTextLayout(CharSequence prefix, CharSequence text, TextPaint paint, int width, Layout.Alignment alignment) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        if(prefix != null) {
            spannable.append(prefix).append(" ");
            // The prefix and its trailing space get the prefix appearance; the title gets the main
            // appearance from its own offset on.
            spannable.setSpan(new TextAppearanceSpan(getContext(), prefixTextAppearance), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int offset = spannable.length();
        spannable.append(text);
        spannable.setSpan(new TextAppearanceSpan(getContext(), textAppearance), offset, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Text that fits one simple line uses the cheaper BoringLayout; non-null metrics mean the
        // text qualifies.
        BoringLayout.Metrics boring = BoringLayout.isBoring(spannable, paint);
        Layout layout;
        if (boring != null) {
            layout = new BoringLayout(spannable, paint, width, alignment, 1, 0, boring, true);
        } else if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            // Left-aligned text is measured against a very wide outer width and ellipsized at the
            // real width, so long titles end with an ellipsis.
            layout = new StaticLayout(spannable, 0, spannable.length(), paint, 32767, alignment, 1, 0, true, TextUtils.TruncateAt.END, width);
        } else {
            // Other alignments, used for the overflow row, wrap normally within the given width.
            layout = new StaticLayout(spannable, 0, spannable.length(), paint, width, alignment, 1, 0, true);
        }
        return layout;
    }

    private void setEventRect(int eventIndex, Layout layout) {
        int top = (int) margin;
        // The bar is inset by margin at top and bottom. A 40px row with margin 8 gives a bar from
        // 8 to 32, column width wide.
        int bottom = (int) (layout.getHeight() - margin - margin) + top;
        eventRects[eventIndex] = new Rect(0, top, (int) columnWidth, bottom);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Counts the active flags so the parent reserves exactly enough extra slots for the merges
        // below.
        int count = 0;
        if(isToday) count++;
        if(isWeekDay) count++;
        if(isWeekend) count++;
        if(isOtherMonth) count++;
        final int[] drawableState = super.onCreateDrawableState(extraSpace + count);
        if (isToday) {
            mergeDrawableStates(drawableState, stateToday);
        }
        if (isWeekDay) {
            mergeDrawableStates(drawableState, stateWeekDay);
        }
        if (isWeekend) {
            mergeDrawableStates(drawableState, stateWeekend);
        }
        if (isOtherMonth) {
            mergeDrawableStates(drawableState, stateOtherMonth);
        }
        return drawableState;
    }

    @Override
    public void setSelected(boolean selected) {
        // Compared before the super call, because afterwards isSelected already reports the new
        // value.
        boolean shouldRefresh = selected != isSelected();
        super.setSelected(selected);
        if(shouldRefresh) {
            refreshDrawableState();
            // Selection changes drawable state, which the event text paint captures at layout
            // time, so the layouts are rebuilt.
            scheduleRefresh();
        }
    }

    /**
     * Copies the given list into the view's own list; null clears all events.
     */
    public void setEvents(List<EventInfo> newEvents) {
        events.clear();
        if (newEvents != null) {
            events.addAll(newEvents);
        }
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Dropping any pending message first merges a burst of changes into a single rebuild.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }
}
