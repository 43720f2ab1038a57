/*
 * Supplies the two pages of EventListFragment's pager, each a sticky-header list inflated from the
 * same layout. Page 0 shows the fragment's default adapter under the default title, and page 1
 * shows the detailed adapter under the detailed title. Both pages use single choice, send item
 * clicks to the fragment and share its refresh listener, so scrolling either page can load more
 * days.
 */
package com.telnetro.ecal;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

final class EventPagerAdapter2 extends PagerAdapter {
    final EventListFragment fragment;
    Resources resources;

    EventPagerAdapter2(EventListFragment fragment, Resources resources) {
        this.fragment = fragment;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key object is the list view itself, as returned by instantiateItem.
        return object == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? resources.getString(R.string.listview_default) : resources.getString(R.string.listview_detailed);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        StickyListHeadersListView listView = (StickyListHeadersListView) inflater.inflate(
                R.layout.pager_item_eventlist, container, false);
        // Every position other than 0 gets the detailed adapter.
        if (position == 0) {
            listView.setAdapter(fragment.defaultAdapter);
        } else {
            listView.setAdapter(fragment.detailedAdapter);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(fragment);
        listView.setOnScrollListener(fragment.refreshListener);
        container.addView(listView);
        return listView;
    }
}
