/*
 * Forwards ResponseListener results to a DGCInternal.RequestCallback as plain strings: the raw
 * answer text on success, or internal's message for the ServerError on failure.
 */
package com.talvetro.gc;

import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

/** Hands a web page's request result back to the page. */
final class WebRequestCallback implements ResponseListener {
    private final DGCInternal internal;
    private final DGCInternal.RequestCallback callback;

    WebRequestCallback(DGCInternal internal, DGCInternal.RequestCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }

    @Override public void onSuccess(Object result) {
        // String.valueOf turns a null result into the text "null".
        callback.onSuccess(String.valueOf(result));
    }

    @Override public void onFailed(ServerError error) {
        callback.onError(internal.getErrorMessage(error));
    }
}
