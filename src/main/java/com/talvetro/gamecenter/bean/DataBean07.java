/*
 * A Property with no fields; getPropertyClass returns DataBean07.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean07 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean07.class;
    }
}
