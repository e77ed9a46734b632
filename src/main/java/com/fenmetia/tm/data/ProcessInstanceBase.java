/*
 * Holds one process instance record, filled either from seventeen constructor arguments or from
 * the current row of a result set read by column position. String getters turn null into an empty
 * string, and the flag tests compare single-letter codes. As a FormBean, toFormSetting copies each
 * property reported by introspection into a FormSetting, under an input column name that carries a
 * serial-number suffix when one is set. It then marks the labels of any property names recorded
 * through markLabel, using the same name rule so the marks line up with the stored values.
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

public class ProcessInstanceBase implements FormBean {

   private int companyKey;
   private int     categoryKey;
   private String  categoryName;
   private int     processKey;
   private int     processInstanceKey;
   private int objKey;
   private int     createdBy;
   private String  createdAt;
   private String  createdByID;
   private String  createdByName;
   private String  processID;
   private String  processName;
   private String  processType;
   private String  isAppliedForFlag;
   private String  isActivatedFlag;
   private String  isSuspendedFlag;
   private String  isAppliedSignatureFlag;

   public ProcessInstanceBase(
           int _companyKey, int _categoryKey, String _categoryName, int _processKey, int _processInstanceKey, int _objKey,
           int _createdBy, String _createdAt, String _createdByID, String _createdByName,
           String _processID, String _processName, String _processType,
           String _isAppliedForFlag, String _isActivatedFlag, String _isSuspendedFlag, String _isAppliedSignatureFlag) {
      companyKey = _companyKey;
      categoryKey = _categoryKey;
      categoryName = _categoryName;
      processKey = _processKey;
      processInstanceKey = _processInstanceKey;
      objKey = _objKey;
      createdBy = _createdBy;
      createdAt = _createdAt;
      createdByID = _createdByID;
      createdByName = _createdByName;
      processID = _processID;
      processName = _processName;
      processType = _processType;
      isAppliedForFlag = _isAppliedForFlag;
      isActivatedFlag = _isActivatedFlag;
      isSuspendedFlag = _isSuspendedFlag;
      isAppliedSignatureFlag = _isAppliedSignatureFlag;
   }

   /**
    * Reads columns 1 to 17 in exactly the field order below, so the query must select them in that
    * order and the result set must already be on a row. A missing column or a type that cannot be
    * read surfaces as SQLException.
    */
   public ProcessInstanceBase(ResultSet rs)
           throws SQLException {
      CtuResultSetAdapter adapter = new CtuResultSetAdapter(rs);
      companyKey = adapter.getInt(1);
      categoryKey = adapter.getInt(2);
      categoryName = adapter.getString(3);
      processKey = adapter.getInt(4);
      processInstanceKey = adapter.getInt(5);
      objKey = adapter.getInt(6);
      createdBy = adapter.getInt(7);
      createdAt = adapter.getString(8);
      createdByID = adapter.getString(9);
      createdByName = adapter.getString(10);
      processID = adapter.getString(11);
      processName = adapter.getString(12);
      processType = adapter.getString(13);
      isAppliedForFlag = adapter.getString(14);
      isActivatedFlag = adapter.getString(15);
      isSuspendedFlag = adapter.getString(16);
      isAppliedSignatureFlag = adapter.getString(17);
   }

   /************************* special getters ***************************/
   public boolean isSuspended() {
      // Compares the raw field rather than the getter, so a null flag throws NullPointerException
      // here. The same holds for the other tests down to isAppliedForDoc. isAppliedSignature puts
      // the literal first and returns false for null instead.
      return isSuspendedFlag.equals("Y");
   }

   public boolean isActivated() {
      return isActivatedFlag.equals("Y");
   }

   /**
    * The three process-type tests check distinct codes, so at most one of them is true for a given
    * instance.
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

   /*****************************   getters   *************************************/
   public int getCompanyKey() {
      return companyKey;
   }

   public int getCategoryKey() {
      return categoryKey;
   }

   public String getCategoryName() {
      // Every String getter maps null to "" so form output never shows null. The boolean and int
      // getters have no such mapping.
      return categoryName==null?"":categoryName;
   }

   public int getProcessKey() {
      return processKey;
   }

   public int getProcessInstanceKey() {
      return processInstanceKey;
   }

   public int getObjKey() {
      return objKey;
   }

   public int getCreatedBy() {
      return createdBy;
   }

   public String getCreatedAt() {
      return createdAt==null?"":createdAt;
   }

   public String getCreatedByID() {
      return createdByID==null?"":createdByID;
   }

   public String getCreatedByName() {
      return createdByName==null?"":createdByName;
   }

   public String getProcessID() {
      return processID==null?"":processID;
   }

   public String getProcessName() {
      return processName==null?"":processName;
   }

   public String getProcessType() {
      return processType==null?"":processType;
   }

   public String getIsAppliedForFlag() {
      return isAppliedForFlag==null?"":isAppliedForFlag;
   }

   public String getIsActivatedFlag() {
      return isActivatedFlag==null?"":isActivatedFlag;
   }

   public String getIsSuspendedFlag() {
      return isSuspendedFlag==null?"":isSuspendedFlag;
   }

   public String getIsAppliedSignatureFlag() {
      return isAppliedSignatureFlag==null?"":isAppliedSignatureFlag;
   }

   /**
    * Setters store values unchanged, including null. The string getters still return "" for null,
    * but the flag tests above will throw on a null flag.
    */
   public void setCompanyKey(int companyKey) {
      this.companyKey = companyKey;
   }

   public void setCategoryKey(int categoryKey) {
      this.categoryKey = categoryKey;
   }

   public void setCategoryName(String categoryName) {
      this.categoryName = categoryName;
   }

   public void setProcessKey(int processKey) {
      this.processKey = processKey;
   }

   public void setProcessInstanceKey(int processInstanceKey) {
      this.processInstanceKey = processInstanceKey;
   }

   public void setObjKey(int objKey) {
      this.objKey = objKey;
   }

   public void setCreatedBy(int createdBy) {
      this.createdBy = createdBy;
   }

   public void setCreatedAt(String createdAt) {
      this.createdAt = createdAt;
   }

   public void setCreatedByID(String createdByID) {
      this.createdByID = createdByID;
   }

   public void setCreatedByName(String createdByName) {
      this.createdByName = createdByName;
   }

   public void setProcessID(String processID) {
      this.processID = processID;
   }

   public void setProcessName(String processName) {
      this.processName = processName;
   }

   public void setProcessType(String processType) {
      this.processType = processType;
   }

   public void setIsAppliedForFlag(String isAppliedForFlag) {
      this.isAppliedForFlag = isAppliedForFlag;
   }

   public void setIsActivatedFlag(String isActivatedFlag) {
      this.isActivatedFlag = isActivatedFlag;
   }

   public void setIsSuspendedFlag(String isSuspendedFlag) {
      this.isSuspendedFlag = isSuspendedFlag;
   }

   public void setIsAppliedSignatureFlag(String isAppliedSignatureFlag) {
      this.isAppliedSignatureFlag = isAppliedSignatureFlag;
   }

   /*////////////////////////////////////////////////////////////////
    *   FormBean 구현을 위한 메소드
    *////////////////////////////////////////////////////////////////
   private int beanSerialNumber = -1;
   /**
    * Defaults to -1, which means input column names get no suffix. Any value of zero or more is
    * appended as "_n" so several beans can share one form.
    */
   public void setBeanSerialNumber(int n) {
      this.beanSerialNumber = n;
   }
   public int getBeanSerialNumber() {
      return this.beanSerialNumber;
   }
   /**
    * Duplicates are kept, and each copy is marked again. Nothing here clears the list, so names
    * pile up across repeated toFormSetting calls.
    */
   private List invalidFieldNames = new ArrayList(); //Property의 이름이다.
   public void markLabel(String propertyName) {
      this.invalidFieldNames.add(propertyName);
   }
   /**
    * Applies the same suffix rule as toFormSetting, so each label marked matches the key its value
    * was stored under.
    */
   private void markFormSettingLabel(FormSetting fs) {
      String label = null;
      for(int i = 0, n = this.invalidFieldNames.size(); i < n; i++) {
         label = (String)this.invalidFieldNames.get(i);
         fs.markLabel(this.computeInputColumnName(label));
      }
   }

   private PropertyUtilsBean pUtil = new PropertyUtilsBean();
   /**
    * Returns "" whenever the property is unknown, its getter throws, or it yields null, since the
    * NullPointerException from toString is caught too. For example, "suspended" with a null flag
    * gives "", while an int property of 0 gives "0".
    */
   public String getValue(String propertyName) {
      try {
         Object value = pUtil.getSimpleProperty(this, propertyName);
         return value.toString();
      } catch(Exception e) {
         return "";
      }
   }

   /**
    * With beanSerialNumber 3, the converted property name gets "_3" appended. With the default -1,
    * the converted name is returned as is.
    */
   private String computeInputColumnName(String propertyName) {
      if(this.beanSerialNumber < 0) {
         return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
      } else {
         return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
      }
   }

   /**
    * Introspection reports every readable property, including the boolean is-style ones and
    * beanSerialNumber, so each of these is written too. If getPropertyDescriptors or fs.put
    * throws, the remaining properties are skipped without notice. Labels are still marked because
    * that call sits after the try block.
    */
   public void toFormSetting(FormSetting fs) {
      try {
         PropertyDescriptor[] pArray = pUtil.getPropertyDescriptors(this);
         int len = pArray.length;
         String propertyName = null;
         String inputColumnName = null;
         for(int i = 0; i < len; i++) {
            propertyName = pArray[i].getName();
            inputColumnName = this.computeInputColumnName(propertyName);
            fs.put(inputColumnName, this.getValue(propertyName));
         }
      } catch(Exception e) {
      }
      this.markFormSettingLabel(fs);
   }

   /**
    * Leaves all strings null and the serial number at -1. The flag tests throw until the matching
    * flags are set, while the getters return "".
    */
   public ProcessInstanceBase() {}

}
