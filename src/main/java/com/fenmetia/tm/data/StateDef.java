/*
 * Holds one state definition of a workflow process, keyed by company, process and state keys, and
 * moves it between a database row, a form and simple flag checks. The ResultSet constructor reads
 * 24 columns by position, so the query feeding it must select them in the same order as the fields
 * are declared. toFormSetting copies a subset of fields into a FormSetting and spreads the
 * permission bit mask over numbered keys. The flags are kept as raw strings and interpreted only
 * by the is... methods, which treat null as false, while the String getters turn null into an
 * empty string.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

/**
 * As a FormBean it carries a serial number and a list of flagged property names alongside its data
 * fields.
 */
public class StateDef implements com.fenmetia.framework.servlet.FormBean {
    private int companyKey;
    private int processKey;
    private int stateKey;
    private String stateType;
    private String stateName;
    private String display;
    /**
     * Bit mask; bit i is exposed by toFormSetting as form key i, for each i below
     * AppConstants.NUMBER_OF_CHOICE.
     */
    private int permission;
    private int due;
    private String emailTo;
    private String orgObjKeysForProjMgrs;
    private String orgObjKeysForProjWorkers;
    private String orgObjKeysForProjBrowsers;
    private String orgObjKeysForOrgSupervisors;
    private String orgObjKeysForOrgMembers;
    private String externalWorkflowFlag;
    /**
     * Y/N style flags: only the exact string "Y" counts as set, so "y", "N", an empty string or
     * null all read as false.
     */
    private String isFinishedStateFlag;
    private String isRejectedStateFlag;
    private String isMultiDecisionFlag;
    private int stateTranKeyForPass;
    private int stateTranKeyForReject;
    private String isConditionalStateFlag;
    private int defaultStateKey;
    private String emailFlag;
    private String pushNotificationFlag;

    /**
     * Stores every argument as given without checks; null String arguments are kept and later read
     * as false or as an empty string by the other methods.
     */
    public StateDef(int companyKey
            , int processKey
            , int stateKey
            , String stateType
            , String stateName
            , String display
            , int permission
            , int due
            , String emailTo
            , String orgObjKeysForProjMgrs
            , String orgObjKeysForProjWorkers
            , String orgObjKeysForProjBrowsers
            , String orgObjKeysForOrgSupervisors
            , String orgObjKeysForOrgMembers
            , String externalWorkflowFlag
            , String isFinishedStateFlag
            , String isRejectedStateFlag
            , String isMultiDecisionFlag
            , int stateTranKeyForPass
            , int stateTranKeyForReject
            , String isConditionalStateFlag
            , int defaultStateKey
            , String emailFlag
            , String pushNotificationFlag) {
        this.companyKey = companyKey;
        this.processKey = processKey;
        this.stateKey = stateKey;
        this.stateType = stateType;
        this.stateName = stateName;
        this.display = display;
        this.permission = permission;
        this.due = due;
        this.emailTo = emailTo;
        this.orgObjKeysForProjMgrs = orgObjKeysForProjMgrs;
        this.orgObjKeysForProjWorkers = orgObjKeysForProjWorkers;
        this.orgObjKeysForProjBrowsers = orgObjKeysForProjBrowsers;
        this.orgObjKeysForOrgSupervisors = orgObjKeysForOrgSupervisors;
        this.orgObjKeysForOrgMembers = orgObjKeysForOrgMembers;
        this.externalWorkflowFlag = externalWorkflowFlag;
        this.isFinishedStateFlag = isFinishedStateFlag;
        this.isRejectedStateFlag = isRejectedStateFlag;
        this.isMultiDecisionFlag = isMultiDecisionFlag;
        this.stateTranKeyForPass = stateTranKeyForPass;
        this.stateTranKeyForReject = stateTranKeyForReject;
        this.isConditionalStateFlag = isConditionalStateFlag;
        this.defaultStateKey = defaultStateKey;
        this.emailFlag = emailFlag;
        this.pushNotificationFlag = pushNotificationFlag;
    }

    /**
     * Reads the current row of rs through CtuResultSetAdapter by column index 1 to 24, in field
     * declaration order; rs must already be positioned on a row, and any SQLException from a read
     * propagates so no object is built.
     */
    public StateDef(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.processKey = _rs.getInt(2);
        this.stateKey = _rs.getInt(3);
        this.stateType = _rs.getString(4);
        this.stateName = _rs.getString(5);
        this.display = _rs.getString(6);
        this.permission = _rs.getInt(7);
        this.due = _rs.getInt(8);
        this.emailTo = _rs.getString(9);
        this.orgObjKeysForProjMgrs = _rs.getString(10);
        this.orgObjKeysForProjWorkers = _rs.getString(11);
        this.orgObjKeysForProjBrowsers = _rs.getString(12);
        this.orgObjKeysForOrgSupervisors = _rs.getString(13);
        this.orgObjKeysForOrgMembers = _rs.getString(14);
        this.externalWorkflowFlag = _rs.getString(15);
        this.isFinishedStateFlag = _rs.getString(16);
        this.isRejectedStateFlag = _rs.getString(17);
        this.isMultiDecisionFlag = _rs.getString(18);
        this.stateTranKeyForPass = _rs.getInt(19);
        this.stateTranKeyForReject = _rs.getInt(20);
        this.isConditionalStateFlag = _rs.getString(21);
        this.defaultStateKey = _rs.getInt(22);
        this.emailFlag = _rs.getString(23);
        this.pushNotificationFlag = _rs.getString(24);
    }

    /**
     * Both access checks return true for every instance, whatever its fields hold.
     */
    public boolean canUpdate() { return true; }

    public boolean canAccess() { return true; }

    @Override
    public void toFormSetting(com.fenmetia.framework.servlet.FormSetting fs) {
        fs.put("process_key", Integer.toString(processKey));
        fs.put("state_key", Integer.toString(this.stateKey));
        fs.put("state_type", this.stateType);
        fs.put("state_name", this.stateName);
        fs.put("display", this.display);
        fs.put("is_finished_state_flag", isFinishedState() ? "Y" : "N");
        fs.put("is_rejected_state_flag", isRejectedState() ? "Y" : "N");
        fs.put("is_conditional_state_flag", isConditionalState() ? "Y" : "N");
        fs.put("default_state_key", Integer.toString(defaultStateKey));
        fs.put("state_tran_key_for_pass", Integer.toString(stateTranKeyForPass));
        fs.put("state_tran_key_for_reject", Integer.toString(stateTranKeyForReject));
        fs.put("due", Integer.toString(due));
        // Written raw, so a null flag reaches the form setting as null rather than "N", unlike the
        // three state flags above.
        fs.put("push_notification_flag", pushNotificationFlag);

        // base has to stay an effectively final local so the lambda below can capture it.
        int base = 1;
        // For each choice index i, key "i" gets "1" when bit i of permission is set and "0"
        // otherwise; for example permission 5 (binary 101) with three choices gives "0"=1, "1"=0,
        // "2"=1.
        IntStream.range(0, AppConstants.NUMBER_OF_CHOICE).forEach(i -> {
            fs.put(Integer.toString(i), Integer.toString((((permission & (base << i)) == 0) ? 0 : 1)));
        });
    }

    /**
     * These checks use contains rather than equals, so one flag string can hold several letters;
     * for example "WY" makes both isToCallExternalWorkflow and isUsedAsExternalWorkflowApproved
     * true.
     */
    public boolean isToCallExternalWorkflow() { return (this.externalWorkflowFlag != null && externalWorkflowFlag.contains("W")); }
    public boolean isUsedAsExternalWorkflowApproved() { return (this.externalWorkflowFlag != null && externalWorkflowFlag.contains("Y")); }
    public boolean isUsedAsExternalWorkflowRejected() { return (this.externalWorkflowFlag != null && externalWorkflowFlag.contains("N")); }
    public boolean isUsedAsExternalWorkflowNew() { return (this.externalWorkflowFlag != null && externalWorkflowFlag.contains("E")); }
    public boolean isUsedAsExternalWorkflowProcessed() { return (this.externalWorkflowFlag != null && externalWorkflowFlag.contains("P")); }
    public boolean isFinishedState() { return (this.isFinishedStateFlag != null && isFinishedStateFlag.equals("Y")); }
    public boolean isRejectedState() { return (this.isRejectedStateFlag != null && isRejectedStateFlag.equals("Y")); }
    public boolean isMultiDecision() { return (this.isMultiDecisionFlag != null && isMultiDecisionFlag.equals("Y")); }
    public boolean isConditionalState() { return (this.isConditionalStateFlag != null && isConditionalStateFlag.equals("Y")); }
    /**
     * Applies the same exact-"Y" rule to both flags and is true when either one is "Y".
     */
    public boolean isFinishedOrRejectedState() {
        return (this.isFinishedStateFlag != null && isFinishedStateFlag.equals("Y")) ||
               (this.isRejectedStateFlag != null && isRejectedStateFlag.equals("Y"));
    }
    public boolean isPushNotificationEnabled() {
        // Calling equals on the literal makes a null flag read as false without a separate null
        // check.
        return "Y".equals(pushNotificationFlag);
    }

    public int getCompanyKey() { return this.companyKey; }

    public void setCompanyKey(int companyKey) { this.companyKey = companyKey; }

    public int getProcessKey() { return this.processKey; }

    public void setProcessKey(int processKey) { this.processKey = processKey; }

    public int getStateKey() { return this.stateKey; }

    public void setStateKey(int stateKey) { this.stateKey = stateKey; }

    /**
     * String getters return an empty string for a null field without changing the stored value, so
     * toFormSetting, which reads fields directly, can still put null for stateType, stateName and
     * display.
     */
    public String getStateType() { return this.stateType == null ? "" : stateType; }

    public void setStateType(String stateType) { this.stateType = stateType; }

    public String getStateName() { return this.stateName == null ? "" : stateName; }

    public void setStateName(String stateName) { this.stateName = stateName; }

    public String getDisplay() { return this.display == null ? "" : display; }

    public void setDisplay(String display) { this.display = display; }

    public int getPermission() { return this.permission; }

    public void setPermission(int permission) { this.permission = permission; }

    public int getDue() { return this.due; }

    public void setDue(int due) { this.due = due; }

    public String getEmailTo() { return this.emailTo == null ? "" : emailTo; }

    public void setEmailTo(String emailTo) { this.emailTo = emailTo; }

    public String getOrgObjKeysForProjMgrs() { return this.orgObjKeysForProjMgrs == null ? "" : orgObjKeysForProjMgrs; }

    public void setOrgObjKeysForProjMgrs(String orgObjKeysForProjMgrs) { this.orgObjKeysForProjMgrs = orgObjKeysForProjMgrs; }

    public String getOrgObjKeysForProjWorkers() { return this.orgObjKeysForProjWorkers == null ? "" : orgObjKeysForProjWorkers; }

    public void setOrgObjKeysForProjWorkers(String orgObjKeysForProjWorkers) { this.orgObjKeysForProjWorkers = orgObjKeysForProjWorkers; }

    public String getOrgObjKeysForProjBrowsers() { return this.orgObjKeysForProjBrowsers == null ? "" : orgObjKeysForProjBrowsers; }

    public void setOrgObjKeysForProjBrowsers(String orgObjKeysForProjBrowsers) { this.orgObjKeysForProjBrowsers = orgObjKeysForProjBrowsers; }

    public String getOrgObjKeysForOrgSupervisors() { return this.orgObjKeysForOrgSupervisors == null ? "" : orgObjKeysForOrgSupervisors; }

    public void setOrgObjKeysForOrgSupervisors(String orgObjKeysForOrgSupervisors) { this.orgObjKeysForOrgSupervisors = orgObjKeysForOrgSupervisors; }

    public String getOrgObjKeysForOrgMembers() { return this.orgObjKeysForOrgMembers == null ? "" : orgObjKeysForOrgMembers; }

    public void setOrgObjKeysForOrgMembers(String orgObjKeysForOrgMembers) { this.orgObjKeysForOrgMembers = orgObjKeysForOrgMembers; }

    public String getExternalWorkflowFlag() { return this.externalWorkflowFlag == null ? "" : externalWorkflowFlag; }

    public void setExternalWorkflowFlag(String externalWorkflowFlag) { this.externalWorkflowFlag = externalWorkflowFlag; }

    public String getIsFinishedStateFlag() { return this.isFinishedStateFlag == null ? "" : isFinishedStateFlag; }

    public void setIsFinishedStateFlag(String isFinishedStateFlag) { this.isFinishedStateFlag = isFinishedStateFlag; }

    public String getIsRejectedStateFlag() { return this.isRejectedStateFlag == null ? "" : isRejectedStateFlag; }

    public void setIsRejectedStateFlag(String isRejectedStateFlag) { this.isRejectedStateFlag = isRejectedStateFlag; }

    public String getIsMultiDecisionFlag() { return this.isMultiDecisionFlag == null ? "" : isMultiDecisionFlag; }

    public void setIsMultiDecisionFlag(String isMultiDecisionFlag) { this.isMultiDecisionFlag = isMultiDecisionFlag; }

    public int getStateTranKeyForPass() { return this.stateTranKeyForPass; }

    public void setStateTranKeyForPass(int stateTranKeyForPass) { this.stateTranKeyForPass = stateTranKeyForPass; }

    public int getStateTranKeyForReject() { return this.stateTranKeyForReject; }

    public void setStateTranKeyForReject(int stateTranKeyForReject) { this.stateTranKeyForReject = stateTranKeyForReject; }

    public String getIsConditionalStateFlag() { return isConditionalStateFlag == null ? "" : isConditionalStateFlag; }

    public void setIsConditionalStateFlag(String isConditionalStateFlag) { this.isConditionalStateFlag = isConditionalStateFlag; }

    public int getDefaultStateKey() { return defaultStateKey; }

    public void setDefaultStateKey(int defaultStateKey) { this.defaultStateKey = defaultStateKey; }

    public String getEmailFlag() { return emailFlag == null ? "" : emailFlag; }

    public void setEmailFlag(String emailFlag) { this.emailFlag = emailFlag; }

    public String getPushNotificationFlag() { return pushNotificationFlag == null ? "" : pushNotificationFlag; }

    public void setPushNotificationFlag(String pushNotificationFlag) { this.pushNotificationFlag = pushNotificationFlag; }

    /**
     * -1 marks a bean without a serial number; computeInputColumnName then adds no suffix.
     */
    private int beanSerialNumber = -1;
    @Override
    public void setBeanSerialNumber(int serialNumber) { this.beanSerialNumber = serialNumber; }
    public int getBeanSerialNumber() { return this.beanSerialNumber; }

    /**
     * Property names flagged through markLabel; duplicates are kept, and only markFormSettingLabel
     * reads the list.
     */
    private List<String> invalidFieldNames = new ArrayList<>();
    @Override
    public void markLabel(String name) { invalidFieldNames.add(name); }

    /**
     * Passes each flagged property to fs under its input column name, so a flag on a numbered bean
     * lands on that bean's own suffixed column.
     */
    private void markFormSettingLabel(com.fenmetia.framework.servlet.FormSetting fs) {
        for (String label: invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    /**
     * One PropertyUtilsBean per instance, used only by getValue to read a property by name through
     * its getter.
     */
    private org.apache.commons.beanutils.PropertyUtilsBean pUtil = new org.apache.commons.beanutils.PropertyUtilsBean();
    @Override
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Converts a bean property name to its input column name and, when the bean has a serial
     * number, appends an underscore and that number, so serial 2 yields the converted name
     * followed by "_2".
     */
    private String computeInputColumnName(String propertyName) {
        if (this.beanSerialNumber < 0) {
            return com.fenmetia.framework.common.CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        return com.fenmetia.framework.common.CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
    }

    /**
     * Leaves every int at 0 and every String at null, so the is... checks read false and the
     * String getters return empty strings until setters run.
     */
    public StateDef() {}
}
