/*
 * Hands the result to DGC.getFollowersCallback as a PlayerList, so the request must supply that
 * type; failures pass their message on.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.PlayerList;

final class FollowersHandler extends CallbackHandler<DGC.getFollowersCallback> {
    FollowersHandler(DGCInternal internal, DGC.getFollowersCallback callback) {
        super(internal, callback);
    }

    @Override void succeed(Object result) {
        callback.onSuccess((PlayerList) result);
    }

    @Override void fail(String message) {
        callback.onFailed(message);
    }
}
