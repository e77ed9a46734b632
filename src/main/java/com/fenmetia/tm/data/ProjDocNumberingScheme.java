/*
 * Holds one project's document numbering assignment and exposes it as a FormBean: company,
 * project, a comma-separated list of knowledge keys, the numbering scheme key and a sequence
 * number. toFormSetting walks every bean property found by introspection. It writes each value
 * under an input column name that gains a "_N" suffix when the bean sits in an array, then
 * re-marks the labels recorded through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ProjDocNumberingScheme implements FormBean {

   private int companyKey;
   private int projObjKey;
   private String projName;
   private String knowledgeObjKeys;
   private int numberingSchemeKey;
   private int seqNo;
   private int beanSerialNumber = -1; // for bean array, negative value means the bean is NOT in array
   /**
    * Property names passed to markLabel, kept in call order with duplicates; they are turned into
    * column names only when toFormSetting runs.
    */
   private List<String> invalidFieldNames = new ArrayList<String>();
   private PropertyUtilsBean pUtil = new PropertyUtilsBean();

   public ProjDocNumberingScheme(int companyKey, int projObjKey, String knowledgeObjKeys, int numberingSchemeKey, int seqNo) {
      this.companyKey = companyKey;
      this.projObjKey = projObjKey;
      this.knowledgeObjKeys =knowledgeObjKeys;
      this.numberingSchemeKey = numberingSchemeKey;
      this.seqNo = seqNo;
   }

   public ProjDocNumberingScheme(){}

   public boolean containKnowledgeKey(String knowledgeKey) {
      // Wrapping both sides in commas makes only whole entries match. With keys "3,12", ",3,12,"
      // contains ",12," but not ",1,", so key "1" is not found inside "12". When
      // StringUtil.isBlank is true for the list, the result is false without searching.
      return !StringUtil.isBlank(this.knowledgeObjKeys) && ("," + this.knowledgeObjKeys + ",").contains("," + knowledgeKey + ",");
   }

   public int getCompanyKey() {
      return companyKey;
   }

   public void setCompanyKey(int companyKey) {
      this.companyKey = companyKey;
   }

   public int getProjObjKey() {
      return projObjKey;
   }

   public void setProjObjKey(int projObjKey) {
      this.projObjKey = projObjKey;
   }

   public String getProjName() {
      return projName;
   }

   public void setProjName(String projName) {
      this.projName = projName;
   }

   public String getKnowledgeObjKeys() {
      // A null list reads as "", so getValue and the form get an empty string rather than going
      // through getValue's exception path.
      return this.knowledgeObjKeys == null ? "" : knowledgeObjKeys;
   }

   public void setKnowledgeObjKeys(String knowledgeObjKeys) {
      this.knowledgeObjKeys = knowledgeObjKeys;
   }

   public int getNumberingSchemeKey() {
      return numberingSchemeKey;
   }

   public void setNumberingSchemeKey(int numberingSchemeKey) {
      this.numberingSchemeKey = numberingSchemeKey;
   }

   public int getSeqNo() {
      return seqNo;
   }

   public void setSeqNo(int seqNo) {
      this.seqNo = seqNo;
   }

   public int getBeanSerialNumber() {
      return this.beanSerialNumber;
   }

   @Override
   public void setBeanSerialNumber(int serialNumber) {
      this.beanSerialNumber = serialNumber;
   }

   @Override
   public void markLabel(String name) {
      this.invalidFieldNames.add(name);
   }

   private void markFormSettingLabel(FormSetting fs) {
      for (String label : this.invalidFieldNames) {
         fs.markLabel(this.computeInputColumnName(label));
      }
   }

   @Override
   public String getValue(String name) {
      try {
         return pUtil.getSimpleProperty(this, name).toString();
      }
      catch (Exception e) {
         // 如果 name 是一個不存在的 attribute，或其值為 null，就會有 Exception
         return "";
      }
   }

   // if this bean is not in Array, we return name, otherwise, return name_N
   private String computeInputColumnName(String propertyName) {
      // A serial of 0 or more appends it, e.g. serial 2 gives the converted name plus "_2", so
      // several beans of this type can share one form.
      if (this.beanSerialNumber < 0)
         return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
      else
         return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
   }

   // we pass this bean's attribute to fs
   @Override
   public void toFormSetting(FormSetting fs) {
      try {
         // The descriptors cover every readable property, including the beanSerialNumber getter
         // and the class property inherited from Object, so those are written to fs as well.
         PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
         for (int i = 0; i < descriptors.length; i++) {
            String propertyName = descriptors[i].getName();
            String inputColumnName = this.computeInputColumnName(propertyName);
            fs.put(inputColumnName, this.getValue(propertyName));
         }
      }
      // introspection errors are ignored
      catch (Exception e) {}
      // Runs outside the try, so marked labels reach fs even if introspection throws part way.
      this.markFormSettingLabel(fs);
   }
}
