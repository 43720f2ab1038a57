/*
 * Imports an .ics calendar file that another app opens into the local calendar store. onCreate
 * turns the incoming URI into a File, copying content URIs into the cache directory first, and
 * then asks the user to confirm. importIcsFile reads the file and skips it if a calendar with the
 * same key already exists; otherwise it parses and stores the calendar and starts an ImportTask.
 * The activity is the ImportController's listener, so the start, finish and abort callbacks drive
 * the progress dialog and finally open EcalActivity. Calendars that carry a URL are also
 * registered with the SKU content provider.
 */
package com.telnetro.ecal.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.telnetro.ecal.BaseActivity;
import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.colors.CalendarColors;
import com.telnetro.ecal.importer.CalendarRegistry;
import com.telnetro.ecal.importer.ImportController;
import com.telnetro.ecal.importer.ImportListener;
import com.telnetro.ecal.importer.ImportTask;
import com.telnetro.ecal.skuprovider.SkuContract;
import com.telnetro.ecal.utils.IcsParser;
import com.telnetro.providers.calendars.CalendarInfo;
import com.telnetro.providers.calendars.LocalCalendarStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class ICSParseActivity extends BaseActivity implements ImportListener {

    /**
     * Created in onCreate, shown when an import starts, and dismissed and set to null when it
     * finishes or aborts.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the calendar that importIcsFile found or parsed; its url decides whether a sync entry
     * is registered.
     */
    CalendarInfo calendar;
    ImportController importController;

    static void importIcsFile(ICSParseActivity activity, File file) {
        try {
            FileInputStream stream = new FileInputStream(file);
            // The whole file is read into one array sized by available() and decoded with the
            // platform default charset.
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            stream.close();
            String content = new String(bytes);
            // The key joins the package name and the file name: a package p and a file
            // holidays.ics give p#holidays.ics, so a file is recognised by its name alone.
            String sku = activity.getPackageName() + "#" + file.getName();

            ImportController controller = activity.importController;
            // The shared store is created on first use and reused by later imports.
            if (CalendarRegistry.store == null) {
                CalendarRegistry.store = new LocalCalendarStore(controller.context);
            }

            CalendarInfo calendarInfo = CalendarRegistry.store.findCalendar(sku);
            if (calendarInfo != null) {
                // This file has been imported before
                controller.listener.onImportAborted();
            } else {
                // Only reached for a new key: the parsed calendar gets the ICS account name and,
                // if its color is -20000000 or -1, the palette's default color before it is stored
                // and imported.
                calendarInfo = IcsParser.parse(controller.context, content, sku);
                calendarInfo.accountName = controller.context.getString(R.string.calendar_ics_account_name);
                if (calendarInfo.color == -20000000 || calendarInfo.color == -1) {
                    calendarInfo.color = new CalendarColors(controller.context).getDefault().color;
                }
                CalendarRegistry.store.addCalendar(calendarInfo);
                // The listener is told the import started before the task is executed, so the
                // progress dialog is shown first.
                controller.listener.onImportStarted();
                new ImportTask(controller, content, calendarInfo).execute(new Boolean[]{Boolean.valueOf(true)});
            }

            // This is set in both branches, so the URL registration below also runs when the file
            // was already imported.
            activity.calendar = calendarInfo;

            // Register the calendar's url so it can be synced later on
            if (activity.calendar.url != null) {
                ImportController syncController = activity.importController;
                String url = activity.calendar.url;
                ContentResolver contentResolver = syncController.context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("sku", sku);
                values.put("interval", Integer.valueOf(600));
                values.put("last_sync", Integer.valueOf(0));
                contentResolver.insert(SkuContract.CONTENT_URI, values);
            }
        } catch (IOException e) {
            // Read failures show a non-cancelable error dialog whose OK button is handled by
            // ErrorDialogListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.error)).setMessage(R.string.ics_file_parse_error)
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.ok), new ErrorDialogListener(activity));
            builder.create().show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ics_import);

        importController = new ImportController(this);
        progressDialog = new ProgressDialog(this);

        importController.listener = this;

        Intent intent = getIntent();
        // The file is only imported after the user confirms in the dialog below.
        Uri incomingFile = intent.getData();

        // File URIs are used by their path directly; content URIs are copied into the cache first,
        // and if that copy fails the URI's own path stays the source.
        File source = new File(incomingFile.getPath());
        if (ContentResolver.SCHEME_CONTENT.equals(incomingFile.getScheme())) {
            try {
                source = copyToCache(incomingFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final File file = source;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ics_file_parse_title))
                .setMessage(getString(R.string.ics_file_parse_message, file.getName()))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new ParseConfirmListener(this, file))
                .setNegativeButton(getString(R.string.cancel), new CancelListener(this));
        builder.create().show();
    }

    private File copyToCache(Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        // The provider's display name replaces the last path segment when it offers one.
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName() drops any directory part of the name before it is joined to the cache
        // directory; an existing file of that name is overwritten.
        File target = new File(getCacheDir(), new File(name).getName());
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        FileOutputStream out = new FileOutputStream(target);
        // Copies in 8 KB chunks until read returns -1; both streams are closed even if copying
        // fails.
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return target;
    }

    final void openEcal() {
        Intent i = new Intent(this, EcalActivity.class);
        i.putExtra("fromIcsParser", true);
        startActivity(i);
    }

    @Override
    public final void onImportFinished() {
        // Finish and abort end the same way: the dialog is dismissed and EcalActivity opens with
        // the fromIcsParser extra.
        progressDialog.dismiss();
        progressDialog = null;
        openEcal();
    }

    @Override
    public final void onImportStarted() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressDialog.show();
    }

    @Override
    public final void onImportAborted() {
        progressDialog.dismiss();
        progressDialog = null;
        openEcal();
    }
}
