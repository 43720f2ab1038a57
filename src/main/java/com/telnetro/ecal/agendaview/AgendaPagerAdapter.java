/*
 * Supplies AgendaView pages to the fragment's pager: 49999 pages, where page 25000 holds the base
 * day's period and page i is anchored by fragment.getJulianDayOffset with offset i − 25000. Views
 * the pager removes go to recycledViews and are reused with their own AgendaAdapter. Each live
 * page gets a PageBinding registered with the fragment so neighbour loads can reach it, and cached
 * events from fragment.loadedEvents are applied at once. When a page becomes primary,
 * setPrimaryItem makes it the fragment's agendaView and agendaAdapter, moves the selection and
 * restarts loading.
 */
package com.telnetro.ecal.agendaview;

import android.support.v4.view.PagerAdapter;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.EventInfo;

import java.util.ArrayList;
import java.util.List;

final class AgendaPagerAdapter extends PagerAdapter {
    Time tempTime;
    List<AgendaView> pageViews;
    /**
     * Last primary position; -1 makes the first setPrimaryItem call do its work.
     */
    int currentPosition;
    private List<AgendaView> recycledViews;
    final AbstractAgendaFragment fragment;
    final int baseJulianDay;
    /**
     * Today's julian day passed to createAdapter; updated by the fragment's onWeekStartsChanged.
     */
    int todayJulian;
    int pageLayoutRes;

    // the byte parameter only distinguishes this constructor from the private one
    AgendaPagerAdapter(AbstractAgendaFragment abstractAgendaFragment, int julianDay, int todayJulianDay, int layoutRes, byte unused) {
        this(abstractAgendaFragment, julianDay, todayJulianDay, layoutRes);
    }

    private AgendaPagerAdapter(AbstractAgendaFragment abstractAgendaFragment, int julianDay, int todayJulianDay, int layoutRes) {
        tempTime = new Time();
        pageViews = new ArrayList<AgendaView>();
        currentPosition = -1;
        recycledViews = new ArrayList<AgendaView>();
        fragment = abstractAgendaFragment;
        baseJulianDay = julianDay;
        todayJulian = todayJulianDay;
        pageLayoutRes = layoutRes;
    }
    

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {

        final AgendaView pageView;
        final AgendaAdapter agendaAdapter;
        
        // A recycled view brings back the adapter it was created with, so only its range and
        // events are reset below.
        if (!recycledViews.isEmpty()) {
            pageView = recycledViews.remove(0);
            agendaAdapter = (AgendaAdapter) pageView.getAdapter();
        } else {
            pageView = (AgendaView) LayoutInflater.from(viewGroup.getContext()).inflate(pageLayoutRes, viewGroup, false);
            agendaAdapter = fragment.createAdapter(todayJulian);
            pageView.setAdapter(agendaAdapter);
        }
        viewGroup.addView(pageView);
        tempTime.setJulianDay(baseJulianDay);
        
        // Page 25000 passes an offset of 0. Page 25001 passes 1, and page 24998 passes -2.
        int julianDayOffset = fragment.getJulianDayOffset(tempTime, i - 25000);


        PageBinding pageBinding =
                new PageBinding(fragment, i, agendaAdapter);


        // Registered before data is offered, so later neighbour loads for index i reach this page;
        // null cached data is ignored by the binding.
        fragment.pageBindings.add(pageBinding);

        pageBinding.onPageDataLoaded(pageBinding.getPageIndex(), fragment.loadedEvents.get(pageBinding.getPageIndex()));
        pageView.setTag(pageBinding);
        
        // The anchor is a day inside this page's period; firstJulianDay and lastJulianDay are
        // derived from it through the adapter.
        agendaAdapter.anchorJulianDay = julianDayOffset;
        agendaAdapter.firstJulianDay = agendaAdapter.getJulianDay(julianDayOffset);
        agendaAdapter.lastJulianDay = agendaAdapter.getDayIndex(julianDayOffset, agendaAdapter.firstJulianDay);
        agendaAdapter.notifyDataSetChanged();
        // Index of the anchor within the page, e.g. anchor 2460010 with first day 2460000 gives
        // 10.
        int todayIndex = julianDayOffset - agendaAdapter.firstJulianDay;
        tempTime.setJulianDay(agendaAdapter.anchorJulianDay);
        Log.d("AbstractAgendaFragment", "page start at: "+ tempTime +" sel: " + todayIndex);
        
        final List<? extends EventInfo> eventsForPage = fragment.loadedEvents.get(i);
		if (eventsForPage != null) {
			agendaAdapter.setEvents(eventsForPage);
		}
        pageView.setSelection(todayIndex);

        pageViews.add(pageView);
        return pageView;
    }

    /**
     * Unregisters the binding stored in the view's tag, so no loaded data reaches a removed page,
     * and keeps the view for the next page.
     */
    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        AgendaView pageView = (AgendaView) obj;
        viewGroup.removeView(pageView);
        PageBinding pageBinding =
                (PageBinding) pageView.getTag();
        fragment.pageBindings.remove(pageBinding);

        pageViews.remove(pageView);
        // The view keeps its adapter and is handed out again by the next instantiateItem.
        recycledViews.add(pageView);
    }

    @Override
    public final void startUpdate(ViewGroup viewGroup) {
    	
        super.startUpdate(viewGroup);
    }

    @Override
    public final void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        super.setPrimaryItem(viewGroup, i, obj);
        // The pager calls this repeatedly for the same page, so the work runs only when the
        // primary position changes.
        if (currentPosition != i) {
            currentPosition = i;
            AgendaView agView = (AgendaView) obj;
            AbstractAgendaFragment fragment2 = fragment;
            if (fragment2.agendaView != agView) {
                // require a reference to current adapter and view for other operations
                if (fragment2.agendaView != null) {
                    // Detaching the old page leaves only the current page reporting clicks and day
                    // positions.
                    fragment2.agendaView.setOnDayPositionsChangedListener(null);
                    fragment2.agendaView.setOnItemClickListener(null);
                }
                // julianDayForMonth needs a base day, so a fragment with no tapped day starts from
                // activeDay.
                if (fragment2.tappedJulianDay == -1) {
                    fragment2.tappedJulianDay = fragment2.activeDay;
                }
                AgendaAdapter adapter = (AgendaAdapter) agView.getAdapter();
                agView.setOnItemClickListener(fragment2);
                fragment2.agendaView = agView;
                fragment2.agendaAdapter = adapter;
                agView.setOnDayPositionsChangedListener(fragment2.positionsListener);

                fragment2.tempTime.setJulianDay(fragment2.agendaAdapter.anchorJulianDay);

                // The tapped day-of-month moved into the anchor's month, e.g. tapped 20 May on a
                // page anchored in June becomes 20 June.
                final int newSelectedJulian =
                    fragment2.julianDayForMonth(fragment2.tempTime.month, fragment2.tempTime.year);
                int selectedDay = newSelectedJulian - adapter.firstJulianDay;
                fragment2.tappedJulianDay = newSelectedJulian;
                agView.setSelection(selectedDay);
                fragment2.goToJulianDay(adapter.anchorJulianDay);


                Object t = agView.getTag();
                int pageIndex = ((PageBinding)t).pageIndex;

                final List<? extends EventInfo> eventsForPage = fragment2.loadedEvents.get(pageIndex);
        		if (eventsForPage != null) {
        			adapter.setEvents(eventsForPage);
        		}

                // Runs after agendaView and agendaAdapter point at this page, because
                // restartLoaders reads that adapter's range.
                fragment.restartLoaders();

            }            
                        
        }
        
    }

    @Override
    public final int getItemPosition(Object obj) {
        // The default keeps existing pages on notifyDataSetChanged instead of re-creating them.
        return super.getItemPosition(obj);
    }

    @Override
    public final int getCount() {
        // Pages 0 to 49998 with 25000 as the base, leaving about 25000 pages each way.
        return 49999;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

}
