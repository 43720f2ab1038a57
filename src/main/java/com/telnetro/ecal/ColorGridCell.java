/*
 * Shows one color choice as a square cell with a text label and a ringed color disc. setColorModel
 * sets the label and the color, setSelected sets the checked flag and the label's text color, and
 * onDraw paints the disc from those fields. Both setters use the label view found in
 * onFinishInflate, so the cell must be inflated from a layout containing R.id.color_text before
 * they are called.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnetro.ecal.util.DpConverter;
import com.telnetro.ecal.util.models.ChoiceItem;

public class ColorGridCell extends FrameLayout implements ColorPickerItem {

    private TextView colorText;
    private int color;

    public ColorGridCell(Context context) {
        super(context);
    }

    public ColorGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorGridCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    Rect bounds = new Rect();
    private Paint paint;
    private boolean checked;
    private boolean inverted;

    {
        this.paint = new Paint();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.colorText = (TextView) this.findViewById(R.id.color_text);
        // FrameLayout skips onDraw by default; clearing this flag lets the circles be painted.
        this.setWillNotDraw(false);
    }


    @Override
    public void setColorModel(ChoiceItem item) {
        colorText.setText(item.label);
        color = item.value;
        invalidate();
    }


    @Override
    public void setSelected(boolean isSelected) {
        this.checked = isSelected;
        if (checked) {
            colorText.setTextColor(this.getResources().getColor(R.color.main));
        } else {
            if (inverted) {
                colorText.setTextColor(Color.WHITE);
            } else {
                colorText.setTextColor(Color.DKGRAY);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to the measured width, keeping the cell square.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This value is also ApiCacheEntry's default color; a cell holding it draws no circles.
        if (color != -20004001) {
            canvas.getClipBounds(bounds);
            Rect rect = bounds;
            Paint p = paint;
            Paint.Style fillStyle = Paint.Style.FILL;
            p.setStyle(fillStyle);

            // Right and bottom of the clip bounds serve as width and height, with the center
            // raised by 4dp; e.g. width 90 gives cx 45 and radius 30.
            int cx = rect.right / 2;
            int cy = rect.bottom / 2 - DpConverter.dpToPixels(4, getContext());
            int radius = rect.right / 3;
            // A selected cell first gets a ring in the main color 4dp wider than the disc; the
            // radius is then restored for the layers below.
            if (checked) {
                radius += DpConverter.dpToPixels(4, getContext());
                paint.setColor(getResources().getColor(R.color.main));
                canvas.drawCircle(cx, cy, radius, paint);
                radius -= DpConverter.dpToPixels(4, getContext());
            }

            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, paint);

            paint.setColor(Color.WHITE);
            // The layers are painted largest first: gray disc, white disc 1dp smaller, color disc
            // 3dp smaller again; at one pixel per dp, radius 30 gives 30, 29 and 26.
            radius -= DpConverter.dpToPixels(1, getContext());
            canvas.drawCircle(cx, cy, radius, paint);

            paint.setColor(color);
            radius -= DpConverter.dpToPixels(3, getContext());
            canvas.drawCircle(cx, cy, radius, paint);
        }

    }
}
