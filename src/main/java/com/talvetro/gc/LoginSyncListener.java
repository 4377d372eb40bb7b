package com.talvetro.gc;

/** Once the boards are synced after a login, runs the calls that waited for it. */
final class LoginSyncListener implements LeaderboardStore.Listener {
    LoginSyncListener(DGCInternal internal) {
    }

    @Override public void onSynced() {
        PendingCalls.getInstance().runAll();
    }
}
