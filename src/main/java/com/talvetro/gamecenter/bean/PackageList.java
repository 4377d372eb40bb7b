/*
 * A Property holding a list of Entry objects, each with one packageName; the outer and nested
 * classes each return themselves from getPropertyClass.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

import java.util.List;

public class PackageList extends Property {
    public static class Entry extends Property {
        public String packageName;

        public static Class<?> getPropertyClass() {
            return Entry.class;
        }
    }

    public List<Entry> entries;

    public static Class<?> getPropertyClass() {
        return PackageList.class;
    }
}
