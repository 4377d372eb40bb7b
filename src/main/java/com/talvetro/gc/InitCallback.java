/*
 * Passes each login result to the game's delegate; a successful login also starts the local
 * store's sync with the login listener.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.ServerError;

/** The session callback: every login reaches the game's delegate, then the boards are synced. */
final class InitCallback implements LibraryImpl.LoginCallback {
    private final DGCInternal internal;

    InitCallback(DGCInternal internal) {
        this.internal = internal;
    }

    @Override public void onSucceeded(Player player) {
        if (internal.delegate != null)
            internal.delegate.onLoginSucceeded(player);
        // Sync runs even when no delegate is set.
        internal.localStore.sync(internal.loginListener);
    }

    /**
     * A failed login is only reported to the delegate, with no toast fallback and no sync.
     */
    @Override public void onFailed(ServerError error) {
        if (internal.delegate != null)
            internal.delegate.onLoginFailed(internal.getErrorMessage(error));
    }
}
