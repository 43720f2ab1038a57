/*
 * Posts the registration fields and reads the JSON reply. On a "success" status it fills the
 * activity's user fields and calls onRegistrationSuccess. Any other outcome shows an error dialog,
 * with the server's message when one can be read.
 */
package com.telnetro.ecal.account;

import android.app.AlertDialog;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.icons.HttpPostTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Registers a new user with the account server; the reply is read as LoginTask reads it. */
final class RegisterTask extends HttpPostTask {
    final AccountActivity activity;
    final String email;
    final String password;

    RegisterTask(final AccountActivity activity, final String url, final Map<String, String> params,
                 final String email, final String password) {
        super(url, params);
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public final void handleResponse(final String result) {
        final AccountActivity activity = this.activity;
        // This default message stays when the reply cannot be parsed or has no "message" key.
        String message = activity.getString(R.string.registration_unknown_error_occured);
        try {
            // String.valueOf turns a null reply into "null", which does not parse as a JSON
            // object. No reply therefore also ends with the unknown-error dialog.
            final JSONObject json = new JSONObject(String.valueOf(result));
            if ("success".equals(json.getString("status"))) {
                // The fields must be set before onRegistrationSuccess, which reads them. photoUri
                // is cleared so that no picture download is started.
                activity.userName = json.getJSONObject("data").getString("name");
                activity.userEmail = this.email;
                activity.userPassword = this.password;
                activity.photoUri = null;
                activity.onRegistrationSuccess();
                return;
            }
            // A missing "message" key throws, and the default message stays.
            message = json.getString("message");
        } catch (final JSONException e) {
            // the unknown error is shown
        }
        // Reached for every outcome except success, including both parse failures and
        // server-reported errors.
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.error)
                .setMessage(message).setPositiveButton(R.string.ok, null).show();
    }
}
