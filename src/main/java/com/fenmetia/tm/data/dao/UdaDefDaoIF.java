/*
 * Declares the data access operations for UDA definitions. They load definitions by project
 * object, UDA set or company, and create, update, rename, delete and clone them. They also order
 * definitions by sequence number and read the name and type tied to a unique constraint for both
 * UDA and SDA keys. UdaDefMQDao and UdaDefOQDao extend UdaDefDao and each only set their database
 * type.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.UdaDef;

import java.util.List;

public interface UdaDefDaoIF {
	UdaDef loadUdaDef(int udaDefKey, int udaSetKey, int prjObjKey);
	List<UdaDef> loadUdaDefs(int prjObjKey);
	List<UdaDef> loadMarsIssueUdaDefs(int companyKey);
	/**
	 * Overload of the company-keyed method above that selects by UDA set and project object
	 * instead.
	 */
	List<UdaDef> loadMarsIssueUdaDefs(int udaSetKey, int prjObjKey);
	List<UdaDef> loadUdaDefsByUdaSet(int udaSetKey, int prjObjKey);
	/**
	 * Same as the overload above, narrowed further by a UDA definition key.
	 */
	List<UdaDef> loadUdaDefsByUdaSet(int udaSetKey, int prjObjKey, int udaDefKey);
	
	void cloneUdaDefs(int oldPrjObjKey, int newPrjObjKey, int prjObjKey);
	void createUdaDef(int companyKey, int projObjKey, int udaDefKey, 
            int udaSetKey, int udaDataType, String udaName, int objKey,
            String displayAsDate, String displayAsTime, 
            int sequenceNumber, String formatStyle, String unlimitedLength,
            String isSpellChecked, String isMultiSel, String isReadOnly, 
            String defaultVal, String isParentFlag, String userKey, 
            String creatorId, String modifierId, String eventLogEnableFlag,
            String canBeNegativeFlag, String canBePrecedingZeroFlag, 
            String isMultiLineFlag);
	/**
	 * Takes no udaDataType or objKey, so a definition's data type and object key are set only by
	 * createUdaDef and cannot be changed through this method.
	 */
	void updateUdaDef(int companyKey, int prjObjKey, int udaDefKey, 
            int udaSetKey,  String udaName, String displayAsDate, 
            String displayAsTime,  int sequenceNumber,  String formatStyle, 
            String unlimitedLength, String isSpellChecked, 
            String isMultiSel, String isReadOnly,  String defaultVal, 
            String isParentFlag,  String userKey,  String creatorId,  String modifierId, 
            String eventLogEnableFlag,  String canBeNegativeFlag, 
            String canBePrecedingZeroFlag, String isMultiLineFlag);
	void updateUdaDefName(int companyKey, int udaSetKey, int udaDefKey, String name);
	void deleteUdaDef(int companyKey, int udaSetKey, int udaDefKey);
	void deleteMarsIssueUdaDef(int companyKey, int udaSetKey, int udaDefKey);
	void setUdaDefSeqNo(int companyKey, int projObjKey, int udaDefKey, int sequenceNumber);
	/**
	 * Pairs with setUdaDefSeqNo but takes no sequence number.
	 */
	void resetUdaDefSeqNo(int companyKey, int projObjKey, int udaDefKey);

	String loadUdaDefNameOfUniqueConstraint(int udaKey, int objKey, int projObjKey);
	String loadSdaDefNameOfUniqueConstraint(int sdaKey, int objKey, int projObjKey);
	/**
	 * Returns an int type code for the constraint, where the two methods above return the name.
	 */
	int loadUdaDefTypeOfUniqueConstraint(int udaKey, int objKey, int projObjKey);
	int loadSdaDefTypeOfUniqueConstraint(int sdaKey, int objKey, int projObjKey);
	String loadUdaName(int cmpyId, int udaSetKey, int udaDefKey);
}
