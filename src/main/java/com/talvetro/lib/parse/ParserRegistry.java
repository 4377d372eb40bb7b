/*
 * Maps parser ids to JsonParser subclasses, and parse makes a new parser for each call. Access to
 * the map is synchronized on the class.
 */
package com.talvetro.lib.parse;

import java.util.HashMap;
import java.util.Map;

/** Parser classes by id; ids without one use the plain JsonParser. */
public final class ParserRegistry {
    private static final Map<Integer, Class<? extends JsonParser>> PARSERS = new HashMap<Integer, Class<? extends JsonParser>>();

    private ParserRegistry() {
    }

    public static synchronized void register(int id, Class<? extends JsonParser> type) {
        PARSERS.put(id, type);
    }

    public static JsonParser parse(int id, String data) throws Exception {
        Class<? extends JsonParser> type;
        synchronized (ParserRegistry.class) {
            type = PARSERS.get(id);
        }
        // An unregistered id falls back to the plain JsonParser; a registered class needs a public
        // no-argument constructor for newInstance.
        JsonParser parser = type != null ? type.newInstance() : new JsonParser();
        parser.parse(data);
        return parser;
    }
}
