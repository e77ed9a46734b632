/*
 * Represents one rule tying a project's documents to a document version definition, filled either
 * from a JDBC row or by setters. The comma-separated knowledgeObjKeys decide which documents the
 * rule covers: the exact string "0" marks a rule for all documents, "-1" one for none, and
 * anything else lists keys. seqNO orders competing rules, with the smaller first. toFormSetting
 * copies every introspected property into a FormSetting under names suffixed "_N" when the bean is
 * in an array, then marks the recorded labels.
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

public class ProjDocVersionMapping implements FormBean  {
  private int companyKey;
  private int projObjKey;
  private String knowledgeObjKeys;
  private int docVerDefKey;
  private int seqNO;

  public ProjDocVersionMapping(int companyKey, int projObjKey,
                               String knowledgeObjKeys, int docVerDefKey,
                               int seqNO) {
    this.companyKey = companyKey;
    this.projObjKey = projObjKey;
    this.knowledgeObjKeys = knowledgeObjKeys;
    this.docVerDefKey = docVerDefKey;
    this.seqNO = seqNO;
  }

  /**
   * Columns are read by position 1 to 5 (company, project, knowledge keys, version definition key,
   * sequence), so the query feeding this row must select them in that order.
   */
  public ProjDocVersionMapping(ResultSet rs) throws SQLException {
    CtuResultSetAdapter adapter = new CtuResultSetAdapter(rs);

    this.companyKey = adapter.getInt(1);
    this.projObjKey = adapter.getInt(2);
    this.knowledgeObjKeys = adapter.getString(3);
    this.docVerDefKey = adapter.getInt(4);
    this.seqNO = adapter.getInt(5);
  }

  public boolean applyForKnowledge(int knowledgeKey){
     // Compared as strings: key 12 matches only the token "12", so "3,12" covers 3 and 12 but not
     // 1.
     List<String> knowledgeKeys = CtuUtil.makeTokens(this.knowledgeObjKeys, ",");
     return knowledgeKeys.contains("" + knowledgeKey);
  }

  public boolean applyForAllKindsOfDocs(){
     // Only the whole string "0" counts; a list such as "0,5" is treated as ordinary keys, though
     // applyForKnowledge(0) still matches its "0" token.
     return "0".equals(this.knowledgeObjKeys);
  }

  public boolean applyForNothing(){
     return "-1".equals(this.knowledgeObjKeys);
  }


   public boolean isPriorTo(ProjDocVersionMapping pdm){
     // Strictly smaller wins, so with equal seqNO neither mapping is prior to the other and
     // callers keep whichever they already hold.
     return this.seqNO < pdm.getSeqNO();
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

  public String getKnowledgeObjKeys() {
    return knowledgeObjKeys==null?"":knowledgeObjKeys;
  }

  public void setKnowledgeObjKeys(String knowledgeObjKeys) {
    this.knowledgeObjKeys = knowledgeObjKeys;
  }

  public int getDocVerDefKey() {
    return docVerDefKey;
  }

  public void setDocVerDefKey(int docVerDefKey) {
    this.docVerDefKey = docVerDefKey;
  }

  public int getSeqNO() {
    return seqNO;
  }

  public void setSeqNO(int seqNO) {
    this.seqNO = seqNO;
  }

   /**
    * for FormBean's getter/setter
    */
   private int beanSerialNumber = -1;  // for bean array, negative value means the bean is NOT in array

   @Override
   public void setBeanSerialNumber(int serialNumber) {
      this.beanSerialNumber = serialNumber;
   }
   public int getBeanSerialNumber() {
      return this.beanSerialNumber;
   }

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

     // if this pdm is not in Array, we return name, otherwise, return name_N
   private String computeInputColumnName(String propertyName){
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
         // The getters for companyKey, projObjKey, knowledgeObjKeys, docVerDefKey, seqNO and
         // beanSerialNumber, plus the class property from Object, each yield a descriptor, so all
         // of them reach fs.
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
      // Label marking happens after the try, so it still runs when introspection fails.
      this.markFormSettingLabel(fs);
   }

   public ProjDocVersionMapping(){
   }


}
