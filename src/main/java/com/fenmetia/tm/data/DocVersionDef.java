/*
 * Describes a company's version definition (its key, name and whether it is the default rule),
 * loaded from a ResultSet or built directly. It follows the same FormBean pattern as DocVersion:
 * getters map null to "", and toFormSetting writes every introspected property under a column name
 * that carries the bean's serial number when it has one. It then marks the recorded invalid
 * fields.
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class DocVersionDef implements FormBean {

	private int companyKey;
	private int docVersionDefKey;
	private String isDefaultRuleFlag;
	private String defName;


	public DocVersionDef(int companyKey, int docVersionDefKey, String isDefaultRuleFlag, String defName) {
		this.companyKey = companyKey;
		this.docVersionDefKey = docVersionDefKey;
		this.isDefaultRuleFlag = isDefaultRuleFlag;
		this.defName = defName;
	}
	/**
	 * Columns 1 to 4 of the current row give companyKey, docVersionDefKey, isDefaultRuleFlag and
	 * defName.
	 */
	public DocVersionDef(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.docVersionDefKey = _rs.getInt(2);
		this.isDefaultRuleFlag = _rs.getString(3);
		this.defName = _rs.getString(4);
	}
	
	/**
	 * Exact match on "Y". The flag is read directly, so it must be non-null here, unlike
	 * getIsDefaultRuleFlag, which maps null to "".
	 */
	public boolean isDefaultRule() {
		return isDefaultRuleFlag.equals("Y");
	}
	
	/**
	 * A docVersionDefKey of -1 is the sentinel this check tests for; any other key, including 0,
	 * gives false.
	 */
	public boolean isNoVersionDefRule(){
		return docVersionDefKey == -1;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getDocVersionDefKey() {
		return docVersionDefKey;
	}

	public void setDocVersionDefKey(int docVersionDefKey) {
		this.docVersionDefKey = docVersionDefKey;
	}

	public String getIsDefaultRuleFlag() {
		return isDefaultRuleFlag == null ? "" : isDefaultRuleFlag;
	}

	public void setIsDefaultRuleFlag(String isDefaultRuleFlag) {
		this.isDefaultRuleFlag = isDefaultRuleFlag;
	}

	public String getDefName() {
		return defName == null ? "" : defName;
	}

	public void setDefName(String defName) {
		this.defName = defName;
	}

	// below is the implementation of FormBean interface
	private int beanSerialNumber = -1;	
	public void setBeanSerialNumber(int serialNumber){
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber(){
		return beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<>();
	public void markLabel(String name){
		invalidFieldNames.add(name);
	}
	
	@SuppressWarnings("rawtypes")
	private void markFormSettingLabel(FormSetting fs){
		Iterator i = invalidFieldNames.iterator();
		for(; i.hasNext() ;){
			fs.markLabel(computeInputColumnName((String)i.next()));
		}		
	}
	
	@SuppressWarnings("deprecation")
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	public String getValue(String name) {
		try{
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception e){
		}
		return "";
	}
	
	private String computeInputColumnName(String propertyName){
		if(this.beanSerialNumber < 0) return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
	}
	
	public DocVersionDef() {
		super();
	}
	
	/**
	 * Besides the four fields, introspection also yields class, beanSerialNumber and the boolean
	 * properties defaultRule and noVersionDefRule, each written under its column name. A null
	 * isDefaultRuleFlag makes the defaultRule read fail, and getValue stores "" for it.
	 */
	public void toFormSetting(FormSetting fs) {
		try{
			PropertyDescriptor descriptors[] = pUtil.getPropertyDescriptors(this);	
	
			for (int i = 0; i < descriptors.length; i++) {		
				String propertyName = descriptors[i].getName();				
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));		
			}
			
		}catch(Exception e){
			
		}
		markFormSettingLabel(fs);
	}

}
