/*
 * Validates a batch of leave requests as one step of a chained interrupt-call pipeline, and passes
 * the model on to the next step only when every entry passes. For each submitted entry it works
 * out whether the leave is new, an existing request in approval, or an edit. It then picks the
 * leave-record issue that holds the employee's balance and checks year span, repeated type,
 * settlement date, remaining hours and job agent. Failing checks append localized messages to the
 * shared errMsg list, write that list into the response JSON under msg, and may raise isStopCheck
 * so the loop skips the rest of the entry. After the loop, any message aborts the chain with isOK
 * set to N; otherwise an index-to-record map is stored on the model and the next decorator is
 * called.
 */
package com.fenmetia.tm.decorator.interrupt_call.leave_manage;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.decorator.interrupt_call.InterruptCallDecorator;
import com.fenmetia.tm.decorator.interrupt_call.InterruptCallIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the per-call fields returnJson, errMsg
 * and isStopCheck belong to that instance; within one instance they are reset or reassigned at the
 * start of doInterruptCall.
 */
@Component("checkLeaveDay")
@Scope("prototype")
public class CheckLeaveDay extends InterruptCallDecorator {

    private final static Logger _cat = LoggerFactory.getLogger(CheckLeaveDay.class);
    /**
     * Fetched from the application context at the start of every doInterruptCall, so helper
     * methods called before that would see null; it supplies the uda field indexes, the holiday
     * type mapping and the balance maps used throughout.
     */
    private LeaveManageCommon leaveManageCommon;

    /**
     * Stores the step that doInterruptCall hands the model to once all entries pass; it must be
     * set before doInterruptCall reaches its success path.
     */
    @Override
    public void setNextInterruptCall(InterruptCallIF interruptCallIF) {
        this.nextInterruptCall = interruptCallIF;
    }

    /**
     * These service handles are resolved once, when the class is initialized, from the static
     * application context, so the context must already be available at that moment; all instances
     * share them.
     */
    private final static MarsIF marsIF = (MarsIF) AppUtil.getApplicationContext().getBean(MarsIF.class);
    private final static WorkSheetIssueIF workSheetIssueIF = (WorkSheetIssueIF) AppUtil.getApplicationContext().getBean(WorkSheetIssueIF.class);
    private final static MasterDataIF masterDataIF = (MasterDataIF) AppUtil.getApplicationContext().getBean(MasterDataIF.class);
    private final static UserIF userIF = (UserIF) AppUtil.getApplicationContext().getBean(UserIF.class);
    /**
     * Points at the caller's response object for the current call; every check that fails writes
     * the message list into it under msg.
     */
    private JSONObject returnJson;
    /**
     * Collects localized error messages across all entries of one call; cleared at the start of
     * doInterruptCall and tested after the loop to decide whether to abort.
     */
    private List<String> errMsg = new ArrayList<>();
    /**
     * Raised by checks that make the rest of the current entry meaningless; the loop resets it per
     * entry and uses continue when it is set.
     */
    private boolean isStopCheck = false;


    /**
     * Runs the checks entry by entry over the model's issue data. The branch taken sets leaveType,
     * leaveHours, whether hour checks run (isNeedCheck) and whether the settlement date is
     * checked, and may fill leaveRecordIssue. Entry keys are built as uda plus a field index, so a
     * present key means the client sent that field. Any exception, including a JSONException from
     * a missing required key, lands in the catch block and becomes an isOK N response instead of
     * propagating.
     */
    @Override
    public JSONObject doInterruptCall(LeaveMangeIssueModel leaveMangeIssueModel, JSONObject responseJson) {
        try {
            _cat.info("[LM][checkLeaveDay][start]");
            // Messages are localized with the requesting user's bundle.
            CtuResourceBundle rb = leaveMangeIssueModel.getUser().getResourceBundle();
            leaveManageCommon = (LeaveManageCommon) AppUtil.getApplicationContext().getBean(LeaveManageCommon.class);
            List<JSONObject> checkIssueDataList = leaveMangeIssueModel.getIssueData();
            // oldIssue and the change map accumulate over entries and are set on the model again
            // each time they change; the change map sends a leave issue key to its new record key,
            // or to 0 when the new type needs no record.
            Map<Integer, Issue> oldIssue = new HashMap<>();
            Map<Integer, Integer> leaveRecordIssueKeyMapByIndex = new HashMap<>();
            Map<Integer, Integer> changeLeaveRecordIssueKeyMapByLeaveIssueKey = new HashMap<>();
            // Helpers write into returnJson, so this ties them to the caller's response object.
            returnJson = responseJson;
            // Clears messages left from an earlier call on this instance.
            errMsg.clear();
            int issueDataListIndex = 0;
            for (JSONObject entry : checkIssueDataList) {
                _cat.info("[LM][data]:" + entry);
                // The stop flag is reset for each entry and the message list collects messages of
                // all entries; every check below appends to or sets these shared fields.
                int errMsgCountBeforeEntry = errMsg.size();
                // Per-entry defaults: hour checks on, settlement check on, not add mode; the
                // branches below switch these off as needed.
                boolean isNeedCheck = true;
                isStopCheck = false;
                String leaveType = "";
                float leaveHours = 0f;
                boolean isAddMode = false;
                boolean checkSettlementDate = true;
                Issue leaveRecordIssue = null; //假別登錄
                Issue originLeaveIssue = null; //假單issue
                boolean isNewIssueNeedCalculateHoliday = false; //新請假單是否為扣時數假別
                // A missing or zero issueObjKey means a new leave request; a positive one refers
                // to a stored leave issue, which is loaded next.
                int issueObjKey = 0;
                if (entry.has("issueObjKey")) {
                    issueObjKey = entry.getInt("issueObjKey");
                }

                if (issueObjKey > 0) {
                    originLeaveIssue = marsIF.getIssue(entry.getInt("issueObjKey")); //原假單
                }

                // Only an entry that carries the type field can decide whether the new type
                // deducts hours; otherwise the flag stays false.
                if (entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX)) {
                    isNewIssueNeedCalculateHoliday = leaveManageCommon.isHolidayNeedCal(leaveManageCommon.getHolidayType(entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX))); //新Issue假別是否需計算
                }

                /* 執行流程：未帶假別欄位的既有假單 */
                if (issueObjKey > 0 && !entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX)) {
                    // The stored leave is recorded in oldIssue for later steps; the sub-path
                    // depends on whether the stored issue has an active workflow state.
                    _cat.info("[LM][執行流程]");
                    oldIssue.put(originLeaveIssue.getIssueObjKey(), originLeaveIssue);
                    leaveMangeIssueModel.setOldIssue(oldIssue);
                    // A positive workflow state key sends the entry down the approval path, where
                    // hour checks are skipped and only the linked record's settlement date may be
                    // checked.
                    if (originLeaveIssue.getWorkflowStateInstanceKey() > 0) {//簽核中
                        _cat.info("[LM][簽核中]");
                        isNeedCheck = false;
                        // Passing false looks the record up through the stored relation and may
                        // rebuild that relation, as getLeaveRecordIssue does.
                        leaveRecordIssue = getLeaveRecordIssue(false, entry, leaveMangeIssueModel);
                        if (entry.has("workflowStateInstanceKey") && entry.getInt("workflowStateInstanceKey") < 0) {
                            _cat.info("[LM][非正常簽核狀態]");
                            //非正常簽核狀態，不做假別登錄相關檢查
                        } else {
                            if (leaveRecordIssue != null) {
                                int originLeaveRecordIssueKey = leaveRecordIssue.getIssueObjKey();
                                // Passing true makes a past settlement date on the record's
                                // special-leave year stop the entry.
                                checkOriginLeaveRecordIssueOverSettlementDate(marsIF.getIssue(originLeaveRecordIssueKey), rb, leaveMangeIssueModel.getCompany(), leaveMangeIssueModel.getWorksheet().getWorkSheetObjKey(), true, originLeaveIssue.getUdaValue(0));
                            }
                        }
                    } else {
                        _cat.info("[LM][執行流程][沒有狀態key]");
                        // Without a workflow state the link between this leave issue and its
                        // record is dropped first, so a later getLeaveRecordIssue call finds no
                        // key and searches again.
                        if (workSheetIssueIF.getLeaveRecordIssueKeyByLeaveIssue(originLeaveIssue.getIssueObjKey()) > 0) {
                            workSheetIssueIF.deleteLeaveRecordRelation(originLeaveIssue.getIssueObjKey());
                        }
                        // The stored issue's type and hours become the baseline for later checks;
                        // parseFloat throws on a blank or non-numeric hours value, which ends the
                        // call through the catch block.
                        leaveType = originLeaveIssue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX);
                        leaveHours = Float.parseFloat(originLeaveIssue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX));
                        //編輯，沒有審核完成，原issue資料作為檢查
                        if (entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX) && entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX)) {
                            if (isChangeHoliday(leaveType, entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX), leaveHours, leaveManageCommon.verifyHolidayHoursForLeaveManage(entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX)))) {
                                leaveType = entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX);
                                leaveHours = leaveManageCommon.verifyHolidayHoursForLeaveManage(entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX));
                            }
                        }
                    }
                } else {
                    // Reached by new entries and by edits that resend the type field.
                    _cat.info("[LM][新增][編輯][重設流程]");
                    if (issueObjKey == 0) {
                        _cat.info("[LM][新增]");
                        // New requests look their record up from the entry data and never check
                        // the settlement date.
                        isAddMode = true;
                        checkSettlementDate = false;
                    } else if (issueObjKey > 0) {
                        _cat.info("[LM][編輯][重設流程]");
                        // A finished request being edited is checked against its special-leave
                        // settlement date first; that check adds a message without stopping, so
                        // the size comparison below is what skips the entry.
                        if (originLeaveIssue.isFinishState()) {
                            _cat.info("[LM][重設流程]"); //已簽核完成
                            checkSettlementDate(originLeaveIssue, entry, rb);
                        }
                        if (errMsg.size() > errMsgCountBeforeEntry) {
                            continue;
                        }
                        // Key of the record currently linked to this leave issue, compared below
                        // with the record the new data resolves to.
                        int originLeaveRecordIssueKey = workSheetIssueIF.getLeaveRecordIssueKeyByLeaveIssue(issueObjKey);//原假別登錄key
                        boolean isChangeSpecialHoliday = leaveManageCommon.isChangeSpecialHolidayDate(originLeaveIssue, entry);//是否有異動特休假年度
                        _cat.info("[LM][是否有異動特休請假年度]:" + isChangeSpecialHoliday);
                        boolean isNotSpHToSpH = leaveManageCommon.isChangeSpecialHolidayFromNotSpecialHoliday(originLeaveIssue, entry);//是否非特休轉特休
                        _cat.info("[LM][是否非特休轉特休]:" + isNotSpHToSpH);
                        boolean isChangeHoliday = leaveManageCommon.isChangeHoliday(originLeaveIssue, entry);
                        _cat.info("[LM][是否有變假別/時數]:" + isChangeHoliday);

                        // Moving a non-special request to special leave turns off the later
                        // settlement check.
                        if (isNotSpHToSpH) {
                            checkSettlementDate = false;
                        }

                        if (isChangeSpecialHoliday || isNotSpHToSpH || isChangeHoliday) {
                            /**
                             * 在有扣假別/時數下
                             * 1.有異動特休假年度
                             * 2.非特休轉特休
                             * 3.假別時數有變
                             */
                            _cat.info("[LM][有異動假別]");
                            // The original record's settlement date is checked against the stored
                            // request's type, and only when the lookup returns an issue; a past
                            // date stops the entry.
                            Issue originLeaveRecordIssue = marsIF.getIssue(workSheetIssueIF.getLeaveRecordIssueKeyByLeaveIssue(issueObjKey));
                            if (originLeaveRecordIssue!= null) {
                                /* 檢查原假別登錄結算日 */
                                checkOriginLeaveRecordIssueOverSettlementDate(originLeaveRecordIssue, rb, leaveMangeIssueModel.getCompany(), leaveMangeIssueModel.getWorksheet().getWorkSheetObjKey(), true, originLeaveIssue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX));
                            }
                            if (isStopCheck) {
                                continue;
                            }

                            _cat.info("[是否扣時數假別]:" + isNewIssueNeedCalculateHoliday);
                            if (isNewIssueNeedCalculateHoliday) {//新假單為 扣時數假別，重新計算(扣)(加)
                                _cat.info("[新請假單為 扣時數假別]");
                                _cat.info("[LM][檢查1]");
                                // The new dates must not span two calendar years for sick and
                                // personal leave.
                                checkHolidayOverYearBetweenHoliday(entry, errMsg, rb);
                                if (isStopCheck) {
                                    _cat.info("[LM][事病假的起迄日期間有跨越現實的年度]");
                                    continue;
                                }
                                // Resolves the record that the edited data now belongs to.
                                leaveRecordIssue = leaveManageCommon.getLeaveRecordIssue(leaveMangeIssueModel.getWorksheet(), leaveMangeIssueModel.getCompany().getCompanyKey(), entry, true);
                                //新假別登錄檢查
                                leaveRecordIssueCheck(leaveRecordIssue, rb, originLeaveIssue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX));
                                if (isStopCheck || leaveRecordIssue == null) {
                                    _cat.info("[LM][找不到][假別登錄]");
                                    continue;
                                }
                                // When the edit moves the request to a different record, the hour
                                // checks are forced on and the change is published on the model.
                                if (originLeaveRecordIssueKey != leaveRecordIssue.getIssueObjKey()) {
                                    _cat.info("[LM][假別登錄改變]");
                                    isNeedCheck = true;
                                    changeLeaveRecordIssueKeyMapByLeaveIssueKey.put(originLeaveIssue.getIssueObjKey(), leaveRecordIssue.getIssueObjKey());
                                    leaveMangeIssueModel.setChangeLeaveRecordIssueKeyMapByLeaveIssueKey(changeLeaveRecordIssueKeyMapByLeaveIssueKey);
                                }
                            } else {//非扣時數假別，不需計算時數，僅留下原有假別登錄
                                _cat.info("[LM][新假別為 非扣時數假別]");
                                // A type that deducts no hours keeps the old record for the index
                                // map but maps the leave issue to 0 in the change map, and the
                                // hour checks are skipped.
                                isNeedCheck = false;
                                leaveRecordIssue = marsIF.getIssue(originLeaveRecordIssueKey);
                                changeLeaveRecordIssueKeyMapByLeaveIssueKey.put(originLeaveIssue.getIssueObjKey(), 0);
                                leaveMangeIssueModel.setChangeLeaveRecordIssueKeyMapByLeaveIssueKey(changeLeaveRecordIssueKeyMapByLeaveIssueKey);
                            }
                        }
                    }
                    // Edits reach this line only with the type field present; an entry without a
                    // positive key that lacks the field makes getString throw, ending the call
                    // through the catch block.
                    leaveType = entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX);
                }

                _cat.info("[LM][檢查3]");
                // Runs on every path with the type chosen above; on the approval path leaveType is
                // still the empty default.
                checkHolidayTypeRepeat(leaveType, rb);
                if (isStopCheck) {
                    continue;
                }

                // A submitted type that deducts no hours needs no balance, year or agent checks;
                // entries without the type field keep isNeedCheck as their branch set it.
                if (isNeedCheck && entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX) && !isNewIssueNeedCalculateHoliday) {
                    _cat.info("[LM][新增的請假單假別為非扣數時假別]");
                    isNeedCheck = false;
                }

                _cat.info("[LM][進行各項驗證]:" + isNeedCheck);
                if (isNeedCheck) {
                    _cat.info("[LM][檢查1]");
                    // The year-span check for entries that did not pass through the edit path's
                    // own check.
                    checkHolidayOverYearBetweenHoliday(entry, errMsg, rb);
                    if (isStopCheck) {
                        continue;
                    }
                    // New entries look the record up from their data; edits use the stored link
                    // and rebuild it when absent.
                    leaveRecordIssue = getLeaveRecordIssue(isAddMode, entry, leaveMangeIssueModel);
                    _cat.info("[LM][檢查2]");
                    // A missing record adds a type-specific message and stops the entry.
                    leaveRecordIssueCheck(leaveRecordIssue, rb, leaveType);
                    if (isStopCheck  || leaveRecordIssue == null) {
                        _cat.info("[LM][找不到][假別登錄]");
                        continue;
                    }
                    // Only edits reach this with checkSettlementDate still true; a settlement
                    // failure here adds a message but does not stop the following checks.
                    if (checkSettlementDate) {
                        _cat.info("[LM][檢查4]");
                        checkSettlementDate(originLeaveIssue, entry, rb);
                    }
                    int leaveRecordIssueKey = leaveRecordIssue.getIssueObjKey();
                    // Builds the balance maps from the record: holidayMap feeds both, and each
                    // result is keyed by holiday type and then by record key, which
                    // checkHolidayHourAmount reads and adjusts.
                    Map<String, String> holidayMap = leaveManageCommon.initHolidayMap(leaveRecordIssue);
                    Map<String, Map<Integer, Float>> holidayCanUseMap = leaveManageCommon.initHolidayCanUseMap(leaveRecordIssueKey, holidayMap);
                    Map<String, Map<Integer, Float>> holidayUsedMap = leaveManageCommon.initHolidayUsedMap(leaveRecordIssueKey, holidayMap);
                    _cat.info("[LM][檢查5]");
                    checkHolidayHourAmount(entry, leaveMangeIssueModel, leaveRecordIssue, holidayUsedMap, holidayCanUseMap, leaveRecordIssueKey, rb, leaveType, leaveHours);
                    // Agent checks run only when the agent field is non-empty; the owner of the
                    // worksheet master data under the entry's parent must not be the agent.
                    if (entry.has("uda" + leaveManageCommon.UDA_JOB_AGENT_INDEX) && entry.get("uda" + leaveManageCommon.UDA_JOB_AGENT_INDEX).toString().length() > 0) {
                        _cat.info("[LM][檢查6]");
                        // The parent comes from the entry, else from the stored issue; a new entry
                        // without parentObjKey uses 0.
                        int parentObjKey = 0;
                        if (entry.has("parentObjKey")) {
                            parentObjKey = entry.getInt("parentObjKey");
                        } else if (issueObjKey > 0) {
                            parentObjKey = marsIF.getIssue(issueObjKey).getParentObjKey();
                        }
                        int masterOwnKey = masterDataIF.loadWorkSheetMasterData(leaveMangeIssueModel.getCompany().getCompanyKey(), leaveMangeIssueModel.getWorksheet().getWorkSheetObjKey(), parentObjKey).getMasterDataOwnerKey();
                        checkJobAgentIsMasterOwner(entry, masterOwnKey, rb, leaveMangeIssueModel.getCompany().getCompanyKey());
                        checkJobAgentIsAbsent(entry, rb, leaveMangeIssueModel.getCompany().getCompanyKey());
                    }
                }
                // Each entry that reaches this point gets a slot keyed by its index, holding 0
                // when no record was resolved.
                if (leaveRecordIssue != null) {
                    leaveRecordIssueKeyMapByIndex.put(issueDataListIndex, leaveRecordIssue.getIssueObjKey());
                } else {
                    leaveRecordIssueKeyMapByIndex.put(issueDataListIndex, 0);
                }
                issueDataListIndex++;
            }
            _cat.info("[LM][errMsg]:" + errMsg);
            // Any message from any entry fails the whole batch; the thrown exception is handled by
            // the catch below, so the caller sees msg plus isOK N.
            if (errMsg.size() > 0) {
                returnJson.put("msg", errMsg);
                throw new Exception("fail to execute the holiday");
            }
            // The next step runs only on a clean batch, and its response replaces returnJson.
            leaveMangeIssueModel.setLeaveRecordIssueKeyMapByIndex(leaveRecordIssueKeyMapByIndex);
            returnJson = nextInterruptCall.doInterruptCall(leaveMangeIssueModel, returnJson);
            return returnJson;
        } catch (Exception e) {
            _cat.error("fail to add issue", e);
            returnJson.put("isOK", "N");
            returnJson.put("exception", e.getMessage());
            return returnJson;
        }
    }

    /**
     * Adds a message only for special, sick or personal leave, choosing the by-year or
     * by-settlement text; a missing record still stops the entry even when its type adds no
     * message.
     */
    private void leaveRecordIssueCheck(@Nullable Issue leaveRecordIssue, CtuResourceBundle rb, String leaveTypeUdaValue) {
        if (leaveRecordIssue == null) {
            _cat.info("[LM][無假別登錄issue][假別]:" + leaveTypeUdaValue);
            switch (leaveManageCommon.getHolidayType(leaveTypeUdaValue)) {
                case "specialHoliday":
                    errMsg.add(rb.getString("msg.error.leaveRecord.issue.null.byYear"));
                    break;
                case "sickHoliday":
                case "personalHoliday":
                    errMsg.add(rb.getString("msg.error.leaveRecord.issue.null.bySettlement"));
                    break;
            }
            returnJson.put("msg", errMsg);
            isStopCheck = true;
        }
    }

    /**
     * Compares the mapped holiday type with REPEAT_HOLIDAY_TYPE from LeaveManageCommon; a match
     * fails and stops the entry.
     */
    private void checkHolidayTypeRepeat(String leaveType, CtuResourceBundle rb) {
        String holidayType = leaveManageCommon.getHolidayType(leaveType);
        if (holidayType.equals(leaveManageCommon.REPEAT_HOLIDAY_TYPE)) {
            errMsg.add(rb.getString("msg.error.leave.manage.holidayType.repeat"));
            isStopCheck = true;
            returnJson.put("msg", errMsg);
        }
    }

    /**
     * Reads both dates from the entry when either is sent or when the entry has no key, otherwise
     * from the stored issue; if only one date field is sent, getString on the other throws
     * JSONException.
     */
    private void checkHolidayStartEndOverYear(JSONObject entry, CtuResourceBundle rb) {
        String leaveStartDate = "";
        String leaveEndDate = "";
        if (entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_START_INDEX) || entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_END_INDEX) || !entry.has("issueObjKey")) {
            leaveStartDate = entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_START_INDEX);
            leaveEndDate = entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_END_INDEX);
        } else {
            Issue issue = marsIF.getIssue(entry.getInt("issueObjKey"));
            leaveStartDate = issue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_START_INDEX);
            leaveEndDate = issue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_END_INDEX);
        }
        // Only the first four characters are compared, so dates are expected to start with the
        // year; an empty date stays empty, so two empty dates pass and one empty date fails.
        if (leaveStartDate.length() > 0) {
            leaveStartDate = leaveStartDate.substring(0, 4);
        }
        if (leaveEndDate.length() > 0) {
            leaveEndDate = leaveEndDate.substring(0, 4);
        }

        if (!leaveStartDate.equals(leaveEndDate)) {
            errMsg.add(rb.getString("msg.error.holiday.over.year"));
            returnJson.put("msg", errMsg);
            isStopCheck = true;
        }
    }

    /**
     * The message is added whenever the settlement is past, while isStopCheck is raised only when
     * the caller asks; msg is rewritten either way.
     */
    private void checkSettlementOfYear(Issue leaveIssue, CtuResourceBundle rb, boolean isNeedStopWhenFalse) {
        if (leaveManageCommon.isLeaveRecordOverSettlement(leaveIssue)) {
            _cat.info("[LM][特休請假年度的結算日期已過]");
            if (isNeedStopWhenFalse) {
                isStopCheck = true;
            }
            errMsg.add(rb.getString("msg.error.holiday.year.settlement.past"));
        } else {
            _cat.info("[LM][特休請假年度的結算日期not過]");
        }
        returnJson.put("msg", errMsg);
    }

    /**
     * Works on the balance maps built for the current record. For an edit, the stored request's
     * hours are first given back to that record's balance when the type or hours differ from
     * leaveType and leaveHours, or when the stored request resolves to the same record; then the
     * requested hours are tested against what remains.
     */
    private void checkHolidayHourAmount(JSONObject entry, LeaveMangeIssueModel leaveMangeIssueModel, Issue leaveRecordIssue, Map<String, Map<Integer, Float>> holidayUsedMap, Map<String, Map<Integer, Float>> holidayCanUseMap, int leaveRecordIssueKey, CtuResourceBundle rb, String leaveType, float leaveHours) {
        if (entry.optInt("issueObjKey") > 0) {
            String oldIssueHolidayType = "";
            Issue oldIssue = marsIF.getIssue(entry.getInt("issueObjKey"));
            float oldIssueLeaveHour = leaveManageCommon.verifyHolidayHoursForLeaveManage(oldIssue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX));
            oldIssueHolidayType = leaveManageCommon.getHolidayType(oldIssue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX));
            // Record the stored request would resolve to, used to tell whether its old hours were
            // drawn from the current record.
            Issue oldIssueLeaveRecordIssue = leaveManageCommon.getLeaveRecordIssue(leaveMangeIssueModel.getWorksheet(), leaveMangeIssueModel.getCompany().getCompanyKey(), entry);
            boolean isNeedBackHoliday = false;
            String newLeaveType = "";
            String newLeaveHour ="";
            // Missing type or hours fields fall back to the stored issue, so the comparison below
            // sees the full new values.
            if(!entry.has(leaveManageCommon.UDA+leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX)){
                newLeaveType = oldIssue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX);
            }
            else {
                newLeaveType = entry.getString(leaveManageCommon.UDA+leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX);
            }
            if(!entry.has(leaveManageCommon.UDA+leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX)){
                newLeaveHour = oldIssue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX);
            }else {
                newLeaveHour = entry.getString(leaveManageCommon.UDA+leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX);
            }
            // Example: with the same type value and 8 hours passed in but 4 hours requested, the
            // hours differ and the old hours are given back.
            if (isChangeHoliday(leaveType, newLeaveType,leaveHours,leaveManageCommon.verifyHolidayHoursForLeaveManage(newLeaveHour)) || (oldIssueLeaveRecordIssue != null && oldIssueLeaveRecordIssue.getIssueObjKey() == leaveRecordIssue.getIssueObjKey())) {
                isNeedBackHoliday = true;
            }
            if (isNeedBackHoliday) {
                switch (oldIssueHolidayType) {
                    case "sickHoliday":
                    case "specialHoliday":
                    case "personalHoliday":
                        // Example: can-use 16 and used 40 with 8 old hours become 24 and 32. The
                        // old type's bucket is adjusted under the current record key; unboxing a
                        // missing entry throws NullPointerException, which the outer catch
                        // reports.
                        float holidayCanUse = holidayCanUseMap.get(oldIssueHolidayType).get(leaveRecordIssueKey) + oldIssueLeaveHour;
                        float holidayUsed = holidayUsedMap.get(oldIssueHolidayType).get(leaveRecordIssueKey) - oldIssueLeaveHour;
                        holidayCanUseMap.get(oldIssueHolidayType).put(leaveRecordIssueKey, holidayCanUse);
                        holidayUsedMap.get(oldIssueHolidayType).put(leaveRecordIssueKey, holidayUsed);
                        break;
                }
            }
        }
        float holidayHourCanUse = 0;
        String holidayType = "";
        String errMsgString = "";
        // The type for the balance check comes from the entry when sent or when there is no key,
        // else from the stored issue.
        if (entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX) || !entry.has("issueObjKey")) {
            holidayType = leaveManageCommon.getHolidayType(entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX));
        } else {
            Issue issue = marsIF.getIssue(entry.getInt("issueObjKey"));
            holidayType = leaveManageCommon.getHolidayType(issue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX));
        }
        // Only the three known types read a balance and set a message; for any other type
        // holidayHourCanUse stays 0 and the message text stays empty.
        switch (holidayType) {
            case "specialHoliday":
                errMsgString = rb.getString("msg.error.leave.manage.specialHoliday.notenough");
                holidayHourCanUse = holidayCanUseMap.get(holidayType).get(leaveRecordIssueKey);
                break;
            case "sickHoliday":
                errMsgString = rb.getString("msg.error.leave.manage.sickHoliday.notenough");
                holidayHourCanUse = holidayCanUseMap.get(holidayType).get(leaveRecordIssueKey);
                break;
            case "personalHoliday":
                errMsgString = rb.getString("msg.error.leave.manage.personalHoliday.notenough");
                holidayHourCanUse = holidayCanUseMap.get(holidayType).get(leaveRecordIssueKey);
                break;
        }
        float holidayHour = 0;
        // getFloat reads the entry's hours field; Float.valueOf parses the stored issue's string
        // value.
        if (entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX) || !entry.has("issueObjKey")) {
            holidayHour = entry.getFloat("uda" + leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX);
        } else {
            Issue issue = marsIF.getIssue(entry.getInt("issueObjKey"));
            holidayHour = Float.valueOf(issue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_HOURS_INDEX));
        }
        // checkHolidayCanUse decides from type, remaining and requested hours; a failure adds a
        // message but does not stop the entry, so the agent checks still run.
        if (!leaveManageCommon.checkHolidayCanUse(holidayType, holidayHourCanUse, holidayHour)) {
            errMsg.add(errMsgString);
            returnJson.put("msg", errMsg);
            _cat.info("[fail][" + holidayType + "] 可用時數:" + holidayHourCanUse + " 請假合計時數:" + holidayHour);
        }
    }

    /**
     * Only special leave gets a settlement check here, run without stopping the entry; sick and
     * personal leave pass silently, and leaveIssue is what checkSettlementOfYear tests.
     */
    private void checkSettlementDate(Issue leaveIssue, JSONObject entry, CtuResourceBundle rb) {
        _cat.info("[LM][檢查][特休結算日期]");
        String leaveType = "";
        if (entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX) || !entry.has("issueObjKey")) {
            leaveType = entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX);
        } else {
            Issue issue = marsIF.getIssue(entry.getInt("issueObjKey"));
            leaveType = issue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX);
        }
        switch (leaveManageCommon.getHolidayType(leaveType)) {
            case "specialHoliday":
                _cat.info("[特休]");
                checkSettlementOfYear(leaveIssue, rb, false);
                break;
            case "sickHoliday":
            case "personalHoliday":
                break;
        }
    }

    /**
     * Only sick and personal leave must start and end in the same year; special leave is exempt.
     * Messages are written by checkHolidayStartEndOverYear into the errMsg field.
     */
    public void checkHolidayOverYearBetweenHoliday(JSONObject entry, List<String> errMsg, CtuResourceBundle rb) {
        String leaveType = "";
        if (entry.has("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX) || !entry.has("issueObjKey")) {
            leaveType = entry.getString("uda" + leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX);
        } else {
            Issue issue = marsIF.getIssue(entry.getInt("issueObjKey"));
            leaveType = issue.getUdaValue(leaveManageCommon.UDA_HOLIDAY_TYPE_INDEX);
        }
        switch (leaveManageCommon.getHolidayType(leaveType)) {
            case "sickHoliday":
            case "personalHoliday":
                checkHolidayStartEndOverYear(entry, rb);
                break;
            case "specialHoliday":
                break;
        }
    }

    /**
     * Takes the first selected user ID from the agent field, resolves that user in the company and
     * asks whether the user has leave within the request's dates; a match adds a message naming
     * the agent without stopping the entry.
     */
    public void checkJobAgentIsAbsent(JSONObject issueData, CtuResourceBundle rb, int companyKey) throws ServerException {
        if (issueData.has("uda" + leaveManageCommon.UDA_JOB_AGENT_INDEX) && issueData.getString("uda" + leaveManageCommon.UDA_JOB_AGENT_INDEX).trim().length() > 0) {
            String jobAgentUserID = leaveManageCommon.getFirstStringFromSelection(issueData.getString("uda" + leaveManageCommon.UDA_JOB_AGENT_INDEX));
            int jobAgentUserKey = Integer.valueOf(userIF.getUser(companyKey, jobAgentUserID).getUserKey());
            // Uses the start and end dates submitted in the entry, or the stored issue's dates when
            // omitted, to test whether the agent is on leave in that range.
            String leaveStartDate = issueData.has("uda" + leaveManageCommon.UDA_HOLIDAY_START_INDEX) || !issueData.has("issueObjKey") ? issueData.getString("uda" + leaveManageCommon.UDA_HOLIDAY_START_INDEX) : marsIF.getIssue(issueData.getInt("issueObjKey")).getUdaValue(leaveManageCommon.UDA_HOLIDAY_START_INDEX);
            String leaveEndDate = issueData.has("uda" + leaveManageCommon.UDA_HOLIDAY_END_INDEX) || !issueData.has("issueObjKey") ? issueData.getString("uda" + leaveManageCommon.UDA_HOLIDAY_END_INDEX) : marsIF.getIssue(issueData.getInt("issueObjKey")).getUdaValue(leaveManageCommon.UDA_HOLIDAY_END_INDEX);
            if (workSheetIssueIF.isHolidayInDateByUser(leaveStartDate, leaveEndDate, jobAgentUserKey)) {
                errMsg.add(MessageFormat.format(rb.getString("msg.error.holiday.jobAgent.also.holiday"), userIF.getUser(companyKey, jobAgentUserID).getUserName()));
                returnJson.put("msg", errMsg);
            }
        }
    }

    //代理人為主管
    public void checkJobAgentIsMasterOwner(JSONObject issueData, int masterOwnUserKey, CtuResourceBundle rb, int companyKey) throws ServerException {
        // Fails when the agent resolves to the same user key as the master data owner passed in;
        // the message is added without stopping the entry.
        if (issueData.has("uda" + leaveManageCommon.UDA_JOB_AGENT_INDEX) && issueData.getString("uda" + leaveManageCommon.UDA_JOB_AGENT_INDEX).trim().length() > 0) {
            String jobAgentUserID = leaveManageCommon.getFirstStringFromSelection(issueData.getString("uda" + leaveManageCommon.UDA_JOB_AGENT_INDEX));
            int jobAgentUserKey = Integer.valueOf(userIF.getUser(companyKey, jobAgentUserID).getUserKey());
            if (masterOwnUserKey == jobAgentUserKey) {
                errMsg.add(rb.getString("msg.error.holiday.jobAgent.cannot.myself"));
                returnJson.put("msg", errMsg);
            }
        }
    }

    /**
     * True when the type values differ or, for equal types, when the hours differ exactly; the
     * same type with 8 and 8.0 hours is unchanged, while 8 and 7.5 is a change.
     */
    private boolean isChangeHoliday(String oldIssueHolidayType, String newIssueHolidayType, float oldIssueLeaveHour, float newIssueLeaveHour) {
        if (!oldIssueHolidayType.equals(newIssueHolidayType)) {
            return true;
        } else {
            if (oldIssueLeaveHour != newIssueLeaveHour) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 找出假別登錄issue
     */
    @Nullable
    public Issue getLeaveRecordIssue(boolean isAddMode, JSONObject entry, LeaveMangeIssueModel leaveMangeIssueModel) {
        // In add mode the record is found from the entry data only. Otherwise the stored link is
        // used; with no link the record is searched from the entry, the old relation deleted and a
        // new one inserted when a record is found, so this lookup writes to storage even during
        // validation.
        Issue leaveRecordIssue = null;
        if (isAddMode) {//新增
            leaveRecordIssue = leaveManageCommon.getLeaveRecordIssue(leaveMangeIssueModel.getWorksheet(), leaveMangeIssueModel.getCompany().getCompanyKey(), entry);
        } else {
            int leaveRecordIssueKey = workSheetIssueIF.getLeaveRecordIssueKeyByLeaveIssue(entry.getInt("issueObjKey"));
            if (leaveRecordIssueKey > 0) {
                leaveRecordIssue = marsIF.getIssue(leaveRecordIssueKey);
            } else {//無假別登錄連結，重新尋找
                leaveRecordIssue = leaveManageCommon.getLeaveRecordIssue(leaveMangeIssueModel.getWorksheet(), leaveMangeIssueModel.getCompany().getCompanyKey(), entry);
                workSheetIssueIF.deleteLeaveRecordRelation(entry.getInt("issueObjKey"));
                if (leaveRecordIssue != null) {
                    workSheetIssueIF.insertLeaveRecordRelation(entry.getInt("issueObjKey"), leaveRecordIssue.getIssueObjKey());//新建假別登錄連結
                }

            }
        }
        return leaveRecordIssue;
    }

    /**
     * Applies only when the original type maps to special leave. The settlement date of the
     * record's year is built as a yyyyMMdd string and compared as an integer with today; a past
     * date adds a message and, when isNeedStopCheck is true, stops the entry.
     */
    public void checkOriginLeaveRecordIssueOverSettlementDate(Issue originLeaveRecordIssue, CtuResourceBundle rb, Company company, int wsaKey, boolean isNeedStopCheck, String originLeaveType) {
        if (leaveManageCommon.getHolidayType(originLeaveType).equals("specialHoliday")) {
            String originLeaveRecordYear = leaveManageCommon.getFirstStringFromSelection(originLeaveRecordIssue.getUdaValue(leaveManageCommon.UDA_SPECIAL_HOLIDAY_ANNUAL_INDEX));
            Map<String, String> settlementSetting = leaveManageCommon.getSettlementDateSetting(company, wsaKey);
            String settlementYear = settlementSetting.get("year");
            String settlementMonth = settlementSetting.get("month");
            String settlementDay = settlementSetting.get("day");
            String settlementDateOfOriginLeaveRecordYear = "";
            // The second case advances the year: Integer.valueOf(year) + 1 is added numerically
            // before the month and day strings are appended, so year Y gives Y+1 followed by month
            // and day. The first case and the default keep the record's year.
            switch (settlementYear) {
                case "該年":
                    settlementDateOfOriginLeaveRecordYear = originLeaveRecordYear + settlementMonth + settlementDay;
                    break;
                case "次年":
                    settlementDateOfOriginLeaveRecordYear = Integer.valueOf(originLeaveRecordYear) + 1 + settlementMonth + settlementDay;
                    break;
                default:
                    settlementDateOfOriginLeaveRecordYear = originLeaveRecordYear + settlementMonth + settlementDay;
                    break;
            }
            // The integer comparison orders dates correctly only when month and day are two-digit
            // strings matching today's yyyyMMdd; a non-numeric result throws
            // NumberFormatException.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date();
            String todayDate = dateFormat.format(date);
            if (Integer.valueOf(settlementDateOfOriginLeaveRecordYear) < Integer.valueOf(todayDate)){
                errMsg.add(rb.getString("msg.error.holiday.year.settlement.past"));
                if(isNeedStopCheck){
                    isStopCheck = true;
                }
            }
        }

        // msg is rewritten even when nothing was added.
        returnJson.put("msg", errMsg);
    }

}
