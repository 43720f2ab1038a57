package com.telnetro.ecal.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * A helper class to convert dp to pixels.
 */
public final class DpConverter {

    /**
     * Truncates toward zero, so 3 dp at density 1.33 gives 3, not 4.
     */
    public static int dpToPixels(int dp, Context context) {
        Resources res = context.getResources();
        int pixels = (int) (dp * res.getDisplayMetrics().density);
        return pixels;
    }
}
