/*
 * Shows an event's attachments as rows and lets the user add files or camera photos, remove rows,
 * open pending local files and download the other attachments. The attachments list is loaded in
 * onViewCreated and then changed in place by onActivityResult and RemoveAttachmentClickListener,
 * and each change is followed by updateAttachmentViews rebuilding every row. Add requests go out
 * from the two click listeners under request codes 1234 (file chooser) and 4567 (camera) and come
 * back through onActivityResult. photoFileName carries the photo's name across that round trip and
 * across state saves.
 */
package com.telnetro.ecal.eventeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.DpConverter;
import com.telnetro.ecal.util.models.Attachment;
import com.telnetro.ecal.widgets.ECalTextView;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.List;

public final class AttachmentsFragment extends BaseEventEditorFragment implements View.OnClickListener, SaveableFragment {

	BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);
	List<Attachment> attachments;
	/**
	 * Set by AddPhotoClickListener before the camera starts, saved in onSaveInstanceState and
	 * restored in onCreate, so the 4567 result can rebuild the photo path even after the fragment
	 * is recreated.
	 */
	String photoFileName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			photoFileName = savedInstanceState.getString("com.telnetro.ecal.photoFilename");
			Log.i("AttachmentsFragment", "restored photo file name: " + photoFileName);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// hide the photo button if the device has no camera
		final PackageManager pm = this.getActivity().getPackageManager();
		// Without a camera the photo button is hidden, so AddPhotoClickListener never runs.
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			view.findViewById(R.id.attachmentsViewAddGroupPhotos).setVisibility(View.GONE);
		}

		view.findViewById(R.id.attachmentsViewAddGroup).setOnClickListener(new AddFileClickListener(this));
		view.findViewById(R.id.attachmentsViewAddGroupPhotos).setOnClickListener(new AddPhotoClickListener(this));

		// This has to run after the view exists, because updateAttachmentViews finds its container
		// through getView.
		this.attachments = getAttachments();
		updateAttachmentViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_attachments, container, false);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 1234:
				if (resultCode == Activity.RESULT_OK) {
					// Get the URI of the selected file
					final Uri uri = data.getData();

					File file = getFileFromUri(uri);
					if (file != null) {
						// 10485760 bytes is 10 × 1024 × 1024. A larger file only shows an error
						// dialog and is not added.
						if (file.length() > 10485760L) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getHostContext());
							builder.setTitle(R.string.error);
							builder.setMessage(R.string.error_max_filesize);
							builder.setNegativeButton(R.string.close, null);
							Dialog dialog = builder.create();
							dialog.show();
						}
						else {
							this.attachments.add(Attachment.fromFileAndUri(file, uri));
							updateAttachmentViews();
						}
					}
				}
				break;

			case 4567:
				if (resultCode == Activity.RESULT_OK) {
					Log.v("AttachmentsFragment", "onActivityResult: " + this.photoFileName);
					// Uses the same directory and name that AddPhotoClickListener passed as
					// EXTRA_OUTPUT, so this points at the captured photo.
					File f = new File(getActivity().getExternalFilesDir(null), this.photoFileName);
					this.attachments.add(Attachment.fromFile(f));
					updateAttachmentViews();
				}
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putString("com.telnetro.ecal.photoFilename", this.photoFileName);
	}

	/**
	 * Keeps only the last path segment, so a/b/report.pdf gives report.pdf. A bare . or .. becomes
	 * _ or __ so it cannot name a directory.
	 */
	private static String toFileName(String displayName) {

		String name = new File(displayName).getName();
		if (name.equals(".") || name.equals("..")) {
			name = name.replace('.', '_');
		}
		return name;
	}

	/**
	 * Returns a File only when FileUtils resolves the URI to a local path. For other paths it
	 * shows a toast, and any exception is logged; both cases return null, so onActivityResult
	 * skips the add.
	 */
	private File getFileFromUri(Uri uri) {

		try {
			SafeUri.from(getHostContext(), uri);

			// resolve the file path
			String file = FileUtils.getPath(getHostContext(), uri);
			if (file != null && FileUtils.isLocal(file)) {
				return new File(file);
			}
			else {
				if (!FileUtils.isLocal(file)) {
					Log.i("AttachmentsFragment", "can not add file with path: " + file);
					Toast.makeText(getHostContext(), "Only files stored on the device are supported at the moment", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Log.e("FileSelectorTestActivity", "File select error", e);
		}

		return null;
	}

	void updateAttachmentViews() {

		// Clears and rebuilds every row from attachments, so callers only change the list and then
		// call this.
		LinearLayout attachmentsLayout = (LinearLayout)this.getView().findViewById(R.id.attachments_files);
		attachmentsLayout.removeAllViews();

		Context context = this.getHostContext();

		final int size = attachments.size();
		for (int i = 0; i < size; i++) {
			Attachment attachment = attachments.get(i);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setClickable(true);

			// setup textview
			ECalTextView textView = new ECalTextView(context);
			textView.setText(attachment.getDisplayName());
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			linearLayout.addView(textView, lp);

			// setup delete button
			ImageButton deleteImageButton = new ImageButton(context);
			// Each delete button holds its own attachment, so removal does not depend on the row's
			// position.
			deleteImageButton.setOnClickListener(new RemoveAttachmentClickListener(this, attachment));

			lp.leftMargin = DpConverter.dpToPixels(10, context);

			deleteImageButton.setBackgroundResource(R.drawable.selector_transparent_button);
			deleteImageButton.setImageResource(R.drawable.ic_action_discard_light);
			linearLayout.addView(deleteImageButton, new ViewGroup.LayoutParams(DpConverter.dpToPixels(48, context), DpConverter.dpToPixels(48, context)));
			attachmentsLayout.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			linearLayout.setBackgroundResource(R.drawable.lineargroup_bg);
			// onClick reads this tag to know which attachment was tapped.
			textView.setTag(attachment);
			textView.setOnClickListener(this);

			// make the row appear clickable
			TypedArray typedArray = getHostContext().getTheme().obtainStyledAttributes(R.style.EcalTheme, new int[]{android.R.attr.selectableItemBackground});
			final int backgroundResId = typedArray.getResourceId(0, 0);
			Drawable drawable = this.getResources().getDrawable(backgroundResId);
			typedArray.recycle();

			textView.setBackgroundDrawable(drawable);
		}

		this.getView().findViewById(R.id.attachments_files_scrollview).requestLayout();
		attachmentsLayout.requestLayout();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Home is consumed here with no further action, so it never reaches the superclass.
			case android.R.id.home:
			case R.id.home:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void saveChanges() {
	}

	@Override
	protected void refreshView() {
		// This registration is paired with the unregister in onPause.
		getHostContext().registerReceiver(this.downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public void onPause() {

		super.onPause();

		getHostContext().unregisterReceiver(this.downloadReceiver);
	}

	@Override
	public void onClick(View v) {

		Attachment attachment = (Attachment)v.getTag();
		// Pending attachments have a local file and are opened with ACTION_VIEW. All other
		// attachments are downloaded from remoteUri.
		if (attachment.isPending()) {
			Uri uri = attachment.localUri;
			File file = attachment.file;

			Uri fileUri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);
			String intentType = null;
			// A MIME type is guessed from the file only when localUri is null.
			if (uri == null) {
				intentType = FileUtils.getMimeType(file);
				// setType alone would clear the data uri
				intent.setDataAndType(fileUri, intentType);
			}

			try {
				getHostContext().startActivity(intent);
			} catch (ActivityNotFoundException anf) {
				Toast.makeText(getHostContext(), R.string.error_opening_file, Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Uri remoteUri = attachment.remoteUri;
			long eventId = this.getEvent().id;

			DownloadManager dm = (DownloadManager) getHostContext().getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(remoteUri);

			// construct a destination filename that doesn't conflict with existing files
			File externalStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			// Downloads go under Downloads/e-cal/ plus the event id. This is the same relative
			// path passed to setDestinationInExternalPublicDir below, so the existence checks see
			// the files the download manager writes.
			File ecalDirectory = new File(externalStorageDirectory, "e-cal");
			File directory = new File(ecalDirectory, String.valueOf(eventId));
			if (!directory.exists()) {
				directory.mkdirs();
			}

			// The extension, in whatever form FileUtils.getExtension returns it, is split off and
			// re-appended after a counter until the name is free. If getExtension gives .pdf and
			// report.pdf exists, the download becomes report (1).pdf, then report (2).pdf. Names
			// without an extension just get the counter appended.
			int count = 1;
			String filename = toFileName(attachment.getDisplayName());
			String extension = FileUtils.getExtension(filename);
			String name;
			if (extension == null || extension.length() <= 0) {
				name = filename;
			}
			else {
				name = filename.substring(0, filename.length() - extension.length());
			}

			File destinationFile = new File(directory, filename);
			while (destinationFile.exists()) {
				filename = name + " (" + count++ + ")" + extension;
				destinationFile = new File(directory, filename);
			}

			// downloads are organized in subfolders on eventId
			request.setTitle(attachment.getDisplayName());
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "e-cal/" + eventId + "/" + filename);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

			dm.enqueue(request);
		}
	}
}
