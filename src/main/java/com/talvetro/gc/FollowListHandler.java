/*
 * Hands the result to DGC.FollowCallback as a SinaPlayerList, so the request must supply that
 * type; failures pass their message on.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.SinaPlayerList;

final class FollowListHandler extends CallbackHandler<DGC.FollowCallback> {
    FollowListHandler(DGCInternal internal, DGC.FollowCallback callback) {
        super(internal, callback);
    }

    @Override void succeed(Object result) {
        callback.onSuccess((SinaPlayerList) result);
    }

    @Override void fail(String message) {
        callback.onFailed(message);
    }
}
