package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskWIF {

	private static final Logger _cat;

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
	private TopicIF _topicIF = null;

	@Autowired
	private UserIF _userIF = null;

	@Autowired
	private TaskFlowIF taskFlowIF;
    
	/**
	 * Builds the batch process-edit page for the tasks chosen in "taskmove". selectTask,
	 * selectTaskflow, processesList, taskProcessInstances, taskStateInstances and
	 * taskStateTransitionAndInstances are parallel lists. Each gets exactly one entry per selected
	 * task, in the same order, and the page and the submit handler pair them by position.
	 */
	private void quickUpdateProcessInstance(WebContext cont)
	throws ServerException, SkipTemplateException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs =new FormSetting(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		ProjectBase projectBase = project.getProjBase();
		Topic topic = null;
		ValidationException ve =new ValidationException();
		
		List selectedTaskKeys = fs.getStrings("taskmove");
		
		int udaSet = fs.getInt("uda_set", -1);
		int objKey  = projectBase.getProjObjKey();
		int level = 1;

		boolean getAllTasksOnThisBranch = false;
		
		// Managing or working rights on the project path are both enough; without either the
		// request ends with an access violation.
		if (!pp.canManage() && !pp.canWork()) {
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot Quick Edit Task:"+pp.getProjObjKey());
		}				

		// nothing selected: back to the task list page
		if(selectedTaskKeys.isEmpty()){
			String menuTag = computeMenuTag(udaSet);
			CtuResourceBundle rb =user.getResourceBundle();
			String taskLabel = null;
			
			// get task level label name for msg
			if(pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty()){
				// With no custom label for this level the bundle key is built from the number, so
				// udaSet 2 reads "wm.label.task_level_2".
				taskLabel = rb.getString("wm.label.task_level_"+String.valueOf(udaSet));
			}else{
				taskLabel = pp.getProject().getProjBase().getTaskLabel(udaSet);
			}
			
			String msg = rb.getString("msg.validation.atLeast_select")+taskLabel+" "+rb.getString("msg.validation.select_one_execute_process");
			ve.addMessage(msg);
			cont.put("isTaskManagementException", true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, menuTag);
			return;
		}
		
		// check task level display
		if(!fs.containsKey("level")){
			// Without an explicit "level" the path decides: level 1 is the whole project, level 2
			// is the path's topic, and level 3 is the sub tasks of the path's task. objKey follows
			// the chosen parent.
			if(pp.getTask()!=null){
				// a task is given: list its sub tasks
				level = 3;
				objKey = pp.getTask().getTaskObjKey();
			}else if (pp.getTopic()!=null){
				// a topic is given: list the topic's tasks
				level = 2;
				topic = pp.getTopic();
				objKey = topic.getTopicObjKey();
			}
		}else{
			level =fs.getInt("level", 1);
		}
		
		// check selected task list
		if(projectBase.isNonSPTwoTier() && udaSet > 0){
			// For two-tier projects with a task level, the whole branch is always loaded, and a
			// given parent_obj_key forces the parent-task view.
			if(fs.containsKey("parent_obj_key")){
				level = 3;
				objKey = fs.getInt("parent_obj_key", -1);
			}
			getAllTasksOnThisBranch = true;
		}else{
			// Elsewhere the branch-wide view is used only when the session flag is exactly "Y"; a
			// missing flag keeps direct children only.
			String showAllTask = (String)session.getAttribute(cont, company.getDomainId(), "show_all_tasks");
			if(showAllTask != null){
				getAllTasksOnThisBranch = showAllTask.equals("Y");
			}
		}
		
		// load the task list for the level
		List taskList = null;
		if(udaSet>0){
			// all tasks on this branch
			if(getAllTasksOnThisBranch){
				if(level == 2){
					taskList =_topicIF.getAllTasksOnThisBranch(company, user, project, topic, udaSet, pp.canManage());
				}else if(level == 1){
					taskList =taskIF.getAllTasksByUdaSetWithAccess(company, project, user, udaSet, pp.canManage());
				}else{
					taskList =taskIF.loadTasksByParent(objKey, udaSet);
				}
			// only the direct children of the parent
			}else{
				taskList =taskIF.loadTasksByParent(objKey, udaSet);
			}
		}else{
			// Without a task level the tasks are picked from the whole project by the
			// comma-separated keys in "taskmove". For "12,15", only tasks 12 and 15 are kept, in
			// project order. Every entry must parse as an int, or NumberFormatException ends the
			// request.
			taskList = new ArrayList();
			
			String taskMoveArrayStr = fs.getValue("taskmove", "");
			String[] taskMoveArray = taskMoveArrayStr.split(",");
			
			List allList = pp.getProject().getTasks();
			Iterator it = allList.iterator();
			TaskBase tb = null;
			int i = 0;
			int length=taskMoveArray.length;
			while(it.hasNext()) {
				tb = (TaskBase)it.next();
				
				if(tb != null){
					for(i=0; i<length; i++){
						// if has move task obj key
						if(tb.getTaskObjKey() == Integer.parseInt(taskMoveArray[i])){
							taskList.add(tb);
							break;
						}
					}
				}
			}
		}
		
		String menuTag = computeMenuTag(udaSet);

		// quick update process of the selected tasks
		List selectTask = new ArrayList();
		List selectTaskflow = new ArrayList();
		List taskProcessInstances = new ArrayList();
		List taskStateInstances = new ArrayList();
		List taskStateTransitionAndInstances = new ArrayList();
		Map counterSignFieldListMapByObjKey = new HashMap(); // for jsp display
		Map counterSignUserKeyMapByObjKey = new HashMap(); // for jsp hidden field
		boolean isProcessStateExecutor = false;
		Map isProcessStateExecutorMapByTaskKey = new HashMap();

		// task summary map by index key
		Map taskSummaryMap = taskIF.getAllTaskSummaryMapByIndexKey(project, udaSet);
		List projProcesses = project.getProjProcesses(udaSet);
		List processesList = new  ArrayList();

		// Only the loaders above can leave the list null.
		if(taskList == null) {
			throw new InvalidParameterServerException("ProjectPath not Catch Task");
		}

		// Computed over the whole loaded list, so its positions follow taskList and not the
		// filtered selection.
		List<Boolean> isInChargeList = _taskFlowIF.getIsInChargeList(project, user, taskList);
		// Counts selected tasks only. It is the suffix of process_key_N and task_owner_key_N, and
		// it is stored as tNumber so later requests can remove process_key_0 to
		// process_key_(tNumber-1).
		int index=0;
		Iterator taskIt = taskList.iterator();
		while(taskIt.hasNext()) {
			TaskBase taskBase = (TaskBase)taskIt.next();
			int taskObjKey = taskBase.getTaskObjKey();

			// filter out selected task list
			if(!selectedTaskKeys.contains(String.valueOf(taskObjKey))){
				// The selection holds keys as strings, so the int key is converted before the
				// lookup.
				continue;
			}
				
			ProcessInstance pInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(), taskBase.getProcessInstanceKey());
			List processes = new  ArrayList();
			
			// The project's processes are always offered. The instance's own process is appended
			// only when it is not already among them, so it stays selectable without appearing
			// twice.
			boolean repeat=false;
			for(ProjProcess projprocess:(List<ProjProcess>)projProcesses){
				// check whether the instance's process is one of the project processes
				if(pInstance!=null && projprocess.getProcessKey() == pInstance.getProcessKey()){
					repeat = true;
				}
				processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), 
						   projprocess.getProcessKey()));
			}
			
			if(pInstance !=null && !repeat ){
				processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), pInstance.getProcessKey()));
			}
			
			TaskflowBase previousProcessState  = taskFlowIF.loadLatestExecutedProcessState(company, taskObjKey, taskBase.getProcessInstanceKey());
			selectTaskflow.add(previousProcessState);
			
			processesList.add(processes);

			selectTask.add(taskBase);
			taskProcessInstances.add(pInstance);
			
			// A null placeholder keeps this list aligned with selectTask when the task has no
			// state instance.
			if(taskBase.getStateInstanceKey() > 0){
				taskStateInstances.add(_taskFlowIF.loadStateInstance(company.getCompanyKey(), taskBase.getStateInstanceKey()));
			}else{
				taskStateInstances.add(null);
			}
			// check process 
			int defaultProcessKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), 
					pp.getProjObjKey(),udaSet);
			if (pInstance == null) {
				// Without an instance the process is chosen by priority: the task's own process
				// key if positive, otherwise the project default for this level.
				int processKey=defaultProcessKey;
				// check old task's process
				if (taskBase.getProcessKey() > 0) {
					processKey=taskBase.getProcessKey();
				}
				// no process instance: load the transitions of the process
				taskStateTransitionAndInstances.add(_taskFlowIF.loadStateTransitions(company.getCompanyKey(), 
						   processKey, 0));
			}else{
				taskStateTransitionAndInstances.add(_taskFlowIF.loadStateTransitionInstances(
						taskBase.getProcessInstanceKey(), taskBase.getStateInstanceKey()));
			}
			
			// The same priority (instance, then the task's process, then the default) is written
			// to both the form and the session. This way the submit request can read the chosen
			// process for each index.
			if (pInstance!=null) {
				fs.put("process_key_"+String.valueOf(index), ""+pInstance.getProcessKey());
				session.setAttribute(cont,company.getDomainId(),"process_key_"+String.valueOf(index),""+pInstance.getProcessKey());
			} else {
				if(taskBase.getProcessKey() > 0){
					fs.put("process_key_"+String.valueOf(index), ""+taskBase.getProcessKey());
					session.setAttribute(cont,company.getDomainId(),"process_key_"+String.valueOf(index),""+taskBase.getProcessKey());
				} else {
					fs.put("process_key_"+String.valueOf(index), ""+defaultProcessKey);
					session.setAttribute(cont,company.getDomainId(),"process_key_"+String.valueOf(index),""+defaultProcessKey);
				}
			}
			fs.put("task_owner_key_"+String.valueOf(index), ""+taskBase.getTaskOwnerKey());

			// Maps are keyed by task object key, and a task gets entries only when it has
			// countersign users. Keys [7, 9] become "7,9", and the display string lists "name(id)"
			// per user, in the same order.
			List thisCounterSignToUserList = taskFlowIF.getCounterSignToUserListByTypeAndObjKey("T",
				taskBase.getTaskObjKey(), company.getCompanyKey(), taskBase.getProcessKey(),
				taskBase.getProcessInstanceKey(), taskBase.getStateKey(),taskBase.getStateInstanceKey() );
			if(!thisCounterSignToUserList.isEmpty()){
				List counterSignFieldList = new ArrayList();
				for(Integer userKey:(List<Integer>)thisCounterSignToUserList){
					User toUser =_userIF.getUserByUserKey(company, userKey);
					counterSignFieldList.add( toUser.getUserName()+"("+toUser.getUserID()+")");
				}
				counterSignFieldListMapByObjKey.put(taskBase.getTaskObjKey(), String.join(",",counterSignFieldList));
				counterSignUserKeyMapByObjKey.put(taskBase.getTaskObjKey(),
					(String)thisCounterSignToUserList.stream().map(String::valueOf).collect(Collectors.joining(",")));
			}

			// check task state instance is executor
			isProcessStateExecutor =_taskFlowIF.isToDoOwner(company.getCompanyKey(),
					taskBase.getTaskObjKey(), 3, user.getUserKey());

			// Stored as the string "true" or "false" for the page.
			isProcessStateExecutorMapByTaskKey.put(taskBase.getTaskObjKey(),
							Boolean.valueOf(isProcessStateExecutor).toString());
			index++;
		}

		if(ve.hasMessage()){
			cont.put("isTaskManagementException", true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, menuTag);
			return;
		}


		// tNumber must match the process_key_N entries written above, since the cleanup loops use
		// it as the bound.
		session.setAttribute(cont,company.getDomainId(),"tNumber",index);						// number of selected tasks
		
		session.setAttribute(cont,company.getDomainId(),"udaSet",udaSet);							// this project taskLevel
		
		session.setAttribute(cont,company.getDomainId(),"taskListBatchEditProcess",selectTask);					// list of selected tasks
		session.setAttribute(cont,company.getDomainId(),"taskProcessInstances", taskProcessInstances);			// list of process instance
		session.setAttribute(cont,company.getDomainId(),"taskStateInstances", taskStateInstances);				// list of state instance
		session.setAttribute(cont,company.getDomainId(),"taskStateTransitionAndInstances", taskStateTransitionAndInstances);	// list of state transition or instance
		session.setAttribute(cont,company.getDomainId(),"isInChargeList",isInChargeList);
		session.setAttribute(cont,company.getDomainId(),"indexSummaryTable",taskSummaryMap);				// task summary by index key

		// for page select tag
		session.setAttribute(cont,company.getDomainId(),"processesList", processesList); 	    // list of processes per task
		
		cont.put("selectTask", selectTask);
		cont.put("selectTaskflow", selectTaskflow);
		cont.put("taskProcessInstances", taskProcessInstances);
		cont.put("taskStateInstances", taskStateInstances);
		cont.put("taskStateTransitionAndInstances", taskStateTransitionAndInstances);
		cont.put("SelectedUdaSet", udaSet);
		cont.put("isInChargeList", isInChargeList);
		cont.put("indexSummaryTable", taskSummaryMap);
		cont.put("processesList", processesList);
  		cont.put("counterSignFieldListMapByObjKey", counterSignFieldListMapByObjKey);
  		cont.put("counterSignUserKeyMapByObjKey", counterSignUserKeyMapByObjKey);
		cont.put("isProcessStateExecutorMapByTaskKey", isProcessStateExecutorMapByTaskKey);

		TMWMUtil.setFormSetting(cont,fs);
		
		// Two-tier projects show the page as an ajax sub page inside the dialog named by
		// parent_dialog_id.
		if(projectBase.isNonSPTwoTier())
		{
			cont.put("parentDialogId",
					fs.getValue("parent_dialog_id"));
			TMWMUtil.markAsAjaxPage(cont);
			TMWMUtil.setSubPage(cont, "p_quick_update_process_k");
		}
		else
		{
			TMWMUtil.setDisplay(cont,null,menuTag,"p_quick_update_process");
		}
	}

	/**
	 * Handles submit and cancel of the batch process edit. It depends on the session entries
	 * stored when the page was built, especially the task list, whose order matches the _N form
	 * field suffixes.
	 */
	private void doQuickUpdateProcessInstance(WebContext cont)
	throws ServerException, SkipTemplateException
	{
		Company company =TMWMUtil.getCompany(cont);
		User user =TMWMUtil.getUser(cont);
		FormSetting fs =new FormSetting(cont.getRequest());

		ProjectPath pp =ProjectPath.getCachedProjectPath(cont, session, true);
		Integer udaSet = (Integer)session.getAttribute(cont,company.getDomainId(),"udaSet");
		CtuResourceBundle rb =user.getResourceBundle();
		Map taskSummaryMap = (Map)session.getAttribute(cont, company.getDomainId(), "indexSummaryTable");
		List taskList  = (List)session.getAttribute(cont,company.getDomainId(),"taskListBatchEditProcess");
		String doneMessage = null;
		String menuTag = null;
		List<Boolean> isInChargeList = null;
		
		// Without the session value the form's uda_set is used, defaulting to -1.
		if(udaSet==null){
			udaSet = fs.getInt("uda_set",-1);
		}

		if(cont.getRequest().getParameter("cancel")!=null)
		{
			TMWMUtil.setFormSetting(cont,fs);

			Integer index =(Integer)session.getAttribute(cont,company.getDomainId(),"tNumber");
			if (index!=null) {
				for (int i=0; i<index; i++) {
					session.removeAttribute(cont,company.getDomainId(),"process_key_"+String.valueOf(i));
				}
			}
			session.removeAttribute(cont,company.getDomainId(),"tNumber");
			session.removeAttribute(cont,company.getDomainId(),"udaSet");
			
			session.removeAttribute(cont,company.getDomainId(),"taskListBatchEditTask");
			session.removeAttribute(cont,company.getDomainId(),"isInChargeList");
			session.removeAttribute(cont,company.getDomainId(),"indexValueTable");
			session.removeAttribute(cont,company.getDomainId(),"taskProcessInstances");
			session.removeAttribute(cont,company.getDomainId(),"taskStateInstances");
			session.removeAttribute(cont,company.getDomainId(),"taskStateTransitionAndInstances");
			session.removeAttribute(cont,company.getDomainId(),"processesList"); 
			
			menuTag = computeMenuTag(udaSet);
			rm.forwardRequest(cont,menuTag);
			return;
		}
		// No stored task list means the edit page was not built in this session, so the user is
		// sent back to the menu.
		if(taskList==null){
			TMWMUtil.setFormSetting(cont,fs);
			menuTag = computeMenuTag(udaSet);
			rm.forwardRequest(cont,menuTag);
			session.removeAttribute(cont,company.getDomainId(),"udaSet");
			return;
		}
		try{
			// A ValidationException redisplays the page with the user's choices. Any other
			// ServerException is only logged, and the code goes on to the cleanup and the done
			// message below.
			taskIF.quickUpdateProcessInstance(company, pp, user, taskList, udaSet, fs);
		} catch(ValidationException ve){
			
			TMWMUtil.setValidationMessages(cont,ve.getMessages());
			isInChargeList = (List<Boolean>)session.getAttribute(cont, company.getDomainId(), "isInChargeList");
			
			cont.put("selectTask", taskList);
			cont.put("SelectedUdaSet", udaSet);
			cont.put("isInChargeList", isInChargeList);
			cont.put("indexSummaryTable", taskSummaryMap);

			// reload session value
			List taskProcessInstances = new ArrayList();
			List taskStateTransitionAndInstances = new ArrayList();
			List taskStateInstances = new ArrayList();
			int i=0;
			Iterator taskIt = taskList.iterator();
			while(taskIt.hasNext()) {
				TaskBase taskBase = (TaskBase)taskIt.next();
				int defaultProcessKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),pp.getProjObjKey(),udaSet);

				// Form fields are read by position i, matching the order of the session task list.
				int processInstanceKey = fs.getInt("process_instance_key_"+String.valueOf(i) , 0);
				int selectProcessKey = fs.getInt("process_key_"+String.valueOf(i) , defaultProcessKey);
				int selectStateInstanceKey = fs.getInt("state_instance_key_"+String.valueOf(i), 0);
				
				ProcessInstance pInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(),processInstanceKey);
				com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), selectProcessKey);
			
				StateInstance stateInstance = null;
				// A missing state instance is only logged and leaves stateInstance null.
				try {
					stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(),selectStateInstanceKey);
				} catch (Exception e) {
					_cat.warn("no such state instance: {}", selectStateInstanceKey);
				}
				
				StateDef stateDef = null;
				if (process!=null) {
					State state = process.getState(selectStateInstanceKey);
					if (state!=null) {
						stateDef = state.getStateDef();
					}
				}
				
				// With an existing instance, the state and transitions are reloaded from the
				// task's stored keys, not from the form.
				if (pInstance!=null) {
					taskProcessInstances.add(pInstance);
					taskStateInstances.add(_taskFlowIF.loadStateInstance(company.getCompanyKey(),
							   taskBase.getStateInstanceKey()));
					taskStateTransitionAndInstances.add(_taskFlowIF.loadStateTransitionInstances(
							     taskBase.getProcessInstanceKey(), taskBase.getStateInstanceKey()));
				} else{
					// keep the selected state for the redisplay
					if (stateInstance!=null) {
						// Without an instance the chosen state key goes back into the form as
						// state_key_i, and the state slot stays null.
						fs.putString("state_key_"+String.valueOf(i), ""+stateInstance.getStateKey());
						stateInstance = null;
					} else if (stateDef!=null) {
						fs.putString("state_key_"+String.valueOf(i), ""+stateDef.getStateKey());
						stateInstance = null;
					}

					taskProcessInstances.add(pInstance);
					taskStateInstances.add(stateInstance);
					try{
						// Transitions come from the process's state 0. If this fails, nothing is
						// added for this task, so this list can end up shorter than the task list.
						taskStateTransitionAndInstances.add(process.getState(0).getStateTrans());
					} catch(Exception e){
					}
				}
				i++;
			}
			
			cont.put("taskStateTransitionAndInstances",taskStateTransitionAndInstances);
			cont.put("taskStateInstances",taskStateInstances);
			cont.put("taskProcessInstances",taskProcessInstances);
			
			cont.put("processesList", session.getAttribute(cont, company.getDomainId(), "processesList"));
			
			TMWMUtil.setFormSetting(cont, fs);
			
			if(pp.getProject().getProjBase().isNonSPTwoTier())
				TMWMUtil.setResponseDataToJSONType(cont , ve);
			else
			{
				menuTag = computeMenuTag(udaSet);
				TMWMUtil.setDisplay(cont,null,menuTag,"p_quick_update_process");	
			}
			return;
		}
		catch (ServerException e) {
			_cat.warn("Quick Updat Task failed:", e);
		}
		
		// The success path removes the same session entries as cancel, bounded by tNumber.
		Integer index =(Integer)session.getAttribute(cont,company.getDomainId(),"tNumber");
		if (index!=null) {
			for (int i=0; i<index; i++) {
				session.removeAttribute(cont,company.getDomainId(),"process_key_"+String.valueOf(i));
			}
		}
		session.removeAttribute(cont,company.getDomainId(),"tNumber");
		session.removeAttribute(cont,company.getDomainId(),"udaSet");
		session.removeAttribute(cont,company.getDomainId(),"taskListBatchEditTask");
		session.removeAttribute(cont,company.getDomainId(),"isInChargeList");
		session.removeAttribute(cont,company.getDomainId(),"indexValueTable");
		session.removeAttribute(cont,company.getDomainId(),"taskProcessInstances");
		session.removeAttribute(cont,company.getDomainId(),"taskStateInstances");
		session.removeAttribute(cont,company.getDomainId(),"taskStateTransitionAndInstances");
		session.removeAttribute(cont,company.getDomainId(),"processesList"); 
		
		//when there is no exception, clear project object in memory
		projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
		// Resets the path's current task level to 0 after the update.
		pp.setCurrentUdaSet(cont, session, 0);
		String taskLabel = pp.getProject().getProjBase().getTaskLabel(udaSet);
		if(taskLabel==null || taskLabel.trim().isEmpty())
			taskLabel = rb.getString("wm.label.task_level_"+udaSet);
		
		if(pp.getProject().getProjBase().isNonSPTwoTier())
		{
			// A null argument sends a response without validation messages.
			TMWMUtil.setResponseDataToJSONType(cont , null);
		}
		else
		{
			doneMessage =rb.getString("msg.done.update_general");
			menuTag = computeMenuTag(udaSet);
			TMWMUtil.setDoneMessage(cont,doneMessage);
			TMWMUtil.setDoneButton(cont,1,"button.continue",menuTag,"","");		
			TMWMUtil.setDisplay(cont,null,menuTag,null);
		}
	}
}
