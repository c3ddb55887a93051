package com.branevex.cache;

import java.util.HashMap;

/**
 * Keys are stored lowercased, and lookups lowercase their argument, so "ABC" and "abc" share one
 * entry. A null key stays null.
 */
public class CaseInsensitiveMap<V> extends HashMap <String, V> {
    public CaseInsensitiveMap() {
        super();
    }

    public CaseInsensitiveMap(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public V put(String key, V value) {
        return putIgnoreCase(key, value);
    }

    /**
     * Custom put if you need explicitly to use lower case independently of the parameter case
     * For this CaseInsensitiveMap it generates the same behavior as put (key)
     */
    public final V putIgnoreCase(String key, V value) {
        // toLowerCase() uses the default locale.
        return super.put(key != null ? key.toLowerCase() : key, value);
    }

    @Override
    public V get(Object key) {
        // A key that is not a String throws ClassCastException.
        return super.get(key != null ? ((String)key).toLowerCase() : key);
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(key != null ? ((String)key).toLowerCase() : key);
    }

    @Override
    public V remove(Object key) {
        return super.remove(key != null ? ((String)key).toLowerCase() : key);
    }
}
