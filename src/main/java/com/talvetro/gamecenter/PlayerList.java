/*
 * A list of Player objects with an int nextCursor; getResourceClass returns PlayerList.class.
 */
package com.talvetro.gamecenter;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.property.Property;

import java.util.List;

public class PlayerList extends Property {
    public List<Player> players;
    public int nextCursor;

    public static Class<?> getResourceClass() {
        return PlayerList.class;
    }
}
