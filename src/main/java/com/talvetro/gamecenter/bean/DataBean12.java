/*
 * A Property with no fields; getPropertyClass returns DataBean12.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean12 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean12.class;
    }
}
