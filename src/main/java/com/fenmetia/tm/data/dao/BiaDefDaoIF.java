/*
 * Declares the load, copy, update and delete operations on attribute definitions that BiaDefDao
 * implements, so callers can depend on this contract rather than on the database-specific
 * subclasses. Every write method returns void, so callers get no count of affected rows.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.BiaDef;

import java.util.List;

public interface BiaDefDaoIF {
  List<BiaDef> loadBiaDefs(int companyKey, int parentObjKey);

  List<BiaDef> loadDefaultBiaDefsByBiaSet(int biaSet);

  void cloneBIADefs(int companyKey, int oldParentObjKey, int newParentObjKey);

  void createDefaultBIADefs(int companyKey, int projObjKey);

  void createWorkSheetDefaultBIADefs(int companyKey, int workSheetObjKey, int workSheetBiaSet, int masterDataBiaSet);

  void createDefaultBIADefsByBiaSet(int companyKey, int projObjKey, int biaSet);

  void createBIADefFromBiaDefBase(int companyKey, int projObjKey, int biaSet, int biaRefNo);

  /**
   * The six String values are in the same order as the columns in BiaDefDao's SET clause, and each
   * one overwrites its column.
   */
  void updateBiaDef(int companyKey, int parentObjKey, int biaSet, int biaRefNo, String biaIsInDetailView, String biaIsInSummaryView, String biaIsRequired, String allowViewUserGroups, String allowEditUserGroups, String allowLockUserGroups);

  void deleteBiaDef(int companyKey, int parentObjKey, int biaSet, int biaRefNo);

  void deleteBiaDefByBiaSet(int companyKey, int parentObjKey, int biaSet);

  void setBiaDefSeqNo(int companyKey, int parentObjKey, int biaSet, int biaRefNo, int biaSeqNo);

  void setBiaDefIsInSummaryView(int companyKey, int parentObjKey, int biaRefNo, String isInSummaryViewFlag);
}
