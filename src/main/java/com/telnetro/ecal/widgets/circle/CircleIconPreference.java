/*
 * Draws a round color swatch into a bitmap and shows it in a preference row's widget frame. The
 * static createCircleIcon paints three filled circles on one center: an outer ring, a white band,
 * then the chosen color. onBindView keeps the bound view, so setCircleColor can find the frame,
 * drop any earlier icon and insert a fresh ImageView holding the bitmap.
 */
package com.telnetro.ecal.widgets.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnetro.ecal.util.DpConverter;

public final class CircleIconPreference extends Preference
{
	private ImageView iconView;
	private View view;

	public static Bitmap createCircleIcon(final double scale, final int color, Context context)
    {
        // The bitmap is a 31-unit square times scale, truncated to int; for example, scale 2.0
        // gives 62x62. Every circle is centered at size/2.
        Bitmap output = Bitmap.createBitmap((int) (31 * scale), (int) (31 * scale), Bitmap.Config.ARGB_8888);
        // canvas will be drawing directly into the given bitmap
        int size = output.getWidth();
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        
        int cx = size / 2;
        int cy = size / 2;
        
        
        int radius = size/2;
        paint.setColor(0xFFAAAAAA);
        canvas.drawCircle(cx, cy, radius, paint);
        

        int pxs = DpConverter.dpToPixels(1, context);
        // Each inner circle shrinks by a dp amount converted to pixels. If 1dp is 2px and size is
        // 62, the radii are 31, 29 and then 25, leaving a 2px outer ring and a 4px white band.
        radius = (size/2) - pxs;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size/2, size/2, radius, paint);
        
        pxs = DpConverter.dpToPixels(2, context);
        radius = (radius - pxs);
		paint.setColor(color);
		canvas.drawCircle(size/2, size/2, radius, paint);

        return output;
    }
	
    protected CircleIconPreference(Context context)
    {
    	super(context);
    }
    
    private int color = -20004001;
    private double scale;
    
    @Override
    public final void onBindView(View view)
    {
    	super.onBindView(view);
    	// setCircleColor needs this view to find the widget frame, and it returns early until the
    	// view is stored.
    	this.view = view;

		// -20004001 is the sentinel for "no color"
		if (color != -20004001)
    	{
    		setCircleColor(color);
    	}
    }

	private void setCircleColor(final int color)
	{
        if (color == -20004001 || view == null)
        {
            return;
        }
        
        LinearLayout layout = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        
        if (layout == null)
        {
        	return;
        }
        
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setVisibility(View.VISIBLE);
        layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), (int) (8 * scale), layout.getPaddingBottom());
        
        // Detaching the old icon first keeps repeated binds from stacking several circles in the
        // same frame.
        if (iconView != null) 
        {
            ViewGroup parentIconView = (ViewGroup) iconView.getParent();
            if (parentIconView != null) 
            {
                parentIconView.removeView(iconView);
            }
        }
        iconView = new ImageView(getContext());
        layout.addView(iconView, 0);

        // The 15px right margin is added only when the frame already holds other children, so the
        // circle inserted at index 0 is spaced from them.
        if (layout.getChildCount() > 1) 
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            params.rightMargin = 15;
            iconView.setLayoutParams(params);
        }
        layout.setMinimumWidth(0);

        iconView.setImageBitmap(createCircleIcon(scale, color, getContext()));
    }

}
