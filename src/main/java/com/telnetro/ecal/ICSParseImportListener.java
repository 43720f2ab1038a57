/*
 * Dialog button handler that keeps the file given at construction and, on click, passes it with
 * the activity to the static ICSParseActivity.importIcsFile.
 */
package com.telnetro.ecal;

import android.content.DialogInterface;

import java.io.File;

final class ICSParseImportListener implements DialogInterface.OnClickListener {

    final ICSParseActivity activity;
    final File file;

    ICSParseImportListener(ICSParseActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ICSParseActivity.importIcsFile(activity, file);
    }
}
