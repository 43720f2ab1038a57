/*
 * Reads, stores and renews the OAuth token kept in the data1 column of the account row reached
 * through AccountsContract.uri, matched by row _id. Renewal first hands the stored token to
 * GoogleAuthUtil.invalidateToken and writes null into the column, then asks Google Play services
 * for a new token and writes it back. The notification variant only logs failures, so after a
 * failed refresh the column stays null. The dialog variant returns false on failure and lets a
 * user-recoverable error reach the caller, which can then show its resolution.
 */
package com.telnetro.ecal.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.UserRecoverableNotifiedException;

import java.io.IOException;

public final class AuthTokenHelper {
    public static final String[] SCOPES = new String[]{
            "https://www.googleapis.com/auth/plus.login",
            "https://www.googleapis.com/auth/tasks"
    };
    /**
     * Built once in the static block as "oauth2:" followed by each scope and a space, so with two
     * scopes it is "oauth2:" + first + " " + second + " ", ending in a space.
     */
    public static final String AUTH_TOKEN_TYPE;

    static {
        StringBuilder sb = new StringBuilder();
        sb.append("oauth2:");
        String[] scopeArray = SCOPES;
        for (String scope : scopeArray) {
            sb.append(scope);
            sb.append(" ");
        }
        AUTH_TOKEN_TYPE = sb.toString();
    }

    /**
     * Reads data1 from the first row whose _id matches, or returns null when no row matches. The
     * cursor is closed in the finally block on both paths.
     */
    public static String getAuthToken(Context context, long accountId) {
        Cursor cursor = context
                .getContentResolver()
                .query(AccountsContract.uri,
                        new String[]{
                                "data1"
                        }, "_id=?", new String[]{
                        Long.toString(accountId)
                }, null);
        try {
            if (!cursor.moveToNext()) {
                Log.e("TaskSync", "Account not found, no token");
                return null;
            } else {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * Same lookup as getAuthToken but reads account_name; refreshStoredAuthToken uses it when the
     * caller has no name.
     */
    private static String getAccountName(Context context, long accountId) {
        Cursor cursor = context
                .getContentResolver()
                .query(AccountsContract.uri,
                        new String[]{
                                "account_name"
                        }, "_id=?", new String[]{
                                Long.toString(accountId)
                        }, null);
        try {
            if (!cursor.moveToNext()) {
                Log.e("TaskSync", "Account not found, no accountName");
                return null;
            } else {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * Order matters: invalidateAuthToken reads and clears the old token before the new request, so
     * afterwards the column holds either the new token or null.
     */
    public static void refreshAuthToken(Context context, long accountId, String accountName) {
        AuthTokenHelper.invalidateAuthToken(context, accountId);
        AuthTokenHelper.requestAuthTokenWithNotification(context, "com.telnetro.ecal.tasks", accountId, accountName);
    }

    public static void refreshStoredAuthToken(Context context, long accountId) {
        // The name is read from the row before the token is cleared; a missing row gives null
        // here.
        String accountName = getAccountName(context, accountId);
        AuthTokenHelper.invalidateAuthToken(context, accountId);
        AuthTokenHelper.requestAuthTokenWithNotification(context, "com.telnetro.ecal.tasks", accountId, accountName);
    }

    private static void invalidateAuthToken(Context context, long accountId) {
        String token = AuthTokenHelper.getAuthToken(context, accountId);

        // Drops the old token from the Google Play services cache, so the next request cannot hand
        // the same token back.
        GoogleAuthUtil.invalidateToken(context, token);
        AuthTokenHelper.storeAuthToken(context, accountId, null);
    }

    private static void requestAuthTokenWithNotification(Context context, String authority, long accountId, String accountName) {

        try {
            Log.i("TaskSync", "Requesting new auth token (with notification) for account: " + accountName);
            // Passing the authority means that, when the user must act, Google Play services posts
            // a notification and requests a sync of that authority once the user has resolved it.
            String token = GoogleAuthUtil.getTokenWithNotification(context, accountName, AUTH_TOKEN_TYPE, null, authority, null);
            AuthTokenHelper.storeAuthToken(context, accountId, token);
        } catch (UserRecoverableNotifiedException userRecoverableException) {
            Log.w("TaskSync", "User recoverable exception. Check notification.", userRecoverableException);
        } catch (GoogleAuthException authException) {
            Log.e("TaskSync", "Unrecoverable authentication exception: " + authException.getMessage(), authException);
        } catch (IOException ioException) {
            Log.e("TaskSync", "transient error encountered: " + ioException.getMessage());
        }
    }

    public static boolean requestAuthTokenWithDialog(Context context, long accountId, String accountName) {

        try {
            Log.i("TaskSync", "Requesting new auth token (with dialog) for account: " + accountName);
            // getToken blocks on the network, so it must not run on the main thread. It throws
            // UserRecoverableAuthException when the user still has to consent.
            String token = GoogleAuthUtil.getToken(context, accountName, AUTH_TOKEN_TYPE);
            AuthTokenHelper.storeAuthToken(context, accountId, token);
            return true;
        } catch (UserRecoverableAuthException userRecoverableException) {
            // Passes the checked exception up without a throws clause; the caller can catch it and
            // start the intent it carries. The throw statement only tells the compiler that
            // rethrow never returns normally.
            throw rethrow(userRecoverableException);

        } catch (GoogleAuthException authException) {
            Log.e("TaskSync", "Unrecoverable authentication exception: " + authException.getMessage(), authException);
        } catch (IOException ioException) {
            Log.e("TaskSync", "transient error encountered: " + ioException.getMessage());
        }
        return false;

    }

    private static void storeAuthToken(Context context, long accountId, String token) {
        // Logs only the length, never the token itself; null and empty both log 0.
        Log.i("TaskSync", "Auth token of length " + (TextUtils.isEmpty(token) ? 0 : token.length()));

        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        // A null token stores SQL NULL in data1; invalidateAuthToken clears the column this way.
        values.put("data1", token);

        contentResolver.update(AccountsContract.uri, values, "_id=?", new String[]{
                Long.toString(accountId)
        });
    }

    // passes a checked exception on to the caller without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so at run time the original exception object is thrown
        // unchanged.
        throw (T) thrown;
    }
}
