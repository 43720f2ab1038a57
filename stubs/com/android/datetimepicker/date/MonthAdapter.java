package com.android.datetimepicker.date;

/**
 * Stand-in for the datetimepicker library's month adapter: only its day value, which
 * DatePickerDialog.getSelectedDay returns.
 */
public abstract class MonthAdapter {

    /** A day: year, month (0-11) and day of month. */
    public static class CalendarDay {
        public int year;
        public int month;
        public int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }
}
