/*
 * Handles a date picked in the datetimepicker dialog. It writes the day, month and year into the
 * static EcalActivity.today, converts that to a Julian day and asks EcalActivity to jump there.
 */
package com.telnetro.ecal;

import android.app.Activity;

import com.telnetro.ecal.util.TimeProviderHolder;

final class DateSetListener implements com.android.datetimepicker.date.DatePickerDialog.OnDateSetListener {

    private final Activity activity;

    DateSetListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(final int year, final int monthOfYear, final int dayOfMonth) {
        EcalActivity.today.set(dayOfMonth, monthOfYear, year);
        int day = TimeProviderHolder.provider.getJulianDayOfTime(EcalActivity.today, false);
        EcalActivity.sendJumpToDay(activity, day);
    }
}
