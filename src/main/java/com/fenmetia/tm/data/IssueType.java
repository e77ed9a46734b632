/*
 * Holds one issue type's settings. Flag strings are read through boolean helpers, and several
 * getters return "" instead of null. The class also implements FormBean: toFormSetting writes
 * every readable property into a FormSetting under an input column name. That name carries a
 * suffix when beanSerialNumber is set, and any labels collected through markLabel are marked as
 * well. setRelatedIssueTypes also keeps relatedIssueTypeList in step with its comma-separated
 * string.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class IssueType implements FormBean{
	protected int companyKey;
	protected int issueTypeKey;
	protected String issueTypeName;
	protected String description;
	protected int issueTypeSeqNo;
	protected String isArchivedFlag;
	protected String canBeDeletedFlag;
	protected String processingMode;
	protected String actionProcessingMode;
	protected String defaultSecurityLevel;
	protected String relatedIssueTypes;
	protected List<String> relatedIssueTypeList;
	protected String sortField;
	protected String sortOrder;
	protected String appFieldList1;
	protected String appFieldList2;
	protected String appFieldList3;
	protected String issuePrintSetting;
	protected String paperSizeSetting;
	protected String issueTypeCodingNo;
	/**
	 * These flags start as "N", so an unset instance reads as "N" rather than null.
	 */
	protected String recordTimeSheet = "N";
	protected String processSubstitution = "N";
	protected String showAttachmentFlag = "N";
	/**
	 * getMarsBia and getMarsUda call through this field, so it must be set before either is used.
	 */
	protected MarsAttribute marsAttribute;
	protected List<IssueStateDef> issueStateDefs;
	protected List<IssuePriority> issuePriorities;
	protected String property;
	protected String featureType;
	protected String showSignatureRecordFlag;	
	
	
	public void setMarsAttribute(MarsAttribute marsAttributeSource){
		marsAttribute = marsAttributeSource;
	}
	
	@JsonIgnore
	public MarsAttribute getMarsAttribute(){
		return marsAttribute;
	}
	
	/**
	 * Only an exact "Y" counts; null, "" or "y" all give false.
	 */
	public boolean canBeDeleted(){
		return (canBeDeletedFlag != null) && (canBeDeletedFlag.equals("Y"));
	}
	
	public boolean isArchived(){
		return (isArchivedFlag != null) && (isArchivedFlag.equals("Y"));
	}
	
	/**
	 * "P".equals keeps a null processingMode from throwing, and null simply reads as false.
	 */
	public boolean isIssueProcessingModeProcess(){
		return "P".equals(processingMode);
	}

	public boolean isIssueProcessingModeStatus(){
		return "S".equals(processingMode);
	}
	
	public boolean isActionProcessingModeProcess(){
		return "P".equals(actionProcessingMode);
	}
	
	public boolean isActionProcessingModeStatus(){
		return "S".equals(actionProcessingMode);
	}
	
	@JsonIgnore
	public MarsBia getMarsBia(){
		return marsAttribute.getMarsBia();
	}
	
	@JsonIgnore
	public MarsUda getMarsUda(){
		return  marsAttribute.getMarsUda();
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getIssueTypeKey() {
		return issueTypeKey;
	}

	public void setIssueTypeKey(int issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}

	public String getIssueTypeName() {
		return issueTypeName == null? "" : issueTypeName;
	}

	public void setIssueTypeName(String issueTypeName) {
		this.issueTypeName = issueTypeName;
	}

	public String getDescription() {
		return description == null? "" :description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIssueTypeSeqNo() {
		return issueTypeSeqNo;
	}

	public void setIssueTypeSeqNo(int issueTypeSeqNo) {
		this.issueTypeSeqNo = issueTypeSeqNo;
	}

	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	public String getCanBeDeletedFlag() {
		return canBeDeletedFlag == null ? "" : canBeDeletedFlag;
	}

	public void setCanBeDeletedFlag(String canBeDeletedFlag) {
		this.canBeDeletedFlag = canBeDeletedFlag;
	}

	/**
	 * Returns "" for null, so callers can call equals on the result directly.
	 */
	public String getProcessingMode() {
		return processingMode == null ? "" :  processingMode;
	}

	public void setProcessingMode(String processingMode) {
		this.processingMode = processingMode;
	}
	
	public String getActionProcessingMode() {
		return actionProcessingMode == null ? "" : actionProcessingMode;
	}

	public void setActionProcessingMode(String actionProcessingMode) {
		this.actionProcessingMode = actionProcessingMode;
	}

	public String getDefaultSecurityLevel() {
		return defaultSecurityLevel == null ? "" : defaultSecurityLevel;
	}

	public void setDefaultSecurityLevel(String defaultSecurityLevel) {
		this.defaultSecurityLevel = defaultSecurityLevel;
	}

	public String getRelatedIssueTypes() {
		return relatedIssueTypes;
	}

	/**
	 * Example: "3,7" gives ["3", "7"], while blank input gives an empty list. Parts are not
	 * trimmed, so "3, 7" yields " 7". The list is null until this setter runs.
	 */
	public void setRelatedIssueTypes(String relatedIssueTypes) {
		this.relatedIssueTypes = relatedIssueTypes;
		relatedIssueTypeList = StringUtil.isBlank(relatedIssueTypes) ? 
				Collections.EMPTY_LIST: Arrays.asList(relatedIssueTypes.split(","));
	}

	public List<String> getRelatedIssueTypeList() {
		return relatedIssueTypeList;
	}
	
	/**
	 * -1 means the bean is not part of a numbered series, so column names get no suffix.
	 */
	private int beanSerialNumber = -1;
	
	@Override
	public void setBeanSerialNumber(int serialNumber){
		beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber(){
		return beanSerialNumber;
	}
	
	/**
	 * Names added by markLabel stay here across toFormSetting calls, and each call marks them all
	 * again.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name){
		invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting formSetting) {
		for (String label : invalidFieldNames) {
			formSetting.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	
	@Override
	public String getValue(String name){
		try{
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception ex){
			return "";
		}
	}
	
	/**
	 * Example: with beanSerialNumber 2 the converted name gets "_2" appended, which keeps column
	 * names from different rows of the same form apart.
	 */
	private String computeInputColumnName(String propertyName){
		if(beanSerialNumber < 0){
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}else{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}
	
	@Override
	public void toFormSetting(FormSetting formSetting){
		try{
			PropertyDescriptor[] p = pUtil.getPropertyDescriptors(this);
			for(int i=0; i<p.length; i++){
				String propertyName = p[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				formSetting.put(inputColumnName, getValue(propertyName));
			}
		}catch(Exception ex){
			// do nothing
		}
                markFormSettingLabel(formSetting);
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getAppFieldList1() {
		return appFieldList1;
	}

	public void setAppFieldList1(String appFieldList1) {
		this.appFieldList1 = appFieldList1;
	}

	public String getAppFieldList2() {
		return appFieldList2;
	}

	public void setAppFieldList2(String appFieldList2) {
		this.appFieldList2 = appFieldList2;
	}

	public String getAppFieldList3() {
		return appFieldList3;
	}

	public void setAppFieldList3(String appFieldList3) {
		this.appFieldList3 = appFieldList3;
	}

	public String getIssuePrintSetting() {
		return issuePrintSetting;
	}

	public void setIssuePrintSetting(String issuePrintSetting) {
		this.issuePrintSetting = issuePrintSetting;
	}

	public String getPaperSizeSetting() {
		return paperSizeSetting;
	}

	public void setPaperSizeSetting(String paperSizeSetting) {
		this.paperSizeSetting = paperSizeSetting;
	}

	public String getIssueTypeCodingNo() {
		return issueTypeCodingNo;
	}

	public void setIssueTypeCodingNo(String issueTypeCodingNo) {
		this.issueTypeCodingNo = issueTypeCodingNo;
	}

	public void setIssueStateDefs(List<IssueStateDef> issueStateDefs) {
		this.issueStateDefs = issueStateDefs;
	}
	
	@JsonIgnore
	public List<IssueStateDef> getIssueStateDefs() {
		return issueStateDefs;
	}
	
	@JsonIgnore
	public List<IssuePriority> getIssuePriorities() {
		return issuePriorities;
	}

	public void setIssuePriorities(List<IssuePriority> issuePriorities) {
		this.issuePriorities = issuePriorities;
	}
        
	public String getRecordTimeSheet() {
		return recordTimeSheet;
	}

	public void setRecordTimeSheet(String recordTimeSheet) {
		this.recordTimeSheet = recordTimeSheet;
	}
        
        public String getProcessSubstitution() {
		return processSubstitution;
	}

	public void setProcessSubstitution(String processSubstitution) {
		this.processSubstitution = processSubstitution;
	}

	public String getShowAttachmentFlag() {
		return showAttachmentFlag;
	}

	public void setShowAttachmentFlag(String showAttachmentFlag) {
		this.showAttachmentFlag = showAttachmentFlag;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getFeatureType() {
		return featureType;
	}

	public void setFeatureType(String featureType) {
		this.featureType = featureType;
	}

	public String getShowSignatureRecordFlag() {
		return showSignatureRecordFlag;
	}

	public void setShowSignatureRecordFlag(String showSignatureRecordFlag) {
		this.showSignatureRecordFlag = showSignatureRecordFlag;
	}
	
        /**
         * Expects the orientation as the second space-separated word: "A4 landscape" is true,
         * while "landscape" alone or "A4  landscape" with two spaces is false.
         */
        public boolean isLandscapePrintSetting() {
		if (paperSizeSetting == null) {
			return false;
		}
		String[] parts = paperSizeSetting.split(" ");
		return parts.length > 1 && "landscape".equals(parts[1]);
	}
}
