/*
 * Event hooks whose bodies are all empty, so a subclass overrides only the events it needs and the
 * rest are ignored; most results come as a success and failure pair keyed by board name or
 * message.
 */
package com.talvetro.gamecenter;

import com.talvetro.gamecenter.resource.Player;

import java.util.List;
import java.util.Map;

/** The game's listener for results that have no callback argument. */
public abstract class DGCDelegate {
    public void onLoginSucceeded(Player player) {}
    public void onLoginFailed(String message) {}
    public void onScoreSubmitted(String boardName, float score) {}
    public void onScoreSubmitFailed(String boardName, String message) {}
    /**
     * Scores arrive with the board name they were fetched for.
     */
    public void onLeaderboardFetched(String boardName, List<Score> scores) {}
    public void onLeaderboardFetchFailed(String boardName, String message) {}
    public void onGamePropertyFetched(Map<String, String> properties) {}
    public void onGamePropertyFetchFailed(String message) {}
    public void onLicenseChecked(boolean valid, String message) {}
    public void onShareCompleted(boolean success, String message) {}
    public void onSnsNicknamesFetched(String snsId, String result) {}
    public void onSinaMessageSent(boolean success, String message) {}
}
