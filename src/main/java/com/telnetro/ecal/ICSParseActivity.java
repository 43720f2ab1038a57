/*
 * Asks the user to confirm importing an ICS calendar file opened through an intent, then stores it
 * as a local calendar and, when the parsed calendar has a URL, registers that URL for sync.
 * importIcsFile does the work and reports through the ActionCallback methods that
 * importer.listener points at. onImportStarted shows a progress dialog, and onComplete or onCancel
 * dismiss it and open the calendar screen. onCreate must run first because it creates importer and
 * the progress dialog these methods use.
 */
package com.telnetro.ecal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.calendar.ApiCache;
import com.telnetro.ecal.skuprovider.SkuSyncProvider;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.choices.ColorPalette;
import com.telnetro.ecal.util.icons.ActionCallback;
import com.telnetro.ecal.util.icons.CalendarRepository;
import com.telnetro.ecal.util.icons.CallbackHolder;
import com.telnetro.ecal.util.icons.NotifyAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@Deprecated
public class ICSParseActivity extends FacebookActivity implements ActionCallback {

	/**
	 * Holds the context and callback listener that importIcsFile reports to; created in onCreate.
	 */
	CallbackHolder importer;
	IntentProvider navigator;
	ApiCacheEntry importedCalendar;

	public ICSParseActivity() {
		navigator = IntentFactoryHolder.getFactory();
	}

	// reads the ics file, stores the calendar and registers its sync url
	static void importIcsFile(ICSParseActivity activity, File file) {
		try {
			FileInputStream stream = new FileInputStream(file);
			byte[] bytes = new byte[stream.available()];
			stream.read(bytes);
			stream.close();
			String icsData = new String(bytes);
			// The owner key joins package name and file name, so a file named holidays.ics gives
			// "<package>#holidays.ics" and a later import of a file with the same name finds the
			// stored calendar.
			String sku = activity.getPackageName() + "#" + file.getName();
			CallbackHolder holder = activity.importer;
			// The repository provider is shared static state, created lazily on the first import.
			if (CalendarRepository.provider == null) {
				CalendarRepository.provider = new ApiCache(holder.context);
			}
			ApiCacheEntry entry = CalendarRepository.provider.findByOwner(sku);
			if (entry != null) {
				// already imported
				holder.listener.onCancel();
			} else {
				entry = EventUtils.parseCalendarInfo(holder.context, icsData, sku);
				entry.accountName = holder.context.getString(R.string.calendar_ics_account_name);
				// Either of these two colour values is replaced by a random one of the palette.
				if (entry.color == -20004001 || entry.color == -1) {
					entry.color = new ColorPalette(holder.context).pickRandomColor().value;
				}
				CalendarRepository.provider.insert(entry);
				holder.listener.onImportStarted();
				// The async task receives the raw ICS text and the entry that was just stored.
				new NotifyAsyncTask(holder, icsData, entry).execute(new Boolean[] { Boolean.valueOf(true) });
			}
			// Both the existing and the newly parsed entry reach this point, so the sync
			// registration is inserted in either case.
			activity.importedCalendar = entry;
			if (activity.importedCalendar.url != null) {
				CallbackHolder urlHolder = activity.importer;
				String url = activity.importedCalendar.url;
				ContentResolver contentResolver = urlHolder.context.getContentResolver();
				ContentValues values = new ContentValues();
				values.put("url", url);
				values.put("sku", sku);
				values.put("interval", Integer.valueOf(600));
				values.put("last_sync", Integer.valueOf(0));
				contentResolver.insert(SkuSyncProvider.contentUri, values);
			}
		} catch (IOException e) {
			// Any IOException while reading the file shows a non-cancellable error dialog instead
			// of importing.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.error)).setMessage(R.string.ics_file_parse_error)
					.setCancelable(false)
					.setPositiveButton(activity.getString(R.string.ok), new ICSParseDismissListener(activity));
			builder.create().show();
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ics_import);
		// importer and progressDialog are set up before the dialog is shown because the import
		// path and the callbacks read them.
		importer = new CallbackHolder(this);
		progressDialog = new ProgressDialog(this);
		importer.listener = this;
		// get intent and data.
		Intent intent = getIntent();
		Uri data = intent.getData();
		// The file path comes directly from the intent URI, so the intent must carry data.
		File file = new File(data.getPath());

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(getString(R.string.ics_file_parse_title));

		// set dialog message
		alertDialogBuilder
				.setMessage(getString(R.string.ics_file_parse_message, file.getName()))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new ICSParseImportListener(this, file))
				.setNegativeButton(getString(R.string.cancel), new ICSParseFinishListener(this));

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	final void openCalendar() {
		Intent intent = navigator.getCalendarIntent(this);
		intent.putExtra("fromIcsParser", true);
		startActivity(intent);
	}

	private ProgressDialog progressDialog;

	@Override
	public final void onComplete() {
		// The dialog is dropped after it is dismissed, since one import finishes with exactly one
		// of these callbacks.
		progressDialog.dismiss();
		progressDialog = null;
		openCalendar();
	}

	@Override
	public final void onImportStarted() {
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
	}

	@Override
	public final void onCancel() {
		progressDialog.dismiss();
		progressDialog = null;
		openCalendar();
	}
}
