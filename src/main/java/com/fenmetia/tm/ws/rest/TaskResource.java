/*
 * Serves task, data item and daily report contract endpoints for a company over JAX-RS, plus two
 * endpoints that recompute task dates. Read endpoints resolve the company, project and user
 * through the service objects, filter task lists (tree-sorting them in the search) and turn each
 * task into a TaskBaseBean. With a user key, needCheckTaskAccessPermission and the
 * hasAccessPermission overloads mostly decide which tasks stay. Posted task forms are copied into
 * a FormSetting and handed to taskIF for update or creation, while most contract version endpoints
 * reply with a JSON string holding isOK and msg.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractBase;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskBaseBean;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import com.fenmetia.tm.server.DailyReportIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.TaskFlowExternalIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.primitives.Ints;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.poi.ss.usermodel.Workbook;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * This is the Task RESTFul web service.
 *
 * URL: http://&lt;server&gt;:&lt;port&gt;/&lt;context-root&gt;/&lt;webservice_name&gt;/
 *
 * The table below shows the details of some of the available operations:
 *
 * <table border="1" cellspacing="0" cellpadding="0" width="100%">
 * <caption>RESTFul WebService Detail Table</caption>
 * <thead align="left">
 * <tr><th>Operation </th><th>URI </th><th>HTTP Method </th><th>Description </th></tr>
 * </thead>
 * <tr><td>GetScheduledTasks </td><td>get/scheduledtasks/&lt;company_key&gt; </td><td>[Get] </td>
 *     <td>To get the scheduled project tasks which belong to the specified company. </td></tr>
 * <tr><td>GetAllTasks </td><td>get/alltasks/&lt;company_key&gt;/&lt;userkey&gt;/&lt;projectkey&gt; </td><td>[Get] </td>
 *     <td>To get all the tasks which belong to the specified project owned by the specified company. </td></tr>
 * <tr><td>GetSubTasks </td><td>get/subtasks/&lt;company_key&gt;/&lt;userkey&gt;/&lt;parentkey&gt; </td><td>[Get] </td>
 *     <td>To get the sub tasks which belong to the specified parent task in a project. </td></tr>
 * <tr><td>GetChainTasks </td><td>get/companies/&lt;company_key&gt;/tasks/`chain` </td><td>[Get] </td>
 *     <td>To get all chain tasks which lead to the specified end task in a project. </td></tr>
 * <tr><td>FindTasks </td><td>get/companies/&lt;company_key&gt;/tasks/`search` </td><td>[Get] </td>
 *     <td>To search the tasks according to the condition the user specified. </td></tr>
 * <tr><td>FindTasks </td><td>get/companies/&lt;company_key&gt;/tasks/`&lt;task_key&gt;` </td><td>[Get] </td>
 *     <td>To get the specified task which is owned by the specified company. </td></tr>
 * <tr><td>PostTask </td><td>post/tasks/&lt;company_key&gt; </td><td>[Post] </td>
 *     <td>To post task data on behalf of the given user. If the posted data contains a task_obj_key,
 *         the task is updated with the posted data, else a new task is created under the posted
 *         proj_obj_key and parent_obj_key. </td></tr>
 * </table>
 */
@Path("/")
@Produces("application/json")
@Singleton
@Configurable
public class TaskResource extends ResourceBase {
    private static final Logger LOG = LoggerFactory.getLogger(TaskResource.class);

    @Autowired
    private TaskFlowExternalIF taskFlowExternalIF;

    /**
     * Loads state instances, whose finished-or-rejected flag is copied onto beans, and the latest
     * executed process state used for tasks that have no process instance.
     */
    @Autowired
    private TaskFlowIF taskFlowIF;

    /**
     * Backs every daily report contract endpoint: contract search, version lookup by report date,
     * version list, version update, freeze, spreadsheet export and modification logs.
     */
    @Autowired
    private DailyReportIF dailyReportIF;

    public TaskResource() { }

    /**
     * Get scheduled project tasks of the specified company.
     * The query parameter user_id or user_key filters the scheduled tasks by user.
     *
     * @param companyKey The company key of which the scheduled project tasks should be returned
     * @param queryParams The given query parameter: user_key or user_id.
     * @return A list of scheduled project's TaskBaseBean objects which represent the tasks of the scheduled projects
     */
    @GET
    @Path("/scheduledtasks/{company_key: [0-9]*}")
    public final List<TaskBaseBean> getScheduledProjectTasks(@PathParam("company_key") int companyKey, @Context UriInfo queryParams) {
        // A NullPointerException anywhere in the lookup chain is read as an unknown company or
        // user and yields an empty list with a normal response, while a ServerException becomes
        // HTTP 500.
        try {
            Company company = companyIF.findCompany(companyKey);
            return findScheduledProjectTasks(company, queryParams);
        } catch (NullPointerException ne) {
            LOG.warn("company or user not found !", ne);
        } catch (ServerException se) {
            LOG.warn("get scheduled project tasks failed!", se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
        // Reached only after the NullPointerException branch, since every other path returns or
        // throws first.
        return new LinkedList<TaskBaseBean>();
    }

    @GET
    @Path("/alltasks/{company_key: [0-9]*}/{userkey: [0-9]*}/{projectkey: [0-9]*}")
    public final List<TaskBaseBean> getAllTasks(@PathParam("company_key") int companyKey,
                                                @PathParam("userkey") int userKey,
                                                @PathParam("projectkey") int projectKey) {
        // The list is filled one bean per task in the order taskIF returns them; a
        // NullPointerException midway leaves the beans built so far in the returned list.
        List<TaskBaseBean> taskBaseBeans = new LinkedList<TaskBaseBean>();
        try {
            List<TaskBase> tasks = taskIF.getAllTasksByProjectKey(companyKey, userKey, projectKey);
            for (TaskBase task : tasks) {
                // The user-key overload of getTaskBaseBean builds the bean for this caller; the
                // no-argument overload is used where no user key is in play.
                TaskBaseBean taskBaseBean = task.getTaskBaseBean(userKey);
                taskBaseBeans.add(taskBaseBean);
            }
            LOG.info("getAllTasks return " + taskBaseBeans.size() + " tasks");
        } catch (NullPointerException ne) {
            LOG.warn("company, user not found !", ne);
        } catch (ServerException se) {
            LOG.warn(String.format("get all-tasks failed! company:%d, userKey:%d, projectKey:%d", companyKey, userKey, projectKey), se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
        return taskBaseBeans;
    }

    @GET
    @Path("/subtasks/{company_key: [0-9]*}/{userkey: [0-9]*}/{parentkey: [0-9]*}")
    public final List<TaskBaseBean> getSubTasks(@PathParam("company_key") int companyKey,
                                                @PathParam("userkey") int userKey,
                                                @PathParam("parentkey") int parentKey) {
        // Mirrors getAllTasks: tasks come from taskIF.getTasksByParent for the parent key, each is
        // converted with the caller's user key, and NullPointerException and ServerException are
        // handled the same way.
        List<TaskBaseBean> taskBaseBeans = new LinkedList<TaskBaseBean>();
        try {
            List<TaskBase> tasks = taskIF.getTasksByParent(companyKey, userKey, parentKey, false);
            for (TaskBase task : tasks) {
                TaskBaseBean taskBaseBean = task.getTaskBaseBean(userKey);
                taskBaseBeans.add(taskBaseBean);
            }
            LOG.info("getSubTasks return " + taskBaseBeans.size() + " tasks");
        } catch (NullPointerException ne) {
            LOG.warn("company, user not found !", ne);
        } catch (ServerException se) {
            LOG.warn(String.format("get sub-tasks fails! company:%d, userKey:%d, parentKey:%d", companyKey, userKey, parentKey), se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
        return taskBaseBeans;
    }

    @GET
    @Path("/companies/{company_key: [0-9]*}/tasks/chain")
    public final List<TaskBaseBean> getChainTasks(@PathParam("company_key") int companyKey,
                                                @DefaultValue("0") @QueryParam("current_user_key") int userKey,
                                                @DefaultValue("0") @QueryParam("end") int endObjKey,
                                                @DefaultValue("N") @QueryParam("show_archived") String showArchived) throws ServerException {
        // Returns the project's top-level tasks plus the subtrees of those tasks whose keys lie on
        // the tree chain to the end task, so the client sees each level down to that task while
        // other branches stay collapsed.
        List<TaskBaseBean> taskBaseBeans = new LinkedList<TaskBaseBean>();
        try {
            // Both the end task and the user are required; a missing or non-positive key returns
            // an empty list instead of an error.
            if (endObjKey <= 0 || userKey <= 0) {
                return taskBaseBeans;
            }

            // The project is found through the end task itself, so the caller never passes a
            // project key.
            int projObjKey = taskIF.getTaskBase(companyKey, endObjKey).getProjObjKey();
            Company company = companyIF.findCompany(companyKey);
            Project project = projectIF.getProject(company, projObjKey);
            // Chains are served only for projects whose base reports isNonSPTwoTier; any other
            // project, or a missing one, gets an empty list.
            if (project == null || !project.getProjBase().isNonSPTwoTier()) {
                return taskBaseBeans;
            }

            // Only Y, in either case, shows archived tasks; the default N and any other value hide
            // them.
            boolean showArchivedTask = showArchived.equalsIgnoreCase("Y");
            User user = userIF.getUserByUserKey(company, userKey);
            // These keys come from the nodes getTreeNodeChain returns for the end task;
            // addTaskToTaskBaseBeans expands a task's children only when its key is in this list.
            List<Integer> chainTaskKeys = new ArrayList<>();
            for (TreeNode treeNode : project.getTreeRoot().getTreeNodeChain(endObjKey)) {
                chainTaskKeys.add(treeNode.getNodeKey());
            }

            // Computed once for the whole request because every task listed here belongs to the
            // same project and user.
            boolean needCheckPermission = needCheckTaskAccessPermission(user, project);
            // Tasks whose parent key is the project key form the top level. Example: with chain
            // keys A and B, where B is a child of A, all top-level tasks are listed, A's children
            // follow A, B's children follow B, and children of any other task are not loaded.
            List<TaskBase> tasks = project.getTasksByParentObjKey(projObjKey, showArchivedTask);
            addTaskToTaskBaseBeans(company, taskBaseBeans, tasks, chainTaskKeys, project, user, showArchivedTask, needCheckPermission);
            LOG.info("getChainTasks return " + taskBaseBeans.size() + " tasks");
        } catch (NullPointerException ne) {
            LOG.warn("company, user not found !", ne);
        } catch (ServerException se) {
            LOG.warn(String.format("get chain tasks fails! company:%d, userKey:%d, parentKey:%d ", companyKey, userKey, endObjKey), se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
        return taskBaseBeans;
    }


    @GET
    @Path("/companies/{company_key: [0-9]*}/tasks/search")
    public final List<TaskBaseBean> findTasks(@PathParam("company_key") int companyKey,
                                              @DefaultValue("0") @QueryParam("proj_obj_key") int projObjKey,
                                              @DefaultValue("0") @QueryParam("parent_obj_key") int parentObjKey,
                                              @DefaultValue("0") @QueryParam("current_user_key") int userKey,
                                              @DefaultValue("N") @QueryParam("show_archived") String showArchived) {
        // Two sources feed the same pipeline: a project's in-memory task list when a project can
        // be resolved, otherwise a company-wide SQL query narrowed by an extra WHERE fragment.
        // Either list is tree-sorted and then turned into beans, with permission checks only when
        // current_user_key is positive.
        List<TaskBaseBean> taskBaseBeans = new LinkedList<TaskBaseBean>();
        try {
            Company company = companyIF.findCompany(companyKey);
            Project project = null;
            List<TaskBase> taskList = null;
            boolean querySingleProject = projObjKey > 0;
            if (querySingleProject) {
                // The cached project is tried first to avoid a reload; a fresh load is the
                // fallback.
                project = projectIF.getCachedProject(companyKey, projObjKey);
                if (project == null)
                    project = projectIF.getProject(company, projObjKey);
            }

            if (project != null) {
                // A copy is taken so that the removals below never alter the project's own task
                // list.
                taskList = new ArrayList<>(project.getTasks());
                // One scratch list serves both filters; it is cleared after each removal so the
                // archived filter starts from an empty list.
                List<TaskBase> taskToRemove = new ArrayList<>();
                if (parentObjKey > 0) {
                    for (TaskBase taskBase : taskList) {
                        // Keeps only tasks whose stored parent key equals parent_obj_key exactly.
                        if (taskBase.getParentObjKey() != parentObjKey) {
                            taskToRemove.add(taskBase);
                        }
                    }
                    if (!taskToRemove.isEmpty()) {
                        taskList.removeAll(taskToRemove);
                        taskToRemove.clear();
                    }
                }
                // Archived tasks are dropped only for N, in either case; any other show_archived
                // value keeps them, which matches the SQL branch below.
                if (showArchived.equalsIgnoreCase("N")) {
                    for (TaskBase taskBase : taskList) {
                        if ("Y".equals(taskBase.getIsArchivedFlag())) {
                            taskToRemove.add(taskBase);
                        }
                    }
                    if (!taskToRemove.isEmpty()) {
                        taskList.removeAll(taskToRemove);
                        taskToRemove.clear();
                    }
                }
            } else {
                // Reached when no project key is given or neither lookup produced a project. Each
                // clause starts with AND so it can follow the query's own conditions, and every
                // appended value is an int, so only digits and fixed text enter the SQL.
                StringBuilder extraWhere = new StringBuilder();
                if (querySingleProject)
                    extraWhere.append(" AND t.proj_obj_key = ").append(projObjKey).append("\n");
                // Filter out UDA data item
                extraWhere.append(" AND t.uda_set = ").append(0).append("\n");
                if (parentObjKey > 0)
                    extraWhere.append(" AND t.parent_obj_key = ").append(parentObjKey).append("\n");
                if (showArchived.equalsIgnoreCase("N"))
                    extraWhere.append(" AND t.is_archived_flag = 'N'\n");
                // Example: project key 7, parent key 12 and archived hidden give the lines AND
                // t.proj_obj_key = 7, AND t.uda_set = 0, AND t.parent_obj_key = 12 and AND
                // t.is_archived_flag = 'N', in that order.
                taskList = taskIF.findCompanyTasks(companyKey, extraWhere.toString());
            }
            // Tree order puts each task right after its parent and before the parent's later
            // siblings, with siblings in TaskBase compareTo order.
            taskList = sortTasksByTreeOrder(taskList);
            if (taskList.isEmpty()) {
                LOG.info("filtered tasks return 0 tasks");
                return taskBaseBeans;
            }
            // With a user key each task passes through the permission filter in getTaskBaseBean;
            // without one every task is returned unfiltered.
            if (userKey > 0) {
                User user = userIF.getUserByUserKey(company, userKey);
                // Super-user status, the resource bundle and the external process map are read
                // once and reused for every task.
                boolean currentUserIsSuperUser = user.isSuperUser();
                // This default is always overwritten below before it is used, once per project or
                // once per task.
                boolean needCheckPermission = true;
                CtuResourceBundle rb = user.getResourceBundle();
                Map<Integer, ProcessBase> externalProcesses = taskFlowExternalIF.getExternalProcesses(companyKey);
                if (querySingleProject) {
                    // A single project needs only one permission decision for all of its tasks.
                    needCheckPermission = needCheckTaskAccessPermission(user, project);
                    for (TaskBase tb : taskList) {
                        TaskBaseBean taskBaseBean = getTaskBaseBean(companyKey, userKey, project, user, currentUserIsSuperUser, needCheckPermission,
                                                rb, externalProcesses, tb);
                        if (taskBaseBean != null)
                            taskBaseBeans.add(taskBaseBean);
                    }
                } else { // load project by task's parent project, cached per project
                    // Per-request caches keep project loads and permission decisions to one per
                    // distinct project. Example: three tasks in project 10 and two in project 20
                    // cause two getProject calls and two needCheckTaskAccessPermission calls
                    // instead of five each.
                    Map<Integer, Project> tmpProjCache = new HashMap<>();
                    Map<String, Boolean> userProjPermissionCache = new HashMap<>();
                    for (TaskBase tb : taskList) {
                        project = tmpProjCache.get(tb.getProjObjKey());
                        if (project == null) {
                            project = projectIF.getProject(company, tb.getProjObjKey());
                            tmpProjCache.put(tb.getProjObjKey(), project);
                        }
                        // The key joins user and project keys with #; since the user is fixed for
                        // the request, it varies only by project.
                        String permissionKey = user.getUserKey() + "#" + project.getProjObjKey();
                        Boolean tmpNeedCheckPermission = userProjPermissionCache.get(permissionKey);
                        if (tmpNeedCheckPermission == null) {
                            needCheckPermission = needCheckTaskAccessPermission(user, project);
                            userProjPermissionCache.put(permissionKey, needCheckPermission);
                        } else {
                            needCheckPermission = tmpNeedCheckPermission;
                        }
                        TaskBaseBean taskBaseBean = getTaskBaseBean(companyKey, userKey, project, user, currentUserIsSuperUser, needCheckPermission,
                                rb, externalProcesses, tb);
                        if (taskBaseBean != null)
                            taskBaseBeans.add(taskBaseBean);
                    }
                }
            } else {
                // Without a user every task is returned; a task with no process instance gets its
                // state name from the latest executed process state when one exists.
                for (TaskBase taskBase : taskList) {
                    if (taskBase.getProcessInstanceKey() == 0) {
                        TaskflowBase previousProcessState = taskFlowIF.loadLatestExecutedProcessState(company, taskBase.getTaskObjKey(), taskBase.getProcessInstanceKey());
                        if (previousProcessState != null)
                            taskBase.getTaskBaseBean().setStateName(previousProcessState.getStateDisplay());
                    }
                    TaskBaseBean taskBaseBean = taskBase.getTaskBaseBean();
                    // No user means no counter-sign visibility, so the flag is forced to false.
                    taskBaseBean.setIsCounterSignToUser(false);
                    taskBaseBeans.add(taskBaseBean);
                }
            }
            LOG.info("filtered tasks return " + taskBaseBeans.size() + " tasks");
        } catch (NullPointerException ne) {
            LOG.warn("company, user or project not found!", ne);
        } catch (ServerException se) {
            LOG.warn(String.format("find tasks failed! companyKey:%d, userKey:%d, projectKey:%d",
                                    companyKey, userKey, projObjKey), se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
        return taskBaseBeans;
    }

    /**
     * Builds a depth-first, parent-before-child ordering from a flat list. Example: tasks 5 and 6
     * with parent 1 and task 7 with parent 5; key 1 is not in the list, so 5 and 6 are roots and
     * the result is 5, 7, 6 when compareTo places 5 before 6. An empty input gives an empty list,
     * and tasks that reach no root through parent keys, such as two tasks naming each other as
     * parent, are left out of the result.
     */
    private List<TaskBase> sortTasksByTreeOrder(List<TaskBase> taskList) {
        // 建立 parentObjKey -> children 映射
        Map<Integer, List<TaskBase>> childrenMap = new HashMap<>();
        List<TaskBase> roots = new ArrayList<>();

        // 分组，children 直接放 List 里
        for (TaskBase task : taskList) {
            childrenMap
                    .computeIfAbsent(task.getParentObjKey(), k -> new ArrayList<>())
                    .add(task);
        }

        // 对每个 children 列表排序
        for (List<TaskBase> children : childrenMap.values()) {
            Collections.sort(children); // 使用 TaskBase 的 compareTo
        }

        // 收集所有 objKey，用于判断哪些节点是根
        Set<Integer> taskObjKeys = new HashSet<>();
        for (TaskBase task : taskList) {
            taskObjKeys.add(task.getTaskObjKey());
        }

        // 找到所有根节点（父节点不存在的节点）
        for (TaskBase task : taskList) {
            if (!taskObjKeys.contains(task.getParentObjKey())) {
                roots.add(task);
            }
        }

        // 根节点排序
        Collections.sort(roots);

        // A new list is returned, so callers must use the return value rather than expect their
        // input to be reordered.
        List<TaskBase> result = new ArrayList<>();
        for (TaskBase root : roots) {
            appendTaskByTreeOrder(root, childrenMap, result);
        }

        return result;
    }

    /**
     * Recursion depth equals the depth of the task tree; a task with no entry in childrenMap is a
     * leaf.
     */
    private void appendTaskByTreeOrder(TaskBase task, Map<Integer, List<TaskBase>> childrenMap , List<TaskBase> result) {
        result.add(task);
        List<TaskBase> children = childrenMap.get(task.getTaskObjKey());
        if (children == null || children.isEmpty()) {
            return;
        }
        for (TaskBase child : children) {
            appendTaskByTreeOrder(child, childrenMap, result);
        }
    }

    /**
     * Returns null when the user fails the access check, and callers skip null results; otherwise
     * it fills the user-dependent fields of the bean. project is read only inside the permission
     * check, so callers may pass null when needCheckPermission is false.
     */
    private TaskBaseBean getTaskBaseBean(int companyKey, int userKey, Project project, User user, boolean currentUserIsSuperUser
    , boolean needCheckPermission, CtuResourceBundle rb, Map<Integer, ProcessBase> externalProcesses, TaskBase tb) throws ServerException {
        if (needCheckPermission)
            if (!hasAccessPermission(project, tb, user)) {
                return null;
            }
        TaskBaseBean taskBaseBean = tb.getTaskBaseBean(userKey);
        if (externalProcesses.containsKey(tb.getProcessKey()))
            taskBaseBean.setTodoOwner(rb.getString("wm.label.external_system"));
        // Editable when the task is appointed to the caller's user ID or the caller is a super
        // user.
        taskBaseBean.setEditable(tb.isAppointedTo(user.getUserID()) || currentUserIsSuperUser);
        // A positive state instance key links the task to a flow state; the loaded instance
        // decides the finished-or-rejected flag, and a non-positive key leaves the flag as
        // getTaskBaseBean set it.
        if (tb.getStateInstanceKey() > 0) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(companyKey, tb.getStateInstanceKey());
            taskBaseBean.setTaskFinishedOrRejected(stateInstance.isFinishedOrRejectedState());
        }
        // The flag is only ever set to true here; otherwise the value from getTaskBaseBean stays.
        if (tb.isCanViewByCounterSignToUser(user))
            taskBaseBean.setIsCounterSignToUser(true);
        return taskBaseBean;
    }

    @GET
    @Path("/companies/{company_key: [0-9]*}/tasks/{task_key: [0-9]*}")
	public final TaskBaseBean findTasks(@PathParam("company_key") int companyKey,
		    @PathParam("task_key") int taskObjKey) {
        // Stays null when a lookup throws NullPointerException, and that null is what the endpoint
        // then returns.
        TaskBaseBean taskBaseBean = null;
        try {
            Company company = companyIF.findCompany(companyKey);
            TaskBase taskBase = taskIF.getTaskBase(companyKey, taskObjKey);
			taskBaseBean = taskBase.getTaskBaseBean();
			// The lock flag is sent as the string true or false.
			taskBaseBean.setLockActualFinish(String.valueOf(taskIF.isLockActualFinish(company, taskObjKey)));
        } catch (NullPointerException ne) {
            LOG.warn("company or task not found !", ne);
		}
		return taskBaseBean;
	}

    @GET
    @Path("/companies/{company_key: [0-9]*}/dataitems/search")
    public final List<TaskBaseBean> findDataItems(@PathParam("company_key") int companyKey,
                                              @DefaultValue("0") @QueryParam("proj_obj_key") int projObjKey,
                                              @DefaultValue("0") @QueryParam("parent_obj_key") int parentObjKey,
                                              @DefaultValue("0") @QueryParam("current_user_key") int userKey,
                                              @DefaultValue("-2") @QueryParam("uda_set") int udaSet,
                                              @DefaultValue("N") @QueryParam("show_archived") String showArchived) {
        // Lists tasks filtered by uda_set against AppConstants.OTHER_TASK_UDA_SET_ARRAY, always
        // through SQL, with the same optional per-user permission filtering as findTasks.
        List<TaskBaseBean> taskBaseBeans = new LinkedList<TaskBaseBean>();
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = null;
            if (userKey > 0)
                user = userIF.getUserByUserKey(company, userKey);
            boolean hasUser = user != null;
            // Permission checks start switched on exactly when a user was resolved.
            boolean needCheckPermission = hasUser;

            StringBuilder extraWhere = new StringBuilder();
            // A parent node is served only to a user who can access it; that grant covers its
            // items, so per-item checks are switched off. Example: current_user_key 0 with
            // parent_obj_key 42 returns an empty list, since there is no user to check.
            if (parentObjKey > 0) {
                if (needCheckPermission && canAccessWBSNode(company, user, parentObjKey)) {
                    needCheckPermission = false;
                    extraWhere.append(" AND t.parent_obj_key = " + parentObjKey);
                } else {
                    LOG.info("No Permission to view this wbs node:" + parentObjKey);
                    return taskBaseBeans;
                }
            }
            boolean querySingleProject = projObjKey > 0;
            if (querySingleProject) {
                extraWhere.append(" AND t.proj_obj_key = " + projObjKey);
            }
            // -2 means any of the data item UDA sets
            if (udaSet == -2) {
                // Example: with the default -2 the clause lists every value of the array,
                // comma-joined inside the IN parentheses.
                List<Integer> udaSetList = Ints.asList(AppConstants.OTHER_TASK_UDA_SET_ARRAY);
                extraWhere.append(" AND t.uda_set in (");
                extraWhere.append(CtuUtil.joinTokens(udaSetList, ","));
                extraWhere.append(") ");
            } else if (isDataItem(udaSet)) {
                extraWhere.append(" AND t.uda_set = " + udaSet);
            }
            if (showArchived.equalsIgnoreCase("N")) {
                extraWhere.append(" AND t.is_archived_flag = 'N' \n");
            }

            List<TaskBase> dataItemList = taskIF.findCompanyTasks(companyKey, extraWhere.toString());
            if (dataItemList.isEmpty()) {
                LOG.info("filtered dataitems return 0 tasks");
                return taskBaseBeans;
            }
            if (hasUser) {
                CtuResourceBundle rb = user.getResourceBundle();
                Map<Integer, ProcessBase> externalProcesses = taskFlowExternalIF.getExternalProcesses(companyKey);
                Project project = null;
                // With one project the decision is made once, and only when the parent-node check
                // has not already cleared it; if it was cleared, project stays null and
                // getTaskBaseBean never reads it.
                if (querySingleProject && needCheckPermission) {
                    project = projectIF.getProject(company, projObjKey);
                    needCheckPermission = needCheckTaskAccessPermission(user, project);
                }
                for (TaskBase dataItem : dataItemList) {
                    // Across projects each item's project is loaded and the decision recomputed
                    // per item, without caching, replacing any value set by the parent-node check.
                    if (!querySingleProject) {
                        project = projectIF.getProject(company, dataItem.getProjObjKey());
                        needCheckPermission = needCheckTaskAccessPermission(user, project);
                    }
                    TaskBaseBean taskBaseBean = getTaskBaseBean(companyKey, userKey, project, user, user.isSuperUser(), needCheckPermission,
                            rb, externalProcesses, dataItem);
                    if (taskBaseBean != null)
                        taskBaseBeans.add(taskBaseBean);
                }
            } else {
                // Without a user every matching item is returned as its plain bean and logged.
                for (TaskBase dataItem : dataItemList) {
                    TaskBaseBean taskBaseBean = dataItem.getTaskBaseBean();
                    taskBaseBeans.add(taskBaseBean);
                    LOG.info("dataItem task:" + dataItem);
                }
            }
            LOG.info("filtered dataitems return " + taskBaseBeans.size() + " dataitems");
        } catch (NullPointerException ne) {
            LOG.warn("company, user or project not found!", ne);
        } catch (ServerException se) {
            LOG.warn(String.format("find dataitems fails! company:%d, userKey:%d, projectKey:%d, udaSet:%d",
                    companyKey, userKey, projObjKey, udaSet), se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
        return taskBaseBeans;
    }

    /**
     * Linear membership test against the uda set array that the data item endpoints filter on.
     */
    private boolean isDataItem(int udaSet) {
        for (int i = 0; i < AppConstants.OTHER_TASK_UDA_SET_ARRAY.length; i++) {
            if (udaSet == AppConstants.OTHER_TASK_UDA_SET_ARRAY[i])
                return true;
        }
        return false;
    }

    /**
     * A non-empty user_id wins over user_key; user_key counts only when it is a non-empty digit
     * string; with neither, the company-wide list is returned. Example: empty user_id and user_key
     * 15 select the user with key 15. A digit string beyond int range makes parseInt throw
     * NumberFormatException, which the endpoint's catches do not cover.
     */
    private List<TaskBaseBean> findScheduledProjectTasks(Company company, UriInfo queryParams) throws ServerException {
        String userID = queryParams.getQueryParameters().getFirst("user_id");
        String userKey = queryParams.getQueryParameters().getFirst("user_key");
        if (userID != null && !userID.isEmpty()) {
            return findScheduledProjectTasksByUserID(company, userID);
        } else if (userKey != null && !userKey.isEmpty() && userKey.matches("[0-9]*")) {
            return findScheduledProjectTasksByUserKey(company, Integer.parseInt(userKey));
        } else {
            return getScheduledProjectTasks(company);
        }
    }

    private List<TaskBaseBean> findScheduledProjectTasksByUserID(Company company, String userID) throws ServerException {
        User user = userIF.getUserByUserID(company,userID);
        return getScheduledProjectTasks(company, user);
    }

    private List<TaskBaseBean> findScheduledProjectTasksByUserKey(Company company, int userKey) throws ServerException {
        User user = userIF.getUserByUserKey(company,userKey);
        return getScheduledProjectTasks(company, user);
    }

    /**
     * Builds each bean with the resolved user's key, as getAllTasks does with its path key.
     */
    private List<TaskBaseBean> getScheduledProjectTasks(Company company, User user) {
        List<TaskBaseBean> taskBeans = new LinkedList<TaskBaseBean>();
        List<TaskBase> tasks = taskIF.getScheduledProjectTasksByUser(company, user);
        for (TaskBase task : tasks) {
            taskBeans.add(task.getTaskBaseBean(user.getUserKey()));
        }
        LOG.info("getScheduledProjectTasks return " + taskBeans.size() + " tasks");
        return taskBeans;
    }

    /**
     * Company-wide variant used when no user is given; beans are built with the no-argument
     * overload.
     */
    private List<TaskBaseBean> getScheduledProjectTasks(Company company) {
        List<TaskBaseBean> taskBeans = new LinkedList<TaskBaseBean>();
        List<TaskBase> tasks = taskIF.getScheduledProjectTasks(company);
        for (TaskBase task : tasks) {
            taskBeans.add(task.getTaskBaseBean());
        }
        LOG.info("getScheduledProjectTasks return " + taskBeans.size() + " tasks");
        return taskBeans;
    }

    /**
     * Post task data of the specified company. Updates the task given by task_obj_key,
     * or creates a new task when no task_obj_key is posted.
     *
     * @param companyKey The company key of which the task data would be posted
     */
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/tasks/{company_key: [0-9]*}/")
    public void postTask(@PathParam("company_key") int companyKey,
                         @FormParam("user_key") int userKey, Form data) {
        // The Form is taken whole so that any task field can be posted; only the first value of
        // each name reaches the FormSetting.
        MultivaluedMap params = data.asMap();
        FormSetting fs = new FormSetting();
        convertFormParamsToFormSetting(params, fs);
        // A positive task_obj_key selects update; a missing or zero key selects creation.
        int taskObjKey = fs.getInt("task_obj_key", 0);
        // Both keys must be positive, or the request fails with HTTP 500 before any lookup; a
        // successful call returns no body.
        if (userKey > 0 && companyKey > 0) {
            if (taskObjKey > 0) { // Update task
                updateTask(companyKey, userKey, taskObjKey, fs);
            } else { // Create task
                createTask(companyKey, userKey, fs);
            }
        } else {
            LOG.error("must provide the company_key and user_key of whom is posting task data");
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Update the task given by the posted task_obj_key of the specified company.
     *
     * @param companyKey The company key of which the task data would be posted
     * @return A JSON string with the result of the update
     */
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/tasks/update/{company_key: [0-9]*}/")
    public String updateTask(@PathParam("company_key") int companyKey,
                             @FormParam("user_key") int userKey, Form data) {
        // Unlike postTask, this endpoint reports the outcome in a JSON string: isOK is N until
        // taskIF.updateTask returns without an exception.
        MultivaluedMap params = data.asMap();
        FormSetting fs = new FormSetting();
        convertFormParamsToFormSetting(params, fs);
        int taskObjKey = fs.getInt("task_obj_key", 0);
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            TaskBase oldTask = taskIF.getTaskBase(companyKey, taskObjKey);
            Project project = projectIF.getProject(company, oldTask.getProjObjKey());
            taskIF.updateTask(user, company, project, oldTask, fs, false);
            response.put("isOK", "Y");
        } catch (ValidationException ve) {
            try {
                Company company = companyIF.findCompany(companyKey);
                User user = userIF.getUserByUserKey(company, userKey);
                return TMWMUtil.setResponseDataToJSONType(user, ve);
            } catch (Exception e) {
                LOG.error("fail to build validation response for task update: ", e);
                response.put("msg", String.valueOf(e));
            }
        } catch (Exception e) {
            LOG.error("fail to update task: ",e);
        }
        return response.toString();
    }

    /**
     * Copies the first value of each form name into the FormSetting and skips names whose first
     * value is null. Example: a=1&a=2 stores a as 1.
     */
    @SuppressWarnings("unchecked")
    private void convertFormParamsToFormSetting(MultivaluedMap params, FormSetting fs) {
        for (Object key : params.keySet()) {
            if (params.getFirst((String)key) != null) {
                if (LOG.isDebugEnabled())
                    LOG.debug("found param({}) with value({})", key, params.getFirst((String)key));
                fs.put((String) key, (String) params.getFirst((String) key));
            }
        }
    }

    /**
     * Validation, lookup and server errors all end as HTTP 500; validation errors are first logged
     * one line per failing field.
     */
    private void updateTask(int companyKey, int userKey, int taskObjKey, FormSetting fs) {
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company,userKey);
            TaskBase oldTask = taskIF.getTaskBase(companyKey, taskObjKey);
            Project project = projectIF.getProject(company, oldTask.getProjObjKey());
            updateTask(fs, company, user, project, oldTask);
        } catch (ValidationException ve) {
            LOG.error("update task runs into validation error !", ve);
            for (ValidationMessage mesg : ve.getMessages()) {
                LOG.error("Field({}) has validation error({})", mesg.getFieldName(), mesg.getMessage());
            }
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        } catch (NullPointerException ne) {
            LOG.warn("company, project, oldTask or user not found !", ne);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        } catch (ServerException se) {
            LOG.error("get scheduled project tasks failed!", se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * A new task needs a positive project key and parent key; uda_set and sda_set default to 0
     * when absent.
     */
    private void createTask(int companyKey, int userKey, FormSetting fs) {
        int projObjKey = fs.getInt("proj_obj_key", 0);
        int parentObjKey = fs.getInt("parent_obj_key", 0);
        int udaSet = fs.getInt("uda_set", 0);
        int sdaSet = fs.getInt("sda_set", 0);
        if (projObjKey > 0 && parentObjKey > 0) {
            try {
                Company company = companyIF.findCompany(companyKey);
                User user = userIF.getUserByUserKey(company, userKey);
                Project project = projectIF.getProject(company, projObjKey);
                createTask(fs, company, user, project, parentObjKey, udaSet, sdaSet);
            } catch (ValidationException ve) {
                LOG.error("create task runs into validation error !", ve);
                for (ValidationMessage mesg : ve.getMessages()) {
                    LOG.error(String.format("Field(%s) has validation error(%s)", mesg.getFieldName(), mesg.getMessage()));
                }
                throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            } catch (NullPointerException ne) {
                LOG.warn("company, project or user not found!", ne);
                throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            } catch (ServerException se) {
                LOG.error("get scheduled project tasks failed!", se);
                throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            }
        } else {
            LOG.error("must provide project key and parent object key when creates a new task");
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Package-visible seam over taskIF.updateTask with the flag argument fixed to false, used by
     * the postTask update path.
     */
    void updateTask(FormSetting fs, Company company, User user, Project project, TaskBase oldTask) throws ValidationException, ServerException {
        taskIF.updateTask(user, company, project, oldTask, fs, false);
    }

    /**
     * The parent's object type is looked up first because taskIF.createTask takes it alongside the
     * parent key; a fresh ValidationException is passed as the last argument.
     */
    void createTask(FormSetting fs, Company company, User user, Project project, int parentObjKey, int udaSet, int sdaSet) throws ValidationException, ServerException {
        int parentType = objIF.getObjType(company.getCompanyKey(),parentObjKey);
        taskIF.createTask(user, company, project, parentObjKey, parentType, udaSet, sdaSet, fs, false, new ValidationException());
    }

    /**
     * Returns true only when access must be checked per task: never for a super user, never when
     * the project checks neither task nor topic access, and never for a team member whose role
     * canManage. Example: a regular user missing from the project team, on a project that checks
     * task access, gets true.
     */
    private boolean needCheckTaskAccessPermission(User user, Project proj) {
        if (user.isSuperUser())
            return false;
        if (!proj.getProjBase().checkTaskAccess() && !proj.getProjBase().checkTopicAccess())
            return false;
        UserProjRole upr = proj.getProjTeam().getUserProjRole(user.getUserKey());
        if (upr != null && upr.canManage()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The object's type decides which project governs the node: type 1 passes at once, types 2 and
     * 3 read the project key from the object's topic base or task base. Any other type leaves the
     * key at -1 when getProject is called.
     */
    private boolean canAccessWBSNode(Company company, User user, int wbsObjKey) throws ServerException {
        Object wbsObj = objIF.getObject(company, wbsObjKey);
        int projObjKey = -1;
        switch (ObjIFImpl.getObjType(wbsObj)) {
            case 1://Company
                return true;
            case 2://WorkPackage
                // load Project base to get checkTaskAccess flag
                projObjKey = (((Topic)wbsObj).getTopicBase()).getProjObjKey();
                break;
            case 3://Task
                projObjKey = (((Task)wbsObj).getTaskBase()).getProjObjKey();
                break;
        }
        Project project = projectIF.getProject(company, projObjKey);
        // When the user needs no per-task check the node is accessible; otherwise the work package
        // chain decides.
        if (!needCheckTaskAccessPermission(user, project)) {
            return true;
        }
        return hasAccessPermission(project, user, wbsObjKey);
    }

    private boolean hasAccessPermission(Project project, TaskBase targetTask, User user) throws ServerException {
        // use parent to check permission if targetTask is in an other UDA set
        int wbsObjKey = 0;
        if (targetTask.isInOtherUdaSet())
            wbsObjKey = targetTask.getParentObjKey();
        else
            wbsObjKey = targetTask.getTaskObjKey();
        return hasAccessPermission(project, user, wbsObjKey);
    }

    /**
     * The project root is always visible. Otherwise every work package in the chain to wbsObjKey
     * must be visible to the user under the project's topic and task access flags; one hidden
     * package denies access, and an empty chain grants it.
     */
    private boolean hasAccessPermission(Project project, User user, int wbsObjKey) throws ServerException {
        if (wbsObjKey == project.getProjObjKey())
            return true;
        List<WorkPackage> wpList = topicIF.getWorkPackageChain(project, false, wbsObjKey);
        for (WorkPackage wp : wpList) {
            if (!topicIF.isWorkPackageVisible(user, wp,
                    project.getProjBase().checkTopicAccess(),
                    project.getProjBase().checkTaskAccess(),
                    true, true, true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks tasks depth-first, adding each accessible task and recursing into the children of
     * chain tasks with the same settings. A task failing inAccessList is skipped together with its
     * whole subtree. Unlike findTasks, access here is the task's own inAccessList, not the work
     * package chain.
     */
    private void addTaskToTaskBaseBeans(Company company, List<TaskBaseBean> taskBaseBeans, List<TaskBase> taskBases, List<Integer> chainTaskKeys,
                                        Project project, User user, boolean showArchivedTask, boolean needCheckPermission) throws ServerException {
        for (TaskBase tb : taskBases) {
            if (needCheckPermission) {
                if (!tb.inAccessList(user))
                    continue;
            }
            TaskBaseBean taskBaseBean = tb.getTaskBaseBean(user.getUserKey());
            // Same finished-or-rejected flag that getTaskBaseBean sets, taken from the task's
            // state instance when it has one.
            if (tb.getStateInstanceKey() > 0) {
                StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), tb.getStateInstanceKey());
                taskBaseBean.setTaskFinishedOrRejected(stateInstance.isFinishedOrRejectedState());
            }
            taskBaseBeans.add(taskBaseBean);
            if (chainTaskKeys.contains(tb.getTaskObjKey())) {
                // a chain task also brings in its sub tasks
                List<TaskBase> subTasks = project.getTasksByParentObjKey(tb.getTaskObjKey(), showArchivedTask);
                addTaskToTaskBaseBeans(company, taskBaseBeans, subTasks, chainTaskKeys, project, user, showArchivedTask, needCheckPermission);
            }
        }
    }

    private void addLockActualFinish(List<TaskBaseBean> taskBaseBeans, Company company) {
        for (TaskBaseBean tbb : taskBaseBeans) {
            tbb.setLockActualFinish(String.valueOf(taskIF.isLockActualFinish(company, tbb.getTaskObjKey())));
        }
    }

    @GET
    @Path("/companies/{company_key: [0-9]*}/detailform/search")
    public final List<DailyReportContract> findContracts(@PathParam("company_key") int companyKey,
                                                  @DefaultValue("0") @QueryParam("proj_obj_key") int projObjKey,
                                                  @DefaultValue("0") @QueryParam("parent_obj_key") int parentObjKey,
                                                  @DefaultValue("0") @QueryParam("current_user_key") int userKey,
                                                  @DefaultValue("N") @QueryParam("show_archived") String showArchived) {

        // Lists contract beans for the company, narrowed to one project when proj_obj_key is
        // positive; a NullPointerException yields an empty list.
        List<DailyReportContract> contractBaseBeans = new LinkedList<DailyReportContract>();

        try {
            companyIF.findCompany(companyKey);
            StringBuilder extraWhere = new StringBuilder();
            boolean querySingleProject = projObjKey > 0;
            if (querySingleProject) {
                // The project key is both passed to findCompanyContract and written into the
                // fragment against the a alias.
                extraWhere.append(String.format(" AND a.proj_obj_key = %d \n",projObjKey));
            }
            List<DailyReportContractBase> contractList = dailyReportIF.findCompanyContract(companyKey,projObjKey, extraWhere.toString());
            for (int i=0;i<contractList.size();i++) {
                LOG.debug("contractList:"+contractList.get(i).getcombinationNumber());
            }

            if (contractList.isEmpty()) {
                LOG.info("filtered contract return 0 contract");
                return contractBaseBeans;
            }
            for (DailyReportContractBase contractBase : contractList) {
                    DailyReportContract contractBaseBean = contractBase.getContractBaseBean();
                    contractBaseBeans.add(contractBaseBean);
            }
            LOG.info("filtered tasks return " + contractBaseBeans.size() + " contracts");
        } catch (NullPointerException ne) {
            LOG.warn("company, user or project not found !", ne);
        }
        return contractBaseBeans;
    }

    @GET
    @Path("/{company_key: [0-9]*}/{user_key: [0-9]*}/dailyreport/contracts")
    public final List<DailyReportContract> findAllDailyReportContract(
            @PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
            @QueryParam("proj_obj_key") int projObjKey, @QueryParam("report_date") int reportDate,
            @Context HttpServletRequest request) {
        // The version in force on report_date is found first, and its version number selects the
        // contract data. Unlike the task endpoints, a NullPointerException here is reported as
        // HTTP 500.
        try {
            DailyReportContractVersion version = dailyReportIF.loadDailyReportContractVersionByReportDate(companyKey, projObjKey, reportDate);
            List<DailyReportContract> contracts = dailyReportIF.getDailyReportContractData(companyKey,projObjKey, version.getVersion());
            LOG.info("command: all_daily_report_contract_worked, filtered contract return {} contracts", contracts.size());
            return contracts;
        } catch (NullPointerException ne) {
            LOG.warn("company, user or project not found !", ne);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        } catch (Exception se) {
            LOG.warn("find contracts fails! company:{}, userKey:{}, projectKey:{}", companyKey, userKey, projObjKey, se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("/{company_key: [0-9]*}/{user_key: [0-9]*}/{proj_obj_key: [0-9]*}/dailyReportContract/versions")
    public String loadDailyReportContractVersion(
            @DefaultValue("0") @PathParam("company_key") int companyKey,
            @DefaultValue("0") @PathParam("user_key") int userKey,
            @DefaultValue("0") @PathParam("proj_obj_key") int projObjKey,
            @Context HttpServletRequest request) {
        // The reply is a JSON envelope: isOK stays N until the versions load, and invalid path
        // keys return N with a fixed message.
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        if (companyKey<=0 || userKey <=0 || projObjKey <=0) {
            response.put("msg","companyKey, userKey or projObjKey not valid");
            return response.toString();
        }
        try {
            List<DailyReportContractVersion> ret = dailyReportIF.loadDailyReportContractVersions(companyKey, projObjKey);
            response.put("isOK","Y");
            // Jackson serializes the versions and the text is parsed back into an org.json array,
            // so data is embedded as a JSON array rather than a quoted string.
            response.put("data",new JSONArray( (new ObjectMapper()).writeValueAsString(ret)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    @POST
    @Path("/{company_key: [0-9]*}/{user_key: [0-9]*}/{proj_obj_key: [0-9]*}/dailyReportContract/version/update")
    public String updateDailyReportContractVersion(
            @DefaultValue("0") @PathParam("company_key") int companyKey,
            @DefaultValue("0") @PathParam("user_key") int userKey,
            @DefaultValue("0") @PathParam("proj_obj_key") int projObjKey,
            @DefaultValue("0") @FormDataParam("version") int version,
            @DefaultValue("") @FormDataParam("description") String description,
            @DefaultValue("0") @FormDataParam("startDate") int startDate,
            @DefaultValue("") @FormDataParam("version_comment") String versionComment,
            @Context HttpServletRequest request)  throws ServerException{
        // Checks run in order: path keys, then a positive startDate, then a non-blank
        // version_comment; each failure returns isOK N with a localized message built from a
        // template and a field label.
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        if (companyKey<=0 || userKey <=0 || projObjKey <=0) {
            response.put("msg","companyKey, userKey or projObjKey not valid");
            return response.toString();
        }
        // These lookups sit outside the try, so a ServerException from them propagates rather than
        // becoming a msg.
        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);
        CtuResourceBundle rb = user.getResourceBundle();
        if (startDate<=0) {
            response.put("msg",String.format(rb.getString("msg.template.cannot_be_empty") ,rb.getString("wm.label.version_control.effective_date")));
            return response.toString();
        }
        if (versionComment.isBlank()) {
            response.put("msg",String.format(rb.getString("msg.template.cannot_be_empty") ,rb.getString("wm.label.version_control.version")));
            return response.toString();
        }
        try {
            DailyReportContractVersion contractVersion = new DailyReportContractVersion();

            contractVersion.setCompanyKey(companyKey);
            contractVersion.setProjObjKey(projObjKey);
            contractVersion.setVersion(version);
            contractVersion.setDescription(description);
            contractVersion.setStartDate(startDate);
            contractVersion.setVersionComment(versionComment);
            DailyReportContractVersion updated = dailyReportIF.updateDailyReportContractVersion(contractVersion, userKey);
            response.put("isOK","Y");
            // The updated version is serialized with Jackson and re-parsed so data is a JSON
            // object.
            response.put("data", new JSONObject( (new ObjectMapper()).writeValueAsString(updated)));
        } catch (ValidationException e) {
            // Each validation message is used as a resource key, looked up in the user's bundle
            // and joined with newlines.
            StringBuilder msg = new StringBuilder();
            for (ValidationMessage vm: e.getMessages()) {
                msg.append(rb.getString(vm.getMessage())).append("\n");
            }
            response.put("msg", msg.toString());
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    @POST
    @Path("/{company_key: [0-9]*}/{user_key: [0-9]*}/{proj_obj_key: [0-9]*}/dailyReportContract/version/frozen/{version: [0-9]*}")
    public String frozenDailyReportContractVersion(
            @DefaultValue("0") @PathParam("company_key") int companyKey,
            @DefaultValue("0") @PathParam("user_key") int userKey,
            @DefaultValue("0") @PathParam("proj_obj_key") int projObjKey,
            @DefaultValue("0") @PathParam("version") int version,
            @Context HttpServletRequest request) {
        // Freezing also needs a positive version; the user's resource bundle is passed along to
        // dailyReportIF.
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        if (companyKey<=0 || userKey <=0 || projObjKey <=0 || version <= 0) {
            response.put("msg","companyKey, userKey, projObjKey or version not valid");
            return response.toString();
        }
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            dailyReportIF.freezeDailyReportContract(companyKey, projObjKey, userKey, version, user.getResourceBundle());
            response.put("isOK", "Y");
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    @POST
    @Path("/{company_key: [0-9]*}/{user_key: [0-9]*}/{proj_obj_key: [0-9]*}/dailyReportContract/version/xls/{version: [0-9]*}")
    public Response exportDailyReportContractVersionXls(
            @DefaultValue("0") @PathParam("company_key") int companyKey,
            @DefaultValue("0") @PathParam("user_key") int userKey,
            @DefaultValue("0") @PathParam("proj_obj_key") int projObjKey,
            @DefaultValue("0") @PathParam("version") int version,
            @Context HttpServletResponse request) {

        // Invalid keys, and any exception below, give HTTP 500 with no body, and nothing is
        // logged.
        if (companyKey<=0 || userKey <=0 || projObjKey <=0 || version <= 0) {
            return Response.serverError().build();
        }
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();
            Project proj = projectIF.getProject(company,projObjKey);
            // try-with-resources closes the workbook after it is written into memory; the bytes go
            // out as an attachment named file.xlsx.
            try (Workbook wb = dailyReportIF.createDailyReportContractXls(rb, company, proj, version)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                wb.write(out);
                return Response.ok(out.toByteArray())
                        .header("Content-Disposition", "attachment; filename=file.xlsx")
                        .type("application/vnd.ms-excel")
                        .build();
            }
        } catch (Exception e) {
            return Response.serverError().build();
        }
    }
    @GET
    @Path("/{company_key: [0-9]*}/{user_key: [0-9]*}/{proj_obj_key: [0-9]*}/dailyReportContract/logs")
    public String loadDailyReportContractModLogs(
            @DefaultValue("0") @PathParam("company_key") int companyKey,
            @DefaultValue("0") @PathParam("user_key") int userKey,
            @DefaultValue("0") @PathParam("proj_obj_key") int projObjKey,
            @Context HttpServletResponse request) {
        // Same envelope and key checks as the version list; data holds the modification log
        // entries serialized with Jackson.
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        if (companyKey<=0 || userKey <=0 || projObjKey <=0) {
            response.put("msg","companyKey, userKey or projObjKey not valid");
            return response.toString();
        }
        try {
            List<?> ret = dailyReportIF.loadDailyReportContractModLog(companyKey, projObjKey);
            response.put("isOK","Y");
            response.put("data",new JSONArray( (new ObjectMapper()).writeValueAsString(ret)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/correct/plandate/{company_key: [0-9]+}")
    public String[] correctPlanDate(@PathParam("company_key") int companyKey
            , @FormParam("projObjKey") int projObjKey
            , @FormParam("planStart") String planStart
            , @FormParam("planFinish") String planFinish
            , @FormParam("originalDuration") int originalDuration
            , @FormParam("isMilestone") boolean isMileStone) throws ParseException, ServerException {
        // Returns planned start, planned finish and duration as strings, filling whichever is
        // missing from the others through the project's schedule calendar. computeDateByRD gets
        // false when a finish is derived from a start and true when a start is derived from a
        // finish, except in the start-only case below.
        String[] result = new String[3];
        List tmCalendarList = calendarIF.getTMCalendarList(companyKey, projObjKey);
        ProjectBase projBase = projectIF.getProjectBase(companyKey, projObjKey);
        // The calendar is built from the project's calendar list and its useWorkingDay setting, so
        // the same posted dates can give different results per project.
        TaskScheduleManager.TaskScheduleManagerCalendar scheduleCalendar = new TaskScheduleManager.TaskScheduleManagerCalendar(projBase.useWorkingDay(), tmCalendarList, calendarIF);
        CtuDate plannedStartDate = new CtuDate(planStart);
        CtuDate plannedFinishDate = new CtuDate(planFinish);
        // A milestone ignores the posted start and duration: the finish is run through
        // computeDateByRD with duration 1, both returned dates are that result, and the returned
        // duration is 0.
        if (isMileStone) {
            originalDuration = 1;
            plannedStartDate = plannedFinishDate;
            plannedFinishDate = scheduleCalendar.computeDateByRD(plannedStartDate, false, originalDuration, 0);

            result[0] = plannedFinishDate.toString();
            result[1] = plannedFinishDate.toString();
            originalDuration = 0;
            result[2] = originalDuration + "";
            return result;
        }
        // With a duration and a start, the finish is derived from the start and then, whenever the
        // finish is non-empty, the start is derived back from it. Example: start S and duration 5
        // give finish F from S, and the returned start comes from F. With only a finish, just the
        // start is derived; with neither, the start becomes today.
        if (originalDuration != 0) {
            if (!plannedStartDate.isEmpty()) { // 有計畫開始日期
                plannedFinishDate = scheduleCalendar.computeDateByRD(plannedStartDate, false, originalDuration, 0);
            }
            if (!plannedFinishDate.isEmpty()) { // 有計畫結束日期
                plannedStartDate = scheduleCalendar.computeDateByRD(plannedFinishDate, true, originalDuration, 0);
            } else {  // 計畫開始 , 計畫結束 沒有值
                plannedStartDate.setToToday();
                plannedFinishDate = scheduleCalendar.computeDateByRD(plannedStartDate, false, originalDuration, 0);
            }
        } else { // 工期天數沒有值
            // When originalDuration is 0 and only a finish is given, the start becomes today and
            // the duration is the holiday-skipping count between the two dates, ordered by
            // isYounger.
            if (!plannedFinishDate.isEmpty() && plannedStartDate.isEmpty()) {
                plannedStartDate.setToToday();
                if (plannedStartDate.isYounger(plannedFinishDate)) {
                    originalDuration = scheduleCalendar.daysBetweenAvoidTheHolidays(plannedStartDate, plannedFinishDate);
                } else {
                    originalDuration = scheduleCalendar.daysBetweenAvoidTheHolidays(plannedFinishDate, plannedStartDate);
                }
            } else if (!plannedStartDate.isEmpty() && plannedFinishDate.isEmpty()) {
                // A start alone gets duration 1 and a finish from computeDateByRD with true as the
                // second argument.
                originalDuration = 1;
                plannedFinishDate = scheduleCalendar.computeDateByRD(plannedStartDate, true, originalDuration, 0);
            } else if (!plannedStartDate.isEmpty() && !plannedFinishDate.isEmpty()) {
                if (plannedStartDate.isYounger(plannedFinishDate)) {
                    originalDuration = scheduleCalendar.daysBetweenAvoidTheHolidays(plannedStartDate, plannedFinishDate);
                } else {
                    originalDuration = scheduleCalendar.daysBetweenAvoidTheHolidays(plannedFinishDate, plannedStartDate);
                }
                plannedFinishDate = scheduleCalendar.computeDateByRD(plannedStartDate, false, originalDuration, 0);
            }
        }
        result[0] = plannedStartDate.toString();
        result[1] = plannedFinishDate.toString();
        result[2] = originalDuration + "";
        return result;
    }

    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/correct/actualdate/{company_key: [0-9]+}")
    public String[] correctActualDate(@PathParam("company_key") int companyKey
            , @FormParam("projObjKey") int projObjKey
            , @FormParam("actualStart") String actualStart
            , @FormParam("actualFinish") String actualFinish
            , @FormParam("estimatedFinish") String estimatedFinish
            , @FormParam("originalDuration") String originalDuration) throws ParseException, ServerException {
        // Returns actual start, actual finish, estimated finish, remaining, actual duration and
        // complete duration as strings. The posted dates are echoed back except the estimated
        // finish, which is derived only when both finishes are empty.
        String[] result = new String[6];
        List tmCalendarList = calendarIF.getTMCalendarList(companyKey, projObjKey);
        ProjectBase projBase = projectIF.getProjectBase(companyKey,projObjKey);
        TaskScheduleManager.TaskScheduleManagerCalendar scheduleCalendar = new TaskScheduleManager.TaskScheduleManagerCalendar(projBase.useWorkingDay(), tmCalendarList, calendarIF);
        CtuDate statusDate = projBase.getStatusDay();
        CtuDate actualStartDate = new CtuDate(actualStart);
        CtuDate actualFinishDate = new CtuDate(actualFinish);
        CtuDate estimatedFinishDate = new CtuDate(estimatedFinish);
        int iRemaining = 0;
        int iActualDuration = 0;
        int iCompleteDuration = 0;
        // No finish of either kind: remaining is the posted originalDuration, parsed only here, so
        // a non-numeric value throws NumberFormatException, and the estimated finish is derived
        // from the actual start.
        if (estimatedFinishDate.isEmpty() && actualFinishDate.isEmpty()) {
            iRemaining = Integer.parseInt(originalDuration);
            estimatedFinishDate = scheduleCalendar.computeDateByRD(actualStartDate, false, iRemaining, 0);
        } else if (!estimatedFinishDate.isEmpty() && actualFinishDate.isEmpty()) {
            // Estimated finish only: an empty project status day is replaced by today; remaining
            // is daysBetweenIncludeLastDay of the estimated finish and the status day, and
            // complete the same of the estimated finish and the actual start.
            if (statusDate.isEmpty()) {
                statusDate.setToToday();
            }
            iRemaining = scheduleCalendar.daysBetweenIncludeLastDay(estimatedFinishDate, statusDate);
            iCompleteDuration = scheduleCalendar.daysBetweenIncludeLastDay(estimatedFinishDate, actualStartDate);
        } else if (!estimatedFinishDate.isEmpty() && !actualFinishDate.isEmpty()) {
            iRemaining = 0;
            iActualDuration = scheduleCalendar.daysBetweenIncludeLastDay(actualFinishDate, actualStartDate);
            iCompleteDuration = iActualDuration;
        }
        result[0] = actualStartDate.toString();
        result[1] = actualFinishDate.toString();
        result[2] = estimatedFinishDate.toString();
        result[3] = iRemaining + "";
        result[4] = iActualDuration + "";
        result[5] = iCompleteDuration + "";
        return result;
    }

    /**
     * Reports the task's process mode, or refuses when the task's state instance is finished or
     * rejected. isOK is a JSON boolean here, unlike the Y and N strings of the contract endpoints.
     */
    @GET
    @Path("/task/process/mode/{companyKey: [0-9]+}/{userKey: [0-9]+}/{taskObjKey: [0-9]+}")
    public String correctActualDate(@PathParam("companyKey") int companyKey
            , @PathParam("userKey") int userKey
            , @PathParam("taskObjKey") int taskObjKey) {
        JSONObject result = new JSONObject();
        result.put("isOK",false);
        // The company is looked up before the try so the catch can use its resource bundle for the
        // failure message; if it is null, msg is left out.
        Company company =  companyIF.findCompany(companyKey);
        try {
            CtuResourceBundle rb = userIF.getUserByUserKey(company,userKey).getResourceBundle();
            TaskBase tb = taskIF.getTaskBase(companyKey,taskObjKey);
            // A task with no state instance has no flow state to check, so its mode is returned
            // directly.
            if (tb.getStateInstanceKey() > 0) {
                StateInstance stateInstance = taskFlowIF.loadStateInstance(companyKey, tb.getStateInstanceKey());
                if (stateInstance.isFinishedOrRejectedState()) {
                    result.put("msg", rb.getString("msg.process_done"));
                } else {
                    result.put("isOK",true);
                    result.put("mode",tb.getTaskProcessMode());
                }
            } else {
                result.put("isOK",true);
                result.put("mode",tb.getTaskProcessMode());
            }
        } catch (Exception e) {
            LOG.error("fail to get task process mode: " + e);
            if (company != null)
                result.put("msg", company.getResourceBundle().getString("msg.failed.execute_doc_delivery_action"));
        }
        return result.toString();
    }
}
