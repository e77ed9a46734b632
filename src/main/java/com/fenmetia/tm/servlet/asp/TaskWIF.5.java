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
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
	private SPProjIF _spProjIF = null;
	@Autowired
	private GanttIF _ganttIF = null;
    @Autowired
    private KnowledgeIF knowledgeIF;

	@Autowired
	private TaskFlowIF taskFlowIF;
	
	private void addMultipleTasks( WebContext cont )
			throws ServerException {
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
            ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
			Company company = TMWMUtil.getCompany(cont);
			int addTaskNum = fs.getInt("add_multi_task",1);
			int udaSet = fs.getInt("uda_set",0);
			int processKey = fs.getInt("process_key", -999);
			List projprocesses = _taskFlowIF.loadProjProcesses(company.getCompanyKey(), pp.getProjObjKey(), udaSet);
			List processes = new ArrayList();
            if (!pp.canWork()) {
                throw new AccessViolationServerException("user " + user.getUserKey()
                        + " cannot add project task" + pp.getProjObjKey());
            }

            // In a three-tier project the primary task set is viewed at topic level before the
            // path's topic or task is read.
            if (udaSet == 0 && pp.getProject().getProjBase().isThreeTier()) {
                pp.toTopicView();
            }
			/**
			 *  If "process_key" stays dummy,
			 *  it'll use default processKey for render.
			 */
			if(processKey == -999){
				// -999 is the "not given" value for process_key; in that case the project's
				// default process for this task set is used.
				processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), pp.getProjObjKey(), udaSet);
			}
			/** add all processes to view for select
			 *
			 */
			for(Iterator iter=projprocesses.iterator();iter.hasNext();){
				ProjProcess projprocess=(ProjProcess)iter.next();
				processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),projprocess.getProcessKey()));
			}
			// Rows are numbered from 1, and every row starts with the same process and state 0. If
			// addTaskNum is 0 or less, no rows are set.
			for(int i=1;i<=addTaskNum;i++){
				fs.put("process_key_"+i,""+processKey);
				cont.put("process_key_"+i,processKey);
				cont.put("state_key_"+i,0);
			}
			cont.put("processList",processes);
			if(processes.size()>1){
				cont.put("show",true);
			}else if(processes.size()==1&&processes.get(0)!=null&&((com.fenmetia.tm.data.Process)processes.get(0)).getProcessKey()!=0){
			/**
			 * with a single real process, show the dependency info
			 * of the parent task
			 */

				if(udaSet==0&&pp.getTask()!=null){
					// If the parent task is not in the project tree, no dependency message is
					// shown.
					TreeNode parentTreeNode = pp.getProject().getTreeRoot().getTreeNode(
							pp.getTask().getTaskObjKey());
					if (parentTreeNode != null) {
						TaskBase parent = (TaskBase) parentTreeNode.getValue();
						String parentDepInfoMsg = _ganttIF.taskDependencyCollection2MsgInfoString(
								company, pp.getProject(), user, parent.getTaskObjKey(),
								false, parent.getTaskDependencyCollection(),
								false, false, true, true);
						// The message and parent name are only put when there is dependency info
						// to show.
						if (!parentDepInfoMsg.isEmpty()) {
							cont.put("parentDepInfoMsg", parentDepInfoMsg);
							cont.put("parentName", taskIF.getTaskSummaryByIndexKey(parent));
						}
					}
				}

			}
			if(pp.getProject().getProjBase().checkTaskAccess()){
				List team = pp.getProject().getProjTeam().getProjMembers();
				List subteams = pp.getProject().getProjSubTeams();
				cont.put("ProjMembers",team);
				cont.put("subteams",subteams);
			}
			cont.put("show",true);
			cont.put("transitions",_taskFlowIF.loadStateTransitions(company.getCompanyKey(),processKey,0));
			cont.put("treeRoot", knowledgeIF.getKnowledgeRoot(company));
			fs.put("relation", "R");
			cont.put("addTaskNum",addTaskNum);
			cont.put("action", "p_add_multiple_tasks");
			cont.put("SelectedUdaSet",udaSet);
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_add_multiple_tasks");

	}
	private void doAddMultipleTasks( WebContext cont )
			throws ServerException, SkipTemplateException {
			// Check if user has canceled Request
			if ( cont.getRequest().getParameter("cancel") != null ) {
					rm.forwardRequest( cont, "display" );
					return;
			}
			//fetch parameters from Request, put them into FormSetting and WebContext
			Company company = TMWMUtil.getCompany(cont);
			Domain domain = TMWMUtil.getDomain(cont);
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
            ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
			int udaSet = fs.getInt("uda_set", 0);
			int parentObjKey = pp.getProjObjKey();
			// parent type: 1 = project, 2 = topic, 3 = task
			int parentType = 1;
			int addTaskNum = fs.getInt("add_multi_task", 1);
			// A worker who cannot manage adds tasks as a worker; createMultipleTask receives this
			// flag.
			boolean byWorker = pp.canWork() && !pp.canManage();
			String menuTag = computeMenuTag(udaSet);
			if (!pp.canWork()) {
				throw new AccessViolationServerException("user " + user.getUserKey()
						+ " cannot add project task" + pp.getProjObjKey());
			}
            if (udaSet == 0 && pp.getProject().getProjBase().isThreeTier()) {
                pp.toTopicView();
            }

			//create the MultipleTask
			try {
                Topic topic = pp.getTopic();
                Task task = pp.getTask();

                // Collected validation problems come back as a ValidationException caught below.
                ValidationException ve = new ValidationException();
				// A task in the path takes precedence over a topic; with neither, the project
				// itself stays the parent (type 1).
				if (task != null) {
					parentObjKey = task.getTaskObjKey();
					parentType = 3;
				} else if(topic != null) {
					parentObjKey = topic.getTopicObjKey();
					parentType = 2;
				}
                // The topic key follows the parent: a topic parent gives its own key, a task in a
                // three-tier project gives the task's parent key, and any other case leaves 0.
                int topicObjKey = 0;
                if (parentType == 2) {
                    topicObjKey = parentObjKey;
                } else if (parentType == 3 && pp.getProject().getProjBase().isThreeTier()) {
                    topicObjKey = task.getTaskBase().getParentObjKey();
                }
				this.taskIF.createMultipleTask(user, company, pp.getProject(), topicObjKey,
						parentObjKey, parentType, udaSet, fs.getInt("sda_set", 0), fs,
						pp, TMWMUtil.getLanguage(cont), byWorker, ve);
			} catch (ValidationException ve) {
					//set wrong values into WebContext
					TMWMUtil.setValidationMessages( cont, ve.getMessages() );
					TMWMUtil.setFormSetting( cont, fs );
					KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
					int processKey = fs.getInt("process_key",-999);
					List projProcesses = _taskFlowIF.loadProjProcesses(company.getCompanyKey(), pp.getProjObjKey(), udaSet);
					List processes = new ArrayList();
					if(processKey == -999){
						processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), pp.getProjObjKey(), udaSet);
					}
					/** add all processes to view for select
					 *
					 */
					for(Iterator iter=projProcesses.iterator();iter.hasNext();){
						ProjProcess projprocess=(ProjProcess)iter.next();
						processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),projprocess.getProcessKey()));
					}
					/**
					 *  set the processKey and initial stateKey of each task row
					 *  into FormSetting and WebContext
					 */
					for(int i=1;i<=addTaskNum;i++){
						fs.put("process_key_"+i,""+processKey);
						cont.put("process_key_"+i,processKey);
						cont.put("state_key_"+i,0);
					}
					if(pp.getProject().getProjBase().checkTaskAccess()){
						List team = pp.getProject().getProjTeam().getProjMembers();
						List subteams = pp.getProject().getProjSubTeams();
						cont.put("ProjMembers",team);
						cont.put("subteams",subteams);
					}
					cont.put("processList",processes);
					cont.put("transitions",_taskFlowIF.loadStateTransitions(company.getCompanyKey(),processKey,0));
					cont.put("treeRoot",kr);
					cont.put("action", "p_add_multiple_tasks");
					cont.put("SelectedUdaSet",udaSet);
					cont.put("addTaskNum",addTaskNum);
					TMWMUtil.setDisplay(cont, null, menuTag, "p_add_multiple_tasks");
					return;
			}

			// The project and path caches are dropped only after a successful create, so the next
			// view reloads the project with the new tasks.
			projectIF.removeCachedProject(company.getCompanyKey(),pp.getProjObjKey());
			pp.resetCachedProject(cont, session);
			// Marks in the session that a task was just added.
			session.setAttribute( cont, domain.getDomainID(), "doAddTask", "Y" );

			TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
			// The continue button leads back to the task set's menu for other task sets, or else
			// to the topic or the task list.
			if (udaSet != 0) {
					TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "objKey", "" + parentObjKey);
			} else {
					if (pp.getTopic() != null) {
						TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_topic", "tkey", "" + pp.getTopic().getTopicObjKey());
					} else {
						TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_task0", null, null);
					}
			}
			TMWMUtil.setDisplay(cont, null, menuTag, null);
	}
	private void updateTask( WebContext cont )
			throws ServerException {
			// We show the UpdateTask view.

			//fetch parameters from the Server and set them into FormSetting and WebContext
			Company company = TMWMUtil.getCompany(cont);
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
            ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
            Task task = taskIF.fastComputeTask(cont, session, fs);
			int udaSet = fs.getInt("uda_set", 0);
            // For the primary task set the path is rebuilt from the task itself rather than taken
            // from the cache, then cached after the access check.
            if (udaSet == 0) {
                pp = new ProjectPath(company, user, task);
            }
			if (!pp.canWork()) {
					throw new AccessViolationServerException("user " + user.getUserKey()
							+ " cannot update project task" + pp.getProjObjKey());
			}
			ProjectPath.cacheProjectPath(cont, session, pp);

			Project proj = pp.getProject();
			boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(proj, user, task.getTaskBase(), false);

			//set the knowledge tree root
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);

			int pInstanceKey=task.getTaskBase().getProcessInstanceKey();
			int sInstanceKey=task.getTaskBase().getStateInstanceKey();
			cont.put("treeRoot",kr);
            List listPathTextForUDA234 = taskIF.get234PathOf234TaskOrParentKeyOfDoc(company,
                    task.getTaskBase().getTaskObjKey());
            if (listPathTextForUDA234 != null){
                cont.put("PathTextForUDA234", listPathTextForUDA234);
            }

			// -999 marks a task with no process instance; the whole process block is then skipped.
			if(pInstanceKey!=-999){
				ProcessInstance pInstance =_taskFlowIF.loadProcessInstance(company.getCompanyKey(),pInstanceKey);
				StateInstance sInstance =null;
				// A state instance key of 0 means no current state, so a process and its initial
				// transitions are offered for selection instead.
				if(sInstanceKey!=0){
				sInstance=_taskFlowIF.loadStateInstance(company.getCompanyKey(),sInstanceKey);
				boolean isOwnerColumnEditable = this._taskFlowIF.isOwnerColumnEditable(company.getCompanyKey(), pInstance.getProcessKey(), sInstance.getStateKey());
				cont.put("isOwnerColumnEditable", isOwnerColumnEditable);
				
				cont.put("process_key",task.getTaskBase().getProcessKey());
				cont.put("sInstance",sInstance);
				cont.put("transitions",_taskFlowIF.loadStateTransitionInstances(pInstanceKey,sInstanceKey));
				}else{
					  boolean repeat=false;
					  int oldProcessKey=task.getTaskBase().getProcessKey();
					  int processKey = fs.getInt("process_key", -999);
					  List projProcesses = proj.getProjProcesses(udaSet);
					  List processes = new ArrayList();

					  // The process key falls back in order: request, then the task's current
					  // process, then the project default. For example, request 0 and task process
					  // 12 gives 12.
					  if(processKey == -999||processKey==0){
							  if(oldProcessKey==-999||oldProcessKey==0){
							     processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), pp.getProjObjKey(), udaSet);
							  }else{
								  processKey=oldProcessKey;
							  }
					  }
					  /** add all processes to view for select
					   *
					   */
					for(Iterator iter=projProcesses.iterator();iter.hasNext();){
						ProjProcess projprocess=(ProjProcess)iter.next();
						// Tracks whether the instance's current process is among the project's
						// processes, so that it can be appended afterwards and stay selectable.
						if(pInstance!=null&&projprocess.getProcessKey()==pInstance.getProcessKey()){
							repeat=true;
						}
						processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),projprocess.getProcessKey()));
					}

					fs.put("process_key",""+processKey);
					cont.put("oldProcessKey",oldProcessKey);
					cont.put("process_key",processKey);
					List list = _taskFlowIF.loadStateTransitionInstances(pInstanceKey, 0);
					// With no instance transitions from state 0, the process definition's
					// transitions are shown instead; "instance" tells the template which kind it
					// got.
					if(list.isEmpty()){
						cont.put("instance", "N");
						cont.put("transitions",_taskFlowIF.loadStateTransitions(company.getCompanyKey(),processKey,0));
					} else {
						cont.put("instance", "Y");
						cont.put("transitions", list);
					}

					  if (pInstance!=null&&!repeat){
//if the former process is not included in the available processes, append it 
					     processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),pInstance.getProcessKey()));
					  }
					cont.put("processList",processes);
					}
					cont.put("sInstanceKey",sInstanceKey);
			}

			if(proj.getProjBase().checkTaskAccess()){
				List team = proj.getProjTeam().getProjMembers();
				List subteams = proj.getProjSubTeams();
				cont.put("ProjMembers",team);
				cont.put("subteams",subteams);
			}

			//fill FormSetting with the task values
			task.getTaskBase().toFormSetting(fs);
			// The four access lists are merged into the single access_list field the form edits.
			String allAccessList = taskIF.getAllAccessList(task.getTaskBase().getAccessList(),
					task.getTaskBase().getUserGroupAccessList(), task.getTaskBase().getSubTeamAccessList(),
					task.getTaskBase().getOrgAccessList());
			fs.put("access_list", allAccessList);
			// SP task data exists only for the primary task set and is read at the path's project
			// version.
			if (pp.isSPProject() && udaSet == 0) {
				SPTaskBase spTaskBase = this._spProjIF.getSPTask(task.getTaskObjKey(), company.getCompanyKey(),
						pp.getProjVersion());
				cont.put("spTaskBase", spTaskBase);

				ProjBia projBia = pp.getProject().getProjBia();
				spTaskBase.toFormSetting(fs, projBia);
			}

			cont.put( "pInstanceKey",pInstanceKey );
			cont.put("udaset",udaSet);
			cont.put("EditTask",task);
			cont.put("action","p_update_task");
			cont.put("IsInCharge",isInCharge);
			cont.put("SelectedUdaSet",udaSet);
            ScheduleDraft scheduleDraft = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), proj.getProjObjKey());
            // A schedule draft is optional; its process instance is only loaded when one exists.
            if (scheduleDraft != null) {
                cont.put("scheduleDraft", scheduleDraft);
                cont.put("sdProcessInstance", taskFlowIF.loadProcessInstance(company.getCompanyKey(),
                        scheduleDraft.getProcessInstanceKey()));
            }
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_update_task");
	}
	private void lockTask(	WebContext cont)throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int udaSet = fs.getInt("uda_set", 0);
		//fetch parameters from Request, put them into FormSetting and WebContext
        Task task = taskIF.computeTask(cont, session, fs);
        ProjectPath pp = null;
        if (udaSet == 0) {
            pp = new ProjectPath(company, user, task);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true);
        }
        if (!task.getTaskBase().canLock(user, pp.getProject().getProjTeam())) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot lock project task " + pp.getProjObjKey());
        }
        // The path is cached only after the lock check passes.
        ProjectPath.cacheProjectPath(cont, session, pp);
		
		try{
			taskIF.lockTask(user,company,task.getTaskBase());
		} catch ( ValidationException ve ) {
			//set wrong values into Web context
			TMWMUtil.setValidationMessages( cont, ve.getMessages() );
			// Lock errors are shown on the same task view that a successful lock returns to.
			viewTask( cont );
			return;
		}
		viewTask( cont );
	}
	private void unlockTask(	WebContext cont)throws ServerException {
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting(cont.getRequest());
        int udaSet = fs.getInt("uda_set", 0);
        cont.put("udaset", udaSet);
		//fetch parameters from Request, put them into FormSetting and WebContext
        Task task = taskIF.computeTask(cont, session, fs);
        ProjectPath pp = null;
        if (udaSet == 0) {
            pp = new ProjectPath(company, user, task);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true);
        }
        // Unlocking needs its own right, checked against the same project team as locking.
        if (!task.getTaskBase().canUnlock(user, pp.getProject().getProjTeam())) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot unlock project task " + pp.getProjObjKey());
        }
        ProjectPath.cacheProjectPath(cont, session, pp);
		
		try{
			taskIF.unlockTask(user,company,task.getTaskBase());
		} catch ( ValidationException ve ) {
			//set wrong values into Web context
			TMWMUtil.setValidationMessages( cont, ve.getMessages() );
			viewTask( cont );
			return;
		}
		viewTask( cont );
	}

	/**
	 * Batch lock tasks of project.
	 */
	private void batchLockTasks(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isTwoTier = fs.getBool("is_two_tier");
		// Here a missing uda_set gives -1, not 0 as in the other handlers.
		int udaSet = fs.getInt("uda_set", -1);
		String menuTag = "";
		ProjectPath pp;
		if (isTwoTier) {
			int projObjKey = fs.getInt("projObjKey", -1);
			// A two-tier request must carry its own project key; a missing or negative key is
			// rejected.
			if (projObjKey < 0) {
				throw new InvalidParameterServerException("Project is not exist.");
			}
			pp = new ProjectPath(company, user, projObjKey);
			// From here isTwoTier reflects the project itself, not just the request flag: only
			// non-SP two-tier projects get a JSON reply.
			isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
		} else {
			menuTag = computeMenuTag(udaSet);
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
		}
		//workers without manage right cannot lock tasks of a closed or terminated project.
		if (!pp.canManage() && pp.canWork()
				&& pp.getProject().getProjBase().isClosedOrTerminated()) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot set task locked! projKey=" + pp.getProjObjKey());
		}
		try {
			// With no selected task ("taskmove"), the message is built as prefix, task label and
			// suffix. The per-level resource label is used when the project has no label for this
			// task set.
			if (!fs.containsKey("taskmove")) {
				CtuResourceBundle rb = user.getResourceBundle();
				StringBuilder msg = new StringBuilder(rb.getString("msg.validation.atLeast_select"));
				if (pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty()) {
					msg.append(rb.getString("wm.label.task_level_" + udaSet));
				} else {
					msg.append(pp.getProject().getProjBase().getTaskLabel(udaSet));
				}
				msg.append(rb.getString("msg.validation.select_one_lock"));
				cont.put("isTaskManagementException", true);
				throw new ValidationException(msg.toString());
			}
		} catch (ValidationException veX) {
			// Two-tier screens get the error as JSON. Otherwise the request goes on to the menu
			// view with the messages set.
			if (isTwoTier) {
				TMWMUtil.setResponseDataToJSONType(cont, veX);
				return;
			}
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessages( cont, veX.getMessages() );
			return;
		}

		List taskBaseList = new ArrayList();
		// Get all taskobjkeys.
		List lockTaskKeyList = fs.getIntegers("taskmove");
		// Tasks the user cannot lock are left out without any message; the batch call below may
		// receive an empty list.
		for (int taskObjKey : (List<Integer>) lockTaskKeyList) {
			TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
			if (taskBase.canLock(user, pp.getProject().getProjTeam())) {
				taskBaseList.add(taskBase);
			}
		}
		taskIF.batchLockTasks(user, company, taskBaseList);
		// For two tier screen.
		if (isTwoTier) {
			// The JSON reply lists only the keys of tasks that passed the lock check.
			JSONObject responseData = new JSONObject();
			JSONArray keyArrays = new JSONArray();
			try {
				for (TaskBase taskBase : (List<TaskBase>) taskBaseList) {
					keyArrays.put(taskBase.getTaskObjKey());
				}
				responseData.put("keys", keyArrays);
			} catch (JSONException e) {
				_cat.error("Fail to parse json object.", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.task_lock_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "", "");
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

}
