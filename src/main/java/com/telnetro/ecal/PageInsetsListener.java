package com.telnetro.ecal;

import android.content.res.Resources;
import android.view.View;
import android.view.WindowInsets;

/**
 * Gives the watch's pager the page margins of its screen shape (more room between pages on a
 * round screen) and lets the pager apply the insets.
 */
final class PageInsetsListener implements View.OnApplyWindowInsetsListener {
    final MainActivity activity;
    final Resources res;

    PageInsetsListener(final MainActivity activity, final Resources res) {
        this.activity = activity;
        this.res = res;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(final View view, final WindowInsets insets) {
        int rowMargin = res.getDimensionPixelOffset(R.dimen.page_row_margin);
        int columnMargin = res.getDimensionPixelOffset(insets.isRound()
                ? R.dimen.page_column_margin_round : R.dimen.page_column_margin);
        activity.pager.setPageMargins(rowMargin, columnMargin);
        return activity.pager.onApplyWindowInsets(insets);
    }
}
