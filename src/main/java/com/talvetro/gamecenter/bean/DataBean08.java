/*
 * A Property with no fields; getPropertyClass returns DataBean08.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean08 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean08.class;
    }
}
