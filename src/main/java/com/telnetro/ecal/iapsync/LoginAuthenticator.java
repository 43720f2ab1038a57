/*
 * Account authenticator returned by AccountAuthenticatorService. Adding an account is handed to
 * the app's main activity through an intent in the reply bundle. Every other authenticator
 * operation returns null.
 */
package com.telnetro.ecal.iapsync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telnetro.ecal.EcalActivity;

final class LoginAuthenticator extends AbstractAccountAuthenticator {
    private Context context;

    public LoginAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final Bundle addAccount(final AccountAuthenticatorResponse response,
                                   String accountType, String authTokenType, String[] requiredFeatures,
                                   Bundle options) {

        // The reply holds no account, only the intent; the account manager starts that activity to
        // finish adding the account.
        final Bundle reply = new Bundle();

        final Intent intent = new Intent(context, EcalActivity.class);
        // The activity can check this action to tell a login request from a normal launch.
        intent.setAction("com.telnetro.ecal.sync.LOGIN");
        // Carries the response object to the activity, so the activity can report the result back
        // to the account manager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        reply.putParcelable(AccountManager.KEY_INTENT, intent);

        return reply;
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                           Account account, Bundle options) {

        // Returns null, as do all the overrides below, so none of these operations is carried out
        // here.
        return null;
    }

    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse response,
                                       String accountType) {
        return null;
    }

    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                     String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public final String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response,
                                    Account account, String[] features) {
        return null;
    }

    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                          String authTokenType, Bundle options) {
        return null;
    }

}
