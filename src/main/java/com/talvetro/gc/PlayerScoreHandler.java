package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.Score;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

final class PlayerScoreHandler implements ResponseListener {
    private final DGCInternal internal;
    private final DGC.GetPlayerScoreCallback callback;

    PlayerScoreHandler(DGCInternal internal, DGC.GetPlayerScoreCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }

    @Override public void onSuccess(Object result) {
        if (callback != null)
            callback.onScoreFetchSuccess((Score) result);
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (callback != null)
            callback.onScoreFetchFail(message);
        else
            internal.makeToast(message);
    }
}
