/*
 * Declares the worksheet persistence contract: reads of worksheets by company, group, key set or
 * user visibility; writes that create, move, rename, activate and reconfigure them; and upkeep of
 * their issue types, issue type groups, master data numbers, task flow, trigger flag and
 * leave-management links. Worksheets are mostly addressed by a company key plus a wsa key. Some
 * methods take only the wsa key, and some take a type and object key pair.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.LeaveManageIssueType;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetBaseInfo;
import com.fenmetia.tm.data.WorkSheetIssueType;

import java.util.List;
import java.util.Set;

public interface WorkSheetDaoIF {
    /**
     * Company-wide load; the overload taking a Set of wsa keys limits the same lookup to those
     * keys.
     */
    List<WorkSheetBase> loadWorkSheetBases(int companyKey);

    List<WorkSheetBase> loadWorkSheetsOfUserCanView(int companyKey, int userKey, boolean noPersonal);

    List<WorkSheetBase> loadWorkSheetBasesByGroup(int companyKey, int groupKey);

    WorkSheetBase loadWorkSheetBase(int companyKey, int wsaKey);

    List<WorkSheetBase> loadWorkSheetBases(int companyKey, Set<Integer> wsaKeys);

    /**
     * The caller supplies wsaKey, so the key must be chosen before this call. activated is a
     * String flag, not a boolean, in the same form that toggleWorkSheetActivated takes.
     */
    void createWorkSheet(int companyKey, int groupKey, int wsaKey, String wsaName,
                         String activated, int masterDataNo, String dwName);

    void toggleWorkSheetActivated(int companyKey, int wsaKey, String activated);

    /**
     * Parameter order here is wsaKey, companyKey, groupKey, unlike createWorkSheet, which leads
     * with companyKey. moveWorkSheetToGroup takes no company key and returns an int.
     */
    void moveWorkSheet(int wsaKey, int companyKey, int groupKey);

    void updateWorkSheetBIAInvisibility(int wsaKey, String biaInvisibility);

    void enableTaskFlow(int companyKey, int wsaKey);

    void disableTaskFlow(int companyKey, int wsaKey);

    /**
     * createWorkSheetMasterDataNo is scoped by company and wsa key, while the getter and setter
     * below take only the wsa key.
     */
    void createWorkSheetMasterDataNo(int companyKey, int wsaKey, int masterDataNo);

    int getWorkSheetMasterDataNo(int wsaKey);

    void setWorkSheetMasterDataNo(int wsaKey, int masterDataNo);

    void updateWorkSheetFieldSetting(int companyKey, int wsaKey, int issueTypeSeqNo, int masterDataNo,
                                     int setNo, String fieldSetting);

    void updateWorkSheetSetting(int companyKey, int wsaKey, String wsaSetting);

    /**
     * Twenty label strings follow in fixed positional order, lable1 to lable20, so swapping two
     * arguments writes a label into the wrong slot without any compile error.
     */
    void updateWorkSheetBase(int companyKey, int wsaKey, String wsaName,
                             String activated, int masterDataNo, String lable1,
                             String lable2, String lable3, String lable4,
                             String lable5, String lable6, String lable7,
                             String lable8, String lable9, String lable10,
                             String lable11, String lable12, String lable13,
                             String lable14, String lable15, String lable16,
                             String lable17, String lable18, String lable19, String lable20);

    void enableMars(int companyKey, int wsaKey);

    WorkSheetIssueType loadWorkSheetIssueType(int companyKey, int wsaObjKey, int issueTypeSeqNo);

    List<WorkSheetIssueType> loadWorkSheetIssueTypes(int companyKey, int wsaObjKey);

    /**
     * Here the first int is a type selector, not a company key. The three update methods below
     * that take an objectKey use the same type-plus-key addressing.
     */
    List<WorkSheetIssueType> loadWorkSheetIssueTypesWithProcessMode(int type, int companyKey, boolean includeGroup);

    int updateWorkSheetIssueType(WorkSheetIssueType issueType);

    int updateWorkSheetHasIssue(int type, int objectKey, boolean hasIssue);

    int updateWorkSheetName(int type, int objectKey, String wsName);

    int updateWorkSheetMasterDataLabel(int type, int objectKey, String label);

    void clearUda(int companyKey, int wsaKey, Literal dataItem);

    List<Integer> findWorksheetsObjKeyList(Company rootBean);

    List<WorkSheetBaseInfo> loadWorkSheetBaseInfo(int companyKey);

    List<WorkSheetIssueType> loadWorkSheetToDoIssueTypes(int companyKey, int wsaKey);

    List<IssueTypeGroup> loadWorkSheetIssueTypeGroups(int companyKey, int wsaKey);

    List<WorkSheetIssueType> loadWorkSheetIssueTypeContainsGroup(int companyKey, int wsaKey);

    List<WorkSheetBase> getWorkSheetWithFuncEnabled(int companyKey, Set<Integer> wsaKeySet, String funcName);

    /**
     * Leave-management links can be removed per worksheet with deleteLeaveManageIssueTypeByWsa or
     * for a whole company with deleteLeaveManageIssueTypeByCompany.
     */
    void insertLeaveManageIssueType(int companyKey, int wsaKey, int leaveIssueType, int userKey);

    List<LeaveManageIssueType> getAllLeaveManageIssueType(int companyKey);

    LeaveManageIssueType getLeaveManageIssueTypeByWsa(int companyKey, int wsaKey);

    /**
     * enabled is an int here and in resetAllWSFuncEnabledByCompany, which applies one value across
     * a company instead of one worksheet.
     */
    void updateWSFuncEnabled(int companyKey, int wsaKey, int enabled);

    void deleteLeaveManageIssueTypeByWsa(int companyKey, int wsaKey);

    LeaveManageIssueType getLeaveManageIssueTypeByCompany(int companyKey);

    void resetAllWSFuncEnabledByCompany(int companyKey, int enabled);

    void deleteLeaveManageIssueTypeByCompany(int companyKey);

    /**
     * archivedFlag is a String. The MQ subclass's version returns 0 instead of throwing when no
     * matching row exists.
     */
    int getLastLeaveIssueTypeSeqOfArchived(int companyKey, int wsaKey, String archivedFlag);

    void enableLeaveIssueTypeToLast(WorkSheetIssueType currentType, int companyKey, int wsaKey, int newSeqNo);

    /**
     * Unlike most of the interface, the date and user key arrive as Strings, so their format is
     * set by the caller.
     */
    boolean isHolidayInDateByUser(String date, String userKey, int companyKey);

    int getLeaveRecordIssueKeyByLeaveIssue(int leaveIssueKey);

    void insertLeaveRecordRelation(int leaveRecordIssueKey, int currentIssueSeq);

    void deleteLeaveRecordRelation(int currentIssueKey);

    int moveWorkSheetToGroup(int wsaKey, int groupKey);

    int countWorkSheet(int companyKey, int groupKey);

    int enableTrigger(int wsaKey, int trigger);
}
