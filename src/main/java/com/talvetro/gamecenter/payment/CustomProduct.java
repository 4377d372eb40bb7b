/*
 * A product's id, name, description and double price; getPropertyClass returns this class.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gc.property.Property;

public class CustomProduct extends Property {
    public String id;
    public String name;
    public String description;
    public double price;

    public static Class<?> getPropertyClass() {
        return CustomProduct.class;
    }
}
