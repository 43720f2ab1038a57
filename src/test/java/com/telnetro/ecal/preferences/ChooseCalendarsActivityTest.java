/*
 * Checks the calendar chooser: calendars are grouped under their accounts, and a colour picked
 * from an account's colour table writes both its key and its value to the calendar row. The test
 * fills the provider with three calendars in two accounts and gives two colours to the first
 * account only. It opens the activity, reads the adapter's rows, opens the picker for one
 * calendar, picks the second colour and confirms, then polls the provider until the change
 * appears. Last, a calendar whose account has no colours gets an empty picker and keeps a null
 * key. waitFor bridges work that completes off the main thread.
 */
package com.telnetro.ecal.preferences;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseCalendarsActivityTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        StandIns.register();
    }

    @Test
    public void listsCalendarsByAccountAndWritesTheChosenColour() throws Exception {
        // Work and Birthdays share the first account and colour key "1"; Home belongs to the
        // second account and has no key.
        long work = calendar("ann@mail.example", "Work", "1");
        calendar("ann@mail.example", "Birthdays", "1");
        long home = calendar("bob@mail.example", "Home", null);
        colour("ann@mail.example", "1", 0xFF0000FF);
        // Colours exist only for the first account, so its picker shows two entries and the second
        // account's picker shows none.
        colour("ann@mail.example", "2", 0xFF00FF00);

        ChooseCalendarsActivity activity = Robolectric.setupActivity(ChooseCalendarsActivity.class);
        ListView list = activity.findViewById(android.R.id.list);
        // Six rows: a header for each account, its calendars, and one row with position 2 and no
        // name between the two groups.
        waitFor(() -> list.getCount() == 6);
        List<String> rows = new ArrayList<>();
        for (CalendarSortItem item : activity.adapter.calendars) {
            rows.add(item.position + " " + item.displayName);
        }
        // Within an account, calendars are listed by name, Birthdays before Work, which puts Work
        // at row 2.
        assertEquals(Arrays.asList("1 ann@mail.example", "0 Birthdays", "0 Work", "2 null", "1 bob@mail.example", "0 Home"), rows);

        // getView builds row 2's view; clicking it opens the colour picker for Work under the tag
        // color_picker.
        list.getAdapter().getView(2, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarColorPickerDialogFragment picker =
                (CalendarColorPickerDialogFragment) activity.getFragmentManager().findFragmentByTag("color_picker");
        GridView grid = picker.getView().findViewById(R.id.color_grid);
        waitFor(() -> grid.getCount() == 2);
        // Index 0 is preselected because Work's key "1" belongs to the first colour.
        assertEquals(0, picker.adapter.selectedIndex);
        // Index 1 is key "2", whose colour is 0xFF00FF00; the OK click then writes that choice.
        grid.performItemClick(null, 1, 0);
        picker.getView().findViewById(R.id.button_ok).performClick();

        Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, work);
        waitFor(() -> "2".equals(query(uri, "calendar_color_index")));
        // The colour value is stored too and comes back from the cursor as its decimal string.
        assertEquals(String.valueOf(0xFF00FF00), query(uri, "calendar_color"));
        // The adapter reloads, and its colorIndex field ends up holding the colour value itself.
        waitFor(() -> activity.adapter.calendars.get(2).calendar.colorIndex == 0xFF00FF00);

        // an account without colours (a local one) offers none, and OK changes nothing
        list.getAdapter().getView(5, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarColorPickerDialogFragment none =
                (CalendarColorPickerDialogFragment) activity.getFragmentManager().findFragmentByTag("color_picker");
        assertEquals(0, ((GridView) none.getView().findViewById(R.id.color_grid)).getCount());
        none.getView().findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming with nothing to pick leaves Home's key null.
        assertEquals(null, query(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, home), "calendar_color_index"));
    }

    /**
     * Inserts a calendar row straight into the Calendars table and returns its new id; a null
     * colorKey is stored as null.
     */
    private long calendar(String account, String name, String colorKey) {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("account_type", "LOCAL");
        values.put("calendar_displayName", name);
        values.put("calendar_color_index", colorKey);
        return ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, values));
    }

    /**
     * In CalendarContract.Colors, color_type 0 marks a calendar colour; rows are matched to
     * calendars by account and color_index.
     */
    private void colour(String account, String key, int color) {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("account_type", "LOCAL");
        values.put("color_type", 0);
        values.put("color_index", key);
        values.put("color", color);
        resolver.insert(CalendarContract.Colors.CONTENT_URI, values);
    }

    /**
     * Reads one column of the row at uri; moveToFirst assumes the row exists, and
     * try-with-resources closes the cursor.
     */
    private String query(Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, new String[] {column}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds, idling the main looper on each
     * pass so results posted from other threads are delivered; the final assert fails the test if
     * the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, condition.getAsBoolean());
    }
}
