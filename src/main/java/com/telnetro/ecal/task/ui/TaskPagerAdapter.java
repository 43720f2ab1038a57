/*
 * Supplies the three pages of the tasks pager. Each page is a TaskListPageView inflated fresh for
 * its position, given its type from the position and the shared edit listener. The view itself is
 * the page key. Titles come from the fragment's strings, upper-cased in the default locale.
 */
package com.telnetro.ecal.task.ui;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.R;

import java.util.Locale;

public final class TaskPagerAdapter extends PagerAdapter {
    final TasksFragment fragment;
    OnEditTaskListener listener;

    public TaskPagerAdapter(TasksFragment fragment, OnEditTaskListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        TaskListPageView pageView = (TaskListPageView) LayoutInflater.from(container.getContext()).inflate(R.layout.pager_item_tasklist_content, container, false);
        // The position doubles as the page type: 0, 1 and 2 line up with the all, to-do and done
        // titles below.
        pageView.setType(position);
        pageView.setOnEditTaskListener(this.listener);
        // The adapter must add the page to the container itself; destroyItem removes the same
        // object.
        container.addView(pageView);
        return pageView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        // Fixed at three pages, one per title in getPageTitle.
        return 3;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        String title = null;
        Locale locale = Locale.getDefault();

        // A position outside 0 to 2 returns a null title.
        switch (position) {
            case 0:
                title = this.fragment.getString(R.string.tasks_section_all).toUpperCase(locale);
                break;
            case 1:
                title = this.fragment.getString(R.string.tasks_section_todo).toUpperCase(locale);
                break;
            case 2:
                title = this.fragment.getString(R.string.tasks_section_done).toUpperCase(locale);
                break;
            default:
                break;
        }

        return title;
    }
}
