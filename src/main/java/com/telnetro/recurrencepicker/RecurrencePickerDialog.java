/*
 * Shows five recurrence choices as a single-choice list and turns the tapped index into an RRULE.
 * newInstance stores the event start, its time zone and the current rule as arguments;
 * onCreateDialog checks the item matching that rule, and onClick builds the new rule, hands it to
 * the listener and dismisses. Cancel closes the dialog without calling the listener.
 */
package com.telnetro.recurrencepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telnetro.ecal.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Lets the user pick how an event repeats: not at all, daily, weekly (on the start's weekday),
 * monthly or yearly. The rule goes to {@link #listener}.
 */
public class RecurrencePickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, with SUNDAY being 1.
     */
    private static final String[] WEEKDAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public OnRecurrenceSetListener listener;

    public static RecurrencePickerDialog newInstance(long dtStart, String timezone, String rrule) {
        RecurrencePickerDialog dialog = new RecurrencePickerDialog();
        Bundle args = new Bundle();
        args.putLong("dtStart", dtStart);
        args.putString("timezone", timezone);
        args.putString("rrule", rrule);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String rrule = getArguments().getString("rrule");
        int checked = 0;
        if (rrule != null) {
            RecurrenceParser parser = new RecurrenceParser();
            parser.parse(rrule);
            // Maps RecurrenceParser's numbering onto list indexes: DAILY 4 gives 1, WEEKLY 5 gives
            // 2, YEARLY 7 gives 4; a rule with no FREQ, or one below DAILY, checks item 0.
            checked = Math.max(0, parser.freq - RecurrenceParser.DAILY + 1);
        }
        String[] labels = {getString(R.string.none), getString(R.string.recurrence_daily),
                getString(R.string.recurrence_weekly), getString(R.string.recurrence_monthly),
                getString(R.string.recurrence_yearly)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.event_recurrence)
                .setSingleChoiceItems(labels, checked, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String rrule = null;
        if (which > 0) {
            // Inverse of that mapping: which 3 gives FREQUENCIES[4 + 3 - 2] = FREQUENCIES[5],
            // "MONTHLY"; index 0 leaves rrule null.
            rrule = "FREQ=" + RecurrenceParser.FREQUENCIES[RecurrenceParser.DAILY + which - 2];
            if (which == 2) {
                Bundle args = getArguments();
                String timezone = args.getString("timezone");
                Calendar start = Calendar.getInstance(timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
                start.setTimeInMillis(args.getLong("dtStart"));
                // Weekly rules repeat on dtStart's weekday in the event's zone, or in the device's
                // zone when none was given.
                rrule += ";BYDAY=" + WEEKDAYS[start.get(Calendar.DAY_OF_WEEK) - 1];
            }
        }
        if (listener != null) {
            listener.onRecurrenceSet(rrule);
        }
        dismiss();
    }
}
