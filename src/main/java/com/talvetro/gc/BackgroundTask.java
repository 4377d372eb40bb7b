package com.talvetro.gc;

import android.content.Context;

/** Uploads the saved game properties when the player is online. */
final class BackgroundTask implements Runnable {
    private final DGCInternal internal;

    BackgroundTask(DGCInternal internal, Context context) {
        this.internal = internal;
    }

    @Override public void run() {
        if (internal.isOnline())
            new SyncRunnable(internal).run();
    }
}
