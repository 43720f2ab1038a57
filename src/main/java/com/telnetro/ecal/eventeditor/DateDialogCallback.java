package com.telnetro.ecal.eventeditor;

/**
 * Reads the date from the fragment tagged "datepicker" and moves on to the time step.
 */
final class DateDialogCallback implements com.android.datetimepicker.date.d {

	private final ReminderDialogFragment dialog;

	DateDialogCallback(ReminderDialogFragment reminderDialogFragment) {
		this.dialog = reminderDialogFragment;
	}

	@Override
	public void a() {
		com.android.datetimepicker.date.b datePickerDialog = (com.android.datetimepicker.date.b)
				this.dialog.getFragmentManager().findFragmentByTag("datepicker");
		if (datePickerDialog != null) {
			com.android.datetimepicker.date.j date = datePickerDialog.a();

			// Closes the date picker before onDateSet shows the time picker.
			datePickerDialog.dismiss();

			this.dialog.onDateSet(date.a, date.b, date.c);
		}
	}

}
