/*
 * Maps a rank range to a page: start 10 and end 30 give offset 10 and limit 20.
 */
package com.talvetro.gc;

final class FriendsRankingCallback extends GlobalLeaderboardCallback {
    FriendsRankingCallback(DGCInternal internal, String boardName, int start, int end) {
        super(internal, boardName, 0, end - start, start);
    }
}
