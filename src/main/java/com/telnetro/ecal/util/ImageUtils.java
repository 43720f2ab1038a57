package com.telnetro.ecal.util;

import android.graphics.BitmapFactory;

public final class ImageUtils {

    /**
     * The largest power of two by which the image that options measured can be scaled down and
     * still be at least reqWidth by reqHeight.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
