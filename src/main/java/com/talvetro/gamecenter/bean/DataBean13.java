/*
 * A Property with no fields; getPropertyClass returns DataBean13.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean13 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean13.class;
    }
}
