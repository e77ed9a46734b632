package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.CustomizedI18n;
import com.fenmetia.tm.data.ProjDiInfo;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * All statements here target the project table, except the customized_i18n methods. Most are
 * scoped by company_key and proj_obj_key, while several flag updates and reads use proj_obj_key
 * alone.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF{
    /**
     * The update count is ignored, as in every update method of this class. A key that matches no
     * project changes nothing and raises nothing.
     */
    @Override
    public void setUniqueConstraint(int companyKey, int projObjKey,
            String udaSet0UniqueConstraint, String udaSet1UniqueConstraint,
            String udaSet2UniqueConstraint, String udaSet3UniqueConstraint,
            String udaSet4UniqueConstraint, String udaSet6UniqueConstraint,
            String udaSet7UniqueConstraint) {

        // udaset5_unique_constraint is not part of this statement, so its column keeps its value.
        // A null argument sets the matching column to SQL NULL.
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     udaset0_unique_constraint = :udaSet0UniqueConstraint, \n");
        sql.append("     udaset1_unique_constraint = :udaSet1UniqueConstraint, \n");
        sql.append("     udaset2_unique_constraint = :udaSet2UniqueConstraint, \n");
        sql.append("     udaset3_unique_constraint = :udaSet3UniqueConstraint, \n");
        sql.append("     udaset4_unique_constraint = :udaSet4UniqueConstraint, \n");
        sql.append("     udaset6_unique_constraint = :udaSet6UniqueConstraint, \n");
        sql.append("     udaset7_unique_constraint = :udaSet7UniqueConstraint \n");
        sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("udaSet0UniqueConstraint", udaSet0UniqueConstraint)
                .addValue("udaSet1UniqueConstraint", udaSet1UniqueConstraint)
                .addValue("udaSet2UniqueConstraint", udaSet2UniqueConstraint)
                .addValue("udaSet3UniqueConstraint", udaSet3UniqueConstraint)
                .addValue("udaSet4UniqueConstraint", udaSet4UniqueConstraint)
                .addValue("udaSet6UniqueConstraint", udaSet6UniqueConstraint)
                .addValue("udaSet7UniqueConstraint", udaSet7UniqueConstraint);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);

    }

    /**
     * Only ever sets the flag to 'Y'. Repeating the call leaves the row as it was.
     */
    @Override
    public void enableDocVersion(int companyKey, int projObjKey) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET docversion_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Only ever sets the flag to 'Y'. Repeating the call leaves the row as it was.
     */
    @Override
    public void enableTrigger(int companyKey, int projObjKey) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET trigger_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateEnabledUdasetConstraint(int companyKey, int projObjKey,
            String enabledUdasetConstraint) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET enabled_udaset_constraint = :enabledUdasetConstraint \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey)
        .addValue("enabledUdasetConstraint", enabledUdasetConstraint);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void clearUda(int projObjKey, int companyKey, Literal uda) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET");
        sql.append(" ");
        // A column name cannot be a bound parameter, so the text of the literal is spliced into
        // the statement as the column to null. It must therefore name a column of the project
        // table.
        sql.append(uda.toString());
        sql.append(" = null \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("companyKey", companyKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Nulls the given column on every project of the company, not only one project.
     */
    @Override
    public void clearSdaForAllProjs(int companyKey, Literal sda) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET");
        // As in clearUda, the literal's text becomes the column name in the SQL, so it must be a
        // column of project.
        sql.append(" ").append(sda.toString());
        sql.append(" = null \n");
        sql.append(" WHERE company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Matches on proj_obj_key alone, without company_key. Process key, status, instance keys and
     * auditor are written in one statement, so they change together.
     */
    @Override
    public void adoptProcess(int projObjKey, int processKey, int projStatus,
            int processInstanceKey, int stateInstanceKey, int lastAuditedBy){
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     process_key = :processKey, \n");
        sql.append("     status = :projStatus, \n");
        sql.append("     process_instance_key = :processInstanceKey, \n");
        sql.append("     state_instance_key = :stateInstanceKey, \n");
        sql.append("     last_audited_by = :lastAuditedBy \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("processKey", processKey)
        .addValue("projStatus", projStatus)
        .addValue("processInstanceKey", processInstanceKey)
        .addValue("stateInstanceKey", stateInstanceKey)
        .addValue("lastAuditedBy", lastAuditedBy);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Matches on proj_obj_key alone, without company_key.
     */
    @Override
    public void updateProjBIAInvisibility(int projObjKey,
            String biaInvisibility) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     proj_bia_invisibility = :biaInvisibility \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("biaInvisibility", biaInvisibility);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * All three prohibition flags are overwritten together, so callers must pass the current value
     * of any flag they do not mean to change.
     */
    @Override
    public void updateTaskManipulationLimitations(int projObjKey,
            String prohibitTaskBatchEdit, String prohibitTaskArchive,
            String prohibitTaskMove) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     prohibit_task_batch_edit = :prohibitTaskBatchEdit, \n");
        sql.append("     prohibit_task_archive = :prohibitTaskArchive, \n");
        sql.append("     prohibit_task_move = :prohibitTaskMove \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("prohibitTaskBatchEdit", prohibitTaskBatchEdit)
        .addValue("prohibitTaskArchive", prohibitTaskArchive)
        .addValue("prohibitTaskMove", prohibitTaskMove);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public String getProjName(int companyKey, int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT proj_name \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey).addValue("projObjKey", projObjKey);
        // queryForObject throws EmptyResultDataAccessException when no project matches. A NULL
        // proj_name comes back as null.
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, String.class);
    }

    @Override
    public void updateProjCpSetting(int companyKey, int projObjKey, String cpMarkedByFlag, int cpFloatCriteria) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET cp_marked_by_flag = :cpMarkedByFlag, \n");
        sql.append("     cp_float_criteria = :cpFloatCriteria \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey)
        .addValue("cpMarkedByFlag", cpMarkedByFlag)
        .addValue("cpFloatCriteria", cpFloatCriteria);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * latestVersion is written as given, with no check against the stored value, so it can move
     * backwards.
     */
    @Override
    public void updateProjLatestVersion(int companyKey, int projObjKey,
            int latestVersion) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET latest_version = :latestVersion \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey)
        .addValue("latestVersion", latestVersion);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateCostManagementEnableFlag(int projObjKey, String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET cost_mgt_enable_flag = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateConstructionDailyReportEnabledFlag(int projObjKey,
            String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET con_daily_report_enabled_flag = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateQualityIssueEnabledFlag(int projObjKey,
            String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET quality_issue_enabled_flag = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateAllowProjInfoEditByManager(int projObjKey, String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET allow_proj_info_edit_by_manager = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateProjPhotoEnabledFlag(int projObjKey, String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET is_proj_photo_enabled_flag = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateApplySystemHolidayFlag(int projObjKey, String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET apply_system_holiday_flag = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public String getProjIsDocHolderFlag(int companyKey, int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT is_doc_holder_flag \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey).addValue("projObjKey", projObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                sql.toString(),
                params,
                BeanPropertyRowMapper.newInstance(String.class)
        );
    }

    @Override
    public List<ProjDiInfo> getProjDiInfo(int companyKey, int projObjKey){
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT p.company_key,\t  \n");
        _sql.append("    p.proj_obj_key\t\t, \n");
        _sql.append("    p.second_task_label, \n");
        _sql.append("    p.third_task_label,  \n");
        _sql.append("    p.fourth_task_label, \n");
        _sql.append("    p.fifth_task_label,  \n");
        _sql.append("    p.sixth_task_label,  \n");
        _sql.append("    p.enabled_uda_sets,  \n");
        _sql.append("    p.udaset2_unique_constraint,   \n");
        _sql.append("    p.udaset3_unique_constraint,   \n");
        _sql.append("    p.udaset4_unique_constraint,   \n");
        _sql.append("    p.udaset6_unique_constraint,   \n");
        _sql.append("    p.udaset7_unique_constraint,    \n");
        _sql.append("    p.second_task_key_index,    \n");
        _sql.append("    p.third_task_key_index,     \n");
        _sql.append("    p.fourth_task_key_index,    \n");
        _sql.append("    p.fifth_task_key_index,     \n");
        _sql.append("    p.sixth_task_key_index      \n");
        _sql.append("FROM project p \t\t  \n");
        _sql.append("WHERE p.company_key = :companyKey AND p.proj_obj_key = :projObjKey");
        // query returns an empty list when nothing matches, instead of throwing like the
        // single-value reads.
        return getNamedParameterJdbcTemplate().query(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(ProjDiInfo.class)
        );
    }

    /**
     * queryForObject throws EmptyResultDataAccessException when no project row matches, and
     * IncorrectResultSizeDataAccessException when more than one row matches.
     */
    @Override
    public String getUniqueConstraint(int companyKey, int projObjKey, Literal extraCondition){
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT ");

        // A non-null extraCondition replaces the whole select list. It must be one expression
        // yielding at most one value that converts to String. Null falls back to the set 2
        // constraint column.
        if(extraCondition != null){
            _sql.append(" ").append(extraCondition.toString()).append("\n");
        }else{
            _sql.append("p.udaset2_unique_constraint ").append("\n");
        }

        _sql.append(" FROM project p").append("\n");
        _sql.append(" WHERE p.company_key = :companyKey ").append("\n");
        _sql.append(" AND   p.proj_obj_key = :projObjKey ");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                params,
                String.class
        );
    }

    @Override
    public String getDefaultIndex(int companyKey, int projObjKey, Literal extraCondition) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT ");

        // Same rule as getUniqueConstraint: a non-null literal becomes the selected expression,
        // and null selects second_task_key_index.
        if(extraCondition != null){
            _sql.append(" ").append(extraCondition.toString()).append("\n");
        }else{
            _sql.append("p.second_task_key_index ").append("\n");
        }

        _sql.append(" FROM project p").append("\n");
        _sql.append(" WHERE p.company_key = :companyKey ").append("\n");
        _sql.append(" AND   p.proj_obj_key = :projObjKey ");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                params,
                String.class
        );
    }

    @Override
    public String getApplySystemHolidayFlag(int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT apply_system_holiday_flag \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource().addValue("projObjKey", projObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                sql.toString(),
                params,
                String.class
        );
    }

    @Override
    public String isDrContractFrozen(int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT is_dr_contract_frozen \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource().addValue("projObjKey", projObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                sql.toString(),
                params,
                String.class
        );

    }

    @Override
    public int checkUserIdBelongToProj(int userKey,int taskObjKey) {
        StringBuilder sql = new StringBuilder();

        // Returns the number of membership rows that reach the user, not a yes/no answer. A user
        // listed directly, through the org and through a group gives 3. Zero means no match, or no
        // task with that key.
        sql.append(" SELECT COUNT(m.proj_obj_key) FROM proj_member m \n");
        sql.append(" JOIN task t ON t.proj_obj_key=m.proj_obj_key \n");
        // 成員可為使用者、組織或群組（-99999 / -88888 依使用者的 org_type 區分）
        sql.append(" LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
        sql.append("     ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
        sql.append("     OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
        // These constants are written into the statement text rather than bound. Changing a number
        // or a member type letter changes the SQL itself.
        sql.append("     OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
        sql.append("     OR ( u.org_type!=").append(0).append(" AND m.user_key=").append(-88888).append(" AND m.member_type='").append("G").append("' ) \n");
        sql.append(" ) \n");
        // The LEFT JOIN combined with "u.user_key IS NOT NULL" drops membership rows that match
        // none of the four cases, so only matching rows are counted.
        sql.append(" WHERE t.task_obj_key = :taskObjKey AND u.user_key IS NOT NULL \n");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("userKey", userKey)
        .addValue("taskObjKey", taskObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                sql.toString(),
                params,
                Integer.class
        );
    }

    @Override
    public List<Map<String, Object>> getProjTaskLabelsByProjObjKeys(int companyKey,
            Set<Integer> projObjKeys) {
        // An empty set returns early because "IN ()" is not valid SQL. A null set throws
        // NullPointerException here.
        if (projObjKeys.size() == 0) {
            return new ArrayList<>();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT p.proj_obj_key,\n");
        sql.append("    p.task_label, p.second_task_label, p.third_task_label, p.fourth_task_label, \n");
        sql.append("    p.fifth_task_label, p.sixth_task_label \n");
        sql.append("    FROM project p \n");
        sql.append("   \tWHERE p.company_key = :companyKey AND \n");
        // Keys are written into the statement as text rather than bound, e.g. {3, 7} gives "IN
        // (3,7)". This only yields valid SQL because the elements are Integers.
        sql.append("   \t\tp.proj_obj_key IN (")
            .append(projObjKeys.stream().map(Object::toString).collect(Collectors.joining(",")))
            .append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        // Column names are lowercased so callers can look up "proj_obj_key" and the label columns
        // whatever case the driver reports for column labels.
        return getNamedParameterJdbcTemplate().queryForList(sql.toString(), params).stream()
                .map(item -> item.keySet().stream()
                    .collect(Collectors.toMap(String::toLowerCase, item::get)))
                .collect(Collectors.toList());
    }

    /**
     * 載入客製化專案角色名稱記錄
     *
     * @param companyKey 公司Key
     * @return CustomizedI18n 客製化專案角色名稱記錄
     */
    @Override
    public CustomizedI18n loadProjectRoleName(int companyKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT company_key, \n");
        sql.append("        zh_tw, \n");
        sql.append("        zh_cn, \n");
        sql.append("        en_us \n");
        sql.append(" FROM customized_i18n \n");
        sql.append(" WHERE company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        // A company without a customized row gets EmptyResultDataAccessException rather than null.
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params,
                BeanPropertyRowMapper.newInstance(CustomizedI18n.class));
    }

    /**
     * 更新客製化專案角色名稱記錄
     *
     * @param customizedI18n 客製化專案角色名稱記錄
     */
    @Override
    public void updateProjectRoleName(CustomizedI18n customizedI18n) {
        //直接把原來的刪除再重新插入一筆，不做update
        deleteProjectRoleName(customizedI18n.getCompanyKey());
        // The insert runs after the delete so each company keeps a single customized_i18n row.
        // loadProjectRoleName depends on that, because queryForObject fails on zero rows or on
        // several rows.
        createProjectRoleName(customizedI18n);
        //refresh
        CtuResourceBundle.refreshCustomizedI18nCache(customizedI18n);
    }

    /**
     * 新增客製化專案角色名稱記錄
     *
     * @param customizedI18n 客製化專案角色名稱記錄
     */
    @Override
    public void createProjectRoleName(CustomizedI18n customizedI18n) {
        // The placeholder names differ from the column names. twColumn, cnColumn and usColumn fill
        // zh_tw, zh_cn and en_us in that order.
        StringBuilder sql = new StringBuilder();

        sql.append(" INSERT INTO customized_i18n \n");
        sql.append("     (company_key, zh_tw, zh_cn, en_us) \n");
        sql.append("     VALUES (:companyKey, :twColumn, :cnColumn, :usColumn)");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", customizedI18n.getCompanyKey())
                .addValue("twColumn", customizedI18n.getZh_tw())
                .addValue("cnColumn", customizedI18n.getZh_cn())
                .addValue("usColumn", customizedI18n.getEn_us());

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

}
