package com.telnetro.recurrencepicker;

/**
 * Reads the frequency of an RRULE value ("FREQ=WEEKLY;BYDAY=MO"). The frequencies are numbered as
 * in RFC 5545's order, from SECONDLY (1) to YEARLY (7); 0 means the rule names none.
 */
public final class RecurrenceParser {

    public static final int DAILY = 4;

    static final String[] FREQUENCIES = {"SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

    public int freq;

    public void parse(String rrule) {
        freq = 0;
        for (String part : rrule.split(";")) {
            if (part.startsWith("FREQ=")) {
                for (int i = 0; i < FREQUENCIES.length; i++) {
                    if (FREQUENCIES[i].equals(part.substring(5))) {
                        freq = i + 1;
                    }
                }
            }
        }
    }
}
