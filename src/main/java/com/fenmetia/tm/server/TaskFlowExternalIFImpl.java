/*
 * Sets up and runs workflow processes whose state changes come from a bound external web service,
 * and writes the results back onto the business object that carries the process.
 * createExternalProcessV9 builds a process with a "sent" state and a finished "returned" state, a
 * start transition into the first, and a binding to the chosen service and security token.
 * callWebServiceAsync runs the bound service on a background thread and, if anything throws,
 * clears the object's workflow keys through resetProcessInstance. updateStateInstance takes a
 * service result: it renames and reflags a matching state instance, writes the key back onto the
 * object, clears project caches and logs the change. The objType string ("doc", "project", "task",
 * "issue", "action", "baseline", "progress") picks the write-back or reset route in both flows.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocBaseBean;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.RuntimeState;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.trigger.WebServiceCallFixedParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskFlowExternalIFImpl implements TaskFlowExternalIF {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private UserIF userIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private TriggerDaoIF triggerDaoIF;
    /**
     * Source of new keys; createExternalProcessV9 draws one per state definition from the
     * "state_def_key" sequence.
     */
    @Autowired
    private GenKey genKey;
    @Autowired
    private StateDaoIF stateDaoIF;
    @Autowired
    private ProjectDaoIF projectDaoIF;
    @Autowired
    private DocIF docIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private MarsIF marsIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private TaskDaoIF taskDaoIF;
    @Autowired
    private MarsDaoIF marsDaoIF;
    @Autowired
    private ModLogDaoIF modLogDaoIF;

    /**
     * Every check adds its message to the shared ValidationException instead of throwing, so one
     * failed submit reports all three missing fields together rather than only the first.
     */
    private void validateExternalProcessFormSetting(FormSetting fs,
            CtuResourceBundle rb) throws ValidationException {
        ValidationException ve = new ValidationException();
        BasicValidation.validateEmpty(fs, "process_name",
                rb.getString("wm.label.external_workflow_process_id"), false,
                ve);
        BasicValidation.validateEmpty(fs, "external_service_obj_key",
                rb.getString("msg.error.external_service_not_selected"), false,
                ve);
        BasicValidation.validateEmpty(fs, "security_token",
                rb.getString("msg.error.security_token_required"), false, ve);
        // Thrown only when at least one check added a message; otherwise the method returns and
        // creation goes ahead.
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    @Override
    @TransRetry
    @Transactional
    public int createExternalProcessV9(Company company, FormSetting fs,
            CtuResourceBundle rb) throws ServerException, ValidationException {
        validateExternalProcessFormSetting(fs, rb);
        String processName = fs.getValue("process_name");
        // When the form has no apply_on_doc value, "O" is used; only "D" switches the states to
        // the doc permission below.
        String applyOnDoc = fs.getValue("apply_on_doc", "O");
        // Process type 8 is the same code getExternalProcesses filters on, so processes created
        // here are the ones it lists.
        int processKey = this.taskFlowIF.createProcess(company,
                8, processName, "C",
                applyOnDoc, "", "N");
        // two states: "sent" while the web service runs, then "returned"
        // as the finished state

        String[] stateNames = new String[] {
                rb.getString("wm.label.external_process_sent"),
                rb.getString("wm.label.external_process_return") };

        // Parallel to stateNames: index 0 ("sent") is neither finished nor rejected, index 1
        // ("returned") is finished; all three arrays must keep the same length as stateNames.
        String[] isFinishedStateFlag = new String[] { "N", "Y" };
        String[] isRejectedStateFlag = new String[] { "N", "N" };
        String[] isConditionalStateFlag = new String[] { "N", "N" };
        int permission = AppConstants.DEFAULT_PERMISSION_FOR_WEBSERVICE_FLOW;
        if ("D".equals(applyOnDoc)) {
            permission = AppConstants.DEFAULT_PERMISSION_FOR_WEBSERVICE_DOCFLOW; // related
                                                                                 // to
                                                                                 // doc
        }
        // Each pass takes a fresh key from genKey before creating its definition, so the two
        // states never share a key.
        for (int i = 0; i < stateNames.length; i++) {
            int stateKey = this.genKey.genKey("state_def_key");
            // name and display name are both the state name
            this.stateDaoIF.createStateDef(company.getCompanyKey(), processKey,
                    stateKey, "T", stateNames[i],
                    stateNames[i], permission, 0, "", "", "", "", "", "", "Y",
                    isFinishedStateFlag[i], isRejectedStateFlag[i], "N", -1, -1,
                    isConditionalStateFlag[i],
                    0, true, false);
        }
        // start transition into the first state ("sent")
        List stateDefs = this.taskFlowIF
                .loadStateDefs(company.getCompanyKey(), processKey);
        // Source state key 0 is passed, and the target is whichever definition loadStateDefs
        // returns first, which the comment above takes to be "sent".
        this.taskFlowIF.createStateTransition(company.getCompanyKey(),
                processKey, 0, ((StateDef) (stateDefs.get(0))).getStateKey(),
                rb.getString("wm.label.execute_external_process"),
                "F", "");
        // bind the selected web service and its security token to this
        // process
        int serviceObjKey = fs.getInt("external_service_obj_key", 0);
        // The default of 0 for the service key cannot be reached from a submitted form, because
        // validation has already required external_service_obj_key.
        String securityToken = fs.getValue("security_token");
        this.triggerDaoIF.bindExternalService(company.getCompanyKey(),
                processKey, serviceObjKey, securityToken);
        this.logger.info(
                "binding process {}:({}) to webservice {}",
                processName, processKey, serviceObjKey);
        return processKey;

    }

    /**
     * Takes the first row of the token query and returns "" when it yields no rows, so a process
     * without a binding gives an empty string instead of an index error.
     */
    @Override
    public String getOriginalSecurityToken(int companyKey, int processKey) {
        List securityToken = this.triggerDaoIF
                .loadOriginalSecurityToken(companyKey, processKey);
        if (securityToken.size() == 0) {
            return "";
        }
        return (String) securityToken.get(0);
    }

    @Override
    public void updateSecurityToken(int companyKey, int processKey,
            String securityToken) {
        this.triggerDaoIF.updateSecurityToken(companyKey, processKey,
                securityToken);
    }

    @Override
    public boolean isProcessExternal(int companyKey, int processKey) {
        return this.triggerDaoIF.isCurrentProcessExternal(companyKey,
                processKey);
    }

    /**
     * Loads processes of type 8, the type createExternalProcessV9 creates, and keys them by
     * process key; if two rows share a key the later one wins, and no rows gives an empty map.
     */
    @Override
    public Map<Integer, ProcessBase> getExternalProcesses(int companyKey) {
        List result = this.stateDaoIF.loadProcesses(companyKey,
                8);
        Map externalProcesses = new HashMap<Integer, ProcessBase>();
        Iterator iterator = result.iterator();
        while (iterator.hasNext()) {
            ProcessBase p = (ProcessBase) iterator.next();
            externalProcesses.put(Integer.valueOf(p.getProcessKey()), p);
        }
        return externalProcesses;
    }

    /**
     * Returns at once: each call makes its own single-thread executor, submits one job and calls
     * shutdown, which lets that job finish and then ends the thread. No result or exception
     * reaches the caller; failures are only logged.
     */
    @Override
    public void callWebServiceAsync(final ProcessInstance processInstance,
            final User currentUser, final int objKey, final String objType) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
                int companyKey = processInstance.getCompanyKey();
                int processKey = processInstance.getProcessKey();
                try {
                    CtuResourceBundle rb = currentUser.getResourceBundle();
                    // The service must be loaded first because the token lookup is keyed by the
                    // service's own object key; a missing service makes the next call throw, which
                    // lands in the catch below.
                    ExternalService externalService = TaskFlowExternalIFImpl.this.triggerDaoIF
                            .loadProcessExternalService(companyKey, processKey);
                    String securityToken = TaskFlowExternalIFImpl.this.triggerDaoIF
                            .loadProcessExternalServiceSecurityToken(companyKey,
                                    processKey, externalService
                                            .getServiceObjKey());
                    WebServiceCallFixedParams call = new WebServiceCallFixedParams(
                            rb, securityToken, companyKey,
                            currentUser.getUserKey(), objKey, objType,
                            externalService.getRemoteUrlPath(),
                            externalService.getOpNamespaceUri(),
                            externalService.getOpName(), externalService
                                    .getOpSoapAction(), externalService
                                    .getServiceName());
                    call.execute();
                } catch (Exception e) {
                    // On any failure the object's workflow keys are cleared, detaching it from
                    // this process instance. Errors from that cleanup are swallowed so the
                    // original exception is still logged.
                    try {
                        Company company = TaskFlowExternalIFImpl.this.companyIF
                                .findCompany(companyKey);
                        TaskFlowExternalIFImpl.this.resetProcessInstance(
                                company, currentUser, objKey, objType);
                    } catch (Exception e1) {
                        // ignore
                    }
                    TaskFlowExternalIFImpl.this.logger.error(
                            "fail to call webservice", e);
                }
            });
        executor.shutdown();
    }

    /**
     * Loads the doc as seen by the user, sets its company key and new state instance key, and
     * saves it. Exceptions propagate, and updateStateInstance turns them into a false result.
     */
    private void updateDocStateInstanceKey(Company company, User user,
            int docObjKey, int stateInstanceKey) throws Exception {
        DocBaseBean doc = this.docIF
                .getDoc(company.getCompanyKey(), docObjKey)
                .getDocBaseBean(user);
        doc.setCompanyKey(company.getCompanyKey());
        doc.setStateInstanceKey(stateInstanceKey);
        this.logger.info("update doc state instance: {}: {}", doc
                .getDocObjKey(), stateInstanceKey);
        this.docIF.updateDoc(company.getCompanyKey(), user.getUserKey(), doc);
    }

    /**
     * Marks the loaded project as persisted before saveProject and changes only its state instance
     * key; process keys are kept.
     */
    private void updateProjectStateInstanceKey(Company company,
            int projObjKey, int stateInstanceKey) {
        ProjectBase project = this.projectIF.getProjectBase(company
                .getCompanyKey(), projObjKey);
        project.setPersistedInDb(true);
        project.setStateInstanceKey(stateInstanceKey);
        this.projectDaoIF.saveProject(project);

        this.logger.info("update project state instance: {}: {}", projObjKey,
                stateInstanceKey);

    }

    /**
     * The setter changes the loaded issue, then all four workflow fields go back through
     * adoptIssueProcess; process, state and process instance keys are rewritten with their loaded
     * values, so only the state instance key changes.
     */
    private void updateIssueStateInstanceKey(int issueObjKey,
            int stateInstanceKey) {
        Issue issue = this.marsIF.getIssue(issueObjKey);
        issue.setWorkflowStateInstanceKey(stateInstanceKey);
        this.marsDaoIF.adoptIssueProcess(issueObjKey, issue.getProcessKey(),
                issue.getWorkflowStateKey(), issue.getProcessInstanceKey(),
                issue.getWorkflowStateInstanceKey());
        this.logger.info("update issue state instance: {}: {}", issueObjKey,
                stateInstanceKey);
    }

    /**
     * Same pattern as the issue write-back: the four workflow fields are re-saved and only the
     * state instance key differs from what was loaded.
     */
    private void updateActionStateInstanceKey(int actionObjKey,
            int stateInstanceKey) {
        Action action = this.marsIF.getAction(actionObjKey);
        action.setWorkflowStateInstanceKey(stateInstanceKey);
        this.marsDaoIF.adoptActionProcess(actionObjKey, action
                .getProcessKey(), action.getWorkflowStateKey(), action
                .getProcessInstanceKey(), action
                .getWorkflowStateInstanceKey());
        this.logger.info("update action state instance: {}: {}", actionObjKey,
                stateInstanceKey);
    }

    /**
     * Saves through updateTaskWithoutSideEffect after changing only the state instance key on the
     * loaded task.
     */
    private void updateTaskStateInstance(Company company, int taskObjKey,
            int stateInstanceKey) {
        TaskBase task = this.taskIF.getTaskBase(company.getCompanyKey(),
                taskObjKey);
        task.setStateInstanceKey(stateInstanceKey);
        this.taskIF.updateTaskWithoutSideEffect(task);
        this.logger.info("update task state instance: {}: {}", taskObjKey,
                stateInstanceKey);
    }

    /**
     * Re-saves the draft with its existing process instance key, the new state instance key and
     * the caller's verified flag; updateStateInstance passes the matched instance's finished flag
     * as it was loaded.
     */
    private void updateScheduleDraftStateInstanceKey(Company company,
            int draftKey, int stateInstanceKey, String verified) {
        ScheduleDraft scheduleDraft = this.taskDaoIF.loadScheduleDraft(company
                .getCompanyKey(), draftKey);
        scheduleDraft.setStateInstanceKey(stateInstanceKey);
        this.taskDaoIF.updateScheduleDraft(scheduleDraft.getCompanyKey(),
                scheduleDraft.getProjObjKey(), scheduleDraft.getDraftKey(),
                scheduleDraft.getProcessInstanceKey(), scheduleDraft
                        .getStateInstanceKey(), verified);
        this.logger.info("update schedule draft state instance: {}: {}, {}",
                new Object[] { draftKey, stateInstanceKey, verified });
    }

    /**
     * Issues go to the issue module's log; every other objType, unknown ones included, goes to the
     * general mod log. Note that createModLog takes objKey before userKey.
     */
    @Override
    public void addLog(int companyKey, int userKey, int objKey, String objType,
            String message) {
        if ("issue".equals(objType)) {
            this.marsIF.createMarsModLogs(companyKey, userKey, objKey, message);
        } else {
            this.modLogDaoIF.createModLog(companyKey, objKey, userKey, message);
        }
    }

    /**
     * Builds a message in the user's resource bundle, e.g. "<label>: Approved, isFinished: Y,
     * isRejected: N", and stores it through the public addLog.
     */
    private void addLog(Company company, User user, int objKey,
            String objType, String stateName, String isFinished,
            String isRejected) {
        CtuResourceBundle rb = user.getResourceBundle();
        String message = String.format(
                "%s: %s, isFinished: %s, isRejected: %s", rb
                        .getString("msg.done.external_service_change_state"),
                stateName, isFinished, isRejected);
        this.addLog(company.getCompanyKey(), user.getUserKey(), objKey,
                objType, message);
    }

    /**
     * A result counts as done when either flag is "Y" in any case. The method scans the process
     * instance's states for the first stored instance whose done status matches, renames and
     * reflags it, and on a done result writes its key back onto the object. Example: isFinished
     * "y", isRejected "n" skips "sent" (N, N) and matches "returned"; "N", "N" matches "sent" and
     * only renames it. Returns false on any exception or an unsupported type, and true otherwise,
     * even if nothing matched.
     */
    @Override
    public boolean updateStateInstance(int companyKey, int userKey, int objKey,
            String objType, final String stateName, final String isFinished,
            String isRejected) {
        boolean shouldBeDone = "Y".equalsIgnoreCase(isFinished)
                || "Y".equalsIgnoreCase(isRejected);
        try {
            ProcessInstance processInstance = this.taskFlowIF
                    .loadProcessInstanceByObjKey(companyKey, objKey);
            List states = processInstance.getStates();
            Iterator iter = states.iterator();
            boolean isDone;
            StateInstance target = null;
            while (iter.hasNext()) {
                StateInstance instance = ((RuntimeState) iter.next())
                        .getStateInstance();
                // Entries with state instance key 0 are skipped, so only instances with a real key
                // are renamed or reflagged.
                if (instance.getStateInstanceKey() == 0) {
                    continue;
                }
                isDone = "Y".equals(instance.getIsFinishedStateFlag())
                        || "Y".equals(instance.getIsRejectedStateFlag());
                // Only the first match is changed; the loop breaks, so later states with the same
                // done status stay untouched.
                if (shouldBeDone == isDone) {
                    // first persisted state whose done status matches
                    this.logger
                            .info(
                                    "update state instance: {}: {} -> {}, isFinished: {} -> {}, isRejected: {} -> {}",
                                    new Object[] {
                                            instance.getStateInstanceKey(),
                                            instance.getStateInstanceName(),
                                            stateName,
                                            instance.getIsFinishedStateFlag(),
                                            isFinished,
                                            instance.getIsRejectedStateFlag(),
                                            isRejected });
                    this.stateDaoIF.updateStateInstanceDisplayName(companyKey,
                            instance.getStateInstanceKey(), stateName);
                    // Flags are stored upper-cased, so "y" becomes "Y"; a null flag passes the
                    // done check above but throws here, making the method return false.
                    this.stateDaoIF.updateStateInstanceFlag(companyKey,
                            instance.getStateInstanceKey(), isFinished
                                    .toUpperCase(), isRejected.toUpperCase());
                    target = instance;
                    break;
                }
            }
            // Company and user are loaded here because the write-back, cache clearing and final
            // log all need them.
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF
                    .getUserByUserKey(company, userKey);
            // Write-back only happens for a done result with a matched state; a non-done update
            // just renames the matched state and still logs.
            if (shouldBeDone && target != null) {
                int stateInstanceKey = target.getStateInstanceKey();
                if (objType.equals("doc")) {
                    this.updateDocStateInstanceKey(company, user, objKey,
                            stateInstanceKey);
                } else if (objType.equals("project")) {
                    this.updateProjectStateInstanceKey(company, objKey,
                            stateInstanceKey);
                } else if (objType.equals("task")) {
                    this.updateTaskStateInstance(company, objKey,
                            stateInstanceKey);
                } else if (objType.equals("issue")) {
                    this.updateIssueStateInstanceKey(objKey, stateInstanceKey);
                } else if (objType.equals("action")) {
                    this.updateActionStateInstanceKey(objKey, stateInstanceKey);
                } else if (objType.equals("baseline")
                        || objType.equals("progress")) {
                    this.updateScheduleDraftStateInstanceKey(company, objKey,
                            stateInstanceKey, target.getIsFinishedStateFlag());
                } else {
                    // Returns false before cache clearing and logging, although the rename and
                    // flag update above have already been issued.
                    this.logger.error("no write back for this type");
                    return false;
                }
                // record the change in the taskflow log
                this.taskFlowIF.createTaskflowLog(companyKey, processInstance
                        .getProcessInstanceKey(),
                        target.getStateInstanceKey(), 0, userKey);
            }
            // clear cached project
            try {
                // Cache clearing has its own try so a failure here is only logged and the method
                // can still return true; for a task, the cache entry of its project is removed.
                if (objType.equals("project")) {
                    this.logger.info("clear project cache...");
                    this.projectIF.removeCachedProject(company.getCompanyKey(),
                            objKey);
                } else if (objType.equals("task")) {
                    this.logger.info("clear task's project cache...");
                    TaskBase task = this.taskIF.getTaskBase(company
                            .getCompanyKey(), objKey);
                    this.projectIF.removeCachedProject(company.getCompanyKey(),
                            task.getProjObjKey());
                }
            } catch (Exception e) {
                this.logger.error("fail to clear cache", e);
            }
            // Logged on every path that reaches here, including when no state matched and nothing
            // was written back.
            this.addLog(company, user, objKey, objType, stateName, isFinished,
                    isRejected);
            return true;
        } catch (Exception e) {
            this.logger.error("fail to update state instance", e);
            return false;
        }
    }

    /**
     * Zeroes all four workflow keys on the doc (process, state, process instance, state instance)
     * and saves it as the given user.
     */
    private void resetDocProcessInstance(Company company, User user, int docObjKey) throws Exception {
        DocBaseBean doc = this.docIF.getDoc(company.getCompanyKey(), docObjKey).getDocBaseBean(user);
        doc.setCompanyKey(company.getCompanyKey());
        doc.setProcessKey(0);
        doc.setStateKey(0);
        doc.setProcessInstanceKey(0);
        doc.setStateInstanceKey(0);
        this.docIF.updateDoc(company.getCompanyKey(), user.getUserKey(), doc);
        this.logger.info("reset doc process instance: {}", doc.getDocObjKey());
    }

    /**
     * Marks the project as persisted and zeroes its process, process instance and state instance
     * keys before saving.
     */
    private void resetProjectProcessInstance(Company company, int projObjKey) {
        ProjectBase project = this.projectIF.getProjectBase(company.getCompanyKey(), projObjKey);
        project.setPersistedInDb(true);
        project.setProcessKey(0);
        project.setProcessInstanceKey(0);
        project.setStateInstanceKey(0);
        this.projectDaoIF.saveProject(project);
        this.logger.info("reset project process instance: {}", projObjKey);
    }

    /**
     * The task is loaded only to get its project key; adoptProcess then stores zeros for all four
     * workflow keys.
     */
    private void resetTaskProcessInstance(Company company, int taskObjKey) {
        TaskBase task = this.taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
        this.taskDaoIF.adoptProcess(task.getProjObjKey(), task.getTaskObjKey(), 0, 0, 0, 0);
        this.logger.info("reset task process instance: {}", taskObjKey);
    }

    /**
     * Passes zero for process, state, process instance and state instance keys in one call.
     */
    private void resetIssueProcessInstance(int issueObjKey) {
        this.marsDaoIF.adoptIssueProcess(issueObjKey, 0, 0, 0, 0);
        this.logger.info("reset issue process instance: {}", issueObjKey);
    }

    /**
     * Same zeroing as for issues, applied to the action's four workflow keys.
     */
    private void resetActionProcessInstance(int actionObjKey) {
        this.marsDaoIF.adoptActionProcess(actionObjKey, 0, 0, 0, 0);
        this.logger.info("reset action process instance: {}", actionObjKey);
    }

    /**
     * Keeps the draft's project and draft keys, zeroes its process and state instance keys and
     * resets the verified flag to "N".
     */
    private void resetScheduleDraftProcessInstance(Company company, int draftKey) {
        ScheduleDraft scheduleDraft = this.taskDaoIF.loadScheduleDraft(company.getCompanyKey(), draftKey);
        this.taskDaoIF.updateScheduleDraft(company.getCompanyKey(),
                        scheduleDraft.getProjObjKey(), scheduleDraft.getDraftKey(), 0, 0, "N");
        this.logger.info("reset scheduledraft process instance: {}", draftKey);
    }

    /**
     * Dispatches on objType to one reset helper, then clears the project cache for projects and
     * for a task's project. Every exception is logged and swallowed, so callers such as
     * callWebServiceAsync never see a failure; an unknown type only logs a warning, and the cache
     * step does nothing for it.
     */
    @Override
    public void resetProcessInstance(Company company, User user, int objKey, String objType) {
        try {
            if ("doc".equals(objType)) {
                this.resetDocProcessInstance(company, user, objKey);
            } else if ("project".equals(objType)) {
                this.resetProjectProcessInstance(company, objKey);
            } else if ("task".equals(objType)) {
                this.resetTaskProcessInstance(company, objKey);
            } else if ("issue".equals(objType)) {
                this.resetIssueProcessInstance(objKey);
            } else if ("action".equals(objType)) {
                this.resetActionProcessInstance(objKey);
            } else if ("baseline".equals(objType)
                    || "progress".equals(objType)) {
                this.resetScheduleDraftProcessInstance(company, objKey);
            } else {
                this.logger.warn("does not support this type of object");
            }
            if (objType.equals("project")) {
                this.logger.info("clear project cache...");
                this.projectIF.removeCachedProject(company.getCompanyKey(), objKey);
            } else if (objType.equals("task")) {
                this.logger.info("clear task's project cache...");
                TaskBase task = this.taskIF.getTaskBase(company.getCompanyKey(), objKey);
                this.projectIF.removeCachedProject(company.getCompanyKey(), task.getProjObjKey());
            }
        } catch (Exception e) {
            this.logger.error("fail to reset process instance", e);
        }

    }
}
