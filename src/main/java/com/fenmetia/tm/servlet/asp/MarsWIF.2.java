package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.MarsMeetingAuthorizer;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SharedReportIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {
	private final Logger _cat = LoggerFactory.getLogger(getClass());

	@Autowired
	private VirtualSession session;

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private ProjectIF projectIF = null;
	
	@Autowired
	private MarsIF _marsIF = null;
	
	@Autowired
	private KnowledgeIF knowledgeIF = null;
	
	@Autowired
	private ResourceIF resourceIF = null;
	
	@Autowired
	private SharedReportIF _sharedReportIF = null;
	
	@Autowired
	private CompanyIF companyIF;

	public int getMarsIssuePath(WebContext cont){
		Domain domain = TMWMUtil.getDomain(cont);
		Integer issueObjKey = (Integer)session.getAttribute(cont, domain.getDomainID(), "MarsIssuePath");
		// Returns 0 when no issue path is cached for this domain.
		return (issueObjKey != null) ? issueObjKey : 0;
	}
	
	public void cacheMarsIssuePath(WebContext cont, int issueObjKey){
		Domain domain  = TMWMUtil.getDomain(cont);
		session.setAttribute(cont, domain.getDomainID(), "MarsIssuePath", issueObjKey);
	}
	
	public void removeMarsIssuePath(WebContext cont){
		Domain domain  = TMWMUtil.getDomain(cont);
		session.removeAttribute(cont, domain.getDomainID(), "MarsIssuePath");
	}
	
	/**
	 * Reading the path also re-caches it, which republishes the meeting into the template context
	 * and clears any instance path there. A read therefore has side effects on the context.
	 */
	public Meeting getMarsMeetingPath(WebContext cont){
		Domain domain = TMWMUtil.getDomain(cont);
		Meeting meeting = (Meeting)session.getAttribute(cont, domain.getDomainID(), "MarsMeetingPath");
		if (meeting != null){
			cacheMarsMeetingPath(cont, meeting);
		}
		
		return meeting;
	}
	
	/**
	 * The meeting path wins when both are somehow present; otherwise the instance path, which may
	 * be null, is returned.
	 */
	public Object getMarsMeetingOrInstancePath(WebContext cont){
		if (getMarsMeetingPath(cont) == null){
			return getMarsMeetingInstancePath(cont);
		}else{
			return getMarsMeetingPath(cont);
		}
	}
	
	public Meeting cacheMarsMeetingPath(WebContext cont, Meeting meeting){
		Domain domain = TMWMUtil.getDomain(cont);
		
		if (meeting == null){
			return null;
		}
		
		// The meeting path and the meeting instance path are kept mutually exclusive: caching one
		// removes the other from both the session and the template context.
		session.setAttribute(cont, domain.getDomainID(), "MarsMeetingPath", meeting);
		session.removeAttribute(cont, domain.getDomainID(), "MarsMeetingInstancePath");
		cont.put("MarsMeetingPath", meeting);
		cont.remove("MarsMeetingInstancePath");
		return meeting;
	}
	
	public Meeting cacheMarsMeetingPath(WebContext cont, int meetingObjKey) throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
		Meeting meeting = _marsIF.getMeeting(meetingObjKey, company);
		return cacheMarsMeetingPath(cont, meeting);
	}

	
	public MeetingInstance getMarsMeetingInstancePath(WebContext cont){
		Domain domain = TMWMUtil.getDomain(cont);
		MeetingInstance meetingInstance = (MeetingInstance)session.getAttribute(cont, domain.getDomainID(), "MarsMeetingInstancePath");
		if (meetingInstance != null){
			cacheMarsMeetingInstancePath(cont, meetingInstance);
		}
		
		return meetingInstance;
	}
	
	public MeetingInstance cacheMarsMeetingInstancePath(WebContext cont, MeetingInstance meetingInstance){
		User user = TMWMUtil.getUser(cont);
		Domain domain = TMWMUtil.getDomain(cont);

		if (meetingInstance == null){
			return null;
		}

		// Same exclusivity rule as cacheMarsMeetingPath; the authorizer is built for the current
		// user, so it is rebuilt on every cache call rather than stored in the session.
		session.setAttribute(cont, domain.getDomainID(), "MarsMeetingInstancePath", meetingInstance);
		session.removeAttribute(cont, domain.getDomainID(), "MarsMeetingPath");
		MarsMeetingAuthorizer marsMeetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
		cont.put("MarsMeetingInstancePath", meetingInstance);
		cont.put("marsMeetingAuthorizer", marsMeetingAuthorizer);
		cont.remove("MarsMeetingPath");
		return meetingInstance;
	}
	
	public MeetingInstance cacheMarsMeetingInstancePath(WebContext cont, int instanceID) throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
		MeetingInstance meetingInstance = _marsIF.getMeetingInstance(instanceID, company);
		return cacheMarsMeetingInstancePath(cont, meetingInstance);
	}
	
	/**
	 * Reloads the instance by its ID so the session copy reflects stored state; with nothing
	 * cached, it returns null and loads nothing.
	 */
	public MeetingInstance refreshMeetingInstancePath(WebContext cont) throws ServerException{
		MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
		if (meetingInstance != null){
			meetingInstance = cacheMarsMeetingInstancePath(cont, meetingInstance.getMeetingInstanceBase().getInstanceID());
		}
		
		return meetingInstance;
	}
	
	public Meeting refreshMeetingPath(WebContext cont) throws ServerException{
		Meeting meeting = getMarsMeetingPath(cont);
		if (meeting != null){
			meeting = cacheMarsMeetingPath(cont, meeting.getMeetingBase().getMeetingObjKey());
		}
		
		return meeting;
	}


	public void getIssues(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		ListSortInfo listSortInfo = SortUtil.makeSessionMarsIssueSortInfo(cont, session);
		
		List<Issue> issues = (List<Issue>)session.getAttribute(cont, company.getDomainId(), "DashboardIssues");
		// A sort request reuses the list kept in the session from the previous dashboard query and
		// only changes the sort column. Any other request rebuilds the list from the dashboard
		// parameters.
		if (fs.containsKey("sort_mars_issue")) {
			listSortInfo.setAttrIndex(fs.getInt("sort_mars_issue", -1));
		}else {
			// Validation must run before the parsing below; afterwards reportType is a non-empty
			// integer and every key list holds integer tokens, so parseInt cannot fail on them.
			validateParameterOfGetIssuesUrlFromDashboard(fs);
			
			int reportType = Integer.parseInt(fs.getValue("reportType"));
			List<String> issueTypeKey = CtuUtil.makeTokens(fs.getValue("issueTypeKey"), ",");
			List<String> rootObjKey = CtuUtil.makeTokens(fs.getValue("rootObjKey"), ",");
			List<String> projOwnerKey = CtuUtil.makeTokens(fs.getValue("projOwnerKey"), ",");
			List<String> issueOwnerOrgKey = getOrgKeysWithChildOrg(company.getCompanyKey(), CtuUtil.makeTokens(fs.getValue("issueOwnerOrgKey"), ","));
			List<String> notInIssueOwnerOrgKey = CtuUtil.makeTokens(fs.getValue("notInIssueOwnerOrgKey"), ",");
			List<String> issueOwnerKey = CtuUtil.makeTokens(fs.getValue("issueOwnerKey"), ",");
			List<String> projOwnerOrgKey = getOrgKeysWithChildOrg(company.getCompanyKey(), CtuUtil.makeTokens(fs.getValue("projOwnerOrgKey"), ","));
			List<String> knowledgeTypeKey = CtuUtil.makeTokens(fs.getValue("knowledgeTypeKey"), ",");
			List<String> knowledgeTypeKeyWithChild = new ArrayList<>();
			// Each requested knowledge type is widened with its child nodes; children are added
			// first and the requested keys last, with no removal of duplicates.
			for(String key : knowledgeTypeKey ) {
				for(TreeNode node : (List<TreeNode>) knowledgeIF.getKnowledgeRoot(company).getChildKnowledgeNodes(Integer.parseInt(key))) {
					knowledgeTypeKeyWithChild.add(String.valueOf(node.getNodeKey()));
				}
			}
			knowledgeTypeKeyWithChild.addAll(knowledgeTypeKey);
			String startDate = fs.getValue("startDate");
			String endDate = fs.getValue("endDate");
			String isCompleted = fs.getValue("isCompleted");
			String isClosed = fs.getValue("isClosed");
			String dateType = fs.getValue("dateType");
			List<String> priority = CtuUtil.makeTokens(fs.getValue("priority"), ",");
			
			issues = _marsIF.getIssues(fs, company, user, reportType, issueTypeKey, rootObjKey, projOwnerKey, projOwnerOrgKey, issueOwnerOrgKey, notInIssueOwnerOrgKey, issueOwnerKey, knowledgeTypeKeyWithChild,
									 startDate, endDate, isCompleted, isClosed, dateType, priority);

			listSortInfo.setList(-1, issues, 0);
			listSortInfo.setAttrIndex(6006);
		}
		
		// The session keeps the unfiltered list; project filtering is reapplied for the current
		// user on every call, including sort requests.
		cont.put("issues", _marsIF.filterIssueByProject(company, user, issues));
		session.setAttribute(cont, company.getDomainId(), "DashboardIssues", issues);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_reports_main", "dashboard_issues");
	}
	
	/**
	 * Expands organization keys with all descendants from the OBS tree. For example, parents
	 * ["10"] with children 11 and 12 give ["11", "12", "10"]. Keys are not deduplicated, and an
	 * empty parentKeys list yields an empty result.
	 */
	public List<String> getOrgKeysWithChildOrg(int companyKey, List<String> parentKeys) throws ServerException{
		List<String> keysWithChild = new ArrayList<>();
		OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0);		
		for(String key : parentKeys) {
			List<TreeNode> allChildTreeNode = obsRoot.getAllChildren(Integer.parseInt(key));	
			for(TreeNode childTreeNode : allChildTreeNode){
				keysWithChild.add(String.valueOf(childTreeNode.getNodeKey()));
			}
		}	
		keysWithChild.addAll(parentKeys);
		return keysWithChild;
	}
	
	/**
	 * reportType and endDate are required, and startDate is optional. isClosed must be y or n,
	 * isCompleted only y, and dateType new or complete, all compared case-insensitively. Integer
	 * parameters may be comma-separated lists.
	 */
	private void validateParameterOfGetIssuesUrlFromDashboard(FormSetting fs) throws InvalidParameterServerException{
    	if(fs.hasNonEmptyValue("reportType")) {
    		validateIntegers(fs, "reportType");
			validateIntegers(fs, "issueTypeKey");
			validateIntegers(fs, "rootObjKey");
			validateIntegers(fs, "projOwnerKey");
			validateIntegers(fs, "projOwnerOrgKey");
			validateIntegers(fs, "issueOwnerOrgKey");
			validateIntegers(fs, "notInIssueOwnerOrgKey");
			validateIntegers(fs, "issueOwnerKey");
			validateIntegers(fs, "knowledgeTypeKey");
			validateIntegers(fs, "priority");
			validateyyyyMMdd(fs, "startDate");
			
			if(fs.hasNonEmptyValue("endDate")) {
				validateyyyyMMdd(fs, "endDate");
				if(fs.hasNonEmptyValue("isClosed")) {
					if(!fs.getValue("isClosed").toLowerCase().equals("y") && !fs.getValue("isClosed").toLowerCase().equals("n")) {
						throw new InvalidParameterServerException("Invalid parameter isFinished : isFinished is null! ");
					}
				}
				
				if(fs.hasNonEmptyValue("isCompleted")) {
					if(!fs.getValue("isCompleted").toLowerCase().equals("y")) {
						throw new InvalidParameterServerException("Invalid parameter isCompleted : isCompleted is null! ");
					}			
				}
				
				if(fs.hasNonEmptyValue("dateType")) {
					if(!fs.getValue("dateType").toLowerCase().equals("new") && !fs.getValue("dateType").toLowerCase().equals("complete")) {
						throw new InvalidParameterServerException("Invalid parameter isFinished : isCreate is null! ");
					}
				}
				
			}else {
				throw new InvalidParameterServerException("Invalid parameter endDate : endDate is null! ");
			}
			
    	}else {
    		throw new InvalidParameterServerException("Invalid parameter reportType : reportType is null! ");
    	}
	}
	
	/**
	 * Only the length and integer form are checked, not a real calendar date: "99999999" passes.
	 * An empty value is accepted.
	 */
	private void validateyyyyMMdd(FormSetting fs, String parameter) throws InvalidParameterServerException{
		if(fs.hasNonEmptyValue(parameter)) {
			if(fs.getValue(parameter).length()!=8) {
				throw new InvalidParameterServerException("start date format is not yyyyMMdd : " + fs.getValue(parameter));
			}
			validateIntegers(fs, parameter);
		}
	}
	
	/**
	 * An absent or empty parameter passes; otherwise every comma-separated token must be an
	 * integer.
	 */
	private void validateIntegers(FormSetting fs, String parameter) throws InvalidParameterServerException{
		if(fs.hasNonEmptyValue(parameter)) {
			List<String> keys = CtuUtil.makeTokens(fs.getValue(parameter), ",");
			for(String key : keys ) {
				if(!CtuUtil.isInteger(key)) {
					throw new InvalidParameterServerException(parameter+" is not Integer :" + key);
				}
			}
		}
	}
	
	private void refreshMeetingOrInstanceCache(WebContext cont) throws ServerException{
		if (getMarsMeetingPath(cont) != null){
			refreshMeetingPath(cont);
		}else{
			refreshMeetingInstancePath(cont);
		}
	}
	
	private void marsSelectIssueType(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		String parentForm = fs.getValue("form_name");
		String nameField = fs.getValue("field_name");
		String keyField = fs.getValue("hidden_name");
		
		cont.put("parentForm", parentForm);
		cont.put("nameField", nameField);
		cont.put("keyField", keyField);

		// Only the presence of multi and prt counts, not their values.
		if ( fs.containsKey("multi") ){
			cont.put("multi_select", true);
		}else{
			cont.put("multi_select", false);
		}
		
		List<IssueType> issueTypeList = _marsIF.getIssueTypes(company.getCompanyKey());
		cont.put("issueTypeList", issueTypeList);
		
		List<IssueType> issueArchivedTypeList = _marsIF.getArchivedIssueTypes(company.getCompanyKey());
		cont.put("issueArchivedTypeList", issueArchivedTypeList);
		
		if ( fs.containsKey("prt") ){
			cont.put("Printable", true);
		}else{
			cont.put("Printable", false);
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, null, "mars_select_issue_type");
	}
	
	private void MarsReportToFreqReport(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		JSONObject responseData = new JSONObject();

		ValidationException ve = new ValidationException();
		int reportKey = fs.getInt("report_key", -1);
		
		boolean isFreqReport = fs.getValue("isFreqReport").equalsIgnoreCase("Y");
		
		// An absent report_key yields the default -1; the page is then forwarded back to the
		// report list with a warning instead of updating anything.
		if ( reportKey == -1 ){
			ve.addMessage("msg.warning.all_project_report.report_not_found");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "mars_reports_main");
			return;
		}
		
		_marsIF.setFreqMarsReportForUser(user, fs);
		
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
	}
	
	private void marsSaveIssueToXls( List<Issue> issueList, WebContext cont, MarsReport report ) throws SkipTemplateException, ServerException{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		// excel파일 생성
		String filePath = companyIF.makeCompanyIssueExcelFilePath(company, user.getUserID()+new Date().getTime() + "-Issue.xls");
		FileOutputStream fileOut = null;
		try{	
			fileOut = new FileOutputStream(filePath);
			if (!report.getMarsReportHandler(company, user).exportIssuesToXls(company, user, issueList, fileOut)) {
				throw new ServerException("Writing xls failed");
			}
						
		}catch(Exception e){
			_cat.error("getIsFinishIssueStatisticsTitleList", e);
		}finally{
			if (fileOut != null) {
				try {
					fileOut.close();
				}catch(Exception e) {
					//do nothing more
				}
			}
		}
		
		// FileDown
		File file = null;
		try{
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, "Issue.xls", "application/octet-stream");
		} catch (SkipTemplateException e) {
			throw e;
		} finally {
			// The temporary file is deleted whether or not sending succeeded, so each export
			// leaves no file behind.
			file.delete();
		}
		
		// This method never returns normally: either the SkipTemplateException from sendFile
		// propagates, or this exception is thrown.
		throw new InvalidParameterServerException("cannot download file");	
	}
	
	private void marsReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		List<ProjectBase> projBaseList = projectIF.getManagedProjects(company, user);
		cont.put("projBaseList", projBaseList);
		List<Organization> managedOrgList = resourceIF.getManagedOrgList(company, user, false);
		
		// notHasAuth is set only when the user manages neither a project nor an organization.
		if(projBaseList.size()==0 && managedOrgList.size()==0) {
			cont.put("notHasAuth",true);
		}
		
		Map<Integer, Boolean> reportKey2IsFreqReportMap = new HashMap<>();
		
		Map<Integer, List<MarsReport>> reportMap = _marsIF.getTypeM2MarsReports(company, user);
		//Customize 
		List<MarsReport> issueCustomizeReportList = reportMap.getOrDefault(5,new ArrayList<MarsReport>());
		List<SharedReport> issueCustomizeSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(company.getCompanyKey(), user.getUserKey(), 5);
		
		if (issueCustomizeSharedReportList != null) {
			// Shared reports whose parent is already in the user's own list are dropped, so each
			// report appears only once on the page.
			Set<Integer> reportKeysInIssueCustomizeReportList = issueCustomizeReportList.stream().map(MarsReport::getReportKey).collect(Collectors.toSet());
			issueCustomizeSharedReportList.removeIf(report -> reportKeysInIssueCustomizeReportList.contains(report.getParentObjKey()));
		}
		
		cont.put("issueCustomizeReportList", issueCustomizeReportList );
		cont.put("issueCustomizeSharedReportList", issueCustomizeSharedReportList);
		
		//TimeSheet
		List<MarsReport> issueTimeSheetReportList = reportMap.getOrDefault(6,new ArrayList<MarsReport>());
		List<SharedReport> issueTimeSheetSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(company.getCompanyKey(), user.getUserKey(), 6);
		
		if (issueTimeSheetSharedReportList != null) {
			Set<Integer> reportKeysInIssueTimeSheetReportList = issueTimeSheetReportList.stream().map(MarsReport::getReportKey).collect(Collectors.toSet());
			issueTimeSheetSharedReportList.removeIf(report -> reportKeysInIssueTimeSheetReportList.contains(report.getParentObjKey()));
		}
		
		cont.put("issueTimeSheetReportList",issueTimeSheetReportList);
		cont.put("issueTimeSheetSharedReportList", issueTimeSheetSharedReportList);
		//HumanResourceTimeSheet
		List<MarsReport> issueHumanResourceTimeSheetReportList = reportMap.getOrDefault(7,new ArrayList<MarsReport>());
		List<SharedReport> issueHumanResourceTimeSheetSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(company.getCompanyKey(), user.getUserKey(), 7);

		if (issueHumanResourceTimeSheetSharedReportList != null) {
			Set<Integer> reportKeysInIssueHumanResourceTimeSheetReportList = issueHumanResourceTimeSheetReportList.stream().map(MarsReport::getReportKey).collect(Collectors.toSet());
			issueHumanResourceTimeSheetSharedReportList.removeIf(report -> reportKeysInIssueHumanResourceTimeSheetReportList.contains(report.getParentObjKey()));
		}
		
		
		cont.put("issueHumanResourceTimeSheetReportList",issueHumanResourceTimeSheetReportList);
		cont.put("issueHumanResourceTimeSheetSharedReportList", issueHumanResourceTimeSheetSharedReportList);
		
		
		// peek converts each report's XML query to JSON before the templates use it, while the
		// same pass records the frequent-report flag per report key.
		Stream.of(issueCustomizeReportList, issueTimeSheetReportList, issueHumanResourceTimeSheetReportList)
				.flatMap(Collection::stream)
				.peek(MarsReport::convertXMLQueryToJSON)
				.forEach(report -> reportKey2IsFreqReportMap.put(report.getReportKey(), report.isFreqForUser(user.getUserKey())));
		
		Map<String, Boolean> mrItemClick = getMarsReportItemClickCache(cont);
		cont.put("mrItemClick", mrItemClick);
		
		cont.put("isFreqReportM", reportKey2IsFreqReportMap);
		
		cont.put("issueTypeList", _marsIF.getIssueTypes(company.getCompanyKey()));
		cont.put("issueArchivedTypeList", _marsIF.getArchivedIssueTypes(company.getCompanyKey()));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mars_reports_main");
	}

	private int computeTreeInfo(WebContext cont, ProjectPath pp, FormSetting fs) throws ServerException{
		Project project = pp.getProject();
		TreeRoot treeRoot = project.getTreeRoot();
		
		// Without objKey, the project's own object key is used.
		int objKey = fs.getInt("objKey", project.getProjObjKey());
		
		WorkPackage wp1 = null;
		int tkey1 = fs.getInt("tkey1", -1);
		// tkey1 only matters when it is positive and is not the project root itself.
		if (tkey1 > 0 && tkey1 != project.getProjObjKey()){
			// A failed tree lookup is ignored on purpose and falls back to searching the project's
			// tasks; only if both find nothing is the key rejected.
			try {
				wp1 = (WorkPackage)treeRoot.getTreeNode(tkey1).getValue();
			}catch(Exception e) {
			}

			if (wp1 == null){
				wp1 = project.getTaskByTaskObjKey(tkey1);
			}
			
			if (wp1 == null){
				throw new InvalidParameterServerException("invalid work package key");
			}
		}
		
		computeTreeInfo(cont, pp, fs, wp1, 1, objKey);

		return objKey;

	}
}
