package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the date picker dialog of the datetimepicker library, which no registry serves:
 * a DialogFragment over the framework's DatePickerDialog, with the members that the app calls.
 * Its listener gets year, month (0-11) and day of month.
 */
public class DatePickerDialog extends DialogFragment {

    /** Gets the date that the user set. */
    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    /** Told each time the user changes the selected day. */
    public interface OnDateChangedListener {
        void onDateChanged();
    }

    private OnDateSetListener listener;
    private final List<OnDateChangedListener> changedListeners = new ArrayList<>();

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", monthOfYear);
        args.putInt("day", dayOfMonth);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        changedListeners.add(listener);
    }

    public MonthAdapter.CalendarDay getSelectedDay() {
        Bundle args = getArguments();
        return new MonthAdapter.CalendarDay(args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                (view, year, month, day) -> {
                    if (listener != null) {
                        listener.onDateSet(year, month, day);
                    }
                }, args.getInt("year"), args.getInt("month"), args.getInt("day"));
        dialog.getDatePicker().setOnDateChangedListener((view, year, month, day) -> {
            args.putInt("year", year);
            args.putInt("month", month);
            args.putInt("day", day);
            for (OnDateChangedListener changed : new ArrayList<>(changedListeners)) {
                changed.onDateChanged();
            }
        });
        return dialog;
    }
}
