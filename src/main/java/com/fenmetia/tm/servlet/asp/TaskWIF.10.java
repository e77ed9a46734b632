package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskWIF {
    private static final Logger _cat = LoggerFactory.getLogger(TaskWIF.class);

    @Autowired
    private VirtualSession session;
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private TaskIF taskIF = null;
    @Autowired
    private ProjectIF projectIF = null;
    @Autowired
    private TaskFlowIF _taskFlowIF = null;
    @Autowired
    private MarsIF _marsIF = null;
    @Autowired
    private SPProjIF _spProjIF = null;
    @Autowired
    private UdaIF _udaIF = null;
    @Autowired
    private UserIF _userIF = null;
    @Autowired
    private KnowledgeIF knowledgeIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    
    private void checkTaskBasesFinishState(WebContext cont) throws SkipTemplateException, ServerException{
		Company company = TMWMUtil.getCompany(cont);	
		FormSetting fs = new FormSetting(cont.getRequest());
		List<String> selectedTaskKeys = fs.getStrings("taskmove");
		JSONArray objKeys = new JSONArray();
		for (String taskObjKeyText : selectedTaskKeys) {
			if (!taskObjKeyText.matches("\\d+")) // Only need to deal with task key to get task base info
				continue;
			try{
				int taskObjKey = Integer.parseInt(taskObjKeyText);
				TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
				if(taskBase.getStateInstanceKey()>0){
					StateInstance stateInstance = taskFlowIF.loadStateInstance(taskBase.getCompanyKey(), taskBase.getStateInstanceKey());
					if(stateInstance.isRejectedState()||stateInstance.isFinishedState()){
						objKeys.put(taskBase.getTaskObjKey());
					}
				}	
			}catch(Exception e){
				_cat.error("fail to find task state instance: ",e);
			}		
		}
		JSONObject responseContent = new JSONObject();
		responseContent.put("objKeys", objKeys);
		HttpServletResponse response = cont.getResponse();
		response.setContentType("application/json; charset=UTF-8");
		response.setStatus(HttpServletResponse.SC_OK);
		try {
			response.getOutputStream().println(responseContent.toString());
			response.getOutputStream().flush();
		} catch (IOException e) {
			_cat.error("fail to write to output", e);
		}
		throw new SkipTemplateException();	
	}    
    
    private void defineTasksOrder(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		int udaSet = fs.getInt("uda_set", 0);
		List tasks = taskIF.loadTasksByParent(pp.getObjKey(), udaSet);

		if (!pp.canManage()) {
			String format = "user %d cannot define task sequences, projKey %d, parentKey %d";
			String msg = String.format(format, user.getUserKey(), pp.getProjObjKey(), pp.getObjKey());
			throw new AccessViolationServerException(msg);
		}
		if (tasks.size() < 2) {
			throw new IllegalStateException("Require at least two tasks to define order");
		} else {
			cont.put("taskList", tasks);
			cont.put("SelectedUdaSet", udaSet);
			TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_define_tasks_order");
		}

	}
    
	private void doDefineTasksOrder(WebContext cont) throws ServerException, SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int udaSet = fs.getInt("uda_set", 0);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		boolean abnormalRequest = fs.getValue("taskKeyList").isEmpty();
		if(!pp.canManage()||abnormalRequest) {
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot define Task Sequence"+pp.getProjObjKey());
		}else {
			try{
				taskIF.defineTasksSequence(company, user, pp.getProject(), fs, pp);
			}catch(ValidationException ve){
				defineTasksOrder(cont);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
		        TMWMUtil.setFormSetting(cont, fs);
		        TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_define_tasks_order");
		        return;
			}	
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
			if (udaSet == 0) {
				if (pp.getTopic() != null) {
					rm.forwardRequest(cont, "p_view_topic");
				} else {
					rm.forwardRequest(cont, "p_view_task0");
				}
			} else {
				rm.forwardRequest(cont, computeMenuTag(udaSet));
			}
		}		
	}

	private void do2LDefineTasksOrder(WebContext cont) throws ServerException, SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		final ValidationException ve = new ValidationException();
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		boolean abnormalRequest = fs.getValue("taskKeyList").isEmpty();
		if(!pp.canManage()||abnormalRequest) {
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot define Task Sequence"+pp.getProjObjKey());
		}else {		
			try {
				taskIF.doUpdateTaskSequences(company, pp.getProject(), fs, pp);
			}catch(ServerException v){
				ve.addMessage(v.getMessage());
			}
			pp = ProjectPath.getCachedProjectPath(cont, session, true);

			TMWMUtil.setResponseDataToJSONType(cont, ve);
		}		
	}
	
	private void progressReport(WebContext cont) throws ServerException, SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		if(!pp.canManage()&&!pp.canWork()){
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot Quick Edit Task:"+pp.getProjObjKey());
		}else{
			//宣告validate
			final ValidationException ve = new ValidationException();
			//取得前面傳過來要修改的tasks key
			String tasksKey = fs.getValue("taskmove");
			List taskKeysList = CtuUtil.makeTokens(tasksKey, ",");
			//確認工項管理的level
			int udaSet = fs.getInt("uda_set", -1);
			String taskLabel = null;
			if(pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty()){			
				taskLabel = rb.getString("wm.label.task_level_"+udaSet);
			}else{
				taskLabel = pp.getProject().getProjBase().getTaskLabel(udaSet);
			}			
			//validate,如果沒有選擇要修改的task就導回到對應的menu tag
			if(taskKeysList.isEmpty()){
				String msg = rb.getString("msg.validation.atLeast_select")
							+taskLabel+" "+rb.getString("msg.validation.select_one_edit");
				ve.addMessage(msg);
				cont.put("isTaskManagementException", true);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				String menuTag = computeMenuTag(udaSet);
				rm.forwardRequest(cont, menuTag);
				return;
			}	
			
			Project project = pp.getProject();
			Topic topic = null;
			int objKey = project.getProjObjKey();
			int level =1;
			if (!fs.containsKey("level")) {
				if (pp.getTask() != null) {
					level = 3;
					objKey = pp.getTask().getTaskObjKey();
				} else if (pp.getTopic() != null) {
					level = 2;
					topic = pp.getTopic();
					objKey = topic.getTopicObjKey();
				}
			}else{
				level = fs.getInt("level", 1);
			}
			//判斷是否要取得所有在這個Branch底下的Task
			boolean getAllTasksOnThisBranch = false;
			String showAllTask = (String)session.getAttribute(cont, company.getDomainId(), "show_all_tasks");
			if(showAllTask != null){
				getAllTasksOnThisBranch = showAllTask.equals("Y");
			}		
			List taskList = taskIF.getTaskListForQuickUpdateAndProgressReport
			(level, udaSet, company, user, project, topic, fs, objKey, getAllTasksOnThisBranch, pp.canManage());
		
			String menuTag = computeMenuTag(udaSet);
			List selectTask = new ArrayList();
			if(taskList == null){
				throw new InvalidParameterServerException("ProjectPath not Catch Task");
			}
			
			//判斷是不是這個工項負責人
			List isInChargeList = _taskFlowIF.getIsInChargeList(project, user, taskList);
			Map taskSummaryMap = taskIF.getAllTaskSummaryMapByIndexKey(project, udaSet);
			Iterator taskIt = taskList.iterator();
			List lockList = new ArrayList();
			while(taskIt.hasNext()){
				TaskBase taskBase = (TaskBase) taskIt.next();
				int taskObjKey = taskBase.getTaskObjKey();
				if(taskKeysList.contains(Integer.toString(taskObjKey))){ //只對被點選的工項列表作事情
					selectTask.add(taskBase);
					//一般使用者只能改沒有被lock的工項，先記下被lock的工項
					if(taskBase.isLocked()){
						lockList.add(taskBase);
					}
				}

			}					
			
			//假如有被鎖住的工項，在validate這邊就丟出錯誤
			if(!pp.canManage()&&!lockList.isEmpty()){
				StringBuilder validateMessage = new StringBuilder();
				validateMessage.append(taskLabel);
				Iterator lockListIt = lockList.iterator();
				TaskBase taskBase = null;
				while (lockListIt.hasNext()) {
					taskBase = (TaskBase)lockListIt.next();
					validateMessage.append(taskBase.getTaskId());
					if(lockListIt.hasNext()){
						validateMessage.append(", ");
					}
				}
				validateMessage.append(rb.getString("msg.validation.lock_task"));
				ve.addMessage(validateMessage.toString());
				cont.put("isTaskManagementException", true);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				rm.forwardRequest(cont, menuTag);
				return;			
			}		
			
			session.setAttribute(cont, company.getDomainId(), "udaSet", udaSet);//把選擇的uda set存起來
			session.setAttribute(cont, company.getDomainId(), "taskListBatchEditTask", selectTask);
			session.setAttribute(cont, company.getDomainId(), "isInChargeList", isInChargeList);
			session.setAttribute(cont, company.getDomainId(), "indexSummaryTable", taskSummaryMap);
			
			if (project.getProjBase().checkTaskAccess()==true)
			{
				List team = project.getProjTeam().getProjMembers();
				List subteams = project.getProjSubTeams();	
				Map accessListByTaskMap = new HashMap();
				for(TaskBase taskBase:(List<TaskBase>)selectTask){
					String allAccessList = taskIF.getAllAccessList(taskBase.getAccessList(), taskBase.getUserGroupAccessList(), 
							taskBase.getSubTeamAccessList(), taskBase.getOrgAccessList());
					accessListByTaskMap.put(taskBase.getTaskObjKey(), allAccessList);
				}
				cont.put("ProjMembers", team);
				cont.put("subteams",subteams);
				cont.put("accessListByTaskMap", accessListByTaskMap);
			}
			
			if (company.hasKMModule()) {			
				KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
				cont.put("knowledgeRoot", kr);						
			}
			
			// 如果是外接式工項管理計畫下,而且是第一層工項 then put 進 SPTaskBasesMap(key = taskKey, value = SPTaskBase)
			HashMap spTaskMap = new HashMap();
			if(pp.isSPProject() && udaSet == 0)
			{
				for(TaskBase taskBase:(List<TaskBase>)selectTask){
					SPTaskBase spTaskBase = _spProjIF.getSPTask(taskBase.getTaskObjKey(), company.getCompanyKey(), pp.getProjVersion());
					spTaskMap.put(taskBase.getTaskObjKey(), spTaskBase);
				}		
			}
			fs.put("isProgressReport","true"); //標記是否是批次進度回報的功能
			cont.put("spTaskMap", spTaskMap);//for 外接式工項管理的版本用
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("selectTask", selectTask);
			cont.put("SelectedUdaSet", udaSet);
			cont.put("isInChargeList", isInChargeList);
			cont.put("indexSummaryTable", taskSummaryMap);	
			TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_update_task");
			return;
		}
	}
	
		private void doProgressReport(WebContext cont) throws ServerException, SkipTemplateException{
			Company company = TMWMUtil.getCompany(cont);
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
			ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
			Project project = pp.getProject();
			CtuResourceBundle rb = user.getResourceBundle();
			Integer udaSet = (Integer) session.getAttribute(cont, company.getDomainId(), "udaSet"); // 取出session裡的uda set
					
			if(udaSet == null){
				udaSet = fs.getInt("uda_set", -1);
			}
			if (cont.getRequest().getParameter("cancel") != null) {
				TMWMUtil.setFormSetting(cont, fs);
				rm.forwardRequest(cont, computeMenuTag(udaSet));
				session.removeAttribute(cont, company.getDomainId(), "udaSet");
				return;
			} 
	 		List taskList = (List) session.getAttribute(cont, company.getDomainId(), "taskListBatchEditTask");			
	 		if(taskList == null){
	 			TMWMUtil.setFormSetting(cont, fs);
	 			rm.forwardRequest(cont, computeMenuTag(udaSet));
				session.removeAttribute(cont, company.getDomainId(), "udaSet");
				return;
	 		}
			Map taskSummaryMap = (Map) session.getAttribute(cont, company.getDomainId(), "indexSummaryTable");			
			try{
				//執行批次更新
				taskIF.batchUpdateTaskSchedule(company, user, project,
						udaSet, fs, rb);
				//如果更新的是工項的話(udaSet == 0)就表是要更新aggregated UDA
				if(udaSet == 0)
					_udaIF.refreshAllAggregatedUda(company,user,pp.getProject().getProjObjKey(), udaSet, false);
			}catch(ValidationException ve){
				TMWMUtil.setValidationMessages(cont, ve.getMessages());			
	            List isInChargeList = (List) session.getAttribute(cont, company.getDomainId(), "isInChargeList");
	            cont.put("selectTask", taskList);
	            cont.put("SelectedUdaSet", udaSet);
	            cont.put("isInChargeList", isInChargeList);
	            cont.put("indexSummaryTable", taskSummaryMap);
	           	if (pp.getProject().getProjBase().checkTaskAccess()==true)
				{
					List team = pp.getProject().getProjTeam().getProjMembers();
					List subteams = pp.getProject().getProjSubTeams();
					Map accessListByTaskMap = new HashMap();
					for(TaskBase taskBase:(List<TaskBase>)taskList){
						String allAccessList = taskIF.getAllAccessList(taskBase.getAccessList(), taskBase.getUserGroupAccessList(), 
								taskBase.getSubTeamAccessList(), taskBase.getOrgAccessList());
						accessListByTaskMap.put(taskBase.getTaskObjKey(), allAccessList);
					}
					cont.put("ProjMembers", team);
					cont.put("subteams",subteams);
					cont.put("accessListByTaskMap", accessListByTaskMap);
				}	            
	            TMWMUtil.setFormSetting(cont, fs);			
	            TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_quick_update_task");
				return;
			}catch(ServerException e){
				_cat.warn("Quick Updat Task filed:"+e);
			}
			session.removeAttribute(cont, company.getDomainId(), "udaSet");
			session.removeAttribute(cont, company.getDomainId(), "taskListBatchEditTask");
			session.removeAttribute(cont, company.getDomainId(), "isInChargeList");
			session.removeAttribute(cont, company.getDomainId(), "indexValueTable");
			projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
			// Set up to continue with task view
			String menuTag = computeMenuTag(udaSet);
			TMWMUtil.setDoneMessage(cont, "msg.done.update_task");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "", "");
			TMWMUtil.setDisplay(cont, null, menuTag, null);		
	}
	
	private void viewTaskGeneral(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int taskObjKey = fs.getInt("taskObjKey", -1);
		int companyKey = company.getCompanyKey();

		Task task = taskIF.getTask(company, taskObjKey);

		if (task == null)
		{
			throw new ServerException("Get Task Failed : Task Key " + taskObjKey + " Not Found!");
		}
		ProjectPath pp = new ProjectPath(company, user, task);
		Project project = pp.getProject();

		TaskBase tb = task.getTaskBase();
		if (project.getProjBase().checkTaskAccess()==true)
		{
			cont.put("projMembers", project.getProjTeam().getProjMembers());
			cont.put("subteams",project.getProjSubTeams());
			fs.put("access_list_all", tb.canBeAccessedByAll() ? "Y" : "N");
			fs.put("accessList", taskIF.getAllAccessList(tb.getAccessList(), tb.getUserGroupAccessList(), tb.getSubTeamAccessList(), tb.getOrgAccessList()));
		}
				
		if (tb.getStateInstanceKey() > 0)
			cont.put("currentState", taskFlowIF.loadStateInstance(companyKey, tb.getStateInstanceKey()));
		
		cont.put("previousProcessState", taskFlowIF.loadLatestExecutedProcessState(company, taskObjKey, tb.getProcessInstanceKey()));
		
		cont.put("canEditTask", tb.isAppointedTo(user.getUserID())||user.isSuperUser());
		
		cont.put("pp", pp);
		cont.put("tb", tb);
		
		cont.put("allGroupKeysInProjTeam", project.getProjTeam().getProjMembers().stream().filter(ProjMember::isOrganization).map(ProjMember::getMemberKey).collect(Collectors.toSet()));

		TMWMUtil.setUser(cont, user);
		TMWMUtil.setCompany(cont, company);

		cont.put("isInCharge",tb.isAppointedTo(user.getUserID())||pp.canManage());
		cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));	
		cont.put("selectedUdaSet", tb.getUdaSet());
		
		/*=========================================連署欄資料的取得=========================================*/
		ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSign(companyKey, "T", taskObjKey, 
				tb.getProcessKey(), tb.getProcessInstanceKey(), tb.getStateKey(), tb.getStateInstanceKey(), "");
		if ( counterSign != null){
			cont.put("isCounterSign", true);
			List<String> toUserShowList=new ArrayList<>();
			for (Integer toUserKey : taskFlowIF.getCounterSignToUserList(counterSign.getCounterSignObjKey())){
				User toUser=_userIF.getUserByUserKey(company,toUserKey);
				if (toUser != null){
					toUserShowList.add(toUser.getUserName() + "(" + toUser.getUserID() + ")");
				}
			}
			cont.put("counterSignToList", String.join(",", toUserShowList));
		}else{
			cont.put("isCounterSign", false);
		}
		cont.put("isCounterSignToDo",
				 fs.containsKey("isCounterSign") && (fs.getValue("isCounterSign", "").equals("true"))
				);
		
		cont.put("taskProcessIssueList", _marsIF.getTaskProcessRecordList(companyKey, tb.getProjObjKey(), tb.getTaskObjKey())); 
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_general");
	}
}
