package com.talvetro.gc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The external storage (where downloaded resources live) came or went: read the resources afresh. */
final class MediaStateReceiver extends BroadcastReceiver {
    private final DGCInternal internal;

    MediaStateReceiver(DGCInternal internal) {
        this.internal = internal;
    }

    @Override public void onReceive(Context context, Intent intent) {
        internal.cache.prepare();
    }
}
