/*
 * Declares the loads, creates, updates, clones and deletes for SDA definitions, SDA set
 * definitions, set bases and sequence numbers. Almost every call is scoped by companyKey, and most
 * also by projObjKey. A single definition is addressed by sdaSetKey together with sdaKey or
 * sdaDefKey. updateSdaDef takes no seqNo; a definition's seqNo is passed only to createSdaDef and
 * updateSdaDefSeqNo.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.SdaSetDef;

import java.util.List;

public interface SdaDefDaoIF
{
	SdaDef loadSdaDef(int companyKey, int projObjKey,
			int sdaSetKey, int sdaDefKey);

	/**
	 * Unlike loadSdaDefsBySdaSet, this takes no companyKey, so only projObjKey and sdaSetKey are
	 * available to narrow the result.
	 */
	List<SdaDef> loadSdaDefsByUdaSet( int projObjKey, int sdaSetKey);
	List<SdaDef> loadSdaDefsByParent(int parentObjKey);
	List<SdaDef> loadSdaDefsBySdaSet(int companyKey, int projObjKey,
			int sdaSetKey);

	List<SdaDef> loadProjSdaDefs(int companyKey, int projObjKey);
	List<SdaDef> loadProjDocSdaDefsFromSdaSeqNoTable(int companyKey,
			int projObjKey, int sdaSetKey);

	/**
	 * The GB and EN variants take exactly the same parameters as this one, and the same pairing
	 * holds for loadSdaSetDef and loadSdaSetDefs.
	 */
	List<SdaSetBase> loadSdaSetBases(int companyKey, int projObjKey);
	List<SdaSetBase> loadSdaSetBasesGB(int companyKey, int projObjKey);
	List<SdaSetBase> loadSdaSetBasesEN(int companyKey, int projObjKey);

	/* UDF 세트 기준 정보 조회 */
	SdaSetBase loadSdaSetBase( int companyKey, int projObjKey, int sdaSetKey);

	SdaSetDef loadSdaSetDef( int companyKey, int projObjKey);

	SdaSetDef loadSdaSetDefEN( int companyKey, int projObjKey);

	SdaSetDef loadSdaSetDefGB( int companyKey, int projObjKey);

	List<SdaSetDef> loadSdaSetDefs(int companyKey);
	List<SdaSetDef> loadSdaSetDefsGB(int companyKey);
	List<SdaSetDef> loadSdaSetDefsEN(int companyKey);

	void createSdaSetDef(int companyKey, int projObjKey, String sdaSetName,
			String sdaSetDesc);

	void createSdaSeqNo(int companyKey, int projObjKey, int sdaSetKey, int seqNo);
	void cloneSdaSeqNo(int companyKey, int projObjKey);
	void deleteSdaSeqNo(int companyKey, int projObjKey);

	/**
	 * This delete and loadSdaDefsByParent are the only calls keyed by parentObjKey alone, without
	 * a company or project key.
	 */
	void deleteSdaSeqNosByParentObjKey(int parentObjKey);
	void updateSdaSeqNo( int companyKey, int projObjKey,  int sdaSeqNo, int seqNo);
	void restoreDefaultSeqNoForSdaSeqNos(int companyKey, int projObjKey,
			int docObjKey);
	void updateSdaSetDef(int companyKey, int sdaSetKey,
			String sdaSetName, String sdaSetDesc);
	void deleteSdaSetDef(int companyKey, int sdaSetKey);
	void deleteSdaSetBases(int companyKey, int sdaSetKey);

	/**
	 * Takes seqNo and attr1 to attr10, whereas updateSdaSetBase takes sdaSetDefKey and attr1 to
	 * attr11 with no seqNo. The two signatures are not symmetric, so adding an attribute means
	 * checking both.
	 */
	void createSdaSetBase(int companyKey, int projObjKey,
			int sdaSetKey, String sdaSetName, int sdaType, int sdaStatus, String shortDesc,  String longDesc, int seqNo,
			String attr1, String attr2, String attr3, String attr4, String attr5, String attr6,
			String attr7, String attr8, String attr9, String attr10);

	void updateSdaSetBase( int companyKey, int projObjKey,
			int sdaSetKey, String sdaSetName, int sdaType, int sdaStatus, String shortDesc,
			String longDesc, int sdaSetDefKey, String attr1, String attr2, String attr3, String attr4,
			String attr5, String attr6, String attr7, String attr8, String attr9, String attr10, String attr11);

	void cloneSDADefs( int companyKey, int projObjKey,
			int sdaSetKey);

	void cloneSDADefsFromSdaSetBase(int companyKey, int projObjKey,
			int sdaSetKey, int sdaSetBaseKey);

	/**
	 * The caller supplies sdaKey, parentObjKey and seqNo. updateSdaDef takes neither sdaType nor
	 * seqNo, so neither can be changed through it.
	 */
	void createSdaDef(int companyKey, int projObjKey, int sdaSetKey, int sdaKey, int parentObjKey,
			int seqNo, String sdaName, int sdaType, String shortDesc, String longDesc, int sdaStatus,
			String attr1, String attr2, String attr3, String attr4, String attr5, String attr6,
			String attr7, String attr8, String attr9, String attr10, String attr11);

	void updateSdaDef( int companyKey, int projObjKey,
			int sdaSetKey, int sdaKey, int parentObjKey, String sdaName,
			String shortDesc, String longDesc, int sdaStatus, String attr1, String attr2, String attr3, String attr4,
			String attr5, String attr6, String attr7, String attr8, String attr9, String attr10, String attr11);

	void deleteSdaSetBase(int companyKey, int projObjKey, int sdaSetKey);

	void deleteSdaDef( int companyKey, int projObjKey,
			int sdaSetKey, int sdaKey);

	void deleteSdaDefs( int companyKey, int projObjKey, int sdaSetKey);
	void updateSdaDefSeqNo( int companyKey, int projObjKey, int sdaKey, int seqNo);
	void restoreDefaultSeqNoForSdaDefs(int companyKey, int projObjKey, int docObjKey);
	String loadSdaName( int companyKey, int projObjKey, int sdaDefKey);

}
