/*
 * Default IntentProvider, created by IntentFactoryHolder on first use. Callers get intents for the
 * event detail, calendar, splash, notifications and weather components without naming those
 * classes.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.content.Intent;

import com.telnetro.ecal.eventdetails.EventDetailActivity;
import com.telnetro.ecal.splash.SplashActivity;

/**
 * Every method builds a new explicit Intent for the given context; getNotificationsIntent also sets
 * the forced-update extra to false.
 */
final class DefaultIntentFactory implements IntentProvider {

    @Override
    public final Intent getEventDetailIntent(Context context) {
        return new Intent(context, EventDetailActivity.class);
    }

    @Override
    public final Intent getCalendarIntent(Context context) {
        return new Intent(context, EcalActivity.class);
    }

    @Override
    public final Intent getNotificationsIntent(Context context) {
        Intent intent = new Intent(context, NotificationsService.class);
        intent.putExtra("com.telnetro.ecal.NOTIFICATIONS_FORCED_UPDATE", false);
        return intent;
    }

    @Override
    public final Intent getSplashIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    public final Intent getWeatherIntent(Context context) {
        return new Intent(context, WeatherLoadingService.class);
    }
}
