/*
 * A Property with no fields; getPropertyClass returns DataBean02.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean02 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean02.class;
    }
}
