/*
 * Keeps one child view for each adapter item that adapter.isMultiDay reports and that touches the
 * shown Julian days, from startJulianDay to endJulianDay. reloadEvents rebuilds those children,
 * reusing old ones through the recycler, and gives each a lane; onMeasure makes the strip as tall
 * as its lanes, and onLayout spreads each child over its day columns. The column geometry is set
 * by onRangeChanged: leftOffset and dayWidths. The ACTION_DOWN x lets a tapped child's listener
 * learn which day was touched. Selection is kept as an item id, so it survives the rebuilds that
 * replace every child.
 */
package com.telnetro.ecal.weekview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.telnetro.ecal.OnScrollChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The strip of all-day and multi-day items over the week grid: each item spans its days' columns,
 * items that share a day go to separate lanes, longest first. It follows the grid's columns
 * through onRangeChanged and is a drop target while an all-day item is dragged.
 */
public class AllDayWeekView extends AdapterView<EventListAdapter> implements OnScrollChangedListener {

    private EventListAdapter adapter;
    private final DataSetObserver observer = new AllDayDataSetObserver(this);
    private final AllDayViewRecycler recycler = new AllDayViewRecycler();
    private final AllDayEventClickListener clickListener = new AllDayEventClickListener(this);
    View selectedView;
    /**
     * -1 means nothing is selected; reloadEvents and setSelectionByItemId compare each child's
     * itemId against this value.
     */
    private long selectedItemId = -1;
    private int startJulianDay;
    private int endJulianDay;
    private int leftOffset;
    /**
     * The pixel width of each shown day, in order. It stays empty until the first onRangeChanged;
     * until then pixelToDay returns 0 and onLayout gives every child zero width at leftOffset.
     */
    private int[] dayWidths = new int[0];
    private int laneCount;
    /**
     * One lane is 24dp in pixels; at density 2 that is 48.
     */
    private final int laneHeight;
    private int touchDownX;

    public AllDayWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        laneHeight = (int) (24 * getResources().getDisplayMetrics().density);
    }

    @Override
    public EventListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(EventListAdapter adapter) {
        if (this.adapter != null) {
            // Unregisters from the old adapter, so its changes no longer trigger reloads here.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            // The scrap heaps are kept by view type, so their count is set before reloadEvents
            // takes scrap views by type.
            recycler.setViewTypeCount(adapter.getViewTypeCount());
        }
        // Also runs for a null adapter, which clears the old children and the lanes.
        reloadEvents();
    }

    @Override
    public View getSelectedView() {
        return selectedView;
    }

    @Override
    public void setSelection(int position) {
        // A position out of range, or no adapter, gives -1, which clears the selection.
        setSelectionByItemId(position < 0 || adapter == null || position >= adapter.getCount()
                ? -1 : adapter.getItemId(position));
    }

    public void setSelectionByItemId(long itemId) {
        selectedItemId = itemId;
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            AllDayLayoutParams lp = (AllDayLayoutParams) child.getLayoutParams();
            // Only children whose id matches are selected; -1 unselects all of them.
            lp.selected = itemId != -1 && lp.itemId == itemId;
            child.setSelected(lp.selected);
        }
    }

    @Override
    public void onRangeChanged(int firstDay, int lastDay, int todayIndex, int leftOffset, int[] widths) {
        // This is compared before the fields are overwritten. Only a new day span needs new
        // children; a scroll or resize over the same days only needs a new layout.
        boolean rangeChanged = firstDay != startJulianDay || lastDay != endJulianDay;
        startJulianDay = firstDay;
        endJulianDay = lastDay;
        this.leftOffset = leftOffset;
        // The copy keeps later writes to the caller's array from moving children without a layout
        // pass.
        dayWidths = widths.clone();
        if (rangeChanged) {
            reloadEvents();
        } else {
            requestLayout();
        }
    }

    /**
     * Makes one child per item that touches the days shown, and puts each in the first lane
     * where it overlaps no longer item.
     */
    final void reloadEvents() {
        // Each old child goes to the scrap heap of its own view type, so the loop below can hand
        // it back to the adapter.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            recycler.addScrapView(((AllDayLayoutParams) child.getLayoutParams()).viewType, child);
        }
        // Removes the children without requesting a layout for each one; a single requestLayout
        // comes at the end.
        removeAllViewsInLayout();
        laneCount = 0;
        if (adapter == null) {
            requestLayout();
            return;
        }
        List<AllDayLayoutParams> items = new ArrayList<>();
        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            int first = adapter.getStartDay(i);
            int last = adapter.getEndDay(i);
            // Keeps items that are multi-day and overlap the shown span, both ends inclusive. With
            // days 100..106 shown, an item on days 98..101 stays, and one on days 90..99 is
            // skipped.
            if (!adapter.isMultiDay(i) || last < startJulianDay || first > endJulianDay) {
                continue;
            }
            int type = adapter.getItemViewType(i);
            List<View> scrapHeap = recycler.scrapViews.get(type);
            // Takes the first scrap view of the same type, or null when there is none.
            View scrap = scrapHeap == null || scrapHeap.isEmpty() ? null : scrapHeap.remove(0);
            View child = adapter.getAllDayView(i, scrap, this);

            AllDayLayoutParams lp = new AllDayLayoutParams();
            // Clips the item to the shown span in column slots. For the item on days 98..101 with
            // days 100..106 shown, startSlot is 0 and endSlot is 1.
            lp.startSlot = Math.max(first, startJulianDay) - startJulianDay;
            lp.endSlot = Math.min(last, endJulianDay) - startJulianDay;
            lp.sortKey = i;
            lp.itemId = adapter.getItemId(i);
            lp.viewType = type;
            // Restores the selection by id on the new child.
            lp.selected = selectedItemId != -1 && lp.itemId == selectedItemId;
            child.setSelected(lp.selected);
            child.setOnClickListener(clickListener);
            child.setOnLongClickListener(clickListener);
            // The last argument stops each add from requesting a layout.
            addViewInLayout(child, -1, lp, true);
            items.add(lp);
        }

        // Sorts in the order the AllDayLayoutParams compare. Items earlier in that order are
        // placed first and so take the lower lanes.
        Collections.sort(items);
        // Greedy lane choice: start in lane 0, and move up one lane whenever an earlier item in
        // the same lane overlaps. Setting j to -1 restarts the scan at 0, because an item already
        // passed may sit in the new lane. Example: A in lane 0 and B moved to lane 1; C overlaps
        // both, so it goes to lane 1, then lane 2.
        for (int i = 0; i < items.size(); i++) {
            AllDayLayoutParams lp = items.get(i);
            lp.laneIndex = 0;
            for (int j = 0; j < i; j++) {
                AllDayLayoutParams other = items.get(j);
                if (other.laneIndex == lp.laneIndex && lp.overlapsWith(other)) {
                    lp.laneIndex++;
                    j = -1;
                }
            }
            // laneCount ends as the highest lane plus one and sets the height in onMeasure.
            laneCount = Math.max(laneCount, lp.laneIndex + 1);
        }
        requestLayout();
        invalidate();
    }

    /**
     * The column under x, counted from the first day shown; left of the grid is the first
     * column and right of it the last.
     */
    int pixelToDay(int x) {
        // Walks the columns' right edges. With leftOffset 40 and widths {100, 100}: x 130 gives
        // day 0, x 150 gives day 1, x 300 gives the last day (1), and x 10 gives day 0.
        int right = leftOffset;
        for (int day = 0; day < dayWidths.length; day++) {
            right += dayWidths[day];
            if (x < right) {
                return day;
            }
        }
        return Math.max(0, dayWidths.length - 1);
    }

    int getJulianDayOnInitialTouchCoords() {
        // The Julian day under the finger at the last ACTION_DOWN.
        return startJulianDay + pixelToDay(touchDownX);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded before super dispatches the event, so a child's click or long-click handler
            // that runs later reads this gesture's x.
            touchDownX = (int) ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent gives; the height is lanes times laneHeight plus
        // padding, for example 3 × 48 = 144. With no lanes, only the padding remains.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                laneCount * laneHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A gap of one twelfth of a lane (4px for 48) is left at the right and bottom of each
        // child.
        int gap = laneHeight / 12;
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            AllDayLayoutParams lp = (AllDayLayoutParams) child.getLayoutParams();
            int left = leftOffset;
            int right = leftOffset;
            // left skips the columns before startSlot, and right runs through endSlot. With
            // leftOffset 40, widths of 100, and slots 1..2: left is 140, right is 340, and the
            // width is 340 − 140 − 4 = 196.
            for (int day = 0; day < dayWidths.length && day <= lp.endSlot; day++) {
                if (day < lp.startSlot) {
                    left += dayWidths[day];
                }
                right += dayWidths[day];
            }
            int top = getPaddingTop() + lp.laneIndex * laneHeight;
            // Math.max keeps the spec at zero or above when the span is narrower than the gap.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, right - left - gap), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(laneHeight - gap, MeasureSpec.EXACTLY));
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
