/*
 * Holds the parts of a recurrence rule string such as FREQ=WEEKLY;BYDAY=MO,WE, rebuilds that
 * string in toString, and can be written to and read from a Parcel. parseRule fills the public
 * fields from the string. frequency stays null when no rule is given and becomes NONE when a rule
 * has no FREQ; isRecurring treats both as non-recurring. toString clears fields that do not fit
 * the frequency, so calling it changes the object.
 */
package com.telnetro.providers.calendars;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telnetro.ecal.utils.RecurrenceLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@Deprecated
public class ESCalendarEventRecurrenceRule implements Parcelable {
    public ArrayList<String> byDays = new ArrayList<>();
    public ArrayList<String> byMonthDays = new ArrayList<>();
    public String frequency = null;
    public int count = 0;
    public Date until = null;
    public int interval = 1;
    /**
     * Signed ordinal prefix for monthly BYDAY values, such as 2 in 2MO; 0 means there is none.
     */
    public int weekOfMonth = 0;

    /**
     * Reads fields in exactly the order writeToParcel writes them; until is read only when the
     * preceding flag is 1.
     */
    ESCalendarEventRecurrenceRule(final Parcel source) {
        byDays = source.readArrayList(null);
        byMonthDays = source.readArrayList(null);
        frequency = source.readString();
        count = source.readInt();
        boolean hasDate = (source.readInt() == 1);
        if (hasDate) {
            until = new Date(source.readLong());
        }
        interval = source.readInt();
        weekOfMonth = source.readInt();
    }

    public ESCalendarEventRecurrenceRule(final String rule) {
        parseRule(rule);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeList(byDays);
        dest.writeList(byMonthDays);
        dest.writeString(frequency);
        dest.writeInt(count);
        dest.writeInt(until == null ? 0 : 1);
        if (until != null) {
            dest.writeLong(until.getTime());
        }
        dest.writeInt(interval);
        dest.writeInt(weekOfMonth);
    }

    public static final Creator<ESCalendarEventRecurrenceRule> CREATOR = new RecurrenceRuleCreator();

    public static ESCalendarEventRecurrenceRule parse(final String rule) {
        return new ESCalendarEventRecurrenceRule(rule);
    }

    private void parseRule(final String rule) {
        if (rule != null) {
            frequency = "NONE";
        } else {
            // no rule
            return;
        }

        // Each block is KEY=VALUE; BYDAY handling depends on FREQ having appeared earlier in the
        // string.
        String[] blocks = rule.split(";");
        for (String block : blocks) {
            String[] aBlock = block.split("=");

            if (aBlock[0].equals("FREQ")) {
                frequency = aBlock[1];
            } else if (aBlock[0].equals("BYDAY")) {
                String stringDays = aBlock[1];
                // For monthly rules the last two characters are the day. 2MO gives byDays [MO] and
                // weekOfMonth 2. MO alone leaves an empty prefix that fails to parse, giving 1.
                // MO,WE leaves a comma in the prefix, so the full list is kept.
                if (frequency.equals("MONTHLY")) {
                    stringDays = aBlock[1].substring(aBlock[1].length() - 2);
                    String number = aBlock[1].replace(stringDays, "");
                    if (!number.contains(",")) {
                        try {
                            weekOfMonth = Integer.parseInt(number);
                        } catch (Exception e) {
                            weekOfMonth = 1;
                        }
                    } else {
                        stringDays = aBlock[1];
                    }
                }
                byDays = new ArrayList<>(Arrays.asList(stringDays.split(",")));
            } else if (aBlock[0].equals("INTERVAL")) {
                interval = Integer.parseInt(aBlock[1]);
            } else if (aBlock[0].equals("COUNT")) {
                count = Integer.parseInt(aBlock[1]);
            } else if (aBlock[0].equals("UNTIL")) {
                try {
                    // The quoted Z is matched as a literal, so the time is read in the device's
                    // default zone; an unparsable value leaves until null.
                    until = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'").parse(aBlock[1]);
                } catch (ParseException e) {
                    // invalid rule
                }
            } else if (aBlock[0].equals("BYMONTHDAY")) {
                String[] byMonthParts = aBlock[1].split(",");
                byMonthDays = new ArrayList<>(Arrays.asList(byMonthParts));
            }
        }

    }

    public final boolean isRecurring() {
        return frequency != null && !frequency.equals("NONE");
    }

    @Override
    public String toString() {
        String rRule = null;
        if (isRecurring()) {
            ArrayList<String> parts = new ArrayList<>();

            parts.add("FREQ=" + frequency);
            // No month days if it is not monthly
            if (!frequency.equals("MONTHLY")) {
                // These clears change the object itself, not just the output.
                byMonthDays.clear();
            }
            // No UNTIL or days if yearly
            if (frequency.equals("YEARLY")) {
                byDays.clear();
                until = null;
            }

            // Setting the interval
            if (interval > 1) {
                parts.add("INTERVAL=" + interval);
            }

            // Week of month prefix followed by the days
            if (byDays.size() > 0) {
                // A weekOfMonth of 2 with byDays [MO] yields BYDAY=2MO.
                String daysPart = weekOfMonth != 0 ? weekOfMonth + "" : "";
                parts.add("BYDAY=" + daysPart + TextUtils.join(",", byDays));
            }

            // Setting a count end
            if (count > 0) {
                parts.add("COUNT=" + count);
            }
            // Setting a until time
            if (until != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                String dateString = formatter.format(until);
                parts.add("UNTIL=" + dateString);
            }
            if (byMonthDays.size() > 0) {
                parts.add("BYMONTHDAY=" + TextUtils.join(",", byMonthDays));
            }

            // MONTHLY with interval 2, weekOfMonth 2, byDays [MO] and count 5 gives
            // FREQ=MONTHLY;INTERVAL=2;BYDAY=2MO;COUNT=5; a non-recurring rule returns null.
            rRule = TextUtils.join(";", parts);
            new RecurrenceLog(rRule);
        }

        return rRule;
    }
}
