// Stand-in for the maker's utility library (com.lb.library): values kept in memory for the
// process's lifetime.
package com.lb.library;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    /**
     * With remove, the value is taken out of the cache.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? VALUES.remove(key) : VALUES.get(key);
    }
}
