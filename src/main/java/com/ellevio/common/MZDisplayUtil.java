/*
 * Divides pixel counts by the display density, so a 1080-pixel width at density 3.0 gives 360 dp;
 * the result is a float and is not rounded.
 */
package com.ellevio.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in density-independent pixels.
 */
public class MZDisplayUtil {

    public static float getScreenWidthInDPs(Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static float getScreenHeightInDPs(Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }
}
