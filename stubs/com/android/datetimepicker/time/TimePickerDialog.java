package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Stand-in for the time picker dialog of the datetimepicker library, which no registry serves:
 * a DialogFragment over the framework's TimePickerDialog, with the members that the app calls.
 */
public class TimePickerDialog extends DialogFragment {

    /** Gets the hour of day and minute that the user set. */
    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putInt("hour", hourOfDay);
        args.putInt("minute", minute);
        args.putBoolean("24h", is24HourMode);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new android.app.TimePickerDialog(getActivity(), (view, hour, minute) -> {
            if (listener != null) {
                listener.onTimeSet(hour, minute);
            }
        }, args.getInt("hour"), args.getInt("minute"), args.getBoolean("24h"));
    }
}
