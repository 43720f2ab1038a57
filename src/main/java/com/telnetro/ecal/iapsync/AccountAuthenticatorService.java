/*
 * Hands the system account manager the binder of a single lazily built LoginAuthenticator, and
 * only for the authenticator intent action.
 */
package com.telnetro.ecal.iapsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service {
    /**
     * Static, so every instance of this service hands out the same authenticator, built with the
     * context of whichever instance asked first.
     */
    private static LoginAuthenticator authenticator = null;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Any other action leaves ret null, so the bind yields no binder.
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = getAuthenticator().getIBinder();
        return ret;
    }

    private LoginAuthenticator getAuthenticator() {
        if (authenticator == null)
            authenticator = new LoginAuthenticator(this);
        return authenticator;
    }

}
