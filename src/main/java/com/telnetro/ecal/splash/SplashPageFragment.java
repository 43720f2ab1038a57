/*
 * Displays one onboarding page whose icon and description are chosen by its pager position.
 * newInstance stores the position in the fragment's arguments and onCreate reads it back.
 * onViewCreated then maps the position to a SplashPageItem and binds that item to the icon and
 * text views.
 */
package com.telnetro.ecal.splash;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnetro.ecal.R;

public final class SplashPageFragment extends Fragment {

    private int position;
    private ImageView iconView;
    private TextView descriptionView;

    public static SplashPageFragment newInstance(final int position) {
        // Passing the position through arguments rather than a constructor lets the framework
        // restore it when it recreates the fragment.
        final SplashPageFragment pageFragment = new SplashPageFragment();
        final Bundle args = new Bundle();
        args.putInt("position", position);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance; a fragment created any other way has none, and
        // this call then throws NullPointerException.
        this.position = this.getArguments().getInt("position");
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager_item_splash, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.iconView = (ImageView) view.findViewById(R.id.splash_icon);
        this.descriptionView = (TextView) view.findViewById(R.id.splash_description);
        SplashPageItem splashObject = null;
        // Positions 0 to 3 match the four pages of SplashPagerAdapter. Page 0 passes 0 as its icon
        // resource.
        switch (this.position) {
            case 0:
                splashObject = new SplashPageItem(0,
                        this.getString(R.string.wave),
                        this.getString(R.string.splash_description_1));
                break;
            case 1:
                splashObject = new SplashPageItem(R.drawable.icon_splash_attachments,
                        this.getString(R.string.event_attachments),
                        this.getString(R.string.splash_attachments_description));
                break;
            case 2:
                splashObject = new SplashPageItem(R.drawable.icon_splash_traveltime,
                        this.getString(R.string.event_traveltime),
                        this.getString(R.string.splash_travel_description));
                break;
            case 3:
                splashObject = new SplashPageItem(R.drawable.icon_splash_weather,
                        this.getString(R.string.weather),
                        this.getString(R.string.splash_weather_description));
                break;
            default:
                break;
        }
        // Only the item's iconResId and description reach the views.
        this.iconView.setImageResource(splashObject.iconResId);
        this.descriptionView.setText(splashObject.description);
    }

}
