/*
 * Passes an add-friend answer to DGC.addFriendCallback; the result itself is ignored, and only
 * success or the error message is reported.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;

final class AddFriendHandler extends CallbackHandler<DGC.addFriendCallback> {
    AddFriendHandler(DGCInternal internal, DGC.addFriendCallback callback) {
        super(internal, callback);
    }

    @Override void succeed(Object result) {
        callback.onSuccess();
    }

    @Override void fail(String message) {
        callback.onFailed(message);
    }
}
