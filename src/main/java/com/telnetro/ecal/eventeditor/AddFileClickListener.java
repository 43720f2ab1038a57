package com.telnetro.ecal.eventeditor;

import android.content.Intent;
import android.view.View;

import com.telnetro.ecal.R;
import com.ipaulpro.afilechooser.utils.FileUtils;

/**
 * Opens a chooser over the intent from FileUtils.createGetContentIntent(). The result returns to AttachmentsFragment under
 * request code 1234.
 */
final class AddFileClickListener implements View.OnClickListener {

	private final AttachmentsFragment attachmentsFragment;

	AddFileClickListener(AttachmentsFragment attachmentsFragment) {

		this.attachmentsFragment = attachmentsFragment;
	}

	@Override
	public void onClick(View v) {

		Intent getContentIntent = FileUtils.createGetContentIntent();

		Intent intent = Intent.createChooser(getContentIntent, this.attachmentsFragment.getString(R.string.select_file));
		this.attachmentsFragment.startActivityForResult(intent, 1234);
	}
}
