/*
 * A ScrollView that reports vertical scroll offsets to one optional listener as (new, old) pairs
 * through onIndexPairSelected. Reports come from onScrollChanged and from computeScroll.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView variant that calls a listener when its contents are scrolled to a new position.
 */
public class ObservableScrollView extends ScrollView {

    private OnScrollPositionListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onIndexPairSelected(t, oldt);
        }
    }

    public void setOnScrollListener(OnScrollPositionListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Compares scrollY before and after the superclass advances its scroller, so animated scroll
     * steps also notify; unchanged offsets and a null listener notify nothing.
     */
    @Override
    public void computeScroll() {
        final int oldScroll = getScrollY();
        super.computeScroll();
        final int newScroll = getScrollY();
        if (newScroll != oldScroll) {
            if (scrollListener != null) {
                scrollListener.onIndexPairSelected(newScroll, oldScroll);
            }
        }
    }
}
