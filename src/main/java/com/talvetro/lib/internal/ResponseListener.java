package com.talvetro.lib.internal;

/** Receives the result of a request, on the main thread. */
public interface ResponseListener {
    void onSuccess(Object result);

    void onFailed(ServerError error);
}
