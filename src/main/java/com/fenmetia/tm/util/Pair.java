package com.fenmetia.tm.util;

import java.util.AbstractMap;

/**
 * <code>Pair</code> is an immutable key-value pair, returned where a
 * <code>Map.Entry</code> carries two results.
 */
public class Pair<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

    private static final long serialVersionUID = 1L;

    public static <K, V> Pair<K, V> of(K key, V value) {
        return new Pair<>(key, value);
    }

    private Pair(K key, V value) {
        super(key, value);
    }
}
