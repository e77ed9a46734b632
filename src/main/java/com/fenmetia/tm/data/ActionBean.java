/*
 * Holds one action's data as a flat bean: numeric keys as ints, and names, dates, flags and free
 * text as Strings. It is filled either all at once by the long constructor or field by field
 * through setters. toFormSetting copies every field into a FormSetting under its own property
 * name, turning ints into decimal text and passing Strings through exactly as stored. String
 * getters hide null by returning "", while getValue reads any readable property by name through
 * Commons BeanUtils and returns "" if the read fails. beanSerialNumber and the list of marked
 * names are per-instance state that callers set after construction.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ActionBean implements FormBean{

    /**
     * Int keys start at 0 when the no-argument constructor is used, and toFormSetting then writes
     * them as "0", not as an empty value.
     */
    private int rootObjKey;
    private String projName;
    private int issueObjKey;
    private int actionObjKey;
    private String summary;
    private String description;
    private int actionStateKey;
    private int createdBy;
    private String createdByID;
    private String createdByName;
    private int ownerKey;
    private String ownerDisplayName;
    private int ownerOrgKey;
    private String ownerOrgName;
    /**
     * Date-like values such as createdAt, planStart, planFinish, actualFinish and deadline are
     * kept as plain Strings; nothing in this class parses them or checks their format.
     */
    private String createdAt;
    private String planStart;
    private String planFinish;
    private String actualFinish;
    private String memo;
    private int issueOwnerKey;
    /**
     * processKey, processInstanceKey, workflowStateKey and workflowStateInstanceKey are plain
     * ints; this class neither checks them nor ties them to processID or workflowStateName.
     */
    private int processKey;
    private int processInstanceKey;
    private int workflowStateKey;
    private int workflowStateInstanceKey;
    private String processID;
    private String processName;
    private String workflowStateName;
    /**
     * The is...Flag fields are Strings, not booleans, and are stored and exported exactly as
     * given; this class gives no meaning to their contents.
     */
    private String isMultiDecisionFlag;
    private String isFinishedStateFlag;
    private String isRejectedStateFlag;
    private String isWorkflowFinishedStateFlag;
    private String isWorkflowRejectedStateFlag;
    private String deadline;
    private String nextInCharge;
    private String isArchivedFlag;
    private String actionStateName;
    private String actionProcessingMode;


    
    /**
     * Assigns each argument to the field of the same name with no checks, so null Strings are
     * stored as null. Many neighbouring parameters share a type, with runs of int keys and runs of
     * Strings, so passing two of them in swapped order still compiles and silently stores the
     * values in the wrong fields; callers must follow this exact order.
     */
    public ActionBean(
      int rootObjKey
    , String projName
    , int issueObjKey
    , int actionObjKey
    , String summary
    , String description
    , int actionStateKey
    , int createdBy
    , String createdByID
    , String createdByName
    , int ownerKey
    , String ownerDisplayName
    , int ownerOrgKey
    , String ownerOrgName
    , String createdAt
    , String planStart
    , String planFinish
    , String actualFinish
    , String memo
    , int issueOwnerKey
    , int processKey
    , int processInstanceKey
    , int workflowStateKey
    , int workflowStateInstanceKey
    , String processID
    , String processName
    , String workflowStateName
    , String isMultiDecisionFlag
    , String isFinishedStateFlag
    , String isRejectedStateFlag
    , String isWorkflowFinishedStateFlag
    , String isWorkflowRejectedStateFlag
    , String deadline
    , String nextInCharge
    , String isArchivedFlag
    , String actionStateName
    , String actionProcessingMode
    ){
        this.rootObjKey =  rootObjKey;
        this.projName =  projName;
        this.issueObjKey =  issueObjKey;
        this.actionObjKey =  actionObjKey;
        this.summary =  summary;
        this.description =  description;
        this.actionStateKey =  actionStateKey;
        this.createdBy =  createdBy;
        this.createdByID =  createdByID;
        this.createdByName =  createdByName;
        this.ownerKey =  ownerKey;
        this.ownerDisplayName =  ownerDisplayName;
        this.ownerOrgKey =  ownerOrgKey;
        this.ownerOrgName =  ownerOrgName;
        this.createdAt =  createdAt;
        this.planStart =  planStart;
        this.planFinish =  planFinish;
        this.actualFinish =  actualFinish;
        this.memo =  memo;
        this.issueOwnerKey =  issueOwnerKey;
        this.processKey =  processKey;
        this.processInstanceKey =  processInstanceKey;
        this.workflowStateKey =  workflowStateKey;
        this.workflowStateInstanceKey =  workflowStateInstanceKey;
        this.processID =  processID;
        this.processName =  processName;
        this.workflowStateName =  workflowStateName;
        this.isMultiDecisionFlag =  isMultiDecisionFlag;
        this.isFinishedStateFlag =  isFinishedStateFlag;
        this.isRejectedStateFlag =  isRejectedStateFlag;
        this.isWorkflowFinishedStateFlag =  isWorkflowFinishedStateFlag;
        this.isWorkflowRejectedStateFlag =  isWorkflowRejectedStateFlag;
        this.deadline =  deadline;
        this.nextInCharge =  nextInCharge;
        this.isArchivedFlag =  isArchivedFlag;
        this.actionStateName =  actionStateName;
        this.actionProcessingMode =  actionProcessingMode;
    }

    /**
     * Writes all 37 fields in declaration order, one put each, using the bare property name as the
     * key with no serial suffix.
     */
    public void toFormSetting(FormSetting fs){
        // String concatenation turns the int into its decimal text, e.g. rootObjKey 1205 becomes
        // "1205" and a key that was never set becomes "0".
        fs.put("rootObjKey", ""+this.rootObjKey);
        // String fields go in as stored, so a null field reaches the FormSetting as null rather
        // than as the "" that getProjName would return.
        fs.put("projName", this.projName);
        fs.put("issueObjKey", ""+this.issueObjKey);
        fs.put("actionObjKey", ""+this.actionObjKey);
        fs.put("summary", this.summary);
        fs.put("description", this.description);
        fs.put("actionStateKey", ""+this.actionStateKey);
        fs.put("createdBy", ""+this.createdBy);
        fs.put("createdByID", this.createdByID);
        fs.put("createdByName", this.createdByName);
        fs.put("ownerKey", ""+this.ownerKey);
        fs.put("ownerDisplayName", this.ownerDisplayName);
        fs.put("ownerOrgKey", ""+this.ownerOrgKey);
        fs.put("ownerOrgName", this.ownerOrgName);
        fs.put("createdAt", this.createdAt);
        fs.put("planStart", this.planStart);
        fs.put("planFinish", this.planFinish);
        fs.put("actualFinish", this.actualFinish);
        fs.put("memo", this.memo);
        fs.put("issueOwnerKey", ""+this.issueOwnerKey);
        fs.put("processKey", ""+this.processKey);
        fs.put("processInstanceKey", ""+this.processInstanceKey);
        fs.put("workflowStateKey", ""+this.workflowStateKey);
        fs.put("workflowStateInstanceKey", ""+this.workflowStateInstanceKey);
        fs.put("processID", this.processID);
        fs.put("processName", this.processName);
        fs.put("workflowStateName", this.workflowStateName);
        fs.put("isMultiDecisionFlag", this.isMultiDecisionFlag);
        fs.put("isFinishedStateFlag", this.isFinishedStateFlag);
        fs.put("isRejectedStateFlag", this.isRejectedStateFlag);
        fs.put("isWorkflowFinishedStateFlag", this.isWorkflowFinishedStateFlag);
        fs.put("isWorkflowRejectedStateFlag", this.isWorkflowRejectedStateFlag);
        fs.put("deadline", this.deadline);
        fs.put("nextInCharge", this.nextInCharge);
        fs.put("isArchivedFlag", this.isArchivedFlag);
        fs.put("actionStateName", this.actionStateName);
        fs.put("actionProcessingMode", this.actionProcessingMode);
    }

  /**
   * Int getters return the stored value directly, 0 when it was never set; unlike the String
   * getters they have no substitute for a missing value.
   */
  public int getRootObjKey() {
    return rootObjKey;
  }


  public void setRootObjKey(int rootObjKey) {
    this.rootObjKey = rootObjKey;
  }


  public String getProjName() {
    // Null is reported as "", so callers and reflective readers such as getValue never get null
    // from a String getter, though the field itself stays null until the constructor or a setter
    // stores a value. Every String getter below follows the same rule.
    return projName == null ? "" : projName;
  }


  /**
   * Setters store the value unchanged, null included; the null-to-"" mapping happens only on read.
   */
  public void setProjName(String projName) {
    this.projName = projName;
  }


  public int getIssueObjKey() {
    return issueObjKey;
  }


  public void setIssueObjKey(int issueObjKey) {
    this.issueObjKey = issueObjKey;
  }


  public int getActionObjKey() {
    return actionObjKey;
  }


  public void setActionObjKey(int actionObjKey) {
    this.actionObjKey = actionObjKey;
  }


  public String getSummary() {
    return summary == null ? "" : summary;
  }


  public void setSummary(String summary) {
    this.summary = summary;
  }


  public String getDescription() {
    return description == null ? "" : description;
  }


  public void setDescription(String description) {
    this.description = description;
  }


  public int getActionStateKey() {
    return actionStateKey;
  }


  public void setActionStateKey(int actionStateKey) {
    this.actionStateKey = actionStateKey;
  }


  public int getCreatedBy() {
    return createdBy;
  }


  public void setCreatedBy(int createdBy) {
    this.createdBy = createdBy;
  }


  public String getCreatedByID() {
    return createdByID == null ? "" : createdByID;
  }


  public void setCreatedByID(String createdByID) {
    this.createdByID = createdByID;
  }


  public String getCreatedByName() {
    return createdByName == null ? "" : createdByName;
  }


  public void setCreatedByName(String createdByName) {
    this.createdByName = createdByName;
  }


  public int getOwnerKey() {
    return ownerKey;
  }


  public void setOwnerKey(int ownerKey) {
    this.ownerKey = ownerKey;
  }


  public String getOwnerDisplayName() {
    return ownerDisplayName == null ? "" : ownerDisplayName;
  }


  public void setOwnerDisplayName(String ownerDisplayName) {
    this.ownerDisplayName = ownerDisplayName;
  }


  public int getOwnerOrgKey() {
    return ownerOrgKey;
  }


  public void setOwnerOrgKey(int ownerOrgKey) {
    this.ownerOrgKey = ownerOrgKey;
  }


  public String getOwnerOrgName() {
    return ownerOrgName == null ? "" : ownerOrgName;
  }


  public void setOwnerOrgName(String ownerOrgName) {
    this.ownerOrgName = ownerOrgName;
  }


  public String getCreatedAt() {
    return createdAt == null ? "" : createdAt;
  }


  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }


  public String getPlanStart() {
    return planStart == null ? "" : planStart;
  }


  public void setPlanStart(String planStart) {
    this.planStart = planStart;
  }


  public String getPlanFinish() {
    return planFinish == null ? "" : planFinish;
  }


  public void setPlanFinish(String planFinish) {
    this.planFinish = planFinish;
  }


  public String getActualFinish() {
    return actualFinish == null ? "" : actualFinish;
  }


  public void setActualFinish(String actualFinish) {
    this.actualFinish = actualFinish;
  }


  public String getMemo() {
    return memo == null ? "" : memo;
  }


  public void setMemo(String memo) {
    this.memo = memo;
  }


  public int getIssueOwnerKey() {
    return issueOwnerKey;
  }


  public void setIssueOwnerKey(int issueOwnerKey) {
    this.issueOwnerKey = issueOwnerKey;
  }


  public int getProcessKey() {
    return processKey;
  }


  public void setProcessKey(int processKey) {
    this.processKey = processKey;
  }


  public int getProcessInstanceKey() {
    return processInstanceKey;
  }


  public void setProcessInstanceKey(int processInstanceKey) {
    this.processInstanceKey = processInstanceKey;
  }


  public int getWorkflowStateKey() {
    return workflowStateKey;
  }


  public void setWorkflowStateKey(int workflowStateKey) {
    this.workflowStateKey = workflowStateKey;
  }


  public int getWorkflowStateInstanceKey() {
    return workflowStateInstanceKey;
  }


  public void setWorkflowStateInstanceKey(int workflowStateInstanceKey) {
    this.workflowStateInstanceKey = workflowStateInstanceKey;
  }


  public String getProcessID() {
    return processID == null ? "" : processID;
  }


  public void setProcessID(String processID) {
    this.processID = processID;
  }


  public String getProcessName() {
    return processName == null ? "" : processName;
  }


  public void setProcessName(String processName) {
    this.processName = processName;
  }


  public String getWorkflowStateName() {
    return workflowStateName == null ? "" : workflowStateName;
  }


  public void setWorkflowStateName(String workflowStateName) {
    this.workflowStateName = workflowStateName;
  }


  public String getIsMultiDecisionFlag() {
    return isMultiDecisionFlag == null ? "" : isMultiDecisionFlag;
  }


  public void setIsMultiDecisionFlag(String isMultiDecisionFlag) {
    this.isMultiDecisionFlag = isMultiDecisionFlag;
  }


  public String getIsFinishedStateFlag() {
    return isFinishedStateFlag == null ? "" : isFinishedStateFlag;
  }


  public void setIsFinishedStateFlag(String isFinishedStateFlag) {
    this.isFinishedStateFlag = isFinishedStateFlag;
  }


  public String getIsRejectedStateFlag() {
    return isRejectedStateFlag == null ? "" : isRejectedStateFlag;
  }


  public void setIsRejectedStateFlag(String isRejectedStateFlag) {
    this.isRejectedStateFlag = isRejectedStateFlag;
  }


  public String getIsWorkflowFinishedStateFlag() {
    return isWorkflowFinishedStateFlag == null ? "" : isWorkflowFinishedStateFlag;
  }


  public void setIsWorkflowFinishedStateFlag(String isWorkflowFinishedStateFlag) {
    this.isWorkflowFinishedStateFlag = isWorkflowFinishedStateFlag;
  }


  public String getIsWorkflowRejectedStateFlag() {
    return isWorkflowRejectedStateFlag == null ? "" : isWorkflowRejectedStateFlag;
  }


  public void setIsWorkflowRejectedStateFlag(String isWorkflowRejectedStateFlag) {
    this.isWorkflowRejectedStateFlag = isWorkflowRejectedStateFlag;
  }


  public String getDeadline() {
    return deadline == null ? "" : deadline;
  }


  public void setDeadline(String deadline) {
    this.deadline = deadline;
  }


  public String getNextInCharge() {
    return nextInCharge == null ? "" : nextInCharge;
  }


  public void setNextInCharge(String nextInCharge) {
    this.nextInCharge = nextInCharge;
  }


  public String getIsArchivedFlag() {
    return isArchivedFlag == null ? "" : isArchivedFlag;
  }


  public void setIsArchivedFlag(String isArchivedFlag) {
    this.isArchivedFlag = isArchivedFlag;
  }


  public String getActionStateName() {
    return actionStateName == null ? "" : actionStateName;
  }


  public void setActionStateName(String actionStateName) {
    this.actionStateName = actionStateName;
  }


  public String getActionProcessingMode() {
    return actionProcessingMode == null ? "" : actionProcessingMode;
  }


  public void setActionProcessingMode(String actionProcessingMode) {
    this.actionProcessingMode = actionProcessingMode;
  }


  /**
   * Starts at -1 and changes only through setBeanSerialNumber; toFormSetting in this class does
   * not read it.
   */
  private int beanSerialNumber = -1;
  
  public void setBeanSerialNumber(int serialNumber) {
    this.beanSerialNumber = serialNumber;
  }
  public int getBeanSerialNumber() {
    return this.beanSerialNumber;
  }

  /**
   * Holds the names passed to markLabel in call order, duplicates included; the list only grows,
   * because nothing here removes entries.
   */
  private List<String> invalidFieldNames = new ArrayList<String>();
  
  /**
   * Appends the name as given, with no check that it is a real property name; calling twice with
   * the same name stores it twice.
   */
  public void markLabel(String name) {
    this.invalidFieldNames.add(name);
  }
  
  private void markFormSettingLabel(FormSetting fs) {
    for (String label : invalidFieldNames) {
      fs.markLabel(this.computeInputColumnName(label));
    }
  }

  /**
   * One PropertyUtilsBean per instance, created together with the bean and used by getValue.
   */
  private PropertyUtilsBean pUtil = new PropertyUtilsBean();
  /**
   * Reads the property through its getter with PropertyUtilsBean.getSimpleProperty and returns its
   * toString form. Ints come back as decimal text, e.g. "42" for actionObjKey 42, and Strings come
   * back with null already mapped to "" by the getter. An unknown name, a name with no getter, or
   * a nested or indexed name such as "a.b" throws inside the call and yields "".
   */
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    } catch(Exception e) {
      return "";
    }
  }

  private String computeInputColumnName(String propertyName) {
    if (this.beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
    }
  }

  /**
   * No-argument constructor for bean-style creation: ints start at 0, Strings at null (read back
   * as "" through the getters), beanSerialNumber at -1, and the label list empty.
   */
  public ActionBean() {}

}
