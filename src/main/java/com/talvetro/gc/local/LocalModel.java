/*
 * A Property bean holding a player's id, nickname, board name and score; getPropertyClass returns
 * LocalModel itself.
 */
package com.talvetro.gc.local;

import com.talvetro.gc.property.Property;

public class LocalModel extends Property {
    public String playerId;
    public String nickname;
    public String boardName;
    public float score;

    public static Class<?> getPropertyClass() {
        return LocalModel.class;
    }
}
