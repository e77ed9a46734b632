/*
 * Runs process substitution for documents in batches, through issues that carry each document's
 * workflow. prepareDocSubstitutionBatch checks every document key and reports either "execute"
 * mode, for an issue that already owns the document's process instance, or "create" mode with the
 * processes a new issue could start. processDocSubstitutionBatch then handles each item. Create
 * mode goes through doCreateIssueSubstitutionProcessDbWork, which inserts an issue and runs its
 * first action. Execute mode goes through doExecuteIssueSubstitutionProcessDbWork, which forwards
 * the existing issue. Both batch methods build one JSON row per document and catch failures per
 * document, so one bad item never stops the loop.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose autowired collaborators are filled by the container; the batch methods call
 * them without null checks.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject {

    static final Logger LOGGER;

    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    ProjectIF projectIF;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private MarsDaoIF MarsDao;
    @Autowired
    private DocIF docIF;

    /**
     * Result of the create path: the issue as reloaded after its first action, and its project,
     * which is null for document delivery issues.
     */
    private static class CreatedSubstitution {
        Issue newIssue;
        Project proj;
    }

    /**
     * Result of the execute path. oldIssue is the snapshot read before the update and newIssue is
     * reloaded after it, so the two flags compare keys across the update.
     */
    private static class ExecutedSubstitution {
        Issue oldIssue;
        Issue newIssue;
        Project proj;
        boolean ownerChanged;
        boolean managerChanged;
    }

    /**
     * Resolve the priority key for a substitution issue being created.
     *
     * - If the request has no "priority" field, or it is blank, default to the first active priority.
     * - Otherwise the value must be numeric, the priority BIA must be activated and the key must
     *   belong to the active priority list; else a ValidationException with a localized message is thrown.
     */
    private int resolveSubstitutionPriorityKey(User user,
                                               JSONObject request,
                                               List<MarsBiaDef> detailBiaOrder,
                                               List<IssuePriority> activePriorityList)
            throws ValidationException {
        // Taking the first entry makes the list order decide the default, and an empty list yields
        // 0; for example, keys [4, 7] give 4.
        int defaultPriorityKey = activePriorityList.stream()
                .findFirst()
                .map(IssuePriority::getPriorityKey)
                .orElse(0);

        if (request == null || !request.has("priority")) {
            return defaultPriorityKey;
        }

        // With optString, a JSON null falls back to the empty default and a numeric 12 becomes
        // "12", so callers may send the key as a number or a string.
        String raw = request.optString("priority", "").trim();
        if (raw.isEmpty()) {
            return defaultPriorityKey;
        }

        int priorityKey;
        try {
            priorityKey = Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            throw new ValidationException(user.getResourceBundle()
                    .getString("msg.error.process_substitution.invalid_priority"));
        }

        // An explicit priority is accepted only when an entry with BiaRefNo 6005 appears in the
        // detail order for this issue type; a blank or missing value never reaches this check and
        // still gets the default.
        boolean priorityBIAActivated = detailBiaOrder.stream()
                .anyMatch(m -> m.getBiaRefNo() == 6005);

        boolean belongsToActiveList = activePriorityList.stream()
                .anyMatch(p -> p.getPriorityKey() == priorityKey);

        // Both failures share one message. For example, key 9 against active keys [4, 7] is
        // rejected even when the BIA entry is present.
        if (!priorityBIAActivated || !belongsToActiveList) {
            throw new ValidationException(user.getResourceBundle()
                    .getString("msg.error.process_substitution.invalid_priority"));
        }

        return priorityKey;
    }

    /**
     * Inserts a new issue under rootObjKey, builds its process instances, runs the action into the
     * requested state, then fires triggers and evicts caches. Each step reads the issue as stored
     * by the step before it, so the order matters. Invalid priority input throws before the
     * insert, so no row is written in that case.
     */
    private CreatedSubstitution doCreateIssueSubstitutionProcessDbWork(Company company,
                                                                       User user,
                                                                       int processKey,
                                                                       int workFlowStateKey,
                                                                       String summary,
                                                                       int rootObjKey,
                                                                       int originatorKey,
                                                                       int originatorType,
                                                                       Optional<IssueType> issueType,
                                                                       String memoRaw,
                                                                       String uda0,
                                                                       String selectedTodoOwners,
                                                                       JSONObject request) throws Exception {

        // The key is reserved before the insert so the same value serves the originator record,
        // cache eviction and both reloads.
        int newIssueObjKey = getNextObjKey();

        String memo = makeMemoString(company, user, memoRaw, false);

        // uda is empty except uda column 0
        String[] udaValues = new String[200];
        // Every slot gets an empty string, so none of the 200 values passed to createIssue is
        // null.
        Arrays.fill(udaValues, "");
        udaValues[0] = uda0 == null ? "" : uda0;

        // Without a substitution issue type the key is 0, and the BIA order and priority list are
        // then looked up for key 0.
        int issueTypeKey = issueType.map(IssueType::getIssueTypeKey).orElse(0);

        List<MarsBiaDef> detailBiaOrder = getMarsModule(company).getMarsBia().getDetailBiaOrder(issueTypeKey);
        // Owner and manager are set to the acting user only when the entries with BiaRefNo 6003
        // and 6004 are present; otherwise 0 is stored.
        boolean isOwnerActivated = detailBiaOrder.stream()
                .anyMatch(m -> m.getBiaRefNo() == 6003);

        boolean isManagerActivated = detailBiaOrder.stream()
                .anyMatch(m -> m.getBiaRefNo() == 6004);

        int ownerKey = isOwnerActivated ? user.getUserKey() : 0;
        int managerKey = isManagerActivated ? user.getUserKey() : 0;

        // Priorities are loaded for the same issue type key as the BIA order, so the resolver
        // checks membership against the matching list.
        List<IssuePriority> priorityList = MarsDao.loadIssuePriorities(company.getCompanyKey(), issueTypeKey);
        int priorityKey = resolveSubstitutionPriorityKey(user, request, detailBiaOrder, priorityList);

        // rootObjKey fills both object-key arguments, and the creation time is the current server
        // clock.
        MarsDao.createIssue(company.getCompanyKey(), newIssueObjKey, rootObjKey, rootObjKey, priorityKey,
                summary, ownerKey, managerKey, user.getUserKey(), new Timestamp(System.currentTimeMillis()),
                null, issueTypeKey, "N", "",
                processKey, 0, udaValues, "", "", memo);

        // record the substitution originator
        MarsDao.setIssueOriginator(newIssueObjKey, originatorKey, originatorType);

        // Root keys 98 and 99 skip eviction. Any other root has its issue cache and cached object
        // dropped, so later reads see the new issue.
        if ( rootObjKey != 98 && rootObjKey != 99 ) {
            removeIssueCache(company.getCompanyKey(), rootObjKey, 1, true);
            objIF.removeCachedObject(company.getCompanyKey(), rootObjKey);
        }

        Issue newIssue = getIssue(newIssueObjKey);

        // append attachments to newly created issue if any
        try {
            // Attachment failures are only logged, so the issue and its process are still created
            // without them.
            appendAttachments(company, user, newIssue, originatorKey, originatorType, request);
        } catch (Exception e) {
            LOGGER.error("fail to append attachments to issue substitution process", e);
        }

        // The call below fills instanceMap, keyed by workflow state key. The lookup that follows
        // falls back to instance key 0 when workFlowStateKey has no entry.
        Map instanceMap = new HashMap();
        int pInstanceKey = taskFlowIF.createAllProcessInstanceObjByProcess(company,
                newIssue.getProcessKey(), newIssue, instanceMap, user.getUserKey());
        int sInstanceKey = (Integer) instanceMap.getOrDefault(workFlowStateKey, 0);

        // Document delivery issues get no project; the null project goes on to both
        // executeProcessAction and startProjectTriggers.
        Project proj = newIssue.isDocDeliveryIssue() ? null : projectIF.getProject(company, rootObjKey);
        FormSetting fs = new FormSetting();
        // The owners default to empty, so the FormSetting never holds null for that key.
        fs.put("selected_todo_owners", selectedTodoOwners == null ? "" : selectedTodoOwners);
        // The whole request goes along, so raw fields such as selected_user_keys_<key>, memo and
        // signature values reach the action.
        taskFlowIF.executeProcessAction(fs, company, user, proj, newIssue, null, pInstanceKey, sInstanceKey, instanceMap, request);

        // Reloaded because the action changes the issue, and the triggers must see that state.
        // Null takes the place where the execute path passes the pre-update snapshot.
        newIssue = getIssue(newIssueObjKey);
        startProjectTriggers(company.getCompanyKey(), user, proj, newIssue, null);

        // For originator type 3 the originator key is read as a task key. The task base is fetched
        // before its cache entry is dropped, so its parent and project keys are still available
        // for eviction.
        if ( originatorType == 3) {
            TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), originatorKey);
            taskIF.removeCachedTask(company.getCompanyKey(), originatorKey);
            objIF.removeCachedObject(company.getCompanyKey(), tb.getParentObjKey());
            objIF.removeCachedObject(company.getCompanyKey(), tb.getProjObjKey());
        }

        CreatedSubstitution result = new CreatedSubstitution();
        result.newIssue = newIssue;
        result.proj = proj;
        return result;
    }

    /**
     * Forwards an existing issue. The issue is re-saved from its own snapshot, then the target
     * state instance, owners, signature file and memo go through a FormSetting to
     * updateSignatureRecord. The memo and the project triggers are handled after that.
     */
    private ExecutedSubstitution doExecuteIssueSubstitutionProcessDbWork(Company company,
                                                                         User user,
                                                                         int issueObjKey,
                                                                         int workFlowStateInstanceKey,
                                                                         String memo,
                                                                         String selectedTodoOwners,
                                                                         String signatureFileContent,
                                                                         String originTodoOwners,
                                                                         String originTodoOwnersLogMsg) throws ServerException, ValidationException {

        Issue oldIssue = getIssue(issueObjKey);

        String[] udaValues = oldIssue.getUdaValues();
        // signatureFileContent must be non-null. An empty value is rejected only when the issue
        // reports an applied signature.
        if ( signatureFileContent.isEmpty() && oldIssue.isAppliedSignature() ) {
            throw new ValidationException("msg.error.empty_signature_record_file");
        }

        // Every value comes from the snapshot read above, so no request field is written by this
        // update. The transition data travels in the FormSetting built next.
        MarsDao.updateIssue(issueObjKey, oldIssue.getPriority(), oldIssue.getSummary(),
                oldIssue.getOwnerKey(), oldIssue.getManagerKey(), null, null, null,
                oldIssue.getIssueTypeKey(),
                oldIssue.getVisibility(), oldIssue.getKnowledgeType(),
                oldIssue.getProcessKey(), oldIssue.getIssueStateKey(), udaValues, "", "", "");

        Issue newIssue = getIssue(issueObjKey);
        FormSetting fs = new FormSetting();
        // The owners are stored under a key suffixed with the issue object key and under the plain
        // key, so readers of either form find them; for issue 500 the first key is
        // selected_user_keys_500.
        fs.put("selected_user_keys_" + newIssue.getIssueObjKey(), selectedTodoOwners);
        // Stored as text; for example, instance key 1234 becomes "1234".
        fs.put("workflow_state_instance_key", workFlowStateInstanceKey + "");
        fs.put("selected_todo_owners", selectedTodoOwners);
        fs.put("signature_record_file", signatureFileContent);
        fs.put("memo", memo);
        fs.put("originTodoOwners", originTodoOwners);
        fs.put("originTodoOwnersLogMsg", originTodoOwnersLogMsg);

        // The memo is updated only when updateSignatureRecord returns true, and that update gets
        // both the snapshot and the reloaded issue.
        boolean shouldUpdateMemo = updateSignatureRecord(company, user, newIssue, fs, false);
        if (shouldUpdateMemo) {
            updateIssueMemoForProcessOrState(company, user, oldIssue, newIssue, memo, "");
        }

        // Only project issues get a project; all others pass null to the triggers along with the
        // old snapshot.
        Project proj = newIssue.isProjIssue() ? projectIF.getProject(company, newIssue.getRootObjKey()) : null;
        startProjectTriggers(company.getCompanyKey(), user, proj, newIssue, oldIssue);

        ExecutedSubstitution result = new ExecutedSubstitution();
        result.oldIssue = oldIssue;
        result.newIssue = newIssue;
        result.proj = proj;
        // Compares key values across the update; for example, owner 12 before and 15 after sets
        // ownerChanged.
        result.ownerChanged = oldIssue.getOwnerKey() != newIssue.getOwnerKey();
        result.managerChanged = oldIssue.getManagerKey() != newIssue.getManagerKey();
        return result;
    }

    /**
     * Handles each item independently and returns one row per item object. Exceptions thrown for a
     * document are caught here and become "N" rows instead of leaving the transactional method.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public JSONObject processDocSubstitutionBatch(Company company, User user, JSONArray items) {
        CtuResourceBundle rb = user.getResourceBundle();
        JSONObject response = new JSONObject();
        JSONArray results = new JSONArray();

        // A null array yields an empty items list with isOK still "Y".
        int count = items == null ? 0 : items.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not JSON objects are skipped without a row, so the result can be
            // shorter than the input.
            if (item == null) {
                continue;
            }
            // A missing or non-positive key is never fetched and is reported as not found.
            int docObjKey = item.optInt("docObjKey", 0);
            JSONObject row = new JSONObject();
            row.put("docObjKey", docObjKey);
            row.put("documentName", item.optString("documentName", ""));
            try {
                Doc doc = docObjKey > 0 ? docIF.getDoc(company.getCompanyKey(), docObjKey) : null;
                if (doc == null) {
                    row.put("isOK", "N");
                    row.put("message", rb.getString("msg.error.process_substitution.doc_not_found"));
                } else {
                    // The issue lookup comes before the permission check here, so a legacy
                    // document is reported as legacy even when the user lacks permission.
                    Optional<Issue> existingIssue = findIssueWithProcessInstance(company.getCompanyKey(), doc.getProcessInstanceKey());
                    Project project = projectIF.getProject(company, doc.getRootObjKey());
                    ValidationException docVe = new ValidationException();
                    if (existingIssue.isEmpty() && doc.getProcessInstanceKey() > 0) {
                        // the doc has a process instance that no issue belongs to
                        row.put("isOK", "N");
                        row.put("message", rb.getString("msg.error.process_substitution.legacy_doc_process_unsupported"));
                    } else if (!docIF.canExecuteWorkflow(doc, project, company, user, docVe)) {
                        StringBuilder sb = new StringBuilder();
                        for (ValidationMessage m : docVe.getMessages()) {
                            if (sb.length() > 0) {
                                sb.append("; ");
                            }
                            sb.append(m.getMessage());
                        }
                        row.put("isOK", "N");
                        row.put("message", sb.toString());
                    } else {
                        String transitionName = item.optString("transitionActionName", "");
                        String memo = item.optString("memo", "");
                        String signatureMemo = item.optString("signatureMemo", "");
                        String signatureRecordFile = item.optString("signatureRecordFile", "");
                        int workflowStateInstanceKey = item.optInt("workflowStateInstanceKey", 0);
                        // an ordinary transition of a running process must lead to a next state of the current one
                        if (existingIssue.isPresent() && !isSpecialSignatureAction(workflowStateInstanceKey)
                                && (workflowStateInstanceKey <= 0
                                || !isAllowedNextStateInstance(existingIssue.get(), workflowStateInstanceKey))) {
                            row.put("isOK", "N");
                            row.put("message", rb.getString("msg.error.by_server"));
                            // The row is added before continue because the shared append at the
                            // end of the loop body is skipped.
                            results.put(row);
                            continue;
                        }

                        JSONObject request = new JSONObject();
                        // copy all raw fields to request first (selected_user_keys_<stateKey>, signature, etc.)
                        for (String key : item.keySet()) {
                            request.put(key, item.get(key));
                        }
                        // then overwrite with the normalized / defaulted values
                        request.put("memo", memo);
                        request.put("summary", transitionName);
                        request.put("transition_action_name", transitionName);
                        request.put("signature_memo", signatureMemo);
                        request.put("signature_record_file", signatureRecordFile);
                        // True exactly when a signature record file was sent.
                        request.put("isUpdateSignatureRecord", !signatureRecordFile.isEmpty());

                        String selectedTodoOwners = item.optString("selectedTodoOwners", "");
                        if (selectedTodoOwners.isEmpty()) {
                            // fall back to the generic selected_user_keys_<stateKey> key
                            selectedTodoOwners = item.optString("selected_user_keys_" + workflowStateInstanceKey, "");
                        }
                        String originTodoOwners = item.optString("originTodoOwners", "");
                        String originTodoOwnersLogMsg = item.optString("originTodoOwnersLogMsg", "");

                        Issue newIssue = null;
                        // Only the exact string "create" selects create mode; any other or missing
                        // value takes the execute path.
                        if ("create".equals(item.optString("mode", ""))) {
                            int processKey = item.optInt("processKey", 0);
                            // The requested process must be among the document's available
                            // processes; a missing processKey is 0 and passes only if such a
                            // process is listed.
                            if (!isProcessAvailableForDoc(company, doc, processKey)) {
                                row.put("isOK", "N");
                                row.put("message", rb.getString("msg.error.process_substitution.invalid_process"));
                                results.put(row);
                                continue;
                            }
                            // The raw priority was already copied with the other fields; it is
                            // validated later by resolveSubstitutionPriorityKey.
                            String priority = item.optString("priority", "");
                            if (!priority.isEmpty()) {
                                request.put("priority", priority);
                            }

                            Optional<IssueType> issueTypeOpt = MarsDao.findProcessSubstitutionIssueType(company.getCompanyKey());
                            String newIssueSummary = transitionName;
                            String uda0 = item.optString("uda0", "");
                            // The document key serves as both root object and originator, with the
                            // document originator type. workflowStateInstanceKey is passed as the
                            // target state key for the instance map lookup.
                            CreatedSubstitution created = doCreateIssueSubstitutionProcessDbWork(company, user,
                                    processKey, workflowStateInstanceKey, newIssueSummary, doc.getDocObjKey(), doc.getDocObjKey(),
                                    OriginatorTypeDef.ORIGINATOR_TYPE_DOC, issueTypeOpt, memo, uda0, selectedTodoOwners, request);
                            newIssue = created.newIssue;
                        } else {
                            // This branch does not continue: newIssue stays null, so the shared
                            // append at the end adds the error row.
                            if (existingIssue.isEmpty()) {
                                row.put("isOK", "N");
                                row.put("message", rb.getString("msg.error.process_substitution.issue_not_found"));
                            } else {
                                Issue issue = existingIssue.get();
                                // Authorization is checked before any write, so an unauthorized
                                // user changes nothing for this document.
                                if (!issue.isAuthorizedToForward(user.getUserKey())) {
                                    row.put("isOK", "N");
                                    row.put("message", rb.getString("msg.error.process_substitution.not_authorized_to_execute"));
                                    results.put(row);
                                    continue;
                                }
                                ExecutedSubstitution executed = doExecuteIssueSubstitutionProcessDbWork(company, user,
                                        issue.getIssueObjKey(), workflowStateInstanceKey, memo, selectedTodoOwners,
                                        signatureRecordFile, originTodoOwners, originTodoOwnersLogMsg);
                                newIssue = executed.newIssue;
                            }
                        }

                        // newIssue is null only in the issue-not-found branch, which has already
                        // filled its row.
                        if (newIssue != null) {
                            row.put("isOK", "Y");
                            row.put("message", rb.getString("msg.info.process_substitution.execute_ok"));
                            row.put("issueObjKey", newIssue.getIssueObjKey());
                            row.put("processInstanceKey", newIssue.getProcessInstanceKey());
                        }
                    }
                }
            } catch (ValidationException ve) {
                row.put("isOK", "N");
                // A validation message is returned as is, while other exceptions use toString,
                // which includes the exception class name.
                row.put("message", ve.getMessage());
                LOGGER.warn("fail to substitute process in doc substitution batch for doc " + docObjKey + " : " + ve.getMessage());
            } catch (Exception e) {
                row.put("isOK", "N");
                row.put("message", e.toString());
                LOGGER.error("fail to substitute process in doc substitution batch for doc " + docObjKey, e);
            }
            results.put(row);
        }
        // The top-level flag is always "Y"; success per document lives only in each row's isOK.
        response.put("isOK", "Y");
        response.put("items", results);
        return response;
    }

    @Override
    public JSONObject prepareDocSubstitutionBatch(Company company, User user, JSONArray docObjKeys) {
        CtuResourceBundle rb = user.getResourceBundle();
        JSONObject response = new JSONObject();
        JSONArray results = new JSONArray();

        // load the substitution-type priority configuration once per batch
        boolean showPriorityField = false;
        int substitutionIssueTypeKey = 0;
        JSONArray priorityOptions = new JSONArray();
        Set<Integer> activePriorityKeys = new HashSet<>();
        // A failure here is logged and the priority field is hidden. Options added before the
        // failure stay in the response.
        try {
            Optional<IssueType> substitutionIssueTypeOpt = MarsDao.findProcessSubstitutionIssueType(company.getCompanyKey());
            if (substitutionIssueTypeOpt.isPresent()) {
                substitutionIssueTypeKey = substitutionIssueTypeOpt.get().getIssueTypeKey();
                // The visibility flag depends only on the BIA check, so options can be listed
                // while the field stays hidden.
                showPriorityField = isPriorityBiaActivated(company, substitutionIssueTypeKey);
                List<IssuePriority> priorityList = MarsDao.loadIssuePriorities(company.getCompanyKey(), substitutionIssueTypeKey);
                for (IssuePriority p : priorityList) {
                    JSONObject o = new JSONObject();
                    o.put("priorityKey", p.getPriorityKey());
                    o.put("priorityName", p.getSummary());
                    priorityOptions.put(o);
                    activePriorityKeys.add(p.getPriorityKey());
                }
            }
        } catch (Exception e) {
            LOGGER.error("fail to load substitution priority options for doc batch", e);
            showPriorityField = false;
        }

        int count = docObjKeys == null ? 0 : docObjKeys.length();
        for (int i = 0; i < count; i++) {
            // Non-numeric entries read as 0 and are reported as not found.
            int docObjKey = docObjKeys.optInt(i, 0);
            JSONObject row = new JSONObject();
            row.put("docObjKey", docObjKey);
            // The name stays blank unless the document loads.
            row.put("documentName", "");
            try {
                Doc doc = docObjKey > 0 ? docIF.getDoc(company.getCompanyKey(), docObjKey) : null;
                if (doc == null) {
                    row.put("eligible", false);
                    row.put("message", rb.getString("msg.error.process_substitution.doc_not_found"));
                    results.put(row);
                } else {
                    row.put("documentName", doc.getDocSummary());
                    row.put("rootObjKey", doc.getRootObjKey());

                    Project project = projectIF.getProject(company, doc.getRootObjKey());
                    ValidationException docVe = new ValidationException();
                    // Permission is checked before the legacy test here, the reverse of the
                    // processing batch, so a document failing both shows the permission messages.
                    if (!docIF.canExecuteWorkflow(doc, project, company, user, docVe)) {
                        StringBuilder sb = new StringBuilder();
                        for (ValidationMessage m : docVe.getMessages()) {
                            if (sb.length() > 0) {
                                sb.append("; ");
                            }
                            sb.append(m.getMessage());
                        }
                        row.put("eligible", false);
                        row.put("message", sb.toString());
                        results.put(row);
                    } else {
                        Optional<Issue> existingIssue = findIssueWithProcessInstance(company.getCompanyKey(), doc.getProcessInstanceKey());
                        if (existingIssue.isEmpty() && doc.getProcessInstanceKey() > 0) {
                            // the doc has a process instance that no issue belongs to
                            row.put("eligible", false);
                            // The legacy flag lets the client tell this case from a permission
                            // failure, since both rows are ineligible.
                            row.put("legacy", true);
                            row.put("message", rb.getString("msg.error.process_substitution.legacy_doc_process_unsupported"));
                            results.put(row);
                        } else {
                            row.put("eligible", true);
                            if (existingIssue.isPresent()) {
                                Issue issue = existingIssue.get();
                                row.put("mode", "execute");
                                row.put("issueObjKey", issue.getIssueObjKey());
                                row.put("processInstanceKey", issue.getProcessInstanceKey());
                                row.put("workflowStateInstanceKey", issue.getWorkflowStateInstanceKey());
                                row.put("processName", issue.getProcessName());
                                row.put("priorityKey", issue.getPriority());
                                // The name is blanked when the issue's priority is not one of the
                                // substitution type's; for example, priority 9 with options [4, 7]
                                // gives "".
                                row.put("priorityName", activePriorityKeys.contains(issue.getPriority()) ? issue.getPriorityName() : "");
                                row.put("appliedSignature", issue.getIsAppliedSignatureFlag());
                            } else {
                                row.put("mode", "create");
                                JSONArray processes = new JSONArray();
                                // The same list is checked again by isProcessAvailableForDoc when
                                // a create item is processed.
                                List<ProjProcess> processListAll = loadDocAvailableProcesses(company, doc);
                                for (ProjProcess pl : processListAll) {
                                    JSONObject p = new JSONObject();
                                    p.put("processKey", pl.getProcessKey());
                                    p.put("processName", pl.getProcessName());
                                    // Converted to a boolean, so only the flag "Y" marks the
                                    // default process.
                                    p.put("isDefault", "Y".equals(pl.getIsDefaultProcessFlag()));
                                    p.put("appliedSignature", pl.getIsAppliedSignatureFlag());
                                    processes.put(p);
                                }
                                row.put("processes", processes);
                            }
                            results.put(row);
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error("fail to prepare doc substitution batch for doc " + docObjKey, e);
                row.put("eligible", false);
                row.put("message", e.toString());
                results.put(row);
            }
        }
        response.put("isOK", "Y");
        response.put("items", results);
        response.put("showPriorityField", showPriorityField);
        response.put("substitutionIssueTypeKey", substitutionIssueTypeKey);
        response.put("priorityOptions", priorityOptions);
        return response;
    }

    // processes of the doc's root object whose process category is 6 or 3, excluding process key -999
    private List<ProjProcess> loadDocAvailableProcesses(Company company, Doc doc) {
        // Each candidate process is loaded on its own to read its category. Any exception ends the
        // scan and returns the processes kept so far, possibly none.
        List<ProjProcess> result = new ArrayList<>();
        try {
            List<ProjProcess> processListAll = taskFlowIF.loadProjProcesses(doc.getCompanyKey(), doc.getRootObjKey(), 5);
            for ( ProjProcess pl : processListAll) {
                if ( pl.getProcessKey() == -999 ) continue;
                com.fenmetia.tm.data.Process pb =
                        taskFlowIF.loadProcess(company.getCompanyKey(), pl.getProcessKey());
                if ( pb.getCategoryKey() != 6 && pb.getCategoryKey() != 3 ) continue;
                result.add(pl);
            }
        } catch (Exception e) {
            LOGGER.error("fail to load available processes for doc {}", doc.getDocObjKey(), e);
        }
        return result;
    }

    /**
     * These three negative keys are taken as signature actions in place of a real next state
     * instance.
     */
    private boolean isSpecialSignatureAction(int workflowStateInstanceKey) {
        return workflowStateInstanceKey == -777
                || workflowStateInstanceKey == -7771
                || workflowStateInstanceKey == -771;
    }

    /**
     * True when a transition from the issue's current state instance leads to the given key. Load
     * failures are logged and count as not allowed.
     */
    private boolean isAllowedNextStateInstance(Issue issue, int workflowStateInstanceKey) {
        try {
            List<StateTransitionInstance> transitions = taskFlowIF
                    .loadStateTransitionInstances(issue.getProcessInstanceKey(), issue.getWorkflowStateInstanceKey());
            for (StateTransitionInstance t : transitions) {
                if (t.getStateInstance2Key() == workflowStateInstanceKey) {
                    return true;
                }
            }
        } catch (Exception e) {
            LOGGER.error("fail to load state transition instances for issue " + issue.getIssueObjKey(), e);
        }
        return false;
    }

    /**
     * Rebuilds the process list on each call, so every create item loads each candidate process
     * again.
     */
    private boolean isProcessAvailableForDoc(Company company, Doc doc, int processKey) {
        return loadDocAvailableProcesses(company, doc).stream()
                .anyMatch(pl -> pl.getProcessKey() == processKey);
    }

    /**
     * Null name and message become empty strings. The row has no isOK or eligible field, unlike
     * the rows built by the batch methods.
     */
    private JSONObject buildDocError(int docObjKey, String docName, String message) {
        JSONObject o = new JSONObject();
        o.put("docObjKey", docObjKey);
        o.put("documentName", docName == null ? "" : docName);
        o.put("message", message == null ? "" : message);
        return o;
    }
}
