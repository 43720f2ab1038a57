package com.telnetro.ecal.widgets.progress;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * The spinning arc of {@link ProgressView}: the support library's progress drawable, drawn for the
 * given view.
 */
final class CircleDrawable extends CircularProgressDrawable {

    CircleDrawable(Context context, View parent) {
        super(context);
        setCallback(parent);
    }

    /** 0 is the large spinner, 1 the default one. */
    void updateSizes(int size) {
        setStyle(size);
    }
}
