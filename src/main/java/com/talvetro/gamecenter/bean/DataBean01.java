/*
 * A Property with no fields; getPropertyClass returns DataBean01.class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class DataBean01 extends Property {
    public static Class<?> getPropertyClass() {
        return DataBean01.class;
    }
}
