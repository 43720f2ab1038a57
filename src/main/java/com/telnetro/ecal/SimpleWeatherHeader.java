/*
 * Shows a row of one-day weather cells kept aligned with the calendar grid's visible day range.
 * While attached it listens for weather changes, posts midnightRefresher to run just after
 * midnight and starts a HeaderLoadTask2 for the forecasts. The grid reports its range, column
 * widths and left offset through onRangeChanged, which stores them, moves this view by the offset,
 * sizes the children to one per day and rebinds. bindForecasts then fills each cell from the
 * forecasts map by day number and hides the header when no day has data.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.DayForecast;
import com.telnetro.ecal.weather.WeatherChangeListener;
import com.telnetro.ecal.weather.WeatherChangeNotifier;

import java.util.Arrays;
import java.util.TimeZone;

public class SimpleWeatherHeader extends LinearLayout implements OnScrollChangedListener, WeatherChangeListener {

	/**
	 * First and last grid day numbers shown; both are 0 until the first onRangeChanged that
	 * reports a change.
	 */
	private int startDay;
	private int endDay;
	private int leftMargin;
	/**
	 * Private copy of the grid's column widths, kept so the next onRangeChanged can compare by
	 * content.
	 */
	private int[] widths;
	/**
	 * Forecasts keyed by the same day numbers as startDay; null is treated as no data for every
	 * day.
	 */
	SparseArray<DayForecast> forecasts;
	private Handler handler;

	public SimpleWeatherHeader(Context context) {
		super(context);
	}

	public SimpleWeatherHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleWeatherHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		WeatherChangeNotifier.getInstance(getContext()).addListener(this);
		// One Handler is reused across attach cycles.
		if ( handler == null ) {
			handler = new Handler();
		}
		// Refresh at midnight
		final String timeZoneId = TimeZone.getDefault().getID();
		Time time = TimeProviderHolder.provider.parseTime(timeZoneId);
		// Any pending refresh is removed first, so re-attaching never leaves two queued.
		handler.removeCallbacks(midnightRefresher);
		time.set(TimeProviderHolder.provider.currentTimeMillis());
		int currentHours = 3600 * time.hour;
		int currentMinutes = 60 * time.minute;
		int currentSeconds = time.second;
		// Seconds left in the day plus one, in milliseconds, so the refresh lands just after
		// midnight. Example: at 23:59:30 the elapsed seconds are 82800 + 3540 + 30 = 86370, giving
		// (86400 - 86370 + 1) * 1000 = 31000 ms; at 00:00:00 it is 86401000 ms, well inside int
		// range.
		int millisUntilMidnight = 1000*(24 * 60 * 60 - (currentHours + currentMinutes + currentSeconds) + 1);
		handler.postDelayed(midnightRefresher, millisUntilMidnight);
		loadForecast();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		WeatherChangeNotifier.getInstance(getContext()).removeListener(this);
		// Unregistering and dropping the pending refresh stop a detached view from being updated;
		// handler was created on attach.
		handler.removeCallbacks(midnightRefresher);
	}

	private final Runnable midnightRefresher = new HeaderRefreshRunnable(this);

	final void loadForecast() {
		// Each call starts a new HeaderLoadTask2 with this header and its context.
		HeaderLoadTask2 task = new HeaderLoadTask2(this, getContext());
		task.execute();
	}

	@Override
	public final void onRangeChanged(int gridStartDay, int gridEndDay, int prependedColumns, int leftMargin, int[] widths) {
		// Only the first width is checked for being negative.
		if (null != widths && widths.length > 0 && widths[0] < 0) {
			throw new RuntimeException("widths can't be less than 0");
		}
		// Arrays.equals compares contents and treats two nulls as equal.
		boolean hasWidthsChanged = !Arrays.equals(widths, this.widths);
		boolean hasChanges = false;

		if (hasWidthsChanged) {
			if(widths == null) {
				this.widths = null;
			} else {
				// The stored array is reallocated only when the length differs and otherwise
				// overwritten in place, so the caller's array is never kept.
				if(this.widths == null || widths.length != this.widths.length) {
					this.widths = new int[widths.length];
				}
				System.arraycopy(widths, 0, this.widths, 0, widths.length);
			}
			// A width change alone only triggers layout; it does not set hasChanges, so forecasts
			// are not rebound for it.
			requestLayout();
		}
		// Request a layout whenever the length of the day range changes, so the border aligns with the grid.
		boolean hasDayRangeChanged = gridEndDay - gridStartDay != this.endDay - this.startDay;
		if(hasDayRangeChanged) requestLayout();
		hasChanges |= hasDayRangeChanged;


		//move self to (negative) left offset so it aligns with the list
		boolean hasLeftMarginChanged = leftMargin != this.leftMargin;
		hasChanges |= hasLeftMarginChanged;

		// Shifting the range without changing its length, e.g. from days 100–106 to days 107–113,
		// is caught here and forces a rebind with the same seven cells.
		hasChanges |= gridStartDay != this.startDay || gridEndDay != this.endDay || hasLeftMarginChanged;

		if(hasLeftMarginChanged) {
			// Assumes the parent is a ViewGroup whose layout params are MarginLayoutParams;
			// updateViewLayout applies the new margin.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
			params.leftMargin = leftMargin;
			((ViewGroup) getParent()).updateViewLayout(this, params);
		}

		if(hasChanges) {
			startDay = gridStartDay;
			endDay = gridEndDay;
			this.leftMargin = leftMargin;
			// Example: startDay 100 and endDay 106 need 7 children.
			ensureChildCount(endDay - startDay + 1);
			bindForecasts();
		}
	}

	final void bindForecasts() {
		boolean setVisible = false;
		// Child i shows day startDay + i, looked up in forecasts by that number.
		for (int i = 0, n = getChildCount(); i < n; i++) {
			final int id = startDay + i;
			final DayForecast forecast = forecasts == null ? null : forecasts.get(id);
			View child = getChildAt(i);
			TextView textView = (TextView) child.findViewById(android.R.id.text1);
			if (forecast == null) {
				// Days without a forecast are cleared, so a reused cell does not keep an older
				// day's text and icon.
				textView.setCompoundDrawables(null, null, null, null);
				textView.setText("");
			} else {
				int conditionCode = forecast.conditionCode;
				int temp = forecast.tempHigh;
				String title = textView.getContext().getString(R.string.temperature_high_unit, temp, "\u00B0");
				// map the forecast condition code to an icon
				int resId = R.drawable.ic_weather_unknown_dark_small;
				switch (conditionCode) {
					case 0:
					case 1:
					case 3:
					case 4:
					case 37:
					case 38:
					case 45:
					case 47:
						resId = R.drawable.ic_weather_thunder_dark_small;
						break;
					case 2:
						resId = R.drawable.ic_weather_twister_dark_small;
						break;
					case 5:
					case 7:
						resId = R.drawable.ic_weather_rain_and_snow_dark_small;
						break;
					case 6:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 17:
					case 35:
					case 39:
					case 40:
						resId = R.drawable.ic_weather_rain_dark_small;
						break;
					case 13:
					case 14:
					case 15:
					case 16:
					case 18:
					case 41:
					case 42:
					case 43:
					case 46:
						resId = R.drawable.ic_weather_snow_dark_small;
						break;
					case 19:
					case 20:
					case 21:
					case 22:
						resId = R.drawable.ic_weather_fog_dark_small;
						break;
					case 23:
					case 24:
						resId = R.drawable.ic_weather_windy_dark_small;
						break;
					case 25:
					case 26:
					case 27:
					case 28:
						resId = R.drawable.ic_weather_clouds_dark_small;
						break;
					case 29:
					case 30:
						resId = R.drawable.ic_weather_cloud_dark_small;
						break;
					case 31:
					case 32:
					case 36:
						resId = R.drawable.ic_weather_sun_dark_small;
						break;
					case 33:
					case 34:
					case 44:
						resId = R.drawable.ic_weather_cloud_sun_dark_small;
						break;
				}

				textView.setText(title);
				// The icon is drawn to the right of the temperature text.
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
				setVisible = true;
			}
		}
		// The header is shown only if at least one cell got a forecast; otherwise it is GONE and
		// takes no space.
		if ( setVisible ) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	private void ensureChildCount(int num) {
		// Surplus cells are removed from the front, index 0.
		while (getChildCount() > num) {
			removeViewAt(0);
		}

		while (num > getChildCount()) {
			// Inflating against this view with attachToRoot false gives the root
			// LinearLayout.LayoutParams, which the cast on the next line needs.
			View root = LayoutInflater.from(getContext()).inflate(R.layout.weekview_day_weather, this, false);
			LayoutParams lp = (LayoutParams) root.getLayoutParams();
			// Weight 1 with width 0 splits the row equally among the cells.
			lp.weight = 1;
			lp.width = 0;
			addView(root);
		}
	}

	@Override
	public final void onWeatherChanged() {
		// Any weather change notification reloads the forecasts.
		loadForecast();
	}
}
