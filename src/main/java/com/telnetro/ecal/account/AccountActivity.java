/*
 * Reads the three registration fields and posts them to the environment's register address through
 * a RegisterTask. On success, the task fills in the user fields below and calls
 * onRegistrationSuccess. That method saves the name and email, creates the sync account,
 * optionally starts the picture download, and closes the screen with RESULT_OK.
 */
package com.telnetro.ecal.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telnetro.ecal.FacebookActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.UserPreferences;
import com.telnetro.ecal.UserPreferencesProvider;
import com.telnetro.ecal.util.MapFactory;

import java.util.Map;

/**
 * The account screen: logs in an existing user ({@link ExistingAccountFragment}) or registers a
 * new one. A user who got in is stored in UserPreferences and gets the app's sync account.
 */
public class AccountActivity extends FacebookActivity implements View.OnClickListener {

    /**
     * These are set by RegisterTask before it calls onRegistrationSuccess, and stay null until
     * then.
     */
    String userName;
    String userEmail;
    String userPassword;
    Uri photoUri;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        findViewById(R.id.register_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        final String name = ((EditText) findViewById(R.id.register_name)).getText().toString().trim();
        final String email = ((EditText) findViewById(R.id.register_email)).getText().toString().trim();
        final String password = ((EditText) findViewById(R.id.register_password)).getText().toString();
        // Name and email are trimmed but the password is not. If any field is empty, nothing is
        // sent and no message is shown; for example, a name of only spaces stops the request.
        if (name.length() > 0 && email.length() > 0 && password.length() > 0) {
            final Map<String, String> params = MapFactory.newMap();
            params.put("name", name);
            params.put("email", email);
            params.put("password", password);
            new RegisterTask(this, EnvConfigHolder.getConfig().getRegisterUrl(), params, email, password).execute();
        }
    }

    /**
     * Requires userEmail to be set, because it becomes the account name. The account is created
     * with the password, then marked syncable (1) for the provider authority so that syncs can run
     * on it.
     */
    final void onRegistrationSuccess() {
        final UserPreferences prefs = UserPreferencesProvider.getInstance(this);
        prefs.putString("user_name", this.userName);
        prefs.putString("user_email_address", this.userEmail);
        prefs.commit();

        final Account account = new Account(this.userEmail, "com.telnetro.ecal.ACCOUNT");
        AccountManager.get(this).addAccountExplicitly(account, this.userPassword, null);
        ContentResolver.setIsSyncable(account, "com.telnetro.ecal.PROVIDER", 1);

        // The picture is downloaded only when a photo address is known. RegisterTask sets this to
        // null.
        if (this.photoUri != null) {
            startService(new Intent(this, DownloadUserProfileImageService.class).setData(this.photoUri));
        }
        setResult(RESULT_OK);
        finish();
    }
}
