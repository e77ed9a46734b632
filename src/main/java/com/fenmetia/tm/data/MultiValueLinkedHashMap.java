package com.fenmetia.tm.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each key to an ArrayList of values. Keys keep insertion order, or access order when built
 * with accessOrder true. Every stored value must be a List, because the methods below cast it.
 */
public class MultiValueLinkedHashMap extends LinkedHashMap
{
	private static final long serialVersionUID = 1L;

	public MultiValueLinkedHashMap() {
		super();
	}

	public MultiValueLinkedHashMap(int initialCapacity, float loadFactor,
			boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	public MultiValueLinkedHashMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public MultiValueLinkedHashMap(int initialCapacity) {
		super(initialCapacity);
	}

	public MultiValueLinkedHashMap(Map m) {
		super(m);
	}

	/** 
	 * Add a new list in map by key
	 * @param key 
	 * @return Object - the list for the key
	 */
	public Object put(Object key)
	{
		List keyList = (List) super.get(key);

		if (keyList == null) 
		{
			keyList = new ArrayList();
			// super.put stores the list itself. Calling this.put here would add the list as an
			// element of another list.
			super.put(key, keyList);
		}
		
		return keyList;
	}

	/** 
	 * Add a new item into list in map by key
	 * @param key, Object - value
	 * @return Object, null - failed, otherwise value
	 */
	public Object put(Object key, Object value)
	{
		List keyList = (List) super.get(key);

		if (keyList == null) 
		{
			keyList = new ArrayList();
			super.put(key, keyList);
		}
		
		// ArrayList.add always returns true, so this returns the value, null included.
		return keyList.add(value) ? value : null;
	}

	/** 
	 * add all values into a list in map by key
	 * @param key, Collection - values
	 * @return Collection, null - failed, otherwise values
	 */
	public Object putAll(Object key, Collection values)
	{
		List keyList = (List) super.get(key);

		if (keyList == null) 
		{
			keyList = new ArrayList();
			super.put(key, keyList);
		}
		
		return keyList.addAll(values) ? values : null;
	}

	/** 
	 * add all values into a list in map by key, then reverse the given values
	 * @param key, List - values
	 * @return List
	 */
	public Object putReverseAll(Object key, List values)
	{
		List keyList = (List) super.get(key);

		if (keyList == null) 
		{
			keyList = new ArrayList();
			super.put(key, keyList);
		}
		
		keyList.addAll(values);

		// This runs after the copy, so the stored list keeps the caller's order and only the
		// caller's own list ends up reversed.
		Collections.reverse(values);
		return keyList;
	}
	
	/** 
	 * Get all the values in the map. 
	 * 
	 * @return Collection
	 */
	public Collection values() 
	{
		List valueList = new ArrayList();
		Iterator valueIterator = super.values().iterator();
		List valueItem = null;
		
		while (valueIterator.hasNext())
		{
			valueItem = (List) valueIterator.next();
			// The result is a flattened copy in key order, and changes to it do not reach the map.
			// valuesOriginal gives the live lists.
			valueList.addAll(valueItem);
		}
		
		return valueList;
	}

	/** 
	 * Get the value lists in the map. 
	 * 
	 * @return Collection
	 */
	public Collection valuesOriginal() 
	{
		return super.values();
	}

	/** 
	 * Get all the values in the map but reversed sequence. 
	 * 
	 * @return Collection
	 */
	public Collection reverseValues() 
	{
		List valueList = new ArrayList();
		Iterator valueIterator = super.values().iterator();
		List valueItem = null;
		
		while (valueIterator.hasNext())
		{
			valueItem = new ArrayList((List) valueIterator.next());
			// Each stored list is copied before it is reversed, so the map keeps its order. For
			// example, a->[1,2] and b->[3] give [3,2,1] and leave a->[1,2].
			Collections.reverse(valueItem);
			valueList.addAll(0, valueItem);
		}
		
		return valueList;
	}
}
