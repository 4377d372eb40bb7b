/*
 * A Property with no fields; getPropertyClass returns DataBean15.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean15 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean15.class;
    }
}
