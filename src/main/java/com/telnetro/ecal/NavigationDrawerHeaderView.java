/*
 * Shows the signed-in user in the navigation drawer header, or only a login button when no user
 * name is stored. Once inflation finishes, the four child views are looked up and refreshProfile
 * fills them from UserPreferences. For a signed-in user it picks a social icon by account type and
 * shows the name. It then decodes a local profile image file, scaled down, and fades it in over a
 * placeholder. While the view is attached to a window, a HeaderUpdateReceiver listens for the
 * "user_image_downloaded" local broadcast.
 */
package com.telnetro.ecal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnetro.ecal.account.DownloadUserProfileImageService;
import com.telnetro.ecal.util.ImageUtils;

import java.io.File;

/**
 * Custom layout that represents the header in the navigation drawer.
 * Displays the profile image, name and other social network icon.
 */
public class NavigationDrawerHeaderView extends FrameLayout {

    public NavigationDrawerHeaderView(Context context) {
        super(context);
    }

    public NavigationDrawerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationDrawerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These stay null until onFinishInflate, and refreshProfile dereferences all of them, so
     * calling it before inflation finishes throws a NullPointerException.
     */
    private ImageView socialIcon;
    private TextView nameText;
    private ImageView accountImage;
    private View loginButton;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        socialIcon = (ImageView) findViewById(R.id.navigationdrawer_profile_social_icon);
        nameText = (TextView) findViewById(R.id.navigationdrawer_profile_name_text);
        accountImage = (ImageView) findViewById(R.id.navigationdrawer_account_image);
        loginButton = findViewById(R.id.navigationdrawer_account_login_button);

        // Fills the header at once, so it matches the stored preferences on first display.
        refreshProfile();
    }

    /**
     * Package-private, so other code in this package can re-run it; a stored "user_type" of null
     * falls back to "ecal".
     */
    final void refreshProfile() {
        UserPreferences userPrefs = UserPreferencesProvider.getInstance(getContext());
        String name = userPrefs.getString("user_name");
        String type = userPrefs.getString("user_type");
        if (type == null) {
            type = "ecal";
        }
        // Reads the same "user_name" key again, so this equals name != null.
        boolean isLoggedIn = UserPreferencesProvider.getInstance(getContext())
                .getString("user_name") != null;

        if (!isLoggedIn) {
            nameText.setVisibility(GONE);
            accountImage.setVisibility(GONE);
            socialIcon.setVisibility(GONE);
            loginButton.setVisibility(VISIBLE);
        } else {
            // A type that matches no case leaves the social icon's visibility and image as the
            // previous refresh set them.
            switch (type) {
                case "ecal":
                    socialIcon.setVisibility(GONE);
                    break;
                case "google_plus":
                    socialIcon.setVisibility(VISIBLE);
                    socialIcon.setImageResource(R.drawable.account_googleplus);
                    break;
                case "facebook":
                    socialIcon.setVisibility(VISIBLE);
                    socialIcon.setImageResource(R.drawable.account_facebook);
                    break;
            }

            loginButton.setVisibility(GONE);
            nameText.setVisibility(VISIBLE);
            nameText.setText(name);
            accountImage.setVisibility(VISIBLE);

            // See if the profile image is available locally:
            File image = DownloadUserProfileImageService.getProfileImageFile(getContext());
            if (image.exists()) {
                // Converts 240dp to pixels for a square target; at density 2.0 this gives 480 by
                // 480 px.
                int size = (int) (240 * getResources().getDisplayMetrics().density);// 240dp
                // Get the size of the image
                String path = image.getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only fills the image's width and height into options without
                // allocating pixels, so a sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                // Calculate inSampleSize
                options.inSampleSize = ImageUtils.calculateInSampleSize(
                        options, size, size
                );
                // Must be reset, or the second decode would again return only bounds and no
                // bitmap.
                options.inJustDecodeBounds = false;
                Bitmap imageBitmap = BitmapFactory.decodeFile(path, options);
                // decodeFile returns null when the file cannot be decoded; the image view then
                // keeps whatever drawable it already had.
                if (imageBitmap != null) {
                    // Stretches to exactly size by size whatever the source aspect ratio.
                    Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(imageBitmap, size, size, true);
                    BitmapDrawable thumbnail = new BitmapDrawable(getResources(), thumbnailBitmap);
                    Drawable parts[] = new Drawable[2];
                    parts[0] = getResources().getDrawable(R.drawable.navigation_drawer_nophoto);
                    parts[1] = thumbnail;
                    // Layer 0 is the placeholder and layer 1 the photo, so startTransition(500)
                    // cross-fades to the photo over 500 ms.
                    TransitionDrawable transitionDrawable = new TransitionDrawable(parts);
                    accountImage.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(500);
                    accountImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } else {
                accountImage.setImageResource(R.drawable.navigation_drawer_nophoto);
            }
        }
    }

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so broadcasts
     * reach this instance only while it is attached.
     */
    BroadcastReceiver imageReceiver = new HeaderUpdateReceiver(this);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(imageReceiver, new IntentFilter("com.telnetro.ecal.user_image_downloaded"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration above; without it the manager would keep holding the
        // receiver after the view leaves the window.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(imageReceiver);
    }

}
