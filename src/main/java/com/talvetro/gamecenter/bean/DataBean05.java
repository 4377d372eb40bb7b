/*
 * A Property with no fields; getPropertyClass returns DataBean05.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean05 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean05.class;
    }
}
