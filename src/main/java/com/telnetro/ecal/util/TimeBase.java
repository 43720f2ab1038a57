/*
 * Implements the TimeProvider date helpers on one abstract clock, currentTimeMillis, which
 * subclasses supply. The Time objects it creates call back into that clock from setToNow. As a
 * result, a subclass with a fixed or shifted clock changes "now" everywhere. The Julian-day
 * helpers differ in the offset they apply: the default zone, none, or the Time's own zone.
 */
package com.telnetro.ecal.util;

import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

abstract class TimeBase implements TimeProvider {

   @Override
   public Calendar getCalendar() {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(currentTimeMillis());
      return cal;
   }

    @Override
    public Time getCurrentTime() {
       return new ClockTime(this);
    }
    
    @Override
    public Time normalizeTime(Time time) {
       return new CopyTime(this, time);
    }

    @Override
    public Time parseTime(String str) {
       return new ParsedTime(this, str);
    }

    @Override
    public void updateTime(Time time) {
        time.set(currentTimeMillis());
    }

    @Override
    public int getTodayJulianDay() {
       return getJulianDayOfMillis(currentTimeMillis());
    }
    
     @Override
     public  int getJulianDayOfMillis(long millis) { 
       TimeZone timeZone = TimeZone.getDefault(); 
       // getOffset gives milliseconds at that instant, including DST; Time.getJulianDay expects
       // seconds.
       int offset = timeZone.getOffset(millis) / 1000; 
       return Time.getJulianDay(millis, offset);
     }

     @Override
     public int getJulianDayFromMillis(long millis) {
       return Time.getJulianDay(millis, 0);
     }

     @Override
     public int getJulianDayOfTime(Time time, boolean ignoreDst) {
        long millis = time.toMillis(ignoreDst);
        TimeZone tz = TimeZone.getTimeZone(time.timezone);
        // Adding the Time's own zone offset and then using offset 0 yields the day in that zone
        // rather than in the default zone.
        millis += tz.getOffset(millis);
        return getJulianDayFromMillis(millis);
     }

     /**
      * Snaps the minutes to the interval: always up when {@code nearest} is false, else to the
      * nearest.
      */
     @Override
     public void snapMinutes(Time time, int intervalMinutes, boolean nearest) {
        int minute = time.minute;
        // intervalMinutes must not be zero, or % throws ArithmeticException.
        int remainder = minute % intervalMinutes;
        // With nearest true and interval 15, 15/2 is 7: minute 37 (remainder 7) goes up to 45, and
        // 36 goes down to 30.
        if (!nearest | (remainder >= intervalMinutes / 2)) {
           // With nearest false, even an exact multiple moves a full interval (30 becomes 45).
           // Values of 60 or more are carried into the hour by normalize.
           time.minute = minute + intervalMinutes - remainder;
        }
        else {
           time.minute = minute - remainder;
        }
        time.allDay = false;
        time.second = 0;
        time.normalize(false);
     }

     @Override
     public int getMinuteOfDay(Time time) {
         return time.hour * 60 + time.minute;
     }
     @Override
     public long toMillis(int julianDay, Time time) { 

        // setJulianDay overwrites the passed Time with the start of that day and returns its
        // millis.
        return time.setJulianDay(julianDay);
     }
     
     @Override
     public int toCalendarWeekday(int timeWeekday) {
         // Time counts weekdays from 0 (Sunday) to 6, and Calendar from 1 (SUNDAY) to 7; any other
         // input gives -1.
         switch (timeWeekday) {
            case 0: return 1;
            case 1: return 2;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
            case 5: return 6;
            case 6: return 7;
            default: return -1;
         }
     }
     
     @Override
     public int toTimeWeekday(int calendarWeekday){
         switch (calendarWeekday) {
            case 1: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 4;
            case 6: return 5;
            case 7: return 6;
            default: return -1;
         }
     }
}
