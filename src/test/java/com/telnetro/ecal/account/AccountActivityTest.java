package com.telnetro.ecal.account;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Before
    public void setUp() {
        StandIns.register();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void type(AccountActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerLogInAndResetPassword() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountActivity register = Robolectric.setupActivity(AccountActivity.class);
        type(register, R.id.register_name, "Ada Lovelace");
        type(register, R.id.register_email, "ada@example.org");
        type(register, R.id.register_password, "engine");
        register.findViewById(R.id.register_btn).performClick();
        waitFor(register::isFinishing);
        assertEquals(1, AccountManager.get(context).getAccountsByType("com.telnetro.ecal.ACCOUNT").length);
        context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit().clear().commit();

        AccountActivity login = Robolectric.setupActivity(AccountActivity.class);
        type(login, R.id.login_email, "ada@example.org");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.login_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        UserPreferences prefs = UserPreferencesProvider.getInstance(login);
        assertFalse(prefs.isLoggedIn());

        type(login, R.id.login_password, "engine");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals("Ada Lovelace", prefs.getString("user_name"));
        assertEquals("ada@example.org", prefs.getString("user_email_address"));
        View header = LayoutInflater.from(login).inflate(R.layout.list_item_nav_header, null);
        assertEquals("Ada Lovelace", ((TextView) header.findViewById(R.id.navigationdrawer_profile_name_text)).getText());

        AccountActivity reset = Robolectric.setupActivity(AccountActivity.class);
        reset.findViewById(R.id.login_forget_password).performClick();
        ExistingAccountFragment fragment = (ExistingAccountFragment) reset.getFragmentManager().findFragmentById(R.id.existing_account);
        fragment.dialogEmailInput.setText("ada@example.org");
        fragment.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("[ada@example.org]", StandIns.accounts.resetRequests.toString());
    }
}
