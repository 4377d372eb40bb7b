/*
 * Parses a JSON document and converts it recursively into LinkedHashMaps, ArrayLists and plain
 * values. The result is held in result until getResult reads it, so parse must run first; before
 * that getResult returns null.
 */
package com.talvetro.lib.parse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Turns a JSON answer into maps and lists; subclasses turn it into beans. */
public class JsonParser {
    protected Object result;

    /**
     * Only an object or an array is accepted at the top level; a bare value such as 42 throws
     * JSONException.
     */
    public void parse(String data) throws Exception {
        Object v = new JSONTokener(data).nextValue();
        if (!(v instanceof JSONObject) && !(v instanceof JSONArray))
            throw new JSONException("not JSON: " + data);
        result = toJava(v);
    }

    public Object getResult() {
        return result;
    }

    /**
     * Converts depth-first, keeping the key order that JSONObject.keys gives.
     */
    private static Object toJava(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Iterator<String> keys = o.keys(); keys.hasNext();) {
                String k = keys.next();
                map.put(k, toJava(o.get(k)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++)
                list.add(toJava(a.get(i)));
            return list;
        }
        // JSON null becomes Java null, so {"a":null} maps "a" to null; other values pass through
        // unchanged.
        return v == JSONObject.NULL ? null : v;
    }
}
