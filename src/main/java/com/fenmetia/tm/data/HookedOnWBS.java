package com.fenmetia.tm.data;

/**
 * Implemented by objects hooked onto a WBS.
 */
public interface HookedOnWBS {
	/**
	 * @return the WBS location of this object
	 */
	public String getWBSLocation();
}
