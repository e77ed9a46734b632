/*
 * Holds a short form of a saved report: its key, owner, name, repeat type, public flag, and a
 * count behind the frequent-report check. A row is read by position. toFormSetting then copies
 * every readable bean property into a FormSetting by introspection, names each input from the
 * property name plus an optional serial suffix, and finally marks any labels recorded by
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

public class TaskReportBrief implements FormBean {
  private int reportKey;
  private int userKey;
  private String reportName;
  private int repeatType;
  private String publicFlag;
  private int setAsFreqRptCount;

  /**
   * Columns 1 to 6 are read by position, in the same order as the fields are assigned.
   */
  public TaskReportBrief(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
    reportKey = _rs.getInt(1);
    userKey = _rs.getInt(2);
    reportName = _rs.getString(3);
    repeatType = _rs.getInt(4);
    publicFlag = _rs.getString(5);
    setAsFreqRptCount = _rs.getInt(6);
  }

  /**
   * Only exactly "Y" counts as public; a null flag gives false.
   */
  public boolean isPublic() {
    return "Y".equals(publicFlag);
  }

  /**
   * Any positive count, such as 1 or 5, gives true; a count of zero or below gives false.
   */
  public boolean isSetAsFreqRpt() {
    return setAsFreqRptCount > 0;
  }

  public int getReportKey() {
    return reportKey;
  }

  public void setReportKey(int reportKey) {
    this.reportKey = reportKey;
  }

  public int getUserKey() {
    return userKey;
  }

  public void setUserKey(int userKey) {
    this.userKey = userKey;
  }

  public String getReportName() {
    return reportName == null ? "" : reportName;
  }

  public void setReportName(String reportName) {
    this.reportName = reportName;
  }

  public int getRepeatType() {
    return repeatType;
  }

  public void setRepeatType(int repeatType) {
    this.repeatType = repeatType;
  }

  public String getPublicFlag() {
    return publicFlag == null ? "" : publicFlag;
  }

  public void setPublicFlag(String publicFlag) {
    this.publicFlag = publicFlag;
  }

  public int getSetAsFreqRptCount() {
    return setAsFreqRptCount;
  }

  public void setSetAsFreqRptCount(int setAsFreqRptCount) {
    this.setAsFreqRptCount = setAsFreqRptCount;
  }

  private int beanSerialNumber = -1;

  public void setBeanSerialNumber(int serialNumber) {
    beanSerialNumber = serialNumber;
  }

  public int getBeanSerialNumber() {
    return beanSerialNumber;
  }

  private List<String> invalidFieldNames = new ArrayList<String>();

  public void markLabel(String name) {
    invalidFieldNames.add(name);
  }

  private void markFormSettingLabel(FormSetting fs) {
    for (String label : invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

  private PropertyUtilsBean pUtil = new PropertyUtilsBean();

  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    } catch (Exception e) {
      return "";
    }
  }

  private String computeInputColumnName(String propertyName) {
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    } else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_"
          + beanSerialNumber;
    }
  }

  /**
   * Walks every property the introspector finds, including public and setAsFreqRpt from the
   * is-getters and beanSerialNumber, and stores the text from getValue under the suffixed input
   * name. If introspection throws, the remaining puts are skipped, but labels are still marked
   * because markFormSettingLabel runs after the try.
   */
  public void toFormSetting(FormSetting fs) {
    try {
      PropertyDescriptor propDesc[] = pUtil.getPropertyDescriptors(this);
      for (int i = 0; i < propDesc.length; i++) {
        String propertyName = propDesc[i].getName();

        String inputColumnName = computeInputColumnName(propertyName);

        fs.put(inputColumnName, getValue(propertyName));
      }
    } catch (Exception e) {
    }

    markFormSettingLabel(fs);
  }

  public TaskReportBrief() {}

}
