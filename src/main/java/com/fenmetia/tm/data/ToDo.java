/*
 * Holds one to-do item of a project, read from a query row in fixed column order or given
 * explicitly, with getters of stored String fields returning an empty string for null. Besides
 * plain properties it derives answers from the stored text and times: whether a user appears in
 * the comma-separated nextInCharge list, which of its entries carry a trailing star, whether the
 * deadline lies before the row's own now timestamp, and which uda set number the to-do type maps
 * to. As a FormBean it writes only its type, summary and description to a FormSetting and then
 * marks labels flagged through markLabel, whose names go through the serial-aware conversion.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ToDo implements FormBean {

    private int projObjKey;

    private String projName;

    private int toDoKey;

    private int toDoType;

    private int objKey;

    private int objType;

    private int processInstanceKey;

    private int stateInstanceKey;

    private String stateName;

    private String summary;

    private String desc;

    private Timestamp deadline;

    private Timestamp createdAt;

    /**
     * Reference time loaded with the row from column 14; expired compares the deadline with this
     * value, not with the system clock.
     */
    private Timestamp now;

    /**
     * Compared with "Y" by fromExternalWorkflowEngine; any other value, including null, means
     * false.
     */
    private String isFromExternalWorkflowEngineFlag;

    private String externalWorkflowWorkItemID;

    /**
     * Comma-separated entries, each containing a user ID in parentheses, optionally followed by a
     * star; isAppointedTo and the two getNextInCharge filters parse this text.
     */
    private String nextInCharge;

    private String isMultiDecisionFlag;

    private int originatorType;

    private int originTodoOwnerKey;

    public ToDo(int projObjKey, String projName, int toDoKey, int toDoType, int objKey, int objType, int processInstanceKey, int stateInstanceKey, String stateName, String summary, String desc, Timestamp deadline, Timestamp createdAt, Timestamp now, String isFromExternalWorkflowEngineFlag, String externalWorkflowWorkItemID, String nextInCharge, String isMultiDecisionFlag, int originatorType, int originTodoOwnerKey) {
        this.projObjKey = projObjKey;
        this.projName = projName;
        this.toDoKey = toDoKey;
        this.toDoType = toDoType;
        this.objKey = objKey;
        this.objType = objType;
        this.processInstanceKey = processInstanceKey;
        this.stateInstanceKey = stateInstanceKey;
        this.stateName = stateName;
        this.summary = summary;
        this.desc = desc;
        this.deadline = deadline;
        this.createdAt = createdAt;
        this.now = now;
        this.isFromExternalWorkflowEngineFlag = isFromExternalWorkflowEngineFlag;
        this.externalWorkflowWorkItemID = externalWorkflowWorkItemID;
        this.nextInCharge = nextInCharge;
        this.isMultiDecisionFlag = isMultiDecisionFlag;
        this.originatorType = originatorType;
        this.originTodoOwnerKey = originTodoOwnerKey;
    }

    /**
     * Fills all twenty fields from columns 1 to 20 by position, so the query's select list must
     * keep this order.
     */
    public ToDo(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.projObjKey = _rs.getInt(1);
        this.projName = _rs.getString(2);
        this.toDoKey = _rs.getInt(3);
        this.toDoType = _rs.getInt(4);
        this.objKey = _rs.getInt(5);
        this.objType = _rs.getInt(6);
        this.processInstanceKey = _rs.getInt(7);
        this.stateInstanceKey = _rs.getInt(8);
        this.stateName = _rs.getString(9);
        this.summary = _rs.getString(10);
        this.desc = _rs.getString(11);
        this.deadline = _rs.getTimestamp(12);
        this.createdAt = _rs.getTimestamp(13);
        this.now = _rs.getTimestamp(14);
        this.isFromExternalWorkflowEngineFlag = _rs.getString(15);
        this.externalWorkflowWorkItemID = _rs.getString(16);
        this.nextInCharge = _rs.getString(17);
        this.isMultiDecisionFlag = _rs.getString(18);
        this.originatorType = _rs.getInt(19);
        this.originTodoOwnerKey = _rs.getInt(20);
    }

    /**
     * Reads the fields directly rather than through the getters, so a null summary or desc reaches
     * fs.put as null; the int type is turned into text by concatenating it with an empty string.
     */
    public void toFormSetting(FormSetting fs) {
        fs.put("to_do_type", "" + this.toDoType);
        fs.put("summary", this.summary);
        fs.put("desc", this.desc);
        markFormSettingLabel(fs);
    }

    /**
     * The whole nextInCharge string must match, hence the leading and trailing .*; it needs the
     * user ID in parentheses followed by whitespace, a comma or the end, and \Q...\E makes any
     * regex characters in userID literal. With containsDone an optional star may follow the
     * closing parenthesis. Example: for A(u1),B(u2)* and u2, the plain pattern fails because a
     * star follows (u2), while containsDone true matches; the parentheses keep u2 from matching
     * (u22). Null nextInCharge gives false.
     */
    public boolean isAppointedTo(String userID, boolean containsDone) {
        if (nextInCharge == null) {
            return false;
        }
        if (containsDone) {
            return nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)\\*?(\\s|,|$).*", userID));
        } else {
            return nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)(\\s|,|$).*", userID));
        }
    }

    /**
     * Starred entries do not count here, as containsDone is false.
     */
    public boolean isAppointedTo(String userID) {
        return isAppointedTo(userID, false);
    }

    /**
     * Splits nextInCharge on commas with CtuUtil.makeTokens, keeps tokens that do not end in a
     * star and joins them with commas; for tokens A(u1) and B(u2)* the result is A(u1). Null gives
     * an empty string.
     */
    public String getNextInChargeUnDone() {
        if (nextInCharge == null) {
            return "";
        }
        List filteredNextInChargeList = new ArrayList();
        Iterator nextInChargeIt = CtuUtil.makeTokens(nextInCharge, ",").iterator();
        while (nextInChargeIt.hasNext()) {
            String childNextInCharge = (String) nextInChargeIt.next();
            if (!(childNextInCharge.endsWith("*"))) {
                filteredNextInChargeList.add(childNextInCharge);
            }
        }
        return CtuUtil.joinTokens(filteredNextInChargeList, ",");
    }

    /**
     * Keeps only tokens ending in a star and drops that last character from each; for tokens A(u1)
     * and B(u2)* the result is B(u2). Null gives an empty string.
     */
    public String getNextInChargeDone() {
        if (nextInCharge == null) {
            return "";
        }
        List filteredNextInChargeList = new ArrayList();
        Iterator nextInChargeIt = CtuUtil.makeTokens(nextInCharge, ",").iterator();
        while (nextInChargeIt.hasNext()) {
            String childNextInCharge = (String) nextInChargeIt.next();
            if (childNextInCharge.endsWith("*")) {
                filteredNextInChargeList.add(childNextInCharge.substring(0, childNextInCharge.length() - 1));
            }
        }
        return CtuUtil.joinTokens(filteredNextInChargeList, ",");
    }

    /**
     * No deadline means not expired; otherwise true only when the deadline is strictly before the
     * stored now, so a deadline equal to now is not expired.
     */
    public boolean expired() {
        if (deadline == null) {
            return false;
        }
        return deadline.before(now);
    }

    public boolean fromExternalWorkflowEngine() {
        return "Y".equals(isFromExternalWorkflowEngineFlag);
    }

    public int getTaskUdaSet() {
        int uda_set = 0;
        switch(toDoType) {
            case 1:
                uda_set = 0;
                break;
            case 12:
                uda_set = 2;
                break;
            case 13:
                uda_set = 3;
                break;
            case 14:
                uda_set = 4;
                break;
        }
        return uda_set;
    }

    /**
     * True only for exactly "Y", case-sensitive; null or any other text gives false.
     */
    public boolean isMultiDecision() {
        return isMultiDecisionFlag != null && isMultiDecisionFlag.equals("Y");
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    public String getProjName() {
        return projName == null ? "" : projName;
    }

    public void setProjName(String projName) {
        this.projName = projName;
    }

    public int getToDoKey() {
        return toDoKey;
    }

    public void setToDoKey(int toDoKey) {
        this.toDoKey = toDoKey;
    }

    public int getToDoType() {
        return toDoType;
    }

    public void setToDoType(int toDoType) {
        this.toDoType = toDoType;
    }

    public int getObjKey() {
        return objKey;
    }

    public void setObjKey(int objKey) {
        this.objKey = objKey;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public int getProcessInstanceKey() {
        return processInstanceKey;
    }

    public void setProcessInstanceKey(int processInstanceKey) {
        this.processInstanceKey = processInstanceKey;
    }

    public int getStateInstanceKey() {
        return stateInstanceKey;
    }

    public void setStateInstanceKey(int stateInstanceKey) {
        this.stateInstanceKey = stateInstanceKey;
    }

    public String getStateName() {
        return stateName == null ? "" : stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Timestamp getDeadline() {
        return deadline;
    }

    public void setDeadline(Timestamp deadline) {
        this.deadline = deadline;
    }

    /**
     * Set only by setDeadline(CtuDate) and kept apart from the deadline Timestamp; it stays null
     * until that setter is called.
     */
    private CtuDate deadlineDate;

    /** The deadline as a day; ToDoDao.updateToDo(Company, ToDo) stores it as the end of that day in the company's time zone. */
    public void setDeadline(CtuDate deadlineDate) {
        this.deadlineDate = deadlineDate;
    }

    public CtuDate getDeadlineDate() {
        return deadlineDate;
    }

    /** The to-do's message is its description. */
    public void setMessage(String message) {
        this.desc = message;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Timestamp getNow() {
        return now;
    }

    public void setNow(Timestamp now) {
        this.now = now;
    }

    public String getIsFromExternalWorkflowEngineFlag() {
        return isFromExternalWorkflowEngineFlag == null ? "" : isFromExternalWorkflowEngineFlag;
    }

    public void setIsFromExternalWorkflowEngineFlag(String isFromExternalWorkflowEngineFlag) {
        this.isFromExternalWorkflowEngineFlag = isFromExternalWorkflowEngineFlag;
    }

    public String getExternalWorkflowWorkItemID() {
        return externalWorkflowWorkItemID == null ? "" : externalWorkflowWorkItemID;
    }

    public void setExternalWorkflowWorkItemID(String externalWorkflowWorkItemID) {
        this.externalWorkflowWorkItemID = externalWorkflowWorkItemID;
    }

    public String getNextInCharge() {
        return nextInCharge == null ? "" : nextInCharge;
    }

    public void setNextInCharge(String nextInCharge) {
        this.nextInCharge = nextInCharge;
    }

    public String getIsMultiDecisionFlag() {
        return isMultiDecisionFlag == null ? "" : isMultiDecisionFlag;
    }

    public void setIsMultiDecisionFlag(String isMultiDecisionFlag) {
        this.isMultiDecisionFlag = isMultiDecisionFlag;
    }

    public int getOriginatorType() {
        return originatorType;
    }

    public void setOriginatorType(int originatorType) {
        this.originatorType = originatorType;
    }

    public int getOriginTodoOwnerKey() {
        return originTodoOwnerKey;
    }

    public void setOriginTodoOwnerKey(int originTodoOwnerKey) {
        this.originTodoOwnerKey = originTodoOwnerKey;
    }

    // BEGIN implementation of FormBean interface 
    private int beanSerialNumber = -1;

    /**
     * Stays -1 unless set; a value of zero or more makes computeInputColumnName append an
     * underscore and the number to marked label names.
     */
    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    /**
     * Names added by markLabel; the list is never cleared, so a name added twice is marked twice
     * on the next toFormSetting.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    /**
     * Each stored name goes through computeInputColumnName before fs.markLabel, so with serial 4
     * the label summary marks the converted name plus _4.
     */
    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Looks up a simple property by its bean name and calls toString; an unknown name, a
     * reflection failure or a null value such as an unset deadline is caught and yields an empty
     * string.
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With serial -1 the converted name is returned alone; with 0 or more it gets an underscore
     * and the number, e.g. serial 7 adds _7.
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    /**
     * Leaves every field at its Java default, with beanSerialNumber -1 and no deadlineDate, for
     * callers that fill it through setters.
     */
    public ToDo() {
    }
}
