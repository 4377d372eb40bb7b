package com.talvetro.gc;

import android.content.Context;

/** Runs the SDK's background task once, a while after the start (when a login has usually happened). */
final class BackgroundService {
    private static Context context;

    private BackgroundService() {
    }

    static void init(Context context) {
        BackgroundService.context = context.getApplicationContext();
    }

    static void start() {
        final DGCInternal internal = DGCInternal.getInstance(context);
        internal.postDelayed(new Runnable() {
            @Override public void run() {
                internal.runInBackground();
            }
        }, 30000L);
    }
}
