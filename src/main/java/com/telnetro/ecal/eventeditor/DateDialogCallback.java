/*
 * Fires on any day change in the picker tagged datepicker. It reads the chosen day, dismisses that
 * picker and passes year, month and day to ReminderDialogFragment.onDateSet, so the time picker
 * opens straight away; if no picker is found, it does nothing.
 */
package com.telnetro.ecal.eventeditor;

final class DateDialogCallback implements com.android.datetimepicker.date.DatePickerDialog.OnDateChangedListener {

	private final ReminderDialogFragment dialog;

	DateDialogCallback(ReminderDialogFragment reminderDialogFragment) {
		this.dialog = reminderDialogFragment;
	}

	@Override
	public void onDateChanged() {
		com.android.datetimepicker.date.DatePickerDialog datePickerDialog = (com.android.datetimepicker.date.DatePickerDialog)
				this.dialog.getFragmentManager().findFragmentByTag("datepicker");
		if (datePickerDialog != null) {
			com.android.datetimepicker.date.MonthAdapter.CalendarDay date = datePickerDialog.getSelectedDay();

			datePickerDialog.dismiss();

			this.dialog.onDateSet(date.year, date.month, date.day);
		}
	}

}
