package com.telnetro.ecal;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a calendar fragment in the tests as the main screen does: it implements
 * CalendarHostCallbacks and records the days selected, the events opened and the modes started.
 */
public class TestCalendarHost extends AppCompatActivity implements CalendarHostCallbacks {

    public final List<Integer> selectedDays = new ArrayList<>();
    public final List<EventInfo> openedEvents = new ArrayList<>();
    /** The views' move and add modes, as started last. */
    public SelectionListener moveMode;
    public SelectionListener addMode;

    public void show(Fragment fragment) {
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void showEventDetails(EventInfo event, View view) {
        openedEvents.add(event);
    }

    @Override
    public void selectJulianDay(int julianDay) {
        selectedDays.add(julianDay);
    }

    @Override
    public boolean hasSelection() {
        return true;
    }

    @Override
    public long getSelectedTime() {
        return -1;
    }

    @Override
    public void addBackPressConsumer(BackPressConsumer backPressConsumer) {
    }

    @Override
    public void addSelectionListener(SelectionListener selectionListener) {
        moveMode = selectionListener;
    }

    @Override
    public void removeSelectionListener(SelectionListener selectionListener) {
        addMode = selectionListener;
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void setEvents(List<EventInfo> events) {
    }

    @Override
    public void reloadEvents() {
    }

    @Override
    public void clearSelection() {
    }
}
