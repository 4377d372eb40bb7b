/*
 * Turns a start-to-end rank range into offset start and limit end minus start, with sort 0.
 */
package com.talvetro.gc;

final class GlobalRankingCallback extends GlobalLeaderboardCallback {
    GlobalRankingCallback(DGCInternal internal, String boardName, int start, int end) {
        super(internal, boardName, 0, end - start, start);
    }
}
