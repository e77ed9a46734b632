/*
 * Keeps the hour balances on leave-record issues in step with changes to the leave issues in the
 * model, then passes control to the next decorator in the chain. For each leave issue, it loads
 * the record found by the issue's list position and reads can-use and used hours, keyed by holiday
 * type and then record key. It gives back the old issue's hours when the type, the date or the
 * linked record changed. It then deducts or returns the current hours based on the workflow state
 * and writes the balances and collected log lines to the record. Last, it rewrites the
 * leave-to-record relation.
 */
package com.fenmetia.tm.decorator.interrupt_call.leave_manage;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.decorator.interrupt_call.InterruptCallDecorator;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 請假單ISSUE(起單、轉狀態、退簽、刪除) -> 更新假單ISSUE(假別時數)
 */
@Component("updateHoliday")
public class UpdateHoliday extends InterruptCallDecorator{
    private static final Logger _cat = LoggerFactory.getLogger(UpdateHoliday.class);
    /**
     * Filled in by doInterruptCall before updateCanUseHoliday runs, and read throughout
     * updateCanUseHoliday, so that order of calls must be kept.
     */
    private LeaveManageCommon leaveManageCommon;
    /**
     * These four beans are fetched from the application context when the instance is constructed,
     * so that context must already be available at that point.
     */
    private WorkSheetIssueIF workSheetIssueIF = AppUtil.getApplicationContext().getBean(WorkSheetIssueIF.class);
    private MarsIF marsIF = AppUtil.getApplicationContext().getBean(MarsIF.class);
    private TaskFlowIF taskFlowIF = AppUtil.getApplicationContext().getBean(TaskFlowIF.class);
    private ModLogDaoIF modLogDaoIF = AppUtil.getApplicationContext().getBean(ModLogDaoIF.class);

    @Override
    public JSONObject doInterruptCall(final LeaveMangeIssueModel leaveMangeIssueModel, final JSONObject responseJson) {
        try {
            leaveManageCommon = AppUtil.getApplicationContext().getBean(LeaveManageCommon.class);
            this.updateCanUseHoliday(leaveMangeIssueModel);
            // The next decorator's return value is ignored; this method always returns the
            // responseJson object it was given.
            nextInterruptCall.doInterruptCall(leaveMangeIssueModel, responseJson);
        } catch (Exception e) {
            _cat.error("fail to add issue", e);
            responseJson.put("isOK", "N");
            responseJson.put("exception", e.getMessage());
        }
        return responseJson;
    }

    /**
     * Processes the issue data in list order, and each issue's balances and relation are written
     * before the next issue is read. The maps and the record key are rebuilt for each issue, so
     * only logMapByRecordIssue carries state between iterations.
     */
    private void updateCanUseHoliday(final LeaveMangeIssueModel leaveMangeIssueModel) throws Exception {
        // Log lines are keyed by record issue key. A record's list is written and dropped after
        // each leave issue, so later issues on the same record start a new list.
        Map<Integer, List<String>> logMapByRecordIssue = new HashMap<>();
        List<JSONObject> data = leaveMangeIssueModel.getIssueData();
        WorkSheet workSheet = leaveMangeIssueModel.getWorksheet();
        Company company = leaveMangeIssueModel.getCompany();
        // Position in the issue data list, used to look up the leave-record key for the current
        // issue; incremented at the end of each iteration.
        int issueDataListIndex = 0;
        for (JSONObject issueData : data) { //請假單
            // org.json's getInt throws when "issueObjKey" is missing or not numeric;
            // doInterruptCall catches that.
            Issue issue = this.marsIF.getIssue(issueData.getInt("issueObjKey"));
            int workflowStateInstanceKey = issue.getWorkflowStateInstanceKey();
            // Supplies the localized text for the cancel log lines built below.
            CtuResourceBundle rb = leaveMangeIssueModel.getUser().getResourceBundle();
            Issue leaveRecordIssue = null; //假單
            Map<String, String> holidayMap = new HashMap<>(); //假別類型
            Map<String, Map<Integer, Float>> holidayCanUseMap = new HashMap<>(); //假別可用時數
            Map<String, Map<Integer, Float>> holidayUsedMap = new HashMap<>(); //假別已請時數
            // Zero means no record is linked; every later balance write, recalculation and log
            // flush checks that it is above zero.
            int leaveRecordIssueKey = 0;
            // Set only when a positive record key is mapped to this index; it gates the add-back
            // of the old issue's hours further down.
            boolean isNeedBackHoliday = false;
            // A mapped key of zero or less counts as no linked record, so the maps stay empty.
            if (leaveMangeIssueModel.getLeaveRecordIssueKeyMapByIndex().containsKey(issueDataListIndex)
                    && leaveMangeIssueModel.getLeaveRecordIssueKeyMapByIndex().get(issueDataListIndex) > 0) {
                _cat.info("[原請假單為扣時數假別]");
                isNeedBackHoliday = true;
                leaveRecordIssue = this.marsIF.getIssue(leaveMangeIssueModel.getLeaveRecordIssueKeyMapByIndex().get(issueDataListIndex));
                leaveRecordIssueKey = leaveRecordIssue.getIssueObjKey();
                // The maps are keyed first by holiday type and then by record key, which is why
                // every read below is get(type).get(leaveRecordIssueKey).
                holidayMap = this.leaveManageCommon.initHolidayMap(leaveRecordIssue);
                holidayCanUseMap = this.leaveManageCommon.initHolidayCanUseMap(leaveRecordIssueKey, holidayMap);
                holidayUsedMap = this.leaveManageCommon.initHolidayUsedMap(leaveRecordIssueKey, holidayMap);
            }
            _cat.info("can use holiday: {}", holidayCanUseMap);
            _cat.info("used holiday: {}", holidayUsedMap);
            // Balances are recalculated only for a leave-manage worksheet whose issue has a
            // workflow state; otherwise only the finished-old-issue branch further down can run.
            if (workSheet.getWorkSheetBase().isLeaveManageWorkSheet() && workflowStateInstanceKey > 0) {
                if (leaveRecordIssueKey > 0) {
                    // Makes sure the record has a log list, so createLogForLeaveManage and the
                    // flush step find an entry for it.
                    if (!logMapByRecordIssue.containsKey(leaveRecordIssueKey)) {
                        logMapByRecordIssue.put(leaveRecordIssueKey, new ArrayList<>());
                    }
                }
                // 終止狀態，或原單尚無流程狀態時，需要重新計算時數
                boolean isNeedCal = false;
                // An issue in a terminate state always forces the current hours to be applied
                // again.
                if (issue.isTerminateState()) {
                    isNeedCal = true;
                }
                if (leaveMangeIssueModel.getOldIssue() != null
                        && leaveMangeIssueModel.getOldIssue().containsKey(issue.getIssueObjKey())
                        && leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()).getWorkflowStateInstanceKey() == 0) {
                    isNeedCal = true;
                }
                // 更新假別或假單時，先退回原假別時數
                if (leaveMangeIssueModel.getOldIssue() != null && leaveMangeIssueModel.getOldIssue().containsKey(issue.getIssueObjKey())) {
                    // Add-back happens only when this issue's index has a linked record whose
                    // balances were loaded above.
                    if (isNeedBackHoliday) {
                        Issue oldIssue = leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey());
                        boolean changeHoliday = this.leaveManageCommon.isChangeHoliday(oldIssue, issue);
                        // The date-change check comes first; when it holds, the type-change branch
                        // is skipped. Index 0 is read as the holiday type and index 5 as the
                        // hours, as in every other read in this method.
                        if (issueData.has("uda" + 0) && this.leaveManageCommon.isChangeSpecialHolidayDate(oldIssue, issueData)) {
                            String oldIssueHolidayType = this.leaveManageCommon.getHolidayType(oldIssue.getUdaValue(0));
                            float oldIssueLeaveHour = this.leaveManageCommon.verifyHolidayHoursForLeaveManage(oldIssue.getUdaValue(5));
                            // Gives the old hours back to the old type. For example, can-use 40
                            // and used 16 with 8 old hours become 48 and 8.
                            float holidayCanUse = holidayCanUseMap.get(oldIssueHolidayType).get(leaveRecordIssueKey) + oldIssueLeaveHour;
                            float holidayUsed = holidayUsedMap.get(oldIssueHolidayType).get(leaveRecordIssueKey) - oldIssueLeaveHour;
                            holidayCanUseMap.get(oldIssueHolidayType).put(leaveRecordIssueKey, holidayCanUse);
                            holidayUsedMap.get(oldIssueHolidayType).put(leaveRecordIssueKey, holidayUsed);
                            isNeedCal = true;
                        } else if (changeHoliday) {
                            String oldIssueHolidayType = this.leaveManageCommon.getHolidayType(oldIssue.getUdaValue(0));
                            float oldIssueLeaveHour = this.leaveManageCommon.verifyHolidayHoursForLeaveManage(oldIssue.getUdaValue(5));
                            // Only the three tracked types have balances to restore; for any other
                            // old type nothing is given back, but recalculation is still forced.
                            switch (oldIssueHolidayType) {
                                case "sickHoliday":
                                case "specialHoliday":
                                case "personalHoliday":
                                    float holidayCanUse = holidayCanUseMap.get(oldIssueHolidayType).get(leaveRecordIssueKey) + oldIssueLeaveHour;
                                    float holidayUsed = holidayUsedMap.get(oldIssueHolidayType).get(leaveRecordIssueKey) - oldIssueLeaveHour;
                                    holidayCanUseMap.get(oldIssueHolidayType).put(leaveRecordIssueKey, holidayCanUse);
                                    holidayUsedMap.get(oldIssueHolidayType).put(leaveRecordIssueKey, holidayUsed);
                                    break;
                            }
                            isNeedCal = true;
                        }
                        // When a changed record is mapped for this leave issue, the restored
                        // balances are first saved on the original record. Work then switches to
                        // the new record, or, for a mapped key of zero or less, drops to key 0,
                        // which turns off the recalculation and the final write.
                        if (leaveMangeIssueModel.getChangeLeaveRecordIssueKeyMapByLeaveIssueKey().containsKey(oldIssue.getIssueObjKey())) {
                            int changeLeaveRecordIssueKey = leaveMangeIssueModel.getChangeLeaveRecordIssueKeyMapByLeaveIssueKey().get(oldIssue.getIssueObjKey());
                            Map<String, Float> updateHolidayMap = this.leaveManageCommon.getUpdateHolidayMap(leaveRecordIssueKey, holidayCanUseMap, holidayUsedMap);
                            _cat.info("[LM][退假][更新][假別時數]:" + updateHolidayMap);
                            this.workSheetIssueIF.updateCanUseHolidayForLeaveManage(updateHolidayMap,
                                    leaveMangeIssueModel.getCompany().getCompanyKey(), leaveRecordIssueKey);
                            // Kept so the cancel log line goes to the record the hours were given
                            // back to.
                            int originLeaveRecordIssueKey = leaveRecordIssueKey;
                            if (changeLeaveRecordIssueKey > 0) {
                                leaveRecordIssue = this.marsIF.getIssue(changeLeaveRecordIssueKey);
                                leaveRecordIssueKey = leaveRecordIssue.getIssueObjKey();
                            } else {
                                isNeedCal = false;
                                leaveRecordIssueKey = 0;
                            }
                            // A log line is added only when the record actually changed.
                            if (originLeaveRecordIssueKey != leaveRecordIssueKey) {
                                String backHolidayLog = "";
                                switch (this.leaveManageCommon.getHolidayType(leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()).getUdaValue(0))) {
                                    case "sickHoliday":
                                    case "specialHoliday":
                                    case "personalHoliday":
                                        // 去掉假別名稱前後各一個字元
                                        String holidayType = leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()).getUdaValue(0);
                                        // A type value shorter than two characters makes substring
                                        // throw; doInterruptCall catches that exception.
                                        holidayType = holidayType.substring(1, holidayType.length() - 1);
                                        backHolidayLog = "* " + rb.getString("msg.log.leave.manage.cancel") +
                                                holidayType + " " +
                                                leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()).getUdaValue(5) + " " +
                                                rb.getString("msg.log.leave.manage.hour");
                                        break;
                                }
                                // Stays empty when the old type is not one of the three tracked
                                // types, so no log line is written.
                                if (!backHolidayLog.equals("")) {
                                    this.marsIF.createMarsModLogs(leaveMangeIssueModel.getCompany().getCompanyKey(),
                                            leaveMangeIssueModel.getUser().getUserKey(),
                                            originLeaveRecordIssueKey,
                                            backHolidayLog);
                                }
                            }
                            // Reloads the balances from the new record, so the deduction below
                            // applies to its stored hours and not to the original record's hours.
                            if (leaveRecordIssueKey > 0) {
                                holidayMap = this.leaveManageCommon.initHolidayMap(leaveRecordIssue);
                                holidayCanUseMap = this.leaveManageCommon.initHolidayCanUseMap(leaveRecordIssueKey, holidayMap);
                                holidayUsedMap = this.leaveManageCommon.initHolidayUsedMap(leaveRecordIssueKey, holidayMap);
                                if (!logMapByRecordIssue.containsKey(leaveRecordIssueKey)) {
                                    logMapByRecordIssue.put(leaveRecordIssueKey, new ArrayList<String>());
                                }
                            }
                        }
                    }
                } else if (leaveMangeIssueModel.getOldIssue() == null && leaveRecordIssueKey > 0) {
                    // When no old-issue map is present, the issue is being created, so its hours
                    // are applied whenever a record is linked.
                    isNeedCal = true;
                }
                // Applies the current issue's hours to its current type on the record chosen
                // above.
                if (isNeedCal && leaveRecordIssueKey > 0) {
                    // The state instance supplies the rejected flag and is passed to the log
                    // builder.
                    StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), workflowStateInstanceKey);
                    switch (this.leaveManageCommon.getHolidayType(issue.getUdaValue(0))) {
                        case "sickHoliday":
                        case "specialHoliday":
                        case "personalHoliday":
                            float newHolidayCanUse = holidayCanUseMap.get(this.leaveManageCommon.getHolidayType(issue.getUdaValue(0))).get(leaveRecordIssueKey);
                            float newHolidayUsed = holidayUsedMap.get(this.leaveManageCommon.getHolidayType(issue.getUdaValue(0))).get(leaveRecordIssueKey);
                            // In a rejected state, hours are returned only if the old issue
                            // already had a workflow state, since that is when they had been
                            // deducted. Otherwise the balances are written back unchanged.
                            if (stateInstance.getIsRejectedStateFlag().equals("Y")) {
                                if (leaveMangeIssueModel.getOldIssue() != null && leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()).getWorkflowStateInstanceKey() != 0) {
                                    //退簽或取消時加假
                                    newHolidayCanUse = holidayCanUseMap.get(this.leaveManageCommon.getHolidayType(issue.getUdaValue(0))).get(leaveRecordIssueKey) + this.leaveManageCommon.verifyHolidayHoursForLeaveManage(issue.getUdaValue(5));
                                    newHolidayUsed = holidayUsedMap.get(this.leaveManageCommon.getHolidayType(issue.getUdaValue(0))).get(leaveRecordIssueKey) - this.leaveManageCommon.verifyHolidayHoursForLeaveManage(issue.getUdaValue(5));
                                }
                            } else if (leaveMangeIssueModel.getOldIssue() != null && leaveMangeIssueModel.getOldIssue().containsKey(issue.getIssueObjKey()) && leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()).getWorkflowStateInstanceKey() > 0 && !isNeedCal) {
                                //不加假
                            } else {
                                // In the remaining case the current hours are deducted. For
                                // example, can-use 40 and used 16 with 8 hours become 32 and 24.
                                newHolidayCanUse = holidayCanUseMap.get(this.leaveManageCommon.getHolidayType(issue.getUdaValue(0))).get(leaveRecordIssueKey) - this.leaveManageCommon.verifyHolidayHoursForLeaveManage(issue.getUdaValue(5));
                                newHolidayUsed = holidayUsedMap.get(this.leaveManageCommon.getHolidayType(issue.getUdaValue(0))).get(leaveRecordIssueKey) + this.leaveManageCommon.verifyHolidayHoursForLeaveManage(issue.getUdaValue(5));
                            }
                            // Saves the computed values back into the maps, which are persisted in
                            // the write step at the end of the iteration.
                            holidayCanUseMap.get(this.leaveManageCommon.getHolidayType(issue.getUdaValue(0))).put(leaveRecordIssueKey, newHolidayCanUse);
                            holidayUsedMap.get(this.leaveManageCommon.getHolidayType(issue.getUdaValue(0))).put(leaveRecordIssueKey, newHolidayUsed);
                            break;
                    }
                    // Logs all three tracked balances after this change.
                    _cat.info("[計算本次異動後的假別時數]");
                    _cat.info("[可用特休時數]:" + holidayCanUseMap.get("specialHoliday").get(leaveRecordIssueKey));
                    _cat.info("[已請特休時數]:" + holidayUsedMap.get("specialHoliday").get(leaveRecordIssueKey));
                    _cat.info("[可用病假時數]:" + holidayCanUseMap.get("sickHoliday").get(leaveRecordIssueKey));
                    _cat.info("[已請病假時數]:" + holidayUsedMap.get("sickHoliday").get(leaveRecordIssueKey));
                    _cat.info("[可用事假時數]:" + holidayCanUseMap.get("personalHoliday").get(leaveRecordIssueKey));
                    _cat.info("[已請事假時數]:" + holidayUsedMap.get("personalHoliday").get(leaveRecordIssueKey));
                    List<String> holidayLog;
                    // With no old-issue map, the issue counts as newly created, and null is passed
                    // as its old version.
                    if (leaveMangeIssueModel.getOldIssue() == null) { //create
                        holidayLog = this.leaveManageCommon.createLogForLeaveManage(logMapByRecordIssue.get(leaveRecordIssueKey), null,
                                issue,
                                leaveMangeIssueModel.getUser().getResourceBundle(), stateInstance, leaveMangeIssueModel.getChangeLeaveRecordIssueKeyMapByLeaveIssueKey());
                    } else {
                        holidayLog = this.leaveManageCommon.createLogForLeaveManage(logMapByRecordIssue.get(leaveRecordIssueKey), leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()),
                                issue,
                                leaveMangeIssueModel.getUser().getResourceBundle(), stateInstance, leaveMangeIssueModel.getChangeLeaveRecordIssueKeyMapByLeaveIssueKey());
                    }
                    // The returned list replaces the record's entry and is flushed to the record
                    // at the end of this iteration.
                    logMapByRecordIssue.put(leaveRecordIssueKey, holidayLog);
                }
            } else if (leaveMangeIssueModel.getOldIssue() != null
                    && leaveMangeIssueModel.getOldIssue().containsKey(issue.getIssueObjKey())
                    && leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()).isFinishState() && workSheet.getWorkSheetBase().isLeaveManageWorkSheet()) {
                // Reached when the main branch did not run, such as when the issue has no workflow
                // state, but the old issue was in a finished state. The old type's hours are given
                // back to the record.
                if (!logMapByRecordIssue.containsKey(leaveRecordIssueKey)) {
                    logMapByRecordIssue.put(leaveRecordIssueKey, new ArrayList<String>());
                }
                // The list is keyed by leaveRecordIssueKey, which here is the index-mapped record
                // when one is linked, or 0 when none is linked.
                List<String> masterLog = logMapByRecordIssue.get(leaveRecordIssueKey);
                //異動假別的加
                Issue oldIssue = leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey());
                String oldIssueHolidayType = this.leaveManageCommon.getHolidayType(oldIssue.getUdaValue(0));
                float oldIssueLeaveHour = this.leaveManageCommon.verifyHolidayHoursForLeaveManage(oldIssue.getUdaValue(5));
                switch (oldIssueHolidayType) {
                    case "sickHoliday":
                    case "specialHoliday":
                    case "personalHoliday":
                        // For example, can-use 32 and used 24 with 8 old hours become 40 and 16.
                        float holidayCanUse = holidayCanUseMap.get(oldIssueHolidayType).get(leaveRecordIssueKey) + oldIssueLeaveHour;
                        float holidayUsed = holidayUsedMap.get(oldIssueHolidayType).get(leaveRecordIssueKey) - oldIssueLeaveHour;
                        holidayCanUseMap.get(oldIssueHolidayType).put(leaveRecordIssueKey, holidayCanUse);
                        holidayUsedMap.get(oldIssueHolidayType).put(leaveRecordIssueKey, holidayUsed);
                        break;
                }
                // Logs the balances after the hours are given back.
                _cat.info("[退假假別異動]");
                _cat.info("[可用特休時數]:" + holidayCanUseMap.get("specialHoliday").get(leaveRecordIssueKey));
                _cat.info("[已請特休時數]:" + holidayUsedMap.get("specialHoliday").get(leaveRecordIssueKey));
                _cat.info("[可用病假時數]:" + holidayCanUseMap.get("sickHoliday").get(leaveRecordIssueKey));
                _cat.info("[已請病假時數]:" + holidayUsedMap.get("sickHoliday").get(leaveRecordIssueKey));
                _cat.info("[可用事假時數]:" + holidayCanUseMap.get("personalHoliday").get(leaveRecordIssueKey));
                _cat.info("[已請事假時數時數]:" + holidayUsedMap.get("personalHoliday").get(leaveRecordIssueKey));
                switch (this.leaveManageCommon.getHolidayType(leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()).getUdaValue(0))) {
                    case "sickHoliday":
                    case "specialHoliday":
                    case "personalHoliday":
                        // 去掉假別名稱前後各一個字元
                        String holidayType = leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()).getUdaValue(0);
                        holidayType = holidayType.substring(1, holidayType.length() - 1);
                        String logMsg = "* " + rb.getString("msg.log.leave.manage.cancel") +
                                holidayType + " " +
                                leaveMangeIssueModel.getOldIssue().get(issue.getIssueObjKey()).getUdaValue(5) + " " +
                                rb.getString("msg.log.leave.manage.hour");
                        // Appended to the record's list, which is written by the flush step below
                        // only when the record key is positive.
                        masterLog.add(logMsg);
                        logMapByRecordIssue.put(leaveRecordIssueKey, masterLog);
                        break;
                }
            }
            // Persists the balances for the current record. The restored balances of a record that
            // was switched away from were already saved above.
            if (leaveRecordIssueKey > 0) {
                Map<String, Float> updateHolidayMap = this.leaveManageCommon.getUpdateHolidayMap(leaveRecordIssueKey, holidayCanUseMap, holidayUsedMap);
                _cat.info("[更新假別]:" + updateHolidayMap);
                this.workSheetIssueIF.updateCanUseHolidayForLeaveManage(updateHolidayMap,
                        leaveMangeIssueModel.getCompany().getCompanyKey(), leaveRecordIssueKey);
                if (logMapByRecordIssue.containsKey(leaveRecordIssueKey)) {
                    for (String log : logMapByRecordIssue.get(leaveRecordIssueKey)) {
                        // Empty lines are skipped, so a log builder that returns blank lines adds
                        // nothing to the record.
                        if (log.length() > 0) {
                            this.marsIF.createMarsModLogs(leaveMangeIssueModel.getCompany().getCompanyKey(),
                                    leaveMangeIssueModel.getUser().getUserKey(),
                                    leaveRecordIssueKey,
                                    log);
                        }
                    }
                    // Removing the entry ensures the next leave issue on this record does not
                    // write these lines a second time.
                    logMapByRecordIssue.remove(leaveRecordIssueKey);
                }
            }
            //刪除
            if (this.workSheetIssueIF.getLeaveRecordIssueKeyByLeaveIssue(issue.getIssueObjKey()) > 0) {
                // Any existing relation for this leave issue is removed first, so the insert below
                // leaves at most one record linked to it.
                this.workSheetIssueIF.deleteLeaveRecordRelation(issue.getIssueObjKey());
            }
            //新增或更新
            if (leaveMangeIssueModel.getChangeLeaveRecordIssueKeyMapByLeaveIssueKey().containsKey(issue.getIssueObjKey())) {
                // A changed-record mapping takes priority over the index mapping; when it maps to
                // zero or less, the issue stays unlinked after the delete above.
                if (leaveMangeIssueModel.getChangeLeaveRecordIssueKeyMapByLeaveIssueKey().get(issue.getIssueObjKey()) > 0) {
                    this.workSheetIssueIF.insertLeaveRecordRelation(issue.getIssueObjKey(), leaveMangeIssueModel.getChangeLeaveRecordIssueKeyMapByLeaveIssueKey().get(issue.getIssueObjKey()));
                }
            } else if (leaveMangeIssueModel.getLeaveRecordIssueKeyMapByIndex().containsKey(issueDataListIndex)
                    && leaveMangeIssueModel.getLeaveRecordIssueKeyMapByIndex().get(issueDataListIndex) > 0) {
                // Used only when there is no changed-record mapping and this index has a positive
                // record key.
                this.workSheetIssueIF.insertLeaveRecordRelation(issue.getIssueObjKey(), leaveMangeIssueModel.getLeaveRecordIssueKeyMapByIndex().get(issueDataListIndex));
            }
            // Must stay at the end of the loop body so the index matches the position of the next
            // issue in the data list.
            issueDataListIndex++;
        }
    }
}
