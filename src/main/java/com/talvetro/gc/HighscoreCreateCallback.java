package com.talvetro.gc;

import com.talvetro.gc.local.LocalScoreStore;

/** submitScore's answer; the score sent is the one submitScore saved locally just before. */
final class HighscoreCreateCallback extends ScoreUploadCallback {
    HighscoreCreateCallback(DGCInternal internal, String boardName) {
        super(internal, LocalScoreStore.getInstance(internal.getContext()).getScore(boardName), boardName);
    }
}
