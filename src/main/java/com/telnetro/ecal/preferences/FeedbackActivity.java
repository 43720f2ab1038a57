package com.telnetro.ecal.preferences;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dd.processbutton.iml.ActionProcessButton;
import com.telnetro.ecal.FacebookActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.UserPreferencesProvider;

/**
 * Activity that allows users to enter feedback and sends the entered information to the feedback server.
 * 
 * 
 */
public class FeedbackActivity extends FacebookActivity implements View.OnClickListener, FeedbackCallback {
    // The fields that hold data entered by the user.
    EditText nameField;
    EditText emailField;
    EditText expectedField;
    EditText happenedField;
    EditText stepsField;
    /** The Post button that triggers the process to move the entered information towards the server. */
    ActionProcessButton postButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        nameField = (EditText) findViewById(R.id.name);
        emailField = (EditText) findViewById(R.id.email);
        expectedField = (EditText) findViewById(R.id.expected);
        happenedField = (EditText) findViewById(R.id.happened);
        stepsField = (EditText) findViewById(R.id.steps);

        postButton = (ActionProcessButton) findViewById(R.id.post);
        postButton.setOnClickListener(this);

        // Load the values from the preferences.
        nameField.setText(UserPreferencesProvider.getInstance(this).getString("user_name"));
        // Both fields are pre-filled from the stored user preferences, so returning users need not
        // type them again.
        emailField.setText(UserPreferencesProvider.getInstance(this).getString("user_email_address"));
    }

    /**
     * Called when the Post button is pressed. Will run validations on all entered fields and if one of them fails,
     * will highlight to the user what needs to be filled in. If they all pass, the feedback is sent to the server.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.post:

                String name = nameField.getText().toString();
                String email = emailField.getText().toString();
                String expected = expectedField.getText().toString();
                String happened = happenedField.getText().toString();
                String steps = stepsField.getText().toString();

                // Every check runs even after one fails, so all invalid fields show their errors
                // at once.
                boolean valid = true;

                if (TextUtils.isEmpty(name)) {
                    valid = false;
                    nameField.setError(getString(R.string.feedback_name_error));
                }
                if (TextUtils.isEmpty(email)) {
                    valid = false;
                    emailField.setError(getString(R.string.feedback_email_error));
                }
                // The format is checked only when the email is non-empty, so an empty field shows
                // just the required error.
                if (!TextUtils.isEmpty(email) && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    valid = false;
                    emailField.setError(getString(R.string.feedback_email_invalid));
                }
                // The steps field is not validated and may be sent empty.
                if (TextUtils.isEmpty(expected)) {
                    valid = false;
                    expectedField.setError(getString(R.string.feedback_expected_error));
                }
                if (TextUtils.isEmpty(happened)) {
                    valid = false;
                    happenedField.setError(getString(R.string.feedback_happened_error));
                }

                if (valid) {
                    FeedbackSender sender = new FeedbackSender(this, this);

                    // No explicit recipient is set, so the support address receives a blind copy.
                    String emailAddressRecipient = null;

                    Uri.Builder builder = Uri.parse("https://service.example/feedback.php").buildUpon();
                    // The recipient is always null here, so only the bcc branch runs.
                    if (!TextUtils.isEmpty(emailAddressRecipient)) {
                        builder.appendQueryParameter("recipient", emailAddressRecipient);
                    } else {
                        builder.appendQueryParameter("bcc", "help@mail.example");
                    }
                    String url = builder.build().toString();
                    FeedbackRequest request = new FeedbackRequest(sender, url, sender, sender, name, email, expected, happened, steps);
                    sender.requestQueue.add(request);
                    sender.callback.onStarted();
                } else {
                    // Show the progress for an error.
                    postButton.setProgress(-1);
                }
                break;
        }
    }

    /**
     * Called when the FeedbackSender tells listeners that it has started the Feedback process.
     */
    @Override
    public final void onStarted() {
        if (postButton != null) {
            // A value of 1 switches the button into its in-progress state.
            int progress = 1;
            postButton.setProgress(progress);
        }
    }

    /**
     * Called when the FeedbackSender tells listeners that the Feedback has been forwarded successfully to the Server.
     */
    @Override
    public final void onFinished() {
        if (postButton != null) {
            postButton.setProgress(100);
            // Disabled so the same feedback cannot be posted again during the delay before
            // closing.
            postButton.setEnabled(false);
        }
        Toast toast = Toast.makeText(this, R.string.feedback_complete_toast, Toast.LENGTH_LONG);
        toast.show();

        Handler handler = new Handler();
        // This Handler is bound to the calling thread's looper, and it runs FeedbackFinishRunnable
        // 2000 ms later so the toast can be seen first.
        handler.postDelayed(new FeedbackFinishRunnable(this), 2000);
    }

    @Override
    public final void onError(VolleyError error) {
        // Logged at debug level with the error attached. The button then shows its error state.
        Log.d("FEEDBACK", "Error sending feedback", error);
        if (postButton != null) {
            postButton.setProgress(-1);
        }
    }
}
