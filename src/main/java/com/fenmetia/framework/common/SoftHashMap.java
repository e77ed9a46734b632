package com.fenmetia.framework.common;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A map whose values are held by soft references.
 */

public class SoftHashMap extends AbstractMap {
	// the internal map that holds the SoftValues. SoftValue
	// contains the key, to find the entry after its value was cleared.
	private final static Logger _cat = LoggerFactory.getLogger(SoftHashMap.class);

	@SuppressWarnings("rawtypes")
	private final Map<Object, SoftValue> hash = new ConcurrentHashMap<Object, SoftValue>();

	// The ReferenceQueue receives the SoftValues whose referents were cleared
	// by the garbage collector; it is drained by audit().
	private final ReferenceQueue queue = new ReferenceQueue();

	private AtomicInteger _totalObjectSize = new AtomicInteger();

	/**
	 * we define our own subclass of SoftReference which contains not only the
	 * value but also the key to make it easier to find the entry in the HashMap
	 * after it's been garbage collected.
	 */
	@SuppressWarnings("rawtypes")
	private static class SoftValue extends SoftReference<Object> {
		private final Object key; // always make data member final
		private int objectSize;

		// Did you know that an outer class can access private data
		// members of an inner class?
		private SoftValue(Object referent, Object key, int objectSize, ReferenceQueue q) {
			super(referent, q);
			this.key = key;
			this.objectSize = objectSize;
		}
	}

	/**
	 * @return null if not be found
	 */
	@Override
	public Object get(Object key) {
		Object referent = null;
		SoftValue soft_ref = hash.get(key);
		if (soft_ref != null)
			referent = soft_ref.get();
		return referent;
	} // get

	/**
	 * audit cleaned objects
	 */
	void audit() {
		SoftValue sv;
		while ((sv = (SoftValue) queue.poll()) != null) {
			sv = hash.get(sv.key);
			if (sv != null && sv.get() == null) {
				hash.remove(sv.key);
				_totalObjectSize.addAndGet(-sv.objectSize);
			}
		}
	}

	/**
	 * put
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            to be put
	 * @return the
	 *         {@link #put(Object, Object, int)}
	 */
	@Override
	public Object put(Object key, Object value) {
		return put(key, value, 0);
	}

	/**
	 * NEVER use null as value
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            to be put
	 * @param objectSize
	 *            object size, which must be fixed for the specified object. Why?
	 *            Because soft-references could be removed by garbage collector so
	 *            we cannot check the size of the object in onbject reference queue
	 * @return the value
	 */
	public Object put(Object key, Object value, int objectSize) {
		SoftValue sv = new SoftValue(value, key, objectSize, queue);
		SoftValue previousSoftValueWithSameKey = hash.put(key, sv);
		// the previous soft value is no longer in the map, so audit() will not
		// subtract its object size even if it has already been cleared
		if (previousSoftValueWithSameKey != null)
			_totalObjectSize.addAndGet(-previousSoftValueWithSameKey.objectSize);// for
																					// update
		// target, first subtract previous object size, then add new object size;
		if (objectSize > 0)
			_totalObjectSize.addAndGet(objectSize);

		return value;
	} // put

	/**
	 * remove and delete
	 * 
	 * @param key
	 *            key
	 * @return null or the removed object
	 */
	@Override
	public Object remove(Object key) {

		SoftValue sv = (SoftValue) hash.remove(key);
		if (sv != null) {
			final Object referent = sv.get();
			// the entry is no longer in the map, so audit() will not subtract
			// '_totalObjectSize' for it even if it has already been cleared
			_totalObjectSize.addAndGet(-sv.objectSize);
			return referent;
		}
		return null;
	} // remove

	/**
	 * clear
	 */
	@Override
	public void clear() {
		hash.clear();
		_totalObjectSize.set(0);
	}

	/**
	 * @return item number
	 */
	@Override
	public int size() {
		return hash.size();
	}

	// We don't allow the user to ask for a set of the Entrys. Otherwise, we
	// would
	// have to wrap the Entry, to translate the SoftValues into real values.
	// This is
	// semantically questionable, so we won't do it.
	/**
	 * unsupported
	 * 
	 * @return unsupported
	 */
	@Override
	public Set entrySet() {
		throw new UnsupportedOperationException();
	} // entrySet

	// Get total object size
	public int getTotalObjectSize() {
		return _totalObjectSize.get();
	}
}
