/*
 * Supplies four onboarding pages to the splash ViewPager, creating one SplashPageFragment per
 * position.
 */
package com.telnetro.ecal.splash;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

public final class SplashPagerAdapter extends FragmentPagerAdapter {

    final SplashFragment fragment;

    public SplashPagerAdapter(final SplashFragment fragment, final FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragment = fragment;
    }

    // page count
    @Override
    public final int getCount() {
        // This count must stay in step with the cases 0 to 3 handled in
        // SplashPageFragment.onViewCreated.
        return 4;
    }

    // page fragment for the given position
    @Override
    public final Fragment getItem(final int position) {
        // FragmentPagerAdapter calls this only when the fragment manager does not already hold the
        // fragment for that position.
        return SplashPageFragment.newInstance(position);
    }
}
