/*
 * Holds one saved report row, read by position from nine result-set columns, and exposes each
 * column through getters and setters. toFormSetting fills a form by introspection: each property
 * found on the bean is written under an input name derived from its property name, with a "_n"
 * suffix when a serial number is set. Names recorded with markLabel are then marked in the same
 * form.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class DrawingList implements FormBean{
  private int companyKey;
  private int userKey;
  private int projObjKey;
  private int reportKey;
  private String reportName;
  private String query;
  private String attrs;
  private Timestamp createdAt;
  private Timestamp lastModifiedAt;

  /**
   * Columns must come in the order company, user, project object, report key, report name, query,
   * attributes, created time and modified time.
   */
  public DrawingList(ResultSet rs) throws SQLException{
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
    companyKey = _rs.getInt(1);
    userKey = _rs.getInt(2);
    projObjKey = _rs.getInt(3);
    reportKey = _rs.getInt(4);
    reportName = _rs.getString(5);
    query = _rs.getString(6);
    attrs = _rs.getString(7);
    createdAt = _rs.getTimestamp(8);
    lastModifiedAt = _rs.getTimestamp(9);

  }

  public int getCompanyKey() {
    return companyKey;
  }

  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }

  public int getUserKey() {
    return userKey;
  }

  public void setUserKey(int userKey) {
    this.userKey = userKey;
  }

  public int getProjObjKey() {
    return projObjKey;
  }

  public void setProjObjKey(int projObjKey) {
    this.projObjKey = projObjKey;
  }

  public int getReportKey() {
    return reportKey;
  }

  public void setReportKey(int reportKey) {
    this.reportKey = reportKey;
  }

  public String getReportName() {
    return reportName == null ? "" : reportName;
  }

  public void setReportName(String reportName) {
    this.reportName = reportName;
  }

  public String getQuery() {
    return query == null ? "" : query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public String getAttrs() {
    return attrs == null ? "" : attrs;
  }

  public void setAttrs(String attrs) {
    this.attrs = attrs;
  }

  /**
   * Unlike the string getters, the timestamp getters have no null guard and return the stored
   * value as it is.
   */
  public Timestamp getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Timestamp createdAt) {
    this.createdAt = createdAt;
  }

  public Timestamp getLastModifiedAt() {
    return lastModifiedAt;
  }

  public void setLastModifiedAt(Timestamp lastModifiedAt) {
    this.lastModifiedAt = lastModifiedAt;
  }
  
  /**
   * A negative value means unnumbered; a value of 0 or more is appended to every input name, which
   * keeps the names of several beans in one form apart.
   */
  private int beanSerialNumber = -1;
  public void setBeanSerialNumber(int serialNumber) {
    beanSerialNumber = serialNumber;
  }
  public int getBeanSerialNumber() {
    return beanSerialNumber;
  }

  /**
   * Names are only converted to input names when toFormSetting runs, so the serial number in force
   * at that moment is the one used.
   */
  private List<String> invalidFieldNames = new ArrayList<>();
  
  public void markLabel(String name) {
    invalidFieldNames.add(name);
  }
  
  private void markFormSettingLabel(FormSetting fs) {
    for(String label : invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

  private PropertyUtilsBean pUtil = new PropertyUtilsBean();
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    }
    catch(Exception e) {
      return "";
    }
  }
  private String computeInputColumnName(String propertyName) {
    // Example: with serial 3, a property gives its converted name plus "_3"; with the default of
    // -1 it gives the converted name alone.
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
  }

  public void toFormSetting(FormSetting fs) {
    // One catch covers the whole loop, so an exception from introspection or from fs.put stops the
    // remaining properties. getValue handles its own failures, so a bad property only yields an
    // empty value.
    try {
      PropertyDescriptor descriptors[] = pUtil.getPropertyDescriptors(this);
      for (int i = 0 ; i < descriptors.length; ++i) {
        String propertyName = descriptors[i].getName();
        String inputColumnName = computeInputColumnName(propertyName);
        
        fs.put (inputColumnName, getValue(propertyName) );
      }
    }
    catch(Exception e) {
    }
    // Runs even when the loop failed, and only after the values are already in the form.
    markFormSettingLabel(fs);
  }
  
  public DrawingList() {
  }
}
