/*
 * Renumbers entities by their double sequence numbers into 1, 2, 3, ... in ascending order. add
 * collects pairs, normalize builds the ranked map, and the three getters then read it. Calling a
 * getter before normalize throws IllegalStateException.
 */
package com.fenmetia.tm.util;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <code>SequenceNormalizer</code> helps to normalize all the items with number
 * sequence. For example, if we have 4 items with sequence number 1, 5, 8, 15.
 * By calling <code>normalize()</code> method, it will fill up the hole in
 * sequence to 1, 2, 3, 4
 */
public class SequenceNormalizer<T> {
    // Factory

    public static <T> SequenceNormalizer<T> create() {
        return new SequenceNormalizer<T>();
    }

    /**
     * Keyed by entity equality, so adding the same entity twice keeps only the last sequence
     * number.
     */
    private Map<T, Double> entityToSeqNo = new HashMap<T, Double>();
    /**
     * Null until normalize runs; add alone does not change it, so normalize must be rerun after
     * further adds.
     */
    private Map<T, Integer> sorted;

    private SequenceNormalizer() {
    }

    public void add(T entity, double seqNo) {
        entityToSeqNo.put(entity, seqNo);
    }

    public void normalize() {
        List<Map.Entry<T, Double>> entries = new LinkedList<>(entityToSeqNo.entrySet());

        // Collections.sort is stable, but entries with equal numbers arrive in HashMap order, so
        // their relative rank is unspecified.
        Collections.sort(entries, new Comparator<Map.Entry<T, Double>>() {
            @Override
            public int compare(Map.Entry<T, Double> e1, Map.Entry<T, Double> e2) {
                return e1.getValue().compareTo(e2.getValue());
            }
        });

        // LinkedHashMap keeps the sorted order for the getters; e.g. inputs 2.5 and 0.5 become
        // 0.5→1 and 2.5→2.
        sorted = new LinkedHashMap<T, Integer>();

        int seqNo = 1;
        for (Map.Entry<T, Double> entry : entries) {
            sorted.put(entry.getKey(), seqNo++);
        }
    }

    public List<T> getEntities() {
        if (sorted == null) {
            throw new IllegalStateException("Call normalize() before getting result");
        }
        // Returns a new list on each call.
        return Lists.newArrayList(sorted.keySet());
    }

    public List<Integer> getNormalizedSeqNo() {
        if (sorted == null) {
            throw new IllegalStateException("Call normalize() before getting result");
        }
        return Lists.newArrayList(sorted.values());
    }

    public Map<T, Integer> getSortedResult() {
        if (sorted == null) {
            throw new IllegalStateException("Call normalize() before getting result");
        }
        // A read-only view of the current map; a later normalize assigns a new map, so views taken
        // earlier keep the old ranking.
        return Collections.unmodifiableMap(sorted);
    }
}
