/*
 * Keeps one float per board in the private dgc_local_scores preferences under the key "s." plus
 * the board name, so each save replaces that board's earlier score and overwrites the single
 * stored player id. getLeaderboards rebuilds the board list from those keys alone.
 */
package com.talvetro.gc.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetro.gamecenter.bean.LeaderboardInfo;
import com.talvetro.gc.DGCInternal;

import java.util.ArrayList;
import java.util.List;

/** Scores kept on the device (the last one of each board) and the last player who recorded one. */
public final class LocalScoreStore {
    private final SharedPreferences prefs;

    private LocalScoreStore(Context context) {
        prefs = context.getSharedPreferences("dgc_local_scores", Context.MODE_PRIVATE);
    }

    public static LocalScoreStore getInstance(Context context) {
        return new LocalScoreStore(context);
    }

    public String getDefaultPlayerId() {
        // Before any score is saved, this returns the literal "default".
        return prefs.getString("player_id", "default");
    }

    public void saveScore(String playerId, String boardName, float score) {
        saveNamedScore(playerId, null, boardName, score);
    }

    public void saveNamedScore(String playerId, String nickname, String boardName, float score) {
        // Player id and score go in one commit, so they are written together, on the calling
        // thread, before this returns.
        prefs.edit().putString("player_id", playerId).putFloat("s." + boardName, score).commit();
    }

    public float getScore(String boardName) {
        // A board that was never saved reads as 0.
        return prefs.getFloat("s." + boardName, 0f);
    }

    public List<LeaderboardInfo> getLeaderboards() {
        List<LeaderboardInfo> boards = new ArrayList<LeaderboardInfo>();
        // Every key that starts with "s." counts as a board, listed in the map's iteration order,
        // with no sorting here.
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith("s."))
                continue;
            LeaderboardInfo board = new LeaderboardInfo();
            // Strips the two-character prefix, so the key "s.weekly" gives the name "weekly".
            board.name = key.substring(2);
            board.id = DGCInternal.getInstance().getProperty(board.name);
            boards.add(board);
        }
        return boards;
    }
}
