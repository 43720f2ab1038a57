package com.telnetro.ecal.util;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The table and row condition that a provider URI names: {@code content://authority/table} for a
 * whole table, {@code content://authority/table/id} for one row, joined with the caller's own
 * selection.
 */
public final class UriInfo {

    public final String table;
    public final String selection;
    public final String[] selectionArgs;

    public UriInfo(Uri uri) {
        this(uri, null, null);
    }

    public UriInfo(Uri uri, String selection, String[] selectionArgs) {
        int segments = uri.getPathSegments().size();
        if (segments != 1 && segments != 2) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        table = uri.getPathSegments().get(0);
        if (segments == 2) {
            String row = table + "._id=?";
            selection = TextUtils.isEmpty(selection) ? row : row + " AND (" + selection + ")";
            String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            args[0] = String.valueOf(ContentUris.parseId(uri));
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }
}
