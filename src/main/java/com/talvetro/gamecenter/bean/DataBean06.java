/*
 * A Property with no fields; getPropertyClass returns DataBean06.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean06 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean06.class;
    }
}
