/*
 * Stores each user's PDF annotation drafts and turns them into annotation files and JSON views.
 * Drafts are keyed by company, issue, process instance, workflow state instance and user. Saving
 * and reading first go through getIssue, which checks that the issue belongs to the company and
 * has an active workflow state. Finalizing hands a draft to marsIF and deletes it only once a file
 * name comes back. The list methods build JSON from drafts or signature records, and a broken
 * entry is marked with loadError instead of failing the whole response.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.PdfAnnotationDraft;
import com.fenmetia.tm.data.SignatureRecord;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.PdfAnnotationDraftDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PdfReviewAnnotationIFImpl implements PdfReviewAnnotationIF {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(PdfReviewAnnotationIFImpl.class);

    @Autowired
    private PdfAnnotationDraftDaoIF pdfAnnotationDraftDao;

    @Autowired
    private StateDaoIF stateDao;

    @Autowired
    private MarsIF marsIF;

    /**
     * Saves the draft for the issue's current workflow state. The content is parsed before the
     * issue lookup, so text that is not a JSON array throws a JSONException before any DAO call.
     */
    @Transactional
    @Override
    @TransRetry
    public void saveDraft(Company company, User user, int issueObjKey, String content) {
        // Rejects content that is not a JSON array
        new JSONArray(content);

        // Throws if the issue is unknown, belongs to another company, or has no active process or
        // state.
        Issue issue = getIssue(company, issueObjKey);
        pdfAnnotationDraftDao.saveDraft(
                company.getCompanyKey(),
                issueObjKey,
                issue.getProcessInstanceKey(),
                issue.getWorkflowStateInstanceKey(),
                user.getUserKey(),
                content);
    }

    /**
     * Rewrites a draft for a caller-chosen state instance but cannot create one. The process
     * instance still comes from the issue's current one, and only the state key is taken from the
     * argument.
     */
    @Transactional
    @Override
    @TransRetry
    public void saveDraftForState(Company company, User user, int issueObjKey,
            int stateInstanceKey, String content) {
        // Rejects content that is not a JSON array
        new JSONArray(content);

        Issue issue = getIssue(company, issueObjKey);
        String existingDraft = pdfAnnotationDraftDao.getDraft(
                company.getCompanyKey(),
                issueObjKey,
                issue.getProcessInstanceKey(),
                stateInstanceKey,
                user.getUserKey());
        // Only null counts as missing, so a stored empty string still allows the rewrite.
        if (existingDraft == null) {
            throw new IllegalArgumentException(
                    "no existing draft to rewrite, issue=" + issueObjKey
                            + ", state=" + stateInstanceKey);
        }

        pdfAnnotationDraftDao.saveDraft(
                company.getCompanyKey(),
                issueObjKey,
                issue.getProcessInstanceKey(),
                stateInstanceKey,
                user.getUserKey(),
                content);
    }

    /**
     * Reads the caller's draft for the issue's current state and returns "" when no draft is
     * stored.
     */
    @Override
    public String getDraft(Company company, User user, int issueObjKey) {
        Issue issue = getIssue(company, issueObjKey);
        String content = pdfAnnotationDraftDao.getDraft(
                company.getCompanyKey(),
                issueObjKey,
                issue.getProcessInstanceKey(),
                issue.getWorkflowStateInstanceKey(),
                user.getUserKey());
        return (content == null) ? "" : content;
    }

    /**
     * Uses the process and state keys exactly as the caller passes them, without resolving the
     * issue, so it can target a state that is no longer the issue's current one.
     */
    @Override
    public String finalizeDraftToAnnotationFile(Company company, User user, int issueObjKey,
            int processInstanceKey, int stateInstanceKey) {
        String content = pdfAnnotationDraftDao.getDraft(
                company.getCompanyKey(),
                issueObjKey,
                processInstanceKey,
                stateInstanceKey,
                user.getUserKey());
        // With no draft or an empty one, no file is made, nothing is deleted and "" is returned.
        if (content == null || content.isEmpty()) {
            return "";
        }

        String annotationFileName = marsIF.preprocessAnnotationFile(company, content);
        // The draft is deleted only after a non-empty file name comes back. A null or empty name
        // leaves the draft in place and ends in the IllegalStateException below.
        if (annotationFileName != null && !annotationFileName.isEmpty()) {
            pdfAnnotationDraftDao.deleteDraft(
                    company.getCompanyKey(),
                    issueObjKey,
                    processInstanceKey,
                    stateInstanceKey,
                    user.getUserKey());
            return annotationFileName;
        }

        throw new IllegalStateException("fail to persist pdf annotation file: " + issueObjKey);
    }

    /**
     * Returns every draft in the issue's current process except the caller's own draft for the
     * current state. For example, if user 7 is at state 30 and has drafts at states 30 and 25,
     * only the state-25 draft is kept.
     */
    @Override
    public JSONArray getPeerDrafts(Company company, User user, int issueObjKey) {
        Issue issue = getIssue(company, issueObjKey);
        // Copied into a new list so that removeIf does not change the list the DAO returned.
        List<PdfAnnotationDraft> drafts = new ArrayList<>(pdfAnnotationDraftDao.getDraftsByProcess(
                company.getCompanyKey(),
                issueObjKey,
                issue.getProcessInstanceKey()));
        drafts.removeIf(d -> d.getStateInstanceKey() == issue.getWorkflowStateInstanceKey()
                && d.getUserKey() == user.getUserKey());
        return toDraftJson(company, drafts, issueObjKey);
    }

    /**
     * Like getPeerDrafts but with no user filter, so the caller's own current draft is included.
     */
    @Override
    public JSONArray getProcessDrafts(Company company, int issueObjKey) {
        Issue issue = getIssue(company, issueObjKey);
        final List<PdfAnnotationDraft> drafts = pdfAnnotationDraftDao.getDraftsByProcess(
                company.getCompanyKey(),
                issueObjKey,
                issue.getProcessInstanceKey());
        return toDraftJson(company, drafts, issueObjKey);
    }

    private JSONArray toDraftJson(Company company, final List<PdfAnnotationDraft> drafts, int issueObjKey) {
        JSONArray result = new JSONArray();
        // The executor key set is built once per call and then checked for each draft.
        Set<String> executorKeys = getExecutorKeys(company, issueObjKey);
        for (PdfAnnotationDraft draft : drafts) {
            JSONObject item = new JSONObject();
            item.put("processInstanceKey", draft.getProcessInstanceKey());
            item.put("stateInstanceKey", draft.getStateInstanceKey());
            item.put("stateInstanceName", draft.getStateInstanceName());
            item.put("userKey", draft.getUserKey());
            item.put("userName", draft.getUserName());
            item.put("userId", draft.getUserId());
            // True when a type-1 signature record has the same process, state and user as this
            // draft.
            item.put("executor", executorKeys.contains(
                    executorKey(draft.getProcessInstanceKey(), draft.getStateInstanceKey(), draft.getUserKey())));
            item.put("updatedAt", draft.getUpdatedAt() == null ? "" : draft.getUpdatedAt().toString());
            // A draft whose content does not parse gets an empty annotations array and loadError
            // true, while the other drafts are still returned.
            try {
                item.put("annotations", new JSONArray(draft.getContent()));
            } catch (Exception e) {
                LOGGER.warn("draft annotation content is not a valid JSON array, issueObjKey={}, userKey={}",
                        issueObjKey, draft.getUserKey());
                item.put("annotations", new JSONArray());
                item.put("loadError", true);
            }
            result.put(item);
        }
        return result;
    }

    /**
     * Collects keys from all lists in the signature record map, ignoring the map's keys, and keeps
     * only records with type 1.
     */
    private Set<String> getExecutorKeys(Company company, int issueObjKey) {
        Set<String> result = new HashSet<>();
        Map<?, List<SignatureRecord>> records = stateDao.getSignatureRecords(issueObjKey, company.getCompanyKey());
        for (List<SignatureRecord> list : records.values()) {
            for (SignatureRecord record : list) {
                if (record.getRecordType() == 1) {
                    result.add(executorKey(record.getProcessInstanceKey(),
                            record.getStateInstanceKey(), record.getExecutedByUserKey()));
                }
            }
        }
        return result;
    }

    /**
     * Joins the three keys with colons, so (12, 30, 7) becomes "12:30:7". The separator keeps (1,
     * 23, 4) and (12, 3, 4) from colliding.
     */
    private String executorKey(int processInstanceKey, int stateInstanceKey, int userKey) {
        return processInstanceKey + ":" + stateInstanceKey + ":" + userKey;
    }

    /**
     * Emits one item per signature record that has a non-blank annotation file name. Here the
     * executor flag is read straight from the record's type, with no draft matching.
     */
    @Override
    public JSONArray getAnnotationsForView(Company company, int issueObjKey) {
        JSONArray result = new JSONArray();
        Map<?, List<SignatureRecord>> records = stateDao.getSignatureRecords(issueObjKey, company.getCompanyKey());
        for (List<SignatureRecord> list : records.values()) {
            for (SignatureRecord record : list) {
                String annotationFileName = record.getAnnotationFileName();
                // A name made only of whitespace is treated as no file.
                if (annotationFileName == null || annotationFileName.trim().isEmpty()) {
                    continue;
                }

                JSONObject item = new JSONObject();
                item.put("processInstanceKey", record.getProcessInstanceKey());
                item.put("stateInstanceKey", record.getStateInstanceKey());
                item.put("stateInstanceName", record.getStateInstanceName());
                item.put("executedByUserKey", record.getExecutedByUserKey());
                item.put("executedByUserName", record.getExecutedByUserName());
                item.put("executedByUserId", record.getExecutedByUserId());
                item.put("executedAt", record.getExecutedAt() == null ? "" : record.getExecutedAt().toString());
                item.put("executor", record.getRecordType() == 1);
                String content = null;
                // Tracks whether the read threw, so the empty-content branch does not log a second
                // warning for the same file.
                boolean readFailed = false;
                try {
                    content = marsIF.readAnnotationFile(company, annotationFileName);
                } catch (Exception e) {
                    readFailed = true;
                    LOGGER.warn("fail to read annotation file, issueObjKey={}, file={}",
                            issueObjKey, annotationFileName, e);
                }
                // A read that threw, returned null or returned "" gives empty annotations with
                // loadError true.
                if (content == null || content.isEmpty()) {
                    if (!readFailed) {
                        LOGGER.warn("annotation file is missing or empty, issueObjKey={}, file={}",
                                issueObjKey, annotationFileName);
                    }
                    item.put("annotations", new JSONArray());
                    item.put("loadError", true);
                } else {
                    // Content that was read but does not parse as a JSON array is handled the same
                    // way, with its own warning.
                    try {
                        item.put("annotations", new JSONArray(content));
                    } catch (Exception e) {
                        LOGGER.warn("annotation content is not a valid JSON array, issueObjKey={}, file={}",
                                issueObjKey, annotationFileName);
                        item.put("annotations", new JSONArray());
                        item.put("loadError", true);
                    }
                }
                result.put(item);
            }
        }
        return result;
    }

    /**
     * Loads the issue through marsIF and enforces both company ownership and an active workflow
     * state. The two failures use different exception types.
     */
    private Issue getIssue(Company company, int issueObjKey) {
        Issue issue = marsIF.getIssue(issueObjKey);
        if (issue == null || issue.getCompanyKey() != company.getCompanyKey()) {
            throw new IllegalArgumentException("invalid pdf annotation issue: " + issueObjKey);
        }
        // A process or state key of zero or less is treated as having no active workflow state.
        if (issue.getProcessInstanceKey() <= 0 || issue.getWorkflowStateInstanceKey() <= 0) {
            throw new IllegalStateException("pdf annotation issue has no active workflow state: " + issueObjKey);
        }
        return issue;
    }
}
