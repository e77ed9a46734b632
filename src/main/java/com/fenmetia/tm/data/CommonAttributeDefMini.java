package com.fenmetia.tm.data;

import java.io.Serializable;

/**
 * Serializable summary of one attribute definition, used to build select-option values.
 */
public class CommonAttributeDefMini implements Serializable{

	/**
	 * Fixed at 1. Changing the fields without changing this lets older serialized forms load with
	 * mismatched data.
	 */
	private static final long serialVersionUID = 1L;
	private String categoryType;
	private String fieldName;
	private int fieldType;
	private String isInDetail;
	private int seqNo;
	private int refNo;
	private int udaSet;
	
	public String getSelectValue(){
		// categoryType "T", udaSet 2 and refNo 5 give "T_2_5". A null categoryType gives
		// "null_2_5".
		return this.categoryType+"_"+this.udaSet+"_"+this.refNo;
	}
	
	/**
	 * @return the categoryType
	 */
	public String getCategoryType() {
		return categoryType;
	}
	/**
	 * @param categoryType the categoryType to set
	 */
	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}
	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}
	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	/**
	 * @return the fieldType
	 */
	public int getFieldType() {
		return fieldType;
	}
	/**
	 * @param fieldType the fieldType to set
	 */
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}
	/**
	 * @return the isInDetail
	 */
	public String getIsInDetail() {
		return isInDetail;
	}
	/**
	 * @param isInDetail the isInDetail to set
	 */
	public void setIsInDetail(String isInDetail) {
		this.isInDetail = isInDetail;
	}
	/**
	 * @return the seqNo
	 */
	public int getSeqNo() {
		return seqNo;
	}
	/**
	 * @param seqNo the seqNo to set
	 */
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
	/**
	 * @return the refNo
	 */
	public int getRefNo() {
		return refNo;
	}
	/**
	 * @param refNo the refNo to set
	 */
	public void setRefNo(int refNo) {
		this.refNo = refNo;
	}
	/**
	 * @return the udaSet
	 */
	public int getUdaSet() {
		return udaSet;
	}
	/**
	 * @param udaSet the udaSet to set
	 */
	public void setUdaSet(int udaSet) {
		this.udaSet = udaSet;
	}
}
