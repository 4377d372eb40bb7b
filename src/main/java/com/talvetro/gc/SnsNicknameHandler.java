/*
 * Passes the nickname answer as raw text, with the SNS id the handler was created for, to the
 * delegate's onSnsNicknamesFetched. A failure only shows a toast, even when a delegate is set.
 */
package com.talvetro.gc;

import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

/** The SNS nicknames answer ({"nicknames":{uid:name}}) for the game's delegate. */
final class SnsNicknameHandler implements ResponseListener {
    private final DGCInternal internal;
    private final String snsId;

    SnsNicknameHandler(DGCInternal internal, String snsId) {
        this.internal = internal;
        this.snsId = snsId;
    }

    @Override public void onSuccess(Object result) {
        if (internal.delegate != null)
            internal.delegate.onSnsNicknamesFetched(snsId, String.valueOf(result));
    }

    @Override public void onFailed(ServerError error) {
        internal.makeToast(internal.getErrorMessage(error));
    }
}
