package com.talvetro.gc;

import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

/** A request's answer for the caller's DGC callback; without one, a failure goes to the player as a toast. */
abstract class CallbackHandler<C> implements ResponseListener {
    final DGCInternal internal;
    final C callback;

    CallbackHandler(DGCInternal internal, C callback) {
        this.internal = internal;
        this.callback = callback;
    }

    abstract void succeed(Object result);

    abstract void fail(String message);

    @Override public void onSuccess(Object result) {
        if (callback != null)
            succeed(result);
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (callback != null)
            fail(message);
        else
            internal.makeToast(message);
    }
}
