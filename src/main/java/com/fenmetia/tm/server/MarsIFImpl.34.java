/*
 * Serves issue-tracking data for a company: it builds and caches a per-company MarsModule, loads
 * to-do issues through MarsDao with SQL filter fragments built from a JSON query, and turns on
 * projects and issue types. Three in-memory maps remember the to-do issue type key per company,
 * the active issue types per project and the enabled project keys per company. They are filled
 * lazily from the DAOs and updated in place after each write, so the DAO and cache stay in step
 * only if writes go through this class. processQuery is the shared entry that turns a JSON query
 * into the filter map the DAO load methods take.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsIssueUda;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskFlowLogObject;
import com.fenmetia.tm.data.TaskFlowLogSourceType;
import com.fenmetia.tm.data.ToDoIssue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
		ConfigurableObject {

	static final Logger LOGGER;

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	ProjectIF projectIF;

	@Autowired
	private ObjIF objIF;

	@Autowired
	NotifierIF notifierIF;

	@Autowired
	private UdaIF udaIF;

	@Autowired
	private ProjectDaoIF ProjectDao;

	@Autowired
	private MarsDaoIF MarsDao;

	@Autowired
	private GenKey genKey;

	@Autowired
	private DBUtil dbUtil;

	@Autowired
	WorkSheetIF workSheetIF;

	/**
	 * Holds only keys that were found; a company with no to-do issue type is never stored, so each
	 * call for it queries again.
	 */
	private final ConcurrentHashMap<Integer, Integer> toDoIssueTypeKeyCache;
	/**
	 * Keyed by project key alone, not by company; the value sets are plain HashSets that are added
	 * to after a write.
	 */
	private final ConcurrentHashMap<Integer, Set<Integer>> activeIssueTypesCache;
	/**
	 * Keyed by company key; each set starts from ProjectDao and gains a project when
	 * enableProjMarsToDoIssueType turns it on.
	 */
	private final ConcurrentHashMap<Integer, Set<Integer>> projMarsEnabledProjectsCache;

	/**
	 * Only the first entry of each map is read (process instance key to object type), so every map
	 * must hold at least one entry. Source type 10 keeps entries whose type equals objType; -1
	 * keeps those with a null type or a type outside 3, 6 and 24; any other source type keeps all.
	 * Example: [{5:3},{7:null},{9:8}] with -1 gives [7,9], and with 10 and objType 3 gives [5].
	 */
	private List<Integer> generateProcessInstanceKeyListOfObjType(
			List<Map<Integer, Integer>> processInstanceKeyOfIssue, int sourceType, int objType) {
		final Set<Integer> allowFilterType = Set.of(3, 6, 24);

		return processInstanceKeyOfIssue.stream().filter((map) -> {
			if (sourceType == 10) {
				return map.values().iterator().next() != null && map.values().iterator().next().equals(objType);
			} else if (sourceType == -1) {
				return map.values().iterator().next() == null || !allowFilterType.contains(map.values().iterator().next());
			}
			return true;
		}).map((map) -> map.keySet().iterator().next()).collect(Collectors.toList());
	}

	private Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReportMapForProjectByType(int companyKey, int objType,
			List<Integer> projObjKeys, List<Integer> processInstanceKeys) {
		return MarsDao.generateTaskFlowReportMapForProjectByType(companyKey, objType, projObjKeys, processInstanceKeys);
	}

	private Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReportMapForIssueByType(int companyKey,
			TaskFlowLogSourceType sourceType, int objType, List<Integer> projObjKeys,
			List<Integer> processInstanceKeys, List<Integer> issueTypeKeys) {
		return MarsDao.generateTaskFlowReportMapForIssueByType(companyKey, sourceType, objType, projObjKeys,
				processInstanceKeys, issueTypeKeys);
	}

	@Override
	public int getToDoIssueTypeKeyByCompanyKey(int companyKey) {
		// -1 is returned when the DAO finds no to-do issue type.
		int toDoIssueTypeKey = -1;
		if (this.toDoIssueTypeKeyCache.containsKey(companyKey)) {
			return this.toDoIssueTypeKeyCache.get(companyKey);
		}
		Optional<IssueType> result = MarsDao.findToDoIssueType(companyKey);
		if (result.isPresent()) {
			IssueType toDoIssueType = result.get();
			toDoIssueTypeKey = toDoIssueType.getIssueTypeKey();
			this.toDoIssueTypeKeyCache.put(companyKey, toDoIssueTypeKey);
		}
		return toDoIssueTypeKey;
	}

	@Override
	public List<ToDoIssue> loadToDoIssueTypesByCompanyKey(int companyKey, int toDoIssueTypeKey, JSONObject query) {
		Map<String, String> queryMap = processQuery(query);
		return MarsDao.loadToDoIssueTypesByCompanyKey(companyKey, toDoIssueTypeKey, queryMap);
	}

	@Override
	public List<ToDoIssue> loadToDoIssueTypesByUserKey(int companyKey, int userKey, int toDoIssueTypeKey,
			JSONObject query) {
		Map<String, String> queryMap = processQuery(query);
		return MarsDao.loadToDoIssueTypesByUserKey(companyKey, userKey, toDoIssueTypeKey, queryMap);
	}

	@Override
	public Map<String, String> processQuery(JSONObject query) {
		String meetingSummary = query.optString("meeting_summary");
		String issueSummary = query.optString("issue_summary");
		int stateKey = query.optInt("state_key");

		StringBuilder sb = new StringBuilder();

		if (!meetingSummary.isBlank()) {
			sb.append("     AND").append(dbUtil.genLIKECondition("mi.summary", meetingSummary));
		}

		if (!issueSummary.isBlank()) {
			sb.append("     AND").append(dbUtil.genLIKECondition("isu.summary", issueSummary));
		}

		// Zero or negative state keys mean no state filter.
		if (stateKey > 0) {
			sb.append("     AND isu.issue_state_key = ").append(stateKey).append(" \n");
		}

		sb.append(processMeetingDateRange(query));

		Map<String, String> result = new java.util.HashMap<>();
		result.put("queryString", sb.toString());

		processPlanFinishDateRange(query, result);

		return result;
	}

	@Override
	public String processMeetingDateRange(JSONObject query) {

		int meetingDateStart = query.optInt("meeting_date_start");
		int meetingDateEnd = query.optInt("meeting_date_end");
		int meetingDatePast = query.optInt("meeting_date_past");

		LocalDate today = LocalDate.now();
		// The pattern yyyyMMdd makes the computed past-window bounds match the plain integers used
		// for start and end, since all are compared as strings.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");

		StringBuilder sqlCondition = new StringBuilder();

		String meetingDateCondition = processDateCondition("mi.start_date", meetingDateStart, meetingDateEnd,
				meetingDatePast, today, formatter);

		if (!meetingDateCondition.isEmpty()) {
			sqlCondition.append("     AND (").append(meetingDateCondition).append(") \n");
		}

		return sqlCondition.toString();
	}

	/**
	 * Start and end bounds are inclusive and appended as given, so they must already be yyyyMMdd
	 * numbers. The past window runs from today minus past days to before tomorrow, so it includes
	 * today. When both are set they are joined by OR, giving rows in either range, e.g. start set,
	 * end 0, past 7 gives "(col >= 'start') OR (col >= 'today-7' AND col < 'tomorrow')".
	 */
	private String processDateCondition(String columnName, int start, int end, int past, LocalDate today,
			DateTimeFormatter formatter) {
		StringBuilder condition = new StringBuilder();
		boolean hasStartEndRange = false;
		boolean hasPastRange = false;

		if (start > 0 || end > 0) {
			condition.append("(");
			if (start > 0) {
				condition.append(columnName).append(" >= '").append(start).append("'");
			}
			if (start > 0 && end > 0) {
				condition.append(" AND ");
			}
			if (end > 0) {
				condition.append(columnName).append(" <= '").append(end).append("'");
			}
			condition.append(")");
			hasStartEndRange = true;
		}

		if (past > 0) {
			LocalDate pastStart = today.minusDays(past);
			LocalDate pastEnd = today.plusDays(1);

			String pastStartStr = pastStart.format(formatter);
			String pastEndStr = pastEnd.format(formatter);
			if (hasStartEndRange) {
				condition.append(" OR ");
			}
			condition.append("(").append(columnName).append(" >= '").append(pastStartStr).append("' AND ")
					.append(columnName).append(" < '").append(pastEndStr).append("')");
			hasPastRange = true;
		}

		// Neither flag set means nothing was appended, so the empty string is returned.
		if (!hasStartEndRange && !hasPastRange) {
			return "";
		}

		return condition.toString();
	}

	/**
	 * Merges the explicit range and the past window into one span: the start is the earlier of
	 * plan_finish_start and today minus plan_finish_past, and the end is the later of
	 * plan_finish_end and today. Example: with only past 30, start is today minus 30 and end is
	 * today; adding an end after today moves only the end. Output uses yyyy-MM-dd, unlike the
	 * meeting filter.
	 */
	private void processPlanFinishDateRange(JSONObject query, Map<String, String> result) {
		int planFinishStart = query.optInt("plan_finish_start");
		int planFinishEnd = query.optInt("plan_finish_end");
		int planFinishPast = query.optInt("plan_finish_past");

		LocalDate today = LocalDate.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

		LocalDate pastStart = null;
		LocalDate rangeStart = null;
		LocalDate rangeEnd = null;

		if (planFinishPast > 0) {
			pastStart = today.minusDays(planFinishPast);
			rangeEnd = today;
		}

		if (planFinishStart > 0) {
			// BASIC_ISO_DATE parsing throws DateTimeParseException when the number is not a valid
			// yyyyMMdd date.
			rangeStart = LocalDate.parse(String.valueOf(planFinishStart), DateTimeFormatter.BASIC_ISO_DATE);
		}

		if (planFinishEnd > 0) {
			LocalDate endDate = LocalDate.parse(String.valueOf(planFinishEnd), DateTimeFormatter.BASIC_ISO_DATE);
			if (rangeEnd == null || endDate.isAfter(rangeEnd)) {
				rangeEnd = endDate;
			}
		}

		if (pastStart != null && (rangeStart == null || pastStart.isBefore(rangeStart))) {
			rangeStart = pastStart;
		}

		if (rangeStart != null) {
			result.put("planFinishStart", rangeStart.format(formatter));
		}
		if (rangeEnd != null) {
			result.put("planFinishEnd", rangeEnd.format(formatter));
		}
	}

	@Override
	public List<ToDoIssue> loadToDoIssueTypesByUserKeys(int companyKey, List<Integer> userKeys, int toDoIssueTypeKey) {
		return MarsDao.loadToDoIssueTypesByUserKeys(companyKey, userKeys, toDoIssueTypeKey);
	}

	@Override
	public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKey(int companyKey, int toDoIssueTypeKey,
			int meetingInstanceKey) {
		return MarsDao.loadToDoIssueTypesByMeetingInstanceKey(companyKey, toDoIssueTypeKey, meetingInstanceKey);
	}

	@Override
	public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKeys(int companyKey, int toDoIssueTypeKey,
			List<Integer> meetingInstanceKeys, JSONObject query) {
		// An empty key list returns a new empty list without calling processQuery or the DAO.
		if (!meetingInstanceKeys.isEmpty())
			return MarsDao.loadToDoIssueTypesByMeetingInstanceKeys(companyKey, toDoIssueTypeKey, meetingInstanceKeys,
					processQuery(query));
		return new ArrayList<>();
	}

	@Override
	public void updateMarsIssueMeetingInstanceKey(int companyKey, Collection<Integer> issueObjKeyList,
			int meetingInstanceKey) {
		if (!issueObjKeyList.isEmpty())
			MarsDao.updateMarsIssueMeetingInstanceKey(companyKey, issueObjKeyList, meetingInstanceKey);
	}

	@Override
	public void assignMarsIssueToProj(Company company, User user, Collection<Integer> issueObjKeyList, int rootObjKey) {
		if (!issueObjKeyList.isEmpty()) {
			// The set drops duplicate issue keys before the update.
			Set<Integer> issueObjKeySet = new HashSet<>(issueObjKeyList);
			MarsDao.updateIssueRootObjKey(company.getCompanyKey(), issueObjKeySet, rootObjKey);
		}
	}

	/**
	 * Two steps, each checked against its cache before writing. First the project is marked
	 * enabled if the company's set lacks it, and its cached object is evicted so later reads see
	 * the change. Then, if the issue type is not active in the project, its archived flag is set
	 * to "N" in both the issue type and app type tables and the cached project is evicted. Repeat
	 * calls with the same keys make no DAO writes.
	 */
	@Override
	public void enableProjMarsToDoIssueType(int companyKey, int projObjKey, int issueTypeKey) {
		Set<Integer> enabledProjectKeys = this.projMarsEnabledProjectsCache.computeIfAbsent(companyKey,
				ignoredCompanyKey -> {
					List<Integer> enabledProjectList = this.ProjectDao.loadProjMarsEnabledKeys(companyKey);
					return new HashSet<>(enabledProjectList);
				});
		if (!enabledProjectKeys.contains(projObjKey)) {
			this.ProjectDao.enableMars(companyKey, projObjKey);
			this.objIF.removeCachedObject(companyKey, projObjKey);
			enabledProjectKeys.add(projObjKey);
		}

		Set<Integer> activeIssueTypes = this.activeIssueTypesCache.computeIfAbsent(projObjKey, key -> {
			List<Integer> issueTypeList = MarsDao.queryActiveIssueTypesByRoot(companyKey, key);
			return new HashSet<>(issueTypeList);
		});
		if (!activeIssueTypes.contains(issueTypeKey)) {
			MarsDao.updateProjIssueTypeIsArchivedFlag(projObjKey, issueTypeKey, "N");
			MarsDao.updateProjIssueAppTypeIsArchivedFlag(projObjKey, issueTypeKey, "N");
			activeIssueTypes.add(issueTypeKey);
			projectIF.removeCachedProject(companyKey, projObjKey);
		}

	}

	/**
	 * Picks the lookup by parent object type and returns null for other types or when the lookup
	 * throws ServerException, which is only logged; callers must handle null.
	 */
	public Project getProject(Company company, Issue issue) {
		try {
			// parent object types 1 and 3 live in projects, 21 and 22 in work sheets
			switch (issue.getParentObjType()) {
			case 1:
			case 3:
				return projectIF.getProject(company, issue.getRootObjKey());
			case 21:
			case 22:
				return workSheetIF.getWorkSheet(company, issue.getRootObjKey());
			default:
				return null;
			}

		} catch (ServerException e) {
			LOGGER.warn("get issue project fail ", e);
		}
		return null;
	}

	/**
	 * On a cache hit the company OBS is fetched again and set on the cached module's MarsUda, so
	 * that value is current on each call. On a miss the module is built from settings, the three
	 * definition lists and all issue types including archived ones, with one MarsAttribute per
	 * issue type key. Each IssueType is also given its attribute, so the issue type objects are
	 * changed in place before the module is cached. Any throwable is passed to rethrow$ and its
	 * result thrown.
	 */
	@Transactional
	public MarsModule getMarsModule(Company company) {
		try {
			int companyKey = company.getCompanyKey();
			CompanyOBS companyOBS = resourceIF.getCompanyOBS(companyKey);
			MarsModule marsModule = getCachedMarsModule(companyKey);
			if (marsModule != null) {
				marsModule.getMarsUda().setCompanyOBS(companyOBS);
				return marsModule;
			}

			MarsSetting marsSetting = getMarsSetting(companyKey);
			List marsBiaDefs = udaIF.getAllMarsBiaDefs(company);
			List marsUdaDefs = udaIF.getAllMarsUdaDefs(company);
			List marsIssueUdaDefs = udaIF.getMarsIssueUdaDefs(company);
			List<IssueType> issueTypes = getIssueTypesContainArchived(companyKey);

			MarsBia marsBia = new MarsBia(companyOBS, marsBiaDefs, issueTypes);
			MarsUda marsUda = new MarsUda(companyOBS, marsUdaDefs, issueTypes);
			MarsIssueUda marsIssueUda = new MarsIssueUda(companyOBS, marsIssueUdaDefs, issueTypes);

			Map<Integer, MarsAttribute> marsAttributeMap = new HashMap<>();
			for (IssueType issueType : issueTypes) {
				MarsAttribute marsAttribute = new MarsAttribute(issueType, marsBia, marsUda);
				marsAttributeMap.put(issueType.getIssueTypeKey(), marsAttribute);
			}

			marsModule = new MarsModule(companyKey, marsSetting, marsBia, marsUda, marsIssueUda);
			marsModule.setMarsAttributeMap(marsAttributeMap);
			for (IssueType issueType : issueTypes) {
				issueType.setMarsAttribute(marsAttributeMap.get(issueType.getIssueTypeKey()));
			}

			cacheMarsModule(companyKey, marsModule);
			return marsModule;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Creates five priorities for the issue type, each with a fresh key from the "mars_key"
	 * generator and a label read from the bundle as wm.label.issue_priority_0 through _4. Being
	 * transactional, all five inserts commit together when called through the Spring proxy.
	 */
	@Transactional
	public void createDefaultIssueTypePriority(IssueType issueType, CtuResourceBundle rb) {
		// priorities 0 to 2 are created with flag "N", priorities 3 and 4 with flag "Y"
		for (int i = 0; i < 3; i++) {
			int genPriorityKey = genKey.genKey("mars_key");
			MarsDao.createIssuePriorityForIssueType(issueType.getCompanyKey(), genPriorityKey,
					issueType.getIssueTypeKey(), rb.getString("wm.label.issue_priority_" + i), "", "N");
		}
		for (int i = 3; i < 5; i++) {
			int genPriorityKey = genKey.genKey("mars_key");
			MarsDao.createIssuePriorityForIssueType(issueType.getCompanyKey(), genPriorityKey,
					issueType.getIssueTypeKey(), rb.getString("wm.label.issue_priority_" + i), "", "Y");
		}
	}

}
