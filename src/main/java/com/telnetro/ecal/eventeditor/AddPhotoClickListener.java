/*
 * Launches the camera for a new attachment photo, but only if some activity can handle the capture
 * intent. Before launching, it stores a timestamped name in AttachmentsFragment.photoFileName and
 * points the capture output at that name in the app's external files directory.
 * AttachmentsFragment rebuilds the same path when the result comes back under request code 4567.
 */
package com.telnetro.ecal.eventeditor;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class AddPhotoClickListener implements View.OnClickListener {

	private final AttachmentsFragment attachmentsFragment;

	AddPhotoClickListener(AttachmentsFragment attachmentsFragment) {

		this.attachmentsFragment = attachmentsFragment;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (intent.resolveActivity(this.attachmentsFragment.getActivity().getPackageManager()) != null) {
			// Save the picture to the app's external files directory
			File photoDirectory = this.attachmentsFragment.getActivity().getExternalFilesDir(null);

			// Locale.US keeps the digits of the name in the same form whatever the device locale
			// is. Two shots taken within the same second get the same name.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
			String dateString = dateFormat.format(new Date());

			this.attachmentsFragment.photoFileName = "photo_" + dateString + ".jpg";
			Log.v("AttachmentsFragment", "_addPhoto: " + this.attachmentsFragment.photoFileName);

			File photoFile = new File(photoDirectory, this.attachmentsFragment.photoFileName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

			this.attachmentsFragment.startActivityForResult(intent, 4567);
		}
	}
}
