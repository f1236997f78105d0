package com.lanrilia.gobang.tools;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the screen's density.
 */
public class DensityUtil {
    public static int dpToPx(int dp) {
        return dip2pxRatio(dp);
    }

    public static int dip2pxRatio(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
