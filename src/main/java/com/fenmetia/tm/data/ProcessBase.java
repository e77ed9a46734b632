/*
 * Data bean for one process row that also adapts itself to a form. The ResultSet constructor fills
 * the fields by column position, or the no-argument constructor and setters fill them by hand, and
 * the string getters turn null into empty strings. toFormSetting writes each readable property to
 * a FormSetting under a name from computeInputColumnName, then marks the names recorded by
 * markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ProcessBase implements FormBean {

  // bean
  private int companyKey;
  private int categoryKey;
  private String categoryName;
  private int processKey;
  private String processID;
  private String processName;
  private String processType;
  private String isAppliedForFlag;
  private String isActivatedFlag;
  private String isSuspendedFlag;
  private String isAppliedSignatureFlag;

  /**
   * Reads columns 1 to 11 of the row the cursor is already on, so the query's select list must
   * keep this order: company key, category key, category name, process key, ID, name, type, then
   * the four flags.
   */
  public ProcessBase(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

    companyKey = _rs.getInt(1);
    categoryKey = _rs.getInt(2);
    categoryName = _rs.getString(3);
    processKey = _rs.getInt(4);
    processID = _rs.getString(5);
    processName = _rs.getString(6);
    processType = _rs.getString(7);
    isAppliedForFlag = _rs.getString(8);
    isActivatedFlag = _rs.getString(9);
    isSuspendedFlag = _rs.getString(10);
    isAppliedSignatureFlag = _rs.getString(11);
  }

  /**
   * The flag must be non-null here; isAppliedSignature puts the literal first, so it returns false
   * for null instead.
   */
  public boolean isSuspended() {
    return isSuspendedFlag.equals("Y");
  }

  public boolean isActivated() {
    return isActivatedFlag.equals("Y");
  }

  /**
   * Compares the type exactly and case-sensitively with one letter; a value other than these three
   * letters makes all three type checks false.
   */
  public boolean isExternalProcess() {
    return processType.equals("X");
  }

  public boolean isOrganizationalProcess() {
    return processType.equals("O");
  }

  public boolean isCustomizedProcess() {
    return processType.equals("C");
  }

  public boolean isAppliedForDoc() {
    return isAppliedForFlag.equals("D");
  }

  public boolean isAppliedSignature() {
    return "Y".equals(isAppliedSignatureFlag);
  }

  public ProcessBase() {
  }

  public int getCompanyKey() {
    return companyKey;
  }

  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }

  public int getCategoryKey() {
    return categoryKey;
  }

  public void setCategoryKey(int categoryKey) {
    this.categoryKey = categoryKey;
  }

  public String getCategoryName() {
    return categoryName == null ? "" : categoryName;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public int getProcessKey() {
    return processKey;
  }

  public void setProcessKey(int processKey) {
    this.processKey = processKey;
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

  public String getProcessType() {
    return processType == null ? "" : processType;
  }

  public void setProcessType(String processType) {
    this.processType = processType;
  }

  public String getIsAppliedForFlag() {
    return isAppliedForFlag == null ? "" : isAppliedForFlag;
  }

  public void setIsAppliedForFlag(String isAppliedForFlag) {
    this.isAppliedForFlag = isAppliedForFlag;
  }

  public String getIsActivatedFlag() {
    return isActivatedFlag == null ? "" : isActivatedFlag;
  }

  public void setIsActivatedFlag(String isActivatedFlag) {
    this.isActivatedFlag = isActivatedFlag;
  }

  public String getIsSuspendedFlag() {
    return isSuspendedFlag == null ? "" : isSuspendedFlag;
  }

  public void setIsSuspendedFlag(String isSuspendedFlag) {
    this.isSuspendedFlag = isSuspendedFlag;
  }

  public String getIsAppliedSignatureFlag() {
    return isAppliedSignatureFlag == null ? "" : isAppliedSignatureFlag;
  }

  public void setIsAppliedSignatureFlag(String isAppliedSignatureFlag) {
    this.isAppliedSignatureFlag = isAppliedSignatureFlag;
  }

  // FormBean

  private int beanSerialNumber = -1;

  /**
   * A negative number, the default -1, leaves column names unsuffixed and zero or more appends it,
   * so set this before toFormSetting.
   */
  public void setBeanSerialNumber(int serialNumber) {
    this.beanSerialNumber = serialNumber;
  }

  public int getBeanSerialNumber() {
    return beanSerialNumber;
  }

  /**
   * Names from markLabel, kept in call order with duplicates; toFormSetting converts each to a
   * column name and passes it to FormSetting.markLabel.
   */
  private List<String> invalidFieldNames = new ArrayList<>();

  public void markLabel(String name) {
    invalidFieldNames.add(name);
  }

  private void markFormSettingLabel(FormSetting fs) {
    for (String label : invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

  private PropertyUtilsBean pUtil = new PropertyUtilsBean();

  /**
   * Returns the property's toString, or an empty string when the property is missing, its getter
   * throws, or it yields null, since each of these lands in the catch.
   */
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Example: with serial number -1 the converted name is returned unchanged; with serial number 2
   * it gets the suffix _2.
   */
  private String computeInputColumnName(String propertyName) {
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)
        + "_"
        + beanSerialNumber;
  }

  /**
   * Descriptors follow JavaBeans rules, so besides the getters above this writes beanSerialNumber
   * and the boolean is-methods such as isSuspended. A failure ends the loop silently and keeps the
   * entries already put, and the marked labels are still applied afterwards.
   */
  public void toFormSetting(FormSetting fs) {
    try {
      PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
      for (int i = 0; i < descriptors.length; i++) {
        String propertyName = descriptors[i].getName();
        String inputColumnName = computeInputColumnName(propertyName);
        fs.put(inputColumnName, getValue(propertyName));
      }
    } catch (Exception e) {
    }
    markFormSettingLabel(fs);
  }
}
