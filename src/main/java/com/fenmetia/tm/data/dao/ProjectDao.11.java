package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository for the project, proj_filter and proj_status_days tables. Every statement binds
 * values through named placeholders, never by splicing them into the SQL text.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF {
    /**
     * Overwrites email_notify_rules for every project row with this proj_obj_key; the company is
     * not part of the match. A null rules string stores NULL. No row matching changes nothing and
     * raises no error.
     */
    @Override
    public void setProjEmailNotifyRules(int projObjKey, String emailNotifyRules) {
        StringBuilder sql = new StringBuilder();
        // Each fragment ends in a space or newline so the appended pieces never run together into
        // one token.
        sql.append(" UPDATE project \n");
        sql.append(" SET email_notify_rules = :emailNotifyRules \n");
        sql.append(" WHERE proj_obj_key = :projObjKey") ;

        SqlParameterSource parameters = new MapSqlParameterSource()
                                            .addValue("projObjKey", projObjKey)
                                            .addValue("emailNotifyRules", emailNotifyRules);
        // The affected-row count is discarded, so callers cannot tell an unknown project from a
        // successful update.
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }

    /**
     * All four keys must match. Note the argument order here (company, project, user, udaSet)
     * differs from createProjFilter and deleteProjFilter (company, user, project, udaSet). All are
     * ints, so swapped arguments still compile and silently match the wrong row.
     */
    @Override
    public ProjFilter loadProjFilter(int companyKey, int projObjKey, int userKey, int udaSet) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT proj_filter_key, \n");
        sql.append("     company_key, \n");
        sql.append("     user_key, \n");
        sql.append("     proj_obj_key, \n");
        sql.append("     uda_set, \n");
        sql.append("     query \n");
        sql.append(" FROM proj_filter \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND proj_obj_key = :projObjKey \n");
        sql.append("     AND user_key = :userKey \n");
        sql.append("     AND uda_set = :udaSet");

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("userKey", userKey)
                .addValue("udaSet", udaSet);
        // queryForObject requires exactly one row. With no saved filter it throws
        // EmptyResultDataAccessException instead of returning null, and with two or more rows it
        // throws IncorrectResultSizeDataAccessException. Callers that treat a missing filter as
        // normal must catch the first.
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),
                parameters,
                BeanPropertyRowMapper.newInstance(ProjFilter.class));
    }

    /**
     * Does not check for an existing row with the same company, user, project and udaSet.
     * Inserting twice for one combination makes loadProjFilter fail on that combination, so a
     * replace has to delete first.
     */
    @Override
    public void createProjFilter(int companyKey, int userKey, int projObjKey, int udaSet, String query) {
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO proj_filter( \n");
        sql.append("     proj_filter_key, \n");
        sql.append("     company_key, \n");
        sql.append("     user_key, \n");
        sql.append("     proj_obj_key, \n");
        sql.append("     uda_set, \n");
        sql.append("     query \n");
        sql.append(" ) VALUES ( \n");
        // The key comes from the database sequence, so callers never supply it and the new key is
        // not returned.
        sql.append("     nextVal('proj_filter_key_seq'), \n");
        sql.append("     :companyKey, \n");
        sql.append("     :userKey, \n");
        sql.append("     :projObjKey, \n");
        sql.append("     :udaSet, \n");
        sql.append("     :query \n");
        sql.append(" )") ;

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("projObjKey", projObjKey)
                .addValue("udaSet", udaSet)
                .addValue("query", query);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }

    /**
     * Removes every filter row matching all four keys. Zero matching rows is not an error.
     */
    @Override
    public void deleteProjFilter(int companyKey, int userKey, int projObjKey, int udaSet) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM proj_filter \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND user_key = :userKey \n");
        sql.append("     AND proj_obj_key = :projObjKey \n");
        sql.append("     AND uda_set = :udaSet");

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("projObjKey", projObjKey)
                .addValue("udaSet", udaSet);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }

    /**
     * Inserts without checking for an existing row for this project. After a second insert,
     * updateProjStatusDays and deleteProjStatusDay act on all rows for the project together.
     */
    @Override
    public void createProjStatusDays(int projObjKey, int statusDay, int committedStatusDay, int rescheduledAt) {
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO proj_status_days( \n");
        sql.append("     proj_obj_key, \n");
        sql.append("     status_day, \n");
        sql.append("     committed_status_day, \n");
        sql.append("     rescheduled_at \n");
        sql.append(" ) VALUES ( \n");
        sql.append("     :projObjKey, \n");
        sql.append("     :statusDay, \n");
        sql.append("     :committedStatusDay, \n");
        sql.append("     :rescheduledAt \n");
        sql.append(" )");

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("statusDay", statusDay)
                .addValue("committedStatusDay", committedStatusDay)
                .addValue("rescheduledAt", rescheduledAt);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }

    /**
     * Rewrites all three values on every row with this proj_obj_key. If the project has no row
     * yet, nothing is written and no error is raised, so a missing row has to be created with
     * createProjStatusDays.
     */
    @Override
    public void updateProjStatusDays(int projObjKey, int statusDay, int committedStatusDay, int rescheduledAt) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE proj_status_days \n");
        sql.append(" SET status_day = :statusDay , \n");
        sql.append("     committed_status_day = :committedStatusDay, \n");
        sql.append("     rescheduled_at = :rescheduledAt \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("statusDay", statusDay)
                .addValue("committedStatusDay", committedStatusDay)
                .addValue("rescheduledAt", rescheduledAt);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }

    /**
     * Deletes every status-day row for the project. A project with none is a no-op.
     */
    @Override
    public void deleteProjStatusDay(int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM proj_status_days \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource parameter = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameter);
    }

    /**
     * Full overwrite of the project row: each listed column takes the passed value, and a null
     * String writes NULL. A caller changing one field must pass the current values of all the
     * others. Many neighbouring parameters share a type, so a shifted argument compiles and lands
     * in the wrong column.
     */
    @Override
    public void updateProjectBase(int companyKey, int projObjKey, String projName, String projID, String projDesc,
            int projOwnerKey, String projOwnerID, String projType, int projImportance, String projSponsor,
            String projOfficeAddress, int startDate, int endDate, int status, String topicLabel, String taskLabel,
            String secondTaskLabel, String thirdTaskLabel, String fourthTaskLabel, String fifthTaskLabel,
            String sixthTaskLabel, String checkTopicAccess, String checkTaskAccess, String isThreeTier,
            int taskKeyIndex, int secondTaskKeyIndex, int thirdTaskKeyIndex, int fourthTaskKeyIndex,
            int fifthTaskKeyIndex, int sixthTaskKeyIndex, int taskSortingIndex, int secondTaskSortingIndex,
            int thirdTaskSortingIndex, int fourthTaskSortingIndex, int fifthTaskSortingIndex, int sixthTaskSortingIndex,
            int taskSortingOrder, int secondTaskSortingOrder, int thirdTaskSortingOrder, int fourthTaskSortingOrder,
            int fifthTaskSortingOrder, int sixthTaskSortingOrder, String isArchivedFlag, String isGanttEnabledFlag,
            String isTaskFlowEnabledFlag, String isTriggerEnabledFlag, String useWorkingDayFlag, String cpMarkedByFlag,
            int cpFloatCriteria, String enabledUdaSets, String enabledSdaSets, String knowledgeType,
            int statisticReportKey, String projResourceEnabledFlag, String marsEnabledFlag,
            String costManagementEnableFlag, String constructionDailyReportEnabledFlag, String qualityIssueEnabledFlag,
            String projPhotoEnabledFlag, int customerKey, String objective, String deliverables, long budget,
            String resources, String assumptions, String constraints, String others, int authorizedAt,
            String udaSet0UniqueConstraint, String udaSet1UniqueConstraint, String udaSet2UniqueConstraint,
            String udaSet3UniqueConstraint, String udaSet4UniqueConstraint, String udaSet6UniqueConstraint,
            String udaSet7UniqueConstraint, int processKey, int processInstanceKey, int stateInstanceKey, String sda0,
            String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8,
            String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15,
            String sda16, String sda17,String sda18, String sda19, String uda40, String uda41, String uda42, String uda43,
            String uda44, String uda45, String uda46, String uda47, String uda48, String uda49, String uda50,
            String uda51, String uda52, String uda53, String uda54, String uda55, String uda56, String uda57,
            String uda58, String uda59) {

        StringBuilder sql = new StringBuilder();
        // Each :name must have an addValue with the same key below. A placeholder without one
        // makes the template throw before the statement runs. The order of the addValue calls does
        // not matter, because binding is by name.
        sql.append(" UPDATE project SET \n");
        sql.append("     proj_name = :projName, \n");
        sql.append("     proj_id = :projID, \n");
        sql.append("     proj_desc = :projDesc, \n");
        sql.append("     proj_owner_key = :projOwnerKey, \n");
        sql.append("     proj_owner_id = :projOwnerID, \n");
        sql.append("     proj_type = :projType, \n");
        sql.append("     proj_importance = :projImportance, \n");
        // Several placeholders differ from their column names: projSponsor writes sponsor, and
        // isGanttEnabledFlag, costManagementEnableFlag, constructionDailyReportEnabledFlag and
        // projPhotoEnabledFlag write columns with other spellings. Renaming a parameter means
        // changing the placeholder and its addValue key, not the column.
        sql.append("     sponsor = :projSponsor, \n");
        sql.append("     proj_office_address = :projOfficeAddress, \n");
        sql.append("     start_date = :startDate, \n");
        sql.append("     end_date = :endDate, \n");
        sql.append("     status = :status, \n");
        sql.append("     topic_label = :topicLabel, \n");
        sql.append("     task_label = :taskLabel, \n");
        sql.append("     second_task_label = :secondTaskLabel, \n");
        sql.append("     third_task_label = :thirdTaskLabel, \n");
        sql.append("     fourth_task_label = :fourthTaskLabel, \n");
        sql.append("     fifth_task_label = :fifthTaskLabel, \n");
        sql.append("     sixth_task_label = :sixthTaskLabel, \n");
        sql.append("     check_topic_access = :checkTopicAccess, \n");
        sql.append("     check_task_access = :checkTaskAccess, \n");
        sql.append("     is_three_tier = :isThreeTier, \n");
        sql.append("     task_key_index = :taskKeyIndex, \n");
        sql.append("     second_task_key_index = :secondTaskKeyIndex, \n");
        sql.append("     third_task_key_index = :thirdTaskKeyIndex, \n");
        sql.append("     fourth_task_key_index = :fourthTaskKeyIndex, \n");
        sql.append("     fifth_task_key_index = :fifthTaskKeyIndex, \n");
        sql.append("     sixth_task_key_index = :sixthTaskKeyIndex, \n");
        sql.append("     task_sorting_index = :taskSortingIndex, \n");
        sql.append("     second_task_sorting_index = :secondTaskSortingIndex, \n");
        sql.append("     third_task_sorting_index = :thirdTaskSortingIndex, \n");
        sql.append("     fourth_task_sorting_index = :fourthTaskSortingIndex, \n");
        sql.append("     fifth_task_sorting_index = :fifthTaskSortingIndex, \n");
        sql.append("     sixth_task_sorting_index = :sixthTaskSortingIndex, \n");
        sql.append("     task_sorting_order = :taskSortingOrder, \n");
        sql.append("     second_task_sorting_order = :secondTaskSortingOrder, \n");
        sql.append("     third_task_sorting_order = :thirdTaskSortingOrder, \n");
        sql.append("     fourth_task_sorting_order = :fourthTaskSortingOrder, \n");
        sql.append("     fifth_task_sorting_order = :fifthTaskSortingOrder, \n");
        sql.append("     sixth_task_sorting_order = :sixthTaskSortingOrder, \n");
        sql.append("     is_archived_flag = :isArchivedFlag, \n");
        sql.append("     gantt_enabled_flag = :isGanttEnabledFlag, \n");
        sql.append("     taskflow_enabled_flag = :isTaskFlowEnabledFlag, \n");
        sql.append("     trigger_enabled_flag = :isTriggerEnabledFlag, \n");
        sql.append("     use_working_day_flag = :useWorkingDayFlag, \n");
        sql.append("     cp_marked_by_flag = :cpMarkedByFlag, \n");
        sql.append("     cp_float_criteria = :cpFloatCriteria, \n");
        sql.append("     enabled_uda_sets = :enabledUdaSets, \n");
        sql.append("     enabled_sda_sets = :enabledSdaSets, \n");
        sql.append("     knowledge_type = :knowledgeType, \n");
        sql.append("     statistic_report_key = :statisticReportKey, \n");
        sql.append("     proj_resource_enabled_flag = :projResourceEnabledFlag, \n");
        sql.append("     mars_enabled_flag = :marsEnabledFlag, \n");
        sql.append("     cost_mgt_enable_flag = :costManagementEnableFlag, \n");
        sql.append("     con_daily_report_enabled_flag = :constructionDailyReportEnabledFlag, \n");
        sql.append("     quality_issue_enabled_flag = :qualityIssueEnabledFlag, \n");
        sql.append("     is_proj_photo_enabled_flag = :projPhotoEnabledFlag, \n");
        sql.append("     customer_key = :customerKey, \n");
        sql.append("     objective = :objective, \n");
        sql.append("     deliverables = :deliverables, \n");
        // budget is the only long value bound here; the other numeric columns receive ints.
        sql.append("     budget = :budget, \n");
        sql.append("     resources = :resources, \n");
        sql.append("     assumptions = :assumptions, \n");
        sql.append("     constraints = :constraints, \n");
        sql.append("     others = :others, \n");
        sql.append("     authorized_at = :authorizedAt, \n");
        sql.append("     udaset0_unique_constraint = :udaSet0UniqueConstraint, \n");
        sql.append("     udaset1_unique_constraint = :udaSet1UniqueConstraint, \n");
        sql.append("     udaset2_unique_constraint = :udaSet2UniqueConstraint, \n");
        sql.append("     udaset3_unique_constraint = :udaSet3UniqueConstraint, \n");
        sql.append("     udaset4_unique_constraint = :udaSet4UniqueConstraint, \n");
        sql.append("     udaset6_unique_constraint = :udaSet6UniqueConstraint, \n");
        sql.append("     udaset7_unique_constraint = :udaSet7UniqueConstraint, \n");
        sql.append("     process_key = :processKey, \n");
        sql.append("     process_instance_key = :processInstanceKey, \n");
        sql.append("     state_instance_key = :stateInstanceKey, \n");
        sql.append("     sda0 = :sda0, \n");
        sql.append("     sda1 = :sda1, \n");
        sql.append("     sda2 = :sda2, \n");
        sql.append("     sda3 = :sda3, \n");
        sql.append("     sda4 = :sda4, \n");
        sql.append("     sda5 = :sda5, \n");
        sql.append("     sda6 = :sda6, \n");
        sql.append("     sda7 = :sda7, \n");
        sql.append("     sda8 = :sda8, \n");
        sql.append("     sda9 = :sda9, \n");
        sql.append("     sda10 = :sda10, \n");
        sql.append("     sda11 = :sda11, \n");
        sql.append("     sda12 = :sda12, \n");
        sql.append("     sda13 = :sda13, \n");
        sql.append("     sda14 = :sda14, \n");
        sql.append("     sda15 = :sda15, \n");
        sql.append("     sda16 = :sda16, \n");
        sql.append("     sda17 = :sda17, \n");
        sql.append("     sda18 = :sda18, \n");
        sql.append("     sda19 = :sda19, \n");
        sql.append("     uda40 = :uda40, \n");
        sql.append("     uda41 = :uda41, \n");
        sql.append("     uda42 = :uda42, \n");
        sql.append("     uda43 = :uda43, \n");
        sql.append("     uda44 = :uda44, \n");
        sql.append("     uda45 = :uda45, \n");
        sql.append("     uda46 = :uda46, \n");
        sql.append("     uda47 = :uda47, \n");
        sql.append("     uda48 = :uda48, \n");
        sql.append("     uda49 = :uda49, \n");
        sql.append("     uda50 = :uda50, \n");
        sql.append("     uda51 = :uda51, \n");
        sql.append("     uda52 = :uda52, \n");
        sql.append("     uda53 = :uda53, \n");
        sql.append("     uda54 = :uda54, \n");
        sql.append("     uda55 = :uda55, \n");
        sql.append("     uda56 = :uda56, \n");
        sql.append("     uda57 = :uda57, \n");
        sql.append("     uda58 = :uda58, \n");
        // Last column, so no trailing comma before WHERE.
        sql.append("     uda59 = :uda59 \n");
        // Matching on company_key as well means a proj_obj_key belonging to another company
        // updates nothing.
        sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey") ;

        // Keys must equal the placeholder names above exactly, including case (projID,
        // projOwnerID).
        SqlParameterSource parameters = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey)
        .addValue("projName", projName)
        .addValue("projID", projID)
        .addValue("projDesc", projDesc)
        .addValue("projOwnerKey", projOwnerKey)
        .addValue("projOwnerID", projOwnerID)
        .addValue("projType", projType)
        .addValue("projImportance", projImportance)
        .addValue("projSponsor", projSponsor)
        .addValue("projOfficeAddress", projOfficeAddress)
        .addValue("startDate", startDate)
        .addValue("endDate", endDate)
        .addValue("status", status)
        .addValue("topicLabel", topicLabel)
        .addValue("taskLabel", taskLabel)
        .addValue("secondTaskLabel", secondTaskLabel)
        .addValue("thirdTaskLabel", thirdTaskLabel)
        .addValue("fourthTaskLabel", fourthTaskLabel)
        .addValue("fifthTaskLabel", fifthTaskLabel)
        .addValue("sixthTaskLabel", sixthTaskLabel)
        .addValue("checkTopicAccess", checkTopicAccess)
        .addValue("checkTaskAccess", checkTaskAccess)
        .addValue("isThreeTier", isThreeTier)
        .addValue("taskKeyIndex", taskKeyIndex)
        .addValue("secondTaskKeyIndex", secondTaskKeyIndex)
        .addValue("thirdTaskKeyIndex", thirdTaskKeyIndex)
        .addValue("fourthTaskKeyIndex", fourthTaskKeyIndex)
        .addValue("fifthTaskKeyIndex", fifthTaskKeyIndex)
        .addValue("sixthTaskKeyIndex", sixthTaskKeyIndex)
        .addValue("taskSortingIndex", taskSortingIndex)
        .addValue("secondTaskSortingIndex", secondTaskSortingIndex)
        .addValue("thirdTaskSortingIndex", thirdTaskSortingIndex)
        .addValue("fourthTaskSortingIndex", fourthTaskSortingIndex)
        .addValue("fifthTaskSortingIndex", fifthTaskSortingIndex)
        .addValue("sixthTaskSortingIndex", sixthTaskSortingIndex)
        .addValue("taskSortingOrder", taskSortingOrder)
        .addValue("secondTaskSortingOrder", secondTaskSortingOrder)
        .addValue("thirdTaskSortingOrder", thirdTaskSortingOrder)
        .addValue("fourthTaskSortingOrder", fourthTaskSortingOrder)
        .addValue("fifthTaskSortingOrder", fifthTaskSortingOrder)
        .addValue("sixthTaskSortingOrder", sixthTaskSortingOrder)
        .addValue("isArchivedFlag", isArchivedFlag)
        .addValue("isGanttEnabledFlag", isGanttEnabledFlag)
        .addValue("isTaskFlowEnabledFlag", isTaskFlowEnabledFlag)
        .addValue("isTriggerEnabledFlag", isTriggerEnabledFlag)
        .addValue("useWorkingDayFlag", useWorkingDayFlag)
        .addValue("cpMarkedByFlag", cpMarkedByFlag)
        .addValue("cpFloatCriteria", cpFloatCriteria)
        .addValue("enabledUdaSets", enabledUdaSets)
        .addValue("enabledSdaSets", enabledSdaSets)
        .addValue("knowledgeType", knowledgeType)
        .addValue("statisticReportKey", statisticReportKey)
        .addValue("projResourceEnabledFlag", projResourceEnabledFlag)
        .addValue("marsEnabledFlag", marsEnabledFlag)
        .addValue("costManagementEnableFlag", costManagementEnableFlag)
        .addValue("constructionDailyReportEnabledFlag", constructionDailyReportEnabledFlag)
        .addValue("qualityIssueEnabledFlag", qualityIssueEnabledFlag)
        .addValue("projPhotoEnabledFlag", projPhotoEnabledFlag)
        .addValue("customerKey", customerKey)
        .addValue("objective", objective)
        .addValue("deliverables", deliverables)
        .addValue("budget", budget)
        .addValue("resources", resources)
        .addValue("assumptions", assumptions)
        .addValue("constraints", constraints)
        .addValue("others", others)
        .addValue("authorizedAt", authorizedAt)
        .addValue("udaSet0UniqueConstraint", udaSet0UniqueConstraint)
        .addValue("udaSet1UniqueConstraint", udaSet1UniqueConstraint)
        .addValue("udaSet2UniqueConstraint", udaSet2UniqueConstraint)
        .addValue("udaSet3UniqueConstraint", udaSet3UniqueConstraint)
        .addValue("udaSet4UniqueConstraint", udaSet4UniqueConstraint)
        .addValue("udaSet6UniqueConstraint", udaSet6UniqueConstraint)
        .addValue("udaSet7UniqueConstraint", udaSet7UniqueConstraint)
        .addValue("processKey", processKey)
        .addValue("processInstanceKey", processInstanceKey)
        .addValue("stateInstanceKey", stateInstanceKey)
        .addValue("sda0", sda0)
        .addValue("sda1", sda1)
        .addValue("sda2", sda2)
        .addValue("sda3", sda3)
        .addValue("sda4", sda4)
        .addValue("sda5", sda5)
        .addValue("sda6", sda6)
        .addValue("sda7", sda7)
        .addValue("sda8", sda8)
        .addValue("sda9", sda9)
        .addValue("sda10", sda10)
        .addValue("sda11", sda11)
        .addValue("sda12", sda12)
        .addValue("sda13", sda13)
        .addValue("sda14", sda14)
        .addValue("sda15", sda15)
        .addValue("sda16", sda16)
        .addValue("sda17", sda17)
        .addValue("sda18", sda18)
        .addValue("sda19", sda19)
        .addValue("uda40", uda40)
        .addValue("uda41", uda41)
        .addValue("uda42", uda42)
        .addValue("uda43", uda43)
        .addValue("uda44", uda44)
        .addValue("uda45", uda45)
        .addValue("uda46", uda46)
        .addValue("uda47", uda47)
        .addValue("uda48", uda48)
        .addValue("uda49", uda49)
        .addValue("uda50", uda50)
        .addValue("uda51", uda51)
        .addValue("uda52", uda52)
        .addValue("uda53", uda53)
        .addValue("uda54", uda54)
        .addValue("uda55", uda55)
        .addValue("uda56", uda56)
        .addValue("uda57", uda57)
        .addValue("uda58", uda58)
        .addValue("uda59", uda59);
        // As elsewhere, the row count is ignored, so an update that matched no project returns
        // normally.
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }
}
