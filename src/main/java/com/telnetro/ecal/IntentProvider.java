package com.telnetro.ecal;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents for the event details, calendar, notifications, splash and weather components.
 */
public interface IntentProvider {

    Intent getEventDetailIntent(Context context);

    Intent getCalendarIntent(Context context);

    Intent getNotificationsIntent(Context context);

    Intent getSplashIntent(Context context);

    Intent getWeatherIntent(Context context);
}
