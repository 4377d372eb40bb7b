package com.talvetro.gc;

import android.os.Process;

/** Ends the session and the process (posted by exitApp). */
final class ExitRunnable implements Runnable {
    private final DGCInternal internal;

    ExitRunnable(DGCInternal internal) {
        this.internal = internal;
    }

    @Override public void run() {
        internal.onSessionEnd();
        Process.killProcess(Process.myPid());
    }
}
