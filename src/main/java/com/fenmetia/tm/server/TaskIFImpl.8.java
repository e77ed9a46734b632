/*
 * Decides who may see a task, builds and parses the comma-separated access lists stored on tasks,
 * keeps task counts and active-task flags on parent topics and deliverables up to date with native
 * SQL, shifts planned dates of tasks in bulk, and reads a spreadsheet of task values to find which
 * tasks changed. In the access lists, plain user ids and group tokens sit next to subteam keys
 * written as "<<<key>>>" and organization keys written as ">>>key<<<". getAllAccessList writes
 * that form and computeOrgAccessList parses the organization part of it. The spreadsheet import
 * takes two calls: readExcelTaskData builds a map of rows keyed by one column, and
 * projectTaskDataChanged treats those keys as WBS codes when it compares them with the project's
 * tasks. resourceIF supplies the organization tree; topicIF supplies subteam, group, work-package
 * and branch logic.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDateFormat;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkPackage;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring-managed service whose only fields are the logger and the two injected collaborators, so
 * its methods hold no per-call state between invocations.
 */
@Service
public class TaskIFImpl implements TaskIF {
    static final Logger logger = LoggerFactory.getLogger(TaskIFImpl.class);

    // custom classes
    @Autowired private ResourceIF resourceIF;
    /**
     * Handles the subteam and user-group access lists, work-package chains and visibility, and
     * branch task lists for this service.
     */
    @Autowired private TopicIF topicIF;

    /**
     * Returns true only when the task is not archived, the user is an org supervisor who is not on
     * the project team, and at least one member of the user's own organization, or of one of the
     * user's external directed organizations, is on the task's access list.
     */
    @Override
    public boolean canShowTaskByLoingUserisOrgSupervisor(ProjTeam projTeam, int companyKey, TaskBase taskBase,
            User user) throws ServerException {
        if (taskBase.isArchived())
            return false;
        // The same tree serves both the own-organization lookup and each external-organization
        // lookup below.
        OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0);
        if (!projTeam.containsUser(user.getUserKey()) && user.isOrgSupervisor()) {
            // check login user's org
            Organization userOrg = obsRoot.getOrganization(user.getOrgKey());
            // A user whose organization key is not in the tree skips straight to the
            // external-organization check.
            if (userOrg != null) {
                @SuppressWarnings("unchecked")
                List<User> usersList = userOrg.getPersonnels();
                for (User companyUser: usersList) {
                    if (taskBase.inAccessList(companyUser))
                        return true;
                }
            }
            // check external users if exist
            String extDirectedUserorgs = user.getExtDirectedOrgList();
            // The external list is comma-separated organization keys. For "12,x,40", only
            // organizations 12 and 40 are checked.
            for (String orgKeyStr: CtuUtil.makeTokens(extDirectedUserorgs, ",")) {
                int orgKey = -1;
                // A token that does not parse leaves orgKey at -1, so the condition below skips it
                // without failing the whole check.
                try {orgKey = Integer.parseInt(orgKeyStr);} catch (Exception ex) {}
                Organization extOrg = null;
                // The assignment inside the condition lets one test both accept the key and find
                // the organization in the tree.
                if (orgKey >= 0 && (extOrg = obsRoot.getOrganization(orgKey)) != null) {
                    @SuppressWarnings("unchecked")
                    List<User> extUsersList = extOrg.getPersonnels();
                    for (User companyUser: extUsersList) {
                        if (taskBase.inAccessList(companyUser)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Team members, non-supervisors, and supervisors with no own-org or external-org member in
        // the access list get false.
        return false;
    }

    /**
     * Returns "*" when access_list_all is "Y", "*" or blank. Otherwise it returns the ids from
     * access_list that are on the project team and cannot manage, joined by commas in input order
     * with duplicates dropped. For "u1, u2\nu1", with both users as plain members, the result is
     * "u1,u2".
     */
    @Override
    public String computeAccessList(Project project, FormSetting fs,
            ValidationException ve, Company company) {
        StringBuilder buf = new StringBuilder();
        String accessListAll = fs.getValue("access_list_all").trim(); //$NON-NLS-1$
        if (accessListAll.equals("Y") || accessListAll.equals("*") //$NON-NLS-1$ //$NON-NLS-2$
                || accessListAll.equals("")) { //$NON-NLS-1$
            // assign all
            return "*"; //$NON-NLS-1$
        }
        String accessListValue = fs.getValue("access_list").trim(); //$NON-NLS-1$
        ProjTeam team = project.getProjTeam();
        Set<String> map = new HashSet<String>();
        // Splitting on line breaks as well as commas accepts ids typed one per line. Each token is
        // trimmed before use.
        StringTokenizer tokens = new StringTokenizer(accessListValue, ",\n\r"); //$NON-NLS-1$
        while (tokens.hasMoreTokens()) {
            String id = tokens.nextToken().trim();
            // Only accepted ids are recorded. A repeated manager id is therefore looked up again
            // and logs its warning again.
            if (map.contains(id))
                continue;
            // Ids with no role on the team are dropped without any message.
            UserProjRole upr = team.getUserProjRole(id);
            if (upr != null) {
                // Managers are kept out of the list and only logged, whatever order they appear
                // in.
                if (upr.canManage()) {
                    logger.warn("TaskIF computeAccessList(): access_list id can't be manager"); //$NON-NLS-1$
                    continue;
                }
                if (buf.length() > 0)
                    buf.append(",");
                buf.append(id);
                map.add(id);
            }
        }
        return buf.toString();
    }

    /**
     * Hands the work to topicIF with only the project and form. The validation and company
     * arguments are not passed on.
     */
    @Override
    public String computeUserGroupAccessList(Project project, FormSetting fs,
            ValidationException ve, Company company) throws ServerException {
        return topicIF.computeUserGroupAccessList(project, fs);
    }

    /**
     * Hands the work to topicIF with only the project and form, like the user-group variant.
     */
    @Override
    public String computeSubteamAccessList(Project project, FormSetting fs,
            ValidationException ve, Company company) throws ServerException {
        return topicIF.computeSubteamAccessList(project, fs);
    }

    /**
     * When access_list_all is absent it defaults to "Y", and the result is "*". Otherwise the
     * method reads original_access_list, falling back to access_list, and extracts every
     * ">>>digits<<<" token. It puts all of those keys into the form as org_access_list and returns
     * only the ones that belong to organization members of the team. Example: "u1,>>>7<<<,>>>9<<<"
     * with organization 7 on the team sets org_access_list to 7 and 9 and returns "7".
     */
    @Override
    public String computeOrgAccessList(Project project, FormSetting fs) throws ServerException {
        String accessListAll = fs.getValue("access_list_all", "Y"); //$NON-NLS-1$ //$NON-NLS-2$

        // if default, return "*"
        if (accessListAll.equals("Y")) //$NON-NLS-1$
            return "*"; //$NON-NLS-1$

        // if customer assign
        String accessList = fs.getValue("original_access_list"); //$NON-NLS-1$
        // An empty original list falls back to the plain access_list field.
        if (accessList.isEmpty())
            accessList = fs.getValue("access_list"); //$NON-NLS-1$

        // get all org keys in project team
        @SuppressWarnings("unchecked")
        List<ProjMember> orgProjMembers = project.getProjTeam().getProjMembersByType("O");
        Set<String> orgKeysInProjTeam = Sets.newHashSet();
        for (ProjMember projMember : orgProjMembers)
            orgKeysInProjTeam.add(Integer.toString(projMember.getMemberKey()));

        Set<String> allOrgKeysInAccessList = Sets.newHashSet();
        Set<String> orgKeysInAccessList = Sets.newHashSet();
        // Extraction happens only when access_list_all is exactly "N". Any other value apart from
        // "Y" leaves both sets empty, and empty sets are what get joined below.
        if (!accessList.isEmpty() && !accessList.equals("*") && accessListAll.equals("N")) {
            List<String> idOrKeyList = CtuUtil.makeTokens(accessList, ",");
            for(String idOrKey: idOrKeyList) {
                // Only organization tokens match. Subteam tokens, written "<<<key>>>", and plain
                // user ids are ignored here.
                if (idOrKey.matches(">>>[0-9]*<<<")) {
                    idOrKey = idOrKey.replaceAll("<<<", "");
                    idOrKey = idOrKey.replaceAll(">>>", "");
                    allOrgKeysInAccessList.add(idOrKey);
                    if (orgKeysInProjTeam.contains(idOrKey)) {
                        orgKeysInAccessList.add(idOrKey);
                    }
                }
            }
        }
        // Both sets are HashSets, so the order of keys in the joined strings is not fixed.
        fs.put("org_access_list", CtuUtil.joinTokens(allOrgKeysInAccessList, ","));
        return CtuUtil.joinTokens(orgKeysInAccessList, ",");
    }

    /**
     * Returns the subteam display string built by topicIF. It is prefixed with a comma when the
     * task already has a non-empty all-access list, so it can follow that list directly. With
     * all-access "u1" and subteam text "Design", it returns ",Design". Null inputs give "".
     */
    @Override
    public String getSubteamString(Project project, TaskBase taskBase) {
        if (project == null || taskBase == null)
            return ""; //$NON-NLS-1$
        String subteamString = topicIF.makeSubteamString(project,
                    taskBase.getSubTeamAccessList()).trim();
        String allAccessList = taskBase.getAllAccessList().trim();
        if (allAccessList.length() > 0 && subteamString.length() > 0)
            return "," + subteamString; //$NON-NLS-1$
        return subteamString;
    }

    /**
     * Every token, including the first, gets a leading comma, so a non-empty result always starts
     * with ",". Inputs with no tokens give "". For ("u1", "g1", "5", "7") the result is
     * ",u1,g1,<<<5>>>,>>>7<<<". Subteam and organization keys are wrapped in opposite marker
     * orders, so the two kinds can be told apart later.
     */
    @Override
    public String getAllAccessList(String accessList, String userGroupAccessList,
            String subTeamAccessList, String orgAccessList) {
        StringBuilder allAccessList = new StringBuilder();

        // user id list into string
        List<String> tempAccessList = CtuUtil.makeTokens(accessList, ","); //$NON-NLS-1$
        for (String userId: tempAccessList)
            allAccessList.append(",").append(userId.trim()); //$NON-NLS-1$

        // group into string
        List<String> groupAccessList = CtuUtil.makeTokens(userGroupAccessList, ","); //$NON-NLS-1$
        for (String group: groupAccessList)
            allAccessList.append(",").append(group.trim()); //$NON-NLS-1$

        // subteam into string
        List<String> teamAccessList = CtuUtil.makeTokens(subTeamAccessList, ","); //$NON-NLS-1$
        for (String subTeam: teamAccessList)
            allAccessList.append(",<<<").append(subTeam.trim()).append(">>>"); //$NON-NLS-1$ //$NON-NLS-2$
            
        // Org into string
        for (String org: CtuUtil.makeTokens(orgAccessList, ","))
            allAccessList.append(",>>>").append(org.trim()).append("<<<");
            
        return allAccessList.toString();
    }

    /**
     * Returns false for a missing project or task. Admins, super users and project managers get
     * true, and so does everyone when the project does not check task access. Otherwise the user
     * must be able to see every work package in the chain that starts at the task's check point.
     */
    @Override
    public boolean checkTaskAccessPermissionForTask(Company company, User user,
            Project proj, TaskBase taskBase) throws ServerException {
        if (proj == null || taskBase == null)
            return false;
        if (user.isAdmin() || user.isSuperUser())
            return true;
        /* is user manager ? */
        UserProjRole upr = proj.getProjTeam().getUserProjRole(user.getUserKey());
        boolean canManage = false;
        // A missing role means the user is not on the team, so canManage stays false.
        if (upr != null)
            // if UPR exist, then user is in team.
            canManage = upr.canManage();

        if (proj.getProjBase().checkTaskAccess() && !canManage) {
            // check access to all tasks on ancestor topics
            int beCheckKey = 0;
            // A task with a non-zero udaSet is checked from its parent object. A task with udaSet
            // 0 is checked from its own object key.
            if (taskBase.getUdaSet() != 0)
                beCheckKey = taskBase.getParentObjKey();
            else
                beCheckKey = taskBase.getTaskObjKey();
            // A start key equal to the project object has no topics above it to check, so access
            // is granted.
            if (beCheckKey == proj.getProjObjKey())
                return true;

            // isTaskCheckAccessList is always true at this point, because the enclosing condition
            // already requires it. Only the topic flag depends on a further project setting.
            boolean isTopicCheckAccessList = proj.getProjBase().checkTopicAccess() && !canManage;
            boolean isTaskCheckAccessList = proj.getProjBase().checkTaskAccess() && !canManage;

            List<WorkPackage> wpList = topicIF
                    .getWorkPackageChain(proj, false, beCheckKey);

            // One invisible work package denies access. An empty chain grants it.
            for (WorkPackage wp : wpList) {
                if (!topicIF.isWorkPackageVisible(user, wp,
                        isTopicCheckAccessList, isTaskCheckAccessList, true, true, true))
                    return false;
            }
            return true;
        } else
            return true;
    }

    /**
     * Recomputes NUMTASK and HASACTIVETASK from the TASK table for either a Gantt-task topic
     * package or a task deliverable. Only tasks with status up to 3 that are not archived are
     * counted. Any other udaSet and objType pair, or an objKey of 0 or less, returns without
     * touching the database.
     */
    @Override
    @Transactional
    @TransRetry
    public void updateHasTaskFlag(int companyKey, int objKey, int objType,
            int udaSet, boolean hasTask) {
        // to be safe...
        if (objKey <= 0)
            return;

        StringBuilder sqlString = new StringBuilder();
        // For companyKey 3 and objKey 42, this builds "UPDATE TOPIC SET (NUMTASK, HASACTIVETASK) =
        // (SELECT (SELECT COUNT(*) ... PARENTOBJKEY=42), (SELECT COUNT(*) ... PARENTOBJKEY=42) > 0
        // FROM DUAL) WHERE COMPANYKEY=3 AND OBJKEY=42".
        if (udaSet == Task.UDASET_GANTTTASK && objType == WorkPackage.TOPIC_TYPE_PKG) {
            sqlString.append("UPDATE TOPIC SET").append(" (NUMTASK, HASACTIVETASK) = (SELECT")
            .append(" (SELECT COUNT(*) FROM TASK WHERE COMPANYKEY=").append(companyKey)
            .append(" AND TASKSTATUS <= 3 AND TASKARCHIVE='N' AND PARENTTYPE="+ WorkPackage.TOPIC_TYPE_PKG+" AND PARENTOBJKEY=").append(objKey).append(")");
            
            // The second subquery repeats the count and compares it with zero, which gives the
            // active-task flag.
            sqlString.append(", (SELECT COUNT(*) FROM TASK WHERE COMPANYKEY=").append(companyKey)
            .append(" AND TASKSTATUS <= 3 AND TASKARCHIVE='N' AND PARENTTYPE="+ WorkPackage.TOPIC_TYPE_PKG+" AND PARENTOBJKEY=").append(objKey).append(") > 0 FROM DUAL)");

            sqlString.append(" WHERE COMPANYKEY=").append(companyKey).append(" AND OBJKEY=").append(objKey);
        } else if (udaSet == Task.UDASET_TASK && objType == Topic.TOPIC_TYPE_DELIV) {
            // This branch builds the same statement as the topic branch, but for the DELIVERABLE
            // table, using the deliverable parent type.
            sqlString.append("UPDATE DELIVERABLE SET").append(" ( NUMTASK, HASACTIVETASK) = (SELECT")
            .append(" (SELECT COUNT(*) FROM TASK WHERE COMPANYKEY=").append(companyKey)
            .append(" AND TASKSTATUS <= 3 AND TASKARCHIVE='N' AND PARENTTYPE="+Topic.TOPIC_TYPE_DELIV+" AND PARENTOBJKEY=").append(objKey).append(")");
            
            sqlString.append(", (SELECT COUNT(*) FROM TASK WHERE COMPANYKEY=").append(companyKey)
            .append(" AND TASKSTATUS <= 3 AND TASKARCHIVE='N' AND PARENTTYPE="+Topic.TOPIC_TYPE_DELIV+" AND PARENTOBJKEY=").append(objKey).append(") > 0 FROM DUAL)");

            sqlString.append(" WHERE COMPANYKEY=").append(companyKey).append(" AND OBJKEY=").append(objKey);
        } else {
            return;
        }
        Session session = null;
        try {
            session = HibernateUtil.currentSession();
            SQLQuery query = session.createSQLQuery(sqlString.toString());
            query.executeUpdate();
        } catch (Exception ex) {
            logger.warn("Update HasTask Flag Error", ex);
        } finally {
            // The session is closed in finally whenever one was obtained, on success or failure.
            if (session != null)
                HibernateUtil.closeSession();
        }
    }

    /**
     * Sets a topic's HASACTIVETASK to 1 or 0. The "<>" condition makes the statement change no row
     * when the flag already has that value. Errors are logged and swallowed, as in
     * updateHasTaskFlag.
     */
    @Override
    @Transactional
    @TransRetry
    public void updateContainsTaskFlag(int objKey, boolean hasActiveTask) {
        // to be safe...
        if (objKey <= 0)
            return;

        StringBuilder sqlString = new StringBuilder();
        sqlString.append("UPDATE TOPIC T SET  T.HASACTIVETASK = ")
        .append(hasActiveTask==true?1:0)
        .append(" WHERE")
        .append(" T.OBJKEY = ")
        .append(objKey).append(" AND T.HASACTIVETASK <> ").append(hasActiveTask==true?1:0);
        
        Session session = null;
        try {
            session = HibernateUtil.currentSession();
            SQLQuery query = session.createSQLQuery(sqlString.toString());
            query.executeUpdate();
        } catch (Exception ex) {
            logger.warn("Update HasTask Flag Error", ex);
        } finally {
            if (session != null)
                HibernateUtil.closeSession();
        }
    }

    /**
     * With udaSet above 0 and showAllTasks set, level 2 takes every task on the topic's branch,
     * and level 1 takes every accessible task of that udaSet. Any other level takes the tasks
     * listed in the form's taskmove field. Without showAllTasks, the method loads the children of
     * ojbKey. With udaSet 0 or less, it always uses the taskmove list.
     */
    @Override
    public List<TaskBase> getTaskListForQuickUpdateAndProgressReport(int level, int udaSet,
            Company company, User user, Project project, Topic topic,
            FormSetting fs, int ojbKey, boolean showAllTasks, boolean canManage)
            throws ServerException {
        List<TaskBase> taskList = null;
        // get tasks according to current topic ObjKey and objType
        List taskMoveList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");  //$NON-NLS-1$

        if (udaSet > 0) {
            if (showAllTasks) {
                if (level == 2)
                    taskList = topicIF.getAllTasksOnThisBranch(company, user, project, topic, udaSet, canManage);
                else if (level == 1)
                    taskList = getAllTasksByUdaSetWithAccess(company, project, user, udaSet, canManage);
                else {
                    taskList = new ArrayList<TaskBase>();
                    for (String sTaskKey: (List<String>) taskMoveList) {
                        TaskBase taskBase = retrieveTaskWithRetry(company.getCompanyKey(), Integer.parseInt(sTaskKey));
                        // Keys that retrieve nothing, or that belong to a different udaSet, are
                        // skipped without error.
                        if (taskBase != null && taskBase.getUdaSet() == udaSet)
                            taskList.add(taskBase);
                    }
                }
            } else {
                taskList = loadTasksByParent(ojbKey, udaSet);
            }
        } else {
            taskList = new ArrayList<TaskBase>();
            for (String sTaskKey: (List<String>) taskMoveList) {
                TaskBase taskBase = retrieveTaskWithRetry(company.getCompanyKey(), Integer.parseInt(sTaskKey));
                if (taskBase != null && taskBase.getUdaSet() == udaSet) {
                    taskList.add(taskBase);
                }
            }
        }
        return taskList;
    }

    /**
     * Moves the planned dates of tasks so that scheduling starts on the form's startDate. The
     * method fetches tasks at topic level with showAllTasks off and object key 0, then works out
     * how many days separate the start of today from the entered date. It shifts each eligible
     * date by that many business days and writes one update per task. A udaSet outside the
     * accepted range raises a ValidationException.
     */
    @Override
    @Transactional
    @TransRetry
    public void batchUpdateTaskSchedule(Company company, User user, Project project, int udaSet,
            FormSetting fs, CtuResourceBundle rb) throws ServerException, ValidationException {

        List<TaskBase> taskList = null;
        String beginDate = fs.getValue("startDate");  //$NON-NLS-1$

        taskList = getTaskListForQuickUpdateAndProgressReport(Topic.TOPIC_LEVEL_TOPIC, udaSet,
                company, user, project, null, fs, 0, false, false);

        if (udaSetInAcceptTaskRefNoRange(udaSet)) {
            int simulateBeginBiaRefNo = 0;

            // Any udaSet other than UDASET_TASK takes the project-task ref numbers.
            boolean isProjectTask = (udaSet == Task.UDASET_TASK) ? false : true;
            if (isProjectTask) { // 处理项目任务
                simulateBeginBiaRefNo = UserTaskTemplate.BUSITEM_SIMULATE_BEGIN_DATE;
            } else { // 处理集成任务
                simulateBeginBiaRefNo = UserTaskTemplate.MODULE_SIMULATE_BEGIN_DATE;
            }
            // 找到第一个计划开始
            Date simulateBeginDate = null;
            // If the entered date is ignored by either check, the method ends without updating
            // anything and without an error.
            if (!TaskSchedule.isDateIgnored(beginDate) && !TaskSchedule.isSHPTaskIgnored(-1, beginDate)) {
                // 有效的开始
                try {
                    // A date that STD_DATE cannot parse becomes a ValidationException carrying the
                    // parser's message.
                    simulateBeginDate = CtuDateFormat.STD_DATE.parse(beginDate);
                } catch (ParseException e1) {
                    ValidationException ve = new ValidationException();
                    ve.addMessage(e1.getMessage());
                    throw ve;
                }

                Date now = project.getNow();
                Calendar calob = project.getLocalCalendar();
                Date modifications = simulateBeginDate;
                // The reference point is the start of today in the project calendar's time zone,
                // then lowered to whole seconds.
                Date simulateBegin = TaskUtil.setToBeginOfDay(now, calob.getTimeZone());
                if (simulateBegin != null)
                    simulateBegin = TaskUtil.decreaseToTimeUnit(simulateBegin, CtuDateFormat.UNIT_SECOND,
                            calob, AppConstants0.DEFAULT_USERKEY);

                long daysToShift = 0;
                // If no reference point could be computed, the shift is measured from now. If now
                // is also null, it is measured from the entered date itself, so both ends are the
                // same date.
                if (simulateBegin == null || modifications == null) {
                    if (now == null && modifications != null)
                        now = modifications;
                    daysToShift = calob.computeLocalDaysBetween(now, modifications);
                } else
                    daysToShift = calob.computeLocalDaysBetween(simulateBegin, modifications);

                // task key -> (refNo -> shifted date)
                Map<Integer, Map<Integer, String>> updateAll = new HashMap<Integer, Map<Integer, String>>();

                for (TaskBase task : taskList) {
                    Map<Integer, String> currentTaskMap = new HashMap<Integer, String>();
                    // Every task gets a map entry before the in-progress check. An in-progress
                    // task therefore keeps an empty map, and the write loop still issues an update
                    // for it with no date values.
                    updateAll.put(task.getTaskObjKey(), currentTaskMap);
                    boolean isProgress = task.isInProgress();
                    if (isProgress) {
                        continue;
                    }

                    // -- BIA00X----------------
                    Date dateValue;

                    // Covers three consecutive ref numbers, starting at the simulate-begin one.
                    for (int i = simulateBeginBiaRefNo; i < simulateBeginBiaRefNo + 3; i++) {
                        if (task.isBiaDateUsed(i)) {
                            dateValue = task.getBiaDateValue(i);
                            if (dateValue != null) {
                                // Only dates not later than INF_DATE_ASSIGNED are shifted. Later
                                // dates stay as they are and are left out of the map.
                                if (!dateValue.after(Constants.INF_DATE_ASSIGNED)) {
                                    dateValue = calob.shiftBusinessDays(dateValue,
                                            daysToShift);
                                    currentTaskMap.put(i, CtuDateFormat.STD_DATE.format(dateValue));
                                }
                            }

                        }
                    }

                    // BEGIN SIMULATE
                    if (task.isBiaDateUsed(simulateBeginBiaRefNo)) {
                        dateValue = task.getBiaDateValue(simulateBeginBiaRefNo);
                        if (dateValue != null) {
                            if (!dateValue.after(Constants.INF_DATE_ASSIGNED)) {
                                dateValue = calob.shiftBusinessDays(dateValue,
                                        daysToShift);
                                currentTaskMap.put(simulateBeginBiaRefNo,
                                        CtuDateFormat.STD_DATE.format(dateValue));
                            }
                        }
                    }

                    // END SIMULATE
                    if (task.isBiaDateUsed(simulateBeginBiaRefNo + 1)) {
                        dateValue = task.getBiaDateValue(simulateBeginBiaRefNo + 1);
                        if (dateValue != null) {
                            if (!dateValue.after(Constants.INF_DATE_ASSIGNED)) {
                                dateValue = calob.shiftBusinessDays(dateValue,
                                        daysToShift);
                                currentTaskMap.put(simulateBeginBiaRefNo + 1,
                                        CtuDateFormat.STD_DATE.format(dateValue));

                            }
                        }
                    }

                    // Whether the SHP date is shifted depends only on TaskSchedule's answer for 1,
                    // not on anything in the task.
                    if (TaskSchedule.isSHPTaskNotReady(1)) {
                        if (task.isBiaDateUsed(Constants.SHP_DATE)) {
                            dateValue = task.getBiaDateValue(Constants.SHP_DATE);
                            if (dateValue != null) {
                                if (!dateValue.after(Constants.INF_DATE_ASSIGNED)) {
                                    dateValue = calob.shiftBusinessDays(dateValue,
                                            daysToShift);
                                    currentTaskMap.put(Constants.SHP_DATE, CtuDateFormat.STD_DATE.format(dateValue));
                                }
                            }
                        }
                    }
                    // Whether the SHP begin date is shifted depends only on TaskSchedule's answer
                    // for 2.
                    if (TaskSchedule.isSHPTaskNotReady(2)) { // SHP_BEGIN_DATE
                        if (task.isBiaDateUsed(Constants.SHP_BEGIN_DATE)) {
                            dateValue = task
                                    .getBiaDateValue(Constants.SHP_BEGIN_DATE);
                            if (dateValue != null) {
                                if (!dateValue.after(Constants.INF_DATE_ASSIGNED)) {
                                    dateValue = calob.shiftBusinessDays(dateValue,
                                            daysToShift);
                                    currentTaskMap.put(Constants.SHP_BEGIN_DATE, CtuDateFormat.STD_DATE.format(dateValue));
                                }
                            }
                        }
                    }
                }

                try {
                    // Dates were kept as STD_DATE text and are parsed back here, so only what that
                    // format holds reaches the database.
                    for (int taskKey : updateAll.keySet()) {
                        Map<Integer, String> dateValueMap = updateAll.get(taskKey);
                        HashMap<Integer, Object> dateTimeValueMap = new HashMap<Integer, Object>();
                        for (int refNo : dateValueMap.keySet()) {
                            dateTimeValueMap.put(refNo,
                                    CtuDateFormat.STD_DATE.parse(dateValueMap.get(refNo)));
                        }

                        // Only date values are passed, so the generated statement changes the
                        // dates and leaves other fields alone.
                        String sql = TaskUtil.getUpdateOnlyValuesSql(
                                company.getCompanyKey(), taskKey,
                                null, null, dateTimeValueMap, user.getUserKey());
                        // Each update runs through the company's work manager session as an HQL
                        // statement.
                        WorkManager wm = com.fenmetia.tm.server.CompanyDbSessions.getWorkManager(company.getCompanyKey());
                        wm.getHibernateSession(null).createQuery(sql).executeUpdate();
                    }
                } catch (Exception e) {
                    // Any failure is logged and rethrown unchecked. By Spring's default, an
                    // unchecked exception marks the @Transactional call for rollback.
                    logger.error("Batch update task schedule error", e);
                    throw new RuntimeException(e);
                }
            }
        } else {
            ValidationException ve = new ValidationException();
            ve.addMessage(rb.getString("wm.msg.active.task.quickupdate"));
            throw ve;
        }
    }

    /**
     * Reads the first sheet of an .xls workbook. Rows before the first row whose cell at
     * columnIndex reads exactly targetBiaRefNo are skipped, and that row becomes the header. The
     * row after the header is skipped too. Each later row becomes a map from header text to cell
     * text, keyed by the row's value under the target header. Headers such as "1050_1" and
     * "1050_2" are merged under "1050", with their values joined as "a;b". Column 0 is never read.
     */
    @Override
    public HashMap<String, HashMap<String, String>> readExcelTaskData(File excelFile, int columnIndex, int targetBiaRefNo)
            throws IOException {
        HashMap<String, HashMap<String, String>> data = new HashMap<String, HashMap<String, String>>();

        try (FileInputStream fis = new FileInputStream(excelFile);
                HSSFWorkbook workbook = new HSSFWorkbook(fis)) {

        Sheet sheet = workbook.getSheetAt(0);

        ArrayList<ArrayList<String>> text = new ArrayList<ArrayList<String>>();
        boolean start = false;
        String targetColumn = String.valueOf(targetBiaRefNo);
        DataFormatter formatter = new DataFormatter();

        for (Row row : sheet) {
            ArrayList<String> rowData = new ArrayList<String>();
            // Row.getLastCellNum is one past the last cell index, so each row gets one extra
            // trailing empty string. A row with no cells yields an empty list.
            for (int i = 0; i <= row.getLastCellNum(); i++) {
                Cell cell = row.getCell(i);
                // Each cell is read as the text it displays, whatever its type.
                rowData.add(cell != null ? formatter.formatCellValue(cell).trim() : "");
            }
            // Once the header row is found, start stays true, so every later row is collected. A
            // columnIndex beyond a row's cells throws IndexOutOfBoundsException.
            if (rowData.size() > 1 && rowData.get(columnIndex).equals(targetColumn))
                start = true;

            // Rows with no cells are dropped even after the header is found.
            if (start && rowData.size() > 0)
                text.add(rowData);
        }

        if (text.size() == 0)
            return data;

        for (ArrayList<String> row : text)
            logger.info("{}", row);
        ArrayList<String> columnNames = text.get(0);

        logger.info("columnNames: {}", columnNames);

        // skip the header line and the line after it
        for (int r = 2; r < text.size(); r++) {
            // Each data row builds its values map separately, so merged multi-selection values
            // never carry over between rows.
            HashMap<String, String> taskValues = new HashMap<String, String>();
            // Starting at column 1 means column 0 never contributes a value.
            for (int c = 1; c < columnNames.size(); c++) {
                // Rows shorter than the header are padded with empty strings.
                String value = c < text.get(r).size() ? text.get(r).get(c) : "";
                // multi selection joined by ;
                if (columnNames.get(c).contains("_")) {
                    String columnName = columnNames.get(c);
                    // The text before the first underscore becomes the merged key, and values are
                    // appended in column order.
                    String trimmed = columnName.substring(0, columnName.indexOf("_"));
                    if (taskValues.containsKey(trimmed))
                        taskValues.put(trimmed, taskValues.get(trimmed) + ";" + value);
                    else
                        taskValues.put(trimmed, value);
                } else {
                    taskValues.put(columnNames.get(c), value);
                }
            }
            // A later row with the same target value replaces the earlier one in the result.
            data.put(taskValues.get(targetColumn), taskValues);
            logger.info("task: {}", taskValues);
        }
        logger.info("data size: {}", data.size());
        }

        return data;
    }

    /**
     * Returns the WBS codes of project tasks whose imported values differ from what is stored.
     * Project tasks are indexed by WBS code, and a later duplicate code replaces an earlier one.
     * Imported codes with no matching task are skipped. Only numeric column keys are compared. A
     * value counts as changed only when it matches neither the trimmed formatted value nor the
     * trimmed raw value, so a cell showing "1000" matches a raw value of "1000" even if the
     * formatted text is "1,000".
     */
    @Override
    public List<String> projectTaskDataChanged(HashMap<String, HashMap<String, String>> data, Project project,
            CtuResourceBundle rb) throws IOException {
        // use WBS as key to compare
        List<String> changedWBS = new ArrayList<String>();
        // construct wbs -> TaskBase map
        HashMap<String, TaskBase> tasks = new HashMap<String, TaskBase>();
        for (TaskBase taskBase : project.getTasks())
            tasks.put(taskBase.getWBSCode(), taskBase);

        for (String wbsCode : data.keySet()) {
            TaskBase targetUpdate = tasks.get(wbsCode);
            if (targetUpdate == null)
                continue;
            HashMap<String, String> newTaskValues = data.get(wbsCode);
            // compare new and existing values
            boolean diff = false;

            for (String refNoText : newTaskValues.keySet()) {
                // ignore non numeric or blank refNo
                if (!refNoText.matches("\\d+"))
                    continue;
                int refNo = Integer.parseInt(refNoText);
                // This ref number is left out of the comparison.
                if (refNo == 10101010)
                    continue;

                String formatted = "", normal = "";
                String newVal = newTaskValues.get(refNoText);
                // SDA values, refNo offset by 10000
                if (refNo >= 10000) {
                    // Ref numbers from 10000 up address SDA values by their offset. For example,
                    // 10003 reads SDA value 3.
                    formatted = targetUpdate.getFormattedSdaValue(refNo - 10000);
                    normal = targetUpdate.getSdaValue(refNo - 10000);
                }
                // business items
                else if (refNo >= AppConstants.DEFAULT_TASK_BIAS[0]) {
                    // The constraint label is looked up only when the formatted BIA value is not
                    // "0". Otherwise formatted stays "", and only the raw value can match.
                    if (refNo == 1042) {
                        if (!targetUpdate.getFormattedBiaValue(refNo).equals("0"))
                            formatted = rb.getString("wm.label.gantt.constraint_type." + targetUpdate.getFormattedUdaValue(refNo));
                    } else if (refNo == 1007) {
                        // The owner is compared by user ID, not by the formatted business item.
                        formatted = targetUpdate.getTaskOwnerID();
                    } else if (refNo == 1035) {
                        // The label key ends with the raw BIA value, so the cell must hold the
                        // label text or the raw value to count as unchanged.
                        formatted = rb.getString("wm.label.spi_compute_method." + targetUpdate.getBiaValue(refNo));
                    } else
                        formatted = targetUpdate.getFormattedBiaValue(refNo).trim();
                    // The raw comparison value is the BIA value for every business-item branch,
                    // including the three with special formatting.
                    normal = targetUpdate.getBiaValue(refNo);

                    // UDAs
                } else {
                    // Ref numbers below the first default task BIA are read as UDA values.
                    formatted = targetUpdate.getFormattedUdaValue(refNo);
                    normal = targetUpdate.getUdaValue(refNo);
                }

                // compare with normal, formatted
                if (!newVal.equals(formatted != null ? formatted.trim() : "")
                        && !newVal.equals(normal != null ? normal.trim() : "")) {
                    // Scanning continues after the first difference, so every changed column of
                    // the task is logged. A null stored value is compared as "".
                    logger.info("{} ({}) changed: {}({}) -> {}", wbsCode, refNoText, normal, formatted, newVal);
                    diff = true;
                }
            }

            // save if changed
            if (diff)
                changedWBS.add(wbsCode);
        }
        // Codes come out in the HashMap iteration order of the imported data, not in spreadsheet
        // order.
        return changedWBS;
    }

}
