package com.telnetro.ecal.eventeditor;

/**
 * Implemented by the host. In the custom flow it is called first with -1, then again with the
 * final minutes.
 */
public interface ReminderSelectionListener {

	/**
	 * Callback for when the user has selected a reminder.
	 *
	 * @param index
	 *            index of the selected item
	 * @param minutes
	 *            the amount of minutes before the start of the event the
	 *            notification will appear or -1 while a custom reminder
	 *            is being picked
	 */
	void onReminderSelected(int index, int minutes);
}
