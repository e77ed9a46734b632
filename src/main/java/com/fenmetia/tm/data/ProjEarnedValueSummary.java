/*
 * Carries one project's earned value status for display: identity and owner fields, the status
 * day, SPI warning and reminding factors, and BigDecimal amounts, progress figures and indexes. No
 * figure is computed here; callers set each value, and the bean stores them and hands them to a
 * form. Through FormBean, toFormSetting turns every introspected property into a string entry in a
 * FormSetting, named with a "_N" suffix when the bean is part of an array, then marks the labels
 * recorded by markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ProjEarnedValueSummary implements FormBean {

   private int companyKey;
   private int projObjKey;
   private String projName;
   private String projOwnerId;
   private String projOwnerName;
   private int statusDay;
   /**
    * Float thresholds are stored as given; getValue renders them with Float.toString, so 0.8f
    * appears as "0.8".
    */
   private float spiWarningFactor;
   private float spiRemindingFactor;
   
   /**
    * The BigDecimal fields start null and their getters return null as is; getValue turns a null
    * into "" through its exception path. A set value is rendered by BigDecimal.toString, which can
    * give exponent form such as "1E+3" for a value with negative scale.
    */
   private BigDecimal plannedTotalAmount;
   private BigDecimal pv;
   private BigDecimal ev;
   private BigDecimal plannedProgress;
   private BigDecimal actualProgress;
   private BigDecimal progressVariance;
   
   private BigDecimal sv;
   private BigDecimal spi;
   /**
    * Plain int, 0 until set; nothing in this class derives it from the SPI factors.
    */
   private int spiStatus;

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
      // Returns "" for null, so callers and the form get an empty string rather than null.
      return this.projName == null ? "" : this.projName;
   }

   public void setProjName(String projName) {
      this.projName = projName;
   }

   public String getProjOwnerId() {
      return this.projOwnerId == null ? "" : this.projOwnerId;
   }

   public void setProjOwnerId(String projOwnerId) {
      this.projOwnerId = projOwnerId;
   }

   public String getProjOwnerName() {
      return this.projOwnerName == null ? "" : this.projOwnerName;
   }

   public void setProjOwnerName(String projOwnerName) {
      this.projOwnerName = projOwnerName;
   }

   public int getStatusDay() {
      return statusDay;
   }


   public void setStatusDay(int statusDay) {
      this.statusDay = statusDay;
   }


   public float getSpiWarningFactor() {
      return this.spiWarningFactor;
   }

   public void setSpiWarningFactor(float spiWarningFactor) {
      this.spiWarningFactor = spiWarningFactor;
   }

   public float getSpiRemindingFactor() {
      return this.spiRemindingFactor;
   }

   public void setSpiRemindingFactor(float spiRemindingFactor) {
      this.spiRemindingFactor = spiRemindingFactor;
   }

   public BigDecimal getPlannedTotalAmount() {
      return plannedTotalAmount;
   }


   public void setPlannedTotalAmount(BigDecimal plannedTotalAmount) {
      this.plannedTotalAmount = plannedTotalAmount;
   }


   public BigDecimal getPv() {
      return pv;
   }


   public void setPv(BigDecimal pv) {
      this.pv = pv;
   }


   public BigDecimal getEv() {
      return ev;
   }


   public void setEv(BigDecimal ev) {
      this.ev = ev;
   }


   public BigDecimal getPlannedProgress() {
      return plannedProgress;
   }


   public void setPlannedProgress(BigDecimal plannedProgress) {
      this.plannedProgress = plannedProgress;
   }


   public BigDecimal getActualProgress() {
      return actualProgress;
   }


   public void setActualProgress(BigDecimal actualProgress) {
      this.actualProgress = actualProgress;
   }


   public BigDecimal getProgressVariance() {
      return progressVariance;
   }


   public void setProgressVariance(BigDecimal progressVariance) {
      this.progressVariance = progressVariance;
   }


   public BigDecimal getSv() {
      return sv;
   }

   public void setSv(BigDecimal sv) {
      this.sv = sv;
   }

   public BigDecimal getSpi() {
      return spi;
   }

   public void setSpi(BigDecimal spi) {
      this.spi = spi;
   }

   public int getSpiStatus() {
      return spiStatus;
   }

   public void setSpiStatus(int spiStatus) {
      this.spiStatus = spiStatus;
   }

   /**
    * Stays -1 until setBeanSerialNumber is called; only a value of 0 or more adds the "_N" suffix
    * to column names.
    */
   private int beanSerialNumber = -1;  // for bean array, negative value means the bean is NOT in array

   @Override
   public void setBeanSerialNumber(int serialNumber) {
      this.beanSerialNumber = serialNumber;
   }
   public int getBeanSerialNumber() {
      return this.beanSerialNumber;
   }
   
   /**
    * Names passed to markLabel accumulate for the life of the bean and are never cleared, so each
    * toFormSetting call re-marks all of them.
    */
   private List<String> invalidFieldNames = new ArrayList<String>();
   @Override
   public void markLabel(String name) {
      this.invalidFieldNames.add(name);
   }

   private void markFormSettingLabel(FormSetting fs){
      for (String label : this.invalidFieldNames) {
         fs.markLabel(this.computeInputColumnName(label));
      }
   }
   
   /**
    * One PropertyUtilsBean per instance serves both getValue and the descriptor scan in
    * toFormSetting.
    */
   private PropertyUtilsBean pUtil = new PropertyUtilsBean();
   @Override
   public String getValue(String name) {
      try {
         return pUtil.getSimpleProperty(this, name).toString();
      }
      catch (Exception e) {
         //如果 name 是一個不存在的 attribute，或其值為 null，就會有 Exception
         return "";
      }
   }

     // if this bean is not in Array, we return name, otherwise, return name_N
   private String computeInputColumnName(String propertyName){
      // With serial 3 the result is the converted property name plus "_3"; any negative serial
      // leaves it unsuffixed.
      if (this.beanSerialNumber < 0)
         return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
      else
         return
            CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_"
            + this.beanSerialNumber;
   }

   // we pass this bean's attribute to fs
   @Override
   public void toFormSetting(FormSetting fs){
      try {
         // Every readable property becomes an entry: the seventeen data getters, beanSerialNumber
         // and the class property from Object, so fs receives nineteen keys for this bean.
         PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
         for (int i = 0; i < descriptors.length; i++) {
            String propertyName = descriptors[i].getName();
            String inputColumnName = this.computeInputColumnName(propertyName);
            fs.put(inputColumnName, this.getValue(propertyName));
         }
      }
      // introspection errors are ignored
      catch (Exception ex) {
      }
      // Placed after the try, so marked labels are applied even when the property copy stops early
      // on an exception.
      this.markFormSettingLabel(fs);
   }
}
