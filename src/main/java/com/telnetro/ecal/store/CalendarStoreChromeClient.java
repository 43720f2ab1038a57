/*
 * Drives the store's single progress bar from page-load progress, but only for the web view at the
 * pager's current position.
 */
package com.telnetro.ecal.store;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class CalendarStoreChromeClient extends WebChromeClient {

    final CalendarStorePagerAdapter owner;
    final int position;

    CalendarStoreChromeClient(final CalendarStorePagerAdapter adapter, final int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public final void onProgressChanged(final WebView view, final int progress) {
        // Each page's client carries its own fixed position, so pages loading in the background do
        // not move the bar.
        if (this.position == this.owner.currentPosition) {
            final CalendarStoreActivity activity = this.owner.activity;

            // The bar is shown while progress is below 100 and hidden again at exactly 100.
            if (progress < 100 && activity.progressBar.getVisibility() == View.GONE) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            activity.progressBar.setProgress(progress);
            if (progress == 100) {
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
