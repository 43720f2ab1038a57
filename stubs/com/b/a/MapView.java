package com.b.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the map of the same unidentified library (a map renderer is not rebuilt here): a
 * plain placeholder, light green, with a red dot and the coordinates of the place it is given. It calls its
 * {@link m} callback once, when it is first laid out, as a map does when it has loaded.
 */
public class MapView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private m callback;
    private boolean loaded;
    private String place;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(m callback) {
        this.callback = callback;
    }

    public void setPlace(double latitude, double longitude) {
        place = String.format(java.util.Locale.US, "%.4f, %.4f", latitude, longitude);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded && callback != null) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.a();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xDD, 0xEE, 0xD8));
        if (place != null) {
            paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getHeight() / 10f, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(getHeight() / 8f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(place, getWidth() / 2f, getHeight() * 0.8f, paint);
        }
    }
}
