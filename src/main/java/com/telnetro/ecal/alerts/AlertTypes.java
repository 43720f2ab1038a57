package com.telnetro.ecal.alerts;

/**
 * The two kinds of alert that NotificationsService schedules: a day's all-day events and its
 * birthdays.
 */
public final class AlertTypes {

    public static final int ALL_DAY = 1;
    public static final int BIRTHDAY = 2;

    private AlertTypes() {
    }
}
