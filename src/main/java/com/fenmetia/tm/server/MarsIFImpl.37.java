/*
 * Turns on the Mars and quality-issue features for a project and hands out new keys from named key
 * generators. Each enable method writes the flag through a DAO first and then evicts the affected
 * cached entries, so the next read reloads the updated project. Being transactional, each write
 * runs in a Spring-managed transaction.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> 
	implements MarsIF {

	final static Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

	@Autowired ProjectIF projectIF;
	@Autowired private ObjIF objIF;
	@Autowired private ProjectDaoIF ProjectDao;
	@Autowired private MarsDaoIF MarsDao;
	@Autowired private GenKey genKey;

	/**
	 * Per-company cache of project keys, keyed by company key; enableProjMars drops a company's
	 * whole entry rather than adding one project to it.
	 */
	private final ConcurrentHashMap<Integer, Set<Integer>> 
		projMarsEnabledProjectsCache = new ConcurrentHashMap<>();
	
	@Override
	@Transactional
	public void enableProjMars(int pCompanyKey, int pProjObjKey) {
		// The database is updated before the cache is evicted, so a reload after eviction picks up
		// the new flag.
		ProjectDao.enableMars(pCompanyKey, pProjObjKey);
		objIF.removeCachedObject(pCompanyKey, pProjObjKey);

		// The company's set of mars enabled projects is now stale
		Set<Integer> projSet = projMarsEnabledProjectsCache.remove(pCompanyKey);
		// remove returns null when the company had no cached set, in which case nothing is logged.
		if (projSet != null) {
			LOGGER.debug("Cleared mars enabled projects cache for company key : {}", 
				pCompanyKey);
		}
	}

	@Override
	@Transactional
	public void enableProjQualityIssue(int pCompanyKey, int pProjObjKey) {
		// Only the project key reaches the DAO here; the company key is used solely for cache
		// eviction.
		ProjectDao.updateQualityIssueEnabledFlag(pProjObjKey, "Y");

		// Evicts through projectIF rather than objIF, unlike enableProjMars.
		projectIF.removeCachedProject(pCompanyKey, pProjObjKey);
	}

	@Transactional
	public int genMarsKey() {
		// Each call asks GenKey for the next value under the "mars_key" name.
		return genKey.genKey("mars_key");
	}		

	@Transactional
	public int genMarsLog() {
		// Same as genMarsKey but draws from the separate "mars_log" name.
		return genKey.genKey("mars_log");
	}		
}
