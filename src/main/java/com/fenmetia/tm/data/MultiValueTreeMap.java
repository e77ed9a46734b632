package com.fenmetia.tm.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The MultiValueTreeMap Class.
 * 
 */
public class MultiValueTreeMap extends TreeMap
{
	/**
	 * Keys are kept in comparator or natural order, and each maps to an ArrayList. Every stored
	 * value must be a List. With natural ordering, a null key makes get throw
	 * NullPointerException.
	 */
	private static final long serialVersionUID = 1L;

	public MultiValueTreeMap() 
	{
		super();
	}

	public MultiValueTreeMap(Comparator comparator) 
	{
		super(comparator);
	}

	public MultiValueTreeMap(Map m) 
	{
		super(m);
	}

	public MultiValueTreeMap(SortedMap m) 
	{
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
			// super.put stores the list itself. this.put would wrap it inside another list.
			super.put(key, keyList);
		}
		
		// ArrayList.add always returns true, so the value is returned, even null.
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
		
		// This reverses only the caller's list, after its elements were copied in their original
		// order.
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
			// Builds a flattened copy in key order. valuesOriginal returns the live lists.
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
			// Reverses a copy of the stored list. Keys a->[1,2] and b->[3] give [3,2,1].
			Collections.reverse(valueItem);
			valueList.addAll(0, valueItem);
		}
		
		return valueList;
	}
}
