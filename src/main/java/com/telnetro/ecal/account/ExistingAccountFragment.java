/*
 * Login screen for an existing account. The login button checks the email and password fields and
 * starts a LoginTask. The forgot-password link opens a dialog whose text and selection survive
 * recreation through the saved-instance bundle. Listeners and tasks in the package read
 * dialogEmailInput and activity, and call showForgotPasswordDialog and showErrorDialog. onAttach
 * must run before any dialog is built, because both dialog builders use the stored activity.
 */
package com.telnetro.ecal.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.MapFactory;

import java.util.Map;

public final class ExistingAccountFragment extends Fragment implements View.OnClickListener {

    private static final String VALID_MARKER = "valid";
    /**
     * Input of the most recently built forgot-password dialog; ForgotPasswordClickListener reads
     * its text when the reset button is pressed.
     */
    EditText dialogEmailInput;
    AlertDialog dialog;
    /**
     * Set in onAttach; the login and forgot-password tasks use it for strings and dialogs, and
     * LoginTask stores user details on it.
     */
    AccountActivity activity;
    private TextView forgotPasswordView;
    private EditText passwordField;
    private EditText emailField;

    @Override
    public final void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // State is written only while the forgot-password dialog is visible, so a dismissed dialog
        // is not restored.
        boolean dialogShowing = false;
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                dialogShowing = true;
            }
        }
        if (dialogShowing) {
            out.putBoolean("com.telnetro.ecal.forgot_passwd_dialog_showing", true);
            out.putCharSequence("com.telnetro.ecal.forgot_passwd_text", this.dialogEmailInput.getText());
            out.putInt("com.telnetro.ecal.sel_start", this.dialogEmailInput.getSelectionStart());
            out.putInt("com.telnetro.ecal.sel_end", this.dialogEmailInput.getSelectionEnd());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is unconditional, so hosting this fragment in any activity other than
        // AccountActivity throws ClassCastException.
        this.activity = (AccountActivity) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_existing_account, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.emailField = (EditText) view.findViewById(R.id.login_email);
        this.passwordField = (EditText) view.findViewById(R.id.login_password);
        this.forgotPasswordView = (TextView) view.findViewById(R.id.login_forget_password);

        ((Button) view.findViewById(R.id.login_btn)).setOnClickListener(this);
        this.forgotPasswordView.setOnClickListener(this);

        // Missing selection keys read as 0, but they are used only when the showing flag was
        // saved, and that step writes all four keys together.
        if (savedInstanceState != null) {
            boolean dialogShowing = savedInstanceState.getBoolean("com.telnetro.ecal.forgot_passwd_dialog_showing", false);
            CharSequence text = savedInstanceState.getCharSequence("com.telnetro.ecal.forgot_passwd_text", null);
            int selectionStart = savedInstanceState.getInt("com.telnetro.ecal.sel_start");
            int selectionEnd = savedInstanceState.getInt("com.telnetro.ecal.sel_end");
            if (dialogShowing) {
                showForgotPasswordDialog(text);
                // Applied after showForgotPasswordDialog because that call creates a new
                // dialogEmailInput.
                this.dialogEmailInput.setSelection(selectionStart, selectionEnd);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forget_password:
                showForgotPasswordDialog(this.emailField.getText());
                break;
            case R.id.login_btn:
                this.emailField.setBackgroundColor(Color.WHITE);
                this.passwordField.setBackgroundColor(Color.WHITE);
                final String email = String.valueOf(this.emailField.getText());
                final String password = String.valueOf(this.passwordField.getText());
                // Only a non-empty email and password start a request. For example, an empty
                // password with an email present highlights only the password field.
                if (email.length() > 0 && password.length() > 0) {
                    Map<String, String> params = MapFactory.newMap();
                    params.put("email", email);
                    params.put("password", password);
                    // The credentials go both into the POST parameters and to LoginTask, which
                    // saves them on the activity after a successful response.
                    new LoginTask(this,
                            EnvConfigHolder.getConfig().getLoginUrl(), params, email, password).execute();
                } else {
                    if (email.length() == 0) {
                        this.emailField.setBackgroundColor(0xFFFF5555);
                    }
                    if (password.length() == 0) {
                        this.passwordField.setBackgroundColor(0xFFFF5555);
                    }
                }
            default:
                break;
        }
    }

    final void showForgotPasswordDialog(CharSequence text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, AlertDialog.THEME_HOLO_LIGHT);
        // Each call replaces both the input and the dialog fields, so the save and click paths
        // always see the latest dialog.
        this.dialogEmailInput = new EditText(this.getActivity());
        if (text != null) {
            this.dialogEmailInput.setText(text);
        }
        this.dialogEmailInput.setHint(R.string.email_address);
        builder.setMessage(R.string.your_email).setView(this.dialogEmailInput)
            .setPositiveButton(R.string.reset_password, new ForgotPasswordClickListener(this));
        this.dialog = builder.show();
    }

    /**
     * Shows an error dialog that cannot be cancelled; its OK button dismisses it.
     */
    final void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(this.getResources().getString(R.string.error))
            .setMessage(message).setCancelable(false)
            .setPositiveButton(this.getResources().getString(R.string.ok), new DismissDialogListener2(this));
        builder.create().show();
    }

}
