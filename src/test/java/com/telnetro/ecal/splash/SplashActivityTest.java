/*
 * Drives the splash screen under Robolectric. It checks that the onboarding check answers yes only
 * once, and that the pager has four pages and opens on the first description. It also checks that
 * sign-up starts the account screen, while skip starts the main screen and finishes the splash.
 */
package com.telnetro.ecal.splash;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.account.AccountActivity;
import com.telnetro.ecal.util.OnboardingChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        StandIns.register();
    }

    @Test
    public void onboardingOnceWithPagesSignUpAndSkip() {
        Context context = RuntimeEnvironment.getApplication();
        // needsOnboarding answers true on its first call and false on the next for the same
        // context, so these two asserts must stay in this order and run before anything else asks.
        assertTrue(OnboardingChecker.needsOnboarding(context));
        assertFalse(OnboardingChecker.needsOnboarding(context));

        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The adapter count covers every page, while the description check reads only pager child
        // 0, the page shown first.
        assertEquals(4, pager.getAdapter().getCount());
        TextView description = pager.getChildAt(0).findViewById(R.id.splash_description);
        assertEquals(context.getString(R.string.splash_description_1), description.getText());

        activity.findViewById(R.id.sign_up_button).performClick();
        // Each getNextStartedActivity call removes the oldest started intent from Robolectric's
        // record, so the sign-up intent must be read before the skip button is clicked.
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.skip_button).performClick();
        assertEquals(EcalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
