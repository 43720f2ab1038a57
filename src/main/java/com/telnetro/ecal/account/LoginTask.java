/*
 * Handles the login POST response. On success it copies the server-provided name plus the
 * submitted email and password onto the AccountActivity, then calls onRegistrationSuccess. On
 * failure it shows either a login-failed dialog that offers a password reset or the server's error
 * message.
 */
package com.telnetro.ecal.account;

import android.app.AlertDialog;
import android.util.Log;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.icons.HttpPostTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginTask extends HttpPostTask {
    final ExistingAccountFragment fragment;
    /**
     * Kept from the request so they can be stored on the activity, because the response supplies
     * only the name.
     */
    final String email;
    final String password;

    LoginTask(
            final ExistingAccountFragment fragment, final String loginUrl,
            final Map<String, String> params, final String email, final String password) {
        super(loginUrl, params);
        this.fragment = fragment;
        this.email = email;
        this.password = password;
    }


    @Override
    public final void onPostExecute(Object result) {
        handleResponse((String) result);
    }

    @Override
    public final void handleResponse(String result) {
        final ExistingAccountFragment f = this.fragment;
        final String email = this.email;
        final String password = this.password;
        if (result == null) {
            f.showErrorDialog(f.getResources().getString(R.string.registration_unknown_error_occured));
            return;
        }

        final JSONObject json;
        try {
            Log.v("ExistingAccountFragment", "response: " + result);
            json = new JSONObject(result);
            if ("success".equals(json.getString("status"))) {
                final JSONObject data = json.getJSONObject("data");
                final AccountActivity activity = f.activity;
                activity.userName = data.getString("name");
                activity.userEmail = email;
                activity.userPassword = password;
                // The photo is reset to null, so no photo from earlier state reaches
                // onRegistrationSuccess.
                activity.photoUri = null;
                activity.onRegistrationSuccess();
            } else {
                final int code = json.getInt("code");
                // Codes 102 and 103 get a dialog whose neutral button reopens the forgot-password
                // dialog pre-filled with this email; other codes show the server's message.
                if (code == 102 || code == 103) {
                    String message = f.activity.getString(R.string.login_failed);
                    AlertDialog.Builder builder = new AlertDialog.Builder(f.activity, AlertDialog.THEME_HOLO_LIGHT);

                    builder.setMessage(message).setNeutralButton(R.string.reset_password, new ResetPasswordListener(f, email))
                        .setPositiveButton(f.getResources().getString(R.string.ok), new DismissDialogListener2(f));
                    builder.create().show();
                    return;
                }
                f.showErrorDialog(json.getString("message"));
            }

        } catch (JSONException e) {
            f.showErrorDialog(f.getResources().getString(R.string.registration_unknown_error_occured));
        }
    }
}
