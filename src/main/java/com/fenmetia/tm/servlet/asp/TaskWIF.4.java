package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.aggregate.AggregateSPBia;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.resource.TopDownResourceUsageLauncher;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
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
    private CompanyIF companyIF = null;

    @Autowired
    private TaskIF taskIF = null;

    @Autowired
    private NotifierIF _notifierIF = null;

    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private TaskFlowIF _taskFlowIF = null;

    @Autowired
    private LicenseIF _licenseIF = null;

    @Autowired
    private DocIF _docIF = null;

    @Autowired
    private SPProjIF _spProjIF = null;

    @Autowired
    private GanttIF _ganttIF = null;

    @Autowired
    private GenKey genKey;

    @Autowired
    private KnowledgeIF knowledgeIF;

    private void addTask(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        Company company = TMWMUtil.getCompany(cont);
        String processCommand = TMWMUtil.getProcessCommand(cont);
        int processKey = fs.getInt("process_key", -999);

        int udaSet = fs.getInt("uda_set", 0);
        int addTaskNum = fs.getInt("add_multi_task", 1);

        boolean fromDivMenu = processCommand.equalsIgnoreCase("p_wbs_tree_menu_dispatcher");
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);

        // process & states definitions
        List<ProjProcess> projProcesses = _taskFlowIF.loadProjProcesses(
                company.getCompanyKey(), project.getProjObjKey(), udaSet);

        List processes = new ArrayList<>();
        //forward
        if (addTaskNum > 1) {
            rm.forwardRequest(cont, "p_add_multiple_tasks");
            return;
        }
        // access right
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project task" + pp.getProjObjKey());
        }

        if (!fromDivMenu && udaSet == 0) {
            pp.toTopicView();
        }

        if (processKey == -999) {
            processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),
                    pp.getProjObjKey(), udaSet);
        }

        for (ProjProcess projprocess : projProcesses) {
            processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), projprocess
                    .getProcessKey()));
        }
        if (udaSet == 0 && pp.getTask() != null) {
            TreeNode parentTreeNode = pp.getProject().getTreeRoot().getTreeNode(pp.getTask().getTaskObjKey());
            if (parentTreeNode != null) {
                TaskBase parent = (TaskBase) parentTreeNode.getValue();
                String parentDepInfoMsg = _ganttIF.taskDependencyCollection2MsgInfoString(company, pp.getProject(), user, parent.getTaskObjKey(),
                        false, parent.getTaskDependencyCollection(), false, false, true, true);
                if (!parentDepInfoMsg.isEmpty()) {
                    cont.put("parentDepInfoMsg", parentDepInfoMsg);
                    cont.put("parentName", taskIF.getTaskSummaryByIndexKey(parent));
                }
            }
        }
        if (project.getProjBase().checkTaskAccess()) {
            List team = project.getProjTeam().getProjMembers();
            List subteams = pp.getProject().getProjSubTeams();
            cont.put("ProjMembers", team);
            cont.put("subteams", subteams);
        }

        fs.put("process_key", "" + processKey);
        cont.put("treeRoot", kr);
        cont.put("isNew", "Y");
        cont.put("process_key", processKey);
        cont.put("transitions", _taskFlowIF.loadStateTransitions(
                company.getCompanyKey(), processKey, 0));

        cont.put("processList", processes);
        cont.put("state_key", 0);
        fs.put("relation", "R");

        cont.put("action", "p_add_task");

        cont.put("SelectedUdaSet", udaSet);

        // display
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_add_task");
    }

    private String computeMenuTag(int udaSet) {
        String menuTag = "p_view_task0";
        switch (udaSet) {
            case 2:
                menuTag = "p_view_task2";
                break;
            case 3:
                menuTag = "p_view_task3";
                break;
            case 4:
                menuTag = "p_view_task4";
                break;
            case 6:
                menuTag = "p_view_task6";
                break;
            case 7:
                menuTag = "p_view_task7";
                break;
            case 9:
                menuTag = "p_cmgt_view_cash_in";
                break;
            case 11:
                menuTag = "p_cmgt_view_cash_out";
                break;
            case 103:
                menuTag = "p_view_mars_issue_list";
                break;
            default:
                break;
        }
        return menuTag;
    }

    private void doAddTask(WebContext cont) throws ServerException, SkipTemplateException {
        try {
            if (cont.getRequest().getParameter("cancel") != null) {
                rm.forwardRequest(cont, "display");
                return;
            }
            Company company = TMWMUtil.getCompany(cont);
            User user = TMWMUtil.getUser(cont);
            FormSetting fs = new FormSetting(cont.getRequest(), false);
            cont.put("MultipartRequestFormSetting", fs);
            boolean isTwoTier = fs.getBool("isTwoTier");
            boolean isProjParent = fs.containsKey("isProjParent") && fs.getBool("isProjParent");//Task parent is project
            int position = fs.getInt("position", 99);
            ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
            Project project = projectPath.getProject();
            isTwoTier = project.getProjBase().isNonSPTwoTier();
            UploadedFile uploadedFile = null;
            // access right
            if (!projectPath.canWork()) {
                throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project task" + projectPath.getProjObjKey());
            }
            int udaSet = fs.getInt("uda_set", 0);
            if (udaSet == 0 && project.getProjBase().isThreeTier()) {
                projectPath.toTopicView();
            }
            int parentObjKey = projectPath.getProjObjKey();
            int parentType = 1;
            int taskKey = 0;
            int processKey = fs.getInt("process_key", -999);
            boolean byWorker = projectPath.canWork() && !projectPath.canManage(); // only can work
            TaskBase targetTask = null;
            int above = -1;
            int below = 1;
            String menuTag = computeMenuTag(udaSet);
            ValidationException ve = new ValidationException();
            int newObjKey = 0;
            try {
                if (fs.hasUploadedFile()) {
                    newObjKey = genKey.genKey("obj_key");
                    try {
                        uploadedFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, project.getProjObjKey()), "" + newObjKey);
                    } catch (FileSizeLimitException e1) {
                        throw e1.toValidationException();
                    }
                }
                Topic topic = projectPath.getTopic();
                Task task = projectPath.getTask();
                if (task != null && !isProjParent) {
                    parentObjKey = task.getTaskObjKey();
                    parentType = 3;
                } else if (topic != null) {
                    parentObjKey = topic.getTopicObjKey();
                    parentType = 2;
                } else if (isTwoTier && !isProjParent) {
                    parentObjKey = fs.getInt("parentObjKey", -1);
                    if (position == above || position == below) {
                        targetTask = taskIF.getTaskBase(company.getCompanyKey(), parentObjKey);
                        parentObjKey = targetTask.getParentObjKey();
                    }
                    TaskBase parentTaskBase = taskIF.getTaskBase(company.getCompanyKey(), parentObjKey);
                    if (parentTaskBase != null && parentTaskBase.isMilestone()) {
                        taskIF.updateTaskBaseMilestoneData(parentTaskBase.getCompanyKey(), parentTaskBase.getProjObjKey(), parentTaskBase.getTaskObjKey());
                        this.projectIF.removeCachedObjectsOfProject(company, parentTaskBase.getProjObjKey());
                    }
                    parentType = 3;
                }
                if (projectPath.isSPProject() && udaSet == 0) {
                    _spProjIF.validationSPTaskFund(user, project, fs, "", ve);
                }
                taskKey = taskIF.createTask(user, company, project, parentObjKey, parentType, udaSet,
                        fs.getInt("sda_set", 0), fs, byWorker, ve);
                projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
                //Aggregate Bia
                if (projectPath.isSPProject() && udaSet == 0) {
                    AggregateSPBia agSpBia = new AggregateSPBia(company.getCompanyKey(), projectPath.getProjObjKey(), projectPath.getProjVersion());
                    agSpBia.aggregatedBias();
                    projectPath.resetCachedProject(cont, session);
                }

                //Update resource
                if (udaSet == 0 && company.hasRMModule() && project.getProjBase().isProjResourceEnabled()) {
                    List newTaskList = new ArrayList();
                    newTaskList.add(project.getTaskByTaskObjKey(taskKey));
                    TopDownResourceUsageLauncher launcher = new TopDownResourceUsageLauncher(company, project);
                    launcher.rollUpNewTasks(newTaskList);
                }
                projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
                cont.put("newArrivalTaskKey", taskKey);
                if (uploadedFile != null) {
                    FormSetting docFs = new FormSetting();
                    docFs.put("access_list_all", "Y"); // everybody can access
                    docFs.put("doc_serial_number",
                            fs.getValue("doc_serial_number"));
                    docFs.put("doc_summary_file", fs.getValue("doc_summary_file"));

                    _docIF.createProjFile(user, company, projectPath.getProjObjKey(),
                            taskKey, newObjKey, uploadedFile, docFs, projectPath,
                            TMWMUtil.getEncoding(cont), true, false);
                }
            } catch (ValidationException e) {
                if (isTwoTier) {//two tiers
                    cont.put("msg", e.getMessage());
                    TMWMUtil.setResponseDataToJSONType(cont, e);
                    return;
                } else {//three tiers
                    KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
                    List<ProjProcess> projProcesses = project
                            .getProjProcesses(udaSet);

                    List processes = new ArrayList<>();
                    if (processKey == -999) {
                        processKey = _taskFlowIF.loadDefaultProcessKey(
                                company.getCompanyKey(), projectPath.getProjObjKey(),
                                udaSet);
                    }
                    for (ProjProcess projprocess : projProcesses) {
                        processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),
                                projprocess.getProcessKey()));
                    }
                    if (project.getProjBase().checkTaskAccess()) {
                        List team = project.getProjTeam().getProjMembers();
                        List subteams = project.getProjSubTeams();
                        cont.put("ProjMembers", team);
                        cont.put("subteams", subteams);
                    }
                    cont.put("treeRoot", kr);
                    cont.put("action", "p_add_task");
                    cont.put("SelectedUdaSet", udaSet);
                    cont.put("isNew", "Y");
                    cont.put("process_key", processKey);
                    cont.put("transitions", _taskFlowIF.loadStateTransitions(
                            company.getCompanyKey(), processKey, 0));
                    cont.put("processList", processes);
                    cont.put("state_key", fs.getValue("state_key"));

                    TMWMUtil.setValidationMessages(cont, e.getMessages());

                    TMWMUtil.setFormSetting(cont, fs);
                    // display
                    TMWMUtil.setDisplay(cont, null, menuTag, "p_add_task");
                    return;
                }
            }
            projectIF.removeCachedProject(company.getCompanyKey(), projectPath
                    .getProjObjKey());

            projectPath.resetCachedProject(cont, session);
            if (isTwoTier) {
                if (position == above || position == below) {//set position
                    setTasksSequence(cont, fs, position, targetTask, taskKey, projectPath, parentObjKey, udaSet);

                }
                //set return value
                JSONObject responseData = new JSONObject();
                cont.put("isOK", "Y");
                try {
                    responseData.put("taskObjKey", taskKey);
                    responseData.put("companyKey", company.getCompanyKey());
                    responseData.put("userKey", user.getUserKey());
                    responseData.put("parentObjKey", parentObjKey);
                    responseData.put("projObjKey", project.getProjObjKey());
                    responseData.put("position", position);
                    responseData.put("udaSet", udaSet);
                } catch (JSONException e) {
                    _cat.debug("Fail to parse json object.", e);
                }
                TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
            } else {

                // email notification if needed
                String notify = fs.getValue("notification_flag", "N");
                if (notify.equals("Y")) {
                    try {
                        String emailTo = fs.getValue("mail_to", "");
                        String extraEmailTo = fs.getValue("extra_email_list", "");
                        String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                        String emailSubject = fs.getValue("subject", "");
                        String emailContents = fs.getValue("email_contents", "");
                        boolean pushNotification = "Y".equals(fs.getValue("push_notification"));

                        Task task = taskIF.getTask(company, taskKey);
                        LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
                        List stateDefs = _taskFlowIF.loadStateDefs(projectPath.getProjObjKey(), udaSet);

                        _notifierIF.emailTaskNotification(company, user, projectPath,
                                task, _licenseKey, stateDefs, emailTo,
                                emailSubject, emailContents, extraEmailTo, 0, hiddenExtraEmailTo, udaSet, TMWMUtil.getLanguage(cont));
                    } catch (Exception ex) { // email errors are not propagated
                        _cat.warn("fail to send email notification for new task");
                    }
                }

                Domain domain = TMWMUtil.getDomain(cont);
                String domainID = domain.getDomainID();
                session.setAttribute(cont, domainID, "doAddTask", "Y");
                TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
                if (udaSet != 0) {
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,
                            "objKey", "" + parentObjKey);
                } else {
                    if (projectPath.getTopic() != null) {
                        TMWMUtil.setDoneButton(cont, 1, "button.continue",
                                "p_view_topic", "tkey", ""
                                        + projectPath.getTopic().getTopicObjKey());
                    } else {
                        TMWMUtil.setDoneButton(cont, 1, "button.continue",
                                "p_view_task0", null, null);
                    }
                }
                TMWMUtil.setDisplay(cont, null, menuTag, null);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private void setTasksSequence(WebContext cont, FormSetting<FormBean> fs, int position,
            TaskBase targetTask, int newTaskObjkey, ProjectPath pp, int parentObjKey, int udaSet) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Project project = pp.getProject();
        int above = -1;
        int targetSeqNo = 0;
        List taskList;
        if (udaSet == 0) {
            taskList = taskIF.getAllTasksByParentKey(project, parentObjKey);
        } else {
            taskList = taskIF.loadTasksByParent(parentObjKey, udaSet);
        }

        List taskKeyList = new ArrayList();
        List seqNoList = new ArrayList();

        for (int i = 0; i < taskList.size(); i++) {
            TaskBase task = (TaskBase) taskList.get(i);
            int seqNo = 0;
            if (task.getSeqNo() == 999999) {
                seqNo = i + 1;
            } else {
                seqNo = task.getSeqNo();
            }

            if (task.getTaskObjKey() == newTaskObjkey) {
                if (position == above) {
                    seqNoList.add(targetSeqNo - 1);
                } else {
                    seqNoList.add(targetSeqNo);
                }
            } else {
                if (task.getTaskObjKey() == targetTask.getTaskObjKey()) {
                    targetSeqNo = seqNo;
                }
                seqNoList.add(seqNo);
            }
            taskKeyList.add(task.getTaskObjKey());
        }
        fs.putMultiValues("taskKeyList", taskKeyList);
        fs.putMultiValues("seq_no", seqNoList);
        try {
            taskIF.defineTasksSequence(company, user, project, fs, pp);
        } catch (ValidationException e) {
            _cat.error("Fail to make new sequence", e);
            TMWMUtil.setResponseDataToJSONType(cont, e);
        }
    }

    private void getTaskChain(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int projObjKey = fs.getInt("projObjKey", -1);
        int taskObjKey = fs.getInt("taskObjKey", -1);
        boolean showArchive = fs.getBool("showArchive");
        if (projObjKey == -1) {
            throw new ServerException("Project does not exist.");
        }
        if (taskObjKey == -1) {
            throw new ServerException("Task does not exist.");
        }

        JSONArray keys = new JSONArray();
        // add projObjKey
        keys.put(projObjKey);
        cont.put("isOK", "Y");
        if (projObjKey == taskObjKey) {
            JSONObject responseData = new JSONObject();
            try {
                responseData.put("chain", keys);
            } catch (JSONException e) {
                _cat.error("Fail to parse json object.", e);
            }
            TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
            return;
        }
        Project project = projectIF.getProject(company, projObjKey);
        if (project.getProjBase().isTwoTier()) {
            List<TreeNode> treeNodeChain = project.getTreeRoot().getTreeNodeChain(taskObjKey);
            for (TreeNode treeNode : treeNodeChain) {
                TaskBase tb = (TaskBase) treeNode.getValue();
                if (!showArchive && tb.isArchived()) {
                    continue;
                }
                keys.put(tb.getTaskObjKey());
            }
        }
        JSONObject responseData = new JSONObject();
        try {
            responseData.put("chain", keys);
        } catch (JSONException e) {
            _cat.error("Fail to parse json object.", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
    }
}
