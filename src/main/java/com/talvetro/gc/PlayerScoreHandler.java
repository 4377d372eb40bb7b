/*
 * Adapts CallbackHandler to DGC.GetPlayerScoreCallback: a success result is cast to Score and
 * handed on, and a failure passes its message text.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.Score;

final class PlayerScoreHandler extends CallbackHandler<DGC.GetPlayerScoreCallback> {
    PlayerScoreHandler(DGCInternal internal, DGC.GetPlayerScoreCallback callback) {
        super(internal, callback);
    }

    @Override void succeed(Object result) {
        callback.onScoreFetchSuccess((Score) result);
    }

    @Override void fail(String message) {
        callback.onScoreFetchFail(message);
    }
}
