/*
 * Answers workflow permission questions about project objects and prepares the data for moving
 * to-do ownership from one user to others. isInChargeOfTheObject is the core check: a project
 * manager passes at once, and otherwise each object type decides through its own appointment test,
 * with issues and actions also admitting holders of the mars_admin role. getIsInChargeList and
 * validateToDoExecutable both build on that check. resetTaskFlow acts only on schedule drafts,
 * turning a finished or rejected state into baseline saves and draft deletes or resets.
 * getBatchChangeTodoOwnerDataList writes no to-do rows itself; its results land in the lists and
 * maps the caller passes in.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Used only to delete or reset a schedule draft when its flow finishes or is rejected.
     */
    @Autowired
    private TaskDaoIF TaskDao;
    /**
     * Consulted for the to-do limit check during an owner handover.
     */
    @Autowired
    private ToDoDaoIF ToDoDao;
    /**
     * Saves the project's tasks to the baseline when a schedule draft flow finishes.
     */
    @Autowired
    private GanttIF ganttIF;
    /**
     * Supplies log keys for to-dos of type 18 or 23 during a handover.
     */
    @Autowired
    private MarsIF marsIF;
    /**
     * Source of the UserProjRole that gives managers charge of every object and decides browse and
     * work rights.
     */
    @Autowired
    private ProjectIF projectIF;
    /**
     * Turns user keys into User objects for the old and new owners in a handover.
     */
    @Autowired
    private UserIF userIF = null;

    @Override
    @Transactional
    public int executeProcessAction(FormSetting fs, Company company, User user, Project proj, Object obj,
                                    Integer oldStateInstanceKey, int newProcessInstanceKey, int newStateInstanceKey, Map<Integer, Integer> instanceMap, JSONObject signatureRecordData) throws ServerException, ValidationException {
        return 0;
    }

    /**
     * The column is editable only when no authorisation condition of the state has a positive
     * level, so an empty condition list gives true.
     */
    @Override
    public boolean isOwnerColumnEditable(int companyKey, int processKey, int stateKey) throws ServerException {
        List<AuthToCondition> conditions = this.loadAuthToConditions(companyKey, processKey, stateKey);
        for (AuthToCondition con : conditions) {
            if (con.getAuthToLevel() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The containsDone flag is passed straight to each type's appointment test. If the role lookup
     * throws, the error is only logged and the per-type checks still run, so a failed lookup never
     * grants charge by itself.
     */
    @Override
    public boolean isInChargeOfTheObject(Project proj, User user, Object obj, boolean containsDone) {
        try {
            UserProjRole role = projectIF.computeUserProjRole(proj, user);
            if (role.canManage()) {
                return true;
            }
        } catch (Exception e) {
            logger.warn("computeUserProjRole failed!", e);
        }

        if (obj instanceof ProjectBase) {
            return ((ProjectBase) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof TaskBase) {
            return ((TaskBase) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof TopicBase) {
            return ((TopicBase) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof Doc) {
            return ((Doc) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof ScheduleDraft) {
            return ((ScheduleDraft) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof ToDo) {
            return ((ToDo) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof Issue) {
            // For issues, the admin role or being the issue's manager is enough; appointment
            // counts only when the issue belongs to a process (processKey above 0), and an issue
            // with no process falls through to false.
            Issue issue = (Issue) obj;
            if (user.hasRole("mars_admin") || issue.getManagerKey() == user.getUserKey()) {
                return true;
            } else if (issue.getProcessKey() > 0) {
                return issue.isAppointedTo(user.getUserID(), containsDone);
            }
        } else if (obj instanceof Action) {
            // Actions follow the issue rule without the manager test: admin role, or appointment
            // when a process is attached.
            Action action = (Action) obj;
            if (user.hasRole("mars_admin")) {
                return true;
            } else if (action.getProcessKey() > 0) {
                return action.isAppointedTo(user.getUserID(), containsDone);
            }
        }
        // Reached for types not listed above and for issues or actions that have no process.
        return false;
    }

    /**
     * Returns, in input order, the keys of the objects the user is in charge of, with done
     * appointments left out (containsDone is false). A null list gives an empty list, and an
     * object listed twice gives its key twice.
     */
    @Override
    public List<Integer> getIsInChargeList(Project proj, User user, List objList) {
        List<Integer> objKeyList = new ArrayList<>();
        if (objList == null) {
            return objKeyList;
        }
        for (Object obj : objList) {
            // An object of a type not listed below keeps -1, and a project manager is still in
            // charge of it, so -1 can reach the result.
            int objKey = -1;
            if (obj instanceof ProjectBase) {
                objKey = ((ProjectBase) obj).getProjObjKey();
            } else if (obj instanceof TaskBase) {
                objKey = ((TaskBase) obj).getTaskObjKey();
            } else if (obj instanceof TopicBase) {
                objKey = ((TopicBase) obj).getTopicObjKey();
            } else if (obj instanceof Doc) {
                objKey = ((Doc) obj).getDocObjKey();
            } else if (obj instanceof ScheduleDraft) {
                // Schedule drafts and to-dos report their own draft or to-do key, not an object
                // key.
                objKey = ((ScheduleDraft) obj).getDraftKey();
            } else if (obj instanceof ToDo) {
                objKey = ((ToDo) obj).getToDoKey();
            } else if (obj instanceof Issue) {
                objKey = ((Issue) obj).getIssueObjKey();
            } else if (obj instanceof Action) {
                objKey = ((Action) obj).getActionObjKey();
            }
            if (isInChargeOfTheObject(proj, user, obj, false)) {
                objKeyList.add(objKey);
            }
        }
        return objKeyList;
    }

    /**
     * Only schedule drafts react; other object types and the userKey argument have no effect here.
     */
    @Override
    @Transactional
    public void resetTaskFlow(Company company, int userKey, Project proj,
                              Object obj, StateInstance stateInstance) throws ServerException {
        if (obj instanceof ScheduleDraft) {
            this.saveScheduleDraft(company, proj, (ScheduleDraft) obj, stateInstance);
        }
    }

    /**
     * Returns at once unless the state is rejected or finished.
     */
    private void saveScheduleDraft(Company company, Project proj, ScheduleDraft obj, StateInstance stateInstance) {
        boolean condition1 = stateInstance.isRejectedState();
        boolean condition2 = stateInstance.isFinishedState();
        if (!condition1 && !condition2) {
            return;
        }
        // On finish, the project's current tasks go to the baseline before the draft row is
        // deleted, and the delete is keyed by the project's key.
        if (condition2) {
            ganttIF.saveToBaseLineAfterProcessFinished(company, proj, proj.getTasks(), true);
            TaskDao.deleteScheduleDraft(company.getCompanyKey(), proj.getProjObjKey(), obj.getDraftKey());
        }
        // The two checks are separate ifs, so a state that reports both flags runs the delete and
        // then the reset.
        if (condition1) {
            //if rejected, reset all values
            TaskDao.updateScheduleDraft(company.getCompanyKey(), obj.getProjObjKey(),
                    obj.getDraftKey(), 0, 0, "N");
        }
    }

    @Override
    @Transactional
    public ToDo createToDoAndDeleteToDo(FormSetting fs, Company company, User user, Project proj,
                                        int objKey, int objType, int udaSet, String toDoSummary,
                                        int oldStateInstanceKey, StateInstance newStateInstance,
                                        boolean hasNextStepInstance, int[] authorizedUserKeys, boolean stateInsUseConditionalState) throws ServerException {
        return null;
    }

    @Transactional
    private void resetToDoOwnerAndToDoOwnerMapping(Company company, ToDo toDo, int[] authorizedUserKeys, Integer executedUserKey, List<Integer> originTodoOwnerKeys) throws ServerException {
    }

    /**
     * Gives true only through an early exit: creator (when isAllowCreator is set), being in
     * charge, or for a task with no state instance, a role that can work. Every other path ends in
     * false or, when the browse check fails, an exception.
     */
    @Override
    public boolean validateToDoExecutable(FormSetting fs, Company company, User user, Project proj,
                                          Object obj, boolean isAllowCreator, boolean isIgnoreProjCheck,
                                          ValidationException errors) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        UserProjRole role = projectIF.computeUserProjRole(proj, user);
        // The readonly flag overrides every other rule, including management rights.
        if (fs != null && fs.containsKey("readonly")) {
            return false;
        } else if (obj instanceof ProjectBase) {
            ProjectBase objTemp = (ProjectBase) obj;
            if (isAllowCreator && user.getUserKey() == objTemp.getCreatedBy()) {
                return true;
            }
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
            // A user appointed with done entries counted but not in charge under the stricter test
            // above is refused quietly, before any log lookup.
            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }
            // A user with taskflow log entries for this process instance is refused; when both a
            // form and an error holder are given, the message is added and the flow fields are
            // marked.
            List<?> logs = loadTaskflowLogsByUser(company.getCompanyKey(), objTemp.getProcessInstanceKey(), user.getUserKey());
            if (logs.size() > 0) {
                if (fs != null && errors != null) {
                    errors.addMessage(rb.getString("msg.validation.access_violation_other_step"));
                    fs.markLabel("state_name");
                    fs.markLabel("is_multi_decision_flag");
                    fs.markLabel("due");
                    fs.markLabel("process_name");
                    fs.markLabel("next_in_charge");
                }
                return false;
            }
        } else if (obj instanceof TopicBase) {
            TopicBase objTemp = (TopicBase) obj;
            if (isAllowCreator && user.getUserKey() == objTemp.getCreatedBy()) {
                return true;
            }
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }
            List<?> logs = loadTaskflowLogsByUser(company.getCompanyKey(), objTemp.getProcessInstanceKey(), user.getUserKey());
            if (logs.size() > 0) {
                if (fs != null && errors != null) {
                    errors.addMessage(rb.getString("msg.validation.access_violation_other_step"));
                    fs.markLabel("state_name");
                    fs.markLabel("is_multi_decision_flag");
                    fs.markLabel("due");
                    fs.markLabel("process_name");
                    fs.markLabel("next_in_charge");
                }
                return false;
            }
        } else if (obj instanceof TaskBase) {
            TaskBase objTemp = (TaskBase) obj;
            if (isAllowCreator && user.getUserKey() == objTemp.getCreatedBy()) {
                return true;
            } else if (objTemp.getStateInstanceKey() == 0 && role.canWork()) {
                return true;
            }

            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }

            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }

            List<?> logs = loadTaskflowLogsByUser(company.getCompanyKey(), objTemp.getProcessInstanceKey(), user.getUserKey());
            if (logs.size() > 0) {
                if (fs != null && errors != null) {
                    errors.addMessage(rb.getString("msg.validation.access_violation_other_step"));
                    fs.markLabel("state_name");
                    fs.markLabel("is_multi_decision_flag");
                    fs.markLabel("due");
                    fs.markLabel("process_name");
                    fs.markLabel("next_in_charge");
                }
                return false;
            }
        } else if (obj instanceof Doc) {
            Doc objTemp = (Doc) obj;
            if (isAllowCreator && user.getUserKey() == objTemp.getCreatedBy()) {
                return true;
            }
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }
            List<?> logs = loadTaskflowLogsByUser(company.getCompanyKey(), objTemp.getProcessInstanceKey(), user.getUserKey());
            if (logs.size() > 0) {
                if (fs != null && errors != null) {
                    errors.addMessage(rb.getString("msg.validation.access_violation_other_step"));
                    fs.markLabel("state_name");
                    fs.markLabel("is_multi_decision_flag");
                    fs.markLabel("due");
                    fs.markLabel("process_name");
                    fs.markLabel("next_in_charge");
                }
                return false;
            }
        } else if (obj instanceof ScheduleDraft) {
            // Schedule drafts, issues and actions have no creator shortcut.
            ScheduleDraft objTemp = (ScheduleDraft) obj;
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }
            List<?> logs = loadTaskflowLogsByUser(company.getCompanyKey(), objTemp.getProcessInstanceKey(), user.getUserKey());
            if (logs.size() > 0) {
                if (fs != null && errors != null) {
                    errors.addMessage(rb.getString("msg.validation.access_violation_other_step"));
                    fs.markLabel("state_name");
                    fs.markLabel("is_multi_decision_flag");
                    fs.markLabel("due");
                    fs.markLabel("process_name");
                    fs.markLabel("next_in_charge");
                }
                return false;
            }
        } else if (obj instanceof Issue) {
            Issue objTemp = (Issue) obj;
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }
            // Issues skip the log lookup; the issue's owner is refused when not in charge, and
            // anyone else falls through to the browse check.
            if (objTemp.getOwnerKey() == user.getUserKey()) {
                return false;
            }
        } else if (obj instanceof Action) {
            Action objTemp = (Action) obj;
            // Actions have only the in-charge test; everyone else falls through to the browse
            // check.
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
        }

        // A form with isCounterSign set to true lets a user who holds a countersign on objKey pass
        // the browse check below. It changes only the role object from above, and this path still
        // returns false.
        if (fs != null && fs.containsKey("isCounterSign") &&
                fs.getValue("isCounterSign", "").equals("true")
                && isCounterSignToUser(fs.getInt("objKey", 0), user.getUserKey())) {
            role.setCanBrowse(true);
        }

        // With isIgnoreProjCheck false, a user who can't browse the project gets an exception
        // instead of false; the message shows a blank project key when proj is null.
        if (!isIgnoreProjCheck && !role.canBrowse()) {
            throw new AccessViolationServerException("Access Todo, permission deny. Invalid User: " + user.getUserID()
                    + ", Project: " + (proj == null ? " " : proj.getProjObjKey()));
        }
        return false;
    }

    @Override
    public void getBatchChangeTodoOwnerDataList(Map<Integer, List<HandoverItem>> itemMap, Company company, int beChangedUserKey, User operator, Map<Integer, String> existingLogs, Map<Integer, String> marsLogs, List<Integer> modLogLogKeys, List<String> todoList, List<String> todoOwList) throws ServerException, SQLException {

        CtuResourceBundle rb = operator.getResourceBundle();

        User fromUser = userIF.getUserByUserKey(company, beChangedUserKey);

        int companyKey = company.getCompanyKey();

        // The old owner is looked up once; each receiving user once per key of the map.
        for (int userKey : itemMap.keySet()) {
            User toUser = userIF.getUserByUserKey(company, userKey);
            List<HandoverItem> handoverItemList = itemMap.get(userKey);
            for (HandoverItem hdItem : handoverItemList) {
                int todoKey = hdItem.getObjKey();
                ToDo todo = getToDo(todoKey);
                String nextInCharge = todo.getNextInCharge();
                int objType = todo.getObjType();
                todoOwList.add(todoKey + "," + beChangedUserKey + "," + userKey + ","
                    + hdItem.getOriginOwner().getUserKey());

                // Update the owner of Todo
                var todoOwners = getTodoOwnersByObjKey(companyKey, todo.getObjKey(), objType);
                String fromUserInString = fromUser.getUserName() + "\\(" + fromUser.getUserID() + "\\)";
                String targetUserInString = "";
                // The new owner's entry is added only when they aren't already an owner of the
                // object; otherwise the target text stays empty, and replacing it deletes the old
                // owner's entry outright.
                if (todoOwners.stream().noneMatch(user -> user.getUserKey() == userKey)) {
                    targetUserInString = String.format("%s(%s)", toUser.getUserName(), toUser.getUserID());
                }
                String fromUserInLog = fromUser.getUserName() + "(" + fromUser.getUserID() + ")";
                // Pattern.quote makes the parentheses in "Name(id)" literal for replaceAll.
                String fromUserInRegex = Pattern.quote(fromUserInLog);
                // When the limit check on the old owner's to-dos for this object is true, the new
                // owner is appended and the old entry stays; otherwise the old entry is swapped in
                // place, e.g. "A(a),B(b)" handing B to C gives "A(a),C(c)". Appending an empty
                // target leaves a trailing comma that the trims below remove.
                if (ToDoDao.checkUserToDoOverLimit(companyKey, beChangedUserKey, todo.getObjKey(), 1)) {
                    nextInCharge += String.format(",%s", targetUserInString);
                } else {
                    nextInCharge = nextInCharge.replaceAll(fromUserInRegex, targetUserInString);
                }
                String toUserInLog = toUser.getUserName() + "(" + toUser.getUserID() + ")";
                // drop the new owner's "done" entry (marked with a trailing '*')
                String toUserInRegex = Pattern.quote(toUserInLog) + "\\*";
                nextInCharge = nextInCharge.replaceAll(toUserInRegex, "");
                // Clears the gap left by a removed entry, e.g. "A(a),B(b)*,C(c)" minus B(b)*
                // becomes "A(a),,C(c)" and then "A(a),C(c)". Each trim in this chain is applied
                // in turn.
                if (nextInCharge.contains(",,")) {
                    // This is a single pass, so a run of three commas becomes two and stays that
                    // way.
                    nextInCharge = nextInCharge.replaceAll(",,", ",");
                }
                if (nextInCharge.startsWith(",")) {
                    nextInCharge = nextInCharge.substring(1);
                }
                if (nextInCharge.endsWith(",")) {
                    nextInCharge = nextInCharge.substring(0, nextInCharge.length() - 1);
                }
                // The owner string is recorded after every cleanup step, so its order of entries
                // is the one left by the steps above.
                todoList.add(objType + "," + todo.getObjKey() + "," + nextInCharge);

                // log of user
                StringBuilder sb = new StringBuilder();
                LogUtil.makeChangeLog(sb, rb.getString("wm.label.flow_todo_owner"), fromUser.getDisplayName(), toUser.getDisplayName(), rb, true);
                // To-dos of type 18 or 23 take a new log key, added to modLogLogKeys, and their
                // text goes to marsLogs; all other types go to existingLogs. Both maps are keyed
                // by object key, so a later item for the same object replaces the earlier text.
                if (todo.getToDoType() == 18 || todo.getToDoType() == 23) {
                    int marsLogKey = marsIF.genMarsLog();
                    modLogLogKeys.add(marsLogKey);
                    marsLogs.put(todo.getObjKey(), sb.toString());
                } else {
                    existingLogs.put(todo.getObjKey(), sb.toString());
                }
            }
        }
    }
}
