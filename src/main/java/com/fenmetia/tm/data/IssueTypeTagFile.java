/*
 * Plain bean linking a tag file object to an issue type, with boxed Integer keys so any key can
 * stay unset as null, plus a toString that lists every field.
 */
package com.fenmetia.tm.data;

public class IssueTypeTagFile {
	private Integer companyKey;
	private Integer tagFileObjKey;
	private String appLongData;
	
	/**
	 * Filled only through their setters, since the class has only the implicit constructor, so all
	 * six fields start as null.
	 */
	private String issueTypeName;
	private Integer projObjKey;
	private Integer issueTypeKey;
	
	public Integer getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(Integer companyKey) {
		this.companyKey = companyKey;
	}
	public Integer getTagFileObjKey() {
		return tagFileObjKey;
	}
	public void setTagFileObjKey(Integer tagFileObjKey) {
		this.tagFileObjKey = tagFileObjKey;
	}
	public String getAppLongData() {
		return appLongData;
	}
	public void setAppLongData(String appLongData) {
		this.appLongData = appLongData;
	}
	public String getIssueTypeName() {
		return issueTypeName;
	}
	public void setIssueTypeName(String issueTypeName) {
		this.issueTypeName = issueTypeName;
	}
	public Integer getProjObjKey() {
		return projObjKey;
	}
	public void setProjObjKey(Integer projObjKey) {
		this.projObjKey = projObjKey;
	}
	public Integer getIssueTypeKey() {
		return issueTypeKey;
	}
	public void setIssueTypeKey(Integer issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}
	@Override
	public String toString() {
		// Unset fields print as "null", for example "companyKey=null", because string
		// concatenation renders null references that way.
		return "IssueTypeTagFile [companyKey=" + companyKey + ", tagFileObjKey=" + tagFileObjKey + ", appLongData="
				+ appLongData + ", issueTypeName=" + issueTypeName + ", projObjKey=" + projObjKey + ", issueTypeKey="
				+ issueTypeKey + "]";
	}
}
