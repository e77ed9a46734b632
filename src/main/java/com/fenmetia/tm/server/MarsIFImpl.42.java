/*
 * Applies a list of form edits to existing issues in three passes inside one transaction. It first
 * snapshots every referenced issue, then writes each edited attribute through the DAO. It then
 * rereads each issue to apply a reset or process and memo changes, meeting-discussion logs, finish
 * dates, search indexes and notifications. Finally it schedules event sync and project triggers
 * with matching before and after lists. The snapshot map is shared by all passes: only issues
 * found in it are touched, and its key set is what the method returns.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject {
    static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

    @Autowired
    NotifierIF notifierIF;

    @Autowired
    private EventIF eventIF;

    @Autowired
    private UdaIF udaIF;

    @Autowired
    private MarsDaoIF MarsDao;

    @Autowired
    private IssuePushNotificationIF issuePushNotificationIF;

    /**
     * SneakyThrows lets checked exceptions from the helper and DAO calls leave this method without
     * a throws clause.
     */
    @SneakyThrows
    @Override
    @Transactional
    public Collection<Integer> batchUpdateMarsIssue(final Company company, final User user, final Project proj,
                                                    final List<FormSetting> allFsList,
                                                    final MeetingDiscussion meetingDiscussion,
                                                    boolean isBatch) {
        CtuResourceBundle rb = user.getResourceBundle();
        // Holds each issue as it was before any write. Later passes read the old values from here
        // rather than the database, so the comparisons see the true before-state.
        Map<Integer, Issue> oldIssueMap = new HashMap<>();

        // Obtain the original data of all the issues before update in advance and save it to oldIssueMap.
        if (allFsList == null) {
            // A null list returns the empty key set and nothing else runs, not even event sync or
            // triggers.
            return oldIssueMap.keySet();
        }
        for (FormSetting childFs : allFsList) {
            // A missing issueObjKey defaults to -1, which the check below skips. A row without a
            // key is therefore ignored in every pass.
            int issueObjKey = childFs.getInt("issueObjKey", -1);
            Issue oldIssue = null;
            // Keys that getIssue cannot find are never put in the map, so all later passes skip
            // them too.
            if (issueObjKey >= 0 && (oldIssue = getIssue(issueObjKey)) != null) {
                oldIssueMap.put(issueObjKey, oldIssue);
            }
        }

        //1. the first step is to update all the attributes, not the issue's process or memo.
        MarsModule marsModule = getMarsModule(company);
        // Caches the UDA order list per issue type, so each type is fetched from the module once
        // per call. It is keyed by the snapshot's issue type, not the edited issueTypeKey.
        Map<Integer, List> udaDefs = new HashMap<>();
        for (FormSetting childFs : allFsList) {
            int issueObjKey = childFs.getInt("issueObjKey", -1);
            Issue oldIssue = null;
            if (issueObjKey >= 0 && (oldIssue = oldIssueMap.get(issueObjKey)) != null) {
                // Each field takes the form value when present and otherwise keeps the snapshot
                // value. An untouched field is written back unchanged.
                String summary = childFs.getValue("summary", oldIssue.getSummary());
                String description = childFs.getValue("description", oldIssue.getDescription());
                int issueTypeKey = childFs.getInt("issue_type_key", 0, oldIssue.getIssueTypeKey());
                int ownerKey = childFs.getInt("owner_key", 0, oldIssue.getOwnerKey());
                int managerKey = childFs.getInt("manager_key", 0, oldIssue.getManagerKey());
                int priority = childFs.getInt("priority", 0, oldIssue.getPriority());

                // A null date becomes 0 so it can serve as the default. The call below turns any
                // value not above 0 back into null, so a null plan start stays null.
                long oldPlanStart = (oldIssue.getPlanStart() != null) ? oldIssue.getPlanStart().getTime() : 0;
                long planStart = childFs.getLong("plan_start", 0, oldPlanStart);
                long oldPlanFinish = (oldIssue.getPlanFinish() != null) ? oldIssue.getPlanFinish().getTime() : 0;
                long planFinish = childFs.getLong("plan_finish", 0, oldPlanFinish);
                long oldActualFinish = (oldIssue.getActualFinish() != null) ? oldIssue.getActualFinish().getTime() : 0;
                long actualFinish = childFs.getLong("actual_finish", 0, oldActualFinish);

                int issueStateKey = childFs.getInt("issue_state_key", 0, oldIssue.getIssueStateKey());
                int processKey = childFs.getInt("process_key", 0, oldIssue.getProcessKey());
                String visibility = childFs.getValue("visibility", oldIssue.getVisibility());
                String solution = childFs.getValue("solution", oldIssue.getSolution());
                String knowledges = childFs.getValue("knowledges", oldIssue.getKnowledgeType());
                knowledges = udaIF.makeMultipleSelectionString(knowledges);
                // Form UDA values, when present, replace the whole array; there is no per-slot
                // merge with the old values.
                String[] udaValues = (childFs.getObject("udaValues") == null) ? oldIssue.getUdaValues() : (String[]) childFs.getObject("udaValues");
                // Copies the array so that preprocessUDAData works on a fresh array rather than
                // the one held by the snapshot or the form.
                udaValues = Arrays.copyOf(udaValues, udaValues.length);
                final MarsModule finalMarsModule = marsModule;
                List udas = udaDefs.computeIfAbsent(oldIssue.getIssueTypeKey(), key -> finalMarsModule.getMarsAttributeByIssueTypeKey(key).getMarsUda().getAllUdaOrder(key));
                preprocessUDAData(company, udas, issueObjKey, oldIssue.getRootObjKey(), oldIssue, udaValues);
                MarsDao.updateIssue(issueObjKey, priority, summary, ownerKey, managerKey,
                        (planStart > 0) ? new Timestamp(planStart) : null,
                        (planFinish > 0) ? new Timestamp(planFinish) : null,
                        (actualFinish > 0) ? new Timestamp(actualFinish) : null,
                        issueTypeKey, visibility, knowledges, processKey, issueStateKey,
                        udaValues, description, solution, "");
            }
        }

        //2. the second step is to update all the issue process, memo. obtain the latest issue list.
        List<Issue> oldIssueList = new ArrayList<>();
        // Kept in step with oldIssueList: index i of both lists is the same issue. Event sync and
        // triggers depend on that pairing.
        List<Issue> newIssueList = new ArrayList<>();
        String linkedModLogKeys = (meetingDiscussion != null) ? meetingDiscussion.getIssueModLogKeys() : null;
        for (FormSetting childFs : allFsList) {
            int issueObjKey = childFs.getInt("issueObjKey", -1);
            Issue oldIssue = null;
            if (issueObjKey >= 0 && (oldIssue = oldIssueMap.get(issueObjKey)) != null) {
                // Reread after pass 1, so newIssue already carries the attributes written above.
                Issue newIssue = getIssue(issueObjKey);

                String memo = childFs.getValue("memo");
                String memoPrefix = childFs.getValue("memoPrefix");
                // Only the exact string "1" resets the issue; a missing value defaults to "0" and
                // takes the normal update path.
                String isResetIssue = childFs.getValue("is_reset_issue", "0");
                boolean isMeetingDiscussionMode = meetingDiscussion != null;
                // The reset path never clears this flag, so it always gets the process/state memo.
                // On the normal path updateIssueMemo decides.
                boolean isNeedUpdateMemo = true;
                String[] formUDAValues = (childFs.getObject("udaValues") == null) ? null : (String[]) childFs.getObject("udaValues");
                if (isResetIssue.equals("1")) { //reset this issue.
                    resetIssue(company, user, proj, newIssue);
                    updateIssueNotify(company, user, oldIssue, newIssue, formUDAValues, isMeetingDiscussionMode);
                } else {
                    updateIssueAndNotify(company, user, oldIssue, newIssue, formUDAValues, isMeetingDiscussionMode);
                    isNeedUpdateMemo = updateIssueMemo(company, user, newIssue, childFs, isMeetingDiscussionMode);
                }

                // Reread again because the reset or update calls changed the stored issue. The
                // checks below must compare against the latest state.
                newIssue = getIssue(issueObjKey);

                if (isMeetingDiscussionMode) { //create an issue mod log in resolution page.
                    StringBuilder log = new StringBuilder();
                    if (isIssueStateChanged(oldIssue, newIssue)) {
                        String oldProcess = oldIssue.getStateName();
                        // A state that became empty is logged as a reset label rather than an
                        // old-to-new change.
                        if (isIssueStateEmpty(newIssue)) { //to reset the issue. Issue process is none.
                            LogUtil.addLogMsg(log, rb.getString("wm.label.mars_issue_reset"));
                        } else {
                            String newProcess = newIssue.getStateName();
                            LogUtil.makeChangeLog(log, rb.getString("wm.label.states"), oldProcess, newProcess, rb, true);
                        }
                    }
                    // The log stays empty when the state did not change. In that case no mod log
                    // is created and the meeting discussion is left as it was.
                    if (log.length() > 0) {
                        int companyKey = company.getCompanyKey();
                        int userKey = user.getUserKey();
                        int issueModLogKey = createMarsModLogs(companyKey, userKey, issueObjKey, log);
                        int meetingDiscussionID = meetingDiscussion.getMeetingDiscussionID();
                        String resolution = meetingDiscussion.getResolution();
                        String note = meetingDiscussion.getNote();
                        // Appends with a comma. For example, stored keys "12,15" and a new key 20
                        // give "12,15,20".
                        String modLogKeys = linkedModLogKeys + "," + issueModLogKey;
                        linkedModLogKeys = modLogKeys;
                        // append the new mod log key to the meeting discussion
                        updateMeetingDiscussion(company, meetingDiscussionID, resolution, note, modLogKeys);
                    }
                }

                if (isNeedUpdateMemo) {
                    updateIssueMemoForProcessOrState(company, user, oldIssue, newIssue, memo, memoPrefix);
                }
                LOGGER.info("here to check issue state change : " + isIssueStateChanged(oldIssue, newIssue));
                // The action's actual finish is recalculated only when the state changed between
                // the snapshot and the reread.
                if (isIssueStateChanged(oldIssue, newIssue)) { //issue state changed.
                    Timestamp actionFinish = newIssue.calculateActualFinish();
                    updateActionActualFinish(newIssue, actionFinish);
                }
                // An error code of 1 is cleared in the database after the issue has been
                // processed.
                if (newIssue.getErrorCode() == 1) {
                    MarsDao.resetIssueErrorCode(newIssue.getIssueObjKey());
                }
                createIssueLuceneIndexes(company, newIssue);
                // An email failure is logged and swallowed so the remaining issues still get
                // processed. The push notification below has no such guard.
                try {
                    notifierIF.emailMarsIssueAssignNotification(company, user, proj, issueObjKey, oldIssue.getOwnerKey() != newIssue.getOwnerKey(), oldIssue.getManagerKey() != newIssue.getManagerKey());
                } catch (Exception e) {
                    LOGGER.error("fail to send mars issue assignment notification", e);
                }
                // Receives the module fetched once before pass 1, shared by every issue in the
                // loop.
                issuePushNotificationIF.sendUpdateIssueAssignmentNotification(marsModule, company, oldIssue, newIssue, user);

                // Added only after all per-issue work succeeded, keeping the two lists the same
                // length.
                oldIssueList.add(oldIssue);
                newIssueList.add(newIssue);
            }
        }

        //3. the last step is the event sync and the trigger start.
        eventIF.scheduleIssueEventSync(company, user, oldIssueList, newIssueList.stream().map(Issue::getIssueObjKey).collect(Collectors.toSet()), true);
        // The non-batch path passes only the first pair. It needs at least one processed issue,
        // otherwise get(0) throws IndexOutOfBoundsException.
        if (!isBatch) {
            // not a batch: only the first issue.
            startProjectTriggers(company.getCompanyKey(), user, proj, newIssueList.get(0), oldIssueList.get(0));
        } else {
            startProjectTriggers(company.getCompanyKey(), user, proj, newIssueList, oldIssueList);
        }
        // Returns the keys of issues that were found, including ones whose rows changed nothing.
        return oldIssueMap.keySet();
    }
}
