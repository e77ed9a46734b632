/*
 * Represents one version entry of a version definition (its sequence number, version text and
 * draft/official flag), loaded from a ResultSet or built directly. toFormSetting discovers the
 * bean's readable properties by introspection and writes each under its computed form column name.
 * It then marks the recorded invalid fields, so the form keys follow whatever getters the class
 * exposes.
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

public class DocVersion implements FormBean {

	private int companyKey;
	private int docVersionDefKey;
	private int seqNo;
	private String version;
	private String draftOfficialFlag;


	public DocVersion(int companyKey, int docVersionDefKey, int seqNo, String version, String draftOfficialFlag) {
		this.companyKey = companyKey;
		this.docVersionDefKey = docVersionDefKey;
		this.seqNo = seqNo;
		this.version = version;
		this.draftOfficialFlag = draftOfficialFlag;
	}
	/**
	 * Columns 1 to 5 of the current row map to companyKey, docVersionDefKey, seqNo, version and
	 * draftOfficialFlag, in that order.
	 */
	public DocVersion(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.docVersionDefKey = _rs.getInt(2);
		this.seqNo = _rs.getInt(3);
		this.version = _rs.getString(4);
		this.draftOfficialFlag = _rs.getString(5);
	}
	
	/**
	 * Only "D" is draft and only "O" is official; any other flag is neither. A null flag throws
	 * here because the field is read directly.
	 */
	public boolean isDraft() {
		return draftOfficialFlag.equals("D");
	}
	public boolean isOfficial(){
		return draftOfficialFlag.equals("O");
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

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public String getVersion() {
		return version == null ? "" : version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDraftOfficialFlag() {
		return draftOfficialFlag == null ? "" : draftOfficialFlag;
	}

	public void setDraftOfficialFlag(String draftOfficialFlag) {
		this.draftOfficialFlag = draftOfficialFlag;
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
	
	/**
	 * Example: with beanSerialNumber 4, property seqNo maps to its converted column name plus
	 * "_4"; with the default -1 no suffix is added.
	 */
	private String computeInputColumnName(String propertyName){
		if(this.beanSerialNumber < 0) return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
	}
	
	public DocVersion() {
		super();
	}
	
	/**
	 * Introspection also reports getClass, getBeanSerialNumber and the boolean isDraft and
	 * isOfficial as properties, so keys for these are written too; a getter that throws is turned
	 * into "" by getValue. An exception from introspection or from fs.put stops the loop, yet the
	 * invalid-field marks are still applied after the catch.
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
