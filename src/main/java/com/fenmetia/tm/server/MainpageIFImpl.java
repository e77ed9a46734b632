/*
 * Assembles what a user's main page shows by calling many injected services: forum post lists,
 * notice-board news, frequent reports, recent projects, a merged "my work" list, milestone column
 * headers and document-delivery counts. The class is itself a string-keyed cache, and most
 * per-user results are stored under keys of the form byUser#company#user#name that are also
 * recorded in an index set, so one user's entries can be dropped together. Each cached getter
 * checks, loads and stores inside one block synchronized on a shared lock object. Java monitors
 * are reentrant, so a cached getter can call other cached getters; the project-scope methods form
 * such a chain. The my-work list uses its own per-user lock and is sorted by deadline, while the
 * V9 methods, the to-do builder and the not-cached project scope recompute on every call.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MyWork;
import com.fenmetia.tm.data.MyWorkItem;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserMainpageConf;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.db.DBUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;

/**
 * Acts both as the main-page service and, through its superclass, as the cache that stores
 * per-user results. The Spring annotations let it be managed as a bean and have its fields
 * injected.
 */
@Service
@Configurable
public class MainpageIFImpl extends TimestampedObjectCacheManager<String, Object> implements MainpageIF,
		ConfigurableObject {
	private Logger log;

	@Autowired
	private TaskDaoIF TaskDao;

	@Autowired
	private MarsIF marsIF;

	@Autowired
	protected DBUtil dbUtil;

	@Autowired
	private BulletinIF bulletinIF;

	@Autowired
	private DocIF docIF;

	@Autowired
	private NewsIF newsIF;

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private ResourceReportIF resourceReportIF;

	@Autowired
	private SharedReportIF sharedReportIF;

	@Autowired
	private TaskReportDaoIF taskReportDaoIF;

	@Autowired
	private TaskFlowIF taskFlowIF;

	@Autowired
	private TaskIF taskIF;

	@Autowired
	private StatisticsIF statisticsIF;

	@Autowired
	private TaskReportIF taskReportIF;

	@Autowired
	private UserIF userIF;
	
	@Autowired
	private IterationIF iterationIF;
	
	@Autowired
	private WorkItemIF workItemIF;
	
	@Autowired
	private WorkSheetIF workSheetIF;
	
	@Autowired
	private DocDeliveryIF docDeliveryIF;

	
	/**
	 * Creates the logger, the shared cache lock, the map of per-user my-work locks and the index
	 * of per-user cache keys. The fields are declared at the end of the class and set only here.
	 */
	public MainpageIFImpl() {
		super();
		log = LoggerFactory.getLogger(this.getClass());
		this.userIF = null;
		_userzCacheLocker = new Object();
		USER_MY_WORK_LOCKS = new ConcurrentHashMap<>();
		_userzCacheIndSet = new HashSet<>();
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Example: company 3 and user 42 give "byUser#3#42"; every per-user key for that pair starts
	 * with this prefix.
	 */
	private String getUserzCacheIndPrefix(int companyKey, int userKey) {
		return "byUser#" + companyKey + "#" + userKey;
	}

	/**
	 * Example: company 3, user 42 and objId "getUserMainpageConf" give
	 * "byUser#3#42#getUserMainpageConf".
	 */
	private String getUserzCacheInd(int companyKey, int userKey, String objId) {
		return getUserzCacheIndPrefix(companyKey, userKey) + "#" + objId;
	}

	/**
	 * Get the user-specific cached object
	 */
	private Object getCachedUserzObj(int companyKey, int userKey, String objId) {
		// Every caller treats a null result as a cache miss and loads the value afresh.
		return get(getUserzCacheInd(companyKey, userKey, objId));
	}

	/**
	 * Cache the user-specific object
	 */
	private void cacheUserzObj(int companyKey, int userKey, String objId, Object userzObj) {
		String cacheInd = getUserzCacheInd(companyKey, userKey, objId);
		// The cache entry and its index record are added under the lock that the per-user clear
		// also holds, so the clear never sees one of the two without the other.
		synchronized (_userzCacheLocker) {
			put(cacheInd, userzObj);
			_userzCacheIndSet.add(cacheInd);
		}
	}

	
	/**
	 * Drops only the entries that were stored through cacheUserzObj for this company and user,
	 * found by key prefix in the index set.
	 */
	@Override
	public void clearCachedUserzObjByUser(int companyKey, int userKey) {
		// The trailing "#" keeps user 4 from matching user 42: "byUser#3#4#" is not a prefix of
		// "byUser#3#42#getUserMainpageConf".
		String userzCacheIndPrefix = getUserzCacheIndPrefix(companyKey, userKey) + "#";
		synchronized (_userzCacheLocker) {
			Set<String> cacheIndSet = new HashSet<>();
			// Iterating a copy lets the loop remove items from the live index set without a
			// ConcurrentModificationException.
			cacheIndSet.addAll(_userzCacheIndSet);
			for (String cacheInd : cacheIndSet) {
				if (cacheInd.startsWith(userzCacheIndPrefix)) {
					remove(cacheInd);
					_userzCacheIndSet.remove(cacheInd);
				}
			}
		}
	}

	
	/**
	 * Unlike the per-user clear above, this takes no key and calls the inherited clear() for the
	 * whole cache.
	 */
	@Override
	public void clearAllCachedObj() {
		clear();
	}
	
	/**
	 * Gathers the project and worksheet keys the user may see and asks the news service for news
	 * tied to them. Without any of the three modules, both key sets hold only 0.
	 */
	@Override
	public List<News> getNewsList4NoticeBoard(Company company, User user) throws ServerException {
		// Loaded before the module check, but used only inside it.
		List<WorkSheetBase> worksheets = this.workSheetIF.getViewableWorkSheetssByUser(company.getCompanyKey(),user);
		Set<Integer> projObjKeys = new HashSet<>();
		Set<Integer> workSheetObjKeys = new HashSet<>();
	    
		// Filter out projects that the current user is not a project member
		if (company.hasPMModule() || company.hasAMModule() || company.hasWMModule()) {
			// This scope leaves out closed and terminated projects, so news from those projects is
			// not requested.
			Map<Integer, ProjectBase> projs = getProjByUser4MainpageScope(company, user);
			for (ProjectBase pb : projs.values()) {
				projObjKeys.add(pb.getProjObjKey());
			}

			for(WorkSheetBase wsb : worksheets){
				workSheetObjKeys.add(wsb.getWorkSheetObjKey());
			}
		}

		// Append system project/document center
		projObjKeys.add(0);
		
		workSheetObjKeys.add(0);
		
		// Return
		return newsIF.getNewsListByProjObjKeys(company, projObjKeys, false, workSheetObjKeys);
	}

	/**
	 * Builds four post lists keyed 2 (newest), 3 (hot), 4 (subscribed) and 6 (digest), each empty
	 * rather than null. The whole map is cached per user, so later calls return it until this
	 * user's cache is cleared.
	 */
	@Override
	public Map<Integer, List<BulletinPostBase>> getViewTypeM2BulletinPostBaseList4ForumInfo(Company company, User user)
			throws ServerException {
		String cachedObjId = "getViewTypeM2BulletinPostBaseList4ForumInfo";
		// The build runs inside the cache lock, so the cached getters called below re-enter the
		// same monitor. Other users' cached lookups wait until this build finishes.
		synchronized (_userzCacheLocker) {
			// Get the cached object
			Map<Integer, List<BulletinPostBase>> ret = (Map<Integer, List<BulletinPostBase>>) getCachedUserzObj(
					company.getCompanyKey(), user.getUserKey(), cachedObjId);
			if (ret != null) {
				return ret;
			}
			ret = new HashMap<Integer, List<BulletinPostBase>>();

			// The board list is limited by the company project map and the user project map, both
			// served from the per-user cache.
			List bbList = bulletinIF.getAllBullietnBoardsByUserRole(company, user, false, getProjObjKeyM2CompanyProj(company, user), getProjObjKeyM2UserProj(company, user));

			UserMainpageConf conf = this.getUserMainpageConf(company, user);
			Calendar cal = Calendar.getInstance();
			// The cutoff is the current time minus the user's configured number of days. Example:
			// 7 days gives a time one week before now, rendered as a database timestamp by dbUtil.
			cal.add(Calendar.DATE, -conf.getForumInfoDaysBeforeToday());
			String howLongBeforeToday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());

			// Newest post list
			String postedSinceTheTime = "b.last_replied_at >= " + this.dbUtil.genDBTimeStamp(howLongBeforeToday);
			// Newest and hot posts share this filter: recent, not deleted and not digest.
			String appendExtraWhere = " AND " + postedSinceTheTime
					+ " AND b.is_deleted_flag='N' AND b.is_digest_flag='N'";
			List<BulletinPostBase> newPostList = this.bulletinIF.findBulletinPostBases(company, user.getUserKey(),
					"b.last_replied_at desc", appendExtraWhere, Integer.MAX_VALUE,bbList);
			ret.put(2, (newPostList == null ? (new ArrayList<BulletinPostBase>()) : newPostList));

			// Hot post list
			String extraWhereForHotPost = " AND b.reply_count > 0";
			// Adds reply_count > 0 to the shared filter and orders by reply count, so only recent
			// non-digest posts that have replies appear.
			List<BulletinPostBase> hotPostList = this.bulletinIF.findBulletinPostBases(company, user.getUserKey(),
					"b.reply_count desc",appendExtraWhere + extraWhereForHotPost, Integer.MAX_VALUE,bbList);
			ret.put(3, (hotPostList == null ? (new ArrayList<BulletinPostBase>()) : hotPostList));

			// Subscribed post list
			List<BulletinPostBase> subscribedPostList = this.bulletinIF.findSubscribeBulletinPostBasesByUser(company,
					user.getUserKey(),  " AND " + postedSinceTheTime);
			// The subscribed query is given only the time filter; the deleted and digest
			// conditions are not added to it here.
			ret.put(4, (subscribedPostList == null ? (new ArrayList<BulletinPostBase>()) : subscribedPostList));

			// Get digest announcement/resource
			String digestAppendExtraWhere = " AND " + postedSinceTheTime + " AND b.is_deleted_flag='N' "
					+ " AND b.is_digest_flag='Y' " + " AND b.is_archived_flag = 'N' " + " AND (b.digest_state != 'D')";
			// Digest posts must also be unarchived and have a digest_state other than 'D'.
			List<BulletinPostBase> digestPostList = this.bulletinIF.findBulletinPostBases(company, user.getUserKey(),
					"b.last_replied_at desc",digestAppendExtraWhere,Integer.MAX_VALUE,bbList);
			ret.put(6, (digestPostList == null ? (new ArrayList<BulletinPostBase>()) : digestPostList));

			cacheUserzObj(company.getCompanyKey(), user.getUserKey(), cachedObjId, ret);

			return ret;
		}
	}

	/**
	 * Returns report entries as maps: "SRC" is MARS, RESOURCE or SHARED. Mars and resource entries
	 * carry the FreqReport under "FR" and the matching report under "CR"; shared entries carry the
	 * report type under "TYPE" and the SharedReport under "CR".
	 */
	@Override
	public List<Map<String, Object>> getFrequentReportInfoList4FrequentReport(Company company, User user)
			throws ServerException {
		int companyKey = company.getCompanyKey();
		int userKey = user.getUserKey();
		// The list returned by loadFreqReports is the one that is extended and returned.
		List<Map<String, Object>> ret = this.taskReportIF.loadFreqReports(company, user);
		// Get Mars frequent reports granted to current user
		Map keyM2MarsReport = this.marsIF.getKeyM2MarsReportByUser(companyKey, userKey);
		List<FreqReport> freqReports = this.marsIF.getFreqReportsForUser(companyKey, userKey);
		// A frequent report is kept only if its key also appears in the user's granted Mars
		// reports, so unauthorised favourites are dropped.
		for (FreqReport fReport : freqReports) {
			// Check if current report has been authorised to current user
			if (keyM2MarsReport.containsKey(fReport.getReportKey())) {
				Map<String, Object> reportInfo = new HashMap<String, Object>();
				reportInfo.put("SRC", "MARS");
				reportInfo.put("FR", fReport);
				reportInfo.put("CR", keyM2MarsReport.get(fReport.getReportKey()));
				ret.add(reportInfo);
			}
		}

		// Get CTUweb resource frequent reports granted to current user
		List<FreqReport> resourceFreqReports = this.resourceReportIF.getFreqReportsForUser(companyKey, userKey);
		// Applies the same grant check as the Mars loop, against the resource report map.
		Map keyM2ResourceReport = this.resourceReportIF.getKeyM2ResourceReportByUser(companyKey,
				userKey);
		for (FreqReport fReport : resourceFreqReports) {
			// Check if current report has been authorised to current user
			if (keyM2ResourceReport.containsKey(fReport.getReportKey())) {
				Map<String, Object> reportInfo = new HashMap<String, Object>();
				reportInfo.put("SRC", "RESOURCE");
				reportInfo.put("FR", fReport);
				reportInfo.put("CR", keyM2ResourceReport.get(fReport.getReportKey()));
				ret.add(reportInfo);
			}
		}

		// Get shared report frequent reports granted to current user
		List<SharedReport> freqSharedReports=this.sharedReportIF.findFreqSharedReportByUser(companyKey,userKey);

		// Together with the org-level shared reports below, this adds shared reports of the user's
		// organisation that the user has marked as frequent.
		List<FreqReport> onlyFreqReportsByUser = this.resourceReportIF.getOnlyFreqReportsByUser(companyKey,userKey);
		
		List<SharedReport> sharedReportsByOrgObjKey = this.sharedReportIF.getSharedReportsByOrgObjKey(companyKey,user.getInOrgObjKey());


		// When either list is null or empty, only the user's own frequent shared reports are used.
		if(onlyFreqReportsByUser!=null&&!onlyFreqReportsByUser.isEmpty() && sharedReportsByOrgObjKey!=null&&!sharedReportsByOrgObjKey.isEmpty()){

			// Org shared reports whose report key matches one of the user's frequent reports are
			// appended to freqSharedReports. No duplicate check is made against what that list
			// already holds.
			sharedReportsByOrgObjKey.stream().filter(sharedReport1 -> {
				return onlyFreqReportsByUser.stream().anyMatch(fr -> fr.getReportKey()==sharedReport1.getReportKey());
			}).forEach(freqSharedReports::add);
		}


		for (SharedReport sharedReport:freqSharedReports) {
			Map<String,Object> reportInfo=new HashMap<>();
			reportInfo.put("SRC","SHARED");
			reportInfo.put("TYPE",sharedReport.getReportType());
			reportInfo.put("CR",sharedReport);
			ret.add(reportInfo);
		}


		return ret;
	}

	@Override
	public List<ProjectBase> getProj4RecentAccessProjList(Company company, User user) throws ServerException {
		List<ProjectBase> ret = new ArrayList<ProjectBase>();

		// Get current accessible project list
		Map<Integer, ProjectBase> projs = getProjByUser4MainpageScopeWithStopStatusProj(company, user);

		// Collect the recent project list
		for (Integer recentAccessProjObjKey : user.getRecentProjObjKeyList()) {
			// Uses the scope that includes closed and terminated projects, so stopped projects
			// stay in the recent list; keys outside the scope are skipped. Example: recent keys
			// [A, B, C] with B out of scope give [C, A].
			ProjectBase pb = projs.get(recentAccessProjObjKey);
			if (pb != null) {
				ret.add(0, pb); // Insert at front, reversing the list order
			}
		}

		return ret;
	}

	/**
	 * Cached per user; other methods read this configuration, for example the forum day range.
	 */
	@Override
	public UserMainpageConf getUserMainpageConf(Company company, User user) throws ServerException {
		String objId = "getUserMainpageConf";
		synchronized (_userzCacheLocker) {
			// Get the cached object
			UserMainpageConf ret = (UserMainpageConf) getCachedUserzObj(company.getCompanyKey(), user.getUserKey(),
					objId);
			if (ret != null) {
				return ret;
			}

			ret = this.userIF.getUserMainpageConf(company.getCompanyKey(), user.getUserKey());

			cacheUserzObj(company.getCompanyKey(), user.getUserKey(), objId, ret);

			return ret;
		}

	}

	/**
	 * Loaded once for each user even though the call depends only on the company.
	 */
	private Project getCompanyDocCenter(Company company, User user) throws ServerException {
		String objId = "getCompanyDocCenter";
		synchronized (_userzCacheLocker) {
			// Get the cached object
			Project ret = (Project) getCachedUserzObj(company.getCompanyKey(), user.getUserKey(), objId);
			if (ret != null) {
				return ret;
			}

			ret = this.docIF.getDocBase(company);

			cacheUserzObj(company.getCompanyKey(), user.getUserKey(), objId, ret);

			return ret;
		}
	}

	/**
	 * All projects of the company keyed by project object key, cached under this user's prefix.
	 */
	@Override
	public Map<Integer, ProjectBase> getProjObjKeyM2CompanyProj(Company company, User user) throws ServerException {
		String objId = "getProjObjKeyM2CompanyProj";
		synchronized (_userzCacheLocker) {
			// Get the cached object
			Map<Integer, ProjectBase> ret = (Map<Integer, ProjectBase>) getCachedUserzObj(company.getCompanyKey(),
					user.getUserKey(), objId);
			if (ret != null) {
				return ret;
			}

			ret = this.projectIF.getObjKeyM2Project(company.getCompanyKey());

			cacheUserzObj(company.getCompanyKey(), user.getUserKey(), objId, ret);

			return ret;
		}
	}

	/**
	 * The projects of the user keyed by project object key, as returned by the project service.
	 */
	@Override
	public Map<Integer, ProjectBase> getProjObjKeyM2UserProj(Company company, User user) throws ServerException {
		String objId = "getProjObjKeyM2UserProj";
		synchronized (_userzCacheLocker) {
			// Get the cached object
			Map<Integer, ProjectBase> ret = (Map<Integer, ProjectBase>) getCachedUserzObj(company.getCompanyKey(),
					user.getUserKey(), objId);
			if (ret != null) {
				return ret;
			}

			ret = this.projectIF.getObjKeyM2ProjectByUser(company.getCompanyKey(), user);

			cacheUserzObj(company.getCompanyKey(), user.getUserKey(), objId, ret);

			return ret;
		}
	}

	/**
	 * Get all the project keys and base entities in the main page scope of the
	 * user: the user's own projects plus the projects joined by the user's
	 * subordinates.
	 * 
	 * Closed and terminated projects are included.
	 * 
	 * @return Map<Integer, ProjectBase> A map between project object key and
	 *         the corresponding base entity
	 */
	private Map<Integer, ProjectBase> getProjByUser4MainpageScopeWithStopStatusProj(Company company, User user)
			throws ServerException {
		String objId = "getProjByUser4MainpageScopeWithStopStatusProj";
		synchronized (_userzCacheLocker) {
			// Get the cached object
			Map<Integer, ProjectBase> ret = (Map<Integer, ProjectBase>) getCachedUserzObj(company.getCompanyKey(),
					user.getUserKey(), objId);
			if (ret != null) {
				return ret;
			}

			// Passes false, so the scope starts from the user's projects and then adds the
			// subordinates' projects. Both maps passed in come from the per-user cache.
			ret = getProjByUser4MainpageScopeWithStopStatusProjButNotCached(company, user, false,
					getProjObjKeyM2CompanyProj(company, user), getProjObjKeyM2UserProj(company, user));

			cacheUserzObj(company.getCompanyKey(), user.getUserKey(), objId, ret);

			return ret;
		}
	}

	/**
	 * The open-only view of the scope above: closed and terminated projects are removed.
	 */
	private Map<Integer, ProjectBase> getProjByUser4MainpageScope(Company company, User user) throws ServerException {
		String objId = "getProjByUser4MainpageScope";
		synchronized (_userzCacheLocker) {
			// Get the cached object
			Map<Integer, ProjectBase> ret = (Map<Integer, ProjectBase>) getCachedUserzObj(company.getCompanyKey(),
					user.getUserKey(), objId);
			if (ret != null) {
				return ret;
			}

			ret = new HashMap<Integer, ProjectBase>();

			// Goes through the cached with-stop map, so that map is loaded and cached too if it is
			// missing.
			for (ProjectBase pb : getProjByUser4MainpageScopeWithStopStatusProj(company, user).values()) {
				if (!pb.isClosedOrTerminated()) {
					ret.put(pb.getProjObjKey(), pb);
				}
			}

			cacheUserzObj(company.getCompanyKey(), user.getUserKey(), objId, ret);

			return ret;
		}
	}

	/**
	 * Returns a fresh map copied from either the open-only scope or the with-stop scope, cached
	 * under a separate id for each flag value.
	 */
	@Override
	public Map<Integer, ProjectBase> getProjByUser4MainpageScope(Company company, User user,
			boolean isShowStopStatusProj) throws ServerException {
		// Example: true gives "getProjByUser4MainpageScopeIsShowStopStatusProj#withStop", so the
		// two flag values never share a cache entry.
		String objId = "getProjByUser4MainpageScopeIsShowStopStatusProj" + (isShowStopStatusProj ? "#withStop" : "");
		synchronized (_userzCacheLocker) {
			// Get the cached object
			Map<Integer, ProjectBase> ret = (Map<Integer, ProjectBase>) getCachedUserzObj(company.getCompanyKey(),
					user.getUserKey(), objId);
			if (ret != null) {
				return ret;
			}

			ret = new HashMap<Integer, ProjectBase>();

			// The open-only scope is always computed first, and so gets cached, even when the flag
			// then replaces it with the with-stop scope.
			Map<Integer, ProjectBase> withDisabledTimeMgt = getProjByUser4MainpageScope(company, user);

			if (isShowStopStatusProj) {
				withDisabledTimeMgt = getProjByUser4MainpageScopeWithStopStatusProj(company, user);
			}

			for (ProjectBase pb : withDisabledTimeMgt.values()) {
				ret.put(pb.getProjObjKey(), pb);
			}

			cacheUserzObj(company.getCompanyKey(), user.getUserKey(), objId, ret);

			return ret;
		}
	}

	/**
	 * Merges five sources into one deadline-ordered list: issues the user owns, process and
	 * personal to-dos, scheduled project tasks, iteration work items and project work items.
	 * Deadline status comes from getDelayDaysAtMyWork, with 5 used when there is no deadline.
	 */
	@Override
	public List<MyWork> getMyWorkList(final Company company, final User user) throws ServerException {
		final String objId = "getMyWorkList";
		final TimeZone timeZone = company.getTimeZone();
		// The lock is keyed by the user key alone, as a string. A second caller for the same user
		// waits here and then finds the list already cached.
		Object lockObj = USER_MY_WORK_LOCKS.computeIfAbsent(String.valueOf(user.getUserKey()), key -> new Object());
		synchronized (lockObj) {
			// Attempt to get the cached object
			List<MyWork> ret = (List<MyWork>) getCachedUserzObj(company.getCompanyKey(), user.getUserKey(), objId);
			if (ret != null) {
				return ret;
			}

			ret = new LinkedList<MyWork>();

			// Company projects are used to check to-dos and are passed on to the scheduled-task
			// lookup.
			Map<Integer, ProjectBase> objKeyM2ProjBase = this.getProjObjKeyM2CompanyProj(company, user);

			Project docCenter = this.getCompanyDocCenter(company, user);
			// Limits issues to unarchived ones whose owner is this user; the user key is inserted
			// into the SQL fragment as a number.
			String extraWhere = " AND isu.is_archived_flag = 'N' AND (isu.owner = " + user.getUserKey() + ")";
			// Copied into a new ArrayList so the loop works on its own list.
			List<Issue> issueList = new ArrayList(this.marsIF.getAllIssuesByUser(company, user, extraWhere, extraWhere, "-1"));
			for (Issue issue : issueList) {
				// Finished and terminated issues are skipped.
				if (issue.isFinishState() || issue.isTerminateState()) {
					continue;
				}

				MyWork myWork = new MyWork(timeZone);
				myWork.setSummary(issue.getSummary());
				int type;

				// Uses type code 19 when marsIF reports a project issue, 25 for a worksheet issue
				// and 20 otherwise.
				if (this.marsIF.isProjectIssue(company,issue)) {
					type = 19;
				} else if (this.marsIF.isWorkSheetIssue(company, issue)) {
					type = 25;
				} else {
					type = 20;
				}

				myWork.setType(type);
				myWork.setIssueType(issue.getIssueType());

				// Without a planned finish, the entry gets status 5 and no deadline, which places
				// it at the end after sorting.
				Timestamp plannedFinish = issue.getPlanFinish();
				if (plannedFinish == null) {
					myWork.setDeadlineStatus(5);
					myWork.setDeadline(null);
				} else {
					myWork.setDeadlineStatus(this.getDelayDaysAtMyWork(plannedFinish));
					myWork.setDeadline(plannedFinish);
				}

				myWork.setObjKey(issue.getIssueObjKey());
				myWork.setProjObjKey(issue.getRootObjKey());
				myWork.setProjName(issue.getProjName());
				// Issue entries carry no action key.
				myWork.setActionObjKey(0);

				// workflow state instance
				myWork.setStateInstanceKey(issue.getWorkflowStateInstanceKey());

				ret.add(myWork);
			}
			// The personal to-dos are appended to the returned to-do list itself.
			List<ToDo> toDoList = this.projectIF.getToDoList(user, company, true);
			List<ToDo> myPersonalToDoList = this.projectIF.getPersonalToDoList(user, company);
			if (myPersonalToDoList != null && myPersonalToDoList.size() > 0) {
				toDoList.addAll(myPersonalToDoList);// Add personal todo list
			}
			for (ToDo toDo : toDoList) {
				// Compares against the key of the document center fetched above.
				boolean isDocCenterProcess = (docCenter.getProjObjKey() == toDo.getProjObjKey()) ? true : false;

				if ((toDo.getToDoType() == 4) || isDocCenterProcess
						|| ((toDo.getToDoType() == 18) && (toDo.getProjObjKey() == 0))) {
					// Personal, document center and project-less to-dos skip the project check
				} else if(toDo.getToDoType() == 26){
					// Type 26 skips the project check
				}else {
					// All other to-dos need their project in the company project map; if it is
					// missing, the to-do is skipped.
					ProjectBase projBase = objKeyM2ProjBase.get(toDo.getProjObjKey());

					// Project not found in the company projects
					if (projBase == null) {
						continue;
					}

					// Turns the to-do type into the UDA set used for the task-flow check just
					// below.
					int toDoUdaSet = AppUtil.convertToDoTypeToUdaSet(toDo.getToDoType());
					// A UDA set of -1 keeps closed or terminated projects
					if ((projBase.isClosedOrTerminated() && toDoUdaSet != -1)
							|| !projBase.isTaskFlowEnabled(toDoUdaSet)) {
						continue;
					}
				}

				// The deadline status is first taken from the to-do's own deadline; task-type
				// to-dos may replace it below.
				String toDoSummary = toDo.getSummary();
				int toDoType = toDo.getToDoType();
				Timestamp deadLine = toDo.getDeadline();
				int deadLineStatus = this.getDelayDaysAtMyWork(toDo.getDeadline());
				MyWork myWork = new MyWork(timeZone);
				// An empty or blank summary falls back to the to-do description.
				if (toDoSummary.trim().length() == 0) {
					toDoSummary = toDo.getDesc();
				}
				myWork.setSummary(toDoSummary);

				// For the case of showing TASK
				if ((toDoType == 1) || (toDoType == 12) || (toDoType == 13)
						|| (toDoType == 14) || (toDoType == 16)
						|| (toDoType == 17)) {
					// task list
					TaskBase taskBase = this.taskIF.getTaskBase(company.getCompanyKey(), toDo.getObjKey());
					// The task-type to-do stays type 1 only if the task has a workflow state
					// instance and is appointed to this user. Otherwise it becomes type 2 and its
					// deadline comes from the task's planned finish day.
					if ((taskBase.getStateInstanceKey() > 0) && taskBase.isAppointedTo(user.getUserID())) {
						toDoType = 1;
					} else {
						toDoType = 2;
						if (taskBase.getPlannedFinishDay().isEmpty()) {
							deadLineStatus = 5;
							deadLine = null;
						} else {
							deadLine = new Timestamp(taskBase.getPlannedFinishDay().getMilliseconds());
							deadLineStatus = this.getDelayDaysAtMyWork(deadLine);
						}
					}
				}
				// todotask end

				// todo type
				myWork.setType(toDoType);

				myWork.setIssueType("");
				myWork.setDeadline(deadLine);
				myWork.setDeadlineStatus(deadLineStatus);
				// Personal to-dos (type 4) are identified by their to-do key; every other type
				// uses its object key.
				myWork.setObjKey((toDo.getToDoType() == 4) ? toDo.getToDoKey()
						: toDo.getObjKey());

				myWork.setProjObjKey(toDo.getProjObjKey());
				String projName = toDo.getProjName();
				// Project names are blanked for document-center and personal to-dos.
				if ((toDo.getProjObjKey() == company.getDocCenterObjKey())
						|| (toDo.getToDoType() == 4)) {
					projName = "";
				}
				myWork.setProjName(projName);

				myWork.setStateInstanceKey(toDo.getStateInstanceKey());

				ret.add(myWork);
			}

			// Go through the task list and build the my work item list
			List<TaskBase> taskList = ((TaskIFImpl) this.taskIF).getScheduledProjectTasksByUser(company, user,
					objKeyM2ProjBase);
			// The task list is fetched through a cast that requires taskIF to be a TaskIFImpl;
			// otherwise a ClassCastException is thrown. Each task becomes a type 2 entry whose
			// deadline is its planned finish day.
			for (TaskBase tb : taskList) {
				MyWork myWork = new MyWork(timeZone);
				myWork.setSummary(this.taskIF.getTaskSummaryByIndexKey(tb));

				CtuDate plannedFinish = tb.getPlannedFinishDay();
				if (plannedFinish.isEmpty()) {
					myWork.setDeadlineStatus(5);
					myWork.setDeadline(null);
				} else {
					Timestamp ts = new Timestamp(plannedFinish.getMilliseconds());
					myWork.setDeadlineStatus(this.getDelayDaysAtMyWork(ts));
					myWork.setDeadline(ts);
				}

				myWork.setType(2);
				myWork.setIssueType("");
				myWork.setObjKey(tb.getTaskObjKey());
				myWork.setProjObjKey(tb.getProjObjKey());
				myWork.setProjName(tb.getProjName());

				// workflow state instance
				myWork.setStateInstanceKey(tb.getStateInstanceKey());

				ret.add(myWork);
			}

			// Go through the workItem list and build the my work item list
			try {
				// Any exception here, including a failed cast of iterationIF, is logged at info
				// level. The list then continues without iteration work items.
				List myworkitemList = ((IterationIFImpl) iterationIF)
						.getIterationWorkItemByUser(company.getCompanyKey(), user.getUserKey());
				for (MyWorkItem myworkItem : (List<MyWorkItem>) myworkitemList) {
					MyWork myWork = new MyWork(timeZone);
					myWork.setProjObjKey(myworkItem.getWorkItem().getProjObjKey());
					String workItemSummary = myworkItem.getWorkItem().getSummary();
					myWork.setSummary(workItemSummary);
					myWork.setType(24);
					myWork.setIssueType("");
					myWork.setObjKey(myworkItem.getWorkItem().getWorkItemObjKey());
					myWork.setParentObjKey(myworkItem.getWorkItem().getParentObjKey());
					Timestamp deadLine = myworkItem.getPlanFinish();
					myWork.setDeadline(deadLine);
					// Iteration work items always get status 5, even when a planned finish is set
					// as their deadline.
					int deadLineStatus = 5;
					String projName = myworkItem.getProjName();
					myWork.setProjName(projName);
					myWork.setDeadlineStatus(deadLineStatus);
					ret.add(myWork);

				}
			} catch (Exception e) {
				this.log.info("Fail to get WorkItem list : " + e.toString());
			}

			// Go through the hybridWorkItem list and build the my work item
			// list
			List<WorkItem> hybridWorkItemList = (List<WorkItem>) this.workItemIF
					.getProjectWorkItemByUser(company.getCompanyKey(), user.getUserKey());
			// Project work items take their deadline from the parent task's planned finish, when
			// that task is found.
			for (WorkItem workItem : hybridWorkItemList) {
				int projObjKey = workItem.getProjObjKey();
				int parentObjKey = workItem.getParentObjKey();
				int companyKey = company.getCompanyKey();

				MyWork myWork = new MyWork(timeZone);
				myWork.setProjObjKey(projObjKey);
				String workItemSummary = workItem.getSummary();
				myWork.setSummary(workItemSummary);
				myWork.setType(24);
				myWork.setIssueType("");

				TaskBase taskBase = null;

				// The parent object key is treated as a task object key.
				taskBase = this.taskIF.getTaskBase(companyKey, parentObjKey);

				if (taskBase != null) {

					CtuDate plannedFinish = taskBase.getPlannedFinishDay();
					if (plannedFinish.isEmpty()) {
						myWork.setDeadlineStatus(5);
						myWork.setDeadline(null);
					} else {
						Timestamp ts = new Timestamp(plannedFinish.getMilliseconds());
						myWork.setDeadlineStatus(this.getDelayDaysAtMyWork(ts));
						myWork.setDeadline(ts);
					}
				}

				myWork.setObjKey(workItem.getWorkItemObjKey());
				myWork.setParentObjKey(workItem.getParentObjKey());

				// The status is recomputed from whatever deadline the entry now holds, which
				// replaces the status set in the branch above.
				int deadLineStatus = this.getDelayDaysAtMyWork(myWork.getDeadline());

				// Each work item triggers its own project lookup to get the project name.
				ProjectBase projectBase = this.projectIF.getProjectBase(companyKey, projObjKey);

				String projName = projectBase.getProjName();

				myWork.setProjName(projName);
				myWork.setDeadlineStatus(deadLineStatus);

				ret.add(myWork);

			}

			// The list is stored before it is sorted; the sort below reorders this same list
			// object.
			cacheUserzObj(company.getCompanyKey(), user.getUserKey(), objId, ret);

			// Sorts by deadline, earliest first, with entries that have no deadline placed last.
			// Entries with equal deadlines keep their order, because Collections.sort is stable.
			Collections.sort(ret, new Comparator<MyWork>() {

				// Sort according to deadline
				@Override
				public int compare(MyWork mw1, MyWork mw2) {
					if (mw1.getDeadline() == null && mw2.getDeadline() == null) {
						return 0;
					} else if (mw1.getDeadline() == null) {
						return 1;
					} else if (mw2.getDeadline() == null) {
						return -1;
					}
					return mw1.getDeadline().compareTo(mw2.getDeadline());
				}
			});

			return ret;
		}
	}

	/**
	 * Builds a project scope without caching. With _loadsAllCompanyProj true it starts from all
	 * company projects; with false it starts from the user's projects. In both cases the
	 * supervisor's subordinate-joined projects are then added.
	 */
	@Override
	public Map<Integer, ProjectBase> getProjByUser4MainpageScopeWithStopStatusProjButNotCached(Company _company,
			User _user, boolean _loadsAllCompanyProj, Map<Integer, ProjectBase> ref_objKeyM2CompanyProjBase,
			Map<Integer, ProjectBase> ref_objKeyM2UserProjBase) throws ServerException {
		// A null company map is loaded only when all company projects are wanted; otherwise an
		// empty map is used.
		if (ref_objKeyM2CompanyProjBase == null) {
			ref_objKeyM2CompanyProjBase = _loadsAllCompanyProj
					? this.projectIF.getObjKeyM2Project(_company.getCompanyKey())
					: new HashMap<Integer, ProjectBase>();
		}

		// In the same way, a null user map is loaded only when the scope is user-based.
		if (ref_objKeyM2UserProjBase == null) {
			ref_objKeyM2UserProjBase = _loadsAllCompanyProj
					? new HashMap<Integer, ProjectBase>()
					: this.projectIF.getObjKeyM2ProjectByUser(_company.getCompanyKey(), _user);
		}

		Map<Integer, ProjectBase> ret = new HashMap<Integer, ProjectBase>();
		// Copies into a new map, so the caller's maps, which may be cached, are not changed.
		ret.putAll(_loadsAllCompanyProj ? ref_objKeyM2CompanyProjBase : ref_objKeyM2UserProjBase);

		// Add subordinate participated projects into the scope
		for (ProjectBase pb : this.projectIF.getSubordinateJoinedProjectsBySupervisor(_company, _user)) {
			// Entries already in the scope win, so a subordinate's copy of a project never
			// replaces it.
			if (ret.containsKey(pb.getProjObjKey())) {
				continue;
			}

			ret.put(pb.getProjObjKey(), pb);
		}

		return ret;
	}

	/**
	 * Build the my work entries from the tasks of the given projects, the
	 * process to-dos and the personal to-dos of the user.
	 */
	@Override
	public List<MyWork> getToDosAtMyWork(Company company, User user,List<ProjectBase> projBases) throws ServerException {

		// Unlike getMyWorkList, the result is not cached or sorted by deadline; entries appear as
		// tasks, then process to-dos, then personal to-dos.
		TimeZone timeZone = company.getTimeZone();

		// The same projects are keyed two ways because the statistics service takes Integer keys
		// and the task-flow service takes String keys.
		HashMap iMapProjectBase = new HashMap();
		HashMap strMapProjectBase = new HashMap();
		for (ProjectBase projBase : projBases) {
			iMapProjectBase.put(projBase.getProjObjKey(), projBase);
			strMapProjectBase.put(Integer.toString(projBase.getProjObjKey()), projBase);
		}

		// Load all the relevant project tasks
		List projTaskList = this.statisticsIF.loadOverviewProjTaskStat(company, user, iMapProjectBase);

		/*
		* Load process instance to-dos
		*/
		List allToDoList = new ArrayList();
		Map toDoKeyM2ObjOwnerDispName = new HashMap();
		Map workerStateKeyM2Summary = new HashMap();
		Map workerStateKeyM2ToDo = new HashMap();
		Map projToTaskLabelMap = new HashMap();
		List subteams = new ArrayList();
		// The empty collections passed in are filled by the task-flow service; only allToDoList is
		// read afterwards.
		this.taskFlowIF.getMyProcessToDo_loadObjFromDB(company, user, true, -1, strMapProjectBase, allToDoList, toDoKeyM2ObjOwnerDispName, workerStateKeyM2Summary, workerStateKeyM2ToDo, projToTaskLabelMap, subteams);

		/*
		* Sort to-do
		*/
		allToDoList = this.projectIF.getSortedToDoList(allToDoList);
		// Personal to-dos are loaded separately from the sorted process to-dos.
		List toDoList = this.projectIF.getPersonalToDoList(user, company);

		List myWorks = new ArrayList();


		/*
		*  Populate the team task list
		*/
		for (Iterator itr = projTaskList.iterator(); itr.hasNext();) {
			// Each task statistic is a map read by the keys deadline, summary, taskObjKey,
			// projObjKey and projName.
			Map task = (Map) itr.next();
			MyWork myWork = new MyWork(timeZone);

			Timestamp t2 = (Timestamp) task.get("deadline");
			myWork.setDeadlineStatus(getDelayDaysAtMyWork(t2));
			myWork.setSummary((String) task.get("summary"));
			myWork.setType(2);
			myWork.setDeadline(t2);
			myWork.setObjKey((Integer) task.get("taskObjKey"));
			myWork.setProjObjKey((Integer) task.get("projObjKey"));
			myWork.setProjName((String) task.get("projName"));
			// Task entries carry no workflow state instance.
			myWork.setStateInstanceKey(0);
			myWorks.add(myWork);
		}

		/*
		* Populate other toDos
		*/
		for (Iterator itr = allToDoList.iterator(); itr.hasNext();) {
			ToDo toDo = (ToDo) itr.next();

			MyWork myWork = new MyWork(timeZone);
			myWork.setDeadlineStatus(getDelayDaysAtMyWork(toDo.getDeadline()));
			String toDoSummary = toDo.getSummary();
			if (toDoSummary.trim().length() == 0) {
				toDoSummary = toDo.getDesc();
			}
			myWork.setSummary(toDoSummary);
			// Process to-dos keep their own type code and object key.
			myWork.setType(toDo.getToDoType());
			myWork.setDeadline(toDo.getDeadline());
			myWork.setObjKey(toDo.getObjKey());
			myWork.setProjObjKey(toDo.getProjObjKey());
			myWork.setProjName(toDo.getProjName());
			myWork.setStateInstanceKey(toDo.getStateInstanceKey());

			myWorks.add(myWork);
		}

		/*
		 * Populate personal toDos
		 */
		for (Iterator itr = toDoList.iterator(); itr.hasNext();) {
			ToDo toDo = (ToDo) itr.next();
			MyWork myWork = new MyWork(timeZone);
			myWork.setDeadlineStatus(getDelayDaysAtMyWork(toDo.getDeadline()));
			myWork.setSummary(toDo.getSummary());
			// Personal to-dos are always type 4 and identified by their to-do key. Unlike the
			// process loop, they have no fallback to the description.
			myWork.setType(4);
			myWork.setDeadline(toDo.getDeadline());
			myWork.setObjKey(toDo.getToDoKey());
			myWork.setProjObjKey( toDo.getProjObjKey());
			myWork.setProjName( toDo.getProjName());
			myWork.setStateInstanceKey(toDo.getStateInstanceKey());

			myWorks.add(myWork);
		}

		return myWorks;
	}

	/**
	 * Maps a deadline to a status code: 1 when past by a full day or more, 2 when within one day
	 * either side, 3 when one to seven days ahead, 4 when more than seven days ahead, and 5 when
	 * there is no deadline.
	 */
	@Override
	public int getDelayDaysAtMyWork(Timestamp deadline) {
		if (deadline == null) {
			return 5;
		}

		CtuDate today = new CtuDate();
		today.setToToday();
		// Milliseconds are divided down to whole days with truncation toward zero. Example: a
		// deadline 36 hours before today gives 1.5, then 1, so status 1; 12 hours after gives
		// -0.5, then 0, so status 2; 3 days after gives 3, and 10 days after gives 4.
		long lagDays = (today.getMilliseconds() - deadline.getTime()) / 1000 / 24 / 3600;
		if (lagDays > 0L) {
			return 1;
		} else if (lagDays == 0L) {
			return 2;
		} else if (lagDays >= -7L && lagDays < 0L) {
			return 3;
		} else if (lagDays < -7L) {
			return 4;
		} else {
			return 5;
		}
	}

	/**
	 * Returns one header per column, rangeBefore + rangeAfter + 1 in all. Example: 2 before and 3
	 * after give 6 headers.
	 */
	@Override
	public List<String> calculateMilestoneHeadersLabel(Company company, User user, UserMainpageConf mainpageConf)
			throws ServerException {
		List<String> milestoneHeadersLabel = new ArrayList<String>();

		int rangeBefore = mainpageConf.getMilestonesDaysBeforeToday();
		int rangeAfter = mainpageConf.getMilestonesDaysAfterToday();
		int timePeriod = mainpageConf.getMilestonesScale();

		int periodType = -1;
		TMServerUtil.DateRange dateRange = TMServerUtil.DateRange.DATE;
		// A scale of 7 steps by weeks and 30 by months; any other value steps by days.
		if (timePeriod == 7) {
			periodType = Calendar.WEEK_OF_MONTH;
			dateRange = TMServerUtil.DateRange.WEEK;
		} else if (timePeriod == 30) {
			periodType = Calendar.MONTH;
			dateRange = TMServerUtil.DateRange.MONTH;
		}

		Calendar today = Calendar.getInstance();

		// Clearing first drops the time fields, so the start is today's date without the current
		// time of day.
		Calendar minDate = Calendar.getInstance();
		minDate.clear();
		minDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		// Only the week and month scales move the start back by rangeBefore periods and snap it to
		// the start of that period. With the day scale, the first header is today.
		if (periodType != -1) {
			minDate.add(periodType, -1 * rangeBefore);
			minDate = TMServerUtil.toMidDay(TMServerUtil.getFirstDateOfDateRange(minDate, dateRange));
		}

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");

		// Generate the milestone view header
		for (int i = 0; i < rangeBefore + rangeAfter + 1; i++) {
			// Week columns are labelled W plus the week of the year; month columns M plus the
			// one-based month. Day columns have no such prefix.
			StringBuilder line1 = new StringBuilder();
			if (timePeriod == 7) {
				line1.append("W");
				line1.append(minDate.get(Calendar.WEEK_OF_YEAR));
			} else if (timePeriod == 30) {
				line1.append("M");
				line1.append(minDate.get(Calendar.MONTH) + 1);
			}

			// The two header lines are joined with an HTML line break, followed by the MM/dd date
			// of the period start.
			line1.append("<br/>");
			line1.append(sdf.format(minDate.getTime()));

			milestoneHeadersLabel.add(line1.toString());

			// Moves the start forward by one column's period.
			minDate.add(periodType == -1 ? Calendar.DATE : periodType, 1);
		}
		return milestoneHeadersLabel;
	}

	/**
	 * Uses the same column logic as calculateMilestoneHeadersLabel, but takes the scale and ranges
	 * as arguments and returns each header as two strings instead of joining them with HTML.
	 */
	@Override
	public List<List<String>> calculateMilestoneHeadersLabelV9(Company company, User user,
															   int timePeriod, int rangeBefore,
															   int rangeAfter) {

		List<List<String>> milestoneHeadersLabel = new ArrayList<>();

		int periodType = -1;
		TMServerUtil.DateRange dateRange = TMServerUtil.DateRange.DATE;
		if (timePeriod == 7) {
			periodType = Calendar.WEEK_OF_MONTH;
			dateRange = TMServerUtil.DateRange.WEEK;
		} else if (timePeriod == 30) {
			periodType = Calendar.MONTH;
			dateRange = TMServerUtil.DateRange.MONTH;
		}

		Calendar today = Calendar.getInstance();

		Calendar minDate = Calendar.getInstance();
		minDate.clear();
		minDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		if (periodType != -1) {
			minDate.add(periodType, -1 * rangeBefore);
			minDate = TMServerUtil.toMidDay(TMServerUtil.getFirstDateOfDateRange(minDate, dateRange));
		}

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");

		// Generate the milestone view header
		for (int i = 0; i < rangeBefore + rangeAfter + 1; i++) {
			List<String> header = new ArrayList<>();
			StringBuilder part1 = new StringBuilder();
			if (timePeriod == 7) {
				part1.append("W");
				part1.append(minDate.get(Calendar.WEEK_OF_YEAR));
			} else if (timePeriod == 30) {
				part1.append("M");
				part1.append(minDate.get(Calendar.MONTH) + 1);
			}
			// The first part is empty for the day scale.
			header.add(part1.toString());
			header.add(sdf.format(minDate.getTime()));

			milestoneHeadersLabel.add(header);

			minDate.add(periodType == -1 ? Calendar.DATE : periodType, 1);
		}
		return milestoneHeadersLabel;
	}

	/**
	 * Builds the same four lists under the same keys 2, 3, 4 and 6 as the cached forum method, but
	 * uses the given number of days and stores nothing in the cache.
	 */
	@Override
	public Map<Integer, List<BulletinPostBase>> getViewTypeM2BulletinPostBaseList4ForumInfoV9(Company company,
																							   User user,
																							   int forumDaysBefore
	) throws ServerException {
		String cachedObjId = "getViewTypeM2BulletinPostBaseList4ForumInfo";

		Map<Integer, List<BulletinPostBase>> ret =
				new HashMap<Integer, List<BulletinPostBase>>();

		List bbList =
				bulletinIF.getAllBullietnBoardsByUserRole(
						company, user, false,
						getProjObjKeyM2CompanyProj(company, user),
						getProjObjKeyM2UserProj(company, user));


		Calendar cal = Calendar.getInstance();
		// Example: forumDaysBefore 7 makes the cutoff one week before the current time.
		cal.add(Calendar.DATE, -forumDaysBefore);
		String howLongBeforeToday = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(cal.getTime());

		// Newest post list
		String postedSinceTheTime = "b.last_replied_at >= "
				+ dbUtil.genDBTimeStamp(howLongBeforeToday);
		String appendExtraWhere = " AND "
				+ postedSinceTheTime
				+ " AND b.is_deleted_flag='N' AND b.is_digest_flag='N'";
		List<BulletinPostBase> newPostList =
				bulletinIF.findBulletinPostBases(
						company,
						user.getUserKey(), "b.last_replied_at desc",
						appendExtraWhere, Integer.MAX_VALUE, bbList);
		ret.put(2,
				newPostList == null ? new ArrayList<BulletinPostBase>()
						: newPostList);

		// Hot post list
		String extraWhereForHotPost = " AND b.reply_count > 0";
		List<BulletinPostBase> hotPostList =
				bulletinIF.findBulletinPostBases(
						company, user.getUserKey(),
						"b.reply_count desc", appendExtraWhere
								+ extraWhereForHotPost, Integer.MAX_VALUE, bbList);
		ret.put(3,
				hotPostList == null ? new ArrayList<BulletinPostBase>()
						: hotPostList);

		// Subscribed post list
		List<BulletinPostBase> subscribedPostList =
				bulletinIF.findSubscribeBulletinPostBasesByUser(
						company, user.getUserKey(),  " AND "
								+ postedSinceTheTime);
		ret.put(4,
				subscribedPostList == null ? new ArrayList<BulletinPostBase>()
						: subscribedPostList);

		// Get digest announcement/resource
		String digestAppendExtraWhere = " AND "
				+ postedSinceTheTime
				+ " AND b.is_deleted_flag='N' "
				+ " AND b.is_digest_flag='Y' "
				+ " AND b.is_archived_flag = 'N' "
				+ " AND (b.digest_state != 'D')";
		List<BulletinPostBase> digestPostList = bulletinIF
				.findBulletinPostBases(company, user.getUserKey(),
						"b.last_replied_at desc", digestAppendExtraWhere,Integer.MAX_VALUE,bbList);
		ret.put(6,
				digestPostList == null ? new ArrayList<BulletinPostBase>()
						: digestPostList);

		return ret;
	}

	/**
	 * Returns one delivery count per requested state. An empty state list gives an empty map, and
	 * repeated states share one key.
	 */
	@Override
	public Map<String,Integer> getDocDeliveryCountByStates(Company company, String deliveryType, int DRDaysBefore, List<String> states){
		Map<String,Integer> ret = new HashMap<>();
		for(String state: states){
			ret.put(state, docDeliveryIF.getDocDeliveryInDaysByCompany(
					deliveryType, company.getCompanyKey(), DRDaysBefore,
					state,company.hasDocExchangeModule()));
		}
		return ret;
	}

	/**
	 * Guards the per-user cache and its key index. It is also held across each cached getter's
	 * check, load and store.
	 */
	private Object _userzCacheLocker;

	/**
	 * One lock object per user key, created on first use by computeIfAbsent; this class never
	 * removes entries.
	 */
	private Map<String, Object> USER_MY_WORK_LOCKS;

	/**
	 * Keys stored through cacheUserzObj, kept so that clearCachedUserzObjByUser can find one
	 * user's entries by prefix.
	 */
	private Set<String> _userzCacheIndSet;

}
