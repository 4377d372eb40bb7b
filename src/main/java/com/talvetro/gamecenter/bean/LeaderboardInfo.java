/*
 * A leaderboard's id and name; getPropertyClass returns LeaderboardInfo.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class LeaderboardInfo extends Property {
    public String id;
    public String name;

    public static Class<?> getPropertyClass() {
        return LeaderboardInfo.class;
    }
}
