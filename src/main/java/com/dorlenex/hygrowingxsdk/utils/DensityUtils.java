package com.dorlenex.hygrowingxsdk.utils;

import android.content.res.Resources;

/**
 * 屏幕密度换算工具类
 */
public class DensityUtils {
    /**
     * dp to whole pixels with the display density, rounded: 25dp at density 2.0 gives 50.
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 and truncating rounds positive values: 0.75 px gives 1, 0.4 px gives 0.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
