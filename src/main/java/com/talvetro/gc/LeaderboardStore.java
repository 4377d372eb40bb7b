/*
 * Keeps the server's leaderboard list in a shared, lock-guarded map. sync() fetches
 * leaderboards/list and stores each board under its name. It records each board's id through
 * putProperty, then marks the store synced and calls the listener. getBoard and isSynced read the
 * same state under the same lock.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.bean.LeaderboardInfo;
import com.talvetro.gamecenter.util.LogUtil;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The game's leaderboards as the server lists them, by name. */
final class LeaderboardStore {
    /**
     * Called only after the whole list was parsed; a failed or malformed answer never calls it.
     */
    interface Listener {
        void onSynced();
    }

    private static final LeaderboardStore INSTANCE = new LeaderboardStore();
    private final Map<String, LeaderboardInfo> boards = new HashMap<String, LeaderboardInfo>();
    private boolean synced;

    static LeaderboardStore getInstance() {
        return INSTANCE;
    }

    synchronized LeaderboardInfo getBoard(String name) {
        return boards.get(name);
    }

    synchronized boolean isSynced() {
        return synced;
    }

    void sync(final Listener listener) {
        RequestManager.request("GET", "leaderboards/list", null, 257, -1, new ResponseListener() {
            @Override public void onSuccess(Object result) {
                try {
                    JSONArray list = new JSONObject(String.valueOf(result)).getJSONArray("leaderboards");
                    // Entries are added without clearing old ones, so a board missing from a later
                    // list stays, and a duplicate name keeps the last entry.
                    synchronized (LeaderboardStore.this) {
                        for (int i = 0; i < list.length(); i++) {
                            LeaderboardInfo board = Property.fromJson(list.getJSONObject(i), LeaderboardInfo.class);
                            boards.put(board.name, board);
                            DGCInternal.getInstance().putProperty(board.name, board.id);
                        }
                        synced = true;
                    }
                } catch (Exception e) {
                    // An entry that fails to parse stops the loop: earlier entries stay stored,
                    // this answer does not set synced, and the listener is not called.
                    LogUtil.warn("LeaderboardStore", "bad leaderboard list: " + e);
                    return;
                }
                // The listener runs outside the lock.
                if (listener != null)
                    listener.onSynced();
            }

            @Override public void onFailed(ServerError error) {
                // Failures are only logged, and the listener is not told.
                LogUtil.warn("LeaderboardStore", "sync failed: " + error);
            }
        });
    }
}
