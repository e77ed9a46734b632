/*
 * Declares the storage operations for a work sheet's master data rows: create and update with
 * uda20–uda59 values, ordering by sequence number, grouping, archiving and bulk updates. Rows are
 * addressed by companyKey, workSheetObjKey and masterDataObjKey. Several methods drop one or more
 * of these keys, so each signature has to be checked before calling.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MasterDataBase;
import java.util.List;
import java.util.Set;

/**
 * Data access contract for work sheet master data: rows, groups, sequence numbers and uda values.
 */
public interface MasterDataDaoIF {

	/**
	 * seqNo is supplied by the caller rather than produced by the call. The uda arguments run
	 * uda20 to uda59 in order, all as Strings.
	 */
	void createMasterData(int companyKey, int userKey, int masterDataObjKey, int worksheetObjKey, String masterDataName, String masterDataDESC, int parentObjKey, String masterDataNoStr, int seqNo, int masterDataOwnerKey, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String uda20, String uda21, String uda22, String uda23, String uda24, String uda25, String uda26, String uda27, String uda28, String uda29, String uda30, String uda31, String uda32, String uda33, String uda34, String uda35, String uda36, String uda37, String uda38, String uda39, String uda40, String uda41, String uda42, String uda43, String uda44, String uda45, String uda46, String uda47, String uda48, String uda49, String uda50, String uda51, String uda52, String uda53, String uda54, String uda55, String uda56, String uda57, String uda58, String uda59);

	/**
	 * Takes no company key, only the work sheet and parent keys.
	 */
	int getMasterDataMaxSeqNoByParentObjKey(int workSheetObjKey, int parentObjKey);

	List<MasterDataBase> loadWorkSheetMasterDatas(int companyKey, int workSheetObjKey);

	/**
	 * Takes a Set, so duplicate keys collapse before the call, and it returns an int.
	 */
	int updateMasterDataHasIssue(int companyKey, Set<Integer> masterDataObjKeys, boolean hasIssue);

	MasterDataBase loadWorkSheetMasterData(int companyKey, int workSheetObjKey, int masterDataObjKey);

	List<MasterDataBase> loadWorkSheetMasterDataByMasterDataObjKeys(int companyKey, int workSheetObjKey, Set<Integer> masterDataObjKeys);

	/**
	 * Unlike createMasterData, takes isArchivedFlag and isLockedFlag, and has no parentObjKey,
	 * masterDataNoStr or seqNo.
	 */
	void updateMasterData(int companyKey, int userKey, int masterDataObjKey, int worksheetObjKey, String masterDataName, String masterDataDESC, int masterDataOwnerKey, String isArchivedFlag, String isLockedFlag, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String uda20, String uda21, String uda22, String uda23, String uda24, String uda25, String uda26, String uda27, String uda28, String uda29, String uda30, String uda31, String uda32, String uda33, String uda34, String uda35, String uda36, String uda37, String uda38, String uda39, String uda40, String uda41, String uda42, String uda43, String uda44, String uda45, String uda46, String uda47, String uda48, String uda49, String uda50, String uda51, String uda52, String uda53, String uda54, String uda55, String uda56, String uda57, String uda58, String uda59);

	void updateMasterDataSeqNo(int companyKey, int worksheetObjKey, int masterDataObjKey, int seqNo);

	/**
	 * Each inner list is one positional row of Integer values. The type does not say which
	 * position is which column, so that order is a convention the caller and the implementer must
	 * share.
	 */
	void batchUpdateMasterDataSeqNo(List<List<Integer>> data);

	int getMasterDataObjKey(int workSheetObjKey,String masterDataID);

	/**
	 * Takes the extra condition as a StringBuilder, while clearUda takes a Literal.
	 */
	int findUnArchivedMasterData(int companyKey,int workSheetObjKey,int wsamObjKey,StringBuilder extraWhere);

	MasterDataBase findUnArchivedMasterDataById(int companyKey, int workSheetObjKey,String masterDataId);

	/**
	 * Takes a Set of keys and no company or work sheet key.
	 */
	void setMasterDataArchiveFlag(Set<Integer> wsamObjKeys, boolean archived);

	void clearUda(int workSheetObjKey, int companyKey, Literal uda);

	int getCountOfGroups(int companyKey, int workSheetObjKey);

	void setMasterDataAsGroup(int companyKey, int masterDataObjKey, int workSheetObjKey, int groupKey);

	List<Integer> loadWorkSheetMasterGroupKeys(int companyKey, int wsaObjKey);

	/**
	 * Takes the current and new group key lists side by side, plus the company and work sheet
	 * keys.
	 */
	void batchUpdateOrderKeys(List<Integer> masterDataGroupKeyList, List<Integer> newMasterDataGroupKeyList, int companyKey, int wsaObjKey);

	String getMasterDataGroupName(int companyKey, int workSheetObjKey, int originGroupKey);

	void updateMasterDataGroup(int companyKey, int workSheetObjKey, List<Integer> updatedMasterDataObjKeys, int targetGroupValue);

	void rearrangeMasterDataSeqNo(int companyKey, int workSheetObjKey, List<Integer> toBeUpdatedList);

	/**
	 * Uses the same List<List<Integer>> row shape as batchUpdateMasterDataSeqNo.
	 */
	void batchUpdateMasterDataGroupKey(List<List<Integer>> toBeUpdatedList);
}
