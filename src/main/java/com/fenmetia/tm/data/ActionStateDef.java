/*
 * Maps one row that describes an action state of an issue type, read by position from a ResultSet,
 * and exposes its three flag columns as boolean tests. For forms it reflects over its own readable
 * properties and writes each one as text under a name built from the property name and an optional
 * serial suffix. It then marks the labels recorded earlier through markLabel, using the same
 * naming, so each mark matches a written key.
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

public class ActionStateDef implements FormBean {

    private int issueTypeKey;
    private int stateKey;
    private String name;
    private String description;
    private String finishFlag;
    private String terminateFlag;
    private String archiveFlag;



    /**
     * Expects the cursor to be on a row whose columns 1 to 7 are issue type key, state key, name,
     * description, finish flag, terminate flag and archive flag; the order of these reads is the
     * only column mapping.
     */
    public ActionStateDef(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        this.issueTypeKey = _rs.getInt(1);
        this.stateKey = _rs.getInt(2);
        this.name = _rs.getString(3);
        this.description = _rs.getString(4);
        this.finishFlag = _rs.getString(5);
        this.terminateFlag = _rs.getString(6);
        this.archiveFlag = _rs.getString(7);
    }

    /**
     * True only for an exact "Y"; a null or lower-case flag reads as false. isTerminated and
     * isArchived apply the same test to their own flags.
     */
    public boolean isFinish() {
        return "Y".equals(this.finishFlag);
    }

    public boolean isTerminated() {
        return "Y".equals(this.terminateFlag);
    }

    public boolean isArchived() {
        return "Y".equals(this.archiveFlag);
    }

    public int getIssueTypeKey() {
        return issueTypeKey;
    }


    public void setIssueTypeKey(int issueTypeKey) {
        this.issueTypeKey = issueTypeKey;
    }


    public int getStateKey() {
        return stateKey;
    }


    public void setStateKey(int stateKey) {
        this.stateKey = stateKey;
    }


    public String getName() {
        return name == null ? "" : name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getDescription() {
        return description == null ? "" : description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public String getFinishFlag() {
        return finishFlag == null ? "" : finishFlag;
    }


    public void setFinishFlag(String finishFlag) {
        this.finishFlag = finishFlag;
    }


    public String getTerminateFlag() {
        return terminateFlag == null ? "" : terminateFlag;
    }


    public void setTerminateFlag(String terminateFlag) {
        this.terminateFlag = terminateFlag;
    }


    public String getArchiveFlag() {
        return archiveFlag == null ? "" : archiveFlag;
    }


    public void setArchiveFlag(String archiveFlag) {
        this.archiveFlag = archiveFlag;
    }


    private int beanSerialNumber = -1;
  
  public void setBeanSerialNumber(int serialNumber) {
    this.beanSerialNumber = serialNumber;
  }
  public int getBeanSerialNumber() {
    return this.beanSerialNumber;
  }

  private List<String> invalidFieldNames = new ArrayList<String>();
  
  /**
   * Records a property name, not a column name; the serial suffix is added later, when
   * toFormSetting marks labels, so the serial number in force at that moment decides which key
   * gets marked.
   */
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

  private String computeInputColumnName(String propertyName) {
    if (this.beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
    }
  }

  /**
   * An error from introspection or from fs.put stops the loop at that property and keeps the
   * earlier puts. The labels are still marked because that step sits outside the try. getValue
   * catches its own errors and writes "" instead.
   */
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

  public ActionStateDef() {}
}
