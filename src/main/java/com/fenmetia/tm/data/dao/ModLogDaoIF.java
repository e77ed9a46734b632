/*
 * Declares the log operations that ModLogDao implements: three loaders, four creators and two
 * updates that move entries to a new key, covering the object, project-member and document
 * access-list logs.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ModLog;

import java.util.List;

public interface ModLogDaoIF {
	
	public List<ModLog> loadModLogsByObjKey(int objKey);
	
	public List<ModLog> loadProjMemberModLogsByProjKey(int projObjKey);
	
	public List<ModLog> loadDocAccessListModLogsByDocKey(int docKey);
		
	public void createModLog(int companyKey, int objKey, int modifiedBy, String reason);
	
	/**
	 * This is the only creator whose entry key is supplied by the caller instead of the database.
	 */
	public void createFileDownloadModLog(int modLogKey, int companyKey, int objKey, int modifiedBy, String reason);
	
	public void createProjMemberModLog(int companyKey, int projKey, int modifiedBy, String reason);
	
	public void createDocAccessListModLog(int companyKey, int docKey, int modifiedBy, String reason);
	
	public void updateModLogObjKey(int companyKey, int oldObjKey, int newObjKey);
	
	public void updateDocAccessListModLogDocKey(int companyKey, int oldDocKey, int newDocKey);
}
