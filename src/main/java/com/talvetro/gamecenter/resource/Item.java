/*
 * Pairs a params string with a Product; getPropertyClass returns Item.class.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;

public class Item extends Property {
    public String params;
    public Product product;

    public static Class<?> getPropertyClass() {
        return Item.class;
    }
}
