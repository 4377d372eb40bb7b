/*
 * Reports the result of a login started from an activity. A success goes only to the listener,
 * while a failure's message goes to the listener or, without one, to a dialog on that activity.
 */
package com.talvetro.gc;

import android.app.Activity;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.ServerError;

final class LoginHandler implements LibraryImpl.LoginCallback {
    private final DGCInternal internal;
    private final Activity activity;
    private final DGC.LoginListener listener;

    LoginHandler(DGCInternal internal, Activity activity, String channelId, DGC.LoginListener listener) {
        this.internal = internal;
        this.activity = activity;
        this.listener = listener;
    }

    @Override public void onSucceeded(Player player) {
        if (listener != null)
            listener.onLoginSucceeded(player);
    }

    @Override public void onFailed(ServerError error) {
        // When both listener and activity are null, the failure is dropped without any message.
        String message = internal.getErrorMessage(error);
        if (listener != null)
            listener.onLoginFailed(message);
        else if (activity != null)
            internal.showMessageDialog(activity, message);
    }
}
