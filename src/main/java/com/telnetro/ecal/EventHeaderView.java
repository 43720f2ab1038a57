/*
 * Day header showing a formatted date and, when a forecast is given, its temperature text and
 * weather icon. onFinishInflate looks up the three child views, so setHeader works only after
 * inflation. A null forecast hides the weather parts, and a null typeface leaves the current fonts
 * unchanged.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnetro.ecal.util.WeatherIconMapper;
import com.telnetro.ecal.weather.WeatherForecast;
import com.telnetro.ecal.weather.WeatherFormatter;

public class EventHeaderView extends GridLayout {

	TextView dateView;
	TextView temperatureView;
	ImageView weatherIconView;
	
	public EventHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EventHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventHeaderView(Context context) {
		super(context);
	} 
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		this.dateView = (TextView)this.findViewById(R.id.header_date);
		this.temperatureView = (TextView)this.findViewById(R.id.header_temperature);
		this.weatherIconView = (ImageView)this.findViewById(R.id.header_weather_icon);        
	}	
	
	public final void setHeader(Typeface typeface, String date, WeatherForecast weather)
	{
		// Visibility is set in both branches so a header reused for a day without a forecast no
		// longer shows the earlier weather.
		if (weather == null)
		{
			this.temperatureView.setVisibility(View.GONE);
			this.weatherIconView.setVisibility(View.GONE);
		}
		else
		{
			this.temperatureView.setVisibility(View.VISIBLE);
			this.weatherIconView.setVisibility(View.VISIBLE);
			if (typeface != null) 
			{
				this.temperatureView.setTypeface(typeface);
			}
			// The temperature text comes from WeatherFormatter using this view's context.
			String temperature = WeatherFormatter.format(this.getContext(), weather);
			this.temperatureView.setText(temperature);
			
			// The icon resource is chosen from the forecast's icon code, with false passed as the
			// mapper's second argument.
			int resId = WeatherIconMapper.getIconResource(weather.iconCode, false);
			this.weatherIconView.setImageResource(resId);
		}
		
		if (typeface != null)
		{
			this.dateView.setTypeface(typeface);
		}
		
		this.dateView.setText(date);
	}

}
