package com.telnetro.ecal.splash;

/** One onboarding page: its icon, title and description. */
final class SplashPageItem {

    final int iconResId;
    final String title;
    final String description;

    SplashPageItem(final int iconResId, final String title, final String description) {
        this.iconResId = iconResId;
        this.title = title;
        this.description = description;
    }
}
