/*
 * Keeps one shared queue of deferred DGC calls, each held as {method name, arguments, parameter
 * types}. defer and schedule append to it, and runAll, once online and synced, empties the queue
 * and invokes every entry as a static DGC method by reflection.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/** Calls of the DGC facade made too early (not logged in, boards not synced), replayed in order later. */
final class PendingCalls {
    private static final PendingCalls INSTANCE = new PendingCalls();
    private final List<Object[]> calls = new ArrayList<Object[]>();

    static PendingCalls getInstance() {
        return INSTANCE;
    }

    void schedule(String name) {
        defer(name, null, null);
    }

    synchronized void defer(String name, Object[] args, Class<?>[] types) {
        calls.add(new Object[] { name, args, types });
    }

    void runAll() {
        // If either check fails, nothing runs and the entries stay queued for a later runAll.
        if (!DGCInternal.getInstance().isOnline() || !LeaderboardStore.getInstance().isSynced())
            return;
        List<Object[]> due;
        synchronized (this) {
            // Copying and then clearing under the lock lets the calls run outside it, so a
            // replayed call that defers again lands in the next batch.
            due = new ArrayList<Object[]>(calls);
            calls.clear();
        }
        for (Object[] call : due) {
            // An entry from schedule has null types and null args, which resolve to a no-argument
            // method.
            Class<?>[] types = call[2] == null ? new Class<?>[0] : (Class<?>[]) call[2];
            try {
                // The null receiver targets a static method. Any failure, such as a missing
                // method, is logged and the remaining calls still run.
                DGC.class.getMethod((String) call[0], types).invoke(null, (Object[]) call[1]);
            } catch (Exception e) {
                LogUtil.warn("PendingCalls", call[0] + " failed: " + e);
            }
        }
    }
}
