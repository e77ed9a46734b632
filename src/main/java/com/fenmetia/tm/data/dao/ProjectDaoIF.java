/*
 * Declares the project data-access contract. It covers reading projects, briefs, base info,
 * accessible key sets and references by user, company or organisation, and writing base fields,
 * task numbers, filters, status days, feature flags, UDA and SDA settings, role names, external
 * links and menu actions. Methods are keyed by a project object key, a company key, a user key or
 * a mix of these, and the order of those int arguments differs from method to method. Because most
 * keys share the type int, swapping two of them still compiles, so each call's argument order must
 * be checked against its own signature.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.CustomizedI18n;
import com.fenmetia.tm.data.ProjDiInfo;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjecStateRej;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.ProjectBaseInfoForDocDelivery;
import com.fenmetia.tm.data.ProjectRef;
import com.fenmetia.tm.data.SimpleWBSItem;
import com.fenmetia.tm.data.TaskCount;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface ProjectDaoIF {

    ProjecStateRej getProjectStateRej(int projObjKey, int userKey);

    ProjectBase loadDocCenter(int companyKey);

    ProjectBase loadProjectBase(int projObjKey, int userKey);

    ProjectBaseBrief loadProjectBaseBrief(int projObjKey, int userKey);

    /**
     * This overload takes a project key then a company key and returns one ProjectBaseInfo. The
     * single-argument form below returns a list for a whole company.
     */
    ProjectBaseInfo loadProjectBaseInfo(int projObjKey, int companyKey);

    /**
     * The result is a Set, so each project key appears at most once.
     */
    Set<Integer> loadClosedOrTerminatedProjObjKeys(int companyKey);

    List<ProjectBase> loadProjectBases(int companyKey);

    List<ProjectBaseBrief> loadProjectBaseBriefs(int companyKey);

    List<ProjectBaseBrief> loadAgileProjectBaseBriefs(int companyKey);

    Set<Integer> loadAccessibleProjectObjKeysByUser(int userKey, int companyKey);

    /**
     * The company key comes first here, unlike loadAccessibleProjectObjKeysByUser just above.
     */
    Set<Integer> findProjObjKeysByOrgObjKeys(int companyKey, Set<Integer> orgObjKeys);

    List<ProjectBaseInfo> loadProjectBaseInfo(int companyKey);

    List<ProjectBaseInfoForDocDelivery> loadProjectBaseInfoForDocDelivery(int companyKey);

    List<ProjectBase> loadProjectsOfUserCanView(int userKey, int companyKey);

    /**
     * This form takes a set of organisation keys and no company key, unlike
     * loadProjectsOfUserCanView.
     */
    List<ProjectBase> loadProjectsOfUserCanViewByOrg(int userKey, Set<Integer> orgObjKeys);

    List<ProjectBase> loadProjectsOfUserCanWork(int userKey, int companyKey);

    List<ProjectBase> loadProjectsOfUserCanManage(int userKey, int companyKey);

    List<ProjectBase> loadProjectsOwnedByUser(int userKey, int companyKey);

    List<ProjectBase> loadInvolvedProjects(int userKey, int companyKey);

    /**
     * The keyword is passed as a Literal, not a String.
     */
    List<ProjectBase> findProjects(int companyKey, Literal keyword);

    List<ProjectBaseBrief> findProjectBaseBriefs(int companyKey, Literal keyword);

    /**
     * This method and the next take companyKey before userKey, while
     * loadProjectsOfUserGroupCanManage takes userKey first. All are ints, so a swap compiles.
     */
    List<ProjectBase> loadProjectsOfUserGroupCanView(int companyKey, int userKey);

    List<ProjectBase> loadProjectsOfUserGroupCanWork(int companyKey, int userKey);

    List<ProjectBase> loadProjectsOfUserGroupCanManage(int userKey, int companyKey);

    List<ProjectRef> loadProjectRefListByUserKey(int userKey, int companyKey);

    /**
     * Subordinates arrive as one String rather than a collection of keys.
     */
    List<ProjectRef> loadProjectRefListWithSubordinates(int userKey, int companyKey, String subordinateIds);

    List<ProjectRef> loadProjectRefListBySuperUserKey(int superUserKey, int companyKey);

    List<SimpleWBSItem> loadSimpleItems(int projObjKey);

    void saveProject(ProjectBase projectBase);

    /**
     * Every field is a positional argument, and long runs of them share the types int or String,
     * so a misplaced argument compiles. timestamp is the only long. Dates are Strings here, while
     * omsId, projStage and diKey are ints.
     */
    void createProjectBase(int userKey, int companyKey, String projId, String projName, String purchaseOrderNo, int securityLevel, String description, String trailed, int timezone, String location, String managementType,
                           int isParallelAppEnabled, int autoShowPrj, int enableConstValue, int enableWPower, int totalPower, String estStartDate, String estFinishDate, String baseStartDate, String baseFinishDate, String dataDate, String projStartDate, String dateMask,
                           String timeMask, String baseCurrency, String reportCurrency, int cpChgUpdateRsrc, int statusKey, int omsId, int projStage, int diKey, int enableUpdateBaseline, int enableWorkResource, int enableActualResource, int enableTwoResource,
                           int showAllRSlot, int resource2UnitDecimal, int enableEIndex, int enableDocCenter, int enableRemoteControl, int enableDocAction, int enableIssue, int rapidCode, int displayStatus, String udafProjEvm, String udatProjEvm, String udrProjEvm, String udmProjEvm,
                           String udanProjEvm, String udinProjEvm, String udbnProjEvm, String udrnProjEvm, String udahProjEvm, String udaLProjEvm, String billTitle, String billHorizontalLines, String contractId, String billBlanceResource,
                           int billPercentSum, String unitPriceResource, String bpmEngineUrl, String costMatrix, String isPpbCen, String ppbCenTitle, String ppbTechTitle, String ppbCenIotTitle, int billLDD, String ppbCenGpsTitle,
                           String accumulateBalances, String capitalPowerCost, String projectBudgetItem, String unitCost, String showLocations, int maxTaskNo, String isDocHolder, String remoteFrozenIncrementData, long timestamp, String expandTaskGroup, String expandTaskFix,
                           String enableDisplayGroups, String disableProjActionFlow, int maxSpanKey, String enableSPProjStruct, String disableProjActionBIA, String taskFlowEnable, String holidaySync, String materialGroup, String disableUnitPrivilege, String subContracting,
                           String billConstructionEnable, String autoSiteId, String enableBI, String enableSuWBS, String enablePPBSub, String enableCopied, String enableCommunity, String enableTable, String enableHideBdg, String enableSystemCpm, String enableSystemBI, String enableSystemIsign,
                           String enableSystemParallel, String enableSystemStructure, String enableSystemWpower, String enableSystemPms, String enableSystemRsrc, String enableSystemBaseline, String enableSystemDoc, String enableSystemSiast, String enableSystemEvm, String doubleSignPrivilege,
                           String documentCenterOid, String modulePrivilege, String projectCode, String enablePbs2Fdb, String omsProjInfo, String projStatusUdfDate, String externalLinks, String customizedFields, String logoImgOid,
                           String inaugurateDate, String projectCategory, String projectManager);

    /**
     * This pair identifies the project by projectObjectId and carries managementType as a String,
     * the same type createProjectBase uses.
     */
    void setProjectManagementType(int projectObjectId, int userKey, String managementType);

    String getProjectManagementType(int projectObjectId, int userKey);

    void createProjTaskNo(int projObjKey, int startTaskNo, int maxSpanKey);

    List<TaskCount> countTasks(int projObjKey);

    /**
     * getProjTaskNo and setProjTaskNo are a separate read and write on the same project key; no
     * single call here reads and updates the number together.
     */
    int getProjTaskNo(int projObjKey);

    void setProjTaskNo(int projObjKey, int maxTaskNo);

    void setProjEmailNotifyRules(int projObjKey, String emailNotifyRules);

    ProjFilter loadProjFilter(int userKey, int projObjKey, int filterkey, int handlePpb);

    /**
     * Filter rows are addressed by user, project, filter key and status key, the same four keys
     * deleteProjFilter takes. loadProjFilter instead takes user, project and filter key plus an
     * int handlePpb.
     */
    void createProjFilter(int userKey, int projObjKey, int filterKey, int projStatusKey, String filterValue);

    void deleteProjFilter(int userKey, int projObjKey, int filterKey, int projectStatusKey);

    void createProjStatusDays(int userKey, int projObjKey, int projStatusKey, int day);

    void updateProjStatusDays(int userKey, int projObjKey, int projStatusKey, int day);

    /**
     * Only the project key is taken, unlike the create and update forms, which also take user and
     * status keys.
     */
    void deleteProjStatusDay(int projObjKey);

    /**
     * Parameter order and types differ from createProjectBase: omsId, projStage and diKey are
     * Strings here, finishDate is an int, and updatePlanResource, dataDateNeedSynced,
     * maxProjTaskNo and maxDocNo appear only here. Arguments therefore can't be copied across
     * positionally.
     */
    void updateProjectBase(int projObjKey, int securityLevel, String description, String trailed, String location, int timezone, String baseStartDate, String baseFinishDate, int statusKey, String omsId, String projStage, int updatePlanResource,
                           int updateBaseline, int userKey, String diKey, String estStartDate, String estFinishDate, String dataDate, String projStartDate, String dateMask, String timeMask, String baseCurrency, String reportCurrency, String managementType,
                           int rapidCode, int isParallelAppEnabled, int enableConstValue, int dataDateNeedSynced, int finishDate, int enableWPower, int totalPower, int enableWorkResource, int enableActualResource, int enableActualResource2, int showAllResourceSlot,
                           int resource2UnitDecimal, int displayStatus, int cpChgUpdateRsrc, int enableEIndex, int enableDocCenter, int enableRemoteControl, int enableDocAction, String udafProjEvm, String udatProjEvm,
                           String udrProjEvm, String udmProjEvm, String udanProjEvm, String udinProjEvm, int enableIssue, String udbnProjEvm, String udrnProjEvm, String udahProjEvm, int autoShowPrj, String udaLProjEvm, String billTitle, String billHorizontalLines, String contractId,
                           String billBlanceResource, String unitPriceResource, int billPercentSum, String bpmEngineUrl, String costMatrix, long timestamp, String isPpbCen, String ppbCenTitle, String ppbTechTitle, String ppbCenIotTitle, int billLDD, String ppbCenGpsTitle, String accumulateBalances,
                           String capitalPowerCost, String projectBudgetItem, String unitCost, String omsProjInfo, String projStatusUdfDate, int maxTaskNo, int maxProjTaskNo, int maxDocNo, String isDocHolder, String externalLinks,
                           String logoImgOid, String expandTaskGroup, String expandTaskFix, String enableDisplayGroups, String disableProjActionFlow, String enableSPProjStruct, String disableProjActionBIA, String taskFlowEnable,
                           String holidaySync, String materialGroup, String disableUnitPrivilege, String subContracting, String billConstructionEnable, String autoSiteId, String enableBI, String enableSuWBS, String enablePPBSub, String enableCopied, String enableCommunity,
                           String enableTable, String enableHideBdg, String enableSystemCpm, String enableSystemBI, String enableSystemIsign, String enableSystemParallel, String enableSystemStructure, String enableSystemWpower, String enableSystemPms, String enableSystemRsrc,
                           String enableSystemBaseline, String enableSystemDoc, String enableSystemSiast, String enableSystemEvm, String doubleSignPrivilege, String documentCenterOid, String modulePrivilege, String projectCode, String enablePbs2Fdb);

    /**
     * dataDate is an int here, while the full update takes it as a String.
     */
    void updateProjectBaseForSPProj(int projObjKey, int userKey, String description, String location, int timezone, String dateMask, int statusKey, int rapidCode, int dataDate);

    /**
     * Dates and counts are all ints, with jsonInfo as the only String. projectObjectKey sits after
     * finishDate, not first.
     */
    void updateProjectSchedule(int companyKey, int finishDate, int projectObjectKey, int totalSpares, int criticalTasks, int todoCritTask,
                               int completedTasks, int activeTask, int milestones, int relationships, int forecast, int outStandingTask, int behindTask,
                               int inProcessTask, int notStartedTask, int scheduleDate, int removedTask, int isUpdateCritical, int totalTask, String jsonInfo);

    void setProjectNeedToScheduled(int projectObjectKey);

    /**
     * This takes only a company key, while setProjectNeedToScheduled takes a project key.
     */
    void updateProjectHasScheduled(int companyKey);

    void updateProjStartAndFinishDate(int projObjKey, int projStartDate, int projFFDate);

    void addQuickAccessProject(int userKey, int companyKey, int projectObjectKey);

    /**
     * Despite the plural name, this takes the same three keys as addQuickAccessProject.
     */
    void deleteQuickAccessProjects(int userKey, int companyKey, int projectObjectKey);

    /**
     * The task-flow pair takes the project key first; the doc delivery, doc security and later
     * pairs take the company key first.
     */
    void enableTaskFlow(int projectObjectKey, int companyKey);

    void disableTaskFlow(int projectObjectKey, int companyKey);

    void enableDocDelivery(int companyKey, int projectObjectKey);

    void disableDocDelivery(int companyKey, int projectObjectKey);

    void enableDocSecurity(int companyKey, int projectObjectKey);

    void disableDocSecurity(int companyKey, int projectObjectKey);

    void disableComputingSpiByOldFormula(int companyKey, int projectObjectKey);

    void updateResourceViewInProject(int companyKey, int projectObjectKey, String displayResourceView, String rsrcViewFilter);

    void enableProjectResource(int companyKey, int projectObjectKey);

    void enableMars(int companyKey, int projectObjectKey);

    /**
     * includePortfolio is the only boolean switch among these lookups.
     */
    List<Integer> loadProjectObjKeysWithIssueTypeEnabled(int companyKey, int projectObjectKey, boolean includePortfolio);

    /**
     * These has-flags are passed as Strings, not booleans.
     */
    void setHasDocFlag(int companyKey, int projectObjectKey, String hasFlag);

    void setHasUdaSet2TaskFlag(int companyKey, int projectObjectKey, String hasUdaSet2TaskFlag);

    void setHasUdaSet3TaskFlag(int companyKey, int projectObjectKey, String hasUdaSet3TaskFlag);

    void setHasUdaSet4TaskFlag(int companyKey, int projectObjectKey, String hasUdaSet4TaskFlag);

    void setHasUdaSet6TaskFlag(int companyKey, int projectObjectKey, String hasUdaSet6TaskFlag);

    void setHasUdaSet7TaskFlag(int companyKey, int projectObjectKey, String hasUdaSet7TaskFlag);

    void setHasIssueFlag(int companyKey, int projectObjectKey, String hasIssueFlag);

    void setTaskFlowForSpecifiedUdaSet(int companyKey, int projectObjectKey, String udaSetEnabled);

    /**
     * All seven constraint settings are Strings passed by position; getUniqueConstraint reads one
     * back by a Literal label.
     */
    void setUniqueConstraint(int companyKey, int projectObjectKey, String wbsIdUsingUdaSet, String wbsIdAutoIncrDigits, String wbsIdUdaSetNumber, String projManageTypeUsingUdaSet, String projCatTypeUsingUdaSet, String projEwbsOrSwbs, String wbsIdLevels);

    void enableDocVersion(int companyKey, int projectObjectKey);

    void enableTrigger(int companyKey, int projectObjectKey);

    void updateEnabledUdasetConstraint(int companyKey, int projectObjectKey, String udaSetEnabled);

    void clearUda(int userKey, int companyKey, Literal sUDAEntityInfo);

    /**
     * Only a company key is taken, with no user key as clearUda has.
     */
    void clearSdaForAllProjs(int companyKey, Literal sdaEntityInfo);

    void adoptProcess(int companyKey, int userKey, int userLang, int projectObjectKey, int preDefinedType, int actualCount);

    /**
     * This method and the setting updates after it are keyed by userKey alone, with no project or
     * company key.
     */
    void updateProjBIAInvisibility(int userKey, String featuresDisabled);

    void updateTaskManipulationLimitations(int userKey, String lockedOutTaskOids, String partlyLockedOutTaskOids, String lockedOutWrkPackOids);

    String getProjName(int projObjKey, int userKey);

    void updateProjCpSetting(int userKey, int projObjKey, String taskGroupState, int maxTaskNo);

    void updateProjLatestVersion(int userKey, int projObjKey, int latestVersion);

    /**
     * Callers of this method compile with a deprecation warning.
     */
    @Deprecated
    void updateCostManagementEnableFlag(int userKey, String isProjectCostManagementEnabled);

    void updateConstructionDailyReportEnabledFlag(int userKey, String enableConstructionDailyReport);

    void updateQualityIssueEnabledFlag(int userKey, String enableQualityIssue);

    void updateAllowProjInfoEditByManager(int userKey, String allowEditing);

    void updateProjPhotoEnabledFlag(int userKey, String enabledFlag);

    void updateApplySystemHolidayFlag(int userKey, String applySystemHolidayFlag);

    String getProjIsDocHolderFlag(int companyKey, int projObjKey);

    List<ProjDiInfo> getProjDiInfo(int userKey, int companyKey);

    String getUniqueConstraint(int companyKey, int projectObjectKey, Literal uniqueConstraintLabelText);

    String getDefaultIndex(int companyKey, int projectObjectKey, Literal defaultIndexLabelText);

    /**
     * This reads the flag written by updateApplySystemHolidayFlag, keyed by the same user key.
     */
    String getApplySystemHolidayFlag(int userKey);

    /**
     * The result is a String despite the is-prefix, and only a project id is taken.
     */
    String isDrContractFrozen(int projectObjectId);

    /**
     * The result is an int, not a boolean.
     */
    int checkUserIdBelongToProj(int projObjKey, int userKey);

    /**
     * Each row comes back as a map from String keys to Object values, so callers read by key and
     * cast.
     */
    List<Map<String, Object>> getProjTaskLabelsByProjObjKeys(int companyKey, Set<Integer> projObjKeys);

    CustomizedI18n loadProjectRoleName(int projectObjectKey);

    /**
     * Update and create take the whole CustomizedI18n, while load and delete take only the project
     * key.
     */
    void updateProjectRoleName(CustomizedI18n customizedI18n);

    void createProjectRoleName(CustomizedI18n customizedI18n);

    void deleteProjectRoleName(int projectObjectKey);

    int getActiveProjectCountsByCompanyKey(int companyKey);

    /**
     * The Optional return type lets an absent value be an empty Optional instead of null.
     */
    Optional<String> getProjExternalLinks(int projObjKey, int companyKey);

    void updateProjExternalLinks(int projObjKey, int companyKey, String externalLinks);

    List<Integer> loadProjMarsEnabledKeys(int companyKey);

    /**
     * This flag is a boolean, unlike the String flags used elsewhere.
     */
    void updateProjNeedsToLoadCustomizedRpt(int projObjKey, int companyKey, boolean needs);

    /**
     * These three menu-action calls throw the checked ServerException. This one takes projObjKey
     * before companyKey, while the delete and load take companyKey first.
     */
    void insertOrUpdateProjectMenuAction(int projObjKey, int companyKey, String menuId) throws ServerException;

    void deleteProjectMenuAction(int companyKey, int projObjKey) throws ServerException;

    String loadDefaultMenuId(int companyKey, int projObjKey) throws ServerException;

    /**
     * Parameters arrive as a map from Integer keys to String values.
     */
    void updateSda(int userKey, int sdaEntityKey, Map<Integer, String> parameters);

    /**
     * The read is keyed by company and project, while updateConstructionDailyReportEnabledFlag
     * writes the flag by user key alone.
     */
    String getConstructionDailyReportEnabledFlag(int companyKey, int projObjKey);

}
