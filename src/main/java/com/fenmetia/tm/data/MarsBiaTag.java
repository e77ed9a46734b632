/*
 * Plain holder for one tag row: parent, set, reference and company keys, a type code, a tag name
 * and a required flag, with getters, setters and a toString that prints every field.
 */
package com.fenmetia.tm.data;

public class MarsBiaTag {
  
  /**
   * Boxed Integer fields, so each key may be null; the no-argument constructor leaves every field
   * null.
   */
  private Integer parentObjKey;
  private Integer biaSet;
  private Integer biaRefNo;
  private Integer biaType;
  private Integer companyKey;
  private String biaTagName;
  private String biaIsRequiredFlag;

 
  
  public MarsBiaTag() {
	  
  }
  
  /**
   * Sets every field except the required flag, which stays null until setBiaIsRequiredFlag is
   * called.
   */
  public MarsBiaTag(Integer parentObjKey, Integer biaSet, Integer biaRefNo, Integer biaType, Integer companyKey,
		String biaTagName) {
	super();
	this.parentObjKey = parentObjKey;
	this.biaSet = biaSet;
	this.biaRefNo = biaRefNo;
	this.biaType = biaType;
	this.companyKey = companyKey;
	this.biaTagName = biaTagName;
  }

public Integer getParentObjKey() {
	return parentObjKey;
}

public void setParentObjKey(Integer parentObjKey) {
	this.parentObjKey = parentObjKey;
}

public Integer getBiaSet() {
	return biaSet;
}

public void setBiaSet(Integer biaSet) {
	this.biaSet = biaSet;
}

public Integer getBiaRefNo() {
	return biaRefNo;
}

public void setBiaRefNo(Integer biaRefNo) {
	this.biaRefNo = biaRefNo;
}

public Integer getBiaType() {
	return biaType;
}

public void setBiaType(Integer biaType) {
	this.biaType = biaType;
}

public Integer getCompanyKey() {
	return companyKey;
}

public void setCompanyKey(Integer companyKey) {
	this.companyKey = companyKey;
}

public String getBiaTagName() {
	return biaTagName;
}

public void setBiaTagName(String biaTagName) {
	this.biaTagName = biaTagName;
}

public String getBiaIsRequiredFlag() {
	return biaIsRequiredFlag;
}

public void setBiaIsRequiredFlag(String biaIsRequiredFlag) {
	this.biaIsRequiredFlag = biaIsRequiredFlag;
}

/**
 * Prints all seven fields in declaration order, with unset ones shown as "null".
 */
@Override
public String toString() {
	return "MarsBiaTag [parentObjKey=" + parentObjKey + ", biaSet=" + biaSet + ", biaRefNo=" + biaRefNo + ", biaType="
			+ biaType + ", companyKey=" + companyKey + ", biaTagName=" + biaTagName + ", biaIsRequiredFlag="
			+ biaIsRequiredFlag + "]";
}

}
