package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

final class BilateralHandler implements ResponseListener {
    private final DGCInternal internal;
    private final DGC.getBilateralCallback callback;

    BilateralHandler(DGCInternal internal, DGC.getBilateralCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }

    @Override public void onSuccess(Object result) {
        if (callback != null)
            callback.onSuccess((PlayerList) result);
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (callback != null)
            callback.onFailed(message);
        else
            internal.makeToast(message);
    }
}
