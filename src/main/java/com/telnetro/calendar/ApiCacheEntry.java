package com.telnetro.calendar;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Encapsulates a calendar {@link android.content.ContentProvider ContentProvider} row.
 */
@Deprecated
public final class ApiCacheEntry {
    public long id;
    public String name;
    public String accountName;
    public String ownerAccount;
    public boolean syncEvents;
    public int accessLevel;
    /**
     * Default account type, which isLocal treats as local; query replaces it with the provider's
     * account_type.
     */
    public String accountType = "LOCAL";
    public String url;
    public TimeZone timeZone = TimeZone.getDefault();
    /**
     * ColorGridCell.onDraw draws nothing when its colour equals this same value.
     */
    public int color = -20004001;
    public String colorIndex;
    /**
     * Seconds, as toString reports.
     */
    public int syncInterval = 3600;
    public int maxReminders;
    public int[] allowedAvailability = {};
    public boolean visible = true;

    public Context context = null;

    /**
     * Initialise with context used to communicate with content provider
     */
    public ApiCacheEntry(Context context) {
        this.context = context;
    }

    /**
     * Initialise with context and selected id
     */
    public ApiCacheEntry(Context context, long id) {
        this.context = context;
        this.id = id;
    }

    /**
     * Write is allowed if accessLevel >= 400
     */
    public final boolean isEditable() {
        return this.accessLevel >= 400;
    }

    /**
     * Neat formatting for debugging.
     *
     * @return String
     */
    @Override
    public final String toString() {
        String out = "<ESCalendar> [" + this.id + "] " + this.name + " (" + this.accountName + " : " + this.ownerAccount + ", color = " + this.color + ", visible = " + this.visible + ", editable = " + this.isEditable() + ", accessLevel = " + this.accessLevel + ", account_type = " + this.accountType + ", url = " + this.url + ", syncinterval = " + this.syncInterval + " secs)";
        return out;
    }

    /**
     * Return allowed availability options as a comma separated list, or null if there are none.
     */
    public final String allowedAvailabilityString() {
        ArrayList<String> arr = new ArrayList<String>();
        for (int i : this.allowedAvailability) {
            arr.add(String.valueOf(i));
        }
        // An empty array gives null rather than an empty string, so insert writes null for
        // allowedAvailability. For example, {0, 1} gives "0,1".
        if (arr.size() == 0) {
            return null;
        }
        return TextUtils.join(",", arr);
    }

    /**
     * The account's own calendar: its owner is the account.
     */
    public final boolean isPreferred() {
        return TextUtils.equals(this.ownerAccount, this.accountName);
    }

    public final boolean isLocal() {
        // "LOCAL" is matched in any case, the other account type only exactly.
        return this.accountType.equalsIgnoreCase("LOCAL") || this.accountType.equals("com.htc.pcsc");
    }

}
