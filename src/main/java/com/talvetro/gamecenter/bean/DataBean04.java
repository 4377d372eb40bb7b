/*
 * A Property with no fields; getPropertyClass returns DataBean04.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean04 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean04.class;
    }
}
