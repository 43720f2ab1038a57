package com.telnetro.ecal.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.DpConverter;

/**
 * A view that draws the color of a Calendar.
 *
 */
public class CalendarColorCell extends FrameLayout {
    /** The clip rectangle for the color. */
    Rect clipRect = new Rect();
    /** The paint for this view. */
    private Paint paint = new Paint();
    /** The color of this widget. */
    private int color;
    /** Whether this view is selected or not. */
    private boolean selected;

    /**
     * {@inheritDoc}
     */
    public CalendarColorCell(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    public CalendarColorCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public CalendarColorCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set this view as a willNotDraw=false view, allowing onDraw() calls.
        setWillNotDraw(false);
    }

    /**
     * Sets the color for this view.
     *
     * @param color the color to set.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces the height to equal the measured width, so the cell is always square whatever
        // height the parent offers.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for this special color value.
        if (color == -20004001) {
            return;
        }

        // Get the clip bounds.
        canvas.getClipBounds(clipRect);
        Rect r = clipRect;
        Paint p = paint;

        // Center the clip-rectangle around the view.
        p.setStyle(Paint.Style.FILL);
        // The right and bottom edges serve as width and height, which holds when the clip starts
        // at 0,0. For a 96 px clip, x is 48 and the radius is 32, and y sits 4 dp above the
        // vertical middle.
        int x = r.right / 2;
        int y = ((r.bottom / 2) - DpConverter.dpToPixels(4, getContext()));
        int radius = r.right / 3;

        // If we are selected, draw a MAIN colored circle first.
        if (selected) {
            // The main-colored ring reaches 4 dp past the normal radius and is taken back right
            // after, so the inner circles are the same size whether or not the cell is selected.
            radius += DpConverter.dpToPixels(4, getContext());
            p.setColor(getResources().getColor(R.color.main));
            canvas.drawCircle(x, y, radius, p);
            radius -= DpConverter.dpToPixels(4, getContext());
        }

        // Draw a GRAY circle.
        p.setColor(Color.LTGRAY);
        canvas.drawCircle(x, y, radius, p);
        p.setColor(Color.WHITE);
        // Each circle is drawn smaller on top of the last: a 1 dp gray ring, then a 3 dp white
        // ring, around the color fill. With a radius of 32 px at density 1, the fill has radius
        // 28.
        radius -= DpConverter.dpToPixels(1, getContext());
        canvas.drawCircle(x, y, radius, p);

        // Now fill the circle with the selected color.
        p.setColor(color);
        radius -= DpConverter.dpToPixels(3, getContext());
        canvas.drawCircle(x, y, radius, p);
    }
}
