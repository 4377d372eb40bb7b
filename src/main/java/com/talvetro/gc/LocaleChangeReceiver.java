/*
 * On a locale broadcast, drops the cached texts and images and reads strings.properties again
 * straight away.
 */
package com.talvetro.gc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Reloads the SDK's texts when the locale changes. */
final class LocaleChangeReceiver extends BroadcastReceiver {
    private final DGCInternal internal;

    LocaleChangeReceiver(DGCInternal internal) {
        this.internal = internal;
    }

    @Override public void onReceive(Context context, Intent intent) {
        // prepare must come first: it nulls texts and clears the bitmaps, and preload then fills
        // texts anew.
        internal.cache.prepare();
        internal.cache.preload();
    }
}
