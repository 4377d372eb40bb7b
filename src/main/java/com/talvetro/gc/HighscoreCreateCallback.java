package com.talvetro.gc;

import com.talvetro.gc.local.LocalScoreStore;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

/** submitScore's answer; the score sent is the one submitScore saved locally just before. */
final class HighscoreCreateCallback implements ResponseListener {
    private final DGCInternal internal;
    private final String boardName;

    HighscoreCreateCallback(DGCInternal internal, String boardName) {
        this.internal = internal;
        this.boardName = boardName;
    }

    @Override public void onSuccess(Object result) {
        if (internal.delegate != null)
            internal.delegate.onScoreSubmitted(boardName, LocalScoreStore.getInstance(internal.getContext()).getScore(boardName));
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (internal.delegate != null)
            internal.delegate.onScoreSubmitFailed(boardName, message);
        else
            internal.makeToast(message);
    }
}
