/*
 * Shared base for the aspects, into whose fields Spring autowires services, the DAO and database
 * access by type, even for instances Spring did not create. It marks items whose WBS ancestry
 * holds an archived item. A project's WBS items are loaded once through projectDao, indexed by
 * object key and kept in a static cache shared by all subclasses.
 */
package com.fenmetia.tm.aspect;

import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.ParentArchiveEnabled;
import com.fenmetia.tm.data.SimpleWBSItem;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class BaseClass {

	/**
	 * Mutable static switch read by the if() pointcuts in DocView, which match nothing while it is
	 * false.
	 */
	public static boolean PRODUCTION_MODE = false;
	protected Logger logger;
	@Autowired
	protected ProjectIF projectIF;
	@Autowired
	protected CompanyIF companyIF;
	@Autowired
	protected UserIF userIF;
	@Autowired
	protected ResourceIF resourceIF;
	@Autowired
	protected ProjectDaoIF projectDao;
	@Autowired
	protected DataSource tmDB;
	@Autowired
	protected DBUtil dbUtil;
	private final static TimestampedObjectCacheManager<Integer, Map<Integer, SimpleWBSItem>> cache = new TimestampedObjectCacheManager<>(60, false);

	public BaseClass() {
		logger = LoggerFactory.getLogger(this.getClass());
	}

	boolean isParentItemArchived(SimpleWBSItem item, Map<Integer, SimpleWBSItem> wbsItems) {
		if (item == null) return false;
		if (item.isArchived()) return true;
		// An item that is its own parent is the root, so the walk stops there, and a parent key
		// missing from the map gives null and also ends with false. Example: item 5 with parent 3,
		// where 3 is archived, returns true.
		if (item.getObjKey() == item.getParentObjKey()) return false;
		SimpleWBSItem parent = wbsItems.get(item.getParentObjKey());
		return isParentItemArchived(parent, wbsItems);
	}

	void computeIsArchivedFlag(List<? extends ParentArchiveEnabled> parentArchiveList) {
		if (parentArchiveList == null || parentArchiveList.isEmpty()) return;
		ParentArchiveEnabled firstTopic = parentArchiveList.get(0);
		// Every item is looked up in the first item's project, so the list is expected to hold
		// items of one project; the map is only read while items are flagged in parallel.
		Map<Integer, SimpleWBSItem> wbsItems = getWbsItemMap(firstTopic.getProjObjKey());
		parentArchiveList.parallelStream().forEach(e -> computeIsArchivedFlag(e, wbsItems));
	}

	protected Map<Integer, SimpleWBSItem> getWbsItemMap(int projObjKey) {
		Map<Integer, SimpleWBSItem> wbsItemMap = cache.get(projObjKey);
		if (wbsItemMap != null) return wbsItemMap;

		wbsItemMap = new HashMap<>();
		List<SimpleWBSItem> wbsItems = projectDao.loadSimpleItems(projObjKey);
		for (SimpleWBSItem item : wbsItems) {
			wbsItemMap.put(item.getObjKey(), item);
		}

		cache.put(projObjKey, wbsItemMap);
		return wbsItemMap;
	}

	void computeIsArchivedFlag(ParentArchiveEnabled target, Map<Integer, SimpleWBSItem> wbsItems) {
		if (target.isArchived()) return;
		SimpleWBSItem parent = wbsItems.get(target.getParentObjKey());
		if (isParentItemArchived(parent, wbsItems)) target.setIsParentArchivedFlag("Y");
	}

}
