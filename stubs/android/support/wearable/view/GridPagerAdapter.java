package android.support.wearable.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Wear support library's GridPagerAdapter: the pages of a GridViewPager, in rows
 * and columns.
 */
public abstract class GridPagerAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public abstract Object instantiateItem(ViewGroup container, int row, int column);

    public abstract void destroyItem(ViewGroup container, int row, int column, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    /**
     * Unlike the Wear library, this stub has no unregister: each registered observer stays
     * notified.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }
}
