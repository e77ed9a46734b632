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
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
    private TopicIF _topicIF = null;


    @Autowired
    private ObjIF objIF = null;




    @Autowired
    private SPProjIF _spProjIF = null;

    @Autowired
    private GanttIF _ganttIF = null;

    @Autowired
    private KnowledgeIF knowledgeIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    private void batchEditTask(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // The caller needs either manage or work rights on the project path.
        if (!pp.canManage() && !pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot Quick Edit Task:" + pp.getProjObjKey());
        }
        ValidationException ve = new ValidationException();
        String tasksKey = fs.getValue("taskmove");
        List taskKeysList = CtuUtil.makeTokens(tasksKey, ",");
        int udaSet = fs.getInt("uda_set", -1);
        String taskLabel = null;
        // When the project defines no label for this UDA set, the label falls back to the resource
        // key "wm.label.task_level_" plus the set number. For example, set 2 reads
        // "wm.label.task_level_2".
        if (pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty()) {
            taskLabel = rb.getString("wm.label.task_level_" + String.valueOf(udaSet));
        } else {
            taskLabel = pp.getProject().getProjBase().getTaskLabel(udaSet);
        }
        // An empty selection goes back to the list page with a validation message before any tasks
        // are loaded.
        if (taskKeysList.isEmpty()) {
            String msg = rb.getString("msg.validation.atLeast_select") + taskLabel + " " + rb.getString("msg.validation.select_one_edit");
            ve.addMessage(msg);
            cont.put("isTaskManagementException", true);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            String menuTag = computeMenuTag(udaSet);
            rm.forwardRequest(cont, menuTag);
            return;
        }
        ProjectBase projectBase = pp.getProject().getProjBase();
        Project project = pp.getProject();
        Topic topic = null;
        int objKey = projectBase.getProjObjKey();
        int level = 1;
        // Without a posted "level", the depth comes from the cached path: 1 for the project, 2 for
        // a topic, 3 for a task, with objKey moved to match. With a posted "level", that value
        // wins and objKey stays the project key.
        if (!fs.containsKey("level")) {
            if (pp.getTask() != null) {
                level = 3;
                objKey = pp.getTask().getTaskObjKey();
            } else if (pp.getTopic() != null) {
                level = 2;
                topic = pp.getTopic();
                objKey = topic.getTopicObjKey();
            }
        } else {
            level = fs.getInt("level", 1);
        }

        // here we need use the "show_all_tasks"
        boolean getAllTasksOnThisBranch = "Y".equals(session.getAttribute(cont, company.getDomainId(), "show_all_tasks"));
        List taskList = taskIF.getTaskListForQuickUpdateAndProgressReport(level, udaSet, company, user, project, topic, fs, objKey, getAllTasksOnThisBranch, pp.canManage());

        String menuTag = computeMenuTag(udaSet);
        List selectTask = new ArrayList();
        if (taskList == null) {
            throw new InvalidParameterServerException("ProjectPath not Catch Task");
        } else {
            List isInChargeList = _taskFlowIF.getIsInChargeList(project, user, taskList);
            Map taskSummaryMap = taskIF.getAllTaskSummaryMapByIndexKey(project, udaSet);
            Iterator taskIt = taskList.iterator();
            List lockList = new ArrayList();
            while (taskIt.hasNext()) {
                TaskBase taskBase = (TaskBase) taskIt.next();
                int taskObjKey = taskBase.getTaskObjKey();
                // taskKeysList holds strings, so the int key is compared in its string form. Keys
                // with no matching task in taskList are dropped without notice. A key repeated in
                // "taskmove" still adds its task only once, because the loop walks taskList, not
                // the key list.
                if (taskKeysList.contains("" + taskObjKey)) {
                    selectTask.add(taskBase);
                    if (taskBase.isLocked()) {
                        lockList.add(taskBase);
                    }
                }
            }
            // A worker who cannot manage is refused the whole batch if any selected task is
            // locked. Managers may edit locked tasks. The message is the label followed by the
            // locked task ids joined with ", ", then the lock text.
            if (!pp.canManage() && !lockList.isEmpty()) {
                StringBuilder validateMessage = new StringBuilder();
                validateMessage.append(taskLabel);
                Iterator lockListIt = lockList.iterator();
                TaskBase taskBase = null;
                while (lockListIt.hasNext()) {
                    taskBase = (TaskBase) lockListIt.next();
                    validateMessage.append(taskBase.getTaskId());
                    if (lockListIt.hasNext()) {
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
            // These session entries are what doBatchEditTask reads on submit. They are written
            // only after the lock check passes, so a refused request leaves the previous values in
            // place.
            session.setAttribute(cont, company.getDomainId(), "udaSet", udaSet);
            session.setAttribute(cont, company.getDomainId(), "taskListBatchEditTask", selectTask);
            session.setAttribute(cont, company.getDomainId(), "isInChargeList", isInChargeList);
            session.setAttribute(cont, company.getDomainId(), "indexSummaryTable", taskSummaryMap);
            //check taskAccess
            if (projectBase.checkTaskAccess()) {
                List subteams = pp.getProject().getProjSubTeams();
                Map accessListByTaskMap = new HashMap();
                for (TaskBase taskBase : (List<TaskBase>) selectTask) {
                    String allAccessList = taskIF.getAllAccessList(
                            taskBase.getAccessList(),
                            taskBase.getUserGroupAccessList(),
                            taskBase.getSubTeamAccessList(),
                            taskBase.getOrgAccessList());
                    accessListByTaskMap.put(taskBase.getTaskObjKey(), allAccessList);
                }
                cont.put("ProjTeam", pp.getProject().getProjTeam());
                cont.put("subteams", subteams);
                cont.put("accessListByTaskMap", accessListByTaskMap);
            }
            //end check taskAccess
            if (company.hasKMModule()) {
                KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
                cont.put("knowledgeRoot", kr);
            }
            Map spTaskMap = new HashMap();
            // SP task details are loaded only for UDA set 0 in an SP project. Otherwise the map
            // stays empty but is still put in the context.
            if (pp.isSPProject() && udaSet == 0) {
                for (TaskBase taskBase : (List<TaskBase>) selectTask) {
                    SPTaskBase spTaskBase = _spProjIF.getSPTask(taskBase.getTaskObjKey(), company.getCompanyKey(), pp.getProjVersion());
                    spTaskMap.put(taskBase.getTaskObjKey(), spTaskBase);
                }
            }
            // keep the order in which the tasks were selected
            selectTask.sort((Comparator<TaskBase>) (t1, t2) -> {
               int index1 = taskKeysList.indexOf(Integer.toString(t1.getTaskObjKey()));
               int index2 = taskKeysList.indexOf(Integer.toString(t2.getTaskObjKey()));
               return index1 - index2;
            });
            cont.put("spTaskMap", spTaskMap);
            cont.put("selectTask", selectTask);
            cont.put("SelectedUdaSet", udaSet);
            cont.put("isInChargeList", isInChargeList);
            cont.put("indexSummaryTable", taskSummaryMap);
            ScheduleDraft scheduleDraft = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), project.getProjObjKey());
            if (scheduleDraft != null) {
                cont.put("scheduleDraft", scheduleDraft);
                cont.put("sdProcessInstance", taskFlowIF.loadProcessInstance(company.getCompanyKey(), scheduleDraft.getProcessInstanceKey()));
            }
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_update_task");
        }
    }

    /**
     * Submit handler for the quick-update page. It consumes the session state stored by
     * batchEditTask.
     */
    private void doBatchEditTask(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // Prefer the UDA set stored when the edit page was built. The form value, default -1, is
        // used only when the session has none.
        Integer udaSet = (Integer) session.getAttribute(cont, company.getDomainId(), "udaSet");
        if (udaSet == null) {
            udaSet = fs.getInt("uda_set", -1);
        }
        // Cancel returns to the list and clears only "udaSet". The stored task list is left in the
        // session.
        if (cont.getRequest().getParameter("cancel") != null) {
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, computeMenuTag(udaSet));
            session.removeAttribute(cont, company.getDomainId(), "udaSet");
            return;
        }
        List taskList = (List) session.getAttribute(cont, company.getDomainId(), "taskListBatchEditTask");
        // With no stored task list, for example after the session entry was already cleared, there
        // is nothing to update, so return to the list.
        if (taskList == null) {
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, computeMenuTag(udaSet));
            session.removeAttribute(cont, company.getDomainId(), "udaSet");
            return;
        } else {
            Map taskSummaryMap = (Map) session.getAttribute(cont, company.getDomainId(), "indexSummaryTable");
            // True only for someone who can work but cannot manage.
            boolean byWorker = pp.canWork() && !pp.canManage();
            try {
                taskIF.batchUpdateTask(user, company, pp.getProject(), byWorker, udaSet, fs);
            } catch (ValidationException ve) {
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                List isInChargeList = (List) session.getAttribute(cont, company.getDomainId(), "isInChargeList");
                HashMap spTaskMap = new HashMap();
                if (pp.isSPProject() && udaSet.intValue() == 0) {
                    for (TaskBase taskBase : (List<TaskBase>) taskList) {
                        SPTaskBase spTaskBase = _spProjIF.getSPTask(taskBase.getTaskObjKey(), company.getCompanyKey(), pp.getProjVersion());
                        spTaskMap.put(taskBase.getTaskObjKey(), spTaskBase);
                    }
                }
                cont.put("spTaskMap", spTaskMap);
                cont.put("selectTask", taskList);
                cont.put("SelectedUdaSet", udaSet);
                cont.put("isInChargeList", isInChargeList);
                cont.put("indexSummaryTable", taskSummaryMap);
                if (pp.getProject().getProjBase().checkTaskAccess()) {
                    List team = pp.getProject().getProjTeam().getProjMembers();
                    List subteams = pp.getProject().getProjSubTeams();
                    Map accessListByTaskMap = new HashMap();
                    for (TaskBase taskBase : (List<TaskBase>) taskList) {
                        String allAccessList = taskIF.getAllAccessList(taskBase.getAccessList(), taskBase.getUserGroupAccessList(), taskBase.getSubTeamAccessList(), taskBase.getOrgAccessList());
                        accessListByTaskMap.put(taskBase.getTaskObjKey(), allAccessList);
                    }
                    cont.put("ProjMembers", team);
                    cont.put("subteams", subteams);
                    cont.put("accessListByTaskMap", accessListByTaskMap);
                }
                TMWMUtil.setFormSetting(cont, fs);
                String menuTag = computeMenuTag(udaSet);
                TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_update_task");
                return;
            } catch (ServerException e) {
                _cat.warn("Quick Updat Task filed:", e);
            }
            session.removeAttribute(cont, company.getDomainId(), "udaSet");
            session.removeAttribute(cont, company.getDomainId(), "taskListBatchEditTask");
            session.removeAttribute(cont, company.getDomainId(), "isInChargeList");
            session.removeAttribute(cont, company.getDomainId(), "indexValueTable");
            // Schedule aggregation runs only when all four hold: the company supports time
            // management, the project has Gantt enabled, the current UDA set is 0, and the form's
            // trimmed "isProgressReport" equals "true", ignoring case.
            if (company.isTimeMgtSupported()
                    && pp.getProject().getProjBase().isGanttEnabled()
                    && pp.getCurrentUdaSet() == 0
                    && fs.getValue("isProgressReport").trim().equalsIgnoreCase("true")) {
                _ganttIF.aggregateTaskScheduleInfo(company, pp.getProject().getProjBase());
            }
            //if projbase is cached, remove it
            projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
            String menuTag = computeMenuTag(udaSet);
            // UDA set 0 reports a task update. Other sets report a general update.
            if (udaSet.intValue() == 0) {
                TMWMUtil.setDoneMessage(cont, "msg.done.update_task");
            } else {
                TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
            }
            TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "", "");
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
    }
    /**
     * "ViewDirectExpand" is a one-shot flag. When it is true, it sets "directExpand" on the form
     * and resets the flag to false, so only one request sees it.
     */
    private void checkCmdExtends(WebContext cont, FormSetting fs, String domainID) {
        // only for direct expand
        Boolean directExpandBoolean = (Boolean) session.getAttribute(cont, domainID, "ViewDirectExpand");
        if ((null != directExpandBoolean)
                && (directExpandBoolean == true)) {
            fs.put("directExpand", "true");
            session.setAttribute(cont, domainID, "ViewDirectExpand", false);
        }
    }

    /**
     * Prepares the add-task form to insert after objKey, which defaults to the cached path's
     * object. If objKey is the project itself, the project is the parent. Otherwise the parent is
     * the target task's parent, and the cached path is re-pointed at it.
     */
    private void insertTask(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // get parent task, if any
        int parentKey = 0;
        FormSetting fs = new FormSetting(cont.getRequest());
        int objKey = fs.getInt("objKey", pp.getObjKey());
        if (pp.getProjObjKey() == objKey) {
            parentKey = pp.getProjObjKey();
        } else {
            Task task = taskIF.computeTask(cont, session, fs);
            parentKey = task.getTaskBase().getParentObjKey();

            // re-create a new UDA ProjectPath pointing at the parent task,
            //     and cache it
            if (pp.getProjObjKey() == parentKey) {
                // parent is directly under Project
                pp = new ProjectPath(company, user, pp.getProject());
            } else {
                // get the parent
                if (pp.getProject().getProjBase().isThreeTier()) {
                    Topic topic = _topicIF.getTopic(company, parentKey);
                    pp = new ProjectPath(company, user, topic);
                } else {
                    Task parent = taskIF.getTask(company, parentKey);
                    pp = new ProjectPath(company, user, parent);
                }
            }
            ProjectPath.cacheProjectPath(cont, session, pp);
        }
        addTask(cont);
        cont.put("action", "p_insert_task");
        cont.put("parent_obj_key", parentKey);
        // Kept as a string so the form can post it back to doInsertTask as "afterThisTask".
        cont.put("afterThisTask", Integer.toString(objKey));
    }

    /**
     * doAddTask runs first. This method then either re-shows the form or moves the new task to its
     * requested position.
     */
    private void doInsertTask(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        doAddTask(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = (FormSetting) cont.get("MultipartRequestFormSetting");
        boolean hasFailureValidation = cont.containsKey("ValidationMessages");
        // A null multipart form together with validation messages is treated as an oversized
        // upload. doAddTask has already produced the output, and fs cannot be read.
        boolean doesUploadedFileExceedMaxAttachSize = (fs == null && hasFailureValidation);
        if (doesUploadedFileExceedMaxAttachSize) {
            return;
        }
        int udaSet = fs.getInt("uda_set", 0);
        String menuTag = computeMenuTag(udaSet);
        Object[] messages = (Object[]) cont.get("ValidationMessages");
        // Validation failed: re-show the add form with the same parent and insertion point so the
        // user can retry.
        if (messages != null && messages.length > 0) {
            // put members and sub-teams, if any
            if (pp.getProject().getProjBase().checkTaskAccess()) {
                List team = pp.getProject().getProjTeam().getProjMembers();
                List subteams = pp.getProject().getProjSubTeams();
                cont.put("ProjMembers", team);
                cont.put("subteams", subteams);
            }

            cont.put("action", "p_insert_task");
            cont.put("parent_obj_key", fs.getValue("parent_obj_key"));
            cont.put("afterThisTask", fs.getValue("afterThisTask"));
            TMWMUtil.setDisplay(cont, null, menuTag, "p_add_task");
        } else {
            int afterThisTask = fs.getInt("afterThisTask", -1);
            int parent_obj_key = fs.getInt("parent_obj_key", -1);
            // A missing "afterThisTask" inserts after the cached path's object.
            if (afterThisTask == -1) {
                afterThisTask = pp.getObjKey();
            }
            int parentKey = pp.getProjObjKey();
            if (parent_obj_key != parentKey) {
                Object parent = objIF.getObject(company, parent_obj_key);
                int parentType = ObjIFImpl.getObjType(parent);
                // 1 = project, 2 = topic, 3 = task
                switch (parentType) {
                    case 1:
                        parentKey = ((Project) parent).getProjObjKey();
                        break;
                    case 2:
                        parentKey = ((Topic) parent).getTopicBase().getParentObjKey();
                        break;
                    case 3:
                        parentKey = ((Task) parent).getTaskBase().getParentObjKey();
                        break;
                    default:
                        break;
                }
            }

            // Repositioning happens only when the context carries the new task's key.
            Integer newArrivalTaskKey = (Integer) cont.get("newArrivalTaskKey");
            if (newArrivalTaskKey != null) {
                fs.put("objKey", newArrivalTaskKey.toString());
                Task newArrivalTask = taskIF.computeTask(cont, session, fs);
                // prepareForTaskOrder supplies "taskKeyList" and "seq_no", which
                // defineTasksSequence then reads from fs.
                HashMap orderParameters = taskIF.prepareForTaskOrder(company, pp, newArrivalTask, afterThisTask);
                fs.put("taskKeyList", (String) orderParameters.get("taskKeyList"));
                fs.put("seq_no", (String) orderParameters.get("seq_no"));
                boolean UnNormalComeIn = false;
                // An empty key list after preparation is refused the same way as a caller without
                // work rights.
                if (fs.getValue("taskKeyList").isEmpty()) {
                    UnNormalComeIn = true;
                }
                if (!pp.canWork() || UnNormalComeIn) {
                    throw new AccessViolationServerException("user " + user.getUserKey() + " cannot define Tasks Sequence" + pp.getProjObjKey());
                }
                try {
                    taskIF.defineTasksSequence(company, user, pp.getProject(), fs, pp);
                } catch (ValidationException ve) {
                    TMWMUtil.setValidationMessages(cont, ve.getMessages());
                    TMWMUtil.setFormSetting(cont, fs);
                    TMWMUtil.setDisplay(cont, null, menuTag, "p_insert_task");
                    return;
                }
                // Evict the parent from the object cache so its children are fetched again with
                // the new order.
                objIF.removeCachedObject(company.getCompanyKey(), parent_obj_key);
                // The path now points at the new task and is cached for the following page.
                pp = new ProjectPath(company, user, newArrivalTask);
                ProjectPath.initUDA234Task(cont, pp, session);
                ProjectPath.cacheProjectPath(cont, session, pp);
                Domain domain = TMWMUtil.getDomain(cont);
                String domainID = domain.getDomainID();
                session.setAttribute(cont, domainID, "doAddTask", "Y");
                TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
                // A non-zero UDA set continues to the list under the parent. UDA set 0 continues
                // to "p_view_task0".
                if (udaSet != 0) {
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "objKey", "" + parent_obj_key);
                } else {
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_task0", null, null);

                }
                TMWMUtil.setDisplay(cont, null, menuTag, null);
            }
            cont.put("action", "p_insert_task");
        }
    }
}
