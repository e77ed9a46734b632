/*
 * Leave-management helpers that sort a leave issue's type text into sick, personal or special
 * categories and compare an edited leave issue with its stored version. They also write change-log
 * lines and find the leave-record issue whose hour balance a leave should use. getLeaveRecordIssue
 * decides whether to take the type, dates and hours from the submitted JSON or the stored issue,
 * then hands them to getLeaveRecordIssueByHolidayType. That method looks up sick and personal
 * records by the year of the end date. It looks up special records by a benchmark year taken from
 * the worksheet's settlement-date UDAs, the start date and today's date. The only shared state is
 * the static service beans, and all dates are passed around as yyyyMMdd strings compared as
 * integers.
 */
package com.fenmetia.tm.decorator.interrupt_call.leave_manage;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LeaveManageIssueType;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * Holds no instance state, so the bean and any directly created instance behave the same; every
 * method depends only on its arguments, the static service beans and the current clock.
 */
@Component("LeaveManageCommon")
public class LeaveManageCommon {

  /**
   * Settlement and benchmark failures are logged here at info level and then swallowed, so callers
   * see null, false or default values rather than exceptions.
   */
  private final static Logger _cat =
      LoggerFactory.getLogger(LeaveManageCommon.class);

  /**
   * Returned by getHolidayType when a value matches a special-leave label and also a sick or
   * personal label, so callers can reject an ambiguous type.
   */
  public static final String CMD_REPEAT_HOLIDAY_TYPE = "repeatHolidayType";

  /**
   * These beans are fetched once, during static initialization of the class, so the application
   * context must already be available when the class is first loaded.
   */
  public static final WorkSheetIF workSheetIF =
      AppUtil.getApplicationContext().getBean(WorkSheetIF.class);
  public static final MarsIF marsIF = (AppUtil.getApplicationContext().getBean(MarsIF.class));
  public static final TaskFlowIF taskFlowIF =
      (AppUtil.getApplicationContext().getBean(TaskFlowIF.class));
  public static final WorkSheetIssueIF workSheetIssueIF =
      (AppUtil.getApplicationContext().getBean(WorkSheetIssueIF.class));
  public static final CompanyIF companyIF =
      (AppUtil.getApplicationContext().getBean(CompanyIF.class));

  /**
   * Indices passed to Issue.getUdaValue on a leave issue; the JSON form of the same fields uses
   * the key "uda" followed by the index, so hours arrive as "uda5" and the type as "uda0".
   */
  public static final int LEAVE_ISSUE_HOUR = 5;
  public static final int LEAVE_ISSUE_LEAVE_TYPE = 0;
  public static final int LEAVE_ISSUE_LEAVE_START_DATE = 1;// UDA index of the leave start date
  public static final int LEAVE_ISSUE_LEAVE_END_DATE = 3;// UDA index of the leave end date
  public static final int LEAVE_ISSUE_JOB_AGENT = 6;

  /**
   * The same UDA indices under the names the leave checks use, with the prefix of their form
   * fields ("uda" + index).
   */
  public static final String UDA = "uda";
  public static final int UDA_HOLIDAY_TYPE_INDEX = LEAVE_ISSUE_LEAVE_TYPE;
  public static final int UDA_HOLIDAY_START_INDEX = LEAVE_ISSUE_LEAVE_START_DATE;
  public static final int UDA_HOLIDAY_END_INDEX = LEAVE_ISSUE_LEAVE_END_DATE;
  public static final int UDA_HOLIDAY_HOURS_INDEX = LEAVE_ISSUE_HOUR;
  public static final int UDA_JOB_AGENT_INDEX = LEAVE_ISSUE_JOB_AGENT;
  public static final String REPEAT_HOLIDAY_TYPE = CMD_REPEAT_HOLIDAY_TYPE;

  //HOLIDAY
  public static final int HOLIDAY_YEAR = 0;
  /** The year of a special (annual) leave record. */
  public static final int UDA_SPECIAL_HOLIDAY_ANNUAL_INDEX = HOLIDAY_YEAR;
  /**
   * UDA indices on a leave-record issue, read in used/can-use pairs by initHolidayMap: special at
   * 2 and 3, sick at 5 and 6, personal at 8 and 9.
   */
  public static final int SPECIAL_HOLIDAY_CAN_USE = 3;
  public static final int SPECIAL_HOLIDAY_USED = 2;
  public static final int SICK_HOLIDAY_CAN_USE = 6;
  public static final int SICK_HOLIDAY_USED = 5;
  public static final int PERSONAL_HOLIDAY_CAN_USE = 9;
  public static final int PERSONAL_HOLIDAY_USED = 8;

  //SETTLEMENT DATE
  public static final int SETTLEMENT_YEAR_UDA_NO = 0;
  /**
   * Indices into the worksheet base UDAs read by getSettlementDateSetting; each value may be a
   * comma-separated selection, of which only the first non-blank entry is used.
   */
  public static final int SETTLEMENT_MONTH_UDA_NO = 1;
  public static final int SETTLEMENT_DAY_UDA_NO = 2;
  /**
   * Fallbacks used when a settlement UDA is empty; DEFAULT_SETTLEMENT_YEAR is also one of the two
   * year labels convertSettlementYearCMD recognizes, the other being "次年".
   */
  public static final String DEFAULT_SETTLEMENT_YEAR = "該年";
  public static final String DEFAULT_SETTLEMENT_MONTH = "12";
  public static final String DEFAULT_SETTLEMENT_DAY = "31";

  /**
   * Maps free text to "sickHoliday", "personalHoliday", "specialHoliday", CMD_REPEAT_HOLIDAY_TYPE
   * or "" by substring matching against the AppConstants label lists. Sick is checked first and
   * personal overwrites it, so text matching both sick and personal yields "personalHoliday"
   * rather than the repeat marker. A null argument throws.
   */
  public String getHolidayType(String holidayType) {
    String result = "";
    boolean isFindHolidayType = false;
    //取得uda的假別：特休假、病假、事假
    for (String holidayObj : AppConstants.HOLIDAY_SICK) {
      if (holidayType.contains(holidayObj)) {
        isFindHolidayType = true;
        result = "sickHoliday";
      }
    }
    for (String holidayObj : AppConstants.HOLIDAY_PERSONAL) {
      if (holidayType.contains(holidayObj)) {
        isFindHolidayType = true;
        result = "personalHoliday";
      }
    }
    for (String holidayObj : AppConstants.HOLIDAY_SPECIAL) {
      if (holidayType.contains(holidayObj)) {
        // Special labels are checked last, so a special match after any sick or personal match
        // returns the repeat marker at once instead of choosing one category.
        if (isFindHolidayType) {
          return CMD_REPEAT_HOLIDAY_TYPE;
        } else {
          result = "specialHoliday";
        }
      }
    }
    return result;
  }

  /**
   * Only the three counted categories are checked; for them the leave fits when the remaining
   * hours are not negative, e.g. can-use 8 and leave 8 gives true, can-use 8 and leave 10 gives
   * false. Any other type, including "" or the repeat marker, always returns true.
   */
  public boolean checkHolidayCanUse(String holidayType, float holidayHourCanUse, float leaveHour) {
    boolean result = true;
    switch (holidayType) {
      case "sickHoliday":
      case "specialHoliday":
      case "personalHoliday":
        if ((holidayHourCanUse - leaveHour) < 0) {
          result = false;
        }
        break;
    }
    return result;
  }

  /**
   * Lenient hour parser: any value Float.parseFloat rejects, such as null, "" or text, becomes 0.
   * For example "7.5" gives 7.5 and "abc" gives 0. This means an unparsable value cannot be told
   * apart from zero hours.
   */
  public float verifyHolidayHoursForLeaveManage(String obj) {
    float result = 0;
    try {
      result = Float.parseFloat(obj);
    } catch (Exception e) {
      result = 0;
    }
    return result;
  }

  /**
   * Appends at most one entry to leaveLog and returns that same list, so callers may ignore the
   * return value. An entry can hold two lines joined by a newline. The branches are checked in
   * order, and the first match decides between submit, submit plus cancel, edit or cancel text;
   * nothing is added when neither version is a counted category or no branch matches. Hours are
   * written as the raw UDA strings, not as parsed numbers.
   */
  public List<String> createLogForLeaveManage(List<String> leaveLog, Issue oldIssue, Issue newIssue,
      CtuResourceBundle rb, StateInstance executeStateInstance,
      Map<Integer, Integer> changeLeaveRecordIssueKeyMapByLeaveIssueKey) {
    String holidayType = newIssue.getUdaValue(LeaveManageCommon.LEAVE_ISSUE_LEAVE_TYPE);
    //把holidayType前後之"去掉
    holidayType = holidayType.substring(1, holidayType.length() - 1);
    // Classification uses the unstripped value; the surrounding characters do not block the
    // substring match that getHolidayType uses.
    boolean isNewIssueHolidayNeedCal = isHolidayNeedCal(getHolidayType(newIssue.getUdaValue(0)));
    boolean isOldIssueHolidayNeedCal = false;
    if (oldIssue != null) {
      if (isHolidayNeedCal(getHolidayType(oldIssue.getUdaValue(0)))) {
        isOldIssueHolidayNeedCal = true;
      }
    }
    // Leaves that are in none of the three counted categories, before or after the change, produce
    // no log at all.
    if (isNewIssueHolidayNeedCal || (oldIssue != null && isOldIssueHolidayNeedCal)) {
      // 如果是新增
      if (oldIssue == null && executeStateInstance.isRejectedState()) {
        String logMsg = "* " + rb.getString("msg.log.leave.manage.submit") + holidayType + " "
            + newIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " "
            + rb.getString("msg.log.leave.manage.hour") + "\n" + "* "
            + rb.getString("msg.log.leave.manage.cancel") + holidayType + " "
            + newIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " "
            + rb.getString("msg.log.leave.manage.hour");
        leaveLog.add(logMsg);
      } else if (oldIssue == null) {
        leaveLog.add("* " + rb.getString("msg.log.leave.manage.submit") + holidayType + " "
            + newIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " "
            + rb.getString("msg.log.leave.manage.hour"));
      } // 如果是編輯
      else if (isChangeHoliday(oldIssue, newIssue)) {
        // 如果編輯假別
        String oldHolidayType = oldIssue.getUdaValue(LeaveManageCommon.LEAVE_ISSUE_LEAVE_TYPE);
        //把oldHolidayType前後之"去掉
        oldHolidayType = oldHolidayType.substring(1, oldHolidayType.length() - 1);
        String logMsg = "* " + rb.getString("msg.log.leave.manage.edit") + oldHolidayType + " "
            + oldIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " " + rb.getString("msg.log.leave.manage.hour")
            + rb.getString("msg.log.leave.manage.to") + holidayType + " "
            + newIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " "
            + rb.getString("msg.log.leave.manage.hour");
        // When the caller's map holds the old leave issue's key, the edit is logged as a fresh
        // submission instead of an old-to-new edit.
        if (changeLeaveRecordIssueKeyMapByLeaveIssueKey.containsKey(oldIssue.getIssueObjKey())) {
          logMsg = "* " + rb.getString("msg.log.leave.manage.submit") + holidayType + " "
              + newIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " "
              + rb.getString("msg.log.leave.manage.hour");
        }
        leaveLog.add(logMsg);
      } else if (oldIssue != null && oldIssue.getWorkflowStateInstanceKey() == 0) {
        // 如果是草稿狀態
        if (executeStateInstance.isRejectedState()) {
          // 如果是執行至取回
          String logMsg = "* " + rb.getString("msg.log.leave.manage.submit") + holidayType + " "
              + newIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " "
              + rb.getString("msg.log.leave.manage.hour") + "\n" + "* "
              + rb.getString("msg.log.leave.manage.cancel") + holidayType + " "
              + newIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " "
              + rb.getString("msg.log.leave.manage.hour");
          leaveLog.add(logMsg);
        } else {
          String logMsg = "* " + rb.getString("msg.log.leave.manage.submit") + holidayType + " "
              + newIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " "
              + rb.getString("msg.log.leave.manage.hour");
          leaveLog.add(logMsg);
        }

      } else if (executeStateInstance.isRejectedState()) {
        // Add cancel log when issue is rejected.
        leaveLog.add("* " + rb.getString("msg.log.leave.manage.cancel") + holidayType + " "
            + newIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " "
            + rb.getString("msg.log.leave.manage.hour"));
      } else if (isChangeSpecialHolidayDate(oldIssue, newIssue)) {
        leaveLog.add("* " + rb.getString("msg.log.leave.manage.submit") + holidayType + " "
            + newIssue.getUdaValue(LEAVE_ISSUE_HOUR) + " "
            + rb.getString("msg.log.leave.manage.hour"));
      }
    }
    return leaveLog;
  }

  /**
   * Compares categories, not raw text, and parsed hours. For example "8" and "8.0" count as
   * unchanged, two different special labels count as unchanged, and two unparsable hour values
   * both become 0 and also count as unchanged.
   */
  public boolean isChangeHoliday(Issue oldIssue, Issue newIssue) {
    String oldIssueHolidayType = this.getHolidayType(oldIssue.getUdaValue(LEAVE_ISSUE_LEAVE_TYPE));
    String newIssueHolidayType = this.getHolidayType(newIssue.getUdaValue(LEAVE_ISSUE_LEAVE_TYPE));
    float oldIssueLeaveHour = verifyHolidayHoursForLeaveManage(oldIssue.getUdaValue(LEAVE_ISSUE_HOUR));
    float newIssueLeaveHour = verifyHolidayHoursForLeaveManage(newIssue.getUdaValue(LEAVE_ISSUE_HOUR));
    if (oldIssueHolidayType.equals(newIssueHolidayType) && oldIssueLeaveHour == newIssueLeaveHour) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Same rule as the Issue overload, with the new values read from "uda0" and "uda5";
   * JSONObject.getString throws when either key is missing.
   */
  public boolean isChangeHoliday(Issue oldIssue, JSONObject newIssueData) {
    String oldIssueHolidayType = this.getHolidayType(oldIssue.getUdaValue(LEAVE_ISSUE_LEAVE_TYPE));
    String newIssueHolidayType = this.getHolidayType(newIssueData.getString("uda" + LEAVE_ISSUE_LEAVE_TYPE));

    float oldIssueLeaveHour = verifyHolidayHoursForLeaveManage((oldIssue.getUdaValue(LEAVE_ISSUE_HOUR)));
    float newIssueLeaveHour =
        verifyHolidayHoursForLeaveManage(newIssueData.getString("uda" + LEAVE_ISSUE_HOUR));
    if (oldIssueHolidayType.equals(newIssueHolidayType) && oldIssueLeaveHour == newIssueLeaveHour) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Considers only the category, so an hours-only edit returns false.
   */
  public boolean isChangeHolidayType(Issue oldIssue, JSONObject newIssueData) {
    String oldIssueHolidayType = this.getHolidayType(oldIssue.getUdaValue(LEAVE_ISSUE_LEAVE_TYPE));
    String newIssueHolidayType = this.getHolidayType(newIssueData.getString("uda" + LEAVE_ISSUE_LEAVE_TYPE));
    if (oldIssueHolidayType.equals(newIssueHolidayType)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * True only for the three counted categories; "" and the repeat marker return false.
   */
  public boolean isHolidayNeedCal(String holidayType) {
    boolean result = false;
    switch (holidayType) {
      case "sickHoliday":
      case "specialHoliday":
      case "personalHoliday":
        result = true;
    }
    return result;
  }

  /**
   * Returns true only when the worksheet is a leave-manage worksheet and the configuration stored
   * for this company and worksheet names leaveIssueTypeKey as its leave issue type.
   */
  public boolean isLeaveIssueType(WorkSheet workSheet, int companyKey, int leaveIssueTypeKey) {
    if (workSheet.getWorkSheetBase().isLeaveManageWorkSheet()) {
      LeaveManageIssueType leaveManageIssueType =
          workSheetIF.getLeaveManageIssueTypeByWsa(companyKey, workSheet.getWorkSheetObjKey());
      if (leaveManageIssueType != null
          && leaveManageIssueType.getLeaveIssueType() == leaveIssueTypeKey) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same check as isLeaveIssueType but against the configured leave-record issue type.
   */
  public boolean isLeaveRecordIssueType(WorkSheet workSheet, int companyKey, int leaveRecordIssueType) {
    if (workSheet.getWorkSheetBase().isLeaveManageWorkSheet()) {
      LeaveManageIssueType leaveManageIssueType =
          workSheetIF.getLeaveManageIssueTypeByWsa(companyKey, workSheet.getWorkSheetObjKey());
      if (leaveManageIssueType != null
          && leaveManageIssueType.getLeaveRecordIssueType() == leaveRecordIssueType) {
        return true;
      }
    }
    return false;
  }

  /**
   * Unlike isLeaveIssueType, this fetches the configuration before testing the worksheet flag, so
   * the lookup runs for every worksheet. It returns true only when a leave-record issue type is
   * also configured, that is, when its key is greater than 0.
   */
  public boolean isCanExecuteLeaveManage(WorkSheet workSheet, int companyKey, int leaveIssueTypeKey) {
    LeaveManageIssueType leaveManageIssueType =
        workSheetIF.getLeaveManageIssueTypeByWsa(companyKey, workSheet.getWorkSheetObjKey());
    if (workSheet.getWorkSheetBase().isLeaveManageWorkSheet() && leaveManageIssueType != null
        && leaveIssueTypeKey == leaveManageIssueType.getLeaveIssueType()) {
      if (leaveManageIssueType.getLeaveRecordIssueType() > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only when both versions classify to the same category, that category is special, and the
   * raw start-date strings differ. Start dates are compared as text, so any difference in format
   * also counts as a change.
   */
  public boolean isChangeSpecialHolidayDate(Issue originLeaveIssue, JSONObject entry) {
    if (getHolidayType(originLeaveIssue.getUdaValue(LEAVE_ISSUE_LEAVE_TYPE))
        .equals(getHolidayType(entry.getString("uda0")))
        && getHolidayType(entry.getString("uda0")).equals("specialHoliday")) {// 如果是特休假
      String originHolidayStartDate = originLeaveIssue.getUdaValue(LEAVE_ISSUE_LEAVE_START_DATE);
      String newHolidayStartDate = entry.getString("uda1");
      if (!originHolidayStartDate.equals(newHolidayStartDate)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * True when the stored issue is not special and the submitted "uda0" is. A stored type of "" or
   * the repeat marker counts as not special.
   */
  public boolean isChangeSpecialHolidayFromNotSpecialHoliday(Issue originLeaveIssue, JSONObject entry) {
    if (!getHolidayType(originLeaveIssue.getUdaValue(LEAVE_ISSUE_LEAVE_TYPE))
        .equals("specialHoliday")
        && getHolidayType(entry.getString("uda0"))
            .equals("specialHoliday")) {// 如果類型由非特休假轉為特休假
      return true;
    }
    return false;
  }
  
  /**
   * The reverse of isChangeSpecialHolidayFromNotSpecialHoliday: true when the stored issue is
   * special and the submitted type is anything else.
   */
  public boolean isChangeNotSpecialHolidayFromSpecialHoliday(Issue originLeaveIssue, JSONObject entry) {
    if (getHolidayType(originLeaveIssue.getUdaValue(LEAVE_ISSUE_LEAVE_TYPE))
        .equals("specialHoliday")
        && !getHolidayType(entry.getString("uda0"))
            .equals("specialHoliday")) {// 如果類型由特休假轉為非特休假
      return true;
    }
    return false;
  }

  /**
   * Issue-to-issue form of the special start-date check; the category is taken from the original
   * issue once equality is established.
   */
  public boolean isChangeSpecialHolidayDate(Issue originLeaveIssue, Issue newLeaveIssue) {

    if (getHolidayType(originLeaveIssue.getUdaValue(LEAVE_ISSUE_LEAVE_TYPE))
        .equals(getHolidayType(newLeaveIssue.getUdaValue(LEAVE_ISSUE_LEAVE_TYPE)))
        && getHolidayType(originLeaveIssue.getUdaValue(LEAVE_ISSUE_LEAVE_TYPE))
            .equals("specialHoliday")) {// 如果是特休假
      String originHolidayStartDate = originLeaveIssue.getUdaValue(LEAVE_ISSUE_LEAVE_START_DATE);
      String newHolidayStartDate = newLeaveIssue.getUdaValue(LEAVE_ISSUE_LEAVE_START_DATE);

      if (!originHolidayStartDate.equals(newHolidayStartDate)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Convenience overload that prefers an already linked leave record over a fresh lookup.
   */
  @Nullable
  public Issue getLeaveRecordIssue(WorkSheet workSheet, int companyKey, JSONObject issueData) {
    return getLeaveRecordIssue(workSheet, companyKey, issueData, false);
  }

  @Nullable
  public Issue getLeaveRecordIssue(WorkSheet workSheet, int companyKey, JSONObject issueData,
                                   boolean needGetNewLeaveRecordType) {
    String holidayTypeUdaValue = "";
    String holidayEndDate = "";
    String holidayStartDate = "";
    String leaveHour = "";
    Issue issue = null;
    int masterKey = -1;
    // The owning (parent) key comes from the submitted data when present; otherwise the stored
    // issue is loaded to read it, so issueObjKey must then be present and must point to an
    // existing issue.
    if (issueData.has("parentObjKey")) {
      masterKey = issueData.getInt("parentObjKey");
    } else {
      masterKey = marsIF.getIssue(issueData.getInt("issueObjKey")).getParentObjKey();
    }
    // With needGetNewLeaveRecordType the linked record is ignored and the record is always
    // searched from the submitted type, dates and hours, as needed when an edit moves the leave to
    // another category or year.
    if (needGetNewLeaveRecordType) {
      holidayTypeUdaValue = issueData.getString("uda" + LeaveManageCommon.LEAVE_ISSUE_LEAVE_TYPE);
      holidayStartDate = issueData.getString("uda" + LeaveManageCommon.LEAVE_ISSUE_LEAVE_START_DATE);
      holidayEndDate = issueData.getString("uda" + LeaveManageCommon.LEAVE_ISSUE_LEAVE_END_DATE);
      leaveHour = issueData.getString("uda" + LeaveManageCommon.LEAVE_ISSUE_HOUR);
      issue = this.getLeaveRecordIssueByHolidayType(
          companyKey,
          workSheet,
          masterKey,
          holidayTypeUdaValue,
          holidayStartDate,
          holidayEndDate,
          leaveHour);
    } else {
      // Submitted values are used for new issues (no key or key ≤ 0) and for edits whose data
      // carries "uda0"; otherwise the stored issue's values are used. Once the first branch is
      // taken, all four keys must be present in the JSON.
      if (!issueData.has("issueObjKey") || issueData.getInt("issueObjKey") <= 0
          || issueData.has("uda0")) {
        holidayTypeUdaValue = issueData.getString("uda" + LeaveManageCommon.LEAVE_ISSUE_LEAVE_TYPE);
        holidayStartDate =
            issueData.getString("uda" + LeaveManageCommon.LEAVE_ISSUE_LEAVE_START_DATE);
        holidayEndDate = issueData.getString("uda" + LeaveManageCommon.LEAVE_ISSUE_LEAVE_END_DATE);
        leaveHour = issueData.getString("uda" + LeaveManageCommon.LEAVE_ISSUE_HOUR);
      } else {
        Issue originIssue = marsIF.getIssue(issueData.getInt("issueObjKey"));
        holidayTypeUdaValue = originIssue.getUdaValue(LeaveManageCommon.LEAVE_ISSUE_LEAVE_TYPE);
        holidayStartDate = originIssue.getUdaValue(LeaveManageCommon.LEAVE_ISSUE_LEAVE_START_DATE);
        holidayEndDate = originIssue.getUdaValue(LeaveManageCommon.LEAVE_ISSUE_LEAVE_END_DATE);
        leaveHour = originIssue.getUdaValue(LeaveManageCommon.LEAVE_ISSUE_HOUR);
      }
      // For an existing issue, an already linked record (key > 0) wins over a search, so an edited
      // leave keeps drawing from the same record.
      if (issueData.has("issueObjKey") && issueData.getInt("issueObjKey") > 0) {
        int leaveRecordIssueKey = workSheetIssueIF
            .getLeaveRecordIssueKeyByLeaveIssue(issueData.getInt("issueObjKey"));
        if (leaveRecordIssueKey > 0) {
          issue = marsIF.getIssue(leaveRecordIssueKey);
        } else {
          issue = this.getLeaveRecordIssueByHolidayType(
              companyKey,
              workSheet,
              masterKey,
              holidayTypeUdaValue,
              holidayStartDate,
              holidayEndDate,
              leaveHour);
        }
      } else {
        issue = this.getLeaveRecordIssueByHolidayType(
            companyKey,
            workSheet,
            masterKey,
            holidayTypeUdaValue,
            holidayStartDate,
            holidayEndDate,
            leaveHour);
      }
    }
    return issue;
  }

  /**
   * Returns null for a type that is not one of the three counted categories, such as "" or the
   * repeat marker. The worksheet's leave configuration is fetched before the category check in
   * every case.
   */
  @Nullable
  public Issue getLeaveRecordIssueByHolidayType(
      int companyKey,
      WorkSheet workSheet,
      int masterKey,
      String holidayTypeUdaValue,
      String holidayStartDate,
      String holidayEndDate,
      String leaveHour) {
    Issue issue = null;
    LeaveManageIssueType leaveManageIssueType =
        workSheetIF.getLeaveManageIssueTypeByWsa(companyKey, workSheet.getWorkSheetObjKey());

    switch (getHolidayType(holidayTypeUdaValue)) {
      case "specialHoliday":// 特休
        // 依結算設定與基準日期找出對應的LeaveRecord
        Company company = companyIF.findCompany(companyKey);//取得Company
        // leaveHour must parse as a float; Float.valueOf is evaluated here, outside the callee's
        // try block, so an empty or non-numeric hour value throws to the caller.
        issue = this.getLeaveRecordIssueMatchByBenchmark(
            company,
            workSheet.getWorkSheetObjKey(),
            leaveManageIssueType,
            masterKey,
            holidayStartDate,
            getHolidayType(holidayTypeUdaValue),
            Float.valueOf(leaveHour));
        break;
      case "sickHoliday":// 病假
      case "personalHoliday":// 事假
        // 以結束日期找到年別
        String findYear = getHolidayDateByUdaHolidayDate(holidayEndDate);
        issue = this.getLeaveRecordIssueMatchByYear(
            companyKey,
            leaveManageIssueType,
            findYear,
            workSheet.getWorkSheetObjKey(),
            masterKey);
        break;
    }
    return issue;
  }

  /**
   * Assumes a yyyyMMdd-style value and returns its first four characters; "" gives "", while a
   * non-empty value shorter than four characters throws.
   */
  public String getHolidayDateByUdaHolidayDate(String holidayDateUda) {
    if (holidayDateUda.length() > 0) {
      return holidayDateUda.substring(0, 4);
    } else {
      return "";
    }
  }

  /**
   * Returns the first run of digits, with an optional leading minus, found anywhere in the text.
   * For example "abc12x" gives "12", and text without digits gives "".
   */
  public String getHolidayYear(String holidayTypeUdaValue) {
    Pattern p = Pattern.compile("-?\\d+");
    Matcher m = p.matcher(holidayTypeUdaValue);
    String year = "";
    if (m.find()) {
      year = m.group();
    }
    return year;
  }

  // 尋找該部門是否有LeaveRecord，若有回傳之，無則回傳空值。
  public Issue getLeaveRecordIssueMatchByYear(
      int companyKey,
      LeaveManageIssueType leaveManageIssueType,
      String findYear,
      int wsaKey,
      int masterKey) {
    // A null configuration or a year text without digits short-circuits to null without querying;
    // only the extracted digits are passed on.
    if (leaveManageIssueType != null && !getHolidayYear(findYear).equals("")) {
      return marsIF.getLeaveRecordIssueOfYear(
          companyKey,
          getHolidayYear(findYear),
          leaveManageIssueType.getLeaveRecordIssueType(),
          wsaKey,
          masterKey);
    } else {
      return null;
    }
  }

  // 尋找該部門結算日後是否有新的LeaveRecord，若有回傳之，無則回傳空值。
  public Issue getLeaveRecordIssueInSettlement(int companyKey,
                                               LeaveManageIssueType leaveManageIssueType,
                                               String leaveEndDate,
                                               int wsaKey,
                                               int masterKey) {
    // Pure pass-through to the record service, guarded only against a missing configuration.
    if (leaveManageIssueType != null) {
      return marsIF.getLeaveRecordIssueInSettlement(
          companyKey,
          leaveManageIssueType.getLeaveRecordIssueType(),
          leaveEndDate,
          wsaKey,
          masterKey);
    } else {
      return null;
    }
  }

  // @Description: 依據Company里的結算設定與holidayStartDate及目前日期，比較日期取出其衡量日期，通常為holidayStart、today其中較近的一個。
  public Issue getLeaveRecordIssueMatchByBenchmark(Company company, int wkey,
                                                         LeaveManageIssueType leaveManageIssueType,
                                                         int masterKey,
                                                         String holidayStartDate, String holidayType, float leaveHour) {
    // Special-leave records are yearly. The benchmark year is the year of the later of the start
    // date and today, reduced by 1 under the next-year setting. The benchmark day is the later of
    // those two dates. A benchmark day strictly after the settlement date moves the search to the
    // following year's record. Any exception, including one from parsing the settlement settings,
    // is logged and returns null.
    try {
      Map<String, String> settlementSettingMap = getSettlementDateSetting(company, wkey);//結算設定 { year: month: day: }
      String settlementYear = convertSettlementYearCMD(settlementSettingMap.get("year"));

      // 依據對於結算日是屬於本年度或是次年度，決定以要使用的基準日期
      int benchmarkYear = Integer.valueOf(getBenchmarkYearOfStartDateAndToday(holidayStartDate, getTodayDate(), settlementYear));
      // The benchmark day is the later of the start date and today as a yyyyMMdd integer, so a
      // past start date is replaced by today.
      int benchmarkDay = Integer.valueOf(getBenchmarkDay(holidayStartDate)); // 從開始日期和今天哪個較近
      // Worked example: settlement month 06, day 30, start Y0315 and today earlier. The benchmark
      // year is Y under this-year or Y-1 under next-year, and the settlement date is Y0630 in both
      // cases. The benchmark day Y0315 is not after it, so record Y or Y-1 is searched. A start of
      // Y0801 would move the search to Y+1 or Y.
      int settlementDate = Integer.valueOf(getSettlementDate(company, wkey, holidayStartDate, getTodayDate()));
      Issue leaveRecordIssue = null;
      switch (settlementYear) {
        case "settlement_this_year":
          // The two conditions together mean strictly after; a benchmark day equal to the
          // settlement date stays in the current year's record.
          if (benchmarkDay >= settlementDate && benchmarkDay !=
              settlementDate) {//"settlement_this_year":若benchmarkDay['today']為本年度之結算日之後，再尋找本年度+1的leaveRecord
            // 若benchmarkDay['today']為結算日，仍在本年度，找本年度的leaveRecord
            leaveRecordIssue = this.getLeaveRecordIssueMatchByYear(company.getCompanyKey(), leaveManageIssueType, String.valueOf(benchmarkYear+1), wkey, masterKey);
          } else {
            leaveRecordIssue = this.getLeaveRecordIssueMatchByYear(company.getCompanyKey(), leaveManageIssueType, String.valueOf(benchmarkYear), wkey, masterKey);
          }
          break;
        case "settlement_next_year":
          if (benchmarkDay >= settlementDate && benchmarkDay !=
              settlementDate) {//"settlement_next_year":若benchmarkDay['today']為本年度之結算日之後，再尋找本年度+1的leaveRecord
            leaveRecordIssue = this.getLeaveRecordIssueMatchByYear(company.getCompanyKey(), leaveManageIssueType, String.valueOf(benchmarkYear+1), wkey, masterKey);
          } else {
            // Under the next-year setting a leave may draw on the previous record while that
            // record still has enough hours. Example: the record for Y-1 has 4 special hours left
            // and the leave needs 8, so the code tries record Y and returns null if that also has
            // fewer than 8.
            leaveRecordIssue = this.getLeaveRecordIssueMatchByYear(company.getCompanyKey(), leaveManageIssueType, String.valueOf(benchmarkYear), wkey, masterKey);
            //檢查該年度假別的可用時間，若不可使用則使用次一年度的LeaveRecord
            Map<String, String> holidayMap = null;
            Map<String, Map<Integer, Float>> holidayCanUseMap = null;
            Map<String, Map<Integer, Float>> holidayUsedMap = null;
            float holidayCanUse = 0;
            if (leaveRecordIssue != null) {
              holidayMap = this.initHolidayMap(leaveRecordIssue);
              holidayCanUseMap = this.initHolidayCanUseMap(leaveRecordIssue.getIssueObjKey(), holidayMap);
              holidayUsedMap = this.initHolidayUsedMap(leaveRecordIssue.getIssueObjKey(), holidayMap);

              //檢查holidayCanUse之使用情形
              holidayCanUse = holidayCanUseMap.get(holidayType).get(leaveRecordIssue.getIssueObjKey());
            }
            if(leaveRecordIssue == null || holidayCanUse<leaveHour){//若無紀錄或可用時數不足，使用次一年度的LeaveRecord
              leaveRecordIssue = this.getLeaveRecordIssueMatchByYear(company.getCompanyKey(), leaveManageIssueType, String.valueOf(benchmarkYear+1), wkey, masterKey);
              holidayMap = this.initHolidayMap(leaveRecordIssue);
              holidayCanUseMap = this.initHolidayCanUseMap(leaveRecordIssue.getIssueObjKey(), holidayMap);
              holidayUsedMap = this.initHolidayUsedMap(leaveRecordIssue.getIssueObjKey(), holidayMap);
              holidayCanUse = holidayCanUseMap.get(holidayType).get(leaveRecordIssue.getIssueObjKey());
              if(holidayCanUse<leaveHour)
                return null;
            }
          }
        // For an unrecognized year setting (empty code) neither case matches and the method
        // returns null.
        break;
      }
      return leaveRecordIssue;
    } catch (Exception e) {
      _cat.info("[error] fail to get LeaveRecordIssueMatchByBenchmark: "+e.getMessage());
      return null;
    }
  }

  /**
   * @return String {"settlement_this_year", "settlement_next_year"}
   */
  // @Description: 將結算日年度轉換成UDA預設值
  public String convertSettlementYearCMD(String settlementYearValue) {
    // Only the first non-blank comma-separated entry decides the result, and entries are not
    // trimmed, so " 次年" falls to the default "". An empty or all-blank input leaves the array
    // empty and indexing it throws.
    String[] settlementYear = Arrays.stream(settlementYearValue.split(","))
      .filter(e -> e.trim().length() > 0)
      .toArray(String[]::new);

    switch (settlementYear[0]) {
      case DEFAULT_SETTLEMENT_YEAR: //該年
        return "settlement_this_year";
      case "次年":
        return "settlement_next_year";
      default:
        return "";
    }
  }

  /**
   * @return String : first string of selection
   */
  // @Description: 若有複數的選項，會產生{value1, value2...}的字串陣列，為將其轉換回string，取出其中的第一個
  public String getFirstStringFromSelection(String selectionValueWithComma) {
    // Multi-value UDA selections arrive as comma-joined text. For example "6,7" gives "6", and ""
    // or ",," gives "".
    String[] selectionValue = Arrays.stream(selectionValueWithComma.split(","))
      .filter(e -> e.trim().length() > 0)
      .toArray(String[]::new);
    if (selectionValue.length == 0) {
      return "";
    }

    return selectionValue[0];
  }

  /**
   * if UDA has no value, default value will be set
   * @return {year: string, month: string, day: string}
   */
  // @Description: 取得Company里的結算日設定
  public Map<String, String> getSettlementDateSetting(Company company, int wkey) {
    // Defaults are stored first, so the map is always complete even if loading fails. Because each
    // value is only stored after it parses, a non-numeric month keeps the UDA year but the default
    // month "12" and day "31".
    Map<String, String> settlementDateMap = new HashMap<>();
    settlementDateMap.put("year", DEFAULT_SETTLEMENT_YEAR);
    settlementDateMap.put("month", "12");
    settlementDateMap.put("day", DEFAULT_SETTLEMENT_DAY);

    try {
      WorkSheetBase workSheetBase = workSheetIF.getWorkSheet(company, wkey).getWorkSheetBase();
      settlementDateMap.put("year", getValueAndDefaultValue(getFirstStringFromSelection(workSheetBase.getUdaValue(SETTLEMENT_YEAR_UDA_NO)), DEFAULT_SETTLEMENT_YEAR));

      String settlementMonth = getValueAndDefaultValue(getFirstStringFromSelection(workSheetBase.getUdaValue(SETTLEMENT_MONTH_UDA_NO)), DEFAULT_SETTLEMENT_MONTH);
      // Single-digit values are zero-padded so that year + month + day forms an eight-digit
      // yyyyMMdd string, e.g. month "6" becomes "06".
      if (Integer.valueOf(settlementMonth) < 10) settlementMonth = "0"+settlementMonth; // pad month under 10
      settlementDateMap.put("month", settlementMonth);

      String settlementDay = getValueAndDefaultValue(getFirstStringFromSelection(workSheetBase.getUdaValue(SETTLEMENT_DAY_UDA_NO)), DEFAULT_SETTLEMENT_DAY);
      if (Integer.valueOf(settlementDay) < 10) settlementDay = "0"+settlementDay; // pad day under 10
      settlementDateMap.put("day", settlementDay);
    } catch(Exception e) {
      _cat.info("[error] fail to get settlement date setting: "+e.getMessage());
    }
    return settlementDateMap;
  }

  // @Description: 若UDA{結算日年度、月、日}未填資料，則使用預設: 該年、12月、31日
  private String getValueAndDefaultValue(String udaValue, String defaultValue) {
    // udaValue must not be null; getFirstStringFromSelection never returns null, so the calls in
    // this class are covered.
    if (udaValue.length() == 0) {
      return defaultValue;
    }

    return udaValue;
  }

  /**
   *
   * @param holidayStartDate 請假的開始日期, Format in 'YYYYMMDD'
   * @param otherCheckDate Format in 'YYYYMMDD'
   * @param settlementYear "settlement_this_year" | "settlement_next_year"
   * @return assume date format: 'YYYY'
   */
  // @Description: 依據結算日為次年或當年度，來將holidayStartDate或final參考的Date往前或後推一年
  public String getBenchmarkYearOfStartDateAndToday(String holidayStartDate, String otherCheckDate, String settlementYear) {
    // Both dates are compared as yyyyMMdd integers, and the year of the later one is taken.
    // Example: start Y0315 and other date (Y+1)0110 gives Y+1, or Y under the next-year setting.
    // Either the raw label or the converted code is accepted for settlementYear, and an
    // unrecognized value leaves the year unadjusted.
    String benchmarkYear;

    benchmarkYear = holidayStartDate.substring(0, 4);

    if (Integer.valueOf(otherCheckDate) > Integer.valueOf(holidayStartDate)) {
      benchmarkYear = otherCheckDate.substring(0, 4);
    }

    if (settlementYear.equals(DEFAULT_SETTLEMENT_YEAR) || settlementYear.equals("次年")) {
      settlementYear = convertSettlementYearCMD(settlementYear);
    }

    switch(settlementYear) {
      case "settlement_this_year": // 結算為該年度，基準年不變
        break;
      case "settlement_next_year": // 結算為次年度，基準年往前推一年
        benchmarkYear = String.valueOf(Integer.valueOf(benchmarkYear) - 1);
        break;
      default:
    }

    return benchmarkYear;
  }

  /**
   * get the most near date between today and holidayStartDate
   * @param holidayStartDate Format in 'yyyyMMdd'
   * @return Format: 'yyyyMMdd'
   */
  // @Description: 將開始日期和今天的日期作比較，取其較近的日期
  public String getBenchmarkDay(String holidayStartDate) {
    // Reads the system clock in the default time zone, so the result changes at local midnight; it
    // gives the same result as comparing getTodayDate with the start date.
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    Date date = new Date();
    String todayDate = dateFormat.format(date);

    String benchmarkDay = holidayStartDate;

    if (Integer.valueOf(todayDate) > Integer.valueOf(holidayStartDate)) {
      benchmarkDay = todayDate;
    }

    return benchmarkDay;
  }

  // @Description: 取得今天的日期
  public String getTodayDate() {
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    Date date = new Date();
    return dateFormat.format(date);
  }

  /**
   *
   * @param company Company
   * @param wkey wks.objectKey
   * @param holidayStartDate Format: YYYYMMDD
   * @param benchmarkYearOtherCheckDate  Format: YYYYMMDD
   * @return Date Format: "YYYYMMDD"
   */
  public String getSettlementDate(Company company, int wkey, String holidayStartDate, String benchmarkYearOtherCheckDate) {
    // Adds back the year that getBenchmarkYearOfStartDateAndToday subtracts for the next-year
    // setting, so for every setting the result is the year of the later of the two dates followed
    // by the padded month and day. Example: start Y0315, other date earlier, month 12, day 31
    // gives Y1231.
    Map<String, String> settlementSettingMap = getSettlementDateSetting(company, wkey);
    String settlementYear = settlementSettingMap.get("year");
    String settlementSettingMonth = settlementSettingMap.get("month");
    String settlementSettingDay = settlementSettingMap.get("day");

    // 依據對於結算日是屬於本年度或是次年度，決定以要使用的基準年
    String benchmarkYear = getBenchmarkYearOfStartDateAndToday(holidayStartDate, benchmarkYearOtherCheckDate, settlementYear);
    String settlementDate = benchmarkYear + settlementSettingMonth + settlementSettingDay;

    // convert settlementYear value with fixed data source
    if (settlementYear.equals(DEFAULT_SETTLEMENT_YEAR) || settlementYear.equals("次年")) {
      settlementYear = convertSettlementYearCMD(settlementYear);
    }

    switch(settlementYear) {
      case "settlement_this_year": // 結算日落在基準年
        break;
      case "settlement_next_year": // 結算日落在基準年的次一年
        benchmarkYear = String.valueOf(Integer.valueOf(benchmarkYear) + 1);
        settlementDate = benchmarkYear + settlementSettingMonth + settlementSettingDay;
        break;
      default:
    }

    return settlementDate;
  }

  // @Description: 紀錄特休假、事假、病假的保存時數到Map<String, String>的結構裡
  public Map<String, String> initHolidayMap(Issue leaveRecordIssue) {
    // Stores the raw UDA strings of the record; parsing into hours happens later in
    // initHolidayCanUseMap and initHolidayUsedMap.
    Map<String, String> holidayMap = new HashMap<>();
    holidayMap.put("specialHolidayCanUse",leaveRecordIssue.getUdaValue(LeaveManageCommon.SPECIAL_HOLIDAY_CAN_USE));
    holidayMap.put("specialHolidayUsed",leaveRecordIssue.getUdaValue(LeaveManageCommon.SPECIAL_HOLIDAY_USED));
    holidayMap.put("sickHolidayCanUse",leaveRecordIssue.getUdaValue(LeaveManageCommon.SICK_HOLIDAY_CAN_USE));
    holidayMap.put("sickHolidayUsed",leaveRecordIssue.getUdaValue(LeaveManageCommon.SICK_HOLIDAY_USED));
    holidayMap.put("personalHolidayCanUse",leaveRecordIssue.getUdaValue(LeaveManageCommon.PERSONAL_HOLIDAY_CAN_USE));
    holidayMap.put("personalHolidayUsed",leaveRecordIssue.getUdaValue(LeaveManageCommon.PERSONAL_HOLIDAY_USED));
    return holidayMap;
  }

  // @Description: 創建holidayCanUseMap: {specialHoliday: { <issueObjKey(leaveRecord): specialHolidayCanUseHour: float> }, sickHoliday: {}, personalHoliday: {}
  public Map<String, Map<Integer, Float>> initHolidayCanUseMap(int leaveRecordIssueKey, Map<String, String> holidayMap) {
    // The inner maps are freshly created, so each of the three ends up holding exactly one entry
    // keyed by the record's issue key. Values are parsed leniently, so a blank or non-numeric
    // balance becomes 0 hours.
    Map<String, Map<Integer, Float>> holidayCanUseMap = new HashMap<>();
    holidayCanUseMap.put("specialHoliday", new HashMap<>());
    holidayCanUseMap.put("sickHoliday", new HashMap<>());
    holidayCanUseMap.put("personalHoliday", new HashMap<>());
    if (!holidayCanUseMap.get("specialHoliday").containsKey(leaveRecordIssueKey)) {
      holidayCanUseMap.get("specialHoliday").put(leaveRecordIssueKey, this.verifyHolidayHoursForLeaveManage(holidayMap.get("specialHolidayCanUse")));
    }
    if (!holidayCanUseMap.get("sickHoliday").containsKey(leaveRecordIssueKey)) {
      holidayCanUseMap.get("sickHoliday").put(leaveRecordIssueKey, this.verifyHolidayHoursForLeaveManage(holidayMap.get("sickHolidayCanUse")));
    }
    if (!holidayCanUseMap.get("personalHoliday").containsKey(leaveRecordIssueKey)){
      holidayCanUseMap.get("personalHoliday").put(leaveRecordIssueKey, this.verifyHolidayHoursForLeaveManage(holidayMap.get("personalHolidayCanUse")));
    }
    return holidayCanUseMap;
  }

  // @Description: 創建holidayUsedMap: {specialHoliday: { <issueObjKey(leaveRecord): specialHolidayUsedHour: float> }, sickHoliday: {}, personalHoliday: {}
  public Map<String, Map<Integer, Float>> initHolidayUsedMap(int leaveRecordIssueKey, Map<String, String> holidayMap) {
    // Same shape as initHolidayCanUseMap, filled from the used-hours strings, with unparsable
    // values becoming 0.
    Map<String, Map<Integer, Float>> holidayUsedMap = new HashMap<>();
    holidayUsedMap.put("specialHoliday", new HashMap<>());
    holidayUsedMap.put("sickHoliday", new HashMap<>());
    holidayUsedMap.put("personalHoliday", new HashMap<>());
    if (!holidayUsedMap.get("specialHoliday").containsKey(leaveRecordIssueKey)){
      holidayUsedMap.get("specialHoliday").put(leaveRecordIssueKey, this.verifyHolidayHoursForLeaveManage(holidayMap.get("specialHolidayUsed")));
    }
    if (!holidayUsedMap.get("sickHoliday").containsKey(leaveRecordIssueKey)) {
      holidayUsedMap.get("sickHoliday").put(leaveRecordIssueKey, this.verifyHolidayHoursForLeaveManage(holidayMap.get("sickHolidayUsed")));
    }
    if (!holidayUsedMap.get("personalHoliday").containsKey(leaveRecordIssueKey)) {
      holidayUsedMap.get("personalHoliday")
          .put(leaveRecordIssueKey, this.verifyHolidayHoursForLeaveManage(holidayMap.get("personalHolidayUsed")));
    }
    return holidayUsedMap;
  }

  // @Description: 以結算日設定、請假開始日期、checkLeaveIssue.createdAtDate，Company資訊（判斷要使用本年或次年設定），和LeaveRecord的year，來組成判斷的基準日期，若基準日期是在今日之前，回傳true
  public boolean isLeaveRecordOverSettlement(Issue checkLeaveIssue) {
    // The settlement date is first derived from the start date and the issue's creation date, then
    // replaced by one built from the linked record's year if a record exists. For example a record
    // for year Y with the next-year setting and month/day 0630 gives (Y+1)0630. The result is true
    // only when that date is strictly before today; any failure is logged and returns false.
    boolean result = false;
    if (checkLeaveIssue == null) return false;

    try {
      DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
      Date date = new Date();
      String todayDate = dateFormat.format(date);
      Company company = companyIF.findCompany(checkLeaveIssue.getCompanyKey());

      // The created-at value is turned into text and must begin with a yyyy-MM-dd date, since
      // SimpleDateFormat.parse reads only the leading part it can match; it is then re-formatted
      // to yyyyMMdd for comparison.
      Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(checkLeaveIssue.getCreatedAtDate()+"");
      String benchmarkYearOtherCheckDate = dateFormat.format(date2);

      // The issue's root object key is used as the worksheet key for reading the settlement
      // settings.
      String settlementDate = getSettlementDate(
          company,
          checkLeaveIssue.getRootObjKey(),
          checkLeaveIssue.getUdaValue(LEAVE_ISSUE_LEAVE_START_DATE),
          benchmarkYearOtherCheckDate);

      // 結算日判斷：若有對應的leaveRecord，以leaveRecord的年別重新設定結算日
      int leaveRecordIssueKey = workSheetIssueIF
              .getLeaveRecordIssueKeyByLeaveIssue(checkLeaveIssue.getIssueObjKey());

      if (leaveRecordIssueKey > 0) {
        Issue leaveRecordIssue = marsIF.getIssue(leaveRecordIssueKey);
        String year = getFirstStringFromSelection(leaveRecordIssue.getUdaValue(LeaveManageCommon.HOLIDAY_YEAR));
        Map<String, String> settlementMap = getSettlementDateSetting(company, checkLeaveIssue.getRootObjKey());

        // An unrecognized year setting matches neither case and keeps the date computed from the
        // start and creation dates.
        switch(convertSettlementYearCMD(settlementMap.get("year"))) {
          case "settlement_this_year":
            settlementDate = year + settlementMap.get("month") + settlementMap.get("day");
            break;
          case "settlement_next_year":
            settlementDate = (Integer.parseInt(year) + 1) + settlementMap.get("month") + settlementMap.get("day");
            break;
        }
        
      }

      _cat.info("[LM][結算日期]:"+settlementDate);
      _cat.info("[LM][今天]:"+todayDate);
      if (Integer.valueOf(settlementDate) < Integer.valueOf(todayDate)) result = true;
    } catch (Exception e) {
      _cat.info("[error] fail to get isLeaveRecordOverSettlement:"+e.toString());
    }
    return result;
  }

  // @Description: 取出Map<String, Float> => { specialHolidayCanUse, specialHolidayUsed, sickHolidayCanUse, sickHolidayUsed, personalHolidayCanUse, personalHolidayUsed }
  public Map<String, Float> getUpdateHolidayMap(
      int updateRecordIssueKey, Map<String, Map<Integer, Float>> holidayCanUseMap, Map<String, Map<Integer, Float>> holidayUsedMap
  ) {
    // Flattens one record's entries from the two nested maps into six named hour values; a record
    // key missing from a category map yields a null value for that name.
    Map<String, Float> holidayMap = new HashMap<>();
    holidayMap.put("specialHolidayCanUse",
        holidayCanUseMap.get("specialHoliday")
            .get(updateRecordIssueKey));

    holidayMap.put("specialHolidayUsed",
        holidayUsedMap.get("specialHoliday")
            .get(updateRecordIssueKey));

    holidayMap.put("sickHolidayCanUse",
        holidayCanUseMap.get("sickHoliday")
            .get(updateRecordIssueKey));

    holidayMap.put("sickHolidayUsed",
        holidayUsedMap.get("sickHoliday")
            .get(updateRecordIssueKey));

    holidayMap.put("personalHolidayCanUse",
        holidayCanUseMap.get("personalHoliday")
            .get(updateRecordIssueKey));

    holidayMap.put("personalHolidayUsed",
        holidayUsedMap.get("personalHoliday")
            .get(updateRecordIssueKey));

    return holidayMap;
  }

  /***
   *    Checks whether the leave issue data still needs the leave manage UDA checks
   *    (such as START DATE and END DATE).
   * @param newLeaveMangeIssueModel
   * @param isLeaveIssue
   * @return isNeedCheck
   * @throws ValidationException
   * @throws ServerException
   */
  
  public boolean IsNeedCheckForLeaveManage(
      LeaveMangeIssueModel newLeaveMangeIssueModel, boolean isLeaveIssue)
      throws ValidationException, ServerException {
    // Checks stay on by default and are skipped only for a single existing leave issue on a
    // leave-manage worksheet that is a draft whose submitted data carries "uda0", is in a rejected
    // state, or is finished without a counted category. As a side effect the loaded issue is
    // stored on the model as its old issue whenever those preconditions hold.
    boolean isNeedCheck = true;

    WorkSheet workSheet = newLeaveMangeIssueModel.getWorksheet();
    Company company = newLeaveMangeIssueModel.getCompany();
    User user = newLeaveMangeIssueModel.getUser();
    user.getResourceBundle();
    List<JSONObject> data = newLeaveMangeIssueModel.getIssueData();

    // optInt returns 0 when "issueObjKey" is missing or not numeric, so new issues and multi-row
    // submissions keep the checks.
    if (workSheet.getWorkSheetBase().isLeaveManageWorkSheet() && data.size() == 1
        && data.get(0).optInt("issueObjKey") > 0 && isLeaveIssue) {
      Issue issue = marsIF.getIssue(data.get(0).getInt("issueObjKey"));
      final Map<Integer, Issue>  oldIssue = new HashMap<Integer, Issue>();
      oldIssue.put(issue.getIssueObjKey(), issue);
      newLeaveMangeIssueModel.setOldIssue(oldIssue);
      //草稿狀態
      if(issue.getWorkflowStateInstanceKey() == 0){
        if (data.get(0).has("uda0")) {
          isNeedCheck = false;
        }else {
          isNeedCheck = true;
        }
      } else {
        StateInstance stateInstance =
            taskFlowIF.loadStateInstance(company.getCompanyKey(), issue.getWorkflowStateInstanceKey());
        workSheetIssueIF.getLeaveRecordIssueKeyByLeaveIssue(issue.getIssueObjKey());

        // The rejected flag is compared with the string "Y"; any other value, including a
        // different case, counts as not rejected.
        if (stateInstance.getIsRejectedStateFlag().equals("Y")) {
          isNeedCheck = false;
        }else{
          // A finished issue whose type text matches none of the category lists gives "" and skips
          // the checks; a finished issue with a counted type, or the repeat marker, is still
          // checked.
          if (issue.isFinishState() && this.getHolidayType(issue.getUdaValue(0)).equals("")) {
            isNeedCheck = false;
          }           
        }
      }
    }

    return isNeedCheck;
  }
}
