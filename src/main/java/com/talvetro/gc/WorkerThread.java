package com.talvetro.gc;

import android.os.HandlerThread;

/** The SDK's worker thread (started with the SDK, quit by stopWorker). */
final class WorkerThread extends HandlerThread {
    WorkerThread() {
        super("dgc-worker");
    }
}
