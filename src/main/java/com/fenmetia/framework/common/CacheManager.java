/*
 * Contract for a cache from K keys to V values, with lookup, removal, clearing, size and audit.
 */
package com.fenmetia.framework.common;

public interface CacheManager<K, V> {
	public void put(K key, V cachedFile);
	public boolean contains(K key);
	public V      get(K key);
	public void  remove(K key);
	public void  clear();
	public int     size();
	public void applyFunctor(CtuFunctor func);
	public void audit();
}
