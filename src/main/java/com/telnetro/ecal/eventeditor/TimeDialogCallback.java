/*
 * Completes a custom reminder. It sets the picked hour and minute on
 * ReminderDialogFragment.calendar, whose date onDateSet already set, reports the offset from the
 * event start to the listener, and dismisses the reminder dialog.
 */
package com.telnetro.ecal.eventeditor;

import java.util.Calendar;

final class TimeDialogCallback implements com.android.datetimepicker.time.TimePickerDialog.OnTimeSetListener {

	private final ReminderDialogFragment reminderDialogFragment;

	TimeDialogCallback(ReminderDialogFragment reminderDialogFragment) {
		this.reminderDialogFragment = reminderDialogFragment;
	}

	@Override
	public void onTimeSet(int hour, int minute) {
		this.reminderDialogFragment.calendar.set(Calendar.HOUR_OF_DAY, hour);
		this.reminderDialogFragment.calendar.set(Calendar.MINUTE, minute);
		this.reminderDialogFragment.calendar.set(Calendar.SECOND, 0);
		this.reminderDialogFragment.calendar.set(Calendar.MILLISECOND, 0);

		long customMillis = this.reminderDialogFragment.calendar.getTimeInMillis();
		long differenceInMillis = this.reminderDialogFragment.startTimeMillis - customMillis;

		// Integer division truncates toward zero. With the start at 10:00 and 09:30 picked, the
		// result is 30; a time after the start gives a negative value.
		int minutes = (int) (differenceInMillis / (60 * 1000));

		if (this.reminderDialogFragment.listener != null) {
			this.reminderDialogFragment.listener.onReminderSelected(this.reminderDialogFragment.index, minutes);
		}

		reminderDialogFragment.dismiss();
	}
}
