/*
 * Checks the feedback form. Bad fields are flagged and block posting, while a valid form is posted
 * once to FeedbackServer and the activity then finishes. The name field starts from the stored
 * user name. The test first clears the name and keeps the stored email, which the form rejects. It
 * then fixes both, posts, and polls the post button's progress until it reaches 100 before reading
 * the recorded post.
 */
package com.telnetro.ecal.preferences;

import android.os.Looper;

import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.UserPreferences;
import com.telnetro.ecal.UserPreferencesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import standins.FeedbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void setUp() {
        StandIns.register();
        // posts is static, so it is emptied before each test and the size check counts only this
        // test's post.
        FeedbackServer.posts.clear();
    }

    @Test
    public void checksTheFormThenPostsItToTheServer() throws Exception {
        UserPreferences user = UserPreferencesProvider.getInstance(RuntimeEnvironment.getApplication());
        user.putString("user_name", "Ann");
        // The stored email prefills the form and is the value the form rejects below.
        user.putString("user_email_address", "ann@mail");
        user.commit();
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        assertEquals("Ann", activity.nameField.getText().toString());

        activity.nameField.setText("");
        activity.expectedField.setText("A week from Monday");
        activity.happenedField.setText("A week from Sunday");
        activity.postButton.performClick();
        assertEquals(activity.getString(R.string.feedback_name_error), activity.nameField.getError());
        assertEquals(activity.getString(R.string.feedback_email_invalid), activity.emailField.getError());
        // Only the name and email are flagged; the free-text fields pass.
        assertNull(activity.expectedField.getError());

        activity.nameField.setText("Ann");
        activity.emailField.setText("ann@mail.example");
        activity.postButton.performClick();
        // Up to 500 tries of 20 ms, about 10 seconds, idling the main looper each time so the
        // post's result can reach the button.
        for (int i = 0; i < 500 && activity.postButton.getProgress() != 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, FeedbackServer.posts.size());
        Map<String, String> post = FeedbackServer.posts.get(0);
        assertEquals("Ann", post.get("name"));
        assertEquals("ann@mail.example", post.get("email"));
        assertEquals("A week from Sunday", post.get("happened"));
        // No bcc is typed into the form; the activity adds it.
        assertEquals("help@mail.example", post.get("bcc"));
        // The finish is delayed; running two seconds of main-looper time lets it happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }
}
