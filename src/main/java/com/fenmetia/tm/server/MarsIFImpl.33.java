/*
 * Builds a task-flow report for one company and user from a JSON query. The query gives source
 * flags, issue-type keys, project or worksheet keys and a start/end range. Process-instance keys
 * loaded for that range come grouped by source type, and they are split into lists by object type.
 * Company modules and user authority are then checked for each source (project, worksheet, doc,
 * doc delivery). For every allowed source and type pair, a helper's partial map is merged into one
 * ordered result. Issue instances under projects are first narrowed by role and org through
 * filterProcessInstanceKeyOfOthersForProj, which builds SQL fragments from the key list, the
 * user's manageable orgs and a day count derived from the start date.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskFlowLogObject;
import com.fenmetia.tm.data.TaskFlowLogSourceType;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.DBUtil;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject  {
	final static Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);
	
	/**
	 * Used only to load the company OBS tree when narrowing project issues by the orgs the user
	 * can manage.
	 */
	@Autowired
	private ResourceIF resourceIF;
	
	@Autowired
	ProjectIF projectIF;
	
	/**
	 * Supplies the range-limited process instance mappings, the "P" issue types and the company
	 * issue query that takes a raw SQL fragment.
	 */
	@Autowired
	private MarsDaoIF MarsDao;

	/**
	 * Builds the IN clause on isu.process_instance_key that starts every issue filter fragment.
	 */
	@Autowired
	private DBUtil dbUtil;
	
	@Autowired
	WorkSheetIF workSheetIF;
	
	/**
	 * generate task flow report
	 */
	@Override
	public Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReport(Company company, User user, JSONObject queryJSON) throws ServerException {
		// preProcessStart is also the base for the total time logged at the end of the method.
		LOGGER.info("========== start of generateTaskFlowReport ==========");
		long preProcessStart = System.currentTimeMillis();
		
		// LinkedHashMap keeps insertion order, so results follow the branch order project,
		// worksheet, doc, doc delivery; because every branch uses putAll, a key returned by a
		// later branch replaces the list an earlier branch stored under it.
		Map<Integer, List<TaskFlowLogObject>> resultMap = new LinkedHashMap<Integer, List<TaskFlowLogObject>>();
		
		int companyKey = company.getCompanyKey();
		// Every query field is optional: missing text filters become empty strings and missing
		// source flags become "N", and only an exact "Y" turns a source on.
		String issueType = queryJSON.has("issueType") ? queryJSON.getString("issueType") : "";
		String issueSourceProj = queryJSON.has("issueSourceProj") ? queryJSON.getString("issueSourceProj") : "N";
		String projKey = queryJSON.has("projKey") ? queryJSON.getString("projKey") : "";
		String issueSourceWorksheet = queryJSON.has("issueSourceWorksheet") ? queryJSON.getString("issueSourceWorksheet") : "N";
		String worksheetKey = queryJSON.has("worksheetKey") ? queryJSON.getString("worksheetKey") : "";
		String issueSourceDocBase = queryJSON.has("issueSourceDocBase") ? queryJSON.getString("issueSourceDocBase") : "N";
		String issueSourceDocDelivery = queryJSON.has("issueSourceDocDelivery") ? queryJSON.getString("issueSourceDocDelivery") : "N";
		// issuePlanStart0 and issuePlanStart1 bound the range given to the DAO; start is reused
		// later to compute the day count for the project issue filter.
		String start = queryJSON.has("issuePlanStart0") ? queryJSON.getString("issuePlanStart0") : "";
		String end = queryJSON.has("issuePlanStart1") ? queryJSON.getString("issuePlanStart1") : "";
		
		/*
		 * Load all process instance key mappings.
		 */
		Map<Integer, List<Map<Integer, Integer>>> sourceTypeToProcessInstanceKeyMapToOriginatorType = MarsDao.loadAllTaskFlowLogMappingsWithRange(companyKey, start, end);
		// An empty mapping means no process instances fall in the range, so an empty report is
		// returned before any permission, module or project lookups.
		if (sourceTypeToProcessInstanceKeyMapToOriginatorType.isEmpty()) {
			return resultMap;
		}
		
		/**
		 * from source
		 */
		boolean sourceProj = "Y".equals(issueSourceProj);
    	boolean sourceWorksheet = "Y".equals(issueSourceWorksheet);
    	boolean sourceDoc = "Y".equals(issueSourceDocBase);
    	boolean sourceDocDelivery = "Y".equals(issueSourceDocDelivery);
    	
    	/*
    	 * issue type
    	 */
		List<Integer> issueTypeKeys = new ArrayList<Integer>();
    	// Tokens go to Integer.parseInt without trimming, so "1,3" parses but "1, 3" or any
    	// non-numeric token throws NumberFormatException out of this method.
    	if (!issueType.isBlank()) {
    		issueTypeKeys = Arrays.stream(issueType.split(","))
	                		.map(Integer::parseInt)
	                		.collect(Collectors.toList());
    	}
    	
    	// Keys 1, 3, 6, 99 and 98 switch on the project, task, doc and doc-delivery in/out types,
    	// and keys of 100 or more are kept as process issue types; for example "3,101,102" sets
    	// typeTask and gives issueTypeKeysOfProcess [101, 102].
    	boolean typeProject = issueTypeKeys.contains(1);
    	boolean typeTask = issueTypeKeys.contains(3);
    	boolean typeDoc = issueTypeKeys.contains(6);
    	boolean typeDocDeliveryIn = issueTypeKeys.contains(99);
    	boolean typeDocDeliveryOut = issueTypeKeys.contains(98);
    	List<Integer> issueTypeKeysOfProcess = issueTypeKeys.stream().filter(x -> x >= 100).collect(Collectors.toList());
    	boolean typeIssue = !issueTypeKeysOfProcess.isEmpty();

    	// When no substitution issue type exists, 0 is used, so key 0 is what gets appended below.
    	int processSubstitutionKey = findProcessSubstitutionIssueType(companyKey).map(IssueType::getIssueTypeKey).orElse(0);
    	// Task, doc and doc-delivery reports also receive issueTypeKeysOfProcess, so the
    	// substitution type is added for them; "3,101" with substitution key k becomes [101, k].
    	if (typeTask || typeDoc || typeDocDeliveryIn || typeDocDeliveryOut) {
    		issueTypeKeysOfProcess.add(processSubstitutionKey);
    	}
    	// Every issue type under the "P" condition; the list is only used below when no type
    	// filter was given.
    	List<Integer> allIssueTypeKeysOfProcess = MarsDao.loadIssueTypesWithConditions(companyKey, null, "P").stream()
    			.map(IssueType::getIssueTypeKey).collect(Collectors.toList());
    	
    	// An empty type filter means all types: every flag is switched on and all "P" issue type
    	// keys are added, so issueType "" leaves issueTypeKeysOfProcess equal to that full list.
    	boolean queryAllTypes = issueTypeKeys.isEmpty();
    	if (queryAllTypes) {
    		typeProject = true;
        	typeTask = true;
        	typeDoc = true;
        	typeDocDeliveryIn = true;
        	typeDocDeliveryOut = true;
        	// issue
        	typeIssue = true;
        	// Issue type is process
        	issueTypeKeysOfProcess.addAll(allIssueTypeKeysOfProcess);
    	}

    	/*
    	 * source that project
    	 */
    	List<Integer> projObjKeys = new ArrayList<Integer>();
    	// With the project source on and no keys given, the user's open projects are used; with
    	// the source off projObjKeys stays empty, which disables the project branch and passes
    	// empty project keys to the doc and doc-delivery center queries.
    	boolean queryAllProjects = sourceProj && projKey.isBlank();
    	// specify projects
    	if (sourceProj && !projKey.isBlank()) {
    		projObjKeys = Arrays.stream(projKey.split(","))
	                		.map(Integer::parseInt)
	                		.collect(Collectors.toList());
    	}
    	// all projects
    	if (queryAllProjects) {
    		List<ProjectBase> projectsByUser = new ArrayList<ProjectBase>();
    		// Users who are neither super user, org supervisor nor project manager get an empty
    		// list here, so the project source yields nothing for them.
    		if (user.isSuperUser() || user.isOrgSupervisor()) {
    			// super user or org supervisor
    			projectsByUser = projectIF.getViewableProjectsByUser(company.getCompanyKey(), user);
    		} else if (user.isUserAsProjManager()) {
    			// managed projects only
    			projectsByUser = projectIF.getManagedProjects(company, user);
    		}
    		// get all projects that are not closed
    		projObjKeys = projectsByUser.stream()
    				.filter(pb -> !pb.isClosedOrTerminated())
    				.map(ProjectBase::getProjObjKey)
    				.collect(Collectors.toList());
    	}
    	boolean isProjObjKeysEmpty = projObjKeys.isEmpty();

    	/**
    	 * source that worksheet
    	 */
    	List<Integer> worksheetKeys = new ArrayList<Integer>();
    	// Worksheets follow the same pattern as projects: explicit keys when given, otherwise
    	// those viewable by supervisors or manageable by worksheet managers.
    	boolean queryAllWorksheets = sourceWorksheet && worksheetKey.isBlank();
    	// specify worksheets
    	if (sourceWorksheet && !worksheetKey.isBlank()) {
    		worksheetKeys = Arrays.stream(worksheetKey.split(","))
	                		.map(Integer::parseInt)
	                		.collect(Collectors.toList());
    	}
    	// all worksheets
    	if (queryAllWorksheets) {
    		List<WorkSheetBase> workSheetsByUser = new ArrayList<WorkSheetBase>();
    		if (user.isSuperUser() || user.isOrgSupervisor()) {
    			// super user or org supervisor
    			workSheetsByUser = workSheetIF.getViewableWorkSheetssByUser(company.getCompanyKey(), user);
    		} else if (user.isUserAsWorkSheetManager()) {
    			// managed worksheets only
    			workSheetsByUser = workSheetIF.getManageableWorkSheetsByUser(company.getCompanyKey(), user);
    		}
    		// Disabled worksheets are dropped only in the all-worksheets case; explicitly given
    		// keys are used as they are.
    		worksheetKeys = workSheetsByUser.stream()
    				.filter(ws -> ws.isWorkSheetEnabledFlag())
    				.map(WorkSheetBase::getWorkSheetObjKey).collect(Collectors.toList());
    	}
    	boolean isWorksheetKeysEmpty = worksheetKeys.isEmpty();
    	
    	/*
		 * List of process instance keys with source type project
		 */
    	List<Map<Integer, Integer>> processInstanceKeyMapOfProject = sourceTypeToProcessInstanceKeyMapToOriginatorType
				.getOrDefault(1, new LinkedList<Map<Integer, Integer>>());
		// Source types missing from the mapping default to empty lists, and each derived list's
		// empty flag later disables the matching report branch.
		List<Integer> processInstanceKeyOfProject = generateProcessInstanceKeyListOfObjType(processInstanceKeyMapOfProject, 
				1, 1);
		boolean isProcessInstanceKeyOfProjectEmpty = processInstanceKeyOfProject.isEmpty();
		
		/*
		 * List of process instance keys with source type task and object type task
		 */
		List<Map<Integer, Integer>> processInstanceKeyOfTask = sourceTypeToProcessInstanceKeyMapToOriginatorType
				.getOrDefault(3, new LinkedList<Map<Integer, Integer>>());
		List<Integer> processInstanceKeyOfTaskForOldVersion = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfTask, 
				3, 3);
		boolean isProcessInstanceKeyOfTaskForOldVersionEmpty = processInstanceKeyOfTaskForOldVersion.isEmpty();
		
		/*
		 * List of process instance keys with source type document and object type document
		 */
		List<Map<Integer, Integer>> processInstanceKeyOfDoc = sourceTypeToProcessInstanceKeyMapToOriginatorType
				.getOrDefault(6, new LinkedList<Map<Integer, Integer>>());
		List<Integer> processInstanceKeyOfDocForOldVersion = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfDoc, 
				6, 6);
		boolean isProcessInstanceKeyOfDocForOldVersionEmpty = processInstanceKeyOfDocForOldVersion.isEmpty();
		
		/*
		 * List of process instance keys with source type issue, split by object type
		 */
		List<Map<Integer, Integer>> processInstanceKeyOfIssue = sourceTypeToProcessInstanceKeyMapToOriginatorType
				.getOrDefault(10, new LinkedList<Map<Integer, Integer>>());
		// The source type 10 bucket is split by object type 3, 6 and 24, plus the -1, -1 call
		// whose list, processInstanceKeyOfOthers, feeds the plain issue reports.
		List<Integer> processInstanceKeyOfTaskForNewVersion = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfIssue, 
				10, 3);
		List<Integer> processInstanceKeyOfDocForNewVersion = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfIssue, 
				10, 6);
		List<Integer> processInstanceKeyOfDocDelivery = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfIssue, 
				10, 24);
		List<Integer> processInstanceKeyOfOthers = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfIssue, 
				-1, -1);
		boolean isProcessInstanceKeyOfTaskForNewVersionEmpty = processInstanceKeyOfTaskForNewVersion.isEmpty();
		boolean isProcessInstanceKeyOfDocForNewVersionEmpty = processInstanceKeyOfDocForNewVersion.isEmpty();
		boolean isProcessInstanceKeyOfDocDeliveryEmpty = processInstanceKeyOfDocDelivery.isEmpty();
		boolean isProcessInstanceKeyOfOthersEmpty = processInstanceKeyOfOthers.isEmpty();
		
		/*
		 * module check
		 */
		boolean validModuleForTypeProject = company.hasPMModule() || company.hasAMModule();
		boolean validModuleForTypeTask = company.hasWorkflowModule() && company.hasPMModule();
		boolean validModuleForTypeDoc = company.hasWorkflowModule() && (company.hasPMModule() || company.hasAMModule() || company.hasDMModule());
		boolean validModuleForTypeDocDelivery = company.hasDocDeliveryModule() && company.isDocDeliveryProcessSupported();
		boolean validModuleForTypeIssue = company.hasWorkflowModule() && (company.hasPMModule() || company.hasAMModule() || company.hasWMModule());
		boolean validModuleForSourceProject = company.hasPMModule() || company.hasAMModule();
		boolean validModuleForSourceWorksheet = company.hasWMModule()  && company.hasWorkflowModule();
		boolean validModuleForSourceDoc = company.hasDMModule()  && company.hasWorkflowModule();
		boolean validModuleForSourceDocDelivery = company.isDocDeliveryProcessSupported();
		
		/*
		 * user authority check
		 * internal user and Super User, Org Supervisor or the matching manager/admin
		 */
		boolean validUserForSourceProject = user.isInternal() &&
				(user.isSuperUser() || user.isOrgSupervisor() || user.isUserAsProjManager());
		// Every source needs an internal user who is a super user, an org supervisor or the
		// matching manager or admin; each branch below ANDs one of these with the module and type
		// checks.
		boolean validUserForSourceWorksheet = user.isInternal() &&
				(user.isSuperUser() || user.isOrgSupervisor() || user.isUserAsWorkSheetManager());
		boolean validUserForSourceDoc = user.isInternal() &&
				(user.isSuperUser() || user.isOrgSupervisor() || user.isDocAdmin());
		boolean validUserForSourceDocDelivery = user.isInternal() &&
				(user.isSuperUser() || user.isOrgSupervisor() || user.isDocDeliveryAdmin());
		
		// totalCount sums the entries in every source bucket and is only logged.
		int totalCount = sourceTypeToProcessInstanceKeyMapToOriginatorType.values().stream().mapToInt(List::size).sum();
		long preProcessEnd = System.currentTimeMillis();
		LOGGER.info("generateTaskFlowReport pre-process {} items with {} ms", totalCount, (preProcessEnd - preProcessStart));

		long queryForSourceStart = System.currentTimeMillis();
		// The per-source counters only feed the log lines and add up the sizes of the key lists
		// handed to the helpers.
		int processInstanceKeyOfProjSize = 0;
		// Source: Project
		if ( !isProjObjKeysEmpty && validModuleForSourceProject && validUserForSourceProject) {
			// Type: Project
			if ( validModuleForTypeProject && (typeProject && !isProcessInstanceKeyOfProjectEmpty)) {
				// Project-type reports go through a separate helper that takes no issue-type list;
				// all other types use the issue helper with a TaskFlowLogSourceType and an object
				// type.
				resultMap.putAll(generateTaskFlowReportMapForProjectByType(
						companyKey, 
						1,
						projObjKeys, 
						processInstanceKeyOfProject));
				// This adds the number of projects, not instance keys as the other types do.
				processInstanceKeyOfProjSize += projObjKeys.size();
			}
			// Type: Task
			if ( validModuleForTypeTask && (typeTask && !isProcessInstanceKeyOfTaskForNewVersionEmpty) ) {
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.TASK_WITH_ISSUE,
						3,
						projObjKeys,
						processInstanceKeyOfTaskForNewVersion,
						issueTypeKeysOfProcess));
				processInstanceKeyOfProjSize += processInstanceKeyOfTaskForNewVersion.size();
			}
			// Type: Doc
			if ( validModuleForTypeDoc && (typeDoc && !isProcessInstanceKeyOfDocForNewVersionEmpty) ) {
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.DOC_WITH_ISSUE,
						6,
						projObjKeys,
						processInstanceKeyOfDocForNewVersion,
						issueTypeKeysOfProcess));
				processInstanceKeyOfProjSize += processInstanceKeyOfDocForNewVersion.size();
			}
			// Type: DocDelivery
			if ( validModuleForTypeDocDelivery ) {
	    		// Type: DocDelivery In
				if ( typeDocDeliveryIn && !isProcessInstanceKeyOfDocDeliveryEmpty ) {
					// In and out both pass the same doc-delivery key list with object type 24;
					// only the TaskFlowLogSourceType constant tells the two apart.
					resultMap.putAll(generateTaskFlowReportMapForIssueByType(
							companyKey, 
							TaskFlowLogSourceType.DOC_DELIVERY_IN_FROM_PROJ,
							24,
							projObjKeys,
							processInstanceKeyOfDocDelivery,
							issueTypeKeysOfProcess));
					processInstanceKeyOfProjSize += processInstanceKeyOfDocDelivery.size();
				}
	    		// Type: DocDelivery Out
				if ( typeDocDeliveryOut && !isProcessInstanceKeyOfDocDeliveryEmpty ) {
					resultMap.putAll(generateTaskFlowReportMapForIssueByType(
							companyKey, 
							TaskFlowLogSourceType.DOC_DELIVERY_OUT_FROM_PROJ,
							24,
							projObjKeys, 
							processInstanceKeyOfDocDelivery,
							issueTypeKeysOfProcess));
					processInstanceKeyOfProjSize += processInstanceKeyOfDocDelivery.size();
				}
			}
			// Type: Issue
			List<Integer> processInstanceKeyOfOthersForProj = this.filterProcessInstanceKeyOfOthersForProj(company, user, processInstanceKeyOfOthers, start);
			// The narrowed list is both the gate and the input here, so a user whose roles and
			// orgs match none of the issue instances gets no issue report under projects even when
			// instances exist.
			if ( validModuleForTypeIssue && (typeIssue && !processInstanceKeyOfOthersForProj.isEmpty() ) ) {
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.ISSUE_FROM_PROJECT,
						10,
						projObjKeys, 
						processInstanceKeyOfOthersForProj,
						issueTypeKeysOfProcess));
				processInstanceKeyOfProjSize += processInstanceKeyOfOthersForProj.size();
			}
		}
		
		long queryForSourceEnd = System.currentTimeMillis();
		LOGGER.info("generateTaskFlowReport query for source project : {} items with {} ms", processInstanceKeyOfProjSize, (queryForSourceEnd - queryForSourceStart));
		queryForSourceStart = System.currentTimeMillis();
		
		// Source: Worksheet
		int processInstanceKeyOfWorksheetSize = 0;
		// The worksheet source only produces issue reports, and it passes the full
		// processInstanceKeyOfOthers list without the role and org narrowing used for projects.
		if ( !isWorksheetKeysEmpty && validModuleForSourceWorksheet && validUserForSourceWorksheet ) {
			// Type: Issue
			if ( validModuleForTypeIssue && typeIssue && !isProcessInstanceKeyOfOthersEmpty ) {
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.ISSUE_FROM_WORKSHEET_APP,
						10,
						worksheetKeys,
						processInstanceKeyOfOthers, 
						issueTypeKeysOfProcess));
				processInstanceKeyOfWorksheetSize += processInstanceKeyOfOthers.size();
			}
		}

		queryForSourceEnd = System.currentTimeMillis();
		LOGGER.info("generateTaskFlowReport query for source worksheet : {} items with {} ms", processInstanceKeyOfWorksheetSize, (queryForSourceEnd - queryForSourceStart));
		queryForSourceStart = System.currentTimeMillis();
		
		// Source: Doc
		int processInstanceKeyOfDocSize = 0;
		// The doc center source needs both the doc source flag and the doc type flag; it reuses
		// the source-10 doc keys and projObjKeys, which are empty unless the project source was
		// on.
		if ( sourceDoc && typeDoc && validModuleForSourceDoc && validUserForSourceDoc  && !isProcessInstanceKeyOfDocForNewVersionEmpty) {
			resultMap.putAll(generateTaskFlowReportMapForIssueByType(
					companyKey, 
					TaskFlowLogSourceType.DOC_FROM_DOC_CENTER_WITH_ISSUE,
					6,
					projObjKeys,
					processInstanceKeyOfDocForNewVersion, 
					issueTypeKeysOfProcess));
			processInstanceKeyOfDocSize += processInstanceKeyOfDocForNewVersion.size();
		}

		queryForSourceEnd = System.currentTimeMillis();
		LOGGER.info("generateTaskFlowReport query for source doc : {} items with {} ms", processInstanceKeyOfDocSize, (queryForSourceEnd - queryForSourceStart));
		queryForSourceStart = System.currentTimeMillis();
		
		// Source: DocDelivery
		if ( sourceDocDelivery && validModuleForSourceDocDelivery && validUserForSourceDocDelivery && !isProcessInstanceKeyOfDocDeliveryEmpty) {
			// Type: DocDelivery In
			if ( typeDocDeliveryIn  ) {
				// Doc delivery center reports need both the source flag and each direction's type
				// flag; with in and out both requested, the same keys are queried twice under
				// different source types.
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.DOC_DELIVERY_IN_FROM_DOC_DELIVERY_CENTER,
						24,
						projObjKeys,
						processInstanceKeyOfDocDelivery, 
						issueTypeKeysOfProcess));
			}
    		// Type: DocDelivery Out
			if ( typeDocDeliveryOut ) {
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.DOC_DELIVERY_OUT_FROM_DOC_DELIVERY_CENTER,
						24,
						projObjKeys,
						processInstanceKeyOfDocDelivery, 
						issueTypeKeysOfProcess));
			}
		}
		
		queryForSourceEnd = System.currentTimeMillis();
		// The logged count is the size of the doc-delivery key list whether or not those branches
		// ran.
		LOGGER.info("generateTaskFlowReport query for source docDelivery : {} items with {} ms", processInstanceKeyOfDocDelivery.size(),(queryForSourceEnd - queryForSourceStart));
		// Total time runs from preProcessStart, so it includes the pre-processing and every source
		// query.
		LOGGER.info("==========  end of generateTaskFlowReport  ========== total time is {} ms", (queryForSourceEnd - preProcessStart));
		return resultMap;
	}

	/**
	 * Filter the process instance key of issues under the project.
	 */
	private List<Integer> filterProcessInstanceKeyOfOthersForProj(
				Company company,
				User user,
				List<Integer> processInstanceKeyOfOthers,
				String start) throws ServerException {
		long filterProcessInstanceKeyOfOthersForProjStart = System.currentTimeMillis();
		List<Issue> resultList = new ArrayList<Issue>();
		StringBuilder extraWhere = new StringBuilder();
		// latest is the day count since start as a string, "-1" when start is empty or
		// unparseable, and it is passed to every issue query below.
		String latest = calculateDaysFromStart(start);
		// The IN clause comes first so that the visibility and org conditions added later can be
		// appended after it with AND.
		extraWhere.append(dbUtil.generateInClauseForIntegerList(processInstanceKeyOfOthers, "isu.process_instance_key", " "));
		// user is super admin or mars admin
		if (user.hasRole("super_user") || user.hasRole("mars_admin")) {
			long filterProcessInstanceKeyOfOthersForProjEnd = System.currentTimeMillis();
			LOGGER.info("Filtered processInstanceKeyOfOthers for ROLE_SUPER_USER or ROLE_MARS_ADMIN in {} ms", (filterProcessInstanceKeyOfOthersForProjEnd - filterProcessInstanceKeyOfOthersForProjStart));
			return processInstanceKeyOfOthers;		//no filtering
		} else {
			// Users who are not org supervisors and direct no external orgs are limited to the
			// issues getAllIssuesByUser returns; trim is called on getExtDirectedOrgList, so it
			// must not be null.
			if (!user.isOrgSupervisor() && user.getExtDirectedOrgList().trim().isEmpty()) {
				// get all issue data of project by user
				resultList = getAllIssuesByUser(company, user, extraWhere.toString(), null, latest);
			// user is org supervisor or directs external orgs
			} else {
				// get child org of company
				OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);  
				// Manageable org keys come from the company OBS tree; the user's own issues are
				// fetched either way, and only a non-empty org set adds a second query that
				// excludes visibility 'C' and matches any of the three org columns against those
				// keys.
				Set<Integer> allChildOrgKeyList = getUserCanManageOrgKeys(user, obsRoot);
				// get all issue data of project by user
				resultList = getAllIssuesByUser(company, user, extraWhere.toString(), null, latest);
				// has child org
				if (!allChildOrgKeyList.isEmpty()) {
					// Does not include confidential
					extraWhere.append(" AND isu.visibility <> 'C' \n");
					// has org key
					extraWhere.append(
							String.format(
									" AND (ouorg.org_obj_key IN (%1$s) OR muorg.org_obj_key IN (%1$s) OR aouorg.org_obj_key IN (%1$s)) \n",
									CtuUtil.joinTokens(allChildOrgKeyList, ",")));
					// get all data that contain org key of all child org
					resultList.addAll(MarsDao.findIssuesByCompany(company.getCompanyKey(), new Literal( extraWhere.toString()), latest));
				}
			}
			// get the process instance key from result list
			Set<Integer> processInstanceKeyOfOthersSet = new HashSet<>(processInstanceKeyOfOthers);
			// Issues from both queries are reduced to their process instance keys and kept only
			// when they are in the input, so an instance found by both queries appears twice; for
			// example input [5, 7] with issue 5 returned by both gives [5, 5].
			List<Integer> resultsAfterFilter = resultList.stream()
					.map(Issue::getProcessInstanceKey)
					.filter(processInstanceKeyOfOthersSet::contains)
					.collect(Collectors.toList());
			long filterProcessInstanceKeyOfOthersForProjEnd = System.currentTimeMillis();
			LOGGER.info("Filtered processInstanceKeyOfOthers from {} to {} items in {} ms", processInstanceKeyOfOthers.size(), resultsAfterFilter.size(), (filterProcessInstanceKeyOfOthersForProjEnd - filterProcessInstanceKeyOfOthersForProjStart));
			return resultsAfterFilter;
		}
	}

	/**
	 * Calculate the number of days between the given start date (YYYY-MM-DD) and the current date.
	 * @param start a date string in ISO format (YYYY-MM-DD)
	 * @return number of days as String, or "-1" on null/empty or parse error
	 */
	private String calculateDaysFromStart(String start) {
	    if (start == null || start.isEmpty()) {
	        return "-1";
	    }
	    try {
	        // ISO_LOCAL_DATE needs the full year-month-day form, and LocalDate.now uses the system
	        // default zone; a start 30 days back gives "30", and a future start gives a negative
	        // count.
	        LocalDate startDate = LocalDate.parse(start, DateTimeFormatter.ISO_LOCAL_DATE);
	        // Current date (system default time zone)
	        LocalDate currentDate = LocalDate.now();
	        // Calculate days between
	        long daysCount = ChronoUnit.DAYS.between(startDate, currentDate);
	        return String.valueOf(daysCount);
	    } catch (Exception e) {
	        // Any exception here, including a DateTimeParseException from a bad start string, is
	        // logged and turned into "-1" instead of being thrown.
	        LOGGER.error("calculateDaysFromStart error", e);
	        return "-1";
	    }
	}

}
