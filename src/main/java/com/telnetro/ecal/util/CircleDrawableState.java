/*
 * Holds a CircleDrawable's colors and changing configurations so Android can create more drawables
 * from it. newDrawable passes this state to CircleDrawable, whose constructor copies it rather
 * than sharing it.
 */
package com.telnetro.ecal.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewDebug;

final class CircleDrawableState
        extends Drawable.ConstantState {
    int baseColor;
    @ViewDebug.ExportedProperty
    int currentColor;
    int changingConfigurations;

    /**
     * A null source leaves every field zero, which is a transparent color.
     */
    CircleDrawableState(CircleDrawableState cds) {
        if (cds != null) {
            this.baseColor = cds.baseColor;
            this.currentColor = cds.currentColor;
            this.changingConfigurations = cds.changingConfigurations;
        }
    }

    @Override
    public Drawable newDrawable() {
        return new CircleDrawable(this, (byte) 0);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        // The Resources argument is ignored.
        return new CircleDrawable(this, (byte) 0);
    }

    @Override
    public int getChangingConfigurations() {
        return this.changingConfigurations;
    }
}
