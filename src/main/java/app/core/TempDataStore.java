/*
 * Passes objects between components through one static, unsynchronized HashMap keyed by string.
 * take reads an entry and can remove it, and returns null for an unknown key.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 临时对象存储，按 key 存取对象，取出时可选择移除
 *
 */
public class TempDataStore {

    private static final Map<String, Object> store = new HashMap<>();

    public static void put(String key, Object object) {
        store.put(key, object);
    }

    public static Object take(String key, boolean remove) {
        return remove ? store.remove(key) : store.get(key);
    }
}
