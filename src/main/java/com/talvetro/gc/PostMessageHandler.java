/*
 * Adapts CallbackHandler to DGC.postMessageCallback. The success result is ignored, since
 * onSuccess takes no argument, while a failure forwards its message.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;

final class PostMessageHandler extends CallbackHandler<DGC.postMessageCallback> {
    PostMessageHandler(DGCInternal internal, DGC.postMessageCallback callback) {
        super(internal, callback);
    }

    @Override void succeed(Object result) {
        callback.onSuccess();
    }

    @Override void fail(String message) {
        callback.onFailed(message);
    }
}
