/*
 * Holds a board id and score, and upload posts those two values to highscores/create, reporting
 * the outcome to the given listener.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;

import java.util.HashMap;

public class ScoreRecord extends Property {
    public String boardId;
    public float score;

    public static Class<?> getPropertyClass() {
        return ScoreRecord.class;
    }

    public static void upload(String boardId, float score, ResponseListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("leaderboard_id", boardId);
        // The float travels as String.valueOf text, so 12.5f is sent as "12.5".
        params.put("score", String.valueOf(score));
        RequestManager.request("POST", "highscores/create", params, 4353, -1, listener);
    }
}
