/*
 * Checks the navigation header before and after a profile picture arrives. The header first shows
 * its login button. Then a user name is saved and DownloadUserProfileImageService handles an
 * Intent that points at a local PNG. The image file must then exist, the login button must be gone
 * and the header image must hold a TransitionDrawable. onHandleIntent is called directly on the
 * test thread, and the main looper is idled afterwards so posted header updates are applied.
 */
package com.telnetro.ecal.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.UserPreferences;
import com.telnetro.ecal.UserPreferencesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileImageTest {

    @Before
    public void setUp() {
        StandIns.register();
    }

    @Test
    public void headerShowsLoginButtonThenTheDownloadedPicture() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View header = LayoutInflater.from(activity).inflate(R.layout.list_item_nav_header, null);
        activity.setContentView(header);
        assertEquals(View.VISIBLE, header.findViewById(R.id.navigationdrawer_account_login_button).getVisibility());

        UserPreferences prefs = UserPreferencesProvider.getInstance(activity);
        prefs.putString("user_name", "Ada Lovelace");
        // The name is committed before the service runs, so it is already stored when the header
        // updates.
        prefs.commit();
        File picture = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 1000 × 800 ARGB_8888 bitmap written as PNG. PNG is lossless, so the quality value
            // 100 has no effect.
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DownloadUserProfileImageService service = Robolectric.setupService(DownloadUserProfileImageService.class);
        // The picture is passed as a file Uri in the Intent data. The direct call runs the handler
        // synchronously.
        service.onHandleIntent(new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DownloadUserProfileImageService.getProfileImageFile(activity).exists());
        assertEquals(View.GONE, header.findViewById(R.id.navigationdrawer_account_login_button).getVisibility());
        ImageView image = header.findViewById(R.id.navigationdrawer_account_image);
        // A TransitionDrawable shows the new picture was swapped in through a transition rather
        // than set directly.
        assertTrue(image.getDrawable() instanceof TransitionDrawable);
    }
}
