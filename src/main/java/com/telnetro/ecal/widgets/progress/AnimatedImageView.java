package com.telnetro.ecal.widgets.progress;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * An image on a round background that tells its listener when its animations start and end.
 */
public class AnimatedImageView extends ImageView {
    private Animation.AnimationListener listener;

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A disc of the given color and radius (in dp) behind the image. */
    final void setupBackground(int color, float radiusDp) {
        int diameter = (int) (radiusDp * 2 * getResources().getDisplayMetrics().density);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        circle.setIntrinsicWidth(diameter);
        circle.setIntrinsicHeight(diameter);
        setBackground(circle);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    /** The listener hears each animation that this view runs. */
    @Override
    public void startAnimation(Animation animation) {
        animation.setAnimationListener(listener);
        super.startAnimation(animation);
    }
}
