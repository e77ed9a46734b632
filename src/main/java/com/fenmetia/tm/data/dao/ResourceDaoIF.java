/*
 * Declares the data-access contract for resource categories, skill levels, human resources,
 * resource usages, time codes, time reports, resource reports, work-month settings, and timesheet
 * audits and logs. Most methods take a company key first, but several take an object key first and
 * the company key last, and a few take no company key at all, so argument order must be checked
 * for each method. Many parameters are plain ints, so the compiler cannot catch two keys passed in
 * swapped positions. Methods that end in a Literal extraWhere take an extra query fragment in the
 * same style as the request finders.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.HumanResourceReservation;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceCategoryBase;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.ResourceUsageBrief;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.data.TimeSheetAuditLog;
import com.fenmetia.tm.data.TimeSheetLog;
import com.fenmetia.tm.data.UserProjCost;
import com.fenmetia.tm.data.WorkMonthSettings;

import java.util.List;
import java.util.Map;

public interface ResourceDaoIF {

    /**
     * The single load and the children load both take an int named rc_Obj_Key, so the method name
     * alone decides whether it is read as the category key or the parent key.
     */
    ResourceCategoryBase loadResourceCategory(int company_Key, int rc_Obj_Key);

    List<ResourceCategoryBase> loadResourceCategoriesByParentObjKey(int company_Key, int rc_Obj_Key);

    List<ResourceCategoryBase> loadResourceCategories(int company_Key);

    List<SkillLevelBase> loadSkillLevelsByRCObjKey(int company_Key, int rc_Obj_Key);

    List<SkillLevelBase> loadSkillLevels(int company_Key);

    SkillLevelBase loadSkillLevel(int company_Key, int sl_Obj_Key);

    List<Resource> loadNormalHumanResources(int company_Key);

    List<Resource> loadHumanResources(int company_Key, Literal extraWhere);

    List<Resource> loadHumanResourcesByRcObjKey(int company_Key, int rc_Obj_Key);

    /**
     * sl_Obj_Key is a String here, while the other object keys in this interface are ints, so
     * callers pass the skill level key as text.
     */
    List<Resource> loadHumanResourcesBySkillLevel(int company_Key, int rc_Obj_Key, String sl_Obj_Key);

    List<Resource> loadHumanResources(int company_Key);

    List<Resource> loadProjHumanResources(int company_Key, int proj_Obj_Key);

    List<Resource> loadHumanResourcesByUserKey(int company_Key, int userKey);

    List<Resource> loadHumanResourcesContainsSuspendByUserKey(int company_Key, int userKey);

    Resource loadResource(int company_Key, int resource_Obj_Key);

    /**
     * This method is overloaded by arity: two ints select by task, and three ints add
     * proj_Obj_Key.
     */
    List<ResourceUsage> loadResourceUsages(int company_Key, int task_Obj_Key);

    List<ResourceUsage> loadResourceUsages(int company_Key, int task_Obj_Key, int proj_Obj_Key);

    List<ResourceUsage> loadResourceUsagesByProject(int company_Key, int proj_Obj_Key);

    List<ResourceUsage> findResourceUsages(int company_Key, Literal extraWhere);

    List<ResourceUsage> findResourceUsagesJoinTask(int company_Key, Literal extraWhere);

    List<ResourceUsage> findResourceUsagesFromTimeReport(int company_Key, Literal extraWhere);

    /**
     * The two brief loaders order their int keys differently: this one takes primaryObjKey then
     * userKey, while the next takes userKey then proj_Obj_Key. Both take their dates as Strings.
     */
    List<ResourceUsageBrief> loadResourceUsageBriefsByTopicObjKey(int company_Key, int primaryObjKey, int userKey,
            String startDate, String endDate);

    List<ResourceUsageBrief> loadResourceUsageBriefs(int company_Key, int userKey, int proj_Obj_Key, String startDate,
            String endDate);

    TimeCode loadTimecodeByProject(int company_Key, int proj_Obj_Key, int tc_Obj_Key);

    TimeCode loadTimecodeByNonProject(int company_Key, int tc_Obj_Key);

    List<TimeCode> loadTimecodes(int company_Key, int proj_Obj_Key);

    List<TimeCode> loadTimecodesByGroupKey(int company_Key, int tc_group_Obj_Key);

    List<TimeCode> loadTimecodes(int company_Key);

    List<TimeReport> loadTimeReportsByUser(int company_Key, int farmerKey, int offset, int limit);

    /**
     * Takes the same four arguments as loadTimeReportsByUser, so one set of paging values can be
     * passed to both.
     */
    int loadTimeReportsCount(int company_Key, int farmerKey, int offset, int limit);

    List<UserProjCost> loadUserCosts(int company_Key);

    List<TimeReport> findTimeReports(int company_Key, Literal extraWhere);

    ResourceReport loadProjResourceReport(int company_Key, int rpt_obj_key);

    List<ResourceReport> loadResourceReports(int company_Key, int proj_obj_key);

    List<ResourceReport> loadProjResourceReports(int company_Key, int proj_Obj_Key, int offset, int limit);

    List<ResourceReport> loadResourceReportsByUser(int company_Key, int farmerKey);

    List<Integer> loadRcObjKeys(int company_Key, int proj_obj_key);

    List<Integer> loadSlObjKeys(int company_Key, int proj_obj_key);

    int getProjMemberResCount(int company_Key, int proj_obj_key);

    List<HumanResourceReservation> loadResourceReservationsByUser(int company_Key, int farmerKey, int offset, int limit);

    List<Integer> getNeedReleaseResUsageTaskObjKeyList(int company_Key, int proj_obj_key, int res_obj_key);

    /**
     * Work-month settings are keyed by company and year; the create and update methods take months
     * and days alongside that pair.
     */
    WorkMonthSettings loadWorkMonthSettings(int company_key, int year);

    /**
     * createResourceCategory and updateResourceCategory take max before min, while
     * createSkillLevel and updateSkillLevel take min before max.
     */
    void createResourceCategory(int company_key, int obj_key, int parent_obj_key, String rc_id, String name,
            float max, float min, String description, String category, int max_seq_no);

    void createSkillLevel(int company_key, int obj_key, int category_key, String sl_id, int level_, float min,
            float max);

    int countResourceCategory(int company_key);

    int countSkillLevel(int company_key);

    /**
     * createResource takes res_id fourth and name sixth, whereas updateResource takes name fifth
     * and res_id tenth and has no note parameter.
     */
    void createResource(int company_key, int obj_key, int type, String res_id, int category_key, String name,
            int group_key, int skillLevel_key, int proj_key, int max_seq_no, int emp_key, String email, String phone,
            String address, String note);

    /**
     * Creates a usage with needed and estimatedCost as floats; updateResourceUsage changes only
     * those two values, located by rootKey and parentKey.
     */
    void createResourceUsage(int company_Key, int ruObjKey, int rootKey, int parentKey, int resObjKey, int userKey,
            int projObjKey, float needed, float estimatedCost, String allocationName, String taskMode, int type);

    void createTimeCode(int company_key, int obj_key, int group_key, String tc_id, String name);

    /**
     * Hours come before overtime here and in updateTimeReport.
     */
    void createTimeReport(int company_key, int obj_key, int user_key, int proj_obj_key, int task_obj_key,
            float hours, float overtime, int tc_key, String note, String description);

    void createResourceReport(int company_key, int obj_key, int schedule, int period, int start_date,
            String rep_name, String report_type, String filter, int proj_obj_key, int user_key, String created_by,
            String email_to, String email_message);

    void createWorkMonthSettings(int companyKey, int year, int months, int days);

    Map<String, String> getResourceCategoryNameAndRcIdData(int company_Key);

    void updateResourceCategory(int company_key, int obj_key, int parent_obj_key, String rc_id, String name,
            float max, float min, String description, String category, int max_seq_no);

    /**
     * This method, archiveResourceCategory, archiveSkillLevel, suspendResource and
     * activiateResource put obj_key first and company_key last; a call written as (company,
     * object) still compiles.
     */
    void moveResourceCategory(int obj_key, int parent_obj_key, int company_key);

    void archiveResourceCategory(int obj_key, int company_key);

    void updateSkillLevel(int company_key, int obj_key, int category_key, String sl_id, int level_, float min,
            float max, String note);

    void updateResource(int company_key, int obj_key, int type, int category_key, String name, int group_key,
            int skillLevel_key, int proj_key, int emp_key, String res_id, String email, String phone,
            String address);

    void updateResourceNameByRootObjKey(int company_key, String name, int rootKey, String res_id);

    void archiveSkillLevel(int obj_key, int company_key);

    void suspendResource(int obj_key, int company_key);

    void activiateResource(int obj_key, int company_key);

    void updateResourceUsage(int company_Key, int rootKey, int parentKey, float needed, float estimatedCost);

    /**
     * The three deleteResourceUsages overloads are told apart by parameter types: four ints and
     * two Strings, three ints with a String and a Literal, or an int and a Literal.
     */
    void deleteResourceUsages(int company_Key, int leafKey, int rootKey, int resId, String allocType,
            String taskMode);

    void deleteResourceUsageByRuObjKey(int company_Key, int leafKey, int rootKey, int ruObjKey);

    void deleteResourceUsageByRootObjKey(int company_Key, int rootKey, int projObjKey);

    void deleteResourceUsages(int company_Key, int leafKey, int rootKey, String taskMode, Literal extraWhere);

    void deleteResourceUsages(int company_Key, Literal extraWhere);

    void updateTimeCode(int company_key, int obj_key, int group_key, String tc_id, String name,
            String description);

    void updateTimeReport(int company_key, int time_report_obj_key, int user_obj_key, int tc_obj_key, float hours,
            float overtime, String note, String description);

    /**
     * The only selection here besides the company key is the extraWhere fragment.
     */
    void deleteTimeReport(int company_key, Literal extraWhere);

    /**
     * Unlike createResourceReport, this method takes email_from and no created_by, and its
     * proj_obj_key comes third rather than ninth.
     */
    void updateResourceReport(int company_key, int obj_key, int proj_obj_key, String rep_name, String report_type,
            String filter, int schedule, int period, String email_from, String email_to, String email_message);

    void updateResourceReportEmailInfo(int company_key, int proj_obj_key, int obj_key, int schedule, int period,
            String email_from, String email_to, String email_message);

    /**
     * deleteResourceReport takes proj_obj_key first and company_key last.
     */
    void deleteResourceReport(int proj_obj_key, int obj_key, int company_key);

    /**
     * Both sequence-number updates take only category_key and seq_no, with no company key.
     */
    void updateResourceCategorySeqNo(int category_key, int seq_no);

    void updateSkillLevelSeqNo(int category_key, int seq_no);

    void createProjMemberResMapping(int comp_obj_key, int proj_obj_key, int res_obj_key, int user_obj_key);

    void deleteProjMemberResMapping(int res_user_obj_key);

    void updateWorkMonthSettings(int companyKey, int year, int months, int days);

    /**
     * archiveTimeCode and getTimeCode also put the company key last.
     */
    void archiveTimeCode(int tc_obj_key, int tc_group_obj_key, int companyKey);

    TimeCode getTimeCode(int category_obj_key, int company_key);

    public List<TimeCode> findTimeCodes(int company_Key, Literal extraWhere);

    void createTimeSheetAudit(int company_key, int obj_key, int proj_obj_key, int author_obj_key, int status,
            String work_month, int approver_obj_key, String note);

    void updateTimeSheetAuditStatus(int comp_obj_key, String date, int status);

    void createTimeSheetLog(int comp_obj_key, int obj_key, int timesheet_obj_key, int proj_obj_key, String work_date,
            int tc_obj_key, float hours, float overtime_hours, String note, String description, String work_month);

    List<TimeSheetLog> loadTimeSheetLogs(int comp_obj_key, String work_month, int createdBy, int proj_obj_key);

    void createTimeSheetAuditLog(int company_key, int timesheet_audit_obj_key, int action_by, int created_at, int event,
            String note);

    List<TimeSheetAuditLog> findTimeSheetAuditLogByAuditKey(int timesheet_log_obj_key);

    /**
     * loadTimeSheetAudit is overloaded: by timesheet key alone, or by author, approver, status and
     * a String workMonth.
     */
    public TimeSheetAudit loadTimeSheetAudit(int comp_key, int timesheet_obj_key);

    public TimeSheetAudit loadTimeSheetAudit(int comp_obj_key, int author_obj_key, int approver_obj_key, int status,
            String workMonth);

    /**
     * No company key is passed, so any company scoping must come from the fragment.
     */
    List<TimeSheetAudit> findTimeSheetAudits(Literal extraWhere);

    List<TimeSheetAudit> loadTimeSheetAuditsByState(int comp_obj_key, int state);

    ResourceUsage findSingleResourceUsage(int company_key, int task_obj_key, int phase_obj_key, int proj_obj_key,
            int res_obj_key, int res_user_obj_key, String allocation_name, int user_key);

    List<ResourceReport> loadResourceReportsByReportSet(int company_key, int proj_obj_key, int rs_obj_key);

    /**
     * size is passed separately from rs_objKeys.
     */
    void batchUpdateResourceReport(int company_key, int proj_obj_key, int size, List<Integer> rs_objKeys);

}
