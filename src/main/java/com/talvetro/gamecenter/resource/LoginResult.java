/*
 * The logged-in Player with access token and token secret; getPropertyClass returns this class.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;

public class LoginResult extends Property {
    public Player player;
    public String accessToken;
    public String tokenSecret;

    public static Class<?> getPropertyClass() {
        return LoginResult.class;
    }
}
