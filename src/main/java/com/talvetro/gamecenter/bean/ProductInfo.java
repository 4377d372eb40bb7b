/*
 * Product id, name and double price; getPropertyClass returns ProductInfo.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class ProductInfo extends Property {
    public String id;
    public String name;
    public double price;

    public static Class<?> getPropertyClass() {
        return ProductInfo.class;
    }
}
