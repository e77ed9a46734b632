package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository for project-level settings and for the quick_projects and proj_mars_enabled tables.
 * Every statement uses named parameters, so values are bound rather than spliced into the SQL
 * text. The row counts returned by update() are discarded: a key that matches no row is a silent
 * no-op, not an error.
 */
@Repository
public class ProjectDao extends DaoBase
    implements ProjectDaoIF
{

    /**
     * Rewrites the project's name, id, owner and date columns together, scoped to one company.
     * Every listed column is overwritten on each call, so a null projName, projID or projOwnerID
     * is written as given. Dates travel as int values in whatever encoding the columns already
     * hold.
     */
    @Override
    public void updateProjectBaseForSPProj(int companyKey, int projObjKey, String projName, String projID, int projOwnerKey, String projOwnerID, int startDate, int endDate, 
            int authorizedAt)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     proj_name = :projName, \n");
        sql.append("     proj_id = :projID, \n");
        sql.append("     proj_owner_key = :projOwnerKey, \n");
        sql.append("     proj_owner_id = :projOwnerID, \n");
        sql.append("     start_date = :startDate, \n");
        sql.append("     end_date = :endDate, \n");
        sql.append("     authorized_at = :authorizedAt \n");
        sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("projName", projName)
                .addValue("projID", projID)
                .addValue("projOwnerKey", projOwnerKey)
                .addValue("projOwnerID", projOwnerID)
                .addValue("startDate", startDate)
                .addValue("endDate", endDate)
                .addValue("authorizedAt", authorizedAt);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Overwrites every scheduling column of the project in one statement, so callers must pass the
     * full set, including values they do not mean to change. The row is matched on proj_obj_key
     * alone, without company_key, unlike most updates in this class.
     */
    @Override
    public void updateProjectSchedule(int projObjKey, int earlyStart, int earlyFinish, int lateStart, int lateFinish,
            int actualStart, int actualFinish, int plannedStart, int plannedFinish, int baselineStart,
            int baselineFinish, int remainingDuration, int originalDuration, int durationAtCompletion,
            int actualDuration, int baselineDuration, int startDateVariance, int finishDateVariance,
            int projFloat, String isScheduledFlag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     early_start = :earlyStart, \n");
        sql.append("     early_finish = :earlyFinish, \n");
        sql.append("     late_start = :lateStart, \n");
        sql.append("     late_finish = :lateFinish, \n");
        sql.append("     actual_start = :actualStart, \n");
        sql.append("     actual_finish = :actualFinish, \n");
        sql.append("     planned_start = :plannedStart, \n");
        sql.append("     planned_finish = :plannedFinish, \n");
        sql.append("     baseline_start = :baselineStart, \n");
        sql.append("     baseline_finish = :baselineFinish, \n");
        sql.append("     remaining_duration = :remainingDuration, \n");
        sql.append("     original_duration = :originalDuration, \n");
        sql.append("     duration_at_completion = :durationAtCompletion, \n");
        sql.append("     actual_duration = :actualDuration, \n");
        sql.append("     baseline_duration = :baselineDuration, \n");
        sql.append("     start_date_variance = :startDateVariance, \n");
        sql.append("     finish_date_variance = :finishDateVariance,  \n");
        sql.append("     proj_float = :projFloat, \n");
        sql.append("     is_scheduled_flag = :isScheduledFlag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("earlyStart", earlyStart)
                .addValue("earlyFinish", earlyFinish)
                .addValue("lateStart", lateStart)
                .addValue("lateFinish", lateFinish)
                .addValue("actualStart", actualStart)
                .addValue("actualFinish", actualFinish)
                .addValue("plannedStart", plannedStart)
                .addValue("plannedFinish", plannedFinish)
                .addValue("baselineStart", baselineStart)
                .addValue("baselineFinish", baselineFinish)
                .addValue("remainingDuration", remainingDuration)
                .addValue("originalDuration", originalDuration)
                .addValue("durationAtCompletion", durationAtCompletion)
                .addValue("actualDuration", actualDuration)
                .addValue("baselineDuration", baselineDuration)
                .addValue("startDateVariance", startDateVariance)
                .addValue("finishDateVariance", finishDateVariance)
                .addValue("projFloat", projFloat)
                .addValue("isScheduledFlag", isScheduledFlag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Marks the project as needing a scheduling run by setting is_scheduled_flag to 'N'.
     * updateProjectHasScheduled sets the same column to 'Y'. Matches on proj_obj_key only.
     */
    @Override
    public void setProjectNeedToScheduled(int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     is_scheduled_flag = 'N' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }
    
    @Override
    public void updateProjectHasScheduled(int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     is_scheduled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Writes the same start_date and end_date columns as updateProjectBaseForSPProj, but matches
     * on proj_obj_key only and leaves every other column alone.
     */
    @Override
    public void updateProjStartAndFinishDate(int projObjKey, int start, int finish)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     start_date = :start, \n");
        sql.append("     end_date = :finish \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("start", start)
                .addValue("finish", finish);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Adds one quick-access entry for the user. Nothing here looks for an existing row first, so
     * any guard against duplicates has to come from the caller or the table.
     */
    @Override
    public void addQuickAccessProject(int companyKey, int userKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO quick_projects \n");
        sql.append("     (company_key, user_key, proj_obj_key) \n");
        sql.append("     VALUES (:companyKey, :userKey, :projObjKey)");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Removes every quick_projects row matching all three keys, so duplicates go together. If none
     * match, nothing happens.
     */
    @Override
    public void deleteQuickAccessProjects(int companyKey, int userKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM quick_projects \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND user_key = :userKey \n");
        sql.append("     AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * The enable and disable methods below each write one fixed 'Y' or 'N' literal to a single
     * column. Matching requires both proj_obj_key and company_key, and repeating a call leaves the
     * same state.
     */
    @Override
    public void enableTaskFlow(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET taskflow_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void disableTaskFlow(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET taskflow_enabled_flag = 'N' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void enableDocDelivery(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET doc_delivery_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void disableDocDelivery(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET doc_delivery_enabled_flag = 'N' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void enableDocSecurity(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET doc_security_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void disableDocSecurity(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET doc_security_enabled_flag = 'N' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Writes 'N' to spi_by_old_formula_flag for one project within the company. The scope rule is
     * the same as the enable and disable methods above.
     */
    @Override
    public void disableComputingSpiByOldFormula(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET spi_by_old_formula_flag = 'N' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey AND \n");
        sql.append("     company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Both resource view flags are written in one statement, so a caller changing only one must
     * still pass the current value of the other. The strings are stored exactly as passed, with no
     * check on their values.
     */
    @Override
    public void updateResourceViewInProject(int companyKey, int projObjKey, String showResourceInManDaysFlag, String showResourceInManMonthsFlag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET show_res_in_mandays_flag = :showResourceInManDaysFlag, \n");
        sql.append("     show_res_in_manmonths_flag = :showResourceInManMonthsFlag \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("showResourceInManDaysFlag", showResourceInManDaysFlag)
                .addValue("showResourceInManMonthsFlag", showResourceInManMonthsFlag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets proj_resource_enabled_flag to 'Y' for one project within the company.
     */
    @Override
    public void enableProjectResource(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET proj_resource_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Turns on the mars flag for one project, then seeds the rows the flag relies on. Each seeding
     * step first counts existing rows and inserts only when there are none, so calling this again
     * on an enabled project changes nothing beyond rewriting the flag.
     */
    @Override
    public void enableMars(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET mars_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey \n");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
        
        // Binds the same companyKey and projObjKey parameters as the flag update, so the count
        // covers only this project within this company.
        sql = new StringBuilder();
        sql.append(" SELECT COUNT(*) \n");
        sql.append(" FROM proj_mars_enabled \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey \n");
        
        // COUNT(*) always yields exactly one row, so the Integer result is never null before it is
        // unboxed into count.
        int count = getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
        // Seeding happens only when the project has no rows at all. A project that already has
        // some issue types gets none of the company's later ones added here.
        if (count==0)
        {
            sql = new StringBuilder();
            sql.append(" INSERT INTO proj_mars_enabled( \n");
            sql.append("\tcompany_key, \n");
            sql.append("\tproj_obj_key, \n");
            sql.append("\tissue_type_key \n");
            sql.append(" ) \n");
            // Copies every issue type of the company into the project, one row each. For example,
            // a company with 4 issue types gives 4 rows sharing this projObjKey. A company with no
            // issue types inserts nothing, so count stays 0 and the next call tries the copy
            // again.
            sql.append(" SELECT i.company_key, \n");
            sql.append("\t:projObjKey, \n");
            sql.append("\ti.issue_type_key \n");
            sql.append(" FROM issue_type i \n");
            sql.append(" WHERE company_key = :companyKey");
            
            params = new MapSqlParameterSource()
                    .addValue("companyKey", companyKey)
                    .addValue("projObjKey", projObjKey);
            getNamedParameterJdbcTemplate().update(sql.toString(), params);
        }
        
        sql = new StringBuilder();
        sql.append(" SELECT COUNT(*) \n");
        sql.append(" FROM proj_issue_type_menu_group \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey \n");
        
        params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        int menuGroupCount = getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
        // Only a project with no menu group rows gets the default entry. Existing groups and their
        // order are left untouched.
        if (menuGroupCount==0)
        {
            sql = new StringBuilder();
            sql.append(" INSERT INTO proj_issue_type_menu_group( \n");
            sql.append("\tcompany_key, \n");
            sql.append("\tproj_obj_key, \n");
            sql.append("\tmenu_group_key, \n");
            sql.append("\tsort_order \n");
            sql.append(" ) VALUES ( \n");
            sql.append("\t:companyKey, \n");
            sql.append("\t:projObjKey, \n");
            // Menu group key 1 and sort order 1 are fixed literals, so every project seeded here
            // starts with the same single menu group in first position.
            sql.append("\t1, \n");
            sql.append("\t1 \n");
            sql.append(" )");
            
            // Reuses the params built for the menu group count, because the insert needs the same
            // two names and nothing else.
            getNamedParameterJdbcTemplate().update(sql.toString(), params);
        }
    }

    /**
     * Lists projects that have a proj_mars_enabled row for the given issue type, filtered by its
     * archived flag. enabled = true matches is_archived_flag 'N' and enabled = false matches 'Y'.
     * Rows with any other flag value are never returned. The result is an empty list when nothing
     * matches.
     */
    @Override
    public List<Integer> loadProjectObjKeysWithIssueTypeEnabled(int companyKey, int issueTypeKey, boolean enabled)
    {
        String sql = "SELECT proj_obj_key FROM proj_mars_enabled WHERE is_archived_flag = :isArchivedFlag AND issue_type_key = :issueTypeKey and company_key = :companyKey";
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("isArchivedFlag", (enabled?"N":"Y"));
        
        return getNamedParameterJdbcTemplate().queryForList(sql, params, Integer.class);
    }

    /**
     * The has_* setters below store the given flag string as is into one project column, matched
     * on project and company. Nothing limits the value to 'Y' or 'N', and a null is passed through
     * to the driver.
     */
    @Override
    public void setHasDocFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_doc = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasUdaSet2TaskFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_uda_set2_task = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasUdaSet3TaskFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_uda_set3_task = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasUdaSet4TaskFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_uda_set4_task = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasUdaSet6TaskFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_uda_set6_task = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasUdaSet7TaskFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_uda_set7_task = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasIssueFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_issue = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Stores udaSets as one string in taskflow_enabled_udasets, replacing the previous value
     * whole. Its format is whatever the callers agree on, and it is not parsed here.
     */
    @Override
    public void setTaskFlowForSpecifiedUdaSet(int companyKey, int projObjKey, String udaSets)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET taskflow_enabled_udasets = :udaSets \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("udaSets", udaSets);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }
    
}
