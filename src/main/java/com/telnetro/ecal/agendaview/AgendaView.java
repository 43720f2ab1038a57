/*
 * Lays out the adapter's cells in rectangles supplied by an AgendaGridAdapter acting as position
 * source, and draws grid lines plus a left column of header labels. setAdapter registers a data
 * observer; a data change sets reuseViews, rebuilds the labels and requests layout. onMeasure
 * creates or rebinds each child, asks the source for its rectangle, shifts it past the label
 * column when the source has content, and stores the bounds in AgendaLayoutParams. onLayout
 * applies those bounds and clears the rebuild flags, and dispatchDraw paints cell borders and
 * labels centred in equal rows. The selection survives restarts through InstanceState.
 */
package com.telnetro.ecal.agendaview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.telnetro.ecal.OnScrollChangedListener;
import com.telnetro.ecal.R;

import java.util.Arrays;

public class AgendaView extends AdapterView<ListAdapter> {

    OnItemClickListener itemClickListener;
    ListAdapter adapter;

    float textSize;
    int textColor;
    int lineColor;
    /**
     * Width in pixels of the left label column; also the width each label is wrapped to.
     */
    float timeColumnWidth;
    /**
     * Child index of the selected cell, or INVALID_POSITION when none.
     */
    private int selection;
    private AgendaGridAdapter positionSource;
    private Typeface typeface;
    /**
     * One layout per label row, or null when the source shows no content.
     */
    private Layout[] textLayouts;
    boolean reuseViews;
    /**
     * Set when the adapter or source changes; the next onMeasure drops all children so each is
     * made anew.
     */
    boolean needsRelayout;
    private View.OnClickListener clickListener;
    private AgendaCallbacks m_pagesource;
    private OnScrollChangedListener dayPositionsListener;

    private DataSetObserver dataObserver = new AgendaDataObserver(this);

    private Rect childRect = new Rect();
    private Paint linePaint = new Paint();

    /**
     * Marks the children for rebinding with the adapter and requests a new layout
     * @param view the view whose data changed
     */
    static void onDataSetChanged(AgendaView view) {
        // Makes the next onMeasure pass existing children back to adapter.getView for rebinding.
        // onLayout clears the flag. The labels are made again for the weeks that it now shows.
        view.reuseViews = true;
        view.buildTextLayouts();
        view.requestLayout();
    }

    public AgendaView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public AgendaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public AgendaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter stops notifying this view before the new one is attached.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataObserver);
        this.adapter = adapter;
        // The adapter must be non-null, because registerDataSetObserver is called on it.
        adapter.registerDataSetObserver(dataObserver);
        selection =  INVALID_POSITION;
        needsRelayout = true;
        // An AgendaGridAdapter serves as both the view supplier and the position source.
        if (adapter instanceof AgendaGridAdapter)
            setAgendaRectPositionSource((AgendaGridAdapter)adapter);
        requestLayout();
        invalidate();

    }

    /**
     * Sets the position source (for AgendaRect)
     * @param source the source
     */
    public void setAgendaRectPositionSource(AgendaGridAdapter source) {
        positionSource = source;
        selection =  INVALID_POSITION;
        needsRelayout = true;
        buildTextLayouts();
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(selection);
    }

    /**
     * Returns the selected index
     * @return the selected index
     */
    public int getSelection() {
        return selection;
    }

    /**
     * Sets the selection
     * @param position position index
     */
    @Override
    public void setSelection(int position) {
        // The old selected child is cleared first, so at most one child shows as selected; if
        // children don't exist yet, onMeasure applies the state later.
        if (selection != INVALID_POSITION) {
            View selected = getSelectedView();
            if (selected != null) {
                selected.setSelected(false);
            }
        }
        selection = position;
        if (selection != INVALID_POSITION) {
            View selected = getSelectedView();
            if (selected != null) {
                selected.setSelected(true);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height changes alone leave the labels and the day positions as they are.
        if (w != oldw) {
            buildTextLayouts();
            updateDayPositions();
        }
    }

    /**
     * Builds the text layouts, needs to be called again if the
     * text size or text content changed
     */
    private void buildTextLayouts() {
        final boolean hasContent =  positionSource != null && positionSource.hasContent();
        if (!hasContent) { // content is hidden
            textLayouts =  null;
        }
        else {
            // The row count comes from getFirstVisible, the same value dispatchDraw divides the
            // height by.
            int visible = positionSource.getFirstVisible();

            textLayouts = new Layout[ visible];
            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            if(typeface != null) {
                textPaint.setTypeface(typeface);
            }
            for (int i = 0 ; i < visible; ++i) {
                CharSequence headerText = positionSource.getHeaderTitle(i);
                // Each label is centred within timeColumnWidth with line spacing 1 and no extra
                // spacing.
                textLayouts[i] = new StaticLayout(headerText, textPaint, (int)timeColumnWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            }
        }
        invalidate();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (attrs != null) {
            // The indexes follow the order of the AgendaView styleable attributes, and each getter
            // falls back to the same default as the no-attribute branch.
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AgendaView, defStyle, 0);
            try {
                // Defaults are 12sp text and a 48dp column, so on a density of 2 the column is 96
                // pixels.
                textSize         = a.getDimension(2, 12 * metrics.scaledDensity);
                textColor        = a.getColor    (0, Color.DKGRAY);
                lineColor        = a.getColor    (1, Color.BLACK);
                timeColumnWidth  = a.getDimension(3, 48 * metrics.density);
            } finally {
                a.recycle();
            }
        }
        else {
            textSize = 12 * metrics.scaledDensity;
            textColor = Color.DKGRAY;
            lineColor = Color.BLACK;
            timeColumnWidth = 48 * metrics.density;
        }
        // One listener instance is attached to every child in onLayout.
        clickListener = new AgendaItemClickListener(this);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (needsRelayout) {
            // With no children left, the loop below asks the adapter for each cell with a null
            // convertView.
            removeAllViewsInLayout();;
        }

        // AT_MOST and EXACTLY take the given width; UNSPECIFIED falls back to 100dp.
        switch(widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY: {
                break;
            }
            default: {
                widthSize = (int)(100 * getResources().getDisplayMetrics().density);
                break;
            }
        }
        switch(heightMode) {
            case MeasureSpec.UNSPECIFIED: {
                heightSize = (int)(100 * getResources().getDisplayMetrics().density);
                break;
            }
            case MeasureSpec.AT_MOST: {
                // AT_MOST caps the height at 100 pixels per row: with 5 rows and a limit of 800
                // the view is 500 high.
                heightSize = Math.min(heightSize,positionSource.getFirstVisible() *100);
                break;
            }
            default: {
                break;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
        // The measured size is set first, so the view still has a size when nothing is bound.
        if (positionSource == null || adapter == null)
            return; // no layout needed
        final int childCount = positionSource.getCount();
        // Cells past the count are left from a longer month that a reused page showed before.
        if (getChildCount() > childCount) removeViewsInLayout(childCount, getChildCount() - childCount);
        final int timeOffset = positionSource.hasContent() ? (int)timeColumnWidth : 0;
        for (int i = 0; i < childCount; ++i) {
            final boolean childExists = i < getChildCount();
            View child;
            if (!childExists) {
                child = adapter.getView(i, null, this);
            } else {
                child = getChildAt(i);
                if (reuseViews) {
                    // Existing children are kept as they are unless the data changed, in which
                    // case the adapter rebinds them in place.
                    child = adapter.getView(i, child, this);
                }
            }
            // Cells share the width to the right of the label column, or the full width when there
            // is none.
            int pagerWidth = positionSource.hasContent() ? (int)(widthSize - timeColumnWidth) : widthSize;
            // childRect is reused for every child and filled in cell-area coordinates; the offset
            // then moves it past the label column.
            positionSource.layoutChild(childRect, i, pagerWidth, heightSize);
            childRect.offset(timeOffset, 0);
            if (!childExists) {
                AgendaLayoutParams lp = new AgendaLayoutParams(childRect);
                lp.position = i;
                // addViewInLayout adds the child without requesting another layout pass during
                // measure.
                addViewInLayout(child, i, lp);
            } else {
                AgendaLayoutParams lp = (AgendaLayoutParams) child.getLayoutParams();
                lp.setBounds(childRect);
                lp.position = i;
                updateViewLayout(child,lp);
            }
            // Selection state is applied again, since this child may be new or rebound.
            child.setSelected(i == selection);
            int width = child.getLayoutParams().width;
            int height = child.getLayoutParams().height;
            // Each child is measured exactly at the width and height its layout params hold.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0 ; i < count; ++i ) {
            View child = getChildAt(i);
            AgendaLayoutParams lp = (AgendaLayoutParams) child.getLayoutParams();
            // Bounds come from what onMeasure stored; onLayout does not compute positions itself.
            child.layout(lp.left, lp.top, lp.right, lp.bottom);
            child.setOnClickListener(clickListener);
        }
        // Clearing both flags makes later measures keep and skip rebinding the current children.
        needsRelayout = false;
        reuseViews = false;
    }

    /**
     * Sets the typeface
     * @param typeface The typeface
     */
    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        buildTextLayouts();
    }
    /**
     * Gets the typeface
     * @return The typeface
     */
    public Typeface getTypeFace() {
        return this.typeface;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        linePaint.setAntiAlias(false);
        final int width = getWidth();
        final float height = getHeight();
        // The position source must be set before drawing, since it is read here without a null
        // check.
        final int visible =  positionSource.getFirstVisible();

        canvas.save();
        linePaint.setColor(lineColor);


        final int childCount = getChildCount();
        for (   int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            int left = child.getLeft();
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();
            // Each cell draws only its right and bottom edges; the outer lines below close the
            // left and top sides.
            canvas.drawLine(right, top, right, bottom, linePaint);
            canvas.drawLine(left, bottom, right, bottom, linePaint);
        }

        if (positionSource.hasContent())
            canvas.drawLine(timeColumnWidth, 0, timeColumnWidth, height, linePaint);
        else
            canvas.drawLine(0, 0, 0, height, linePaint);
        canvas.drawLine(0, 1, width, 1, linePaint);
        canvas.drawLine(width, 0, width, height, linePaint);

        // Rows split the height evenly: 600 pixels over 5 rows gives 120 per row.
        float itemHeight = height / visible;


        int layoutCount = textLayouts == null ? 0 : textLayouts.length;
        // Labels are skipped when the label column is clipped out of the canvas.
        if (!canvas.quickReject(0,0,timeColumnWidth,height, Canvas.EdgeType.BW)) {
            canvas.save();
            // Each label is centred on its row: start at half a row, move up half the label
            // height, draw, move back, then advance one row. With rows of 120 and a label 40 high,
            // the first label spans 40 to 80.
            canvas.translate(0,itemHeight / 2);
            for (int i = 0 ; i < layoutCount; ++i) {
                Layout lay = textLayouts[i];
                canvas.translate(0,lay.getHeight() / -2);
                lay.draw(canvas);
                canvas.translate(0,lay.getHeight() / 2);
                canvas.translate(0,itemHeight);
            }

            canvas.restore();
        }
        linePaint.setColor(lineColor);
        canvas.drawLine(0,0,width,0,linePaint);
        canvas.drawLine(0,height,width,height,linePaint);

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        // Only the selection is saved beside the superclass state.
        InstanceState sts = new InstanceState();
        sts.superState = p;
        sts.selection = selection;
        return sts;
    }

    public void setOnDayPositionsChangedListener(OnScrollChangedListener listener) {
        dayPositionsListener = listener;
        if (listener != null)
            updateDayPositions();
    }

    private void updateDayPositions() {
        if (dayPositionsListener != null) {
            // The width right of the label column is split into 7 equal day columns: 1000 wide
            // with a 96 column gives 129 each. A view narrower than the column would give a
            // negative width, which is clamped to 0.
            final int width = (int) ((getWidth() - timeColumnWidth) / 7.0f);
            final int neWidth = width < 0 ? 0 : width;
            final int[] positions = new int[7];
            Arrays.fill(positions, neWidth);
            dayPositionsListener.onRangeChanged(0, 7, -1, (int)timeColumnWidth, positions);
        }
    }

    public OnScrollChangedListener getOnDayPositionsChangedListener() {
        return dayPositionsListener;
    }

    public void setAgendaPageSource(AgendaCallbacks sources) {
        // The page source is stored only once a position source exists; before that the call is
        // ignored.
        if(positionSource != null)
            m_pagesource = sources;
    }
    public AgendaCallbacks getAgendaPageSource() {
        return m_pagesource;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof InstanceState) {
            InstanceState ss = (InstanceState) state;
            super.onRestoreInstanceState(ss.superState);
            // setSelection marks the restored child only if it already exists; otherwise onMeasure
            // marks it.
            setSelection(ss.selection);
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only AgendaLayoutParams are accepted; the generate methods below return fresh empty
        // params and copy nothing from what they are given.
        return p instanceof AgendaLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AgendaLayoutParams();
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new AgendaLayoutParams();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new AgendaLayoutParams();
    }

}
