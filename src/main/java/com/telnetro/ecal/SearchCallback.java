package com.telnetro.ecal;

final class SearchCallback extends EndlessScrollListener {
    final SearchActivity activity;

    SearchCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // Every load-more request from scrolling widens the range by 15 days and reloads.
        activity.loadMore();
    }
}
