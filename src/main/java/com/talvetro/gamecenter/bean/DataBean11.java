/*
 * A Property with no fields; getPropertyClass returns DataBean11.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean11 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean11.class;
    }
}
