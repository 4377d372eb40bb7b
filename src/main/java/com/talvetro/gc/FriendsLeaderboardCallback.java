/*
 * Adds nothing to GlobalLeaderboardCallback, so results reach the delegate under the same board
 * name.
 */
package com.talvetro.gc;

final class FriendsLeaderboardCallback extends GlobalLeaderboardCallback {
    FriendsLeaderboardCallback(DGCInternal internal, String boardName, int sort, int limit, int offset) {
        super(internal, boardName, sort, limit, offset);
    }
}
