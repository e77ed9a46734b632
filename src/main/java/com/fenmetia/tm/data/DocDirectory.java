/*
 * Holds one document-directory record as a mutable JavaBean and copies it into a FormSetting so a
 * form can show it. The string getters turn null into "", so the text read through them is never
 * null. toFormSetting asks commons-beanutils for the bean's readable properties and reads each one
 * through getValue. It stores each value under the name from computeInputColumnName and then marks
 * the labels queued by markLabel. When several beans share one form, set beanSerialNumber before
 * calling toFormSetting, because both value names and label names take the suffix at that point.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class DocDirectory implements FormBean {
  private int docDirectoryObjKey;
  private int rootObjKey;
  private int parentObjKey;
  private String topicSummary;
  private String hasTopicFlag;
  private String isArchivedFlag;
  private String hasDocFlag;
  private String knowledgeTypes;
  private int docSecurityPolicyKey;
  private String docSecurityPolicyName;
  private Timestamp lastModifiedAt;

  /**
   * Stores all eleven values exactly as passed, with no null checks; a null string shows up as ""
   * only when read through its getter.
   */
  public DocDirectory(int docDirectoryObjKey, int rootObjKey, int parentObjKey, String topicSummary, String hasTopicFlag, String isArchivedFlag, String hasDocFlag, String knowledgeTypes, int docSecurityPolicyKey, String docSecurityPolicyName, Timestamp lastModifiedAt) {
    this.docDirectoryObjKey = docDirectoryObjKey;
    this.rootObjKey = rootObjKey;
    this.parentObjKey = parentObjKey;
    this.topicSummary = topicSummary;
    this.hasTopicFlag = hasTopicFlag;
    this.isArchivedFlag = isArchivedFlag;
    this.hasDocFlag = hasDocFlag;
    this.knowledgeTypes = knowledgeTypes;
    this.docSecurityPolicyKey = docSecurityPolicyKey;
    this.docSecurityPolicyName = docSecurityPolicyName;
    this.lastModifiedAt = lastModifiedAt;
  }

  public int getDocDirectoryObjKey() {
    return this.docDirectoryObjKey;
  }

  public void setDocDirectoryObjKey(int docDirectoryObjKey) {
    this.docDirectoryObjKey = docDirectoryObjKey;
  }

  public int getRootObjKey() {
    return this.rootObjKey;
  }

  public void setRootObjKey(int rootObjKey) {
    this.rootObjKey = rootObjKey;
  }

  public int getParentObjKey() {
    return this.parentObjKey;
  }

  public void setParentObjKey(int parentObjKey) {
    this.parentObjKey = parentObjKey;
  }

  /**
   * Null is returned as ""; every String getter below follows the same rule, and getValue depends
   * on it.
   */
  public String getTopicSummary() {
    return this.topicSummary==null ? "" : this.topicSummary;
  }

  public void setTopicSummary(String topicSummary) {
    this.topicSummary = topicSummary;
  }

  public String getHasTopicFlag() {
    return this.hasTopicFlag==null ? "" : this.hasTopicFlag;
  }

  public void setHasTopicFlag(String hasTopicFlag) {
    this.hasTopicFlag = hasTopicFlag;
  }

  public String getIsArchivedFlag() {
    return this.isArchivedFlag==null ? "" : this.isArchivedFlag;
  }

  public void setIsArchivedFlag(String isArchivedFlag) {
    this.isArchivedFlag = isArchivedFlag;
  }

  public String getHasDocFlag() {
    return this.hasDocFlag==null ? "" : this.hasDocFlag;
  }

  public void setHasDocFlag(String hasDocFlag) {
    this.hasDocFlag = hasDocFlag;
  }

  public String getKnowledgeTypes() {
    return this.knowledgeTypes==null ? "" : this.knowledgeTypes;
  }

  public void setKnowledgeTypes(String knowledgeTypes) {
    this.knowledgeTypes = knowledgeTypes;
  }

  public int getDocSecurityPolicyKey() {
    return this.docSecurityPolicyKey;
  }

  public void setDocSecurityPolicyKey(int docSecurityPolicyKey) {
    this.docSecurityPolicyKey = docSecurityPolicyKey;
  }

  public String getDocSecurityPolicyName() {
    return this.docSecurityPolicyName==null ? "" : this.docSecurityPolicyName;
  }

  public void setDocSecurityPolicyName(String docSecurityPolicyName) {
    this.docSecurityPolicyName = docSecurityPolicyName;
  }

  public Timestamp getLastModifiedAt() {
    return this.lastModifiedAt;
  }

  public void setLastModifiedAt(Timestamp lastModifiedAt) {
    this.lastModifiedAt = lastModifiedAt;
  }

  // FormBean
  
  private int beanSerialNumber = -1;

  /**
   * The default of -1 means column names get no suffix; any value of 0 or more adds one, so 0
   * gives "_0".
   */
  public void setBeanSerialNumber(int serialNumber) {
    this.beanSerialNumber = serialNumber;
  }
  
  public int getBeanSerialNumber() {
    return this.beanSerialNumber;
  }

  /**
   * Holds raw property names in the order they were marked, not converted column names; a name
   * marked twice is kept twice and marked twice.
   */
  private List<String> invalidFieldNames = new ArrayList<String>();
  
  /**
   * Only queues the name; nothing reaches a FormSetting until toFormSetting runs.
   */
  public void markLabel(String name) {
    invalidFieldNames.add(name);
  }

  /**
   * Converts each queued name using the current serial number, so a mark made before
   * setBeanSerialNumber still gets the suffix.
   */
  private void markFormSettingLabel(FormSetting fs) {
    for (String label : invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

  /**
   * Each bean gets its own PropertyUtilsBean; getValue and toFormSetting both use it.
   */
  private PropertyUtilsBean pUtil = new PropertyUtilsBean();
                      
  /**
   * getSimpleProperty calls the matching getter. A null result makes toString throw, and the catch
   * turns that, or an unknown name, into "". For example, parentObjKey 42 gives "42", and a null
   * lastModifiedAt gives "".
   */
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    } catch (Exception e) {
      return "";
    }        
  }
  
  /**
   * With beanSerialNumber -1, topicSummary maps to CtuUtil's converted name alone; with 3 it maps
   * to that converted name followed by "_3".
   */
  private String computeInputColumnName(String propertyName) {
    if (this.beanSerialNumber<0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    } else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;          
    }
  }

  /**
   * Every readable property found on the bean is written, including beanSerialNumber under its own
   * converted name. If an exception occurs, the loop stops quietly and keeps the values already
   * put, and the label marking after the try still runs.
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
   * Leaves the ints at 0, the strings and timestamp null, and the serial number at -1 until
   * setters are called.
   */
  public DocDirectory() {}
}
