/*
 * Lets the user choose a reminder offset for one event, either a preset or a custom moment, and
 * reports the minutes to listener together with the stored index. A preset is reported at once.
 * The last row, Custom, runs a date picker and then a time picker over the shared calendar, and
 * TimeDialogCallback reports the minutes between that moment and startTimeMillis.
 */
package com.telnetro.ecal.eventeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.choices.ReminderOptions;
import com.telnetro.ecal.util.models.StringIntPair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class ReminderDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * onClick seeds this calendar, onDateSet replaces its date, and TimeDialogCallback replaces
	 * its time.
	 */
	Calendar calendar = TimeProviderHolder.provider.getCalendar();
	com.android.datetimepicker.date.DatePickerDialog.OnDateChangedListener dateListener = new DateDialogCallback(this);
	com.android.datetimepicker.time.TimePickerDialog.OnTimeSetListener timeListener = new TimeDialogCallback(this);
	private com.android.datetimepicker.date.DatePickerDialog.OnDateSetListener dateSetListener = new DateSetCallback(this);

	ReminderSelectionListener listener;
	long startTimeMillis;
	private List<StringIntPair> reminders;
	private int minutes;
	private boolean allDay;
	int index;

	public static ReminderDialogFragment newInstance(int index, int minutes, boolean allDay, long startTimeMillis) {

		ReminderDialogFragment reminderDialogFragment = new ReminderDialogFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putInt("minutes", minutes);
		args.putBoolean("allday", allDay);
		args.putLong("startTimeMillis", startTimeMillis);
		reminderDialogFragment.setArguments(args);

		return reminderDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		this.index = args.getInt("index");
		this.minutes = args.getInt("minutes");
		this.allDay = args.getBoolean("allday");
		this.startTimeMillis = args.getLong("startTimeMillis");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Activity activity = this.getActivity();

		ReminderOptions reminderOptions = new ReminderOptions(activity);
		// A copy is taken so that entries with count -1 can be removed without touching the list
		// getReminders returned. The remaining order decides which row index onClick maps back to
		// a preset.
		reminders = new ArrayList<StringIntPair>(reminderOptions.getReminders(this.allDay));
		for (Iterator<StringIntPair> iterator = reminders.iterator(); iterator.hasNext(); ) {

			StringIntPair p = iterator.next();
			if (p.count == -1) {
				iterator.remove();
			}
		}
		final int size = reminders.size();

		// One extra slot at the end holds the Custom label, so row index size means Custom in
		// onClick.
		CharSequence[] labels = new CharSequence[size + 1];
		labels[size] = getString(R.string.custom);

		int selected = populateChoices(labels, reminders);
		// If no preset equals minutes, the Custom row is checked. For example, minutes 20 with
		// presets 10 and 30 checks row 2.
		int i = (selected != -1) ? selected : size;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setSingleChoiceItems(labels, i, this);
		builder.setNegativeButton(R.string.cancel, null);

		return builder.create();
	}

	/**
	 * Fills labels from the preset names and returns the index of the last preset whose count
	 * equals minutes, or -1 when none does.
	 */
	private int populateChoices(CharSequence[] labels, List<StringIntPair> reminders) {
		int selected = -1;

		final int size = reminders.size();
		for (int i = 0; i < size; i++) {
			StringIntPair p = reminders.get(i);
			labels[i] = p.name;
			if (this.minutes == p.count) {
				selected = i;
			}
		}

		return selected;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (this.listener == null) {
			dismiss();
		}

		else if (which == this.reminders.size()) {

			// user selected custom; use datetime picker
			calendar.setTimeInMillis(this.startTimeMillis);

			// The picker opens at the current reminder moment: a start of 10:00 with minutes 15
			// gives 09:45. Minutes of -1 count as 0, so the picker then opens at the start itself.
			long minutes = this.minutes;
			if (minutes == -1) {
				// default minutes
				minutes = 0;
			}

			calendar.add(Calendar.MINUTE, (int) -minutes);

			// This dialog stays open while the pickers run; TimeDialogCallback dismisses it after
			// reporting.
			com.android.datetimepicker.date.DatePickerDialog datePickerDialog = com.android.datetimepicker.date.DatePickerDialog.newInstance(
					this.dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.registerOnDateChangedListener(this.dateListener);
			datePickerDialog.setCancelable(true);
			// DateDialogCallback and onResume find this picker again through the tag datepicker.
			datePickerDialog.show(this.getFragmentManager(), "datepicker");

			// signal that the custom date/time is being picked
			this.listener.onReminderSelected(this.index, -1);
		}

		else {

			// user selected one of the regular reminders
			StringIntPair p = reminders.get(which);
			// Here which is below size, so it indexes the filtered list built in onCreateDialog.
			int minutes = p.count;
			this.listener.onReminderSelected(this.index, minutes);

			dismiss();
		}
	}

	/**
	 * Keeps the time part that onClick set on calendar and opens a 24-hour time picker at that
	 * hour and minute, tagged timepicker so onResume can find it.
	 */
	void onDateSet(int year, int month, int day) {

		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		com.android.datetimepicker.time.TimePickerDialog time = com.android.datetimepicker.time.TimePickerDialog.newInstance(
				this.timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		time.setCancelable(true);
		time.show(this.getFragmentManager(), "timepicker");
	}

	@Override
	public void onResume() {

		super.onResume();

		// Re-binds this instance's callbacks to any date or time picker that the fragment manager
		// still holds under its tag.
		com.android.datetimepicker.date.DatePickerDialog datePicker = (com.android.datetimepicker.date.DatePickerDialog)
				getFragmentManager().findFragmentByTag("datepicker");
		if (datePicker != null) {
			datePicker.setOnDateSetListener(this.dateSetListener);
			datePicker.registerOnDateChangedListener(this.dateListener);
		}

		com.android.datetimepicker.time.TimePickerDialog timePicker = (com.android.datetimepicker.time.TimePickerDialog)
				getFragmentManager().findFragmentByTag("timepicker");
		if (timePicker != null) {
			timePicker.setOnTimeSetListener(this.timeListener);
		}
	}

}
