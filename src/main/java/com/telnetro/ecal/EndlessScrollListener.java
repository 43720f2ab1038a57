package com.telnetro.ecal;

import android.widget.AbsListView;

/**
 * An abstract class which can be attached to
 * an AbsListView in order to support endless
 * scrolling behavior.
 *
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private boolean canLoadMore = true;

    /**
     * Largest item count seen so far. canLoadMore is true while waiting for the list to grow, and
     * false once it has grown and may trigger one load.
     */
    private int highestSeen = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // check if item counts changed and reset or re-enable scrolling when necessary
        if(totalItemCount < highestSeen){
            // A shrinking list lowers the mark. An empty list also re-arms loading.
            highestSeen = totalItemCount;
            if(totalItemCount == 0){
                canLoadMore = true;
            }
        }

        // check if the current total item count is bigger than the number of seen items;
        // if so, remember the new count and clear the flag.
        if(canLoadMore && totalItemCount > highestSeen){
            highestSeen = totalItemCount;
            canLoadMore = false;
        }

        // Check if the number of items left is smaller excluding the current item count (for when an item is added etc)
        // and the last seen item + 1 (to account for zero based index),
        // only then we ask for more.
        if(!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 1)){
            // do the actual loading
            this.onLoadMore();
            // set the flag again until the new data arrives.
            canLoadMore = true;
        }
    }

    /**
     * Callback for when new data needs to be added
     */
    public abstract void onLoadMore();

    /**
     * The next onScroll treats the current count as new growth.
     */
    public final void resetScrollState() {
        highestSeen = 0;
        canLoadMore = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
