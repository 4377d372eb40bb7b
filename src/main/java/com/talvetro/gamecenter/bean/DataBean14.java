/*
 * A Property with no fields; getPropertyClass returns DataBean14.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean14 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean14.class;
    }
}
