/*
 * A list of SinaPlayer entries with an int nextCursor; getResourceClass returns this class.
 */
package com.talvetro.gamecenter;

import com.talvetro.gc.property.Property;

import java.util.List;

public class SinaPlayerList extends Property {
    public List<SinaPlayer> players;
    public int nextCursor;

    public static Class<?> getResourceClass() {
        return SinaPlayerList.class;
    }
}
