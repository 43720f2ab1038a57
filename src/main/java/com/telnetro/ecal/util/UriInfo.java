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
            String row = table + "._id=" + ContentUris.parseId(uri);
            selection = TextUtils.isEmpty(selection) ? row : row + " AND (" + selection + ")";
        }
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }
}
