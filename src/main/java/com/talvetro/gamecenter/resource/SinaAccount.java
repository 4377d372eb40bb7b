/*
 * The same token and expired flag shape; getPropertyClass returns SinaAccount.class.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;

public class SinaAccount extends Property {
    public String token;
    public boolean expired;

    public static Class<?> getPropertyClass() {
        return SinaAccount.class;
    }
}
