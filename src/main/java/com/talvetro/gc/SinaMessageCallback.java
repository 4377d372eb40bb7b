/*
 * Reports whether a message was sent, through onSinaMessageSent. The second argument is the
 * message content on success and the error text on failure, so its meaning depends on the flag. A
 * failure with no delegate becomes a toast.
 */
package com.talvetro.gc;

import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

final class SinaMessageCallback implements ResponseListener {
    private final DGCInternal internal;
    private final String content;

    SinaMessageCallback(DGCInternal internal, String content) {
        this.internal = internal;
        this.content = content;
    }

    @Override public void onSuccess(Object result) {
        if (internal.delegate != null)
            internal.delegate.onSinaMessageSent(true, content);
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (internal.delegate != null)
            internal.delegate.onSinaMessageSent(false, message);
        else
            internal.makeToast(message);
    }
}
