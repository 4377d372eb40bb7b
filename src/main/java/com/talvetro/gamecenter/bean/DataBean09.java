/*
 * A Property with no fields; getPropertyClass returns DataBean09.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean09 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean09.class;
    }
}
