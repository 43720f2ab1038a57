/*
 * Checks the month agenda page against events loaded from the database. The test inserts four
 * tasks on one day and sets a WeekDayAdapter to whole-month mode with Monday as the week start. It
 * loads events for the adapter's span through EventListLoader, then measures and lays out the page
 * at a fixed pixel size. It asserts that the span is whole weeks around the month, that each day
 * cell's drawable state flags days outside the month, and that the crowded cell ends with a "+n…"
 * row. The texts helper reads a cell's drawn rows by reflection.
 */
package com.telnetro.ecal.agendaview;

import android.content.Context;
import android.os.Looper;
import android.text.Layout;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;

import com.telnetro.ecal.CalendarFixture;
import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.EventListLoader;
import com.telnetro.ecal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix screen width and density, so the pixel sizes passed to measure below map to
 * known dp sizes and a known number of rows per cell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AgendaGridTest extends CalendarFixture {

    /** A month page: whole weeks from the week start around the month, other months' days marked, what does not fit in a cell counted. */
    @Test
    public void monthPageHoldsWholeWeeksAndCountsTheEventsThatDoNotFit() {
        Context context = RuntimeEnvironment.getApplication();
        // firstDay is inherited from CalendarFixture; the test crowds the day two after it.
        int day = firstDay + 2;
        for (int i = 0; i < 4; i++) {
            insertTask("Task " + i, day);
        }
        AgendaView page = (AgendaView) LayoutInflater.from(context).inflate(R.layout.pager_item_month_agenda, null);
        WeekDayAdapter adapter = new WeekDayAdapter();
        adapter.weekStart = Time.MONDAY;
        adapter.wholeMonth = true;
        adapter.anchorJulianDay = day;
        // lastJulianDay is computed from firstJulianDay, so firstJulianDay must be assigned first;
        // the assertions below check the span these calls produce rather than restating it.
        adapter.firstJulianDay = adapter.getJulianDay(day);
        adapter.lastJulianDay = adapter.getDayIndex(day, adapter.firstJulianDay);
        page.setAdapter(adapter);
        // loadInBackground is called directly, so the events are loaded synchronously on this
        // thread for getCount days from firstJulianDay, and the cells have data before the page is
        // measured.
        adapter.setEvents((List<EventInfo>) new EventListLoader(context,
                EventListLoader.buildArgs(adapter.firstJulianDay, adapter.getCount())).loadInBackground());
        // At xhdpi (density 2.0), 720 by 600 px is 360 by 300 dp, which limits how many event rows
        // fit in one cell.
        page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 720, 600);
        // Runs any work the page posted during layout before its children are read.
        shadowOf(Looper.getMainLooper()).idle();

        Time time = new Time();
        time.setJulianDay(day);
        // monthDay is 1-based, so this gives the Julian day of the 1st; for example, monthDay 17
        // on Julian day J gives J - 16.
        int monthStart = day - time.monthDay + 1;
        int monthEnd = monthStart + time.getActualMaximum(Time.MONTH_DAY) - 1;
        time.setJulianDay(adapter.firstJulianDay);
        assertEquals(Time.MONDAY, time.weekDay);
        // The page starts on or before the 1st, by at most six days.
        assertTrue(monthStart - adapter.firstJulianDay < 7 && monthStart >= adapter.firstJulianDay);
        assertTrue(adapter.lastJulianDay - monthEnd <= 7 && adapter.lastJulianDay > monthEnd);
        // A whole number of weeks, one child view per day.
        assertEquals(0, adapter.getCount() % 7);
        assertEquals(adapter.getCount(), page.getChildCount());
        for (int i = 0; i < page.getChildCount(); i++) {
            int jd = adapter.firstJulianDay + i;
            boolean otherMonth = jd < monthStart || jd > monthEnd;
            int[] states = page.getChildAt(i).getDrawableState();
            // binarySearch needs a sorted array and getDrawableState has no set order, so the
            // states are searched in a sorted copy.
            assertEquals(otherMonth, Arrays.binarySearch(sorted(states), R.attr.state_other_month) >= 0);
        }

        // five events on the day: the rows that fit, then "+n…" for the rest
        List<String> rows = texts(page.getChildAt(day - adapter.firstJulianDay));
        // The last row is the overflow label and the rows before it are events.
        String overflow = rows.get(rows.size() - 1);
        // The pattern allows only one digit, so n must be below ten.
        assertTrue(rows.toString(), overflow.matches("\\+\\d\u2026"));
        // Shown event rows plus the hidden count must total five; for example, rows "Task 0",
        // "Task 1", "+3…" give 2 + 3 = 5.
        assertEquals(5, rows.size() - 1 + Integer.parseInt(overflow.substring(1, 2)));
        // The rows that fit are the tasks or the event whose title ends in Dentist.
        for (String row : rows.subList(0, rows.size() - 1)) {
            assertTrue(row, row.matches("Task \\d|.+ Dentist"));
        }
    }

    private static int[] sorted(int[] states) {
        // Sorts a clone, so the array returned by the view is left untouched.
        int[] copy = states.clone();
        Arrays.sort(copy);
        return copy;
    }

    /** The event rows that a cell draws. */
    static List<String> texts(View cell) {
        List<String> texts = new ArrayList<>();
        // Reads the cell's private eventLayouts field by name, so renaming that field breaks this
        // helper.
        for (Layout layout : ReflectionHelpers.<List<Layout>>getField(cell, "eventLayouts")) {
            texts.add(layout.getText().toString());
        }
        return texts;
    }
}
