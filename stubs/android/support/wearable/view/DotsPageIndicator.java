/*
 * Draws a centred row of fixed white and grey dots for the pager's current row, reading none of
 * the attributes the library's indicator takes for dot colours and sizes.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Wear support library's DotsPageIndicator: a row of dots, one for each column of
 * the pager's current row, the current column's dot white and the others grey.
 */
public class DotsPageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private GridViewPager pager;

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        pager.setIndicator(this);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (4 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        GridPagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null || adapter.getRowCount() == 0) {
            return;
        }
        Point current = pager.getCurrentItem();
        int count = adapter.getColumnCount(current.y);
        float step = 4 * radius;
        float x = (getWidth() - (count - 1) * step) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current.x ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
