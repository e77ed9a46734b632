package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProjIssueType;
import java.sql.Timestamp;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository of write statements for issue types, the per-project rows in proj_mars_enabled,
 * priorities, issues, processes, state definitions and mars_report rows. Every method binds values
 * as named parameters through the template from DaoBase. No method opens its own transaction, so a
 * method that runs two statements depends on the caller for atomicity.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

    /**
     * Returns the number of rows updated, 0 when issueTypeKey does not exist. All four columns are
     * written, so a null getter value stores NULL.
     */
    @Override
    public int updateIssueType(IssueType issueType) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type SET \n");
        _sql.append("     issue_type_name = :issueTypeName, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag, \n");
        _sql.append("     related_issue_types = :relatedIssueTypes \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueType.getIssueTypeKey())
                .addValue("issueTypeName", issueType.getIssueTypeName())
                .addValue("description", issueType.getDescription())
                .addValue("isArchivedFlag", issueType.getIsArchivedFlag())
                .addValue("relatedIssueTypes", issueType.getRelatedIssueTypes());

        return getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }


    /**
     * Writes issue_type_coding_no instead of related_issue_types. It returns nothing, so a missing
     * key goes unnoticed by the caller.
     */
    @Override
    public void updateIssueType(int issueTypeKey, String issueTypeName, String description, String isArchivedFlag, String codingNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type SET \n");
        _sql.append("     issue_type_name = :issueTypeName, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag, \n");
        _sql.append("     issue_type_coding_no = :codingNo \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("issueTypeName", issueTypeName)
                .addValue("description", description)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("codingNo", codingNo);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Despite the name, this also overwrites issue_type_name and description. It then runs a
     * second statement, so the two writes happen in this order on every call.
     */
    @Override
    public void updateIssueTypeIsArchivedFlag(int issueTypeKey, String issueTypeName, String description, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type SET \n");
        _sql.append("     issue_type_name = :issueTypeName, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("issueTypeName", issueTypeName)
                .addValue("description", description)
                .addValue("isArchivedFlag", isArchivedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
        // Runs only after the issue_type row is written, and passes the same archive flag value
        // for all three flag arguments.
        updateIssueTypeIsEnabledFlag(issueTypeKey, isArchivedFlag, isArchivedFlag, isArchivedFlag);
    }

    /**
     * Writing the archive flag also forces issue_type_seq_no to 999. This happens whether the row
     * is being archived or restored, so any earlier ordering of the row is lost.
     */
    @Override
    public void updateProjIssueTypeIsArchivedFlag(int projObjKey, int issueTypeKey, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE proj_mars_enabled SET \n");
        // Fixed value, not a parameter: every call overwrites the stored sequence number.
        _sql.append("     issue_type_seq_no = 999, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append(" AND issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("isArchivedFlag", isArchivedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Same as the three-argument overload, and it also moves the row to menuGroupKey in the same
     * statement.
     */
    @Override
    public void updateProjIssueTypeIsArchivedFlag(int projObjKey, int issueTypeKey, String isArchivedFlag, int menuGroupKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE proj_mars_enabled SET \n");
        _sql.append("     issue_type_seq_no = 999, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag, \n");
        _sql.append("     menu_group_key = :menuGroupKey \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append(" AND issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("menuGroupKey", menuGroupKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Targets is_archived_app_flag, a separate column from is_archived_flag. Like the other
     * archive writers, it resets issue_type_seq_no to 999.
     */
    @Override
    public void updateProjIssueAppTypeIsArchivedFlag(int projObjKey, int issueTypeKey, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        // The separator only keeps the clauses apart. SQL reads it as whitespace, so the
        // platform's value does not change the statement.
        String newLine = System.getProperty("line.separator");
        _sql.append("UPDATE proj_mars_enabled SET" +
                newLine);
        _sql.append("    issue_type_seq_no = 999, " +
                newLine);
        _sql.append("    is_archived_app_flag = :isArchivedFlag " +
                newLine);
        _sql.append("WHERE proj_obj_key = :projObjKey " +
                newLine);
        _sql.append("AND issue_type_key = :issueTypeKey " +
                newLine);
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    @Override
    public void updateProjIssueTypeSeqNo(int projObjKey, int issueTypeKey, int issueTypeSeqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE proj_mars_enabled SET \n");
        _sql.append("     issue_type_seq_no = :issueTypeSeqNo \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append(" AND issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("issueTypeSeqNo", issueTypeSeqNo);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * The project key comes from the argument, not from projIssueType. This overwrites sequence,
     * archive flag, related types and menu group, and leaves is_archived_app_flag untouched.
     */
    @Override
    public void updateNewProjectIssueType(int projObjKey, ProjIssueType projIssueType) {
        String sql =
                " UPDATE proj_mars_enabled SET \n" +
                        "     issue_type_seq_no = :issueTypeSeqNo, \n" +
                        "     is_archived_flag = :isArchivedFlag, \n" +
                        "     related_issue_types = :relatedIssueTypes, \n" +
                        "     menu_group_key = :menuGroupKey \n" +
                        " WHERE proj_obj_key = :projObjKey \n" +
                        " AND issue_type_key = :issueTypeKey;";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", projIssueType.getIssueTypeKey())
                .addValue("issueTypeSeqNo", projIssueType.getIssueTypeSeqNo())
                .addValue("isArchivedFlag", projIssueType.getIsArchivedFlag())
                .addValue("relatedIssueTypes", projIssueType.getRelatedIssueTypes())
                .addValue("menuGroupKey", projIssueType.getMenuGroupKey());
        getNamedParameterJdbcTemplate().update(sql, params);
    }

    /**
     * Unlike updateNewProjectIssueType, the project key comes from obj and menu_group_key is not
     * written. Returns the affected row count, which is 0 when no row matches the pair.
     */
    @Override
    public int updateProjectIssueType(ProjIssueType obj) {
        String sql =
                " UPDATE proj_mars_enabled SET \n" +
                        "     issue_type_seq_no = :issueTypeSeqNo, \n" +
                        "     is_archived_flag = :isArchivedFlag, \n" +
                        "     related_issue_types = :relatedIssueTypes \n" +
                        " WHERE proj_obj_key = :projObjKey \n" +
                        " AND issue_type_key = :issueTypeKey;";

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", obj.getProjObjKey())
                .addValue("issueTypeKey", obj.getIssueTypeKey())
                .addValue("issueTypeSeqNo", obj.getIssueTypeSeqNo())
                .addValue("relatedIssueTypes", obj.getRelatedIssueTypes())
                .addValue("isArchivedFlag", obj.getIsArchivedFlag());
        return getNamedParameterJdbcTemplate().update(sql, params);
    }

    /**
     * Copies every proj_mars_enabled row of oldParentObjKey within companyKey to newParentObjKey
     * in one INSERT ... SELECT. If the source has no rows, nothing is inserted. Existing rows for
     * the new key are not checked, so a second call inserts the set again unless the table itself
     * rejects duplicates.
     */
    @Override
    public void cloneProjectIssueTypes(int companyKey, int oldParentObjKey, int newParentObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO proj_mars_enabled(");
        sql.append("  company_key,");
        sql.append("  proj_obj_key,");
        sql.append("  issue_type_key,");
        sql.append("  issue_type_seq_no,");
        sql.append("  is_archived_flag,");
        sql.append("  related_issue_types,");
        sql.append("  is_archived_app_flag,");
        sql.append("  menu_group_key)");
        sql.append("  SELECT company_key,");
        // Only the project key is replaced; company_key, sequence, flags, related types and menu
        // group are carried over as stored.
        sql.append("    :newParentObjKey,");
        sql.append("    issue_type_key,");
        sql.append("    issue_type_seq_no,");
        sql.append("    is_archived_flag,");
        sql.append("    related_issue_types,");
        sql.append("    is_archived_app_flag,");
        sql.append("    menu_group_key");
        sql.append("  FROM proj_mars_enabled");
        // The company filter matters: the same proj_obj_key under another company is not copied.
        sql.append("  WHERE company_key = :companyKey AND");
        sql.append("        proj_obj_key = :oldParentObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("oldParentObjKey", oldParentObjKey)
                .addValue("newParentObjKey", newParentObjKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * The current processing_mode is not checked; the given value is written as is.
     */
    @Override
    public void updateIssueTypeProcessingModeOnlyForN(int issueTypeKey, String processingMode) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type SET \n");
        _sql.append("     processing_mode = :processingMode \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("processingMode", processingMode);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateIssueTypeDefaultSecurityLevel(int issueTypeKey, String defaultSecurityLevel) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type SET \n");
        _sql.append("     default_security_level = :defaultSecurityLevel \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("defaultSecurityLevel", defaultSecurityLevel);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateIssueTypeRecordTimeSheet(int issueTypeKey, boolean enabled) {
        // record_time_sheet holds 'Y'/'N', not a boolean. The flag is mapped before binding.
        String sql = "UPDATE issue_type SET record_time_sheet = :enabled WHERE issue_type_key = :issueTypeKey";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("enabled", enabled ? "Y" : "N");
        // Fails with NullPointerException before running if the template is not set.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }

    @Override
    public void archiveDefaultIssuePriority(int priorityKey, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_priority SET \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE priority_key = :priorityKey \n");
        // Only rows with issue_type_key 0 are affected. archiveIssueTypePriority below matches on
        // priority_key alone, whatever the type key.
        _sql.append("    AND issue_type_key=0");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("priorityKey", priorityKey)
                .addValue("isArchivedFlag", isArchivedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void archiveIssueTypePriority(int priorityKey, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_priority SET \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE priority_key = :priorityKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("priorityKey", priorityKey)
                .addValue("isArchivedFlag", isArchivedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateIssuePriority(int priorityKey, String summary, String description) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_priority SET \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     description = :description \n");
        _sql.append(" WHERE priority_key = :priorityKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("priorityKey", priorityKey)
                .addValue("summary", summary)
                .addValue("description", description);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Bulk update for every issue of one type in one state within the company.
     */
    @Override
    public void updateIssueActualFinish(int companyKey, int issueTypeKey, int issueStateKey, Timestamp actualFinish) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append("     actual_finish = :actualFinish \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND issue_type = :issueTypeKey \n");
        _sql.append("    AND issue_state_key = :issueStateKey \n");
        // Archived issues are skipped, and issues that already have a finish time keep it. Running
        // the call a second time updates nothing.
        _sql.append("    AND is_archived_flag = 'N' \n");
        _sql.append("    AND actual_finish IS NULL");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("issueStateKey", issueStateKey)
                .addValue("actualFinish", actualFinish);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    /**
     * Single-issue variant with no guards: it overwrites an existing actual_finish, and a null
     * timestamp clears it. Returns the row count, 0 when the key is unknown.
     */
    @Override
    public int updateIssueActualFinish(int issueObjKey, Timestamp actualFinish) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE issue SET");
        sql.append("  actual_finish = :actualFinish");
        sql.append("  WHERE issue_obj_key = :issueObjKey");
        SqlParameterSource params = new MapSqlParameterSource("issueObjKey", issueObjKey)
                .addValue("actualFinish", actualFinish);
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateIssueProcess(int issueTypeKey, int processKey, int projObjKey, String isDefaultProcessFlag, String sendEmailNotifyFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_process \n");
        _sql.append(" SET is_default_process_flag = :isDefaultProcessFlag, \n");
        _sql.append("     send_email_notify_flag = :sendEmailNotifyFlag \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey \n");
        _sql.append("    AND process_key = :processKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("processKey", processKey)
                .addValue("projObjKey", projObjKey)
                .addValue("isDefaultProcessFlag", isDefaultProcessFlag)
                .addValue("sendEmailNotifyFlag", sendEmailNotifyFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Without a process key, this sets both flags on every process of the issue type in the
     * project. For example, 'Y' for isDefaultProcessFlag marks all of them as default.
     */
    @Override
    public void updateIssueProcess(int issueTypeKey, int projObjKey, String isDefaultProcessFlag, String sendEmailNotifyFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_process \n");
        _sql.append(" SET is_default_process_flag = :isDefaultProcessFlag, \n");
        _sql.append("     send_email_notify_flag = :sendEmailNotifyFlag \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("projObjKey", projObjKey)
                .addValue("isDefaultProcessFlag", isDefaultProcessFlag)
                .addValue("sendEmailNotifyFlag", sendEmailNotifyFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Every column is written, so null arguments store NULL rather than keeping the old value.
     */
    @Override
    public void updateIssueStateDef(int stateKey, String stateName, String description, String isFinishStateFlag, String isTerminateStateFlag, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_state_def \n");
        _sql.append(" SET state_name = :stateName, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     is_finish_state_flag = :isFinishStateFlag, \n");
        _sql.append("     is_terminate_state_flag = :isTerminateStateFlag, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE state_key = :stateKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("stateKey", stateKey)
                .addValue("stateName", stateName)
                .addValue("description", description)
                .addValue("isFinishStateFlag", isFinishStateFlag)
                .addValue("isTerminateStateFlag", isTerminateStateFlag)
                .addValue("isArchivedFlag", isArchivedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Full overwrite of the report row: every listed column takes the argument value, nulls
     * included.
     */
    @Override
    public void updateMarsReport(int reportKey, int issueType, String reportName, String query, String issueAttrs, String actionAttrs, String format,
                                 String groupingAttrs, String sortingAttrs, String showOnHomepageFlag, int emailTime, int repeatType,
                                 String repeatModifier, String emailTo, String emailList, int relatedIssueType, String relatedIssueAttrs) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_report \n");
        _sql.append(" SET issue_type = :issueType, \n");
        _sql.append("     report_name = :reportName, \n");
        _sql.append("     query = :query, \n");
        _sql.append("     issue_attrs = :issueAttrs, \n");
        _sql.append("     action_attrs = :actionAttrs, \n");
        _sql.append("     format = :format, \n");
        _sql.append("     grouping_attrs = :groupingAttrs, \n");
        _sql.append("     sorting_attrs = :sortingAttrs, \n");
        _sql.append("     show_on_homepage_flag = :showOnHomepageFlag, \n");
        _sql.append("     email_time = :emailTime, \n");
        _sql.append("     repeat_type = :repeatType, \n");
        _sql.append("     repeat_modifier = :repeatModifier, \n");
        _sql.append("     email_to = :emailTo, \n");
        _sql.append("     email_list = :emailList, \n");
        _sql.append("     related_issue_type = :relatedIssueType, \n");
        _sql.append("     related_issue_attrs = :relatedIssueAttrs \n");
        _sql.append(" WHERE report_key = :reportKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("reportKey", reportKey)
                .addValue("issueType", issueType)
                .addValue("reportName", reportName)
                .addValue("query", query)
                .addValue("issueAttrs", issueAttrs)
                .addValue("actionAttrs", actionAttrs)
                .addValue("format", format)
                .addValue("groupingAttrs", groupingAttrs)
                .addValue("sortingAttrs", sortingAttrs)
                .addValue("showOnHomepageFlag", showOnHomepageFlag)
                .addValue("emailTime", emailTime)
                .addValue("repeatType", repeatType)
                .addValue("repeatModifier", repeatModifier)
                .addValue("emailTo", emailTo)
                .addValue("emailList", emailList)
                .addValue("relatedIssueType", relatedIssueType)
                .addValue("relatedIssueAttrs", relatedIssueAttrs);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Scoped by company and user as well as report key. A report belonging to another user or
     * company is left unchanged, and nothing reports that zero rows matched.
     */
    @Override
    public void updateMarsReportEmailInfo(int companyKey, int userKey, int reportKey, int emailTime, int repeatType,
                                          String repeatModifier, String emailTo, String emailList) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_report \n");
        _sql.append(" SET email_time = :emailTime, \n");
        _sql.append("     repeat_type = :repeatType, \n");
        _sql.append("     repeat_modifier = :repeatModifier, \n");
        _sql.append("     email_to = :emailTo, \n");
        _sql.append("     email_list = :emailList \n");
        _sql.append(" WHERE \n");
        _sql.append("     company_key = :companyKey \n");
        _sql.append("     AND user_key = :userKey \n");
        _sql.append("     AND report_key = :reportKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("reportKey", reportKey)
                .addValue("emailTime", emailTime)
                .addValue("repeatType", repeatType)
                .addValue("repeatModifier", repeatModifier)
                .addValue("emailTo", emailTo)
                .addValue("emailList", emailList);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}
