/*
 * Renders one square grid cell that shows a color: a name label from an inflated child TextView
 * and a swatch painted as concentric circles. setColorModel stores the label and the color, and
 * setSelected recolors the label and adds a ring in the main color. Each calls invalidate() so
 * that onDraw repaints. onFinishInflate must have run before either of them, since it looks up the
 * label.
 */
package com.telnetro.ecal.views.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnetro.ecal.ColorCell;
import com.telnetro.ecal.R;
import com.telnetro.ecal.model.ColorModel;
import com.telnetro.utils.DisplayUtils;

public class ColorGridCell extends FrameLayout implements ColorCell {
    private TextView colorText;
    /**
     * Fill of the innermost circle, set by setColorModel.
     */
    private int color;

    private boolean selected;
    private boolean inverted;

    Rect clipBounds = new Rect();

    private Paint paint;

    public ColorGridCell(final Context context) {
        super(context);

        this.paint = new Paint();
    }

    public ColorGridCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.paint = new Paint();
    }

    public ColorGridCell(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.paint = new Paint();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        colorText = (TextView) findViewById(R.id.color_text);
        // FrameLayout normally skips onDraw; this lets the swatch be painted.
        setWillNotDraw(false);
    }

    @Override
    public void setColorModel(final ColorModel model) {
        colorText.setText(model.name);
        color = model.color;
        invalidate();
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;

        // Selection wins over inversion: a selected label uses the main color whatever inverted
        // holds.
        if (this.selected) {
            colorText.setTextColor(getResources().getColor(R.color.main));
        } else if (inverted) {
            colorText.setTextColor(Color.WHITE);
        } else {
            colorText.setTextColor(Color.DKGRAY);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to the measured width, which keeps the cell square.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // -20000000 marks a cell without a color
        if (color != -20000000) {
            // The clip bounds' right and bottom serve as width and height, so the circle is
            // centred horizontally and lifted 4dp above the vertical middle.
            canvas.getClipBounds(clipBounds);
            Rect bounds = clipBounds;

            Paint p = paint;
            p.setStyle(Paint.Style.FILL);

            int x = bounds.right / 2;
            int y = (bounds.bottom / 2) - DisplayUtils.dpToPx(4, getContext());
            int radius = bounds.right / 3;

            // Layers are drawn from the outside in: with a radius of 40px and 1dp = 2px, a
            // selected cell draws a 48px main-color ring, then a 40px gray circle, a 38px white
            // one and a 32px color fill, leaving a 1dp gray edge and a 3dp white gap.
            if(selected) {
                radius = radius + DisplayUtils.dpToPx(4, getContext());//circle radius + selection ring width
                p.setColor(getResources().getColor(R.color.main));
                canvas.drawCircle(x, y, radius, p);
                radius = radius - DisplayUtils.dpToPx(4, getContext()); //selection ring width
            }

            p.setColor(Color.LTGRAY);
            canvas.drawCircle(x, y, radius, p);

            p.setColor(Color.WHITE);
            radius = radius - DisplayUtils.dpToPx(1, getContext()); //stroke width
            canvas.drawCircle(x, y, radius, p);

            p.setColor(color);
            radius = radius - DisplayUtils.dpToPx(3, getContext()); //stroke width
            canvas.drawCircle(x, y, radius, p);
        }

    }
}
