package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ObjRef;

/**
 * The object reference data access object interface
 */
public interface ObjectDaoIF {
	
	/**
	 * Returns the object reference by the given object key
	 * @param objKey		The object key
	 * @return ObjRef
	 */
	public ObjRef loadObjRef(int objKey);
	
	/**
	 * Insert new object reference to the database
	 * 
	 * @param companyKey	The company key
	 * @param objKey		The object key
	 * @param objType       The object type
	 */
	public void createObjRef(int companyKey, int objKey, int objType);
	
	/**
	 * Retrieve the object type by the object key.
	 * 
	 * @param objKey	The object key
	 * @return			The object type
	 */
	public int getObjType(int objKey);
}
