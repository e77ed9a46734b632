/*
 * Holds one notification rule row, built either from explicit values or from the current row of a
 * ResultSet read by column position. Its flags decide how the rule applies: notification type "D"
 * or "A", and whether it is sent as an event. As a FormBean it copies every readable bean property
 * into a FormSetting under input-column names, adding a serial-number suffix when one is set. It
 * then marks any labels recorded through markLabel.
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

public class TaskNotification
  implements FormBean
{
  private int notifyObjKey;
  private int ruleObjKey;
  private int companyKey;
  private int projObjKey;
  private int mainCondKey;
  private String additionalCondKeys;
  private String notifyTypeFlag;
  private String sendAsOutlookEventFlag;

  public TaskNotification(int notifyObjKey, int ruleObjKey, int companyKey, int projObjKey, int mainCondKey, String additionalCondKeys, String notifyTypeFlag, String sendAsOutlookEventFlag)
  {
    this.notifyObjKey = notifyObjKey;
    this.ruleObjKey = ruleObjKey;
    this.companyKey = companyKey;
    this.projObjKey = projObjKey;
    this.mainCondKey = mainCondKey;
    this.additionalCondKeys = additionalCondKeys;
    this.notifyTypeFlag = notifyTypeFlag;
    this.sendAsOutlookEventFlag = sendAsOutlookEventFlag;
  }

  /**
   * Columns are read by position, 1 to 8, in constructor order, so the query feeding this must
   * select them in that order.
   */
  public TaskNotification(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
    this.notifyObjKey = _rs.getInt(1);
    this.ruleObjKey = _rs.getInt(2);
    this.companyKey = _rs.getInt(3);
    this.projObjKey = _rs.getInt(4);
    this.mainCondKey = _rs.getInt(5);
    this.additionalCondKeys = _rs.getString(6);
    this.notifyTypeFlag = _rs.getString(7);
    this.sendAsOutlookEventFlag = _rs.getString(8);
  }

  /**
   * This calls equals on the field itself, so a null type flag throws NullPointerException here
   * even though getNotifyTypeFlag would return an empty string. The same holds for byAssignment
   * and the event-send check below.
   */
  public boolean byDueDay()
  {
    return this.notifyTypeFlag.equals("D");
  }

  public boolean byAssignment() {
    return this.notifyTypeFlag.equals("A");
  }

  public boolean isSentAsOutlookEvent() {
    return this.sendAsOutlookEventFlag.equals("Y");
  }

  public int getNotifyObjKey() {
    return this.notifyObjKey; }

  public void setNotifyObjKey(int notifyObjKey) {
    this.notifyObjKey = notifyObjKey;
  }

  public int getRuleObjKey() {
    return this.ruleObjKey; }

  public void setRuleObjKey(int ruleObjKey) {
    this.ruleObjKey = ruleObjKey;
  }

  public int getCompanyKey() {
    return this.companyKey; }

  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }

  public int getProjObjKey() {
    return this.projObjKey; }

  public void setProjObjKey(int projObjKey) {
    this.projObjKey = projObjKey;
  }

  public int getMainCondKey() {
    return this.mainCondKey; }

  public void setMainCondKey(int mainCondKey) {
    this.mainCondKey = mainCondKey;
  }

  /**
   * The null-to-empty rule applies only when reading; the field itself may still hold null.
   */
  public String getAdditionalCondKeys() {
    return this.additionalCondKeys == null ? "" : this.additionalCondKeys;
  }
  public void setAdditionalCondKeys(String additionalCondKeys) { this.additionalCondKeys = additionalCondKeys;
  }

  public String getNotifyTypeFlag() {
    return this.notifyTypeFlag == null ? "" : this.notifyTypeFlag; }

  public void setNotifyTypeFlag(String notifyTypeFlag) {
    this.notifyTypeFlag = notifyTypeFlag;
  }

  public String getSendAsOutlookEventFlag() {
    return this.sendAsOutlookEventFlag == null ? "" : this.sendAsOutlookEventFlag; }

  public void setSendAsOutlookEventFlag(String sendAsOutlookEventFlag) {
    this.sendAsOutlookEventFlag = sendAsOutlookEventFlag;
  }

  /**
   * A value of -1 means there is no serial number, so column names get no suffix. A value of 0 or
   * more is appended, as computeInputColumnName shows.
   */
  private int beanSerialNumber = -1;

  public void setBeanSerialNumber(int serialNumber)
  {
    this.beanSerialNumber = serialNumber;
  }

  public int getBeanSerialNumber()
  {
    return this.beanSerialNumber;
  }

  /**
   * This is a list, so marking the same name twice marks that label twice, and entries are never
   * removed.
   */
  private List<String> invalidFieldNames = new ArrayList();

  public void markLabel(String name)
  {
    this.invalidFieldNames.add(name);
  }
  private void markFormSettingLabel(FormSetting fs) {
    for (String label : this.invalidFieldNames)
      fs.markLabel(computeInputColumnName(label));
  }

  private PropertyUtilsBean pUtil = new PropertyUtilsBean();
  /**
   * The value is read through the property's getter. If the getter returns null, toString throws,
   * and that or any lookup failure is swallowed so the method returns an empty string.
   */
  public String getValue(String name)
  {
    try {
      return this.pUtil.getSimpleProperty(this, name).toString(); } catch (Exception ignore) {
    }
    return "";
  }

  /**
   * With beanSerialNumber 3, property ruleObjKey maps to the converted name followed by "_3". With
   * -1, or any negative number, it maps to the converted name alone.
   */
  private String computeInputColumnName(String propertyName)
  {
    if (this.beanSerialNumber < 0)
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
  }

  /**
   * This puts one entry per bean property, then marks labels. If reading the descriptors or a put
   * throws, the loop stops silently, entries already put stay, and labels are still marked.
   */
  public void toFormSetting(FormSetting fs)
  {
    try
    {
      PropertyDescriptor[] descriptors = this.pUtil.getPropertyDescriptors(this);
      for (int i = 0; i < descriptors.length; ++i) {
        String propertyName = descriptors[i].getName();
        String inputColumnName = computeInputColumnName(propertyName);
        fs.put(inputColumnName, getValue(propertyName));
      }
    }
    catch (Exception ignore)
    {
    }
    markFormSettingLabel(fs);
  }

  public TaskNotification()
  {
  }
}
