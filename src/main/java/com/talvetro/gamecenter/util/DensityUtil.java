/*
 * Returns the screen's density scale for dp-to-pixel math: at 1.5, 16 dp is 24 px.
 */
package com.talvetro.gamecenter.util;

import android.content.Context;

public final class DensityUtil {
    private DensityUtil() {
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
