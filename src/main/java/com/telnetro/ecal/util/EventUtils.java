/*
 * Static helpers that move event data between iCalendar text, Android calendar provider batches
 * and on-screen text. parseIcsEvents cuts each VEVENT block out of ICS text, unfolds continuation
 * lines and maps its properties onto IcsCalendarEvent, while parseCalendarInfo reads the
 * calendar-level header lines. Descriptions carry bracketed marker lines for travel time, event
 * tag, attachments and color; buildDescription writes them and the parse and strip methods read
 * them back through the same pattern constants. The add*Operations methods only queue
 * ContentProviderOperation batches for the caller to apply, and the insert and exception variants
 * point reminders and attendees back at the batch's first operation. Several formatting and
 * placeholder helpers share static state (one Formatter buffer, a cached title) and throw unless
 * called on the main thread.
 */
package com.telnetro.ecal.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.eventdetails.EventDetailActivity;
import com.telnetro.ecal.task.TaskEvent;
import com.telnetro.ecal.task.ui.TaskEditorDialog;
import com.telnetro.recurrencepicker.RecurrenceParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class containing some static utility methods for events.
 */
public final class EventUtils {

    /**
     * Lazy match with DOTALL, so each BEGIN:VEVENT ... END:VEVENT block is found on its own even
     * when the text holds many events across many lines.
     */
    static final Pattern EVENT_PATTERN = Pattern.compile("BEGIN:VEVENT(.+?)END:VEVENT", Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Returns one entry per VEVENT block whose text still matches after unfolding. A
     * NumberFormatException from a timestamp-style start or end value is not caught here and ends
     * the whole parse.
     */
    public static List<IcsCalendarEvent> parseIcsEvents(final String icalEventsData, final TimeZone calendarTimeZone) {
        final List<IcsCalendarEvent> calendarEvents = new ArrayList<>();
        Matcher matcher = EVENT_PATTERN.matcher(icalEventsData);

        // One Time instance is fetched once and reused for every date property of every event.
        // Each caller therefore copies the fields it needs before the next parseDateTimeProperty
        // call overwrites them.
        Time eventTimeTemplate = TimeProviderHolder.provider.getCurrentTime();
        while (matcher.find()) {
            final IcsCalendarEvent calendarEvent = parseIcsEvent(matcher.group(), calendarTimeZone, eventTimeTemplate);
            if (calendarEvent != null) {
                calendarEvents.add(calendarEvent);
            }
        }
        return calendarEvents;
    }

    /**
     * Receives a single VEVENT block and returns null only when the unfolded text no longer
     * matches EVENT_PATTERN as a whole. Properties are applied in the order they appear, so a
     * later duplicate overwrites an earlier one.
     */
    private static IcsCalendarEvent parseIcsEvent(final String icalEventsData, final TimeZone calendarTimeZone, Time eventTimeTemplate) {

        // fix malformed ics data; lines may end in CRLF
        int i = 0;
        String cleanupStr = icalEventsData.replace("\r", "");
        // Each pass removes one space from every newline-plus-spaces run, because replace does not
        // rescan its own output. Ten passes shrink a run of up to eleven leading spaces to one.
        // Example: "\n   cd" becomes "\n cd" after two passes.
        while (i++ < 10) {
            cleanupStr = cleanupStr.replace("\n  ", "\n ");
        }
        // Joins each folded continuation line onto the line before it. Example: "DESCRIPTION:ab\n
        // cd" becomes "DESCRIPTION:abcd".
        String fixedIcsEventsData = cleanupStr.replace("\n ", "");

        IcsCalendarEvent event = null;

        final Matcher matcher = EVENT_PATTERN.matcher(fixedIcsEventsData);
        if (matcher.matches()) {
            String registerData = matcher.group();
            event = new IcsCalendarEvent();
            for (String line : registerData.split("\n")) {
                // The name part may hold only letters, ';', '=' and '-', so any line whose
                // parameters contain other characters (for example a '/' in a TZID value) fails to
                // match and is skipped. The value is everything after the first colon.
                Matcher prop_matcher = Pattern.compile("([a-zA-Z;=-]+):(.+?)", Pattern.MULTILINE | Pattern.DOTALL).matcher(line);
                if (prop_matcher.matches() && prop_matcher.groupCount() == 2) {
                    String token_full = prop_matcher.group(1);
                    String token = token_full.split(";")[0];
                    // Turns the escaped two-character sequence backslash-n into a real newline.
                    // Other escapes are kept as written.
                    String value = prop_matcher.group(2).replace("\\n", "\n");

                    if ("RRULE".equals(token)) {
                        event.rrule = value;
                    } else if ("DTSTART".equals(token)) {
                        // The fields are read right away because the returned Time is the shared
                        // template and the next date property will overwrite it.
                        Time time = parseDateTimeProperty(token_full, value, calendarTimeZone, eventTimeTemplate);
                        event.timezone = time.timezone;
                        event.allDay = time.allDay;
                        event.dtStart = time.toMillis(false);
                        // A date-only start with no end seen yet gets an end on the following
                        // midnight. If DTEND came earlier in the block, its value is kept.
                        if (event.allDay && event.dtEnd == 0) {
                            time.monthDay++; // all-day events end at the start of the following day
                            // normalize rolls an overflowing monthDay into the next month or year
                            // and returns the resulting millis.
                            event.dtEnd = time.normalize(false);
                        }

                    } else if ("DTEND".equals(token)) {
                        Time time = parseDateTimeProperty(token_full, value, calendarTimeZone, eventTimeTemplate);
                        event.dtEnd = time.toMillis(false);
                        // A date-only DTEND equal to DTSTART would make a zero-length all-day
                        // event, so it is pushed to the next day. This check depends on DTSTART
                        // having been read first, since allDay is set only there.
                        if (event.allDay && (event.dtEnd == event.dtStart)) {
                            time.monthDay++; // all-day events end at the start of the following day
                            event.dtEnd = time.normalize(false);
                        }
                    } else if ("LOCATION".equals(token)) {
                        event.location = value;
                    } else if ("UID".equals(token)) {
                        event.uid = value;
                    } else if ("DURATION".equals(token)) {
                        event.duration = value;
                    } else if ("SUMMARY".equals(token)) {
                        event.title = value;
                    } else if ("DESCRIPTION".equals(token)) {
                        event.description = value;
                    } else if ("DELETED".equals(token)) {
                        // Any DELETED line marks the event, whatever its value.
                        event.deleted = true;
                    }
                }
            }
        }
        return event;
    }

    /**
     * Values that do not start with "http" are treated as local file paths and opened with a
     * wildcard MIME type. Web URLs get a downloadHash query parameter appended: "x?a=1" becomes
     * "x?a=1&downloadHash=<hash>", while "x" becomes "x?downloadHash=<hash>".
     */
    public static void openAttachment(Context context, String url) {
        if (!url.startsWith("http")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(url);
            intent.setDataAndType(Uri.fromFile(file), "*/*");
            context.startActivity(intent);
        } else {
            // the hash is computed over the url without the appended separator
            final String hash = Md5Hasher.md5Hex("~ECAL~" + url);
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            url += "downloadHash=" + hash;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * The full property name including parameters selects the parsing mode. VALUE=DATE parses in
     * UTC, and Time.parse marks a plain date as all-day. Plain or VALUE=DATE-TIME names parse in
     * the calendar's zone, which a trailing "Z" on the value switches to UTC.
     */
    private static Time parseDateTimeProperty(final String token, final String value, final TimeZone calendarTimeZone, Time time) {
        switch (token) {
            case "DTSTART;VALUE=DATE":
            case "DTEND;VALUE=DATE":
                time.clear("UTC");
                time.parse(value);
                break;
            case "DTSTART;VALUE=DATE-TIME":
            case "DTEND;VALUE=DATE-TIME":
            case "DTSTART:":
            case "DTEND:":
            case "DTSTART":
            case "DTEND":
                time.clear(calendarTimeZone.getID());
                time.parse(value);
                break;
            // Any other parameter combination that passed the line pattern lands here. A
            // non-numeric value then throws NumberFormatException to the caller.
            default:
                // value is a timestamp in milliseconds
                time.clear(calendarTimeZone.getID());
                time.set(Long.parseLong(value));
                break;
        }
        return time;
    }

    /**
     * Parse Calendar Info from .ics file stream/text
     *
     * @param ics iCal data to parse
     */
    @Deprecated
    public static ApiCacheEntry parseCalendarInfo(Context c, final String ics, String url) {
        // Starts from UTC, so the time zone changes only if a zone line appears in the header.
        final ApiCacheEntry calendarInfo = new ApiCacheEntry(c);
        calendarInfo.timeZone = TimeZone.getTimeZone("UTC");

        // Only header lines before the first "BEGIN:VEVENT" are read, and the loop breaks there.
        // Unlike the event parser, folded lines are not unfolded and the name part must be
        // uppercase.
        String[] parts = ics.split("\n");
        boolean foundColor = false;
        for (String line : parts) {
            Matcher m = Pattern.compile("([A-Z-;=]+):(.+?)", Pattern.MULTILINE | Pattern.DOTALL).matcher(line);
            if (m.matches() && m.groupCount() == 2) {
                String token_full = m.group(1);
                String token = token_full.split(";")[0];
                String value = m.group(2).replace("\r", "");
                if (token.equals("BEGIN") && value.equals("VEVENT")) {
                    break;
                }

                // The first color header that parses wins, and later ones are ignored. A value
                // Color.parseColor rejects is logged, and the next color header is still tried.
                if ((token.equals("X-APPLE-CALENDAR-COLOR") || token.equals("X-OUTLOOK-COLOR") || token.equals("X-FUNAMBOL-COLOR")) && !foundColor) {
                    try {
                        calendarInfo.color = Color.parseColor(value);
                        foundColor = true;
                    } catch (IllegalArgumentException ex) {
                        Log.e("EventUtils", "error reading from ICS", ex);
                    }
                } else if (token.equals("X-WR-CALNAME")) {
                    calendarInfo.name = value;
                } else if (token.equals("X-PUBLISHED-TTL")) {
                    try {
                        // The TTL text is turned into seconds by parseDuration and narrowed to
                        // int. Example: "PT1H" stores 3600.
                        long ttl_seconds = parseDuration(value);
                        calendarInfo.syncInterval = (int) ttl_seconds;
                    } catch (Exception ex) {
                        Log.e("EventUtils", "error reading from ICS", ex);
                    }
                } else if (token.equals("X-SYNC-URL")) {
                    calendarInfo.url = value;
                } else if (token.equals("X-WR-TIMEZONE") || token.equals("TZID")) {
                    // Both X-WR-TIMEZONE and TZID overwrite the zone, so the last such line before
                    // the first event decides it.
                    calendarInfo.timeZone = TimeZone.getTimeZone(value);
                }
            }
        }

        // the key that the calendar is found by again (ApiCache.findByOwner)
        calendarInfo.ownerAccount = url;
        return calendarInfo;
    }

    /**
     * Adds up every number-and-unit pair found anywhere in the text and ignores the P and T
     * designators. "PT1H30M" gives 3600 + 1800 = 5400, and "P1DT2H" gives 86400 + 7200 = 93600. M
     * is counted as minutes wherever it appears. Null or unmatched text gives 0. A number too long
     * for int makes Integer.parseInt throw.
     */
    public static long parseDuration(String dur) {
        long total_seconds = 0;
        if (dur != null) {
            Matcher matcher = Pattern.compile("([0-9]{1,})(W|D|H|M|S)", Pattern.DOTALL).matcher(dur);
            while (matcher.find()) {
                if (matcher.groupCount() == 2) {
                    String dur_unit = matcher.group(2);
                    int dur_amount = Integer.parseInt(matcher.group(1));
                    switch (dur_unit) {
                        case "W":
                            total_seconds += 604800L * dur_amount;
                            break;
                        case "D":
                            total_seconds += 86400L * dur_amount;
                            break;
                        case "H":
                            total_seconds += (3600L * dur_amount);
                            break;
                        case "M":
                            total_seconds += (60L * dur_amount);
                            break;
                        case "S":
                            total_seconds += (long) dur_amount;
                            break;
                    }
                }
            }
        }
        return total_seconds;
    }

    /**
     * Expresses the span as whole seconds only, with milliseconds truncated toward zero. Example:
     * a 90-minute event with 5400000 ms gives "P5400S".
     */
    public static String toIsoDuration(long start, long end) {
        String dur;
        long ms = end - start;
        long s = ms / 1000;
        dur = "P" + s + "S";
        return dur;
    }

    public static String toIsoDuration(EventInfo event) {
        return toIsoDuration(event.getStartMillis(), event.getEndMillis());
    }

    /**
     * Each marker regex wraps its pattern in an outer group, so group 1 is the whole "[!...!]"
     * line and the inner capture is group 2. The color marker is the exception: its value is in
     * group 3.
     */
    private static final String TRAVEL_TIME_PATTERN = markerPattern("Travel time: ([0-9]+) minutes");
    private static final String ATTACHMENT_PATTERN = markerPattern("Attachment: (.+?)");
    private static final String EVENT_TAG_PATTERN = markerPattern("Event tag: ([0-9]+)");
    private static final String COLOR_PATTERN = markerPattern("(Color: |)([A-Za-z0-9]{3,6})");

    /**
     * Example: "Event tag: ([0-9]+)" becomes a regex matching "[!Event tag: 12!]" followed by a
     * newline.
     */
    private static String markerPattern(final String pattern) {
        return "(\\[!" + pattern + "!\\]\\n)";
    }

    /**
     * Builds the literal marker line that the matching markerPattern regex finds, by turning the
     * escaped "\n" into a real newline and dropping backslashes. Any backslash inside the text
     * itself, such as in an attachment path, is dropped too.
     */
    private static String toMarkerText(final String text) {
        String pattern = "\\[!" + text + "!\\]\\n";
        return pattern.replace("\\n", "\n").replace("\\", "");
    }

    /**
     * Removes every marker line and both footer forms. Each footer with its "\n---\n" separator is
     * removed before the bare footer, so no dangling separator is left behind. Null passes through
     * as null.
     */
    public static String stripGeneratedText(String description){
        if (description == null) return null;

        description = description
                .replaceAll(TRAVEL_TIME_PATTERN, "")
                .replaceAll(EVENT_TAG_PATTERN, "")
                .replaceAll(COLOR_PATTERN, "")
                .replaceAll(ATTACHMENT_PATTERN, "")
                .replace("\n---\nCreated with e-CAL (http://www.e-calapp.com)", "")
                .replace("Created with e-CAL (http://www.e-calapp.com)", "")
                .replace("\n---\nCreated with WAVE (http://www.wavecalendarapp.com)", "")
                .replace("Created with WAVE (http://www.wavecalendarapp.com)", "");

        return description;
    }

    /**
     * Strips existing markers and footers first, so calling this again on its own output does not
     * stack them. Because each marker is prepended, the result reads: attachments in reverse
     * order, then event tag, then travel time, then the text. Example: attachments [a, b], tag 3
     * and travel 15 give "[!Attachment: b!]\n[!Attachment: a!]\n[!Event tag: 3!]\n[!Travel time:
     * 15 minutes!]\n" followed by the body.
     */
    public static String buildDescription(final Context context, String description, final int travelTime, final String[] attachments, final int eventTag) {
        if (description == null) {
            description = "";
        }

        description = description
                .replaceAll(TRAVEL_TIME_PATTERN, "")
                .replaceAll(EVENT_TAG_PATTERN, "")
                .replaceAll(COLOR_PATTERN, "")
                .replaceAll(ATTACHMENT_PATTERN, "")
                .replace("\n---\nCreated with e-CAL (http://www.e-calapp.com)", "")
                .replace("Created with e-CAL (http://www.e-calapp.com)", "")
                .replace("\n---\nCreated with WAVE (http://www.wavecalendarapp.com)", "")
                .replace("Created with WAVE (http://www.wavecalendarapp.com)", "");

        // Zero or negative travel time and event tag write no marker, which matches
        // parseTravelTime and parseEventTag returning 0 when the marker is absent.
        if (travelTime > 0) {
            description = toMarkerText("Travel time: " + travelTime + " minutes") + description;
        }

        if (eventTag > 0) {
            description = toMarkerText("Event tag: " + eventTag) + description;
        }

        boolean hasAttachment = attachments != null && attachments.length > 0;
        if (hasAttachment) {
            for (int i = 0; i < attachments.length; i++) {
                final String attachment = attachments[i];
                description = toMarkerText("Attachment: " + attachment) + description;
            }
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The footer is on by default. The separator is used only when text precedes it, which
        // mirrors the two forms stripGeneratedText removes.
        if (sharedPreferences.getBoolean("pref_add_ecal_footer", true)) {
            if (description.length() > 0) {
                description += "\n---\nCreated with WAVE (http://www.wavecalendarapp.com)";
            } else {
                description += "Created with WAVE (http://www.wavecalendarapp.com)";
            }
        }

        return description;
    }

    public static String getDescriptionText(EventInfo event) {
        return stripGeneratedText(event.getDescription());
    }

    /**
     * Parse attachments from the <i>description</i> field of a calendar event.
     *
     * @param description description to parse attachments from
     * @return array containing all parsed attachments
     */
    public static String[] parseAttachments(String description) {
        // A null description yields an empty array rather than null, so callers can loop over the
        // result directly.
        String[] attachments = new String[0];
        if (description == null) {
            return attachments;
        }

        Pattern pattern = Pattern.compile(ATTACHMENT_PATTERN, Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(description);
        while (matcher.find()) {
            // Group 2 is the text between "Attachment: " and "!]". Each match is appended, so
            // markers come back in the order they appear in the text, which is the reverse of the
            // order buildDescription received them.
            attachments = ArrayAppendUtils.appendString(attachments, matcher.group(2));
        }

        return attachments;
    }

    /**
     * Parsed the travel time (in minutes) from the event information.
     *
     * @param description description to parse travel time from.
     * @return travel time (in minutes).
     */
    public static int parseTravelTime(String description) {
        int travelTime = 0;
        if (description == null) {
            return travelTime;
        }

        Pattern pattern = Pattern.compile(TRAVEL_TIME_PATTERN, Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(description);
        // Only the first travel-time marker counts. A number too long for int makes
        // Integer.parseInt throw.
        if (matcher.find() && matcher.groupCount() == 2) {
            travelTime = Integer.parseInt(matcher.group(2));
        }

        return travelTime;
    }

    public static int parseEventTag(String description) {
        int eventTag = 0;
        if (description == null) {
            return eventTag;
        }

        Pattern pattern = Pattern.compile(EVENT_TAG_PATTERN, Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(description);
        // Only the first event-tag marker is read, and a missing marker leaves the default 0.
        if (matcher.find() && matcher.groupCount() == 2) {
            eventTag = Integer.parseInt(matcher.group(2));
        }

        return eventTag;
    }

    /**
     * originalId is stored as the original instance time and instanceId as the new start time, so
     * both are expected in epoch millis.
     */
    public static ContentValues buildInstanceValues(final long originalId, final long instanceId) {
        final ContentValues instanceValues = new ContentValues();
        instanceValues.put(Events.ORIGINAL_INSTANCE_TIME, originalId);
        instanceValues.put(Events.DTSTART, instanceId);
        return instanceValues;
    }

    /**
     * Mutates the caller's eventValues: it sets the original instance time and removes the
     * recurrence and calendar columns before queueing the exception insert under the parent
     * eventId. The reminder and attendee inserts take event_id from the result of operation 0, so
     * the list should be empty when this is called.
     */
    public static void addExceptionOperations(final ArrayList<ContentProviderOperation> operations, final ContentValues eventValues, final ContentValues[] attendeeValues, final ContentValues[] reminderValues, final long originalId, final long eventId) {
        {
            eventValues.put(Events.ORIGINAL_INSTANCE_TIME, originalId);
            eventValues.remove(Events.RRULE);
            eventValues.remove(Events.RDATE);
            eventValues.remove(Events.CALENDAR_ID);
            operations.add(ContentProviderOperation.newInsert(ContentUris.withAppendedId(Events.CONTENT_EXCEPTION_URI, eventId))
                    .withValues(eventValues)
                    .build());
        }

        addReminderInserts(operations, reminderValues);
        addAttendeeInserts(operations, attendeeValues);
    }

    /**
     * Applies the new state as a full replacement: the event update runs only when there are
     * changed values, then all reminders and attendees of the event are deleted and the given ones
     * are re-inserted. The deletes must come before the inserts in the batch, or the new rows
     * would be removed too.
     */
    public static void addUpdateOperations(ArrayList<ContentProviderOperation> operations, ContentValues eventValues, final ContentValues[] attendeeValues, final ContentValues[] reminderValues, long eventId) {
        Uri eventUriWithId = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);

        if (eventValues.size() > 0) {
            operations.add(ContentProviderOperation.newUpdate(eventUriWithId)
                    .withValues(eventValues)
                    .build());
        }

        // Add reminder deletion operation
        operations.add(ContentProviderOperation.newDelete(Reminders.CONTENT_URI)
                .withSelection("event_id=?", new String[]{String.valueOf(eventId)})
                .build());

        // Add attendee deletion operation
        operations.add(ContentProviderOperation.newDelete(Attendees.CONTENT_URI)
                .withSelection("event_id=?", new String[]{String.valueOf(eventId)})
                .build());

        // Add reminder insert operations
        for (final ContentValues reminderValue : reminderValues) {
            operations.add(ContentProviderOperation.newInsert(Reminders.CONTENT_URI)
                    .withValues(reminderValue)
                    .withValue("event_id", eventId)
                    .build());
        }

        // Add attendee insert operations
        for (final ContentValues attendeeValue : attendeeValues) {
            operations.add(ContentProviderOperation.newInsert(Attendees.CONTENT_URI)
                    .withValues(attendeeValue)
                    .withValue("event_id", eventId)
                    .build());
        }
    }

    /**
     * Adds reminder insert calls to the {@link ContentProviderOperation} list. This only adds the operations, it does not execute them.
     *
     * @param operations  list of {@link ContentProviderOperation} instances to add the reminder inserts to.
     * @param reminderValues values for the reminders
     */
    private static void addReminderInserts(final List<ContentProviderOperation> operations, final ContentValues[] reminderValues) {
        for (final ContentValues reminderValue : reminderValues) {
            operations.add(ContentProviderOperation.newInsert(Reminders.CONTENT_URI)
                    .withValueBackReference("event_id", 0)
                    .withValues(reminderValue)
                    .build());
        }
    }

    /**
     * Adds attendee insert calls to the {@link ContentProviderOperation} list. This only adds the operations, it does not execute them.
     *
     * @param operations   list of {@link ContentProviderOperation} instances to add the attendee inserts to.
     * @param attendeeValues values for the attendees
     */
    private static void addAttendeeInserts(final List<ContentProviderOperation> operations, final ContentValues[] attendeeValues) {
        for (final ContentValues attendeeValue : attendeeValues) {
            operations.add(ContentProviderOperation.newInsert(Attendees.CONTENT_URI)
                    .withValueBackReference("event_id", 0)
                    .withValues(attendeeValue)
                    .build());
        }
    }

    /**
     * Takes reminders before attendees, unlike addExceptionOperations and addUpdateOperations. The
     * event insert must be the first operation in the list for the back-references added below to
     * resolve to it.
     */
    public static void addInsertOperations(List<ContentProviderOperation> operations, ContentValues eventValues, final ContentValues[] reminderValues, final ContentValues[] attendeeValues) {
        operations.add(ContentProviderOperation.newInsert(Events.CONTENT_URI)
                .withValues(eventValues)
                .build());

        addReminderInserts(operations, reminderValues);
        addAttendeeInserts(operations, attendeeValues);
    }

    /**
     * Built once from the no_title string and reused afterwards. It is read and written without
     * locking, which is why getTitleOrPlaceholder insists on the main thread.
     */
    private static CharSequence cachedNoTitle = null;

    /**
     * Returns the title unchanged when it has text. For null or empty titles it returns the cached
     * grey placeholder text.
     */
    public static CharSequence getTitleOrPlaceholder(final Context context, final String title) {
        CharSequence result = title;

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("This function can only be called on the main thread");
        }

        if (TextUtils.isEmpty(title)) {
            if (cachedNoTitle == null) {
                SpannableStringBuilder notitle = new SpannableStringBuilder(context.getString(R.string.no_title));
                // 0xff999999 is an opaque grey applied across the whole placeholder.
                notitle.setSpan(new ForegroundColorSpan(0xff999999), 0, notitle.length(), 0);
                cachedNoTitle = notitle;
            }
            result = cachedNoTitle;
        }

        return result;
    }

    /**
     * Only queues updates into ops and does not apply them. Every exception whose ORIGINAL_ID
     * equals eventId gets its original instance time moved back by interval. For example, an
     * interval of 3600000 shifts it one hour earlier. The other columns are written back with
     * their current values.
     */
    public static void rescheduleExceptions(ContentResolver resolver, ArrayList<ContentProviderOperation> ops, long eventId, long interval) {
        String[] selectionArgs = new String[]{String.valueOf(eventId)};
        String[] projection = new String[]{
                Events.DTSTART,
                Events.DTEND,
                Events._ID,
                Events.ORIGINAL_INSTANCE_TIME,
                Events.ORIGINAL_ALL_DAY,
                Events.ORIGINAL_ID,
                Events.ORIGINAL_SYNC_ID,
        };

        Cursor cursor = resolver.query(Events.CONTENT_URI, projection, Events.ORIGINAL_ID + "=?", selectionArgs, null);
        try {
            // Column indexes follow the projection order above, so the two must be changed
            // together.
            while (cursor.moveToNext()) {
                final long dtStart = cursor.getLong(0);
                final long dtEnd = cursor.getLong(1);
                final long exceptionEventId = cursor.getLong(2);
                final long originalInstanceTime = cursor.getLong(3);
                final boolean originalAllDay = cursor.getInt(4) == 1;
                final String originalId = cursor.getString(5);
                final String originalSyncId = cursor.getString(6);

                ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Events.CONTENT_URI, exceptionEventId))
                        .withValue(Events.ORIGINAL_INSTANCE_TIME, originalInstanceTime - interval)
                        .withValue(Events.DTSTART, dtStart)
                        .withValue(Events.DTEND, dtEnd)
                        .withValue(Events.ORIGINAL_ALL_DAY, originalAllDay ? 1 : 0)
                        .withValue(Events.ORIGINAL_ID, originalId)
                        .withValue(Events.ORIGINAL_SYNC_ID, originalSyncId)
                        .build());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * All-day starts are stored at UTC midnight. Subtracting the device offset at that instant
     * gives local midnight of the same calendar day. At UTC+2, UTC midnight minus 2 hours is 22:00
     * UTC, which is 00:00 local, so the local formatter shows the intended date.
     */
    private static String formatDateOnly(Context ctx, EventInfo event) {
        TimeZone deviceTz = TimeZone.getDefault();
        long start = event.getStartMillis() - deviceTz.getOffset(event.getStartMillis());
        return DateUtils.formatDateTime(ctx, start, DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * One buffer and Formatter shared by every call of formatDateRangeText. resetFormatter empties
     * the buffer before each use, and the main-thread check keeps calls from interleaving.
     */
    private static final StringBuffer formatBuffer = new StringBuffer();
    private static final Formatter formatter = new Formatter(formatBuffer);
    private static final Object formatterLock = new Object();

    private static Formatter resetFormatter() {
        formatBuffer.setLength(0);
        return formatter;
    }

    public static String formatDateRangeText(Context ctx, EventInfo event) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("This function can only be called on the main thread");
        }
        long startMillis = event.getStartMillis();
        long endMillis = event.getEndMillis();

        // All-day ranges shift both ends by the device offset, like formatDateOnly, and show dates
        // only. Timed ranges are formatted as stored, with dates and times.
        if (event.isAllDay()) {
            Formatter f = resetFormatter();
            TimeZone deviceTz = TimeZone.getDefault();
            long start = event.getStartMillis() - deviceTz.getOffset(event.getStartMillis());
            long end = event.getEndMillis() - deviceTz.getOffset(event.getEndMillis());
            DateUtils.formatDateRange(ctx, f, start, end,
                    DateUtils.FORMAT_SHOW_DATE);
            return f.toString();

        } else {
            DateUtils.formatDateRange(ctx, resetFormatter(), startMillis, endMillis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            // Formatter.toString returns the buffer contents as a new String, so the result stays
            // valid after the next reset.
            return formatter.toString();
        }
    }

    public static String formatStartText(Context ctx, EventInfo event) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("This function can only be called on the main thread");
        }
        long startMillis = event.getStartMillis();
        if (event.isAllDay()) {
            return formatDateOnly(ctx, event);
        } else {
            return DateUtils.formatDateTime(ctx, startMillis, DateUtils.FORMAT_SHOW_TIME);
        }
    }

    public static String formatStartTextLong(Context ctx, EventInfo event) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("This function can only be called on the main thread");
        }
        long startMillis = event.getStartMillis();
        if (event.isAllDay()) {
            return formatDateOnly(ctx, event);
        } else {
            return DateUtils.formatDateTime(ctx, startMillis, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        }
    }

    public static String formatEndText(Context ctx, EventInfo event) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("This function can only be called on the main thread");
        }
        final long endMillis = event.getEndMillis();
        if (event.isAllDay()) {
            TimeZone deviceTz = TimeZone.getDefault();
            // The stored all-day end is the exclusive next midnight. Stepping back one hour lands
            // inside the last day before the offset shift. At UTC+2, 23:00 UTC minus 2 hours is
            // 21:00 UTC, which is 23:00 local on the last day, so that day is shown.
            long endMillis1 = event.getEndMillis() - 60 * 60 * 1000;
            long endMillis2 = endMillis1 - deviceTz.getOffset(endMillis1);
            return DateUtils.formatDateTime(ctx, endMillis2, DateUtils.FORMAT_SHOW_DATE);

        } else {
            return DateUtils.formatDateTime(ctx, endMillis, DateUtils.FORMAT_SHOW_TIME);
        }
    }

    public static String formatEventStart(Context ctx, EventInfo event) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("This function can only be called on the main thread");
        }

        TimeZone deviceTz;
        long start = event.getStartMillis();
        long startInUTC;
        if (event.isAllDay()) {
            deviceTz = TimeZone.getDefault();
            // Same UTC-midnight to local-midnight shift as formatDateOnly. Timed events are
            // formatted from their stored instant.
            startInUTC = start - deviceTz.getOffset(start);

        } else {
            startInUTC = start;
        }
        return DateUtils.formatDateTime(ctx, startInUTC, DateUtils.FORMAT_SHOW_DATE);
    }

    public static String formatEndDateAllDay(Context ctx, EventInfo event) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("This function can only be called on the main thread");
        }

        final long end = event.getEndMillis();
        if (event.isAllDay()) {
            TimeZone deviceTz = TimeZone.getDefault();
            long utcend = end - deviceTz.getOffset(end);
            // After the shift, stepping back one whole day turns the exclusive end midnight into
            // the last day's own midnight. For a one-day event this shows the start date.
            long endAllDay = utcend - 86400000;
            return DateUtils.formatDateTime(ctx, endAllDay, DateUtils.FORMAT_SHOW_DATE);
        } else {
            return DateUtils.formatDateTime(ctx, end, DateUtils.FORMAT_SHOW_DATE);
        }
    }

    /**
     * Unlike the other formatters here, this one has no main-thread check. It throws
     * IllegalArgumentException for all-day events, so callers must test isAllDay first.
     */
    public static String formatStartTime(Context ctx, EventInfo event) {
        if (event.isAllDay()) {
            throw new IllegalArgumentException("Can't format time of allday event");
        } else {
            return DateUtils.formatDateTime(ctx, event.getStartMillis(), DateUtils.FORMAT_SHOW_TIME);
        }
    }

    /**
     * Same precondition as formatStartTime: all-day events throw.
     */
    public static String formatEndTime(Context ctx, EventInfo event) {
        if (event.isAllDay()) {
            throw new IllegalArgumentException("Can't format time of allday event");
        } else {
            return DateUtils.formatDateTime(ctx, event.getEndMillis(), DateUtils.FORMAT_SHOW_TIME);
        }
    }

    /**
     * A single parser instance holds state from its last parse. getRecurrenceLabel locks while
     * parsing and reading freq so concurrent calls cannot mix results.
     */
    private static final RecurrenceParser recurrenceParser = new RecurrenceParser();

    public static String getRecurrenceLabel(Context context, EditableCalendarEvent event) {
        String labelRes;
        if (event.rrule == null) {
            labelRes = context.getResources().getString(R.string.none);
        } else {
            synchronized (formatterLock) {
                recurrenceParser.parse(event.rrule);
                // freq values 4, 5 and 6 pick the daily, weekly and monthly labels. Any other
                // value falls to yearly.
                switch (recurrenceParser.freq) {
                    case 4:
                        labelRes = context.getResources().getString(R.string.recurrence_daily);
                        break;
                    case 5:
                        labelRes = context.getResources().getString(R.string.recurrence_weekly);
                        break;
                    case 6:
                        labelRes = context.getResources().getString(R.string.recurrence_monthly);
                        break;
                    default:
                        labelRes = context.getResources().getString(R.string.recurrence_yearly);
                        break;
                }
            }
        }
        return labelRes;
    }

    public static void applyColorIndicator(final TextView textview, final int color) {
        applyColorIndicator(textview, color, 0);
    }

    /**
     * sidePosition indexes the compound drawables in left, top, right, bottom order, so it must be
     * 0 to 3. When that side is empty, the item_color resource is mutated before tinting so the
     * filter does not reach other users of the same drawable.
     */
    public static void applyColorIndicator(final TextView textview, int color, final int sidePosition) {
        Resources resources = textview.getResources();
        Drawable[] drawables = textview.getCompoundDrawables();

        final Drawable drawable;
        if (drawables[sidePosition] == null) {

            // no drawable, start with resource default
            drawable = resources.getDrawable(R.drawable.item_color).mutate();
        } else {
            drawable = drawables[sidePosition];
        }

        // force alpha
        color |= 0xff << 24;
        // SRC_ATOP paints the color only where the drawable already has pixels, keeping its shape.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // set modified drawable in original array
        drawables[sidePosition] = drawable;

        // apply array
        textview.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public static void tintBackground(final TextView view, int color) {
        final Drawable background = view.getBackground();
        // Views without a background are left untouched. Otherwise the same forced-alpha SRC_ATOP
        // tint as applyColorIndicator is used.
        if (background == null) return;
        color |= 0xFF << 24;
        background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void openEventDetails(
            final Activity activity,
            final View transitionView,
            final EventInfo event) {
        // Task events open in an editor dialog keyed by their id under the tag "task_editor". All
        // other events open the detail activity with transitionView.
        if (event instanceof TaskEvent) {
            TaskEditorDialog.newInstance(((TaskEvent) event).id)
                    .show(activity.getFragmentManager(), "task_editor");

        } else {
            EventDetailActivity.start(activity, event, transitionView);
        }
    }

    /**
     * Zero shows the "none" string. Otherwise minutes split into hours and a remainder: 120 gives
     * the hours plural alone, 45 the minutes plural alone, and 90 gives hours 1 and minutes 30 in
     * the combined hours-and-minutes string.
     */
    public static String formatTravelTime(final Context context, final int travelTime) {

        final String travelTimeText;
        if (travelTime == 0) {
            travelTimeText = context.getResources().getString(R.string.none);
        } else {
            String travelTimeHours = null;
            String travelTimeMinutes = null;
            int hours = travelTime / 60;
            int minutes = travelTime % 60;

            if (hours != 0) {
                travelTimeHours = context.getResources().getQuantityString(R.plurals.hours,
                        hours,
                        hours);
            }
            if (minutes != 0) {
                travelTimeMinutes = context.getResources().getQuantityString(R.plurals.nr_of_minutes,
                        minutes,
                        minutes);
            }
            if (travelTimeHours != null) {
                if (travelTimeMinutes != null) {
                    travelTimeText = context.getResources().getString(R.string.travel_time_formatted_hours_and_minutes,
                            hours,
                            minutes);
                } else {
                    travelTimeText = travelTimeHours;
                }
            } else {
                travelTimeText = travelTimeMinutes;
            }
        }
        return travelTimeText;
    }

    /**
     * Adds the deleted flag that parseIcsEvent sets when a DELETED property appears in the block.
     */
    public static class IcsCalendarEvent extends EditableCalendarEvent {

        public boolean deleted;
    }
}
