/*
 * Login callback for the social login path: a success sets internal.sinaLoggedIn before telling
 * the listener, and a failure goes to the listener or, without one, to a toast. Its fields are
 * package-visible so that SinaTokenLoginHandler can reuse them.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.ServerError;

/** Sina login through the social login (SinaTokenLoginHandler: with the saved token). */
class SinaLoginHandler implements LibraryImpl.LoginCallback {
    final DGCInternal internal;
    final DGC.OnSinaLoginListener listener;

    SinaLoginHandler(DGCInternal internal, DGC.OnSinaLoginListener listener) {
        this.internal = internal;
        this.listener = listener;
    }

    @Override public void onSucceeded(Player player) {
        // The flag is set even when no listener is registered.
        internal.sinaLoggedIn = true;
        if (listener != null)
            listener.onLoginSucceeded(player);
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (listener != null)
            listener.onLoginFailed(message);
        else
            internal.makeToast(message);
    }
}
