/*
 * Holds one document's metadata as a mutable JavaBean (identity and folder keys, workflow state
 * and process, audit data, locks, access lists, version and confidentiality settings, and two
 * fixed banks of string attributes named sda and uda) and copies it into a FormSetting. Values
 * arrive through the long constructor or the setters. formatUdaSdaValueForRestful then rewrites
 * the sda and uda fields whose definitions have type 4, reaching each field by its reference
 * number through the private raw-value switches. For form output, toFormSetting walks the bean
 * properties reported by commons-beanutils and stores each value as text under a column name built
 * from the property name and beanSerialNumber. It then marks the columns of the names recorded
 * through markLabel, so the serial number and the marked names should both be set before
 * toFormSetting is called.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Each instance owns its own PropertyUtilsBean and its own list of marked names, so no mutable
 * state is shared between beans.
 */
public class DocBaseBean implements FormBean {

	/** Doc info **/

	private int docObjKey;
	/**
	 * Not a parameter of the long constructor, so it stays 0 until setCompanyKey is called.
	 */
	private int companyKey;
	private int rootObjKey;
	private int parentObjKey;
	private int folderObjKey;
	private String docServerId;

	private int stateKey;
	private String stateName;
	private int permission;

	private int processKey;
	private String processID;
	private String processName;
	private int processInstanceKey;
	private int stateInstanceKey;
	private String nextInCharge;

	private int docType;
	private int seqNo;
	/**
	 * Boxed, unlike the int fields, so a creation time that was never supplied reads as null
	 * rather than 0, and getValue turns that null into an empty string.
	 */
	private Long createdAt;
	private Long lastModifiedAt;
	private int createdBy;
	private String createdByID;
	private String createdByName;
	private int size;
	/**
	 * Yes/no facts such as this one are kept as strings rather than booleans, and this class never
	 * checks their contents, so the allowed values are decided by whoever fills the bean.
	 */
	private String isArchivedFlag;
	private String docSummary;
	private String appLongData;
	private String appShortData;
	private int deletedBy;
	private String deletedByID;
	private String deletedByName;
	private Long deletedAt;
	/**
	 * Held as a String, while createdAt, lastModifiedAt and deletedAt are boxed Long values; no
	 * conversion between the two forms happens in this class.
	 */
	private String verifiedAt;

	private String isSubdocFlag;
	private String writeLockFlag;
	private int writeLockedBy;
	private String isFrozenFlag;

	private int projStatus;
	private String projIsFinishedStateFlag;
	private String projIsRejectedStateFlag;
	private String knowledgeType;

	private String isRequiredFlag;
	private int toBeFilled;

	private String serialNumber;
	/**
	 * Access lists are kept as single strings; nothing here splits, parses or validates them.
	 */
	private String accessList;
	private String userGroupAccessList;
	private String subTeamAccessList;
	private String orgAccessList;

	private String uploadedFlag;
	private int docVersionDefKey;
	/**
	 * Both version values are plain strings, and no ordering or comparison is applied to them
	 * here.
	 */
	private String currVersion;
	private String prevVersion;
	private String docSecurityEnabledFlag;
	private String convertToPDFFlag;
	private int convertToPDFSize;
	/**
	 * The key and its text form are set independently, and nothing in this class keeps the two
	 * consistent.
	 */
	private int confidentialityKey;
	private String confidentialityStr;
	private String isMultiDecisionFlag;

	/**
	 * Twenty slots, sda0 to sda19, whose suffixes are the reference numbers 0 to 19, the only
	 * numbers getSdaRawValue and setSdaRawValue accept.
	 */
	private String sda0;
	private String sda1;
	private String sda2;
	private String sda3;
	private String sda4;
	private String sda5;
	private String sda6;
	private String sda7;
	private String sda8;
	private String sda9;
	private String sda10;
	private String sda11;
	private String sda12;
	private String sda13;
	private String sda14;
	private String sda15;
	private String sda16;
	private String sda17;
	private String sda18;
	private String sda19;

	/**
	 * Uda slots cover reference numbers 0 to 19 here and 60 to 79 below. Numbers 20 to 59 have no
	 * field, and the raw-value switches throw IllegalArgumentException for them.
	 */
	private String uda0;
	private String uda1;
	private String uda2;
	private String uda3;
	private String uda4;
	private String uda5;
	private String uda6;
	private String uda7;
	private String uda8;
	private String uda9;
	private String uda10;
	private String uda11;
	private String uda12;
	private String uda13;
	private String uda14;
	private String uda15;
	private String uda16;
	private String uda17;
	private String uda18;
	private String uda19;

	/**
	 * Second uda range. Each suffix equals the reference number used by getUdaRawValue and
	 * setUdaRawValue, so uda65 is reached with reference number 65.
	 */
	private String uda60;
	private String uda61;
	private String uda62;
	private String uda63;
	private String uda64;
	private String uda65;
	private String uda66;
	private String uda67;
	private String uda68;
	private String uda69;

	private String uda70;
	private String uda71;
	private String uda72;
	private String uda73;
	private String uda74;
	private String uda75;
	private String uda76;
	private String uda77;
	private String uda78;
	private String uda79;

	private int docSecurityPolicyKey;
	private String docSecurityPolicyName;

	private int author;
	private String authorID;
	private String authorName;

	private String note;

	/**
	 * Begins with two capital letters, so the JavaBeans introspector keeps the property name as
	 * WBSLocation, and that exact name is passed to computeInputColumnName in toFormSetting.
	 */
	private String WBSLocation;
	private String lockedByMyself;
	private String lockedByOthers;
	private String isExternalDoc;
	private String hasInvalidSdaOrUda;
	private String isUnfinished;
	private String canBeEdited;
	private String canBeUpdated;
	private String canBeDownloaded;
	private String canBeDoneOtherThings;
	/**
	 * Not a parameter of the long constructor; only setRestrictActualDate fills it, otherwise it
	 * stays null.
	 */
	private String restrictActualDate;

	/**
	 * Like restrictActualDate and the two folder flags below, not taken by the long constructor,
	 * so it is 0 until setProcessStarterKey runs.
	 */
	private int processStarterKey;
	/**
	 * The getter is isDocFinishedOrRejected and the setter setDocFinishedOrRejected, so beanutils
	 * sees this as property docFinishedOrRejected, not as a property named after the field.
	 */
	private boolean isDocFinishedOrRejected;

	// Image field
	private String photoDate;
	/**
	 * Photo values are stored as given; no date or location parsing happens in this class.
	 */
	private String photoLocation;
	// Format name
	private String filenameExtension;

	private String isAppliedSignatureFlag;

	private boolean canPreviewAndDownloadDocInFolder;
	/**
	 * Its getter isOnlyShowDocAfterProcessInFolder and its setter
	 * setIsOnlyShowDocAfterProcessInFolder produce two different introspected names,
	 * onlyShowDocAfterProcessInFolder (read-only) and isOnlyShowDocAfterProcessInFolder
	 * (write-only), and toFormSetting visits each of them separately.
	 */
	private boolean isOnlyShowDocAfterProcessInFolder;

	/**
	 * Leaves every int at 0, every boolean false and every object field null. The field
	 * initializers for beanSerialNumber, invalidFieldNames and pUtil still run, so an empty bean
	 * can go straight to toFormSetting.
	 */
	public DocBaseBean(){
		
	}
	
	/**
	 * Takes its values by position, so two arguments of the same type (most are String) can be
	 * swapped without a compile error. The sda and uda values follow the field order. companyKey,
	 * restrictActualDate, processStarterKey, isDocFinishedOrRejected,
	 * canPreviewAndDownloadDocInFolder and isOnlyShowDocAfterProcessInFolder are not parameters
	 * and keep their defaults until their setters run.
	 */
	public DocBaseBean(int docObjKey, int rootObjKey, int parentObjKey, int folderObjKey, String docServerId, int stateKey,
			String stateName, int permission, int processKey, String processID, String processName, int processInstanceKey,
			int stateInstanceKey, String nextInCharge, int docType, int seqNo, Long createdAt, Long lastModifiedAt,
			int createdBy, String createdByID, String createdByName, int size, String isArchivedFlag, String docSummary,
			String appLongData, String appShortData, int deletedBy, String deletedByID, String deletedByName,
			Long deletedAt, String verifiedAt, String isSubdocFlag, String writeLockFlag, int writeLockedBy,
			String isFrozenFlag, int projStatus, String projIsFinishedStateFlag, String projIsRejectedStateFlag,
			String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList,
			String userGroupAccessList, String subTeamAccessList, String orgAccessList, String uploadedFlag,
			int docVersionDefKey, String currVersion, String prevVersion, String docSecurityEnabledFlag,
			String convertToPDFFlag, int convertToPDFSize, int confidentialityKey, String confidentialityStr,
			String isMultiDecisionFlag, String sda0, String sda1, String sda2, String sda3, String sda4, String sda5,
			String sda6, String sda7, String sda8, String sda9, String sda10, String sda11, String sda12, String sda13,
			String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, String uda0, String uda1,
			String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9,
			String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16,
			String uda17, String uda18, String uda19, String uda60, String uda61, String uda62, String uda63,
			String uda64, String uda65, String uda66, String uda67, String uda68, String uda69, String uda70,
			String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77,
			String uda78, String uda79, int docSecurityPolicyKey, String docSecurityPolicyName, int author,
			String authorID, String authorName, String note, String WBSLocation, String lockedByMyself,
			String lockedByOthers, String isExternalDoc, String hasInvalidSdaOrUda, String isUnfinished,
			String canBeEdited, String canBeUpdated, String canBeDownloaded, String canBeDoneOtherThings,
			String photoDate, String photoLocation, String filenameExtension, String isAppliedSignatureFlag) {
		// Calls Object's constructor, after which the instance initializers for beanSerialNumber,
		// invalidFieldNames and pUtil run, all before the assignments below.
		super();
		this.docObjKey = docObjKey;
		this.rootObjKey = rootObjKey;
		this.parentObjKey = parentObjKey;
		this.folderObjKey = folderObjKey;
		this.docServerId = docServerId;
		this.stateKey = stateKey;
		this.stateName = stateName;
		this.permission = permission;
		this.processKey = processKey;
		this.processID = processID;
		this.processName = processName;
		this.processInstanceKey = processInstanceKey;
		this.stateInstanceKey = stateInstanceKey;
		this.nextInCharge = nextInCharge;
		this.docType = docType;
		this.seqNo = seqNo;
		this.createdAt = createdAt;
		this.lastModifiedAt = lastModifiedAt;
		this.createdBy = createdBy;
		this.createdByID = createdByID;
		this.createdByName = createdByName;
		this.size = size;
		this.isArchivedFlag = isArchivedFlag;
		this.docSummary = docSummary;
		this.appLongData = appLongData;
		this.appShortData = appShortData;
		this.deletedBy = deletedBy;
		this.deletedByID = deletedByID;
		this.deletedByName = deletedByName;
		this.deletedAt = deletedAt;
		this.verifiedAt = verifiedAt;
		this.isSubdocFlag = isSubdocFlag;
		this.writeLockFlag = writeLockFlag;
		this.writeLockedBy = writeLockedBy;
		this.isFrozenFlag = isFrozenFlag;
		this.projStatus = projStatus;
		this.projIsFinishedStateFlag = projIsFinishedStateFlag;
		this.projIsRejectedStateFlag = projIsRejectedStateFlag;
		this.knowledgeType = knowledgeType;
		this.isRequiredFlag = isRequiredFlag;
		this.toBeFilled = toBeFilled;
		this.serialNumber = serialNumber;
		this.accessList = accessList;
		this.userGroupAccessList = userGroupAccessList;
		this.subTeamAccessList = subTeamAccessList;
		this.orgAccessList = orgAccessList;
		this.uploadedFlag = uploadedFlag;
		this.docVersionDefKey = docVersionDefKey;
		this.currVersion = currVersion;
		this.prevVersion = prevVersion;
		this.docSecurityEnabledFlag = docSecurityEnabledFlag;
		this.convertToPDFFlag = convertToPDFFlag;
		this.convertToPDFSize = convertToPDFSize;
		this.confidentialityKey = confidentialityKey;
		this.confidentialityStr = confidentialityStr;
		this.isMultiDecisionFlag = isMultiDecisionFlag;
		this.sda0 = sda0;
		this.sda1 = sda1;
		this.sda2 = sda2;
		this.sda3 = sda3;
		this.sda4 = sda4;
		this.sda5 = sda5;
		this.sda6 = sda6;
		this.sda7 = sda7;
		this.sda8 = sda8;
		this.sda9 = sda9;
		this.sda10 = sda10;
		this.sda11 = sda11;
		this.sda12 = sda12;
		this.sda13 = sda13;
		this.sda14 = sda14;
		this.sda15 = sda15;
		this.sda16 = sda16;
		this.sda17 = sda17;
		this.sda18 = sda18;
		this.sda19 = sda19;
		this.uda0 = uda0;
		this.uda1 = uda1;
		this.uda2 = uda2;
		this.uda3 = uda3;
		this.uda4 = uda4;
		this.uda5 = uda5;
		this.uda6 = uda6;
		this.uda7 = uda7;
		this.uda8 = uda8;
		this.uda9 = uda9;
		this.uda10 = uda10;
		this.uda11 = uda11;
		this.uda12 = uda12;
		this.uda13 = uda13;
		this.uda14 = uda14;
		this.uda15 = uda15;
		this.uda16 = uda16;
		this.uda17 = uda17;
		this.uda18 = uda18;
		this.uda19 = uda19;
		this.uda60 = uda60;
		this.uda61 = uda61;
		this.uda62 = uda62;
		this.uda63 = uda63;
		this.uda64 = uda64;
		this.uda65 = uda65;
		this.uda66 = uda66;
		this.uda67 = uda67;
		this.uda68 = uda68;
		this.uda69 = uda69;
		this.uda70 = uda70;
		this.uda71 = uda71;
		this.uda72 = uda72;
		this.uda73 = uda73;
		this.uda74 = uda74;
		this.uda75 = uda75;
		this.uda76 = uda76;
		this.uda77 = uda77;
		this.uda78 = uda78;
		this.uda79 = uda79;
		this.docSecurityPolicyKey = docSecurityPolicyKey;
		this.docSecurityPolicyName = docSecurityPolicyName;
		this.author = author;
		this.authorID = authorID;
		this.authorName = authorName;
		this.note = note;
		this.WBSLocation = WBSLocation;
		this.lockedByMyself = lockedByMyself;
		this.lockedByOthers = lockedByOthers;
		this.isExternalDoc = isExternalDoc;
		this.hasInvalidSdaOrUda = hasInvalidSdaOrUda;
		this.isUnfinished = isUnfinished;
		this.canBeEdited = canBeEdited;
		this.canBeUpdated = canBeUpdated;
		this.canBeDownloaded = canBeDownloaded;
		this.canBeDoneOtherThings = canBeDoneOtherThings;
		this.photoDate = photoDate;
		this.photoLocation = photoLocation;
		this.filenameExtension = filenameExtension;
		this.isAppliedSignatureFlag = isAppliedSignatureFlag;
	}

	public int getDocObjKey() {
		return docObjKey;
	}

	public void setDocObjKey(int docObjKey) {
		this.docObjKey = docObjKey;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public int getFolderObjKey() {
		return folderObjKey;
	}

	public void setFolderObjKey(int folderObjKey) {
		this.folderObjKey = folderObjKey;
	}

	public String getDocServerId() {
		return docServerId;
	}

	public void setDocServerId(String docServerId) {
		this.docServerId = docServerId;
	}

	public int getStateKey() {
		return stateKey;
	}

	public void setStateKey(int stateKey) {
		this.stateKey = stateKey;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public int getProcessKey() {
		return processKey;
	}

	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}

	public String getProcessID() {
		return processID;
	}

	public void setProcessID(String processID) {
		this.processID = processID;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public int getProcessInstanceKey() {
		return processInstanceKey;
	}

	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}

	public int getStateInstanceKey() {
		return stateInstanceKey;
	}

	public void setStateInstanceKey(int stateInstanceKey) {
		this.stateInstanceKey = stateInstanceKey;
	}

	public String getNextInCharge() {
		return nextInCharge;
	}

	public void setNextInCharge(String nextInCharge) {
		this.nextInCharge = nextInCharge;
	}

	public int getDocType() {
		return docType;
	}

	public void setDocType(int docType) {
		this.docType = docType;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	/**
	 * May return null, since createdAt is a boxed Long that neither constructor is required to
	 * fill.
	 */
	public Long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Long createdAt) {
		this.createdAt = createdAt;
	}

	public Long getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Long lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByID() {
		return createdByID;
	}

	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}

	public String getCreatedByName() {
		return createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Seen by beanutils as property isArchivedFlag, because the getter name is get plus
	 * IsArchivedFlag. The other getIs... flag getters work the same way, so their form columns
	 * derive from names that start with is.
	 */
	public String getIsArchivedFlag() {
		return isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	public String getDocSummary() {
		return docSummary;
	}

	public void setDocSummary(String docSummary) {
		this.docSummary = docSummary;
	}

	public String getAppLongData() {
		return appLongData;
	}

	public void setAppLongData(String appLongData) {
		this.appLongData = appLongData;
	}

	public String getAppShortData() {
		return appShortData;
	}

	public void setAppShortData(String appShortData) {
		this.appShortData = appShortData;
	}

	public int getDeletedBy() {
		return deletedBy;
	}

	public void setDeletedBy(int deletedBy) {
		this.deletedBy = deletedBy;
	}

	public String getDeletedByID() {
		return deletedByID;
	}

	public void setDeletedByID(String deletedByID) {
		this.deletedByID = deletedByID;
	}

	public String getDeletedByName() {
		return deletedByName;
	}

	public void setDeletedByName(String deletedByName) {
		this.deletedByName = deletedByName;
	}

	public Long getDeletedAt() {
		return deletedAt;
	}

	/**
	 * Accepts null, which clears the time; getValue then reports an empty string for this
	 * property.
	 */
	public void setDeletedAt(Long deletedAt) {
		this.deletedAt = deletedAt;
	}

	public String getVerifiedAt() {
		return verifiedAt;
	}

	public void setVerifiedAt(String verifiedAt) {
		this.verifiedAt = verifiedAt;
	}

	public String getIsSubdocFlag() {
		return isSubdocFlag;
	}

	public void setIsSubdocFlag(String isSubdocFlag) {
		this.isSubdocFlag = isSubdocFlag;
	}

	public String getWriteLockFlag() {
		return writeLockFlag;
	}

	public void setWriteLockFlag(String writeLockFlag) {
		this.writeLockFlag = writeLockFlag;
	}

	public int getWriteLockedBy() {
		return writeLockedBy;
	}

	public void setWriteLockedBy(int writeLockedBy) {
		this.writeLockedBy = writeLockedBy;
	}

	public String getIsFrozenFlag() {
		return isFrozenFlag;
	}

	public void setIsFrozenFlag(String isFrozenFlag) {
		this.isFrozenFlag = isFrozenFlag;
	}

	public int getProjStatus() {
		return projStatus;
	}

	public void setProjStatus(int projStatus) {
		this.projStatus = projStatus;
	}

	public String getProjIsFinishedStateFlag() {
		return projIsFinishedStateFlag;
	}

	public void setProjIsFinishedStateFlag(String projIsFinishedStateFlag) {
		this.projIsFinishedStateFlag = projIsFinishedStateFlag;
	}

	public String getProjIsRejectedStateFlag() {
		return projIsRejectedStateFlag;
	}

	public void setProjIsRejectedStateFlag(String projIsRejectedStateFlag) {
		this.projIsRejectedStateFlag = projIsRejectedStateFlag;
	}

	public String getKnowledgeType() {
		return knowledgeType;
	}

	public void setKnowledgeType(String knowledgeType) {
		this.knowledgeType = knowledgeType;
	}

	public String getIsRequiredFlag() {
		return isRequiredFlag;
	}

	public void setIsRequiredFlag(String isRequiredFlag) {
		this.isRequiredFlag = isRequiredFlag;
	}

	public int getToBeFilled() {
		return toBeFilled;
	}

	public void setToBeFilled(int toBeFilled) {
		this.toBeFilled = toBeFilled;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getAccessList() {
		return accessList;
	}

	public void setAccessList(String accessList) {
		this.accessList = accessList;
	}

	public String getUserGroupAccessList() {
		return userGroupAccessList;
	}

	public void setUserGroupAccessList(String userGroupAccessList) {
		this.userGroupAccessList = userGroupAccessList;
	}

	public String getSubTeamAccessList() {
		return subTeamAccessList;
	}

	public void setSubTeamAccessList(String subTeamAccessList) {
		this.subTeamAccessList = subTeamAccessList;
	}

	public String getOrgAccessList() {
		return orgAccessList;
	}

	public void setOrgAccessList(String orgAccessList) {
		this.orgAccessList = orgAccessList;
	}

	public String getUploadedFlag() {
		return uploadedFlag;
	}

	public void setUploadedFlag(String uploadedFlag) {
		this.uploadedFlag = uploadedFlag;
	}

	public int getDocVersionDefKey() {
		return docVersionDefKey;
	}

	public void setDocVersionDefKey(int docVersionDefKey) {
		this.docVersionDefKey = docVersionDefKey;
	}

	public String getCurrVersion() {
		return currVersion;
	}

	public void setCurrVersion(String currVersion) {
		this.currVersion = currVersion;
	}

	public String getPrevVersion() {
		return prevVersion;
	}

	public void setPrevVersion(String prevVersion) {
		this.prevVersion = prevVersion;
	}

	public String getDocSecurityEnabledFlag() {
		return docSecurityEnabledFlag;
	}

	public void setDocSecurityEnabledFlag(String docSecurityEnabledFlag) {
		this.docSecurityEnabledFlag = docSecurityEnabledFlag;
	}

	public String getConvertToPDFFlag() {
		return convertToPDFFlag;
	}

	public void setConvertToPDFFlag(String convertToPDFFlag) {
		this.convertToPDFFlag = convertToPDFFlag;
	}

	public int getConvertToPDFSize() {
		return convertToPDFSize;
	}

	public void setConvertToPDFSize(int convertToPDFSize) {
		this.convertToPDFSize = convertToPDFSize;
	}

	public int getConfidentialityKey() {
		return confidentialityKey;
	}

	public void setConfidentialityKey(int confidentialityKey) {
		this.confidentialityKey = confidentialityKey;
	}

	public String getConfidentialityStr() {
		return confidentialityStr;
	}

	public void setConfidentialityStr(String confidentialityStr) {
		this.confidentialityStr = confidentialityStr;
	}

	public String getIsMultiDecisionFlag() {
		return isMultiDecisionFlag;
	}

	public void setIsMultiDecisionFlag(String isMultiDecisionFlag) {
		this.isMultiDecisionFlag = isMultiDecisionFlag;
	}

	public String getSda0() {
		return sda0;
	}

	public void setSda0(String sda0) {
		this.sda0 = sda0;
	}

	public String getSda1() {
		return sda1;
	}

	public void setSda1(String sda1) {
		this.sda1 = sda1;
	}

	public String getSda2() {
		return sda2;
	}

	public void setSda2(String sda2) {
		this.sda2 = sda2;
	}

	public String getSda3() {
		return sda3;
	}

	public void setSda3(String sda3) {
		this.sda3 = sda3;
	}

	public String getSda4() {
		return sda4;
	}

	public void setSda4(String sda4) {
		this.sda4 = sda4;
	}

	public String getSda5() {
		return sda5;
	}

	public void setSda5(String sda5) {
		this.sda5 = sda5;
	}

	public String getSda6() {
		return sda6;
	}

	public void setSda6(String sda6) {
		this.sda6 = sda6;
	}

	public String getSda7() {
		return sda7;
	}

	public void setSda7(String sda7) {
		this.sda7 = sda7;
	}

	public String getSda8() {
		return sda8;
	}

	public void setSda8(String sda8) {
		this.sda8 = sda8;
	}

	public String getSda9() {
		return sda9;
	}

	public void setSda9(String sda9) {
		this.sda9 = sda9;
	}

	public String getSda10() {
		return sda10;
	}

	public void setSda10(String sda10) {
		this.sda10 = sda10;
	}

	public String getSda11() {
		return sda11;
	}

	public void setSda11(String sda11) {
		this.sda11 = sda11;
	}

	public String getSda12() {
		return sda12;
	}

	public void setSda12(String sda12) {
		this.sda12 = sda12;
	}

	public String getSda13() {
		return sda13;
	}

	public void setSda13(String sda13) {
		this.sda13 = sda13;
	}

	public String getSda14() {
		return sda14;
	}

	public void setSda14(String sda14) {
		this.sda14 = sda14;
	}

	public String getSda15() {
		return sda15;
	}

	public void setSda15(String sda15) {
		this.sda15 = sda15;
	}

	public String getSda16() {
		return sda16;
	}

	public void setSda16(String sda16) {
		this.sda16 = sda16;
	}

	public String getSda17() {
		return sda17;
	}

	public void setSda17(String sda17) {
		this.sda17 = sda17;
	}

	public String getSda18() {
		return sda18;
	}

	public void setSda18(String sda18) {
		this.sda18 = sda18;
	}

	public String getSda19() {
		return sda19;
	}

	public void setSda19(String sda19) {
		this.sda19 = sda19;
	}

	public String getUda0() {
		return uda0;
	}

	public void setUda0(String uda0) {
		this.uda0 = uda0;
	}

	public String getUda1() {
		return uda1;
	}

	public void setUda1(String uda1) {
		this.uda1 = uda1;
	}

	public String getUda2() {
		return uda2;
	}

	public void setUda2(String uda2) {
		this.uda2 = uda2;
	}

	public String getUda3() {
		return uda3;
	}

	public void setUda3(String uda3) {
		this.uda3 = uda3;
	}

	public String getUda4() {
		return uda4;
	}

	public void setUda4(String uda4) {
		this.uda4 = uda4;
	}

	public String getUda5() {
		return uda5;
	}

	public void setUda5(String uda5) {
		this.uda5 = uda5;
	}

	public String getUda6() {
		return uda6;
	}

	public void setUda6(String uda6) {
		this.uda6 = uda6;
	}

	public String getUda7() {
		return uda7;
	}

	public void setUda7(String uda7) {
		this.uda7 = uda7;
	}

	public String getUda8() {
		return uda8;
	}

	public void setUda8(String uda8) {
		this.uda8 = uda8;
	}

	public String getUda9() {
		return uda9;
	}

	public void setUda9(String uda9) {
		this.uda9 = uda9;
	}

	public String getUda10() {
		return uda10;
	}

	public void setUda10(String uda10) {
		this.uda10 = uda10;
	}

	public String getUda11() {
		return uda11;
	}

	public void setUda11(String uda11) {
		this.uda11 = uda11;
	}

	public String getUda12() {
		return uda12;
	}

	public void setUda12(String uda12) {
		this.uda12 = uda12;
	}

	public String getUda13() {
		return uda13;
	}

	public void setUda13(String uda13) {
		this.uda13 = uda13;
	}

	public String getUda14() {
		return uda14;
	}

	public void setUda14(String uda14) {
		this.uda14 = uda14;
	}

	public String getUda15() {
		return uda15;
	}

	public void setUda15(String uda15) {
		this.uda15 = uda15;
	}

	public String getUda16() {
		return uda16;
	}

	public void setUda16(String uda16) {
		this.uda16 = uda16;
	}

	public String getUda17() {
		return uda17;
	}

	public void setUda17(String uda17) {
		this.uda17 = uda17;
	}

	public String getUda18() {
		return uda18;
	}

	public void setUda18(String uda18) {
		this.uda18 = uda18;
	}

	public String getUda19() {
		return uda19;
	}

	public void setUda19(String uda19) {
		this.uda19 = uda19;
	}

	public String getUda60() {
		return uda60;
	}

	public void setUda60(String uda60) {
		this.uda60 = uda60;
	}

	public String getUda61() {
		return uda61;
	}

	public void setUda61(String uda61) {
		this.uda61 = uda61;
	}

	public String getUda62() {
		return uda62;
	}

	public void setUda62(String uda62) {
		this.uda62 = uda62;
	}

	public String getUda63() {
		return uda63;
	}

	public void setUda63(String uda63) {
		this.uda63 = uda63;
	}

	public String getUda64() {
		return uda64;
	}

	public void setUda64(String uda64) {
		this.uda64 = uda64;
	}

	public String getUda65() {
		return uda65;
	}

	public void setUda65(String uda65) {
		this.uda65 = uda65;
	}

	public String getUda66() {
		return uda66;
	}

	public void setUda66(String uda66) {
		this.uda66 = uda66;
	}

	public String getUda67() {
		return uda67;
	}

	public void setUda67(String uda67) {
		this.uda67 = uda67;
	}

	public String getUda68() {
		return uda68;
	}

	public void setUda68(String uda68) {
		this.uda68 = uda68;
	}

	public String getUda69() {
		return uda69;
	}

	public void setUda69(String uda69) {
		this.uda69 = uda69;
	}

	public String getUda70() {
		return uda70;
	}

	public void setUda70(String uda70) {
		this.uda70 = uda70;
	}

	public String getUda71() {
		return uda71;
	}

	public void setUda71(String uda71) {
		this.uda71 = uda71;
	}

	public String getUda72() {
		return uda72;
	}

	public void setUda72(String uda72) {
		this.uda72 = uda72;
	}

	public String getUda73() {
		return uda73;
	}

	public void setUda73(String uda73) {
		this.uda73 = uda73;
	}

	public String getUda74() {
		return uda74;
	}

	public void setUda74(String uda74) {
		this.uda74 = uda74;
	}

	public String getUda75() {
		return uda75;
	}

	public void setUda75(String uda75) {
		this.uda75 = uda75;
	}

	public String getUda76() {
		return uda76;
	}

	public void setUda76(String uda76) {
		this.uda76 = uda76;
	}

	public String getUda77() {
		return uda77;
	}

	public void setUda77(String uda77) {
		this.uda77 = uda77;
	}

	public String getUda78() {
		return uda78;
	}

	public void setUda78(String uda78) {
		this.uda78 = uda78;
	}

	public String getUda79() {
		return uda79;
	}

	public void setUda79(String uda79) {
		this.uda79 = uda79;
	}

	/**
	 * Rewrites in place each sda or uda field whose definition has type 4, using the text that the
	 * definition's formatSda or formatUda returns for the field's current raw value. Definitions
	 * of other types are ignored, and empty lists change nothing. Example: a UdaDef with type 4
	 * and reference number 61 reads uda61, formats it, and writes the result back into uda61.
	 * Running the method twice passes already formatted text to the formatter again, and a null
	 * list throws NullPointerException.
	 */
	public void formatUdaSdaValueForRestful(List<SdaDef> sdaList, List<UdaDef> udaList) {
		// All sda definitions are handled before any uda definition. If a reference number is
		// unsupported, the raw-value accessor throws IllegalArgumentException mid-stream, and
		// fields rewritten before that point stay rewritten.
		sdaList	.stream()
				.filter (sda -> sda.getSdaType() == 4)
				.forEach(sda -> setSdaRawValue(sda.getSdaRefNo(), sda.formatSda(getSdaRawValue(sda.getSdaRefNo()))));
		// Same read, format and write-back steps for uda definitions, whose reference numbers may
		// fall in 0 to 19 or 60 to 79.
		udaList	.stream()
				.filter (uda -> uda.getUdaType() == 4)
				.forEach(uda -> setUdaRawValue(uda.getUdaRefNo(), uda.formatUda(getUdaRawValue(uda.getUdaRefNo()))));
	}

	/**
	 * Maps a uda reference number to its field. Each matching case returns at once, so reaching
	 * the throw after the switch means no case matched. Example: 7 returns uda7, 70 returns uda70,
	 * and 40 throws IllegalArgumentException. A field holding null is returned as null.
	 */
	private String getUdaRawValue(int udaRefNo) {
		switch (udaRefNo) {
			case 0: return uda0;
			case 1: return uda1;
			case 2: return uda2;
			case 3: return uda3;
			case 4: return uda4;
			case 5: return uda5;
			case 6: return uda6;
			case 7: return uda7;
			case 8: return uda8;
			case 9: return uda9;
			case 10: return uda10;
			case 11: return uda11;
			case 12: return uda12;
			case 13: return uda13;
			case 14: return uda14;
			case 15: return uda15;
			case 16: return uda16;
			case 17: return uda17;
			case 18: return uda18;
			case 19: return uda19;
			case 60: return uda60;
			case 61: return uda61;
			case 62: return uda62;
			case 63: return uda63;
			case 64: return uda64;
			case 65: return uda65;
			case 66: return uda66;
			case 67: return uda67;
			case 68: return uda68;
			case 69: return uda69;
			case 70: return uda70;
			case 71: return uda71;
			case 72: return uda72;
			case 73: return uda73;
			case 74: return uda74;
			case 75: return uda75;
			case 76: return uda76;
			case 77: return uda77;
			case 78: return uda78;
			case 79: return uda79;
		}
		throw new IllegalArgumentException("Error Uda Ref No");
	}

	/**
	 * Writer counterpart of getUdaRawValue with the same accepted numbers. Each case breaks after
	 * its single assignment, and the default case throws, so an unsupported number never writes
	 * anything.
	 */
	private void setUdaRawValue(int index, String udaValue) {
		switch (index) {
			case 0: uda0 = udaValue;break;
			case 1: uda1 = udaValue;break;
			case 2: uda2 = udaValue;break;
			case 3: uda3 = udaValue;break;
			case 4: uda4 = udaValue;break;
			case 5: uda5 = udaValue;break;
			case 6: uda6 = udaValue;break;
			case 7: uda7 = udaValue;break;
			case 8: uda8 = udaValue;break;
			case 9: uda9 = udaValue;break;
			case 10: uda10 = udaValue;break;
			case 11: uda11 = udaValue;break;
			case 12: uda12 = udaValue;break;
			case 13: uda13 = udaValue;break;
			case 14: uda14 = udaValue;break;
			case 15: uda15 = udaValue;break;
			case 16: uda16 = udaValue;break;
			case 17: uda17 = udaValue;break;
			case 18: uda18 = udaValue;break;
			case 19: uda19 = udaValue;break;
			case 60: uda60 = udaValue;break;
			case 61: uda61 = udaValue;break;
			case 62: uda62 = udaValue;break;
			case 63: uda63 = udaValue;break;
			case 64: uda64 = udaValue;break;
			case 65: uda65 = udaValue;break;
			case 66: uda66 = udaValue;break;
			case 67: uda67 = udaValue;break;
			case 68: uda68 = udaValue;break;
			case 69: uda69 = udaValue;break;
			case 70: uda70 = udaValue;break;
			case 71: uda71 = udaValue;break;
			case 72: uda72 = udaValue;break;
			case 73: uda73 = udaValue;break;
			case 74: uda74 = udaValue;break;
			case 75: uda75 = udaValue;break;
			case 76: uda76 = udaValue;break;
			case 77: uda77 = udaValue;break;
			case 78: uda78 = udaValue;break;
			case 79: uda79 = udaValue;break;
			default: throw new IllegalArgumentException("Error Uda Ref No");
		}
	}

	/**
	 * Accepts only 0 to 19, matching sda0 to sda19. For example, 12 returns sda12, while 20 or any
	 * negative number throws IllegalArgumentException.
	 */
	private String getSdaRawValue(int sdaRefNo) {
		switch (sdaRefNo) {
			case 0: return sda0;
			case 1: return sda1;
			case 2: return sda2;
			case 3: return sda3;
			case 4: return sda4;
			case 5: return sda5;
			case 6: return sda6;
			case 7: return sda7;
			case 8: return sda8;
			case 9: return sda9;
			case 10: return sda10;
			case 11: return sda11;
			case 12: return sda12;
			case 13: return sda13;
			case 14: return sda14;
			case 15: return sda15;
			case 16: return sda16;
			case 17: return sda17;
			case 18: return sda18;
			case 19: return sda19;
		}
		throw new IllegalArgumentException("Error Uda Ref No");
	}

	/**
	 * Stores the value, which may be null, in the sda field chosen by index. Numbers outside 0 to
	 * 19 throw before any field changes.
	 */
	private void setSdaRawValue(int index, String sdaValue) {
		switch (index) {
			case 0: sda0 = sdaValue;break;
			case 1: sda1 = sdaValue;break;
			case 2: sda2 = sdaValue;break;
			case 3: sda3 = sdaValue;break;
			case 4: sda4 = sdaValue;break;
			case 5: sda5 = sdaValue;break;
			case 6: sda6 = sdaValue;break;
			case 7: sda7 = sdaValue;break;
			case 8: sda8 = sdaValue;break;
			case 9: sda9 = sdaValue;break;
			case 10: sda10 = sdaValue;break;
			case 11: sda11 = sdaValue;break;
			case 12: sda12 = sdaValue;break;
			case 13: sda13 = sdaValue;break;
			case 14: sda14 = sdaValue;break;
			case 15: sda15 = sdaValue;break;
			case 16: sda16 = sdaValue;break;
			case 17: sda17 = sdaValue;break;
			case 18: sda18 = sdaValue;break;
			case 19: sda19 = sdaValue;break;
			default: throw new IllegalArgumentException("Error Uda Ref No");
		}
	}

	public int getDocSecurityPolicyKey() {
		return docSecurityPolicyKey;
	}

	public void setDocSecurityPolicyKey(int docSecurityPolicyKey) {
		this.docSecurityPolicyKey = docSecurityPolicyKey;
	}

	public String getDocSecurityPolicyName() {
		return docSecurityPolicyName;
	}

	public void setDocSecurityPolicyName(String docSecurityPolicyName) {
		this.docSecurityPolicyName = docSecurityPolicyName;
	}

	public int getAuthor() {
		return author;
	}

	public void setAuthor(int author) {
		this.author = author;
	}

	public String getAuthorID() {
		return authorID;
	}

	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getWBSLocation() {
		return WBSLocation;
	}

	public void setWBSLocation(String WBSLocation) {
		this.WBSLocation = WBSLocation;
	}

	public String getLockedByMyself() {
		return lockedByMyself;
	}

	public void setLockedByMyself(String lockedByMyself) {
		this.lockedByMyself = lockedByMyself;
	}

	public String getLockedByOthers() {
		return lockedByOthers;
	}

	public void setLockedByOthers(String lockedByOthers) {
		this.lockedByOthers = lockedByOthers;
	}

	public String getIsExternalDoc() {
		return isExternalDoc;
	}

	public void setIsExternalDoc(String isExternalDoc) {
		this.isExternalDoc = isExternalDoc;
	}

	public String getHasInvalidSdaOrUda() {
		return hasInvalidSdaOrUda;
	}

	public void setHasInvalidSdaOrUda(String hasInvalidSdaOrUda) {
		this.hasInvalidSdaOrUda = hasInvalidSdaOrUda;
	}

	public String getIsUnfinished() {
		return isUnfinished;
	}

	public void setIsUnfinished(String isUnfinished) {
		this.isUnfinished = isUnfinished;
	}
	
	/**
	 * -1 means no suffix. computeInputColumnName appends an underscore and this number only when
	 * it is 0 or greater, so 0 is a real serial that produces the suffix _0.
	 */
	private int beanSerialNumber = -1;
	
	/**
	 * Affects only later toFormSetting calls, because column names are computed at that time
	 * rather than stored. Calling it after markLabel still changes the columns those labels mark.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber){
		this.beanSerialNumber = serialNumber;
	}
	
	/**
	 * With setBeanSerialNumber this forms a bean property, so toFormSetting also writes the serial
	 * number itself into the form, under its own computed column name.
	 */
	public int getBeanSerialNumber(){
		return this.beanSerialNumber;
	}

	public String getCanBeEdited() {
		return canBeEdited;
	}

	public void setCanBeEdited(String canBeEdited) {
		this.canBeEdited = canBeEdited;
	}

	public String getCanBeUpdated() {
		return canBeUpdated;
	}

	public void setCanBeUpdated(String canBeUpdated) {
		this.canBeUpdated = canBeUpdated;
	}

	public String getCanBeDownloaded() {
		return canBeDownloaded;
	}

	public void setCanBeDownloaded(String canBeDownloaded) {
		this.canBeDownloaded = canBeDownloaded;
	}

	public String getCanBeDoneOtherThings() {
		return canBeDoneOtherThings;
	}

	public void setCanBeDoneOtherThings(String canBeDoneOtherThings) {
		this.canBeDoneOtherThings = canBeDoneOtherThings;
	}

	public String getRestrictActualDate() {
		return restrictActualDate;
	}

	public void setRestrictActualDate(String restrictActualDate) {
		this.restrictActualDate = restrictActualDate;
	}

	public int getProcessStarterKey() {
		return processStarterKey;
	}

	public void setProcessStarterKey(int processStarterKey) {
		this.processStarterKey = processStarterKey;
	}

	/**
	 * Read by beanutils as property docFinishedOrRejected, and the Boolean's toString gives the
	 * form value true or false.
	 */
	public boolean isDocFinishedOrRejected() {
		return isDocFinishedOrRejected;
	}

	public void setDocFinishedOrRejected(boolean docFinishedOrRejected) {
		isDocFinishedOrRejected = docFinishedOrRejected;
	}

	/**
	 * Property names passed to markLabel, in call order and with duplicates kept. Nothing here
	 * removes entries, so every toFormSetting call marks all of them again.
	 */
	private List<String> invalidFieldNames = new LinkedList<>();
	
	// ////////////////////////////////
	// Implements of FormBean
	// ////////////////////////////////

	@Override
	public void markLabel(String name) {
		// Records only the property name. The conversion to a column name waits until
		// toFormSetting, so it uses whatever serial number is current at that moment.
		this.invalidFieldNames.add(name);
	}
	
	/**
	 * Converts each recorded name exactly as toFormSetting converts value keys, so a label lands
	 * on the same column as the value it marks. For example, with serial number 2, both the label
	 * and its value get the suffix _2.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for(String label:this.invalidFieldNames){
			fs.markLabel(this.computeInputColumnName(label));
		}
	}
	
	/**
	 * One PropertyUtilsBean per bean instance, used by both getValue and toFormSetting to read
	 * properties by name.
	 */
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	@Override
	public String getValue(String name){
		try{
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch(Exception e){
			return "";
		}
	}
	
	/**
	 * Builds the form column key from the converted property name, adding an underscore and the
	 * serial number when the bean carries a serial. Example: with beanSerialNumber 5 the key is
	 * the converted name followed by _5; with -1 it is the converted name alone.
	 */
	private String computeInputColumnName(String propertyName){
		if( this.beanSerialNumber < 0 ){
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);	
		}
		else{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}
	
	@Override
	public void toFormSetting(FormSetting fs){
		PropertyDescriptor[] descriptors;
		try {
			descriptors = pUtil.getPropertyDescriptors(this);
			// Entries reach fs in the order of the descriptor array from beanutils, not in field
			// declaration order.
			for(int i=0; i<descriptors.length; i++){
				String propertyName = descriptors[i].getName();
				String inputColumnName = this.computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		// Placed after the try block, so recorded labels are marked even when the property loop
		// was cut short by an exception.
		markFormSettingLabel(fs);
	}
	
	public void setPhotoDate(String photoDate) {
		this.photoDate = photoDate;
	}
	
	public String getPhotoDate() {
		return photoDate;
	}

	public void setPhotoLocation(String photoLocation) {
		this.photoLocation = photoLocation;
	}
	
	public String getPhotoLocation() {
		return photoLocation;
	}
	
	public void setFilenameExtension(String filenameExtension) {
		this.filenameExtension = filenameExtension;
	}
	
	public String getFilenameExtension() {
		return filenameExtension;
	}

	public String getIsAppliedSignatureFlag() {
		return isAppliedSignatureFlag;
	}

	public void setIsAppliedSignatureFlag(String isAppliedSignatureFlag) {
		this.isAppliedSignatureFlag = isAppliedSignatureFlag;
	}

	/**
	 * Uses the get prefix on a boolean, which the introspector accepts, so property
	 * canPreviewAndDownloadDocInFolder reaches the form as true or false.
	 */
	public boolean getCanPreviewAndDownloadDocInFolder() {
		return canPreviewAndDownloadDocInFolder;
	}

	public void setCanPreviewAndDownloadDocInFolder(boolean canPreviewAndDownloadDocInFolder) {
		this.canPreviewAndDownloadDocInFolder = canPreviewAndDownloadDocInFolder;
	}

	public boolean isOnlyShowDocAfterProcessInFolder() {
		return isOnlyShowDocAfterProcessInFolder;
	}

	public void setIsOnlyShowDocAfterProcessInFolder(boolean isOnlyShowDocAfterProcessInFolder) {
		this.isOnlyShowDocAfterProcessInFolder = isOnlyShowDocAfterProcessInFolder;
	}

}
