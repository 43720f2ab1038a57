/*
 * A broadcast receiver that AttachmentsFragment registers for DownloadManager completion
 * broadcasts in refreshView and unregisters in onPause. It keeps a reference to that fragment.
 */
package com.telnetro.ecal.eventeditor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DownloadCompleteReceiver extends BroadcastReceiver {

	private final AttachmentsFragment attachmentsFragment;

	DownloadCompleteReceiver(AttachmentsFragment attachmentsFragment) {

		super();
		this.attachmentsFragment = attachmentsFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
