/*
 * A Property with one long timestamp; getPropertyClass returns Ads.class.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;

public class Ads extends Property {
    public long timestamp;

    public static Class<?> getPropertyClass() {
        return Ads.class;
    }
}
