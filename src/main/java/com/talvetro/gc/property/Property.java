/*
 * Converts between JSON and beans by reflection over public, non-static, non-final fields, using
 * each field's name as its JSON key, so renaming a public field changes the wire format. generate
 * walks a bean into a map of its non-null values and turns nested beans and lists along the way.
 * fromJson and fromJsonArray go the other way, from org.json values, and recurse into bean-typed
 * fields and List fields. registerSubclass adds classes to a static set.
 */
package com.talvetro.gc.property;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A bean whose public fields map to JSON keys of the same names. */
public abstract class Property implements Serializable {
    /**
     * A HashSet, so registering the same class twice keeps a single entry; it is static and shared
     * by every caller.
     */
    private static final Set<Class<?>> TYPES = new HashSet<Class<?>>();

    /** A map whose text is its JSON. */
    static final class JsonMap extends LinkedHashMap<String, Object> {
        @Override public String toString() {
            return new JSONObject(this).toString();
        }
    }

    public static void registerSubclass(Class<?> type) {
        TYPES.add(type);
    }

    private static boolean isData(Field f) {
        // getFields already limits this to public fields, inherited ones included; this check also
        // drops static constants and final fields, so the fields that are written and read are the
        // same set.
        int m = f.getModifiers();
        return Modifier.isPublic(m) && !Modifier.isStatic(m) && !Modifier.isFinal(m);
    }

    public Map<String, Object> generate() {
        JsonMap map = new JsonMap();
        try {
            for (Field f : getClass().getFields()) {
                // Primitive fields box to non-null values, so an int 0 is still written while a
                // null String is left out of the map.
                Object v = isData(f) ? toValue(f.get(this)) : null;
                if (v != null)
                    map.put(f.getName(), v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static Object toValue(Object v) {
        if (v instanceof Property)
            return ((Property) v).generate();
        if (v instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object o : (List<?>) v)
                list.add(toValue(o));
            return list;
        }
        return v;
    }

    public static <T extends Property> T fromJson(JSONObject json, Class<T> type) throws JSONException {
        try {
            // Needs an accessible no-argument constructor; reflective failures come out as a
            // JSONException that carries the cause's text.
            T bean = type.newInstance();
            for (Field f : type.getFields()) {
                String k = f.getName();
                // Absent keys and JSON nulls leave the field at its constructor default instead of
                // failing.
                if (!isData(f) || !json.has(k) || json.isNull(k))
                    continue;
                Class<?> c = f.getType();
                Object v;
                // Matches the declared type exactly: primitives and String use typed getters, with
                // floats read as double and narrowed, and Property subclasses recurse. Only fields
                // declared as List take their element class from the generic signature, so
                // List<Score> works but a raw List does not.
                if (c == String.class) v = json.getString(k);
                else if (c == int.class) v = json.getInt(k);
                else if (c == long.class) v = json.getLong(k);
                else if (c == float.class) v = (float) json.getDouble(k);
                else if (c == double.class) v = json.getDouble(k);
                else if (c == boolean.class) v = json.getBoolean(k);
                else if (Property.class.isAssignableFrom(c)) v = fromJson(json.getJSONObject(k), c.asSubclass(Property.class));
                else if (c == List.class) v = fromJsonArray(json.getJSONArray(k),
                        (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]);
                else v = json.get(k);
                // A value that does not fit the field type makes set throw
                // IllegalArgumentException, which the catch below does not handle.
                f.set(bean, v);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new JSONException(e.toString());
        }
    }

    /** Items of the given type (a Property subclass or String) read from the array. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonArray(JSONArray array, Class<T> type) throws JSONException {
        List<T> list = new ArrayList<T>();
        // An empty array gives an empty list; for a String type, ["a","b"] gives the texts a and b
        // through getString.
        for (int i = 0; i < array.length(); i++)
            list.add(Property.class.isAssignableFrom(type)
                    ? (T) fromJson(array.getJSONObject(i), type.asSubclass(Property.class))
                    : (T) (type == String.class ? array.getString(i) : array.get(i)));
        return list;
    }
}
