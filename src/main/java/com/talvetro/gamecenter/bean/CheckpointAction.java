/*
 * A Property with one viewName string; getPropertyClass returns this class.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class CheckpointAction extends Property {
    public String viewName;

    public static Class<?> getPropertyClass() {
        return CheckpointAction.class;
    }
}
