/*
 * Player id, nickname and whether a password is set; getPropertyClass returns Player.class.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;

public class Player extends Property {
    public String id;
    public String nickname;
    public boolean hasPassword;

    public static Class<?> getPropertyClass() {
        return Player.class;
    }
}
