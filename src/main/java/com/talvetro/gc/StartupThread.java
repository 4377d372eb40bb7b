package com.talvetro.gc;

/** Checks at start that the server answers (else switches to the backup host). */
final class StartupThread extends Thread {
    private final DGCInternal internal;

    StartupThread(DGCInternal internal) {
        super("dgc-startup");
        this.internal = internal;
    }

    @Override public void run() {
        internal.checkDomain();
    }
}
