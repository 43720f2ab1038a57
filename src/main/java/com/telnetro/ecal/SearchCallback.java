package com.telnetro.ecal;

final class SearchCallback extends EndlessScrollListener {
    final SearchActivity activity;

    SearchCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // Every load-more request from scrolling reloads the activity's results.
        activity.reloadResults();
    }
}
