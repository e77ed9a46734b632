/*
 * Implements the Mars issue service. It finds the issues that can be linked to a given issue,
 * removes those already linked, of inactive types or hidden by their parent's access list, and
 * pairs each result with an authorizer that decides whether it can be selected. It also passes
 * report and process-record queries through to MarsDao and blanks owner and manager keys that the
 * issue type does not activate. Signature images and annotation JSON are stored in the company
 * signature directory under content-hash names, and report title placeholder maps are built from
 * form settings. getRelatableIssues depends on queryRelatableIssues filling its two output lists
 * in step.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueBean;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * MarsIF 服務實作。
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {
	/**
	 * Used by the file-storage methods, which log a failure and then return an empty string
	 * instead of throwing.
	 */
	static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

	@Autowired
	private Application _app;

	/**
	 * Used only to check task access lists when the root object type is 1.
	 */
	@Autowired
	private TaskDaoIF TaskDao;

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private UserIF userIF;

	@Autowired
	private TaskFlowIF taskFlowIF;

	@Autowired
	ProjectIF projectIF;

	@Autowired
	private ObjIF objIF;

	@Autowired
	private CompanyIF companyIF;

	/**
	 * Source of issues, issue types, relatable candidates, reports and process records.
	 */
	@Autowired
	private MarsDaoIF  MarsDao;

	@Autowired
	WorkSheetIF workSheetIF;

	/**
	 * Loads the parent master-data records that gate access when the root object type is 21.
	 */
	@Autowired
	private MasterDataDaoIF masterDataDaoIF;

	/**
	 * Appends every issue in the same root whose type is in this issue type's related list to
	 * output, and one authorizer per issue to authorizers in the same order, so index i of both
	 * lists describes the same issue. Neither list is cleared first.
	 */
	@Override
	public void queryRelatableIssues(Company company, User user, int issueObjKey,
			List<Issue> output, List<MarsIssueAuthorizer> authorizers) throws ServerException {
		Issue issue = MarsDao.loadIssue(issueObjKey);

		// The root type chooses the issue loader and the kind of authorizer. project stays null if
		// neither lookup succeeds.
		int rootObjType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
		Project project=null;

		try {
			project = projectIF.getProject(company, issue.getRootObjKey());
		}catch (Exception e) {
			// The root may not be a project.
		}
		// For type 21 the issue is reloaded through the work-sheet loader and project becomes the
		// work sheet, so the instanceof test below builds WorkSheetIssueAuthorizer instances.
		if(rootObjType==21) {
			issue = MarsDao.loadWorkSheetIssue(issueObjKey);
			try {
				project =workSheetIF.getWorkSheet(company, issue.getRootObjKey());
			}catch (Exception e) {
				// The root may not be a work sheet.
			}
		}

		IssueType issueType = MarsDao.loadIssueType(issue.getIssueTypeKey());

		// Related types are stored as strings. An unparsable entry maps to 0 and is dropped along
		// with zero and negative keys; for example ["3","x","0","7"] yields {3,7}.
		Set<Integer> issueTypeKeys = issueType.getRelatedIssueTypeList().stream()
				.map(keyStr -> {
					try { return Integer.parseInt(keyStr); } catch(Exception e){ return 0; }
				})
				.filter(key -> key > 0)
				.collect(Collectors.toSet());

		// The issue itself is filtered out so it is never offered as related to itself. The
		// boolean tells the DAO whether the root is type 21.
		List<Issue> issues = MarsDao.findIssuesByIssueTypeKeys(company.getCompanyKey(), issue.getRootObjKey(), issueTypeKeys,rootObjType==21).stream()
				.filter(i -> i.getIssueObjKey() != issueObjKey)
				.collect(Collectors.toList());

		output.addAll(issues);

		Set<Integer> issueObjKeys = issues.stream().map(Issue::getIssueObjKey)
				.collect(Collectors.toSet());

		// Owners are fetched once for all candidate keys. computeIfAbsent inserts an empty list
		// for any issue missing from the map, so every authorizer receives a list.
		var todoOwners = this.taskFlowIF.getTodoOwnersByObjKeys(company.getCompanyKey(), issueObjKeys,10);
		// One OBS tree is loaded and shared by every authorizer built below.
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(),user.getOrgType(),_app.isLdapSupport());

		for(int i=0;i<issues.size();i++) {
			Issue issueItem = issues.get(i);
			var issueToDoOwners = todoOwners.computeIfAbsent(issueItem.getIssueObjKey(), k -> new ArrayList<>());
			MarsIssueAuthorizer issueAuthorizer = project instanceof  WorkSheet ? WorkSheetIssueAuthorizer.getInstance(issueItem,user,obsRoot,(WorkSheet) project, issueToDoOwners, this, companyIF) : MarsIssueAuthorizer.getInstance(issueItem, user, obsRoot,project, issueToDoOwners, this, companyIF);
			authorizers.add(issueAuthorizer);
		}
	}

	/**
	 * Copies the DAO result into a HashSet for membership tests, so duplicate keys collapse.
	 */
	@Override
	public Set<Integer> queryActiveIssueTypesByRoot(int companyKey, int rootObjKey) {
		return new HashSet<>(MarsDao.queryActiveIssueTypesByRoot(companyKey, rootObjKey));
	}

	/**
	 * Builds the list shown for linking. It starts from queryRelatableIssues, removes issues
	 * already related in either direction and those whose type is inactive in the root, then
	 * applies the parent's access list. queryResult receives every remaining bean, but selectable
	 * receives only the keys whose authorizer allows viewing, so a listed issue can still be
	 * unselectable.
	 */
	@Override
	public void getRelatableIssues(int companyKey, int userKey, int issueObjKey,
			List<IssueBean> queryResult, List<Integer> selectable) throws ServerException {
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		Issue issue = getIssue(issueObjKey);

		List<Issue> allIssues = new ArrayList<Issue>();
		List<MarsIssueAuthorizer> authorizers = new ArrayList<MarsIssueAuthorizer>();

		queryRelatableIssues(company, user, issueObjKey, allIssues, authorizers);

		Set<Integer> relatedObjKeys = getRelatedIssues(company, user, issueObjKey, true)
				.stream().map(RelatedIssue::getIssueObjKey).collect(Collectors.toSet());

		Set<Integer> reverseRelatedObjKeys = getReverseRelatedIssues(company, user, issueObjKey, true)
				.stream().map(RelatedIssue::getIssueObjKey).collect(Collectors.toSet());

		// A candidate of type 4 is dropped when the active set is {3,7}.
		Set<Integer> activeIssueTypeKeys = queryActiveIssueTypesByRoot(companyKey, issue.getRootObjKey());

		List<IssueBean> issues = allIssues.stream()
				.filter(i -> !relatedObjKeys.contains(i.getIssueObjKey()))
				.filter(i -> !reverseRelatedObjKeys.contains(i.getIssueObjKey()))
				.filter(i -> activeIssueTypeKeys.contains(i.getIssueTypeKey()))
				.map(Issue::getIssueBean)
				.collect(Collectors.toList());

		int rootObjType = objIF.getObjType(companyKey, issue.getRootObjKey());

		// For type 21 roots, each issue's parent is a master-data record. Super users, and team
		// members whose role can manage, bypass that record's access list.
		if (rootObjType == 21){
			WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
			UserProjRole userProjRole = workSheet.getWorkSheetTeam().getUserProjRole(user.getUserKey());
			boolean userCanManage =  user.isSuperUser() || (userProjRole != null && userProjRole.canManage());

			Set<Integer> parentObjKeys = issues.stream().map(IssueBean::getParentObjKey)
					.collect(Collectors.toSet());

			// If two records share a key the first one is kept, so toMap does not throw on
			// duplicates.
			Map<Integer, MasterDataBase> masterData =
					masterDataDaoIF.loadWorkSheetMasterDataByMasterDataObjKeys(companyKey, issue.getRootObjKey(), parentObjKeys).stream()
							.collect(Collectors.toMap(MasterDataBase::getMasterDataObjKey, m -> m, (m1, m2) -> m1));

			issues = issues.stream().filter(i -> {
				if (masterData.containsKey(i.getParentObjKey())) {
					MasterDataBase m = masterData.get(i.getParentObjKey());
					return m.inAccessList(user) || userCanManage;
				}
				// An issue whose parent is not among the loaded records is kept.
				return true;
			}).collect(Collectors.toList());

		} else if (rootObjType == 1 && !issues.isEmpty()) {
			// The non-empty guard on this branch keeps the IN list from being empty. Parents 12
			// and 15 produce "AND t.task_obj_key IN (12,15)".
			String whereSQL = "AND t.task_obj_key IN (" +
					issues.stream().map(IssueBean::getParentObjKey)
							.map(String::valueOf)
							.collect(Collectors.joining(",")) +
					")";

			Map<Integer, TaskBase> tasks =
					TaskDao.findTasks(issue.getRootObjKey(), null, new Literal(whereSQL)).stream()
							.collect(Collectors.toMap(TaskBase::getTaskObjKey, t -> t, (t1, t2) -> t1));

			// Only the task's access list counts here; unlike the type-21 branch there is no
			// manage override. Issues with no matching task are kept.
			issues = issues.stream().filter(i -> {
				if (tasks.containsKey(i.getParentObjKey())) {
					TaskBase t = tasks.get(i.getParentObjKey());
					return t.inAccessList(user);
				}
				return true;
			}).collect(Collectors.toList());
		}

		// Authorizers follow the order of allIssues, while issues has been filtered.
		Map<Integer, MarsIssueAuthorizer> authorizerMap = new HashMap<>();
		// The map is built from the unfiltered lists because authorizers is index-aligned with
		// allIssues. Every key in issues comes from allIssues, so the lookup below finds its
		// authorizer.
		for (int i = 0; i < allIssues.size(); i++) {
			authorizerMap.put(allIssues.get(i).getIssueObjKey(), authorizers.get(i));
		}

		for (int i = 0; i < issues.size(); i++) {
			if (authorizerMap.get(issues.get(i).getIssueObjKey()).canView()) {
				selectable.add(issues.get(i).getIssueObjKey());
			}
		}

		queryResult.addAll(issues);
	}

	@Override
	public List<IssueType> getRelatableIssueTypes(int companyKey, int issueObjKey) {
		// Parses related types the same way as queryRelatableIssues, keeps only those active in
		// the issue's root, and resolves the remaining keys to IssueType objects through
		// getIssueTypes.
		Issue issue = getIssue(issueObjKey);
		IssueType issueType = getIssueType(issue.getIssueTypeKey());

		Set<Integer> activeIssueTypeKeys = queryActiveIssueTypesByRoot(companyKey, issue.getRootObjKey());

		Set<Integer> relatedIssueTypes = issueType.getRelatedIssueTypeList().stream()
				.map(keyStr -> {
					try { return Integer.parseInt(keyStr); } catch(Exception e){ return 0; }
				})
				.filter(key -> key > 0)
				.filter(activeIssueTypeKeys::contains)
				.collect(Collectors.toSet());

		return getIssueTypes(companyKey, relatedIssueTypes);
	}

	/**
	 * This and the following record and originator queries delegate straight to MarsDao with
	 * unchanged arguments.
	 */
	@Override
	public List<Issue> getDocDeliveryProcessRecordList(int companyKey, int docDeliveryKey, String deliveryType){
		return MarsDao.getDocDeliveryProcessRecordList(companyKey,docDeliveryKey,deliveryType);
	}

	@Override
	public List<Issue> getProjDocProcessRecordList(int companyKey,Set<Integer> docObjKey , int projObjKey){
		return MarsDao.getProjDocProcessRecordList(companyKey,docObjKey,projObjKey);
	}
	@Override
	public List<Issue> getTaskProcessRecordList(int companyKey,int projObjKey,int taskObjKey){
		return MarsDao.getTaskProcessRecordList(companyKey,projObjKey,taskObjKey);
	}

	@Override
	public List<Issue> findAllIssueWithOriginator(int companyKey,int originatorKey, int originatorType){
		return MarsDao.findAllIssueWithOriginator(companyKey,originatorKey,originatorType);
	}

	@Override
	public List<MarsReport> loadAllMarsReports(int companyKey, int userKey) {
		// Concatenates the user's reports of types 5, 6 and 7 in that order. Nothing is
		// deduplicated.
		var marsReportList =  new ArrayList<MarsReport>();

		var m00CustomizeReport = MarsDao.loadMarsReportsByReportType(companyKey, userKey, 5);
		var issueTimeSheetReport = MarsDao.loadMarsReportsByReportType(companyKey, userKey, 6);
		var humanResourceTimeSheetReport = MarsDao.loadMarsReportsByReportType(companyKey, userKey, 7);

		marsReportList.addAll(m00CustomizeReport);
		marsReportList.addAll(issueTimeSheetReport);
		marsReportList.addAll(humanResourceTimeSheetReport);

		return marsReportList;
	}

	@Override
	@Transactional
	public void batchUpdateMarsReport(int companyKey, int userKey, int targetUserKey, List<Integer> reportKeysForUpdateMarsReport) {
		MarsDao.batchUpdateMarsReport(companyKey, userKey, targetUserKey, reportKeysForUpdateMarsReport);
	}

	/**
	 * Sets the owner key to 0 when the issue type's BIA order has no entry with reference number
	 * 6003, and the manager key to 0 when it has none with 6004. Form data is checked under both
	 * the camelCase and snake_case names, JSON only under camelCase. Existing keys are overwritten
	 * and absent ones are never added. Any exception, such as a missing module, is swallowed and
	 * may leave the inputs partly updated.
	 */
	@Override
	public void removeOwnerKeyOrManagerKeyIfNotActivated(Company company, int issueTypeKey, Map<String, Object> formDataMap, JSONObject issueData) {
		// Ignore error
		try {
			var marsModule = getMarsModule(company);
			var marsBia = marsModule.getMarsBia();
			var biaList = marsBia.getDetailBiaOrder(issueTypeKey);
			var isOwnerActivated = biaList.stream().anyMatch(m -> m.getBiaRefNo() == 6003);
			var isManagerActivated = biaList.stream().anyMatch(m -> m.getBiaRefNo() == 6004);

			var ownerKeyStr = "ownerKey";
			var managerKeyStr = "managerKey";

			var owner_key = "owner_key";
			var manager_key = "manager_key";

			var userKeyForDNE = 0;
			if (formDataMap != null) {
				if (formDataMap.containsKey(ownerKeyStr) && !isOwnerActivated) {
					formDataMap.put(ownerKeyStr, userKeyForDNE);
				}
				if (formDataMap.containsKey(owner_key) && !isOwnerActivated) {
					formDataMap.put(owner_key, userKeyForDNE);
				}
				if (formDataMap.containsKey(managerKeyStr) && !isManagerActivated) {
					formDataMap.put(managerKeyStr, userKeyForDNE);
				}
				if (formDataMap.containsKey(manager_key) && !isManagerActivated) {
					formDataMap.put(manager_key, userKeyForDNE);
				}
			}
			if (issueData != null) {
				if (issueData.has(ownerKeyStr) && !isOwnerActivated) {
					issueData.put(ownerKeyStr, userKeyForDNE);
				}
				if (issueData.has(managerKeyStr) && !isManagerActivated) {
					issueData.put(managerKeyStr, userKeyForDNE);
				}
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public String preprocessSignatureFile(Company company, String signatureRecordFile) {
		// Only a whole string that is a PNG data URL matches. Anything else falls through to the
		// log line and returns an empty string.
		Pattern pattern = Pattern.compile("data:image/png;base64,(.+)");
		Matcher matcher = pattern.matcher(signatureRecordFile);

		if (matcher.matches()) {
			String base64 = matcher.group(1);

			if (base64.isEmpty()) {
				return "";
			}

			// This decode sits outside the try, so malformed Base64 propagates as
			// IllegalArgumentException instead of returning an empty string.
			byte[] decodedBytes = Base64.getDecoder().decode(base64);

			// Compress the image and name it by its SHA-1 hash.
			try {
				// The name is the SHA-1 of the compressed bytes rather than the raw upload, so
				// identical compressed output maps to one file.
				byte[] compressedBytes = compressPNGImageData(new ByteArrayInputStream(decodedBytes));
				MessageDigest digest = MessageDigest.getInstance("SHA-1");
				byte[] rawHash = digest.digest(compressedBytes);
				Formatter formatter = new Formatter();

				// Each byte becomes two lowercase hex digits, for example 0x0a gives "0a" and -1
				// gives "ff", which makes a 40-character name.
				for (byte b : rawHash) {
					formatter.format("%02x", b);
				}

				String hash = formatter.toString();

				// Write the image to storage.
				String companySignatureRecordDir = companyIF.getCompanySignatureRecordDir(company);
				Path tempFilePath = Paths.get(companySignatureRecordDir, String.format("%s.png", hash));

				// The name is derived from the content, so an existing file is treated as
				// identical and left untouched.
				if (!Files.exists(tempFilePath)) {
					// File not exist.
					Files.write(tempFilePath, compressedBytes);
				}

				return hash;
			} catch (Exception ex) {
				LOGGER.error("fail to write file", ex);
			}
		}

		LOGGER.error("No match found");
		return "";
	}

	/**
	 * Stores the annotation text as hash.json in the signature directory, where hash is the hex
	 * SHA-1 of its UTF-8 bytes. Returns an empty string for null or empty input or on any failure.
	 */
	@Override
	public String preprocessAnnotationFile(Company company, String annotationContent) {
		try {
			if (annotationContent == null || annotationContent.isEmpty()) {
				return "";
			}

			byte[] contentBytes = annotationContent.getBytes(StandardCharsets.UTF_8);
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] rawHash = digest.digest(contentBytes);
			Formatter formatter = new Formatter();

			for (byte b : rawHash) {
				formatter.format("%02x", b);
			}

			String hash = formatter.toString();

			// Write the file to storage.
			String annotationDir = companyIF.getCompanySignatureRecordDir(company);
			Path tempFilePath = Paths.get(annotationDir, String.format("%s.json", hash));

			// Unlike signatures, an existing file is compared byte for byte and rewritten whenever
			// its content differs.
			if (!Files.exists(tempFilePath) || !Arrays.equals(Files.readAllBytes(tempFilePath), contentBytes)) {
				// File not exist or content is different.
				Files.write(tempFilePath, contentBytes);
			}

			return hash;
		} catch (Exception ex) {
			LOGGER.error("fail to write annotation file", ex);
			return "";
		}
	}

	/**
	 * Trims the name, appends ".json" and resolves it against the normalized signature directory.
	 * Returns the file decoded as UTF-8, or an empty string if the name is blank, the file is
	 * missing or reading fails.
	 */
	@Override
	public String readAnnotationFile(Company company, String annotationFileName) {
		try {
			if (annotationFileName == null || annotationFileName.trim().isEmpty()) {
				return "";
			}

			String annotationDir = companyIF.getCompanySignatureRecordDir(company);
			Path dirPath = Paths.get(annotationDir).normalize();
			// normalize collapses "..", so the name "../x" resolves to a sibling x.json that fails
			// the startsWith check below.
			Path filePath = dirPath.resolve(String.format("%s.json", annotationFileName.trim())).normalize();

			// Only files inside the annotation directory may be read.
			if (!filePath.startsWith(dirPath) || !Files.exists(filePath)) {
				return "";
			}

			return new String(Files.readAllBytes(filePath), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			LOGGER.error("fail to read annotation file", ex);
			return "";
		}
	}

	/**
	 * Fills title placeholders for a customized report. related_issue_type_name is added only when
	 * the form's related_issue_type is above 0.
	 */
	@Override
	public Map<String, String> getCustomizeTitleMap(Company company, User user, FormSetting<?> fs) {
		Map<String, String> titleMap = new HashMap<>();

		titleMap.put("company_name", company.getCompanyName());

		StringBuilder reportName = new StringBuilder();
		// The report name is the localized label plus ":", followed by the form's report_name only
		// when report_key is at least 0.
		reportName.append(user.getResourceBundle().getString("wm.label.type_name")).append(":");
		if (fs.getInt("report_key", -1) >= 0) {
			reportName.append(fs.getHTMLValue("report_name"));
		}
		titleMap.put("report_name", reportName.toString());

		titleMap.put("user_name", user.getDisplayName());
		// The timestamp is formatted with the user's locale and the company's time zone. This map
		// uses the key nowDate, while the task-flow map below uses now_date.
		titleMap.put("nowDate", FormSetting.formatDateTime(FormSetting.now(), user.getLanguage().getLocale(), company.getTimeZone()));

		titleMap.put("issue_type_name", getIssueType(fs.getInt("issue_type", -1)).getIssueTypeName());

		int relatedIssueType = fs.getInt("related_issue_type", -1);
		if (relatedIssueType > 0) {
			titleMap.put("related_issue_type_name", getIssueType(relatedIssueType).getIssueTypeName());
		}

		return titleMap;
	}

	/**
	 * Builds the same kind of title map for task-flow reports and adds a query_range entry derived
	 * from the planned-start bounds.
	 */
	@Override
	public Map<String, String> getTaskFlowReportTitleMap(Company company, User user, FormSetting<?> fs) {
		Map<String, String> titleMap = new HashMap<>();

		titleMap.put("company_name", company.getCompanyName());

		StringBuilder reportName = new StringBuilder();
		CtuResourceBundle rb = user.getResourceBundle();
		reportName.append(rb.getString("wm.label.type_name")).append(":");
		if (fs.getInt("report_key", -1) >= 0) {
			reportName.append(fs.getHTMLValue("report_name"));
		}
		titleMap.put("report_name", reportName.toString());

		titleMap.put("user_name", user.getDisplayName());
		titleMap.put("now_date", FormSetting.formatDateTime(FormSetting.now(), user.getLanguage().getLocale(), company.getTimeZone()));

		StringBuilder reportQueryRange = new StringBuilder();
		String from = fs.getValue("issue_plan_start_0");
		String to = fs.getValue("issue_plan_start_1");

		// With both bounds present the range is "A~B". With only one, it is that bound substituted
		// into the matching localized from or to pattern. With neither, it is the localized none
		// label.
		if (!from.isBlank() && !to.isBlank()) {
			reportQueryRange.append(from).append("~").append(to);
		} else if (!from.isBlank()) {
			reportQueryRange.append(String.format(rb.getString("wm.label.query_range_from"), from));
		} else if (!to.isBlank()) {
			reportQueryRange.append(String.format(rb.getString("wm.label.query_range_to"), to));
		} else {
			reportQueryRange.append(rb.getString("wm.label.query_range_none"));
		}
		titleMap.put("query_range", reportQueryRange.toString());

		return titleMap;
	}
}
