/*
 * Handles the forgot-password POST response. A JSON status of success shows a confirmation toast.
 * A null body, unparsable JSON or an error status shows an error dialog on the fragment.
 */
package com.telnetro.ecal.account;

import android.util.Log;
import android.widget.Toast;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.icons.HttpPostTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ForgotPasswordTask extends HttpPostTask {
    final ExistingAccountFragment fragment;

    ForgotPasswordTask(
            final ExistingAccountFragment fragment,
            final String loginUrl, final Map<String, String> params) {
        super(loginUrl, params);
        this.fragment = fragment;
    }

    @Override
    public final void onPostExecute(Object result) {
        // The result is cast to String, so the base task must deliver the response body or null.
        handleResponse((String) result);
    }

    @Override
    public final void handleResponse(String result) {
        final ExistingAccountFragment f = this.fragment;
        if (result == null) {
            f.showErrorDialog(f.getResources().getString(R.string.registration_unknown_error_occured));
            return;
        }
        JSONObject json;
        try {
            Log.v("ExistingAccountFragment", "handleForgotPasswordResponse: " + result);
            json = new JSONObject(result);
            if ("success".equals(json.getString("status"))) {
                Toast.makeText(f.getActivity(), R.string.forgot_password_information_toast, Toast.LENGTH_SHORT).show();
            } else {
                final int errorCode = json.getInt("code");
                // Code 104 gets a localized message in place of the server's text; any other code
                // shows the server's message field.
                if (errorCode == 104) {
                    // could not send email
                    f.showErrorDialog(f.activity.getString(R.string.forgot_password_error_sending_email));
                    return;
                }
                f.showErrorDialog(json.getString("message"));
            }

        } catch (JSONException e) {
            f.showErrorDialog(f.getResources().getString(R.string.registration_unknown_error_occured));
        }
    }
}
