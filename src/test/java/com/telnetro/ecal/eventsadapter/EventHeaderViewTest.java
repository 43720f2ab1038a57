package com.telnetro.ecal.eventsadapter;

import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.WeatherLoadTask;
import com.telnetro.ecal.weather.DayForecast;
import com.telnetro.ecal.weather.WeatherContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventHeaderViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIns.register();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void showsTheStoredForecastOfTheDay() throws Exception {
        int today = TimeProviderHolder.provider.getFirstDayOfWeek();
        ContentValues row = new ContentValues();
        row.put("forecastDay", today);
        row.put("locationWoeId", "638242");
        row.put("tempLow", 12);
        row.put("tempHigh", 21);
        row.put("lastUpdate", 1L);
        row.put("conditionCode", 11);
        row.put("unit", "c");
        context.getContentResolver().bulkInsert(WeatherContract.WEATHER_URI, new ContentValues[] {row});

        SparseArray<DayForecast> forecasts = (SparseArray<DayForecast>) new WeatherLoadTask(context).execute().get();
        EventHeaderView header = new EventHeaderView(context);
        header.addView(view(new TextView(context), R.id.header_date));
        header.addView(view(new TextView(context), R.id.header_temperature));
        header.addView(view(new ImageView(context), R.id.header_weather_icon));
        header.onFinishInflate();
        header.updateHeader(null, "Monday", forecasts.get(today));

        assertEquals("21°C", header.temperatureView.getText().toString());
        assertEquals(View.VISIBLE, header.weatherIconView.getVisibility());
        assertEquals(R.drawable.ic_weather_rain, shadowOf(header.weatherIconView.getDrawable()).getCreatedFromResId());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_weather_enabled", false).commit();
        assertNull(new WeatherLoadTask(context).execute().get());
    }

    private static View view(View view, int id) {
        view.setId(id);
        return view;
    }
}
