/*
 * Adapts CallbackHandler to DGC.UnBindSNSCallback. The success result is ignored, since onSuccess
 * takes no argument, while a failure passes its message on.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;

final class UnbindSnsHandler extends CallbackHandler<DGC.UnBindSNSCallback> {
    UnbindSnsHandler(DGCInternal internal, DGC.UnBindSNSCallback callback) {
        super(internal, callback);
    }

    @Override void succeed(Object result) {
        callback.onSuccess();
    }

    @Override void fail(String message) {
        callback.onFailed(message);
    }
}
