/*
 * Token and expired flag for an account; getPropertyClass returns this class.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;

public class QqAccount extends Property {
    public String token;
    public boolean expired;

    public static Class<?> getPropertyClass() {
        return QqAccount.class;
    }
}
