/*
 * Creates MARS issues and actions in batches from lists of FormSetting rows. Each batch body first
 * inserts one row per form with a non-negative issueObjKey or actionObjKey, mapping that form key
 * to a freshly produced key. A second pass then reloads each new object to run its workflow, set
 * its actual finish, index it and send notifications. Single steps such as key creation, change
 * logs and the parent flag run through TransRetryAspect.annoteAboveMethod with their own join
 * point and around closure. The aroundBody184, 188 and 196 wrappers run a body inside
 * AnnotationTransactionAspect's around advice.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service that is also a TimestampedObjectCacheManager keyed by Integer holding MarsModule
 * values. The batch bodies below are static and take the instance as self, so every DAO and
 * collaborator they use is reached through that argument.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
        ConfigurableObject {
    /**
     * Shared logger for notification failures, which are logged and swallowed rather than failing
     * the batch.
     */
    static final Logger LOGGER;
    /**
     * DAO used only by updateHasIssueFlag_aroundBody186 for objType 3.
     */
    @Autowired
    private TaskDaoIF TaskDao;
    /**
     * DAO used only by updateHasIssueFlag_aroundBody186 for objType 2.
     */
    @Autowired
    private TopicDaoIF TopicDao;
    /**
     * Builds process instances and executes the first workflow action for new issues and actions
     * whose form names a workflow state.
     */
    @Autowired
    private TaskFlowIF taskFlowIF;
    /**
     * Used to evict cached parent and project objects after an issue batch inserts rows beneath
     * them.
     */
    @Autowired
    private ObjIF objIF;
    @Autowired
    NotifierIF notifierIF;
    @Autowired
    private EventIF eventIF;
    @Autowired
    private UdaIF udaIF;
    /**
     * DAO used by updateHasIssueFlag_aroundBody186 for objType 1, the only case that also passes
     * the company key.
     */
    @Autowired
    private ProjectDaoIF ProjectDao;
    /**
     * Performs the raw inserts for issues and actions and answers whether an issue state is
     * finished.
     */
    @Autowired
    private MarsDaoIF MarsDao;
    @Autowired
    private IssuePushNotificationIF issuePushNotificationIF;
    /**
     * Static join-point parts, one per call site: each is passed to Factory.makeJP or to the
     * transaction advice at exactly one place below.
     */
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;

    /**
     * Body of the issue batch, run inside the transaction set up by aroundBody184. A null list
     * returns an empty collection and touches nothing. The result holds one new key per distinct
     * form issueObjKey, because resultKeyMap keys on the form's value.
     */
    static final Collection batchCreateMarsIssue_aroundBody182(MarsIFImpl self, Company company, User user,
            Project proj, List allFsList, int parentObjKey, int parentObjType, JoinPoint point) {
        try {
            Map<Integer, Integer> resultKeyMap = new HashMap<>();
            if (allFsList == null) {
                return resultKeyMap.values();
            }
            // A null project makes the batch a non-project batch: rootObjKey stays 0 and each
            // issue gets a visibility from its form or issue type.
            boolean isProjIssue = proj != null;
            int rootObjKey = 0;
            if (isProjIssue) {
                rootObjKey = proj.getProjObjKey();
            }
            // This pair overrides any project root, so parent key 97 with type 16 always yields
            // root key 97, even when proj is set.
            if (parentObjKey == 97 && parentObjType == 16) {
                rootObjKey = 97;
            }
            CtuResourceBundle rb = user.getResourceBundle();
            // The module is fetched once per batch through the retry aspect, and its result is
            // cast to MarsModule. The lambda at 141 captures it, so it must be set before the
            // loop.
            JoinPoint moduleJoinPoint = Factory.makeJP(ajc$tjp_64, self, self, company);
            TransRetryAspect moduleAspect = TransRetryAspect.aspectOf();
            Object[] moduleArgs = new Object[4];
            moduleArgs[0] = self;
            moduleArgs[1] = self;
            moduleArgs[2] = company;
            moduleArgs[3] = moduleJoinPoint;
            MarsModule marsModule = (MarsModule) moduleAspect.annoteAboveMethod(
                    ((AroundClosure) new MarsIFImpl$AjcClosure173(moduleArgs)).linkClosureAndJoinPoint(4112));
            // UDA definitions cached per issue type for this batch
            Map<Integer, List> udaDefs = new HashMap<>();
            boolean hasAnyIssue = false;
            for (FormSetting childFs : (List<FormSetting>) allFsList) {
                // Forms without an issueObjKey read as -1 and are skipped entirely; the second
                // loop skips them again because their key is negative.
                int issueObjKey = childFs.getInt("issueObjKey", -1);
                if (issueObjKey < 0) {
                    continue;
                }
                // Each kept form gets a new key through the retry aspect before its row is
                // inserted. The form key maps to that new key so the second pass can find the
                // created issue.
                JoinPoint keyJoinPoint = Factory.makeJP(ajc$tjp_65, self, self);
                TransRetryAspect keyAspect = TransRetryAspect.aspectOf();
                Object[] keyArgs = new Object[3];
                keyArgs[0] = self;
                keyArgs[1] = self;
                keyArgs[2] = keyJoinPoint;
                int newIssueObjKey = Conversions.intValue(keyAspect.annoteAboveMethod(
                        ((AroundClosure) new MarsIFImpl$AjcClosure175(keyArgs)).linkClosureAndJoinPoint(4112)));
                resultKeyMap.put(issueObjKey, newIssueObjKey);
                String summary = childFs.getValue("summary");
                String description = childFs.getValue("description");
                int issueTypeKey = childFs.getInt("issue_type_key", 0);
                int ownerKey = childFs.getInt("owner_key", 0);
                int managerKey = childFs.getInt("manager_key", 0);
                int priority = childFs.getInt("priority", 0);
                long planStart = childFs.getLong("plan_start", 0L);
                long planFinish = childFs.getLong("plan_finish", 0L);
                int issueStateKey = childFs.getInt("issue_state_key", 0);
                int processKey = childFs.getInt("process_key", 0);
                // Stays empty for project issues; only non-project issues read "visibility",
                // falling back to the issue type's default security level.
                String visibility = "";
                if (!isProjIssue) {
                    IssueType issueType = self.getIssueType(issueTypeKey);
                    visibility = childFs.getValue("visibility", issueType.getDefaultSecurityLevel());
                }
                String solution = childFs.getValue("solution");
                String memo = self.makeMemoString(company, user, childFs.getValue("memo"), false);
                String knowledges = childFs.getValue("knowledges");
                knowledges = self.udaIF.makeMultipleSelectionString(knowledges);
                String[] udaValues = (String[]) childFs.getObject("udaValues");
                // With no UDA values on the form, 200 empty strings are used, so preprocessUDAData
                // and createIssue always receive a non-null array.
                if (udaValues == null) {
                    udaValues = new String[200];
                    Arrays.fill(udaValues, "");
                }
                // Looked up once per issue type key. For example, three forms of type 4 trigger
                // one getAllUdaOrder(4) call, and the later two reuse the cached list.
                List udas = udaDefs.computeIfAbsent(issueTypeKey,
                        key -> marsModule.getMarsAttributeByIssueTypeKey(key).getMarsUda().getAllUdaOrder(key));
                self.preprocessUDAData(company, udas, newIssueObjKey, rootObjKey, null, udaValues);
                // Plan dates of 0 or less are stored as null rather than as the epoch. For
                // example, plan_start missing reads 0 and is passed as null.
                self.MarsDao.createIssue(company.getCompanyKey(), newIssueObjKey, rootObjKey, parentObjKey,
                        priority, summary, ownerKey, managerKey, user.getUserKey(),
                        planStart > 0L ? new Timestamp(planStart) : null,
                        planFinish > 0L ? new Timestamp(planFinish) : null, issueTypeKey, visibility, knowledges,
                        processKey, issueStateKey, udaValues, description, solution, memo);
                // Builds a creation log entry from the localized "object created" label. It goes
                // through the retry aspect with company, user and new key; its int result is
                // discarded.
                StringBuilder log = new StringBuilder();
                LogUtil.addLogMsg(log, rb.getString("wm.label.object_created"), null);
                int companyKey = company.getCompanyKey();
                int userKey = user.getUserKey();
                Object[] logJoinPointArgs = new Object[4];
                logJoinPointArgs[0] = Conversions.intObject(companyKey);
                logJoinPointArgs[1] = Conversions.intObject(userKey);
                logJoinPointArgs[2] = Conversions.intObject(newIssueObjKey);
                logJoinPointArgs[3] = log;
                JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_66, self, self, logJoinPointArgs);
                TransRetryAspect logAspect = TransRetryAspect.aspectOf();
                Object[] logArgs = new Object[7];
                logArgs[0] = self;
                logArgs[1] = self;
                logArgs[2] = Conversions.intObject(companyKey);
                logArgs[3] = Conversions.intObject(userKey);
                logArgs[4] = Conversions.intObject(newIssueObjKey);
                logArgs[5] = log;
                logArgs[6] = logJoinPoint;
                Conversions.intValue(logAspect.annoteAboveMethod(
                        ((AroundClosure) new MarsIFImpl$AjcClosure177(logArgs)).linkClosureAndJoinPoint(4112)));
                // Set only after at least one form produced an issue, so an all-skipped or empty
                // list never flags the parent.
                hasAnyIssue = true;
            }
            // Passes company key, parent key, parent type and true through the retry aspect. A
            // parentObjType of 0 or less skips this step.
            if (parentObjType > 0 && hasAnyIssue) {
                int companyKey = company.getCompanyKey();
                boolean hasIssue = true;
                Object[] flagJoinPointArgs = new Object[4];
                flagJoinPointArgs[0] = Conversions.intObject(companyKey);
                flagJoinPointArgs[1] = Conversions.intObject(parentObjKey);
                flagJoinPointArgs[2] = Conversions.intObject(parentObjType);
                flagJoinPointArgs[3] = Conversions.booleanObject(hasIssue);
                JoinPoint flagJoinPoint = Factory.makeJP(ajc$tjp_67, self, self, flagJoinPointArgs);
                TransRetryAspect flagAspect = TransRetryAspect.aspectOf();
                Object[] flagArgs = new Object[7];
                flagArgs[0] = self;
                flagArgs[1] = self;
                flagArgs[2] = Conversions.intObject(companyKey);
                flagArgs[3] = Conversions.intObject(parentObjKey);
                flagArgs[4] = Conversions.intObject(parentObjType);
                flagArgs[5] = Conversions.booleanObject(hasIssue);
                flagArgs[6] = flagJoinPoint;
                flagAspect.annoteAboveMethod(
                        ((AroundClosure) new MarsIFImpl$AjcClosure179(flagArgs)).linkClosureAndJoinPoint(4112));
            }
            // Evicts cached parent and project objects after all inserts, before the second pass
            // reads issues back. Reads below therefore do not rely on entries cached before this
            // batch.
            self.objIF.removeCachedObject(company.getCompanyKey(), parentObjKey);
            if (proj != null) {
                self.objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
            }
            List<Issue> newIssuesList = new ArrayList<>();
            // Second pass over the same list: runs only after every row exists and caches are
            // cleared. It works from the issue reloaded by key, not from form values.
            for (FormSetting childFs : (List<FormSetting>) allFsList) {
                int issueObjKey = childFs.getInt("issueObjKey", -1);
                Integer newIssueObjKey = resultKeyMap.get(issueObjKey);
                if (issueObjKey >= 0 && newIssueObjKey != null) {
                    Issue newIssue = self.getIssue(newIssueObjKey);
                    int workFlowStateKey = childFs.getInt("workflow_state_key", 0);
                    // A workflow runs only when the stored issue has a process and the form names
                    // a workflow state. instanceMap is filled by
                    // createAllProcessInstanceObjByProcess and maps state keys to instance keys.
                    if (newIssue.getProcessKey() > 0 && workFlowStateKey > 0) {
                        Map instanceMap = new HashMap<>();
                        int pInstanceKey = self.taskFlowIF.createAllProcessInstanceObjByProcess(company,
                                newIssue.getProcessKey(), newIssue, instanceMap, user.getUserKey());
                        Integer sInstanceKey = (Integer) instanceMap.get(workFlowStateKey);
                        // A workflow state absent from the built instances falls back to instance
                        // key 0 rather than failing.
                        if (sInstanceKey == null) {
                            sInstanceKey = 0;
                        }
                        JSONObject signatureRecordData = new JSONObject();
                        signatureRecordData.put("memo", childFs.getValue("memo"));
                        signatureRecordData.put("signature_record_file", childFs.getValue("signature_record_file"));
                        self.taskFlowIF.executeProcessAction(childFs, company, user, null, newIssue, null,
                                pInstanceKey, sInstanceKey.intValue(), instanceMap, signatureRecordData);
                        // Reloaded because the executed process action can change the stored
                        // issue. Indexing and notifications then use the updated state.
                        newIssue = self.getIssue(newIssueObjKey);
                    }
                    // Long.MIN_VALUE marks "not given", so an explicit actual_finish of 0 still
                    // counts as given and yields new Timestamp(0).
                    long actualFinish = childFs.getLong("actual_finish", Long.MIN_VALUE);
                    int issueStateKey = childFs.getInt("issue_state_key", 0);
                    // a finished state without an explicit actual finish uses the current time
                    if (actualFinish == Long.MIN_VALUE && issueStateKey != 0 && self.MarsDao.isStateFinished(issueStateKey)) {
                        actualFinish = System.currentTimeMillis();
                    }
                    // Only issues with an actual finish, given or derived, go through the retry
                    // aspect with the issue and timestamp. Others skip this step.
                    if (actualFinish != Long.MIN_VALUE) {
                        Timestamp timestamp = new Timestamp(actualFinish);
                        Issue issue = newIssue;
                        JoinPoint finishJoinPoint = Factory.makeJP(ajc$tjp_68, self, self, issue, timestamp);
                        TransRetryAspect finishAspect = TransRetryAspect.aspectOf();
                        Object[] finishArgs = new Object[5];
                        finishArgs[0] = self;
                        finishArgs[1] = self;
                        finishArgs[2] = issue;
                        finishArgs[3] = timestamp;
                        finishArgs[4] = finishJoinPoint;
                        finishAspect.annoteAboveMethod(
                                ((AroundClosure) new MarsIFImpl$AjcClosure181(finishArgs)).linkClosureAndJoinPoint(4112));
                    }
                    self.createIssueLuceneIndexes(company, newIssue);
                    self.startProjectTriggers(company.getCompanyKey(), user, proj, newIssue, null);
                    // An email failure is logged and the batch continues. The push notification
                    // after it is not guarded, so its exceptions reach rethrow$.
                    try {
                        self.notifierIF.emailMarsIssueAssignNotification(company, user, proj, newIssueObjKey, true,
                                true);
                    } catch (Exception e) {
                        LOGGER.error("fail to send mars issue assignment notification", e);
                    }
                    self.issuePushNotificationIF.sendCreateIssueAssignmentNotification(marsModule, company,
                            newIssue, user);
                    newIssuesList.add(newIssue);
                }
            }
            // Schedules one event sync for the set of new issue keys from the second pass, after
            // every issue has been processed.
            self.eventIF.scheduleIssueEventSync(company, user, null,
                    (Set) newIssuesList.stream().map(Issue::getIssueObjKey).collect(Collectors.toSet()), true);
            return resultKeyMap.values();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Packs self, the parameters and the join point into an array in parameter order. The closure
     * and ajc$tjp_69 go to AnnotationTransactionAspect's around advice, which runs the issue batch
     * body transactionally.
     */
    static final Collection batchCreateMarsIssue_aroundBody184(MarsIFImpl self, Company company, User user,
            Project project, List allFsList, int parentObjKey, int parentObjType, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[8];
        args[0] = self;
        args[1] = company;
        args[2] = user;
        args[3] = project;
        args[4] = allFsList;
        args[5] = Conversions.intObject(parentObjKey);
        args[6] = Conversions.intObject(parentObjType);
        args[7] = point;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new MarsIFImpl$AjcClosure183(args), ajc$tjp_69);
    }

    /**
     * Writes "Y" or "N" only when company, object key and type are all positive. objType 1 goes to
     * ProjectDao with the company key, 2 to TopicDao and 3 to TaskDao, and any other type does
     * nothing. For example, objType 2 with hasIssue false calls TopicDao.setHasIssueFlag(objKey,
     * "N").
     */
    static final void updateHasIssueFlag_aroundBody186(MarsIFImpl self, int companyKey, int objKey, int objType,
            boolean hasIssue, JoinPoint point) {
        if (companyKey > 0 && objKey > 0 && objType > 0) {
            String hasIssueFlag = hasIssue ? "Y" : "N";
            switch (objType) {
                case 1:
                    self.ProjectDao.setHasIssueFlag(companyKey, objKey, hasIssueFlag);
                    break;
                case 2:
                    self.TopicDao.setHasIssueFlag(objKey, hasIssueFlag);
                    break;
                case 3:
                    self.TaskDao.setHasIssueFlag(objKey, hasIssueFlag);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs updateHasIssueFlag_aroundBody186's logic inside AnnotationTransactionAspect's around
     * advice using ajc$tjp_70. Primitives are boxed through Conversions into the argument array.
     */
    static final void updateHasIssueFlag_aroundBody188(MarsIFImpl self, int companyKey, int objKey, int objType,
            boolean hasIssue, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = self;
        args[1] = Conversions.intObject(companyKey);
        args[2] = Conversions.intObject(objKey);
        args[3] = Conversions.intObject(objType);
        args[4] = Conversions.booleanObject(hasIssue);
        args[5] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new MarsIFImpl$AjcClosure187(args), ajc$tjp_70);
    }

    /**
     * Delegates straight to target.genMarsKey(); self is unused here.
     */
    static final int genMarsKey_aroundBody190(MarsIFImpl self, MarsIFImpl target, JoinPoint point) {
        return target.genMarsKey();
    }

    /**
     * Delegates straight to target.updateActionActualFinish with the given action and timestamp.
     */
    static final void updateActionActualFinish_aroundBody192(MarsIFImpl self, MarsIFImpl target, Action action,
            Timestamp timestamp, JoinPoint point) {
        target.updateActionActualFinish(action, timestamp);
    }

    /**
     * Body of the action batch, run inside the transaction set up by aroundBody196. Every action
     * is inserted under parentIssue's key. The collection returned holds one new key per distinct
     * form actionObjKey.
     */
    static final Collection batchCreateMarsAction_aroundBody194(MarsIFImpl self, Company company, User user,
            Project proj, List allFsList, Issue parentIssue, JoinPoint point) {
        try {
            Map<Integer, Integer> resultKeyMap = new HashMap<>();
            // Unlike the issue batch, the list is iterated without a null check, and each skipped
            // form is one whose actionObjKey reads as -1.
            for (FormSetting childFs : (List<FormSetting>) allFsList) {
                int actionObjKey = childFs.getInt("actionObjKey", -1);
                if (actionObjKey < 0) {
                    continue;
                }
                JoinPoint keyJoinPoint = Factory.makeJP(ajc$tjp_71, self, self);
                TransRetryAspect keyAspect = TransRetryAspect.aspectOf();
                Object[] keyArgs = new Object[3];
                keyArgs[0] = self;
                keyArgs[1] = self;
                keyArgs[2] = keyJoinPoint;
                int newActionObjKey = Conversions.intValue(keyAspect.annoteAboveMethod(
                        ((AroundClosure) new MarsIFImpl$AjcClosure191(keyArgs)).linkClosureAndJoinPoint(4112)));
                resultKeyMap.put(actionObjKey, newActionObjKey);
                String summary = childFs.getValue("summary");
                String description = childFs.getValue("description");
                int ownerKey = childFs.getInt("owner_key", 0);
                long planStart = childFs.getLong("plan_start", 0L);
                long planFinish = childFs.getLong("plan_finish", 0L);
                int actionStateKey = childFs.getInt("action_state_key", 0);
                int processKey = childFs.getInt("process_key", 0);
                String memo = self.makeMemoString(company, user, childFs.getValue("memo"), false);
                // Plan dates of 0 or less become null. Issue-only fields such as priority,
                // visibility and UDAs are not read for actions.
                self.MarsDao.createAction(company.getCompanyKey(), parentIssue.getIssueObjKey(), newActionObjKey,
                        summary, description, actionStateKey, processKey, user.getUserKey(), ownerKey,
                        planStart > 0L ? new Timestamp(planStart) : null,
                        planFinish > 0L ? new Timestamp(planFinish) : null, null, memo);
            }
            // Second pass, run after all action rows exist. It reloads each action by its new key
            // before running its workflow and notifications.
            for (FormSetting childFs : (List<FormSetting>) allFsList) {
                int actionObjKey = childFs.getInt("actionObjKey", -1);
                Integer newActionObjKey = resultKeyMap.get(actionObjKey);
                if (actionObjKey >= 0 && newActionObjKey != null) {
                    Action newAction = self.getAction(newActionObjKey);
                    int workFlowStateKey = childFs.getInt("workflow_state_key", 0);
                    if (newAction.getProcessKey() > 0 && workFlowStateKey > 0) {
                        Map instanceMap = new HashMap<>();
                        int pInstanceKey = self.taskFlowIF.createAllProcessInstanceObjByProcess(company,
                                newAction.getProcessKey(), newAction, instanceMap, user.getUserKey());
                        Integer sInstanceKey = (Integer) instanceMap.get(workFlowStateKey);
                        if (sInstanceKey == null) {
                            sInstanceKey = 0;
                        }
                        // Uses the eight-argument executeProcessAction with no form or signature
                        // data. An unknown workflow state again maps to instance key 0.
                        self.taskFlowIF.executeProcessAction(null, company, user, null, newAction, null,
                                pInstanceKey, sInstanceKey.intValue());
                    }
                    // The finish step always runs for every created action. It receives the
                    // current time when the action is in a finish state and null otherwise.
                    Timestamp timestamp = newAction.isFinishState() ? new Timestamp(System.currentTimeMillis()) : null;
                    Action action = newAction;
                    JoinPoint finishJoinPoint = Factory.makeJP(ajc$tjp_72, self, self, action, timestamp);
                    TransRetryAspect finishAspect = TransRetryAspect.aspectOf();
                    Object[] finishArgs = new Object[5];
                    finishArgs[0] = self;
                    finishArgs[1] = self;
                    finishArgs[2] = action;
                    finishArgs[3] = timestamp;
                    finishArgs[4] = finishJoinPoint;
                    finishAspect.annoteAboveMethod(
                            ((AroundClosure) new MarsIFImpl$AjcClosure193(finishArgs)).linkClosureAndJoinPoint(4112));
                    self.createActionLuceneIndexes(company, newAction);
                    // Email failure is logged at warn level and does not stop the remaining
                    // actions.
                    try {
                        self.notifierIF.emailMarsActionAssignNotification(company, user,
                                parentIssue.getIssueObjKey(), newActionObjKey);
                    } catch (Exception e) {
                        LOGGER.warn("Error happens while mail assign notification of MarsAction", e);
                    }
                }
            }
            return resultKeyMap.values();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Packs the action batch arguments in parameter order. It runs the body through
     * AnnotationTransactionAspect's around advice using ajc$tjp_73.
     */
    static final Collection batchCreateMarsAction_aroundBody196(MarsIFImpl self, Company company, User user,
            Project project, List allFsList, Issue parentIssue, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[7];
        args[0] = self;
        args[1] = company;
        args[2] = user;
        args[3] = project;
        args[4] = allFsList;
        args[5] = parentIssue;
        args[6] = point;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new MarsIFImpl$AjcClosure195(args), ajc$tjp_73);
    }

    /**
     * Delegates to target.createMarsModLogs and returns its int result unchanged.
     */
    static final int createMarsModLogs_aroundBody198(MarsIFImpl self, MarsIFImpl target, int companyKey, int userKey,
            int marsObjKey, CharSequence reason, JoinPoint point) {
        return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
    }
}
