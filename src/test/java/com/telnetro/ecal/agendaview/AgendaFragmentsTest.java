package com.telnetro.ecal.agendaview;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.telnetro.ecal.CalendarFixture;
import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.eventdetails.EventDetailActivity;
import com.telnetro.ecal.eventsadapter.EventListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agenda grid and list, picked in the main screen's spinner on the day of the Dentist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AgendaFragmentsTest extends CalendarFixture {

    /** The grid: a month page with each event and the weather in its day's cell; a tap selects, a second zooms into the day. */
    @Test
    public void gridShowsTheMonthAndZoomsIntoADay() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        insertForecast(firstDay + 2);
        EcalActivity activity = show(3);
        AbstractAgendaFragment fragment = (AbstractAgendaFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);

        View dentistCell = cell(fragment, firstDay + 2);
        assertTrue(AgendaGridTest.texts(dentistCell).get(0).endsWith("Dentist"));
        Layout weather = ReflectionHelpers.getField(dentistCell, "weatherLayout");
        assertTrue(weather.getText().toString().endsWith("21\u00b0"));
        assertEquals(fragment.agendaAdapter.getCount(), fragment.agendaView.getChildCount());

        List<String> panel = zoomInto(fragment, firstDay + 2);
        assertEquals("[Dentist]", panel.toString());
        // tap the event: its details open
        ListView list = currentDayList(fragment);
        list.performItemClick(list, 0, 0);
        assertEquals(EventDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // swipe to the next day: its events are loaded
        ViewPager days = fragment.dailyEvents.findViewById(R.id.pager);
        days.setCurrentItem(days.getCurrentItem() + 1, false);
        idle();
        assertEquals("[Buy milk]", titles(currentDayList(fragment)).toString());
        // back zooms out, once
        assertTrue(fragment.consumesBackPress());
        idle();
        assertEquals(View.GONE, fragment.dailyEvents.getVisibility());
        assertFalse(fragment.consumesBackPress());

        // next month, then the menu's today goes back to today's page
        fragment.pager.setCurrentItem(25001, false);
        idle();
        assertTrue(fragment.agendaAdapter.firstJulianDay > firstDay + 2 - 7);
        // the page after it holds its own month's events: the weekly event in each week
        AgendaAdapter next = null;
        for (int i = 0; i < fragment.pager.getChildCount(); i++) {
            if (fragment.pager.getChildAt(i).getLeft() == fragment.pager.getScrollX() + fragment.pager.getWidth()) {
                next = (AgendaAdapter) ((AgendaView) fragment.pager.getChildAt(i)).getAdapter();
            }
        }
        int daysWithEvents = 0;
        for (int i = 0; i < next.getCount(); i++) {
            daysWithEvents += next.getEventsAt(i) == null ? 0 : 1;
        }
        assertEquals(next.getCount() / 7, daysWithEvents);
        // a year on, page by page: each page, the pager's reused ones too, shows only its own days and week numbers
        for (int page = 25002; page <= 25013; page++) {
            fragment.pager.setCurrentItem(page, false);
            idle();
            assertEquals(fragment.agendaAdapter.getCount(), fragment.agendaView.getChildCount());
            Layout[] labels = ReflectionHelpers.getField(fragment.agendaView, "textLayouts");
            assertEquals(fragment.agendaAdapter.getCount() / 7, labels.length);
            for (int row = 0; row < labels.length; row++) {
                assertEquals(((AgendaGridAdapter) fragment.agendaAdapter).getHeaderTitle(row), labels[row].getText().toString());
            }
        }
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_gototoday));
        idle();
        assertEquals(25000 + fragment.getPageOffset(firstDay + 2, firstDay), fragment.pager.getCurrentItem());
        assertEquals(firstDay, (int) ReflectionHelpers.getField(activity, "selectedDay"));
    }

    /** The list: a week page with each day's events in its column, zooming into a day as the grid does. */
    @Test
    public void listShowsTheWeekAndZoomsIntoADay() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AbstractAgendaFragment fragment = (AbstractAgendaFragment) show(5).getFragmentManager().findFragmentById(R.id.fragment_container);

        assertEquals(7, fragment.agendaView.getChildCount());
        assertTrue(AgendaGridTest.texts(cell(fragment, firstDay + 2)).get(0).endsWith("Dentist"));
        assertEquals("[Dentist]", zoomInto(fragment, firstDay + 2).toString());
    }

    /** The main screen with the view that the user picks in its spinner (3 grid, 5 list), on the day of the Dentist. */
    private EcalActivity show(int position) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("onboarding_shown", true).commit();
        EcalActivity activity = Robolectric.setupActivity(EcalActivity.class);
        activity.selectJulianDay(firstDay + 2);
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(position);
        idle();
        return activity;
    }

    private static View cell(AbstractAgendaFragment fragment, int julianDay) {
        return fragment.agendaView.getChildAt(julianDay - fragment.agendaAdapter.firstJulianDay);
    }

    /** Taps another cell, then the day's cell twice: the titles the day panel then lists. */
    private static List<String> zoomInto(AbstractAgendaFragment fragment, int julianDay) {
        int other = julianDay == fragment.agendaAdapter.firstJulianDay ? 1 : 0;
        fragment.agendaView.getChildAt(other).performClick();
        cell(fragment, julianDay).performClick();
        idle();
        assertEquals(julianDay - fragment.agendaAdapter.firstJulianDay, fragment.agendaView.getSelection());
        assertEquals(View.GONE, fragment.dailyEvents.getVisibility());
        cell(fragment, julianDay).performClick();
        idle();
        assertEquals(View.VISIBLE, fragment.dailyEvents.getVisibility());
        return titles(currentDayList(fragment));
    }

    /** The list of the day panel's current page. */
    private static ListView currentDayList(AbstractAgendaFragment fragment) {
        ViewPager days = fragment.dailyEvents.findViewById(R.id.pager);
        for (int i = 0; i < days.getChildCount(); i++) {
            if (days.getChildAt(i).getLeft() == days.getScrollX()) {
                return days.getChildAt(i).findViewById(R.id.overlay_list);
            }
        }
        throw new AssertionError("no current day");
    }

    private static List<String> titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((EventListEntry) adapter.getItem(i)).event.getEventTitle());
        }
        return titles;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
