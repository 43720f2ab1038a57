/*
 * Day header in a grid that shows the date and, when a forecast exists, its high temperature and
 * weather icon. updateHeader toggles the weather views on the forecast and applies an optional
 * font. It then switches the background and text colors on a pressed flag. The child views are
 * resolved in onFinishInflate, so updateHeader must be called after inflation.
 */
package com.telnetro.ecal.eventsadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.icons.WeatherIcons;
import com.telnetro.ecal.weather.DayForecast;
import com.telnetro.ecal.weather.WeatherQueries;

public class EventHeaderView extends GridLayout {

	public EventHeaderView(
			final Context context,
			final AttributeSet attrs,
			final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public EventHeaderView(
			final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
	}

	public EventHeaderView(final Context context) {
		super(context);
	}

	TextView dateView;
	TextView temperatureView;
	ImageView weatherIconView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		dateView = (TextView) findViewById(R.id.header_date);
		temperatureView = (TextView) findViewById(R.id.header_temperature);
		weatherIconView = (ImageView) findViewById(R.id.header_weather_icon);
	}

	public final void updateHeader(
			final Typeface font,
			final String day,
			final DayForecast forecast) {
		// Draws the normal, unpressed state.
		updateHeader(font, day, false, forecast);
	}

	public final void updateHeader(
			final Typeface font,
			final String day,
			final boolean pressed,
			final DayForecast forecast) {

		// A null forecast hides both weather views; the date below is still updated.
		if (forecast == null) {
			temperatureView.setVisibility(GONE);
			weatherIconView.setVisibility(GONE);
		} else {
			temperatureView.setVisibility(VISIBLE);
			weatherIconView.setVisibility(VISIBLE);

			// A null font keeps whatever typeface the view already has.
			if (font != null) {
				temperatureView.setTypeface(font);
			}

			temperatureView.setText(WeatherQueries.formatHighTemperature(getContext(), forecast));
			// The pressed flag is passed along with the condition code, so the icon can follow the
			// header's state.
			int res = WeatherIcons.getWeatherIconRes(forecast.conditionCode, pressed);
			weatherIconView.setImageResource(res);
		}

		if (font != null) {
			dateView.setTypeface(font);
		}
		dateView.setText(day);

		// Text colors are set even on a hidden temperature view, so it already has the right color
		// when a later forecast shows it.
		if (pressed) {
			setBackgroundColor(getResources().getColor(R.color.main));
			dateView.setTextColor(getResources().getColor(R.color.pressed_color));
			temperatureView.setTextColor(getResources().getColor(R.color.pressed_color));
		} else {
			setBackgroundColor(getResources().getColor(R.color.activity_background_color));
			dateView.setTextColor(getResources().getColor(R.color.text_color));
			temperatureView.setTextColor(getResources().getColor(R.color.text_color));
		}
	}
}
