package com.talvetro.gc;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenHelper {
    private ScreenHelper() {
    }

    /** {width, height} of the display; landscape: the larger side first. */
    public static int[] getScreenSize(Context context, boolean landscape) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int w = metrics.widthPixels, h = metrics.heightPixels;
        return landscape && w < h ? new int[] { h, w } : new int[] { w, h };
    }
}
