package com.telnetro.ecal.eventeditor;

/**
 * The type is 1, 2, or Integer.MIN_VALUE for the first row.
 */
public interface NotificationTypeListener {

	/**
	 * Callback for when the user has selected a notification type.
	 *
	 * @param index
	 *            index of the selected item
	 * @param type
	 *            the type of notification
	 */
	void onTypeSelected(int index, int type);
}
