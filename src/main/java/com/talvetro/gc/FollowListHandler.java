package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.SinaPlayerList;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

final class FollowListHandler implements ResponseListener {
    private final DGCInternal internal;
    private final DGC.FollowCallback callback;

    FollowListHandler(DGCInternal internal, DGC.FollowCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }

    @Override public void onSuccess(Object result) {
        if (callback != null)
            callback.onSuccess((SinaPlayerList) result);
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (callback != null)
            callback.onFailed(message);
        else
            internal.makeToast(message);
    }
}
