/*
 * Reports the outcome of one score upload together with the board name and score it was created
 * with. A success reaches the delegate only, and a failure goes to the delegate or, with no
 * delegate, becomes a toast.
 */
package com.talvetro.gc;

import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

class ScoreUploadCallback implements ResponseListener {
    private final DGCInternal internal;
    private final float score;
    private final String boardName;

    ScoreUploadCallback(DGCInternal internal, float score, String boardName) {
        this.internal = internal;
        this.score = score;
        this.boardName = boardName;
    }

    @Override public void onSuccess(Object result) {
        // With no delegate, a successful upload passes unnoticed.
        if (internal.delegate != null)
            internal.delegate.onScoreSubmitted(boardName, score);
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (internal.delegate != null)
            internal.delegate.onScoreSubmitFailed(boardName, message);
        else
            internal.makeToast(message);
    }
}
