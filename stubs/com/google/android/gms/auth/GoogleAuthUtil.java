package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import standins.GoogleTokens;

/**
 * Stand-in for Play services' GoogleAuthUtil, which needs the Play services app of a device: it
 * hands out OAuth access tokens for the Google accounts that AccountManager holds, kept in
 * standins.GoogleTokens, where the Google server stand-ins check them. A token stays the same
 * until it is invalidated.
 */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return GoogleTokens.tokenFor(accountName);
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static String getTokenWithNotification(Context context, String accountName, String scope, Bundle extras,
            String authority, Bundle syncBundle) throws IOException, UserRecoverableNotifiedException, GoogleAuthException {
        return getToken(context, accountName, scope);
    }

    public static void invalidateToken(Context context, String token) {
        GoogleTokens.invalidate(token);
    }
}
