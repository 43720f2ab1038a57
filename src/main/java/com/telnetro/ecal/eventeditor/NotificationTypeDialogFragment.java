/*
 * Shows a single-choice dialog of notification types and reports the pick to listener as the
 * stored index plus a type code. newInstance puts index and type into the arguments, and onCreate
 * reads them back before onCreateDialog turns the type into the initially checked row.
 */
package com.telnetro.ecal.eventeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telnetro.ecal.R;

public final class NotificationTypeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	private int type;
	private int index;
	NotificationTypeListener listener;

	public static NotificationTypeDialogFragment newInstance(int index, int type) {

		NotificationTypeDialogFragment notificationTypeDialogFragment = new NotificationTypeDialogFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putInt("type", type);
		notificationTypeDialogFragment.setArguments(args);

		return notificationTypeDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		this.index = args.getInt("index");
		this.type = args.getInt("type");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Activity activity = this.getActivity();

		// Types 0 and 1 both check row 1, type 2 checks row 2, and any other value leaves row 0
		// checked.
		int i = 0;
		switch(type) {
		case 0:
		case 1:
			i = 1;
			break;
		case 2:
			i = 2;
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setSingleChoiceItems(R.array.notification_type, i, this);
		builder.setNegativeButton(R.string.cancel, null);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.listener == null) {
			dismiss();
		}
		else {

			int type;

			// Rows 1 and 2 map back to types 1 and 2, while row 0 or any other row is reported as
			// Integer.MIN_VALUE. So opening with type 0 and tapping the checked row reports 1.
			switch (which) {
			case 1:
				type = 1;
				break;
			case 2:
				type = 2;
				break;
			default:
				type = Integer.MIN_VALUE;
				break;
			}

			this.listener.onTypeSelected(this.index, type);

			dismiss();
		}
	}

}
