package com.fennora.sdk.utils;

import android.content.res.Resources;

public class DensityUtils {
    /**
     * dp to px with the system display density (no Context at hand).
     */
    public static int dpToPx(long dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
