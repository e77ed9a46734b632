/*
 * Implements the task-flow service behind process to-do screens and workflow state changes. It
 * notifies users when an object's state changes, builds a user's process to-do list with owner
 * names and project labels, answers to-do ownership questions, and reads workflow condition
 * records from the state DAO. executeProcessAction does not run its work inline; it hands its
 * arguments to the transaction retry aspect. The two private transition helpers share one rule:
 * walk a state instance's transition conditions in load order and take the first non-default one
 * that evaluates true, otherwise use the default transition. Besides the injected services and
 * DAOs, the class holds only a logger and a static join-point part.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessRuntimeManager;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransitionCondInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Every authorization-condition, transition-condition and state-instance read in this class
     * goes through this DAO.
     */
    @Autowired
    private StateDaoIF StateDao;
    /**
     * Used only by getTodoOwnersByObjKey and isTodoOwner.
     */
    @Autowired
    private ToDoDaoIF ToDoDao;
    @Autowired
    private DocIF docIF;
    @Autowired
    private KnowledgeIF knowledgeIF;
    @Autowired
    private MarsIF marsIF;
    @Autowired
    private NotifierIF notifierIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private TopicIF topicIF;
    /**
     * The null initializer is replaced by injection; the only use is to turn a document creator
     * key into a display name.
     */
    @Autowired
    private UserIF userIF = null;
    /**
     * Injected bean of this same interface; the counter-sign lookup for to-do type 26 is made
     * through it rather than on this.
     */
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private PushNotificationIF pushNotificationIF;
    /**
     * Static join-point part that executeProcessAction passes to Factory.makeJP together with the
     * call's arguments.
     */
    private static JoinPoint.StaticPart ajc$tjp_93;

    /**
     * Sends the state-change email and then the push notification, each in its own try block, so a
     * failure in one is only logged and never stops the other or reaches the caller. The email
     * goes out only if all of these hold: there is a state instance with a positive key; the state
     * really changed, or conditional states are in use; email is enabled for the state; and at
     * least one of the state's own recipients, emailTo or extraEmailTo is non-empty. The push
     * notification is attempted in every case, even when stateInstance is null.
     */
    @Override
    public void emailStateProcedure(Company company, User user, Project proj, int objKey, int udaSet, int oldStateInstanceKey, StateInstance stateInstance, String emailTo, String extraEmailTo, String hiddenExtraEmailTo, String subject, String emailContents, ToDo todo, String processReply, boolean stateInsUseConditionalState) {
        String expandedEmailTo;
        try {
            if (stateInstance != null
                    && stateInstance.getStateInstanceKey() > 0
                    && (stateInsUseConditionalState || stateInstance.getStateInstanceKey() != oldStateInstanceKey)
                    && stateInstance.isEmailEnabled()
                    && ((stateInstance.getEmailTo() != null && stateInstance.getEmailTo().length() > 0)
                    || (emailTo != null && !emailTo.equals(""))
                    || (extraEmailTo != null && !extraEmailTo.equals("")))) {
                // Only the extra and hidden recipients are expanded here; the result is passed
                // along beside the unexpanded emailTo.
                expandedEmailTo = notifierIF.expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
                this.notifierIF.emailToTaskflowChange(user, company, proj, objKey, udaSet, stateInstance, emailTo, expandedEmailTo, subject, emailContents, todo, processReply);
            }
        } catch (Exception e) {
            logger.warn("Exception Send Change Task Flow Email fail :", e);
        }
        try {
            this.pushNotificationIF.sendTaskFlowChangePushNotification(company, user, proj, objKey, udaSet, stateInstance, emailTo, todo);
        } catch (Exception e) {
            logger.error("fail to send taskflow change push notification", e);
        }
    }

    /**
     * Fills the caller's ret_ containers and returns nothing. Existing contents are added to
     * rather than cleared. The project map is filled first because the to-do query takes it as
     * input. When getsAdditionalInfoOfShowedToDo is true, owner names and task labels are built
     * only for the to-dos being shown: all of them when workStateKey is -1, otherwise only those
     * grouped under that work-state key. Cross-project subteams for the company are loaded
     * whatever the flags are.
     */
    @Override
    public void getMyProcessToDo_loadObjFromDB(
            Company company,
            User user,
            boolean getsAdditionalInfoOfShowedToDo,
            int workStateKey,
            // returned data:
            Map<String, ProjectBase> ret_projKeyM2ProjBase,
            List<ToDo> ret_toDoList,
            Map<Integer, String> ret_toDoKeyM2ObjOwnerDispName,
            Map<Integer, Integer> ret_workerStateKeyM2Summary,
            Map<Integer, List<ToDo>> ret_workerStateKeyM2ToDo,
            Map<String, String> ret_projToTaskLabelMap,
            List<List<ProjSubTeamBase>> ret_subteams) throws ServerException {

        boolean includesOverdue = true;

        ret_projKeyM2ProjBase.putAll(knowledgeIF.getProjKeyToProjBaseMap(company));
        ret_toDoList.addAll(projectIF.getProcessToDoList(user, company, includesOverdue, ret_projKeyM2ProjBase));

        boolean showingToDo = true;
        int showingAll = -1;

        gatherToDoStatistics(company, showingToDo, showingAll, ret_toDoList, ret_workerStateKeyM2Summary, ret_workerStateKeyM2ToDo);

        if (getsAdditionalInfoOfShowedToDo) {
            // project key and uda set key to uda label map
            List<ProjectBase> projBaseListOfToDo = new ArrayList<ProjectBase>();

            List<ToDo> showedToDoList = (workStateKey == -1) ? ret_toDoList : ret_workerStateKeyM2ToDo.get(workStateKey);
            for (ToDo toDo : showedToDoList) {
                ret_toDoKeyM2ObjOwnerDispName.put(toDo.getToDoKey(), getMyProcessToDo_getObjOwnerDispName(company, toDo));

                // Projects are keyed by the string form of the project key. A to-do whose project
                // is not in the map gets no label entry, and a project shared by several to-dos is
                // added once for each.
                ProjectBase pb = ret_projKeyM2ProjBase.get(String.valueOf(toDo.getProjObjKey()));
                if (pb != null) {
                    projBaseListOfToDo.add(pb);
                }
            }

            ret_projToTaskLabelMap.putAll(projectIF.makeProjKeyAndUdaSetToUdaLabelMap(projBaseListOfToDo, user.getResourceBundle()));
        }

        ret_subteams.addAll(loadCrossProjSubTeams(company.getCompanyKey()));
    }

    /**
     * Returns the owner of the object behind a to-do as "name(ID)", or "" when the to-do type is
     * not handled, the object is not found, or its owner key is not positive. Most branches build
     * the string directly from the loaded object. The document branch only records the creator
     * key, which is then resolved through the user service after the switch.
     */
    @Override
    public String getMyProcessToDo_getObjOwnerDispName(Company company, ToDo toDo) throws ServerException {
        String ret = "";
        // -999 means "no user key to resolve"; only the document branch (type 5) replaces it.
        int ownerKey = -999;

        switch (toDo.getToDoType()) {
            case 1:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
                TaskBase tb = this.taskIF.getTaskBase(company.getCompanyKey(), toDo.getObjKey());
                if (tb != null && tb.getTaskOwnerKey() > 0) {
                    ret = tb.getTaskOwnerName() + "(" + tb.getTaskOwnerID() + ")";
                }
                break;
            case 5:
                Doc d = this.docIF.getDoc(company, toDo.getObjKey());
                if (d != null && d.getCreatedBy() > 0) {
                    ownerKey = d.getCreatedBy();
                }
                break;
            case 6:
                TopicBase tpb = this.topicIF.getTopicBase(company.getCompanyKey(), toDo.getObjKey());
                if (tpb != null && tpb.getTopicOwnerKey() > 0) {
                    ret = tpb.getTopicOwnerName() + "(" + tpb.getTopicOwnerID() + ")";
                }
                break;
            case 7:
                ProjectBase pb = this.projectIF.getProjectBase(company.getCompanyKey(), toDo.getObjKey());
                if (pb != null && pb.getProjOwnerKey() > 0) {
                    ret = pb.getProjOwnerName() + "(" + pb.getProjOwnerID() + ")";
                }
                break;
            // These types take the owner of the to-do's project (getProjObjKey), not of getObjKey.
            case 8:
            case 9:
            case 10:
                ProjectBase pbBase = this.projectIF.getProjectBase(company.getCompanyKey(), toDo.getProjObjKey());
                if (pbBase != null && pbBase.getProjOwnerKey() > 0) {
                    ret = pbBase.getProjOwnerName() + "(" + pbBase.getProjOwnerID() + ")";
                }
                break;
            case 18:
                Issue issue = this.marsIF.getIssue(toDo.getObjKey());
                if (issue != null && issue.getOwnerKey() > 0) {
                    ret = issue.getOwnerName() + "(" + issue.getOwnerID() + ")";
                }
                break;
            case 23:
                Action action = this.marsIF.getAction(toDo.getObjKey());
                if (action != null && action.getOwnerKey() > 0) {
                    ret = action.getOwnerName() + "(" + action.getOwnerID() + ")";
                }
                break;
            // For a counter-sign to-do, the owner comes from the signed target: "I" reads an issue
            // and "T" reads a task, both by the counter-sign's target key. Any other object type
            // leaves the result "".
            case 26: {
                ProcessCounterSign counterSign = this.taskFlowIF.getProcessCounterSignByCounterSignKey(company.getCompanyKey(), toDo.getObjKey(), "");
                if (counterSign != null) {
                    int parentObjKey = counterSign.getTargetObjKey();
                    if (counterSign.getCounterSignObjType().equals("I")) {
                        Issue targetIssue = this.marsIF.getIssue(parentObjKey);
                        if (targetIssue != null && targetIssue.getOwnerKey() > 0) {
                            ret = targetIssue.getOwnerName() + "(" + targetIssue.getOwnerID() + ")";
                        }
                    } else if (counterSign.getCounterSignObjType().equals("T")) {
                        TaskBase targetTask = this.taskIF.getTaskBase(company.getCompanyKey(), parentObjKey);
                        if (targetTask != null && targetTask.getTaskOwnerKey() > 0) {
                            ret = targetTask.getTaskOwnerName() + "(" + targetTask.getTaskOwnerID() + ")";
                        }
                    }
                }
                break;
            }
            default:
                ownerKey = -999;
        }

        // Reached with a key only from the document branch; an unknown user also leaves "".
        if (ret.equals("") && ownerKey != -999) {
            User owner = this.userIF.getUserByUserKey(company, ownerKey);
            if (owner != null) {
                ret = owner.getUserName() + "(" + owner.getUserID() + ")";
            }
        }
        return ret;
    }

    @Override
    public List<UserBrief> getTodoOwnersByObjKey(int companyKey, int objKey, int objType) {
        return this.ToDoDao.loadTodoOwnersByObjKey(companyKey, objKey, objType);
    }

    /**
     * Linear scan of the owner keys of the object's to-dos; an empty list gives false. objType
     * plays no part, unlike getTodoOwnersByObjKey.
     */
    @Override
    public boolean isTodoOwner(int companyKey, int objKey, int userKey) {
        List<Integer> toDoOwnerKeys = this.ToDoDao.loadToDoOwnerKeys(companyKey, objKey);
        for (int toDoOwnerkey : toDoOwnerKeys) {
            if (toDoOwnerkey == userKey) {
                return true;
            }
        }
        return false;
    }

    //workflow daos
    @Override
    public List<AuthToCondition> loadAuthToConditions(int companyKey, int processKey, int stateKey) {
        return this.StateDao.loadAuthToConditions(companyKey, processKey, stateKey);
    }

    @Override
    public List<AuthToConditionInstance> loadAuthToConditionInstances(int processInstanceKey, int stateInstanceKey) {
        return this.StateDao.loadAuthToConditionInstances(processInstanceKey, stateInstanceKey);
    }

    /**
     * The work runs inside TransRetryAspect's advice rather than here. The arguments are boxed
     * into a join point and into a closure that also carries this and the join point.
     * annoteAboveMethod runs the closure, and its result is unboxed to the int returned. Any
     * Throwable from the advice is passed to rethrow$, and whatever that returns is thrown.
     */
    @Override
    @Transactional
    public int executeProcessAction(FormSetting fs, Company company, User user, @Nullable Project proj, Object obj, Integer oldStateInstanceKey, int newProcessInstanceKey, int newStateInstanceKey, boolean isIgnoreStateChangeLog, String extraLogs, UploadedFile uFile, Map<Integer, Integer> instanceMap, JSONObject signatureRecordData) throws
            ServerException, ValidationException {
        try {
            // the method body runs inside the transaction retry aspect
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_93, this, this, new Object[] {
                    fs, company, user, proj, obj, oldStateInstanceKey,
                    Conversions.intObject(newProcessInstanceKey), Conversions.intObject(newStateInstanceKey),
                    Conversions.booleanObject(isIgnoreStateChangeLog), extraLogs, uFile, instanceMap,
                    signatureRecordData });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            TaskFlowIFImpl$AjcClosure311 closure = new TaskFlowIFImpl$AjcClosure311(new Object[] {
                    this, fs, company, user, proj, obj, oldStateInstanceKey,
                    Conversions.intObject(newProcessInstanceKey), Conversions.intObject(newStateInstanceKey),
                    Conversions.booleanObject(isIgnoreStateChangeLog), extraLogs, uFile, instanceMap,
                    signatureRecordData, joinPoint });
            // The int given to linkClosureAndJoinPoint is passed through unchanged.
            return Conversions.intValue(aspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648)));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Builds the "signed on behalf of" text for a signature log. Owner keys come from the
     * comma-style token list originTodoOwners, or from originTodoOwnerKey, which defaults to the
     * current user's key. When the only owner is the current user the result is "". Otherwise it
     * is originTodoOwnersLogMsg with every innermost parenthesised group removed; for example
     * "A(x1), B(x2)" becomes "A, B".
     */
    private String genSignatureExecutorLog(User user, FormSetting<?> fs) {
        List<Integer> originTodoOwnerKeys = new ArrayList<>();
        if (fs.containsKey("originTodoOwners") && !fs.getValue("originTodoOwners").isEmpty()) {
            originTodoOwnerKeys.addAll(CtuUtil.parseIntegers(CtuUtil.makeTokens(fs.getValue("originTodoOwners"))));
        } else {
            originTodoOwnerKeys.add(fs.getInt("originTodoOwnerKey", user.getUserKey()));
        }
        return ((originTodoOwnerKeys.size() == 1) && 
                ((Integer) originTodoOwnerKeys.get(0)).intValue() == user.getUserKey()) ? "" : 
            fs.getValue("originTodoOwnersLogMsg", "").replaceAll("\\([^()]*\\)", "");
    }

    /**
     * Loads the state's authorization-condition instances and lets the runtime manager decide
     * which user keys they authorize for this user and state instance.
     */
    private int[] getNewAuthToConditionalInstances(int userKey, int processInsKey, int stateInsKey,
                                                   ProcessRuntimeManager processRunTime) {
        List<AuthToConditionInstance> toConInstanceToBeProcessed =
                this.StateDao.loadAuthToConditionInstances(processInsKey, stateInsKey);
        int[] newAuthorizedUserKeys = processRunTime.getAuthorizedUserKeys(userKey, stateInsKey, toConInstanceToBeProcessed);
        return newAuthorizedUserKeys;
    }

    // next state instance for an issue: the first met transition condition, else the default transition
    private StateInstance checkMeetingProcessStateTransitionCondForMars(StateInstance newStateInstance, Issue issue) {
        int workFlowStateKey = newStateInstance.getStateKey();
        int companyKey = newStateInstance.getCompanyKey();
        int processInstanceKey = newStateInstance.getProcessInstanceKey();
        int stateInstanceKey = newStateInstance.getStateInstanceKey();

        StateInstance nextStepStateInstance = null;

        // A state key of 0 skips the lookup, so the method returns null.
        if (workFlowStateKey != 0) {
            int defaultStateInstanceKey = 0;
            int nextStepStateInstanceKey = 0;

            List<StateTransitionCondInstance> stateTransitionCondInstanceList =
                    this.StateDao.loadStateTransitionCondInstance(companyKey, processInstanceKey, stateInstanceKey);

            boolean calcResult = false;

            // Worked order: given N(false)->10, Y->20, N(true)->30, N(false)->40, the first N
            // leaves the key at 0, Y records 20 as the default, the third sets the key to 30 and
            // calcResult to true, and the last N is skipped, so state instance 30 is loaded. If no
            // N had been true, 20 would be loaded.
            for (StateTransitionCondInstance stateTransitionCondInstance : stateTransitionCondInstanceList) {
                // Once a condition has matched, later "N" entries fall through to the "Y" test and
                // are not evaluated. A "Y" entry is still recorded as the default even after a
                // match.
                if (!calcResult && stateTransitionCondInstance.getIsDefaultTransitionFlag().equals("N")) {
                    calcResult =
                            handleIssueProcessStateTransitionCond(companyKey, issue.getIssueTypeKey(), processInstanceKey, stateTransitionCondInstance, issue);
                    nextStepStateInstanceKey = calcResult ? stateTransitionCondInstance.getStateInstance2Key() : 0;
                } else if (stateTransitionCondInstance.getIsDefaultTransitionFlag().equals("Y")) {
                    defaultStateInstanceKey = stateTransitionCondInstance.getStateInstance2Key();
                }
            }

            // A met condition wins over the default; with neither, key 0 is passed to the DAO.
            nextStepStateInstance =
                    this.StateDao.loadStateInstance(companyKey, nextStepStateInstanceKey != 0 ? nextStepStateInstanceKey : defaultStateInstanceKey);
        }

        return nextStepStateInstance;
    }

    // next state instance for a doc: the first met transition condition, else the default transition
    private StateInstance checkMeetingProcessStateTransitionCondForDoc(StateInstance newStateInstance, Doc doc) {
        int stateKey = newStateInstance.getStateKey();
        int companyKey = newStateInstance.getCompanyKey();
        int processInstanceKey = newStateInstance.getProcessInstanceKey();
        int stateInstanceKey = newStateInstance.getStateInstanceKey();

        StateInstance nextStepStateInstance = null;

        // Same rule as the issue variant, except that conditions are evaluated against the
        // document and its root object key instead of the issue type.
        if (stateKey != 0) {
            int defaultStateInstanceKey = 0;
            int nextStepStateInstanceKey = 0;

            List<StateTransitionCondInstance> stateTransitionCondInstanceList =
                    this.StateDao.loadStateTransitionCondInstance(companyKey, processInstanceKey, stateInstanceKey);

            boolean calcResult = false;

            // Entries are taken in the DAO's order, so the first "N" condition that holds decides
            // the result. For example, with N(true)->5 and then N(true)->6, state instance 5 is
            // chosen.
            for (StateTransitionCondInstance stateTransitionCondInstance : stateTransitionCondInstanceList) {
                if (!calcResult && stateTransitionCondInstance.getIsDefaultTransitionFlag().equals("N")) {
                    calcResult =
                            handleDocProcessStateTransitionCond(companyKey, doc.getRootObjKey(), processInstanceKey, stateTransitionCondInstance, doc);
                    nextStepStateInstanceKey = calcResult ? stateTransitionCondInstance.getStateInstance2Key() : 0;
                } else if (stateTransitionCondInstance.getIsDefaultTransitionFlag().equals("Y")) {
                    defaultStateInstanceKey = stateTransitionCondInstance.getStateInstance2Key();
                }
            }

            nextStepStateInstance =
                    this.StateDao.loadStateInstance(companyKey, nextStepStateInstanceKey != 0 ? nextStepStateInstanceKey : defaultStateInstanceKey);
        }

        return nextStepStateInstance;
    }

}
