package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.json.JSONException;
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
	private UserIF userIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private MarsIF _marsIF = null;
	@Autowired
	private ResourceIF resourceIF = null;
	@Autowired
	private TaskFlowIF taskFlowIF = null;
	@Autowired
	private CompanyIF companyIF;
	
	/**
	 * quickReport Mars Issue Report.
	 * @throws com.fenmetia.framework.common.ServerException
	 */
	private void quickReportMarsIssue(WebContext cont, ProjectPath pp) throws ServerException, SkipTemplateException {
		
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=TMWMUtil.newFormSetting(cont);
		
		List<Issue> selectedPointList=null;
		String menuTag="mars_issue";
		ValidationException ve=new ValidationException();
		CtuResourceBundle rb = user.getResourceBundle();
		
		if(pp!=null) {	
			menuTag="p_view_mars_issue_list";
			
			selectedPointList=_marsIF.getIssuesByIssueKeyList(fs.getStrings("taskmove"));
			cont.put("ViewProject", pp.getProject());
		}
		else {
			selectedPointList=_marsIF.getIssuesByIssueKeyList(fs.getStrings("selectGroup"));
		}
		
		boolean quickReportAtTwoTierProject=pp!=null&&pp.getProject().getProjBase().isNonSPTwoTier();
		
		OBSRoot obsRoot=resourceIF.getOBSTree(company.getCompanyKey(),user.getOrgType(),
				TMWMUtil.isLdap(cont));
		
		Map<Integer,MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<>(); //Key:issueObjKey
		Map<Integer,List<IssueProcess>> issueProcessMap=new HashMap<>(); //Key:IssueType
		List<Integer> workFlowIsInChargeList = new ArrayList<>();
		List<String> canEditIssue = new ArrayList<>();
		Map<Integer,String> counterSignFieldListMapByObjKey = new HashMap<>();
		Map<Integer,String> counterSignUserKeyMapByObjKey = new HashMap<>();
		boolean isProcessStateExecutor = false;
		
		for(Issue issue:selectedPointList) {
			
			Project proj=null;
			if(issue.isProjIssue()) {
				
				proj=projectIF.getProject(company,issue.getRootObjKey());
			}
			List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),issue.getIssueObjKey(), 10);

			MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj,
					issueToDoOwners, _marsIF, companyIF);

			issueAuthorizerMap.put(issue.getIssueObjKey(), issueAuthorizer);
			
			//issue with a running workflow state: skip finished ones and ones the user cannot execute
			if(issue.getWorkflowStateInstanceKey()!=0) {
				
				StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), issue.getWorkflowStateInstanceKey());
				
				if(stateInstance.isFinishedOrRejectedState()){
					
					ve.addMessage(issue.getSummary() + " " + rb.getString("msg.process_done"));
					continue;
				}
				
				if(!issueAuthorizer.isWorkFlowExecutor()&&!issueAuthorizer.isCanViewByCounterSignToUser(user)){
					
					ve.addMessage(issue.getSummary() + " " + rb.getString("msg.auth.issue_cant_process"));
					continue;
				}
				
			}
			else if(!issueAuthorizer.canStartWorkflowProcess()) {
				
				ve.addMessage(issue.getSummary() + " " + rb.getString("msg.auth.issue_cant_process"));
				continue;
			}
			canEditIssue.add(""+issue.getIssueObjKey());

			if (issue.getProcessKey() > 0 && taskFlowIF.isInChargeOfTheObject(proj, user, issue, true)) {

				workFlowIsInChargeList.add(issue.getIssueObjKey());
			}
			//workflow mode issue without a started state: keep its process key in the form
			if(issue.isWorkflowMode()&&issue.getWorkflowStateInstanceKey()<=0)
				fs.put("process_key_"+issue.getIssueObjKey(),""+issue.getProcessKey());
			
			//two-tier project: collect the processes of each issue type once
			if(quickReportAtTwoTierProject&&!issueProcessMap.containsKey(issue.getIssueTypeKey()))
				issueProcessMap.put(issue.getIssueTypeKey(), _marsIF.getIssueProcesses(proj.getProjObjKey(), issue.getIssueTypeKey()));

			List<Integer> thisCounterSignToUserList = taskFlowIF.getCounterSignToUserListByTypeAndObjKey("I",
					issue.getIssueObjKey(), company.getCompanyKey(), issue.getProcessKey(), issue.getProcessInstanceKey(),
					issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey());
			if (thisCounterSignToUserList.size() > 0) {
				List<String> counterSignFieldList = new ArrayList<>();
				for (Integer userKey : thisCounterSignToUserList) {

					User toUser = userIF.getUserByUserKey(company, userKey);
					counterSignFieldList.add(toUser.getUserName() + "(" + toUser.getUserID() + ")");
				}

				counterSignFieldListMapByObjKey.put(issue.getIssueObjKey(), String.join(",", counterSignFieldList));
				counterSignUserKeyMapByObjKey.put(issue.getIssueObjKey(), thisCounterSignToUserList.stream().map(String::valueOf).collect(Collectors.joining(",")));
			}

			List<UserBrief> parentObjToDoOwner = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),issue.getIssueObjKey(), 10);
			for(UserBrief parentObjToDoOwnerUser : parentObjToDoOwner) {

				if(user.getUserKey() == parentObjToDoOwnerUser.getUserKey()) {
					isProcessStateExecutor = true;
				}
			}
		}
		cont.put("counterSignFieldListMapByObjKey",counterSignFieldListMapByObjKey);
		cont.put("counterSignUserKeyMapByObjKey",counterSignUserKeyMapByObjKey);

		cont.put("isProcessStateExecutor",isProcessStateExecutor);

		Map<Integer,TaskflowBase> previousProcessState=new HashMap<>();
		for(Issue issue:selectedPointList)
			previousProcessState.put(issue.getIssueObjKey(),taskFlowIF.loadLatestExecutedProcessState(company,issue.getIssueObjKey(),issue.getProcessInstanceKey()));
		cont.put("previousProcessState",previousProcessState);

		cont.put("selectedPointList",selectedPointList);
		cont.put("issueAuthorizerMap",issueAuthorizerMap);
		cont.put("workFlowIsInChargeList",workFlowIsInChargeList);
		if(pp==null)	setupMarsIssueMenu(cont);
		
		if (selectedPointList.isEmpty()) {
			
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessage(cont, "msg.validation.at_least_select_one_issue");
			return ;
		}
		
		if(ve.hasMessage()) {
			JSONObject extraResponseData = new JSONObject();
			try {
				extraResponseData.put("canEditIssue",canEditIssue);
			} catch (JSONException e) {
				_cat.warn("Fail to parse json object.", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
			return ;
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		if(quickReportAtTwoTierProject) {	//two-tier project: it is a popup dialog
			
			cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
			cont.put("issueProcessMap", issueProcessMap);
			TMWMUtil.markAsAjaxPage(cont);
			TMWMUtil.setSubPage(cont, "mars_quick_report_issue_k");
		}
		else
			TMWMUtil.setDisplay(cont,null,menuTag,"mars_quick_report_issue");
	}
	
	private void quickReportProjMarsIssue(WebContext cont) throws ServerException, SkipTemplateException{
		
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp=null;
		
		int objKey = fs.getInt("objKey",-1);
		if(fs.containsKey("objKey")&&objKey>0) {
			pp=new ProjectPath(company, user, objKey);
		}
		else {
			pp=ProjectPath.getCachedProjectPath(cont, session, true);
		}
		quickReportMarsIssue(cont,pp);
	}
	
	private void doQuickReportMarsIssue(WebContext cont, ProjectPath pp) throws ServerException, SkipTemplateException {
		
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest()); 
		
		Project project=null;
		boolean isTwoTierProj=false;
		String menuTag="mars_issue";
		
		if(pp!=null) {
			
			project=pp.getProject();
			isTwoTierProj=project.getProjBase().isTwoTier();
			menuTag="p_view_mars_issue_list";
		}
		
		try{
			
			List<FormSetting> allFsList = _marsIF.separateBatchReportMarsIssueFormSetting(user, fs);
			_marsIF.batchUpdateMarsIssue(company, user, project, allFsList, null, false);
			
		}catch(ValidationException ve){
			
			if(isTwoTierProj)
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			else {
				
				quickReportMarsIssue(cont,pp);  
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
			return ;
			
		}catch(Exception e){
			
			_cat.warn("do Quick Report Mars Issue failed! ", e);
			throw new ServerException(e);
		}
		

		removeMarsIssuePath(cont);
		if(isTwoTierProj)
			TMWMUtil.setResponseDataToJSONType(cont, null);
		else
			rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(menuTag, "msg.done.update_general"));
	}
	
	private void doQuickReportProjMarsIssue(WebContext cont) throws ServerException, SkipTemplateException{
		
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting(cont.getRequest());
		ProjectPath pp=null;
		
		boolean isTwoTier = fs.containsKey("is_two_tier")&&fs.getBool("is_two_tier");
		if(isTwoTier){ //two-tier project: path taken from the first issue

			int firstIssueObjKey = (Integer) fs.getIntegers("issueObjKey").get(0);
			if(firstIssueObjKey<0)
				throw new ServerException("None valid objKey found!");
			Issue issue = _marsIF.getIssue(firstIssueObjKey);
			pp=new ProjectPath(company, user, issue.getRootObjKey());
		}
		else{
			pp=ProjectPath.getCachedProjectPath(cont, session, true);
		}
		doQuickReportMarsIssue(cont,pp);
	}
	

	private void executeMultipleMarsIssueProcess(WebContext cont) throws ServerException, SkipTemplateException {

		quickReportProjMarsIssue(cont);
		TMWMUtil.setSubPage(cont, "p_execute_multiple_mars_issue_process");
	}

	private List<FormSetting> separateMarsIssueFs(FormSetting fs, CtuResourceBundle rb){
		List<FormSetting> allFsList = new ArrayList<>();
		List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");
		for (String key : issueObjKeyList) {

			int issueObjKey = -1;
			try {
				issueObjKey = Integer.parseInt(key);
			}catch (Exception e) {} //ignored
			if (issueObjKey < 0)
				continue;

			String batchAttrSuffix = String.format("_%s", issueObjKey);
			FormSetting<?> childFs = new FormSetting();
			childFs.put("issueObjKey", key);
			TMServerUtil.separateBatchFormSettingValue(fs, "issue_state_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, "process_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, "workflow_state_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, "workflow_state_instance_key", batchAttrSuffix, childFs);

			TMServerUtil.separateBatchFormSettingValue(fs, "memo", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, "selected_user_keys", batchAttrSuffix, childFs);
			String memo = childFs.getValue("memo");
			if (memo != null && memo.length() > 0)
				childFs.put("memoPrefix", rb.getString("wm.label.mars_issue_report") + ": ");

			String selectedUserKeys = childFs.getValue("selected_user_keys");
			_cat.info("selected user keys: {}",fs.getValue("selected_user_keys"+batchAttrSuffix));
			_cat.info("selected user keys: {}",selectedUserKeys);
			childFs.put("hidden_process_counterSign_executor_user" + batchAttrSuffix, selectedUserKeys);
			
			//set todo owner
			childFs.put("selected_todo_owners", selectedUserKeys);
			
			allFsList.add(childFs);
		}
		return allFsList;
	}

	private void doExecuteMultipleMarsIssueProcess(WebContext cont)throws  ServerException, SkipTemplateException{

		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting(cont.getRequest());

		Project project=null;
		boolean isTwoTierProj=false;
		String menuTag="mars_issue";
		ProjectPath pp=null;
		
		boolean isTwoTier = fs.containsKey("is_two_tier")&&fs.getBool("is_two_tier");
		if(isTwoTier){ //two-tier project: path taken from the first issue

			int firstIssueObjKey = (Integer) fs.getIntegers("issueObjKey").get(0);
			if(firstIssueObjKey<0)
				throw new ServerException("None valid objKey found!");
			Issue issue = _marsIF.getIssue(firstIssueObjKey);
			pp=new ProjectPath(company, user, issue.getRootObjKey());
		}
		else{
			pp=ProjectPath.getCachedProjectPath(cont, session, true);
		}

		if(pp!=null) {

			project=pp.getProject();
			isTwoTierProj=project.getProjBase().isTwoTier();
			menuTag="p_view_mars_issue_list";
		}

		try {
			CtuResourceBundle rb = user.getResourceBundle();
			List<FormSetting> allFsList = separateMarsIssueFs(fs, rb);
			_marsIF.batchUpdateMarsIssue(company, user, project, allFsList, null, true);

			removeMarsIssuePath(cont);
			if(isTwoTierProj)
				TMWMUtil.setResponseDataToJSONType(cont, null);
			else
				rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(menuTag, "msg.done.update_general"));

		} catch (ValidationException ve) {

			if(isTwoTierProj)
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			else {

				this.quickReportMarsIssue(cont, pp);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
		}catch(Exception e){

			_cat.warn("do Quick Report Mars Issue failed! ", e);
			throw new ServerException(e);
		}
	}

	private void prepareMarsIssueWorkflowAttr(WebContext cont) throws ServerException {
		editMarsIssueGenerateAttrAsync(cont);

		Company company=TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		int issueTypeKey = fs.getInt("issueTypeKey", -1);

		List<CommonAttributeDef> marsIssueAttrList = _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();

		//keep only the workflow attributes
		List<CommonAttributeDef> workflowAttrs = new ArrayList<>();
		int[] attrRefNos = {6000, 6003, 6015, 6018};

		for (int refNo: attrRefNos){
			workflowAttrs.addAll(marsIssueAttrList.stream().filter(a->a.getRefNo()==refNo)
					.collect(Collectors.toList()));
		}

		cont.put("showWorkflow",true);
		cont.put("marsIssueAttrList",workflowAttrs);
	}

	private void executeIssueProcess(WebContext cont) throws  ServerException, SkipTemplateException{
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting(cont.getRequest());

		int issueObjKey = fs.getInt("issueObjKey", -1);

		Issue issue = _marsIF.getIssue(issueObjKey);
		cont.put("issue", issue);

		cont.put("issueProcess", _marsIF.getIssueProcesses(issue.getRootObjKey(), issue.getIssueTypeKey()));
		cont.put("uuid", UUID.randomUUID());

		cont.put("previousProcessState",taskFlowIF.loadLatestExecutedProcessState(company,issue.getIssueObjKey(),issue.getProcessInstanceKey()));

		//put object authorized
		OBSRoot obsRoot=resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(),
				false);
		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),issue.getIssueObjKey(), 10);

		if(issue.isProjIssue()) {
			Project project=null;
			ProjectPath pp=new ProjectPath(company, user, issue.getRootObjKey(), true);
			project=pp.getProject();

			MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project,
					issueToDoOwners, _marsIF, companyIF);
			cont.put("issueAuthorizer", issueAuthorizer);
		}

		Map<Integer,String> counterSignFieldListMapByObjKey = new HashMap<>();
		Map<Integer,String> counterSignUserKeyMapByObjKey = new HashMap<>();

		List<Integer> thisCounterSignToUserList = taskFlowIF.getCounterSignToUserListByTypeAndObjKey("I",
				issue.getIssueObjKey(), company.getCompanyKey(), issue.getProcessKey(), issue.getProcessInstanceKey(),
				issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey());
		if (thisCounterSignToUserList.size() > 0) {
			List<String> counterSignFieldList = new ArrayList<>();
			for (Integer userKey : thisCounterSignToUserList) {

				User toUser = userIF.getUserByUserKey(company, userKey);
				counterSignFieldList.add(toUser.getUserName() + "(" + toUser.getUserID() + ")");
			}

			counterSignFieldListMapByObjKey.put(issue.getIssueObjKey(), String.join(",", counterSignFieldList));
			counterSignUserKeyMapByObjKey.put(issue.getIssueObjKey(), thisCounterSignToUserList.stream().map(String::valueOf).collect(Collectors.joining(",")));
		}

		cont.put("counterSignFieldListMapByObjKey",counterSignFieldListMapByObjKey);
		cont.put("counterSignUserKeyMapByObjKey",counterSignUserKeyMapByObjKey);

		//opened from a parent dialog: render as an ajax sub page
		if(!fs.getValue("parent_dialog_id").isEmpty()) {

			cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.markAsAjaxPage(cont);
			TMWMUtil.setSubPage(cont, "p_execute_mars_issue_process");
		}
		else
			TMWMUtil.setDisplay(cont,null,null,"p_execute_mars_issue_process");
	}

	private void checkProcessInstanceExists(WebContext cont) throws  ServerException, SkipTemplateException{

		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting(cont.getRequest());

		try {
			List<FormSetting> allFs = new ArrayList<>();
			allFs.add(fs);
			_marsIF.checkProcessInstanceExist(company, user, allFs);
			TMWMUtil.setResponseDataToJSONType(cont, null);
		} catch (ValidationException ve) {
			TMWMUtil.setResponseDataToJSONType(cont, ve);
		}
	}
}
