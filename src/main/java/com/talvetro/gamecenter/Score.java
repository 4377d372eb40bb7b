/*
 * Leaderboard entry: player id, nickname, board id, float score and int rank; getResourceClass
 * returns Score.class.
 */
package com.talvetro.gamecenter;

import com.talvetro.gc.property.Property;

public class Score extends Property {
    public String playerId;
    public String nickname;
    public String boardId;
    public float score;
    public int rank;

    public static Class<?> getResourceClass() {
        return Score.class;
    }
}
