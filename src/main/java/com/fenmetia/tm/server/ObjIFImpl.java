/*
 * Caches loaded objects in memory under string keys built from company, object and optional
 * version, and resolves an object key to its typed object by checking that cache first and
 * otherwise asking the database for the object's numeric type and delegating to the matching
 * project, task, topic, folder or worksheet service. The static classifiers produce the same
 * integer codes the database stores, so cached objects and stored types can be compared. Writes
 * and removals synchronize on this instance while lookups do not. A second key family holds
 * selection trees under its own textual prefix.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuFunctor;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.dao.FolderDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class ObjIFImpl extends TimestampedObjectCacheManager<String, Object> implements ObjIF {
	private static Logger log = LoggerFactory.getLogger(ObjIFImpl.class);

	@Autowired
	private DataSource tmDB;
	
	@Autowired
	private ObjectDaoIF ObjectDao;	

	@Autowired
	private ModLogDaoIF ModLogDao;

	@Autowired
	private ProjectIF projectIF;
	
	@Autowired
	private TaskIF taskIF;
	
	@Autowired
	private TopicIF topicIF;
	
	@Autowired
	private FolderDaoIF folderDao;	
	
	@Autowired
	private WorkSheetIF workSheetIF;
	
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Builds keys such as "7#42#" for company 7, object 42 and no version, or "7#42#3" for version
	 * 3; the trailing separator is always present, so a prefix scan for "7#42#" finds the versions
	 * of object 42 but not object 420.
	 */
	private String genCacheObjectKey(int companyKey, int objKey, Integer version) {
		return companyKey + "#" + objKey + "#" + (version != null ? version : "");
	}	

	public synchronized void cacheObject(int companyKey, int objKey, Integer version, Object obj) {		
		put(genCacheObjectKey(companyKey, objKey, version), obj);
	}

	public synchronized void cacheObject(int companyKey, int objKey, Object obj) {		
		cacheObject(companyKey, objKey, null, obj);
	}

	public Object getCachedObject(int companyKey, int objKey, Integer version) {
		return get(genCacheObjectKey(companyKey, objKey, version));
	}
	
	public Object getCachedObject(int companyKey, int objKey) {
		return getCachedObject(companyKey, objKey, null);
	}

	public synchronized void removeCachedObject(int companyKey, int objKey, Integer version) {
		remove(genCacheObjectKey(companyKey, objKey, version));
	}
	
	/**
	 * Removes the unversioned entry and every key starting with that same prefix, so all cached
	 * versions of the object go too; the loop walks a copy of the key set so removals do not alter
	 * the set being iterated.
	 */
	public synchronized void removeCachedObject(int companyKey, int objKey) {
		String baseCachedKey = genCacheObjectKey(companyKey, objKey, null);
		remove(baseCachedKey);
		
		Iterator cachedKeySetIt = new HashSet<String>(this.keySet()).iterator();
		while (cachedKeySetIt.hasNext()) {
			String cachedKey = (String) cachedKeySetIt.next();
			if (cachedKey.startsWith(baseCachedKey)) {
				remove(cachedKey);
			}
		}
	}

	/**
	 * The functor answers false exactly for cached values whose static type code equals objType;
	 * how that answer is used is up to applyFunctor.
	 */
	public synchronized void removeCachedObjectsByType(final int objType) {
		applyFunctor(new CtuFunctor() {
			@Override
			public boolean apply(Object object) {
				return (ObjIFImpl.getObjType(object) != objType);
			}			
		});
	}

	public synchronized void removeAllCachedData() {
		clear();
	}

	/**
	 * Only the unversioned cache entry is consulted, and this method does not store what it loads.
	 * Type codes without a case here, including 10, yield null rather than an error.
	 */
	public Object getObject(Company company, int objKey) throws ServerException {
		Object obj = getCachedObject(company.getCompanyKey(), objKey);
		if (obj != null) {
			return obj;
		}

		int objType;
		try {
			objType = ObjectDao.getObjType(objKey);
		} catch (EmptyResultDataAccessException e) {
			throw new InvalidParameterServerException("invalid objkey: " + objKey);
		}

		log.info("object Type " + objType);
		switch (objType) {
			case 1 :
				return  projectIF.getProject(company, objKey);

			case 3 :
				return taskIF.getTask(company, objKey);

			case 2 :
				return topicIF.getTopic(company, objKey);

			case 4 :
				return folderDao.getFolder(objKey);

			case 21 :
				log.info("return worksheet obj");
				return workSheetIF.getWorkSheet(company, objKey);

			default:
				return null;
		}
	}

	/**
	 * Get the object type for the object with the specified objKey.
	 * @param companyKey
	 * @param objKey
	 * @return Object type if successfully done; otherwise -1
	 */
	@Override
	public int getObjType(int companyKey, int objKey) {
		// A cached hit is classified by its Java class, so an unlisted class gives -1; any
		// database lookup failure, including a missing row, also becomes -1 instead of an
		// exception.
		Object obj = getCachedObject(companyKey, objKey);
		if (obj != null) {
			return getObjType(obj);
		}

		try {
			return ObjectDao.getObjType(objKey);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public List<ModLog> getModLogs(int objKey) throws ServerException {
		// The connection is closed in finally and a failing close is ignored so it cannot replace
		// the result or the original error; load failures are logged and rethrown as
		// ServerException.
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			
			return ModLogDao.loadModLogsByObjKey(objKey);
		} catch (Exception e) {
			log.warn("get ModLogs failed!", e);
			throw new ServerException(e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}

	/**
	 * Returns the object type of the given object.
	 * @param object object to check type
	 * @return Integer the corresponding object type 
	 */
	public static int getObjType(Object object) {
		// Checks run top to bottom and the first match wins, so an instance of several listed
		// classes gets the earliest code; null or any other class gives -1.
		if (object instanceof WorkSheet) {
			return 21;
		} else if (object instanceof Project) {
			return 1;
		} else if (object instanceof Topic) {
			return 2;
		} else if (object instanceof Task) {
			return 3;
		} else if (object instanceof Issue) {
			return 10;
		} else if (object instanceof Folder) {
			return 4;
		}
		return -1;
	}
	
	/**
	 * Uses the same codes as getObjType, but no check here yields 10.
	 */
	public static int getObjBaseType(Object object) {
		if (object instanceof ProjectBase) {
			return 1;
		}
		if (object instanceof TopicBase) {
			return 2;
		}
		if (object instanceof TaskBase) {
			return 3;
		}
		if (object instanceof Folder) {
			return 4;
		}
		if (object instanceof WorkSheetBase) {
			return 21;
		}
		return -1;
	}

	/**
	 * Keys like "UdaMultiLayerSelectionTree#7#5#42" for company 7, issue type 5 and root 42 begin
	 * with letters, so they cannot collide with object keys or match the prefix scan in
	 * removeCachedObject.
	 */
	private String genCacheObjectKeyForUdaMultiLayerSelectionTree(int companyKey, int issueTypeKey, int rootObjKey) {
		return "UdaMultiLayerSelectionTree#" + companyKey + "#" + issueTypeKey + "#" + rootObjKey;
	}
	 
	@Override
	public synchronized void cacheObjectForUdaMultiLayerSelectionTree(int companyKey, int issueTypeKey, int rootObjKey, Object obj) {		
		put(genCacheObjectKeyForUdaMultiLayerSelectionTree(companyKey, issueTypeKey, rootObjKey), obj);		
	}
	
	@Override
	public synchronized void removeCachedObjectForUdaMultiLayerSelectionTree(int companyKey, int issueTypeKey, int rootObjKey) {
		remove(genCacheObjectKeyForUdaMultiLayerSelectionTree(companyKey, issueTypeKey, rootObjKey));
	}
	
	@Override
	public Object getCachedObjectForUdaMultiLayerSelectionTree(int companyKey, int issueTypeKey, int rootObjKey) {
		return get(genCacheObjectKeyForUdaMultiLayerSelectionTree(companyKey, issueTypeKey, rootObjKey));
	}
	
	
}
