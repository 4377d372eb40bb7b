/*
 * A Property with no fields; getPropertyClass returns DataBean03.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean03 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean03.class;
    }
}
