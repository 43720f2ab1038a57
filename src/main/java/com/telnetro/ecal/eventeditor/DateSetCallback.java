/*
 * Forwards the date picker's confirmed year, month and day to ReminderDialogFragment.onDateSet,
 * which then opens the time picker.
 */
package com.telnetro.ecal.eventeditor;

final class DateSetCallback implements com.android.datetimepicker.date.DatePickerDialog.OnDateSetListener {

	private final ReminderDialogFragment dialog;

	DateSetCallback(ReminderDialogFragment reminderDialogFragment) {
		this.dialog = reminderDialogFragment;
	}

	@Override
	public void onDateSet(int year, int month, int day) {
		this.dialog.onDateSet(year, month, day);
	}
}
