/*
 * Runs Mars issue-substitution, task-move and report-update work for a Spring service. Each
 * operation is a static body that receives the service instance and reaches its injected
 * collaborators through it: users, companies, projects, docs, tasks, the notifier and the Mars
 * DAO. The transactional operations are entered through a wrapper that packs the arguments into an
 * Object array and hands a closure to the around advice of Spring's AnnotationTransactionAspect,
 * so the body runs inside that advice. Other bodies simply delegate to instance methods. Batch doc
 * substitution checks every doc before it writes anything, and it defers indexing and email until
 * after commit.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.webmacro.servlet.WebContext;

/**
 * The static bodies below receive this instance as ajc$target or ajc$this and use its fields
 * directly. Any collaborator added here is therefore reachable from them without further wiring.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject {
	static final Logger LOGGER;

    /**
     * Used only by the task-move path, which looks up the acting user after it resolves the
     * company.
     */
    @Autowired
    private UserIF userIF;

    /**
     * Gives the batch path the process-substitution issue type and backs batchUpdateMarsReport.
     */
    @Autowired
    private MarsDaoIF MarsDao;

    /**
     * Resolves a doc's project for the permission check, and the project path for task moves.
     */
    @Autowired
    ProjectIF projectIF;

    /**
     * Sends the assignment email after a substitution; every call site here catches its failures.
     */
    @Autowired
    NotifierIF notifierIF;

    @Autowired
    private TaskIF taskIF;

    /**
     * Used only by the task-move path, which turns the companyKey it receives into a Company.
     */
    @Autowired
    private CompanyIF companyIF;

    /**
     * Loads docs and decides whether the user may run a workflow on them during batch preflight.
     */
    @Autowired
    private DocIF docIF;

    /**
     * Static join-point descriptors handed to the transaction advice. They pair up as follows: 323
     * with executeIssueSubstitutionProcess, 329 with the doc batch, 331 with the task move and 332
     * with batchUpdateMarsReport. The static block below builds them once.
     */
    private static JoinPoint.StaticPart ajc$tjp_323;
    private static JoinPoint.StaticPart ajc$tjp_329;
    private static JoinPoint.StaticPart ajc$tjp_331;
    private static JoinPoint.StaticPart ajc$tjp_332;

    static {
        Factory factory = new Factory("MarsIFImpl.java", MarsIFImpl.class);
        ajc$tjp_323 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "executeIssueSubstitutionProcess",
                "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:org.json.JSONObject",
                "company:user:request", "com.fenmetia.framework.common.ValidationException",
                "void"), 15304);
        ajc$tjp_329 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "processDocSubstitutionBatch",
                "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:org.json.JSONArray",
                "company:user:substitutionJA", "", "org.json.JSONObject"), 15637);
        ajc$tjp_331 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "moveMarsIssueTask", "com.fenmetia.tm.server.MarsIFImpl",
                "org.webmacro.servlet.WebContext:com.fenmetia.framework.servlet.FormSetting:int:int:int",
                "context:fs:companyKey:userKey:projObjKey", "java.lang.Exception",
                "org.json.JSONObject"), 16362);
        ajc$tjp_332 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "batchUpdateMarsReport",
                "com.fenmetia.tm.server.MarsIFImpl", "int:int:int:java.util.List",
                "companyKey:userKey:targetUserKey:reportKeysForUpdateMarsReport", "",
                "void"), 16685);
    }

    // Per-doc dispatch plan built during preflight; mode "create" for docs without
    // a bound Issue, mode "execute" for docs whose process instance has an Issue.
    private static class DocSubstitutionPlan {
        /**
         * Always greater than 0 in a stored plan, because preflight rejects keys of 0 or less
         * before it builds one.
         */
        int docObjKey;
        String docName;
        /**
         * The plan is only added to the list after every check for its mode passes, so a stored
         * mode is always fully filled in.
         */
        String mode;                 // "create" or "execute"
        JSONObject item;             // original request item; the second pass re-reads its optional fields
        /**
         * Greater than 0, and already accepted by isProcessAvailableForDoc, whenever mode is
         * "create".
         */
        int processKey;              // for create
        /**
         * Greater than 0 whenever mode is "create". A doc missing both this and processKey reports
         * only the missing process.
         */
        int workflowStateKey;        // for create
        int rootObjKey;              // for create
        String summary;              // for create (= doc.docSummary)
        /**
         * Non-null exactly when mode is "execute"; it is the Issue bound to the doc's process
         * instance.
         */
        Issue issue;                 // for execute
        /**
         * Never 0 in a stored plan. It is either a special signature action or an allowed next
         * state of the issue.
         */
        int workflowStateInstanceKey;// for execute, captured from preflight
    }

    // DB-write-only result of a single execute-mode doc substitution.
    private static class ExecutedSubstitution {
        /**
         * The single-issue path indexes this Issue directly. The batch path keeps only proj and
         * the two flags, and looks the issue up again by key after commit.
         */
        Issue newIssue;
        Issue oldIssue;
        Project proj;
        /**
         * Passed straight to the assignment email, together with managerChanged, to say which
         * roles changed.
         */
        boolean ownerChanged;
        boolean managerChanged;
    }

    // DB-write-only result of a single create-mode doc substitution.
    private static class CreatedSubstitution {
        /**
         * Its issueObjKey becomes the key that the post-commit indexing and notification use.
         */
        Issue newIssue;
        Project proj;
    }

    // Deferred side-effect data handled via TransactionSynchronization.afterCommit:
    // indexing and notifications run only after the transaction commits.
    static class SubstitutionSideEffect {
        /**
         * The key used after commit to fetch the issue again from proj's type object, so no Issue
         * reference is held across the commit.
         */
        int issueObjKey;
        Project proj;
        boolean ownerChanged;
        boolean managerChanged;

        /**
         * A private constructor is still reachable from the enclosing class, so instances are only
         * made inside MarsIFImpl, here by the batch loop.
         */
        private SubstitutionSideEffect() {}
    }

    static final void executeIssueSubstitutionProcess_aroundBody954(MarsIFImpl ajc$target,  final Company company, final User user, final JSONObject request, JoinPoint ajc$xajcLastAspect) {
        try {
            CtuResourceBundle rb = user.getResourceBundle();
            ValidationException ve = new ValidationException();
            // An absent or invalid workflowStateInstanceKey adds the no-action message to ve. This
            // check runs before any DB work, so a request without an action writes nothing.
            int workflowStateInstanceKey = ajc$target.validateAndGetInt(request, "workflowStateInstanceKey", ve, rb.getString("msg.error.process_substitution.no_action_selected"));
            if(ve.hasMessage()) {
                throw ve;
            }
            try {
                // request.getInt throws if issueObjKey is absent. That exception is caught by the
                // generic handler below and reported as a ValidationException carrying its text.
                int issueObjKey = request.getInt("issueObjKey");

                // DB-write phase; exceptions from it propagate unchanged.
                ExecutedSubstitution executed = ajc$target.doExecuteIssueSubstitutionProcessDbWork(
                    company, user, issueObjKey, workflowStateInstanceKey,
                    ajc$target.getOrDefault(request, "memo", ""),
                    ajc$target.getOrDefault(request, "selectedTodoOwners", ""),
                    ajc$target.getOrDefault(request, "signature_record_file", ""),
                    ajc$target.getOrDefault(request, "originTodoOwners", ""),
                    ajc$target.getOrDefault(request, "originTodoOwnersLogMsg", "")
                );

                // Indexing happens here, inside this call, rather than after commit as in the
                // batch path. If it fails, the generic catch below reports a ValidationException
                // even though the DB work has already run.
                ajc$target.createIssueLuceneIndexes(company, executed.newIssue);

                // Any exception from the email is logged and not rethrown, so a notification failure
                // never reaches the outer handlers and the call still completes normally.
                try{
                    ajc$target.notifierIF.emailMarsIssueAssignNotification(company, user,
                            executed.proj, issueObjKey,
                            executed.ownerChanged, executed.managerChanged);
                }catch(Exception ex){
                    LOGGER.error("notification failed for issueObjKey " + issueObjKey, ex);
                }

            } catch (ValidationException ex) {
                // A ValidationException raised by the DB work keeps its own messages and is
                // rethrown as it is, rather than being merged into ve.
                LOGGER.error("fail to execute issue substitution process for ValidationException:", ex);
                throw ex;
            } catch (Exception ex) {
                LOGGER.error("fail to execute issue substitution process", ex);
                // Every other failure is folded into the same ve that held the input check, with
                // the exception's toString as its only message.
                ve.addMessage(ex.toString());
                throw ve;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Runs executeIssueSubstitutionProcess_aroundBody954 inside the transaction aspect.
    static final void executeIssueSubstitutionProcess_aroundBody956(MarsIFImpl ajc$this, final Company company, final User user, final JSONObject request, JoinPoint ajc$xajcLastAspect) {
        AbstractTransactionAspect ajc$transactionAspect$org_springframework_transaction_aspectj_AbstractTransactionAspect = (AbstractTransactionAspect) AnnotationTransactionAspect.aspectOf();
        // The array mirrors aroundBody954's parameters in order, followed by the join point, and
        // is handed to the closure that the advice runs.
        Object[] ajc$args = new Object[5];
        ajc$args[0] = ajc$this;
        ajc$args[1] = company;
        ajc$args[2] = user;
        ajc$args[3] = request;
        ajc$args[4] = ajc$xajcLastAspect;
        ajc$transactionAspect$org_springframework_transaction_aspectj_AbstractTransactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MarsIFImpl$AjcClosure955(ajc$args), ajc$tjp_323);
    }

    /**
     * Plain delegation. Unlike its neighbours it has no Throwable catch, so anything genMarsKey
     * throws passes through unchanged.
     */
    static final int genMarsKey_aroundBody958(MarsIFImpl ajc$this, MarsIFImpl ajc$target, JoinPoint ajc$xajcLastAspect) {
        return ajc$target.genMarsKey();
    }
    /**
     * Delegates to getMarsModule and routes any Throwable through rethrow$.
     */
    static final MarsModule getMarsModule_aroundBody960(MarsIFImpl ajc$this, MarsIFImpl ajc$target,  final Company company, JoinPoint ajc$xajcLastAspect) {
        try {
            return ajc$target.getMarsModule(company);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    /**
     * Plain delegation with no catch, like genMarsKey_aroundBody958.
     */
    static final void updateHasIssueFlag_aroundBody962(MarsIFImpl ajc$this, MarsIFImpl ajc$target, int companyKey, int objKey, int objType, boolean hasIssue, JoinPoint ajc$xajcLastAspect) {
        ajc$target.updateHasIssueFlag(companyKey, objKey, objType, hasIssue);
    }
    /**
     * Delegates and routes any Throwable through rethrow$; the request JSON is passed through
     * untouched.
     */
    static final void appendAttachmentToIssueSubstitutionProcess_aroundBody964(MarsIFImpl ajc$this, MarsIFImpl ajc$target, Company company, User user, Issue issue, int originatorKey, int originatorType, JSONObject request, JoinPoint ajc$xajcLastAspect) {
        try {
            ajc$target.appendAttachmentToIssueSubstitutionProcess(company, user, issue, originatorKey, originatorType, request);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    /**
     * Returns the boolean from executeIssueProcessOrAddCounterSign unchanged; a Throwable goes
     * through rethrow$.
     */
    static final boolean executeIssueProcessOrAddCounterSign_aroundBody966(MarsIFImpl ajc$this, MarsIFImpl ajc$target, Company company, User user, Issue issue, FormSetting fs, boolean meetingDiscussionMode, JoinPoint ajc$xajcLastAspect) {
        try {
            return ajc$target.executeIssueProcessOrAddCounterSign(company, user, issue, fs, meetingDiscussionMode);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Batch doc substitution:
     *   1. The first pass validates every doc and collects a plan per doc.
     *   2. If any doc fails validation, throws DocSubstitutionBatchException with
     *      the structured errors.
     *   3. The second pass runs the DB work of each plan in turn; the first failure
     *      throws DocSubstitutionBatchException with stage "execution".
     *
     * @param company Company
     * @param user User (login user)
     * @param substitutionJA JSONArray, each item: { docObjKey, processKey?, workflowStateKey?, workflowStateInstanceKey?, memo?, uda0?, selectedTodoOwners?, signature_record_file?, originTodoOwners?, originTodoOwnersLogMsg? }
     * @return JSONObject with "isOK"="Y" and "results" JSONArray
     */
    static final JSONObject processDocSubstitutionBatch_aroundBody968(MarsIFImpl ajc$target,  final Company company, final User user, final JSONArray substitutionJA, JoinPoint ajc$xajcLastAspect) {
        CtuResourceBundle rb = user.getResourceBundle();

        // Looked up once for the whole batch. An empty result only matters for create-mode docs,
        // so a batch made only of execute-mode docs passes without it.
        Optional issueType = ajc$target.MarsDao.findProcessSubstitutionIssueType(company.getCompanyKey());

        List<DocSubstitutionPlan> plans = new java.util.ArrayList<>();
        JSONArray validationErrors = new JSONArray();
        // A null array yields n = 0. There are then no plans and no errors, an empty
        // synchronization is registered, and the response is isOK "Y" with empty results.
        int n = substitutionJA == null ? 0 : substitutionJA.length();
        for (int i = 0; i < n; i++) {
            JSONObject item = substitutionJA.getJSONObject(i);
            // A missing or non-numeric docObjKey becomes 0 and is reported as doc_not_found
            // instead of throwing.
            int docObjKey = item.optInt("docObjKey", 0);
            // Errors raised before the doc loads carry no name. After the doc loads, this holds
            // its summary for every later error.
            String docNameForError = "";
            try {
                if (docObjKey <= 0) {
                    validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, rb.getString("msg.error.process_substitution.doc_not_found")));
                    continue;
                }
                Doc doc;
                // Any exception from getDoc is treated like a missing doc, so both cases give the
                // same doc_not_found error.
                try {
                    doc = ajc$target.docIF.getDoc(company.getCompanyKey(), docObjKey);
                } catch (Exception ex) {
                    doc = null;
                }
                if (doc == null) {
                    validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, rb.getString("msg.error.process_substitution.doc_not_found")));
                    continue;
                }
                docNameForError = doc.getDocSummary();
                // The project comes from the doc's root object key and feeds the permission check
                // below.
                Project proj = ajc$target.projectIF.getProject(company, doc.getRootObjKey());
                ValidationException docValidation = new ValidationException();
                // canExecuteWorkflow fills docValidation, and each of its messages becomes a
                // separate error entry, so one doc can add several errors.
                if (!ajc$target.docIF.canExecuteWorkflow(doc, proj, company, user, docValidation)) {
                    for (ValidationMessage m : docValidation.getMessages()) {
                        validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, m.getMessage()));
                    }
                    continue;
                }
                int piKey = doc.getProcessInstanceKey();

                // The lookup runs even when piKey is 0 or less, and it decides the mode. For
                // example, piKey 57 with no Issue is rejected as legacy, while piKey 0 with no
                // Issue becomes a create plan.
                Optional<Issue> existingIssue = ajc$target.findIssueWithProcessInstance(company.getCompanyKey(), piKey);
                if (piKey > 0 && existingIssue.isEmpty()) {
                    validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, rb.getString("msg.error.process_substitution.legacy_doc_process_unsupported")));
                    continue;
                }

                DocSubstitutionPlan plan = new DocSubstitutionPlan();
                plan.docObjKey = docObjKey;
                plan.docName = docNameForError;
                plan.item = item;

                // The mode is set before the checks below. A plan that fails one is dropped by
                // continue and never reaches plans.
                if (existingIssue.isPresent()) {
                    plan.mode = "execute";
                    plan.issue = existingIssue.get();
                    // A missing workflowStateInstanceKey becomes 0 and is rejected as no action
                    // selected.
                    int wsik = item.optInt("workflowStateInstanceKey", 0);
                    if (wsik == 0) {
                        validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, rb.getString("msg.error.process_substitution.no_action_selected")));
                        continue;
                    }
                    // A special signature action skips the allowed-next-state check. Any other key
                    // must be a next state the issue allows.
                    if (!ajc$target.isSpecialSignatureAction(wsik) && !ajc$target.isAllowedNextStateInstance(plan.issue, wsik)) {
                        validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, rb.getString("msg.error.process_substitution.no_action_selected")));
                        continue;
                    }
                    plan.workflowStateInstanceKey = wsik;
                } else {
                    plan.mode = "create";
                    if (issueType.isEmpty()) {
                        validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, rb.getString("msg.error.process_substitution.no_issue_type")));
                        continue;
                    }
                    // Checks run in the order process, action, then availability. Only the first
                    // failing check produces an error for the doc.
                    int processKey = item.optInt("processKey", 0);
                    int workflowStateKey = item.optInt("workflowStateKey", 0);
                    if (processKey <= 0) {
                        validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, rb.getString("msg.error.process_substitution.no_process_selected")));
                        continue;
                    }
                    if (workflowStateKey <= 0) {
                        validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, rb.getString("msg.error.process_substitution.no_action_selected")));
                        continue;
                    }
                    // A process key can be greater than 0 and still be rejected here if it is not
                    // offered for this doc; the error is the same no_process_selected.
                    if (!ajc$target.isProcessAvailableForDoc(company, doc, processKey)) {
                        validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, rb.getString("msg.error.process_substitution.no_process_selected")));
                        continue;
                    }
                    plan.processKey = processKey;
                    plan.workflowStateKey = workflowStateKey;
                    plan.rootObjKey = doc.getRootObjKey();
                    plan.summary = doc.getDocSummary();
                }
                plans.add(plan);
            } catch (Exception e) {
                LOGGER.error("preflight failed for doc " + docObjKey, e);
                validationErrors.put(ajc$target.buildDocError(docObjKey, docNameForError, e.toString()));
            }
        }

        // Any error stops the batch before a single DB write. For three items where only the
        // second fails, nothing is written and errors holds only the second item's entries.
        if (validationErrors.length() > 0) {
            JSONObject err = new JSONObject();
            err.put("isOK", "N");
            err.put("stage", "validation");
            err.put("errors", validationErrors);
            throw new DocSubstitutionBatchException(err);
        }

        // DB-write phase for each plan. Lucene indexing + notifications are
        // deferred via TransactionSynchronization.afterCommit.
        List<SubstitutionSideEffect> sideEffects = new java.util.ArrayList<>();
        JSONArray results = new JSONArray();
        // Plans run in input order, skipping the items that failed preflight, which cannot happen
        // here because any error has already thrown.
        for (DocSubstitutionPlan plan : plans) {
            try {
                // Created before the branch but added to sideEffects only once the DB work
                // succeeds.
                SubstitutionSideEffect se = new SubstitutionSideEffect();
                if ("create".equals(plan.mode)) {
                    // Optional fields fall back to "" when absent, and the whole item is passed as
                    // well so the callee can read further fields.
                    CreatedSubstitution created = ajc$target.doCreateIssueSubstitutionProcessDbWork(
                        company, user,
                        plan.processKey, plan.workflowStateKey,
                        plan.summary, plan.rootObjKey, plan.docObjKey,
                        6, issueType,
                        plan.item.optString("memo", ""),
                        plan.item.optString("uda0", ""),
                        plan.item.optString("selectedTodoOwners", ""),
                        plan.item
                    );
                    se.issueObjKey = created.newIssue.getIssueObjKey();
                    se.proj = created.proj;
                    // Create mode always marks both owner and manager as changed, so the email
                    // treats every role as newly assigned.
                    se.ownerChanged = true;
                    se.managerChanged = true;
                    results.put(ajc$target.buildDocResult(plan, se.issueObjKey, "create"));
                } else {
                    int issueObjKey = plan.issue.getIssueObjKey();
                    // This is the same DB routine as the single-issue path, fed from the item with
                    // optString defaults instead of getOrDefault.
                    ExecutedSubstitution executed = ajc$target.doExecuteIssueSubstitutionProcessDbWork(
                        company, user,
                        issueObjKey,
                        plan.workflowStateInstanceKey,
                        plan.item.optString("memo", ""),
                        plan.item.optString("selectedTodoOwners", ""),
                        plan.item.optString("signature_record_file", ""),
                        plan.item.optString("originTodoOwners", ""),
                        plan.item.optString("originTodoOwnersLogMsg", "")
                    );
                    se.issueObjKey = issueObjKey;
                    se.proj = executed.proj;
                    se.ownerChanged = executed.ownerChanged;
                    se.managerChanged = executed.managerChanged;
                    results.put(ajc$target.buildDocResult(plan, issueObjKey, "execute"));
                }
                sideEffects.add(se);
            } catch (Exception e) {
                // The first execution failure aborts the whole batch.
                LOGGER.error("fail to process doc substitution for doc " + plan.docObjKey, e);
                JSONObject err = new JSONObject();
                err.put("isOK", "N");
                err.put("stage", "execution");
                JSONArray errs = new JSONArray();
                // Unlike preflight, which uses e.toString, this message comes from
                // describeException with the user's resource bundle.
                errs.put(ajc$target.buildDocError(plan.docObjKey, plan.docName, ajc$target.describeException(rb, e)));
                err.put("errors", errs);
                // At this point no synchronization has been registered, because registration comes
                // after the loop. Deferred work from earlier plans is therefore never scheduled.
                throw new DocSubstitutionBatchException(err);
            }
        }

        // Defer indexing + notifications until after the surrounding Spring
        // transaction commits. If it rolls back, afterCommit is skipped.
        final List<SubstitutionSideEffect> deferred = sideEffects;
        final Company fCompany = company;
        final User fUser = user;
        // Spring's registerSynchronization needs transaction synchronization to be active on the
        // current thread, which this body relies on the transaction advice in aroundBody970 to
        // provide.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                // Every entry is handled even if an earlier one fails, because indexing and email
                // each have their own catch.
                for (SubstitutionSideEffect se : deferred) {
                    try {
                        // The issue is fetched again by key through the project's type object,
                        // which reflects the committed state. A failure is logged with its message
                        // only, without a stack trace.
                        ajc$target.createIssueLuceneIndexes(fCompany, se.proj.getTypeObj().getIssueByObjKey(se.issueObjKey));
                    } catch (Exception e) {
                        LOGGER.error("post-commit Lucene indexing failed for issueObjKey "
                            + se.issueObjKey + ": " + e.getMessage());
                    }
                    // This runs regardless of whether indexing succeeded just before, so an
                    // indexing failure never suppresses the email.
                    try {
                        ajc$target.notifierIF.emailMarsIssueAssignNotification(fCompany, fUser,
                            se.proj, se.issueObjKey, se.ownerChanged, se.managerChanged);
                    } catch (Exception e) {
                        LOGGER.error("post-commit notification failed for issueObjKey "
                            + se.issueObjKey + ": " + e.getMessage());
                    }
                }
            }
        });

        // Reached only when every plan succeeded; results has one entry for each doc, in input
        // order.
        JSONObject response = new JSONObject();
        response.put("isOK", "Y");
        response.put("results", results);
        return response;
    }

    static final JSONObject processDocSubstitutionBatch_aroundBody970(MarsIFImpl ajc$this, Company company, User user, JSONArray substitutionJA, JoinPoint ajc$xajcLastAspect) {
        AbstractTransactionAspect ajc$transactionAspect$org_springframework_transaction_aspectj_AbstractTransactionAspect = (AbstractTransactionAspect) AnnotationTransactionAspect.aspectOf();
        // Same packing scheme as aroundBody956: the instance, the three arguments, then the join
        // point. The advice's Object result is cast back to JSONObject.
        Object[] ajc$args = new Object[5];
        ajc$args[0] = ajc$this;
        ajc$args[1] = company;
        ajc$args[2] = user;
        ajc$args[3] = substitutionJA;
        ajc$args[4] = ajc$xajcLastAspect;
        return (JSONObject) ajc$transactionAspect$org_springframework_transaction_aspectj_AbstractTransactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MarsIFImpl$AjcClosure969(ajc$args), ajc$tjp_329);
    }

    /**
     * Same body as getMarsModule_aroundBody960.
     */
    static final MarsModule getMarsModule_aroundBody972(MarsIFImpl ajc$this, MarsIFImpl ajc$target,  final Company company, JoinPoint ajc$xajcLastAspect) {
        try {
            return ajc$target.getMarsModule(company);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    static final JSONObject moveMarsIssueTask_aroundBody974(final MarsIFImpl ajc$this, WebContext context, FormSetting fs, int companyKey, int userKey, int projObjKey, JoinPoint ajc$xajcLastAspect) {
        try {
            JSONObject resultMsg = new JSONObject();
            // The response starts as failure, and only the two-tier check at the end changes it.
            resultMsg.put("isOK", "N");
            boolean isTwoTier = fs.getBool("is_two_tier");
            // A missing uda_set becomes -1. It is only rejected after the project path is
            // resolved, so path resolution runs even for a request without it.
            final int udaSet = fs.getInt("uda_set", -1);
            Company company = null;
            User user = null;

            try {
                // A lookup failure is wrapped in a plain Exception with the original as its cause,
                // so callers see the same outer type for every failure here.
                company = ajc$this.companyIF.findCompany(companyKey);
                user = ajc$this.userIF.getUserByUserKey(company, userKey);
            } catch (Exception e) {
                LOGGER.warn("fail to prepare parameter for move task:" + e);
                throw new Exception(e);
            }

            Project proj = null;
            try {
                final ProjectPath projectPath = ajc$this.projectIF.getProjectPathByProjectTier(context, company, user, fs, isTwoTier,
                        fs.getInt("parentObjKey", -1));
                // The form's is_two_tier is replaced by the project base's own flag. For example,
                // a form saying true for a project whose isNonSPTwoTier is false ends with isOK
                // "N".
                isTwoTier = projectPath.getProject().getProjBase().isNonSPTwoTier();

                if(udaSet == -1){
                    throw new InvalidParameterServerException("missing uda_set");
                }
                proj = projectPath.getProject();
                // The move is refused unless the resolved path grants manage rights; the message
                // names the user key and the project key.
                if(!projectPath.canManage()){
                    throw new AccessViolationServerException("user " + user.getUserKey()+ " cannot move topic" +proj.getProjObjKey());
                }

                // The resolved path, form, uda set and project all come from the checks above, so
                // the move only runs after both checks pass.
                ajc$this.taskIF.marsIssueMoveTask(company, user, projectPath, fs, udaSet, proj);

            } catch (InvalidParameterServerException ipse){
                LOGGER.warn("InvalidParameterServerException:" + ipse);
                throw new Exception(ipse);
            } catch (AccessViolationServerException avse){
                LOGGER.warn("AccessViolationServerException:" + avse);
                throw new Exception(avse);
            } catch (Exception e) {
                LOGGER.warn("doMoveTasks()", e);
                throw new Exception(e);
            }

            try {
                // Runs only after a successful move, with the project resolved above; its failure
                // is wrapped like the others.
                ajc$this.projectIF.resetProjectPath(context, company, user, proj);
            } catch (Exception e) {
                LOGGER.warn("fail to process cachedProjectPath:" + e);
                throw new Exception(e);
            }
            // Only a two-tier project reports success.
            if (isTwoTier) {
                resultMsg.put("isOK", "Y");
            }
            return resultMsg;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Boxes the three int parameters with Conversions.intObject, because the closure's argument
     * array holds Objects.
     */
    static final JSONObject moveMarsIssueTask_aroundBody976(MarsIFImpl ajc$this, WebContext context, FormSetting fs, int companyKey, int userKey, int projObjKey, JoinPoint ajc$xajcLastAspect) {
        AbstractTransactionAspect ajc$transactionAspect$org_springframework_transaction_aspectj_AbstractTransactionAspect = (AbstractTransactionAspect) AnnotationTransactionAspect.aspectOf();
        Object[] ajc$args = new Object[7];
        ajc$args[0] = ajc$this;
        ajc$args[1] = context;
        ajc$args[2] = fs;
        ajc$args[3] = Conversions.intObject(companyKey);
        ajc$args[4] = Conversions.intObject(userKey);
        ajc$args[5] = Conversions.intObject(projObjKey);
        ajc$args[6] = ajc$xajcLastAspect;
        return (JSONObject) ajc$transactionAspect$org_springframework_transaction_aspectj_AbstractTransactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MarsIFImpl$AjcClosure975(ajc$args), ajc$tjp_331);
    }

    static final void batchUpdateMarsReport_aroundBody978(final MarsIFImpl ajc$this, int companyKey, int userKey, int targetUserKey, List reportKeysForUpdateMarsReport, JoinPoint ajc$xajcLastAspect) {
        // Passes the report key list straight to the DAO, with no check here for null or empty
        // input.
        ajc$this.MarsDao.batchUpdateMarsReport(companyKey, userKey, targetUserKey, reportKeysForUpdateMarsReport);
    }

    static final void batchUpdateMarsReport_aroundBody980(MarsIFImpl ajc$this, int companyKey, int userKey, int targetUserKey, List reportKeysForUpdateMarsReport, JoinPoint ajc$xajcLastAspect) {
        // Packs the three boxed keys and the list after the instance, then runs the DAO update
        // through the transaction advice.
        AbstractTransactionAspect ajc$transactionAspect$org_springframework_transaction_aspectj_AbstractTransactionAspect = (AbstractTransactionAspect) AnnotationTransactionAspect.aspectOf();
        Object[] ajc$args = new Object[6];
        ajc$args[0] = ajc$this;
        ajc$args[1] = Conversions.intObject(companyKey);
        ajc$args[2] = Conversions.intObject(userKey);
        ajc$args[3] = Conversions.intObject(targetUserKey);
        ajc$args[4] = reportKeysForUpdateMarsReport;
        ajc$args[5] = ajc$xajcLastAspect;
        ajc$transactionAspect$org_springframework_transaction_aspectj_AbstractTransactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MarsIFImpl$AjcClosure979(ajc$args), ajc$tjp_332);
    }

    /**
     * Same body as getMarsModule_aroundBody960.
     */
    static final MarsModule getMarsModule_aroundBody982(MarsIFImpl ajc$this, MarsIFImpl ajc$target,  final Company company, JoinPoint ajc$xajcLastAspect) {
        try {
            return ajc$target.getMarsModule(company);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    /**
     * Same body as getMarsModule_aroundBody960.
     */
    static final MarsModule getMarsModule_aroundBody984(MarsIFImpl ajc$this, MarsIFImpl ajc$target,  final Company company, JoinPoint ajc$xajcLastAspect) {
        try {
            return ajc$target.getMarsModule(company);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
