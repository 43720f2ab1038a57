/*
 * Day-by-day event view built on a ViewPager, where each page is one julian day and page 25000
 * stands for today. Events loaded for a day are cached per julian day in a SparseArray and passed
 * on to every registered DayEventsListener. Day headers are bound from the formatted date and,
 * when weather is enabled in preferences, from a forecast looked up by the same julian day. While
 * the view is attached to a window it is registered with WeatherUpdater, and each attach and each
 * weather update starts a new WeatherLoadTask for this view.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.telnetro.ecal.model.EventItem;
import com.telnetro.ecal.weather.WeatherForecast;
import com.telnetro.ecal.weather.WeatherListener;
import com.telnetro.ecal.weather.WeatherUpdater;
import com.telnetro.util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class DailyEventsView extends RelativeLayout implements AdapterView.OnItemClickListener, WeatherListener {
    
	/**
	 * Event lists keyed by julian day; storing a day again replaces its earlier list.
	 */
	SparseArray<List<? extends CalendarEvent>> eventsByDay = new SparseArray<List<? extends CalendarEvent>>();
	DayEventsLoader dayEventsLoader;
    /**
     * Forecasts keyed by julian day; bindHeader treats null here the same as having no forecast
     * for the day.
     */
    SparseArray<WeatherForecast> weatherByDay; 
	CalendarItemClickListener calendarItemListener;    
    /**
     * Julian day used as the anchor for page 25000 in setJulianDay; it is read once at
     * construction.
     */
    int todayJulianDay;
    private int julianDay;
    private ViewPager pager;
    private boolean weatherEnabled;        	
    private final Time time = new Time();
    
    /**
     * Package-visible listener list that setDayEvents walks in order, so a listener added twice is
     * notified twice.
     */
    List<DayEventsListener> dayListeners = new ArrayList<DayEventsListener>();

    public DailyEventsView(final Context context)
    {
        super(context);
        this.initialize();
    }

    public DailyEventsView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.initialize();
    }

    public DailyEventsView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        this.initialize();
    }    

    /**
     * Reads today's julian day and whether weather should be shown.
     */
    private void initialize()
    {
    	if (isInEditMode())
    	{
    		// fixed values for the layout preview
    		weatherEnabled = false;
    		todayJulianDay = 2456799;
    	}
    	else {
        	this.todayJulianDay = DateUtils2.today();
        	final Context context = this.getContext();
        	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        	// Weather defaults to shown when the preference was never stored, and the value is
        	// read only once, at construction.
        	weatherEnabled = preferences.getBoolean("pref_weather_enabled", true);
    	}
    }
    
    @Override
    protected void onFinishInflate()
    {
    	super.onFinishInflate();
    	
        // The layout must contain a ViewPager with id pager, because setJulianDay uses this field.
        // The adapter receives this view so pages can call back into it.
        pager = (ViewPager)this.findViewById(R.id.pager);
        pager.setAdapter(new DailyEventsAdapter(this));        
    }    
   
    /**
     * Moves the pager to the page for the given day without animation, measured as an offset from
     * today's page. For example, with today 2456799 and a target of 2456796, diff is 3 and the
     * page is 24997; a day after today gives a page above 25000. Asking for the current day does
     * nothing, and because julianDay starts at 0, a first call with 0 is also ignored.
     */
    public void setJulianDay(final int julianDay) 
    {
        if (julianDay != this.julianDay)
        {
	        this.julianDay = julianDay;
	        // page 25000 shows today
	        int base = 25000;
	        final int diff = (this.todayJulianDay - julianDay);
	        base -= diff;
	        pager.setCurrentItem(base, false);
        }
    }    
    
    /**
     * Stores the list under its julian day, then notifies each listener in list order with the
     * list read back from the cache.
     */
    public final void setDayEvents(int julianDay, List<? extends CalendarEvent> events) 
    { 
    	eventsByDay.put(julianDay, events);
    	List<? extends CalendarEvent> loadedEvents = eventsByDay.get(julianDay);
    	int count = dayListeners.size();
    	for (int i = 0; i < count; i++) 
    	{
    		DayEventsListener dayEventsListener = dayListeners.get(i);
    		dayEventsListener.onDayEventsLoaded(julianDay, loadedEvents);
    	}
    }

    public void setOnCalendarItemClickListener(final CalendarItemClickListener listener)
    {
    	this.calendarItemListener = listener;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        if (this.calendarItemListener != null)
        {        
            // Assumes the clicked list's adapter holds EventItem objects. Clicks are dropped while
            // no listener is set.
            final EventItem item = (EventItem)parent.getAdapter().getItem(position);
            this.calendarItemListener.onCalendarItemClick(item.event);
        }    	
    }

	public void setDayEventsLoader(DayEventsLoader loader) 
	{
		this.dayEventsLoader = loader;		
	}

	final void bindHeader(final EventHeaderView view, final int julianDay)
	{
		final Context context = this.getContext();
		// All calls share one Time field, converting the julian day to local midnight millis so
		// the date can be formatted with weekday and date.
		this.time.setJulianDay(julianDay);		
		final long millis = this.time.toMillis(false);
		final String dateString =  	DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_WEEKDAY);
		WeatherForecast forecast = null;
		// The forecast stays null, which hides the header's weather parts, when weather is
		// disabled, when no forecasts are loaded, or when none exists for that day.
		if (this.weatherEnabled)
		{
			if (this.weatherByDay != null)
			{
				forecast = this.weatherByDay.get(julianDay);
			}
		}
		// Passing a null typeface leaves the header's current fonts unchanged.
		view.setHeader(null, dateString, forecast);
	}

	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		this.loadEvents();		
		// Registration here is paired with unregistering in onDetachedFromWindow, so weather
		// updates reach only attached views.
		WeatherUpdater.register(this.getContext(), this);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		WeatherUpdater.unregister(this.getContext(), this);
	}

	@Override
	public final void onWeatherUpdated()
	{
		// Each weather update starts a fresh load so the headers can pick up new forecasts.
		this.loadEvents();
	}
	
	private void loadEvents()
	{
		final Context context = this.getContext();		
		// Creates a new WeatherLoadTask bound to this view and its context on every call; no
		// earlier task is reused or cancelled here.
		final WeatherLoadTask task = new WeatherLoadTask(this, context);
		task.execute();
	}

}
