/*
 * An id and nickname pair; getResourceClass returns this class itself.
 */
package com.talvetro.gamecenter;

import com.talvetro.gc.property.Property;

public class SinaPlayer extends Property {
    public String id;
    public String nickname;

    public static Class<?> getResourceClass() {
        return SinaPlayer.class;
    }
}
