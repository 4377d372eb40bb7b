/*
 * Non-instantiable static helper for screen-shape math.
 */
package com.talvetro.lib.display;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Short side / long side of the screen. */
    public static float getScreenRatio(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Taking min over max gives the same result in either orientation: 1080 by 1920 pixels
        // gives 0.5625.
        return (float) Math.min(dm.widthPixels, dm.heightPixels) / Math.max(dm.widthPixels, dm.heightPixels);
    }
}
