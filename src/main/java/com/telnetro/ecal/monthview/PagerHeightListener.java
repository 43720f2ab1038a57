/*
 * Sizes the month pager to 45 percent of the fragment view's height after each layout; for
 * example, a 1000 px tall view gives 450 px. The layout params are reassigned only when the height
 * changes, which avoids requesting another layout on every pass.
 */
package com.telnetro.ecal.monthview;

import android.view.View;
import android.view.ViewGroup;

final class PagerHeightListener implements View.OnLayoutChangeListener {
    final MonthViewFragment fragment;

    PagerHeightListener(MonthViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {

        final ViewGroup.LayoutParams layoutParams = fragment.viewPager.getLayoutParams();
        final int heightBefore = layoutParams.height;
        layoutParams.height = (int) ((bottom - top) * 0.45f);

        if (heightBefore != layoutParams.height) {
            fragment.viewPager.setLayoutParams(layoutParams);
        }
    }
}
