/*
 * Maps one database row into a process choice for an issue type, reading four columns by position,
 * and exposes it as a bean whose properties can be exported to a form. toFormSetting walks every
 * readable property found by BeanUtils introspection. It writes each value as text under a column
 * name built from the property name plus an optional serial suffix. It then marks the names
 * recorded through markLabel, using the same naming, so that the marks line up with the written
 * keys.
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

public class ActionProcess implements FormBean {

    private int issueTypeKey;
    private int processKey;
    private String processName;
    private String defaultFlag;

    /**
     * Reads the row the ResultSet cursor already points at; columns 1 to 4 must be issue type key,
     * process key, process name and default flag, in that order. A SQLException from any read
     * propagates, so no object is built.
     */
    public ActionProcess(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
    
        this.issueTypeKey = _rs.getInt(1);
        this.processKey = _rs.getInt(2);
        this.processName = _rs.getString(3);
        this.defaultFlag = _rs.getString(4);
    }

    /**
     * Only an exact, case-sensitive "Y" counts; null, "y" or "N" all give false.
     */
    public boolean isDefault() { return "Y".equals(this.defaultFlag);}

    public int getIssueTypeKey() {
        return issueTypeKey;
    }


    public void setIssueTypeKey(int issueTypeKey) {
        this.issueTypeKey = issueTypeKey;
    }


    public int getProcessKey() {
        return processKey;
    }


    public void setProcessKey(int processKey) {
        this.processKey = processKey;
    }


    public String getProcessName() {
        return processName == null ? "" : processName;
    }


    public void setProcessName(String processName) {
        this.processName = processName;
    }


    public String getDefaultFlag() {
        return defaultFlag == null ? "" : defaultFlag;
    }


    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }


    private int beanSerialNumber = -1;
  
  public void setBeanSerialNumber(int serialNumber) {
    this.beanSerialNumber = serialNumber;
  }
  public int getBeanSerialNumber() {
    return this.beanSerialNumber;
  }

  private List<String> invalidFieldNames = new ArrayList<String>();
  
  public void markLabel(String name) {
    this.invalidFieldNames.add(name);
  }
  
  private void markFormSettingLabel(FormSetting fs) {
    for (String label : invalidFieldNames) {
      fs.markLabel(this.computeInputColumnName(label));
    }
  }

  private PropertyUtilsBean pUtil = new PropertyUtilsBean();
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    } catch(Exception e) {
      return "";
    }
  }

  /**
   * With the default serial -1 the key is just the converted property name; with serial 3 it is
   * the converted name followed by "_3".
   */
  private String computeInputColumnName(String propertyName) {
    if (this.beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
    }
  }

  @Override
  public void toFormSetting(FormSetting fs) {
    try{
      PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
      for (int i = 0; i < descriptors.length; i++) {
        String propertyName = descriptors[i].getName();
        String inputColumnName = this.computeInputColumnName(propertyName);
        fs.put(inputColumnName, this.getValue(propertyName));
      }
    } catch (Exception e) { 
      // NOP
    }
    markFormSettingLabel(fs);
  }

  public ActionProcess() {}
}
