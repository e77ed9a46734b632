/*
 * Carries one saved report row and exposes it as a mutable JavaBean that can copy itself into a
 * FormSetting. The row is read by position from the current row of a JDBC ResultSet, or set field
 * by field after the no-arg constructor. The FormBean side uses the same steps as DocDirectory.
 * Property values are read through getters that map null strings to "". They are stored under
 * converted column names that get an "_n" suffix once a serial number is set, and then labels
 * queued by markLabel are marked.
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

public class DocReport implements FormBean {
  private int companyKey;
  private int userKey;
  private int projObjKey;
  private int reportKey;
  private String reportName;
  private String query;
  private String attrs;
  private Timestamp createdAt;
  private Timestamp lastModifiedAt;
  private String type;
  
  /**
   * Reads columns 1 to 10 by position. The SELECT must return companyKey, userKey, projObjKey,
   * reportKey, reportName, query, attrs, createdAt, lastModifiedAt and type in that order, and the
   * caller must already have moved rs onto a row. Reordering the query without changing these
   * indexes silently swaps fields.
   */
  public DocReport(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

    this.companyKey = _rs.getInt(1);
    this.userKey = _rs.getInt(2);
    this.projObjKey = _rs.getInt(3);
    this.reportKey = _rs.getInt(4);
    this.reportName = _rs.getString(5);
    this.query = _rs.getString(6);
    this.attrs = _rs.getString(7);
    this.createdAt = _rs.getTimestamp(8);
    this.lastModifiedAt = _rs.getTimestamp(9);
    this.type = _rs.getString(10);
  }

  public int getCompanyKey() {
    return this.companyKey;
  }
  
  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }
  
  public int getUserKey() {
    return this.userKey;
  }
  
  public void setUserKey(int userKey) {
    this.userKey = userKey;
  }
  
  public int getProjObjKey() {
    return this.projObjKey;
  }  
  
  public void setProjObjKey(int projObjKey) {
    this.projObjKey = projObjKey;
  }  
  
  public int getReportKey() {
    return this.reportKey;
  }
    
  public void setReportKey(int reportKey) {
    this.reportKey = reportKey;
  }
  
  /**
   * Null comes back as "", as with every String getter here, so toFormSetting never writes the
   * text "null" for these fields.
   */
  public String getReportName() {
    return this.reportName==null ? "" : this.reportName;
  }
  
  public void setReportName(String reportName) {
    this.reportName = reportName;
  }
  
  public String getQuery() {
    return this.query==null ? "" : this.query;
  }

  public void setQuery(String query) {
    this.query = query;
  }
  
  public String getAttrs() {
    return this.attrs==null ? "" : this.attrs;
  }
  
  public void setAttrs(String attrs) {
    this.attrs = attrs;
  }
  
  public Timestamp getCreatedAt() {
    return this.createdAt;
  }
  
  public void setCreatedAt(Timestamp createdAt) {
    this.createdAt = createdAt;
  }

  public Timestamp getLastModifiedAt() {
    return this.lastModifiedAt;
  }
  
  public void setLastModifiedAt(Timestamp lastModifiedAt) {
    this.lastModifiedAt = lastModifiedAt;
  }
  
  public String getType() {
    return this.type==null ? "" : this.type;
  }

  public void setType(String type) {
    this.type = type;
  }

  // FormBean
  
  private int beanSerialNumber = -1;

  /**
   * A value of 0 or more makes every column name written by toFormSetting end in "_" plus this
   * number; -1 leaves names unsuffixed.
   */
  public void setBeanSerialNumber(int serialNumber) {
    this.beanSerialNumber = serialNumber;
  }
  
  public int getBeanSerialNumber() {
    return this.beanSerialNumber;
  }

  /**
   * Stores property names as given and turns them into column names only when toFormSetting runs.
   */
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
                      
  /**
   * A null property, such as an unset createdAt, makes toString throw; the catch returns "", as it
   * does for an unknown name. For example, reportKey 7 gives "7".
   */
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    } catch (Exception e) {
      return "";
    }        
  }
  
  /**
   * For example, with serial 2, the name for reportName is CtuUtil's converted name plus "_2".
   */
  private String computeInputColumnName(String propertyName) {
    if (this.beanSerialNumber<0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    } else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;          
    }
  }

  /**
   * Values go in first and label marks after, and the marks still run if the try block stops
   * early; beanSerialNumber is itself a readable property, so it is written too.
   */
  public void toFormSetting(FormSetting fs) {
    try {
      PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
      for (int i=0; i<descriptors.length; i++) {
        String propertyName = descriptors[i].getName();
        String inputColumnName = computeInputColumnName(propertyName);
        fs.put(inputColumnName, getValue(propertyName));
      }
    } catch (Exception e) {}
    markFormSettingLabel(fs);
  }

  /**
   * Fields keep Java defaults: ints 0, strings and timestamps null, and the serial number -1.
   */
  public DocReport() {}  
}
