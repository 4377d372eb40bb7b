/*
 * Covers leaderboard calls through SdkTest's recording delegate. Board requests made before
 * sign-in produce no events until login, and each is then delivered once. Submitted and recorded
 * scores both reach the delegate. The global board and the player's own score then rank the player
 * first at 70. Offline, the player's score fails for want of login, and opening a board shows a
 * local page that names the board.
 */
package com.talvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvetro.gamecenter.resource.Player;

import org.json.JSONObject;
import org.junit.Test;

public class ScoresTest extends SdkTest {
    @Test
    public void boardCallsWaitForLoginThenScoresRankThePlayer() throws Exception {
        api.fetchGlobalRanking("total_score", 1, 10);
        api.fetchFriendsLeaderboard("total_gold", 0, 10, 1);
        // Idling the loopers shows that the board calls are held back until sign-in, not merely
        // slow.
        idle();
        assertTrue(events.isEmpty());
        Player me = login();
        // Nothing follows the board name, so both boards came back without scores.
        assertEquals("total_score ", next("total_score"));
        assertEquals("total_gold ", next("total_gold"));
        api.submitScore(50, "total_score");
        assertEquals("submitted total_score 50.0", next("submitted"));
        api.recordScore(70, "total_score");
        assertEquals("submitted total_score 70.0", next("submitted"));
        api.fetchGlobalLeaderboard("total_score", 0, 10, 1);
        // Only 70 appears for the player, so the board keeps one entry per player.
        assertEquals("total_score 1." + me.nickname + "=70", next("total_score"));
        api.fetchPlayerScore("total_score", "0", new Cb("mine"));
        assertEquals("mine 1." + me.nickname + "=70", next("mine"));
        api.openLeaderBoard("total_score");
        JSONObject view = view();
        assertEquals("Dashboard", view.getString("viewName"));
        assertEquals("1", view.getJSONObject("params").getJSONObject("leaderBoard").getString("id"));
    }

    @Test
    public void offlineTheBoardIsLocalAndThePlayerScoreNeedsLoginAndAScore() throws Exception {
        api.fetchPlayerScore("total_score", "0", new Cb("mine"));
        assertEquals("mine failed not login", next("mine"));
        api.recordScore(30, "total_gold");
        api.openLeaderBoard("total_gold");
        JSONObject view = view();
        assertEquals("OfflineBoard", view.getString("viewName"));
        assertEquals("total_gold", view.getJSONObject("params").getJSONObject("leaderBoard").getString("name"));
        login();
        api.fetchPlayerScore("total_gold", "0", new Cb("mine"));
        // Signed in now, the call fails for a different reason: no score of this player exists on
        // that board.
        assertEquals("mine failed no score", next("mine"));
    }
}
