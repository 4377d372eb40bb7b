/*
 * Product id, name, description and double price; getPropertyClass returns Product.class.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;

public class Product extends Property {
    public String id;
    public String name;
    public String description;
    public double price;

    public static Class<?> getPropertyClass() {
        return Product.class;
    }
}
