/*
 * Reports a leaderboard page to DGCInternal's delegate under the board name; the subclasses only
 * change how the page arguments are formed when built.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.Score;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

import java.util.List;

/** A page of a leaderboard (the rank-list callbacks share this). */
class GlobalLeaderboardCallback implements ResponseListener {
    private final DGCInternal internal;
    private final String boardName;

    GlobalLeaderboardCallback(DGCInternal internal, String boardName, int sort, int limit, int offset) {
        this.internal = internal;
        this.boardName = boardName;
    }

    @SuppressWarnings("unchecked")
    @Override public void onSuccess(Object result) {
        // The result must already be a List of Score, since the cast is unchecked; without a
        // delegate, a successful page is dropped.
        if (internal.delegate != null)
            internal.delegate.onLeaderboardFetched(boardName, (List<Score>) result);
    }

    @Override public void onFailed(ServerError error) {
        // Failures fall back to a toast when no delegate is set.
        String message = internal.getErrorMessage(error);
        if (internal.delegate != null)
            internal.delegate.onLeaderboardFetchFailed(boardName, message);
        else
            internal.makeToast(message);
    }
}
