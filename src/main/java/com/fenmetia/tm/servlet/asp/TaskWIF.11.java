package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.primitives.Ints;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Web handlers that prepare and render task views such as schedule, work
 * items, detail, memo, log, attachment and data items.
 */
@Controller
public class TaskWIF {

	private static final Logger _cat;

	@Autowired
	private TaskIF taskIF = null;

	@Autowired
	private ProjectIF projectIF = null;

	@Autowired
	private TaskFlowIF _taskFlowIF = null;

	@Autowired
	private ObjIF objIF = null;

	@Autowired
	private MarsIF _marsIF = null;

	@Autowired
	private GanttIF _ganttIF = null;

	@Autowired
	private UserIF _userIF = null;

	@Autowired
	private KnowledgeIF knowledgeIF;

	@Autowired
	private TriggerIF triggerIF = null;

	@Autowired
	private TaskFlowIF taskFlowIF;

	@Autowired
	protected IterationIF iterationIF;

	private void viewTaskSchedule(WebContext cont)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		int taskObjKey = fs.getInt("taskObjKey", -1);
		Task task = taskIF.getTask(company, taskObjKey);
    if (task == null) {
      throw new ServerException(
          "Get Task Failed : Task Key " + taskObjKey + " Not Found!");
    }
    ProjectPath projectPath = new ProjectPath(company, user, task);
		TaskBase taskBase = projectPath.getProject().getTaskByTaskObjKey(taskObjKey);
    if (taskBase.isMilestone() && taskBase.hasActiveTask()) {
      taskIF.updateTaskBaseMilestoneData(taskBase.getCompanyKey(), taskBase.getProjObjKey(), taskBase.getTaskObjKey());
      projectIF.removeCachedObjectsOfProject(company, taskBase.getProjObjKey());
      task = taskIF.getTask(company, taskObjKey);
    	projectPath = new ProjectPath(company, user, task);
    	taskBase = projectPath.getProject().getTaskByTaskObjKey(taskObjKey);
    }
		List taskAttrDefs = projectPath.getProject().getProjAttribute().getAttributeOrder(0);
		List taskScheduleBIAs = Ints.asList(AppConstants.TASK_SCHEDULE_BIAS);
		taskAttrDefs.removeIf((Predicate<ProjAttributeDef>) taskAttrDef -> {
			return !taskScheduleBIAs.contains(taskAttrDef.getRefNo());
		});

		List<Integer> otherTaskAttrDefRefNos = new ArrayList<>();
		for (int scheduledBia : AppConstants.TASK_SCHEDULE_BIAS) {
			boolean needToHiddenFiled = true;
			for (ProjAttributeDef attrDef : (List<ProjAttributeDef>) taskAttrDefs) {
				if (attrDef.getRefNo() == scheduledBia) {
					needToHiddenFiled = false;
					break;
				}
			}
			if (needToHiddenFiled) {
				otherTaskAttrDefRefNos.add(scheduledBia);
			}
		}

		if (taskBase.getStateInstanceKey() > 0) {
			StateInstance currentState = taskFlowIF.loadStateInstance(company.getCompanyKey(), taskBase.getStateInstanceKey());
			cont.put("currentState", currentState);
		}

		boolean canEditTask = taskBase.isAppointedTo(user.getUserID()) || user.isSuperUser();
		cont.put("canEditTask", canEditTask);
		cont.put("lockActualFinish", taskIF.isLockActualFinish(company, taskObjKey));
		cont.put("isSubTaskInSchedule", !taskBase.hasActiveTask());
		cont.put("schTaskBase", taskBase);
		cont.put("schProjectPath", projectPath);
		cont.put("otherTaskAttrDefRefNos", otherTaskAttrDefRefNos);
		cont.put("schTaskAttrDefs", taskAttrDefs);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_schedule");
	}

  public static List<Issue> sortIssuesByWbsLocation(MarsIF marsIF, TopicIF topicIF,
      List<Issue> allIssues, User user, Project project)
      throws ServerException {
    // re order issues according to Wbs order
    List orderedProjIssues = new ArrayList();
    Map issueMapByParentKey = marsIF.getIssueMapByParentKey(allIssues);
    List allSpecWorkPackageList = topicIF.getAllSpecWorkPackage(
        project, //
        user, //
        false, //
        project.getProjObjKey(), //
        false, //
        false, //
        true, //
        true //
    );
    List issuesBelowProjectNode = (List) issueMapByParentKey
        .get(project.getProjObjKey());
    if (issuesBelowProjectNode != null) {
      orderedProjIssues.addAll(issuesBelowProjectNode);
    }
    for (WorkPackage childSpecWp : (List<WorkPackage>) allSpecWorkPackageList) {
      List issuesBelowWorkItemNode = (List) issueMapByParentKey
          .get(childSpecWp.getWorkPackageKey());
      if (issuesBelowWorkItemNode != null) {
        orderedProjIssues.addAll(issuesBelowWorkItemNode);
      }
    }
    return orderedProjIssues;
  }

	private void viewTaskWorkItem(WebContext cont)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		int taskObjKey = fs.getInt("taskObjKey", -1);
		Task task = taskIF.getTask(company, taskObjKey);
		if (company == null || user == null || taskObjKey == -1) {
			throw new ServerException("View task's issues fail!");
		}
  	ProjectPath pp = new ProjectPath(company, user, task);
  	Project project = pp.getProject();
    TaskBase taskBase = pp.getProject().getTaskByTaskObjKey(taskObjKey);
		cont.put("pp", pp);
		cont.put("taskBase", taskBase);
    final int ISSUE_TYPE_ALL_ISSUES = -100;
		cont.put("companyKey", company.getCompanyKey());
		cont.put("userKey", user.getUserKey());
		cont.put("projObjKey", pp.getProjObjKey());
		cont.put("taskObjKey", taskObjKey);
		List statusList;
		cont.put("userIF", _userIF);
    cont.put("company", company);
		try {
	  statusList = iterationIF.getProjectStatusListSimple(company.getCompanyKey(), user.getUserKey(), project.getProjObjKey());
		} catch (Exception e) {
			statusList = new ArrayList();
			_cat.error(e.getMessage(), e);
		}
		cont.put("statusList", statusList);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_work_item");
	}

	private void viewTaskDetailTab(WebContext cont)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int taskObjKey = fs.getInt("taskObjKey", -1);
		TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
		ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), tb.getProjObjKey());

		cont.put("taskObjKey", taskObjKey);
		cont.put("ViewProjectBase", pb);

		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_detail_tab");
	}

	private void viewTaskDataitem2(WebContext cont)
			throws ServerException {
		viewTaskDataitem(cont, 2, "p_view_task_di2");
	}

	private void viewTaskDataitem3(WebContext cont)
			throws ServerException {
		viewTaskDataitem(cont, 3, "p_view_task_di3");
	}

	private void viewTaskDataitem4(WebContext cont)
			throws ServerException {
		viewTaskDataitem(cont, 4, "p_view_task_di4");
	}

	private void viewTaskDataitem6(WebContext cont)
			throws ServerException {
		viewTaskDataitem(cont, 6, "p_view_task_di6");
	}

	private void viewTaskDataitem7(WebContext cont)
			throws ServerException {
		viewTaskDataitem(cont, 7, "p_view_task_di7");
	}

	private void viewTaskDataitem(WebContext cont, int udaSet, String subPage)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int taskObjKey = fs.getInt("taskObjKey", -1);
		if (taskObjKey <= 0) {
			throw new ServerException("View Task General Tab Failed : Task Key Not Found!");
    }

    ProjectPath pp = new ProjectPath(company, user, taskObjKey);
		String DiLabel = pp.getProject().getProjBase().getTaskLabel(udaSet);
		if (DiLabel.trim().isEmpty()) {
			DiLabel = rb.getString("wm.label.task_level_" + udaSet);
		}
		cont.put("TaskObjKey", taskObjKey);
		cont.put("uda_set", udaSet);
		cont.put("UdaSet", udaSet);
    cont.put("projAttribute", pp.getProject().getProjAttribute());
		cont.put("projObjKey", pp.getProjObjKey());
		cont.put("diLabel", DiLabel);
		cont.put("ProjectPath", pp);
		cont.put("companyKey", company.getCompanyKey());
		cont.put("userKey", user.getUserKey());

		TMWMUtil.setUser(cont, TMWMUtil.getUser(cont));
    TMWMUtil.setCompany(cont, company);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, subPage);
	}

	protected void viewTaskMemo(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		int taskObjKey = fs.getInt("taskObjKey", -1);
		Task task = taskIF.getTask(company, taskObjKey);
    if (task == null) {
      throw new ServerException(
          "Get Task Failed : Task Key " + taskObjKey + " Not Found!");
    }
    ProjectPath pp = new ProjectPath(company, user, task);
		TaskBase tb = task.getTaskBase();
		boolean isInCharge = tb.isAppointedTo(user.getUserID()) || pp.canManage();
		cont.put("isInCharge", isInCharge);
		cont.put("pp", pp);
		cont.put("tb", tb);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_memo");
	}

	protected void viewTaskWorkOrder(WebContext cont)
			throws ServerException {
		TMWMUtil.setFormSetting(cont, TMWMUtil.newFormSetting(cont));
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_wo");
	}

	protected void viewTaskLog(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		int taskObjKey = fs.getInt("taskObjKey", -1);
		TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
		List modLogs = objIF.getModLogs(taskObjKey);
		List triggerLog = triggerIF.loadTriggerLogs(taskObjKey);
		cont.put("TaskBase", tb);
		cont.put("ModLogs", modLogs);
		cont.put("TriggerLogs", triggerLog);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_log");
	}

		protected void viewTaskAttachment(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		int taskObjKey = fs.getInt("obj_key", -1);
		// object type 3 is a task / data item
		if (taskObjKey <= 0 || objIF.getObjType(company.getCompanyKey(), taskObjKey) != 3) {
			throw new ServerException("There is no task selected!");
    }
		TaskBase di = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
    try {
      if (di.getStateInstanceKey() > 0) {
        StateInstance stateInstance = taskFlowIF.loadStateInstance(di.getCompanyKey(), di.getStateInstanceKey());
        cont.put("stateInstance", stateInstance);
      }
      List<UserBrief> toDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
          taskObjKey, 3);
      for (UserBrief u : toDoOwners) {
        if (user.getUserKey() == u.getUserKey()) {
          cont.put("isTodoOwner", true);
          break;
        }
      }
    } catch (Exception e) {
      _cat.error("fail to get dataitem state instance: ", e);
    }
		cont.put("projObjKey", di.getProjObjKey());
		cont.put("parentObjKey", taskObjKey);
		cont.put("canEditAttachment", taskIF.canEditDataItemAttachment(company, user, di));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_attachment");
	}

	protected void viewDataItems(WebContext cont, String menuTag,
                                 int udaSet) throws ServerException {
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		int diObjKey = fs.getInt("diObjKey", -1);
		int projObjKey = fs.getInt("projObjKey", -1);
		if (projObjKey <= 0) {
			throw new ServerException("There is not project selected!");
		}
		if (diObjKey > 0) {
			TaskBase di = taskIF.getTaskBase(company.getCompanyKey(), diObjKey);
			cont.put("DiObjKey", diObjKey);
			cont.put("TaskObjKey", di.getParentObjKey());
			cont.put("isShowArchived", di.isArchived());
			List taskProcessIssueList = _marsIF.getTaskProcessRecordList(
					company.getCompanyKey(), di.getProjObjKey(),
					di.getTaskObjKey());
			cont.put("taskProcessIssueList", taskProcessIssueList);
		}

		CtuResourceBundle rb = user.getResourceBundle();
    ProjectPath pp = new ProjectPath(company, user, projObjKey);
		Project project = pp.getProject();
		String DiLabel = project.getProjBase().getTaskLabel(udaSet);
		if (DiLabel.trim().isEmpty()) {
			DiLabel = rb.getString("wm.label.task_level_" + udaSet);
		}
		cont.put("uda_set", udaSet);
		cont.put("UdaSet", udaSet);
		cont.put("proj", project);
		cont.put("DiLabel", DiLabel);
		cont.put("Company", company);
		cont.put("CompanyKey", company.getCompanyKey());
		cont.put("UserKey", user.getUserKey());
		cont.put("ProjObjKey", pp.getProjObjKey());
		cont.put("ProjectPath", pp);
		cont.put("KnowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
		cont.put("selectDiObjKey", fs.getInt("selectDiObjKey", -1));
    TMWMUtil.setDisplay(cont, null, menuTag, "p_view_data_items");
	}

    private void addTaskKendo(WebContext cont)
      throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = TMWMUtil.newFormSetting(cont);
    int companyKey = company.getCompanyKey();
		int projObjKey = fs.getInt("projObjKey", -1);
    int parentObjKey = fs.getInt("parentObjKey", -1);
    int position = fs.getInt("position", 99);
    Project project = projectIF.getProject(company,projObjKey);
    ProjectPath pp = new ProjectPath(company, user, project);
    if (!pp.canWork())
      throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project task with projObjKey " + projObjKey);
		int udaSet = fs.getInt("uda_set", 0);
    int processKey = fs.getInt("process_key", -999);

    if (processKey == -999) {
      processKey = _taskFlowIF.loadDefaultProcessKey(companyKey, projObjKey,
          udaSet);
    }

    List processes = new ArrayList();
    for (ProjProcess projprocess : project.getProjProcesses(udaSet)) {
      processes.add(_taskFlowIF.loadProcess(companyKey, projprocess.getProcessKey()));
    }
    if (project.getProjBase().checkTaskAccess())
    {
      cont.put("ProjMembers", project.getProjTeam().getProjMembers());
      cont.put("subteams", pp.getProject().getProjSubTeams());
    }
		if (udaSet == 0 && pp.getTask() != null) {
			TreeNode parentTreeNode = project.getTreeRoot().getTreeNode(pp.getTask().getTaskObjKey());
			if (parentTreeNode != null) {
				TaskBase parent = (TaskBase) parentTreeNode.getValue();
				String parentDepInfoMsg = _ganttIF.taskDependencyCollection2MsgInfoString(company, project, user,
						parent.getTaskObjKey(), false, 
						parent.getTaskDependencyCollection(), false, false, true, true);
				if (!parentDepInfoMsg.isEmpty()) {
					cont.put("parentDepInfoMsg", parentDepInfoMsg);
					cont.put("parentName", taskIF.getTaskSummaryByIndexKey(parent));
				}
			}
		}
		fs.put("process_key", Integer.toString(processKey));
    cont.put("pp", pp);
    cont.put("pb", project.getProjBase());
    cont.put("pt", project.getProjTeam());
    cont.put("allGroupKeysInProjTeam", project.getProjTeam().getProjMembers().stream().filter(ProjMember::isOrganization).map(ProjMember::getMemberKey).collect(Collectors.toSet()));
    cont.put("pa", project.getProjAttribute());
    cont.put("user", user.getDisplayName());
    cont.put("company", company);
		cont.put("selectedUdaSet", udaSet);
    cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
    cont.put("isNew", "Y");
    cont.put("process_key", processKey);
    cont.put("transitions",
        _taskFlowIF.loadStateTransitions(companyKey, processKey, 0));
    cont.put("processList", processes);
    cont.put("state_key", 0);
    cont.put("isProjParent", (parentObjKey == projObjKey && projObjKey != -1) ? "true" : "false");

		cont.put("parentObjKey", parentObjKey);
		cont.put("position", position);
		cont.put("isPopup", fs.getBool("popup"));

    fs.put("relation", "R");
		// only for the pop up kendo
		cont.put("action", "p_add_task");

		TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.markAsAjaxPage(cont);
    TMWMUtil.setSubPage(cont, "p_add_task_k");
  }
}
