/*
 * Order id, product id, double price and a paid flag; getPropertyClass returns OrderInfo.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class OrderInfo extends Property {
    public String id;
    public String productId;
    public double price;
    public boolean paid;

    public static Class<?> getPropertyClass() {
        return OrderInfo.class;
    }
}
