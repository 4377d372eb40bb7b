/*
 * A Property with no fields; getPropertyClass returns DataBean10.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean10 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean10.class;
    }
}
