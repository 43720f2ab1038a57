package android.support.wearable.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Wear support library's GridViewPager: it shows one page of its adapter at a time,
 * the pages of the current row side by side (with the column margin between them), and a
 * horizontal swipe of a third of its width moves to the next or previous column. A
 * DotsPageIndicator set on it is redrawn when the page or the adapter's data changes.
 */
public class GridViewPager extends ViewGroup {

    private final int touchSlop;
    private final List<Object> pages = new ArrayList<>();
    private GridPagerAdapter adapter;
    private DotsPageIndicator indicator;
    private int row;
    private int column;
    private int pagesRow;
    private int columnMargin;
    private float downX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GridPagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(GridPagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        populate();
    }

    public Point getCurrentItem() {
        return new Point(column, row);
    }

    public void setCurrentItem(int row, int column) {
        this.row = row;
        this.column = column;
        populate();
    }

    /**
     * rowMargin is ignored in this stub, which lays out only the current row; the library's pager
     * spaces rows apart by it.
     */
    public void setPageMargins(int rowMargin, int columnMargin) {
        this.columnMargin = columnMargin;
        requestLayout();
    }

    void setIndicator(DotsPageIndicator indicator) {
        this.indicator = indicator;
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            adapter.destroyItem(this, pagesRow, i, pages.get(i));
        }
        pages.clear();
        int rows = adapter.getRowCount();
        row = Math.max(0, Math.min(row, rows - 1));
        int columns = rows == 0 ? 0 : adapter.getColumnCount(row);
        column = Math.max(0, Math.min(column, columns - 1));
        pagesRow = row;
        for (int i = 0; i < columns; i++) {
            pages.add(adapter.instantiateItem(this, row, i));
        }
        requestLayout();
        if (indicator != null) {
            indicator.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = pageOf(child);
            int left = (page - column) * (width + columnMargin);
            child.layout(left, 0, left + width, b - t);
        }
    }

    private int pageOf(View child) {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter.isViewFromObject(child, pages.get(i))) {
                return i;
            }
        }
        return column;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = Math.abs(event.getX() - downX) > touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // Only horizontal swipes change page here, and the move jumps at once; the library's
            // pager also pages between rows on vertical swipes and animates the scroll.
            if (Math.abs(dx) > getWidth() / 3f) {
                setCurrentItem(row, column + (dx < 0 ? 1 : -1));
            }
        }
        return true;
    }
}
