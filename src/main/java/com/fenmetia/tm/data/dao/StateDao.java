package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.ProcessInstanceBase;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository that reads and writes process categories, processes, project process links and
 * process instances with named-parameter SQL. Every query is limited to one company_key, and every
 * join also matches company_key, so rows of other companies never mix in.
 */
@Repository
public class StateDao extends DaoBase implements StateDaoIF
{
    @Override
    public List<ProcessCategory> loadProcessCategories(final int companyKey)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     c.company_key, \n");
        _sql.append("     c.category_key, \n");
        // COUNT over p.process_key skips the NULLs that the outer join yields for a category with
        // no processes. An empty category therefore counts 0, where COUNT(*) would give 1.
        _sql.append("     count(p.process_key) AS process_count, \n");
        _sql.append("     c.category_name, \n");
        _sql.append("     c.is_suspended_flag \n");
        _sql.append(" FROM process_category c \n");
        // The suspended filter sits in the ON clause, not in WHERE. This keeps a category with no
        // unsuspended processes in the result with process_count 0. Moved to WHERE, such a
        // category would drop out of the list.
        _sql.append(" LEFT OUTER JOIN process p ON p.category_key=c.category_key \n");
        _sql.append("     AND c.company_key = p.company_key \n");
        _sql.append("     AND p.is_suspended_flag='N' \n");
        _sql.append(" WHERE c.company_key = :companyKey \n");
        // All selected non-aggregate columns must stay in the GROUP BY, so each category yields
        // exactly one row.
        _sql.append(" GROUP BY c.company_key, \n");
        _sql.append("     c.category_key, \n");
        _sql.append("     c.category_name, \n");
        _sql.append("     c.is_suspended_flag");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(ProcessCategory.class));
    }

    /**
     * Same query as loadProcessCategories, narrowed to one category. An unknown categoryKey gives
     * no row, and queryForObject then throws instead of returning null.
     */
    @Override
    public ProcessCategory loadProcessCategory(final int companyKey, final int categoryKey)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     c.company_key, \n");
        _sql.append("     c.category_key, \n");
        _sql.append("     count(p.process_key) AS process_count, \n");
        _sql.append("     c.category_name, \n");
        _sql.append("     c.is_suspended_flag \n");
        _sql.append(" FROM process_category c \n");
        _sql.append(" LEFT OUTER JOIN process p ON p.category_key=c.category_key \n");
        _sql.append("     AND c.company_key = p.company_key \n");
        _sql.append("     AND p.is_suspended_flag='N' \n");
        _sql.append(" WHERE c.company_key = :companyKey \n");
        _sql.append("     AND c.category_key = :categoryKey \n");
        _sql.append(" GROUP BY c.company_key, \n");
        _sql.append("     c.category_key, \n");
        _sql.append("     c.category_name, \n");
        _sql.append("     c.is_suspended_flag");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("categoryKey", categoryKey),
                BeanPropertyRowMapper.newInstance(ProcessCategory.class));
    }

    /**
     * The caller supplies categoryKey. A new category always starts unsuspended ('N').
     */
    @Override
    public void createProcessCategory(final int companyKey, final int categoryKey, final String categoryName)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO process_category ( \n");
        _sql.append("     company_key, \n");
        _sql.append("     category_key, \n");
        _sql.append("     category_name, \n");
        _sql.append("     is_suspended_flag) \n");
        _sql.append(" VALUES (\n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :categoryKey, \n");
        _sql.append("     :categoryName, \n");
        _sql.append("     'N')");

        final SqlParameterSource _params = new MapSqlParameterSource("categoryKey", categoryKey)
                .addValue("companyKey", companyKey).addValue("categoryName", categoryName);
        getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
    }

    /**
     * Overwrites both the name and the suspended flag. A key pair that matches no row updates
     * nothing and raises no error.
     */
    @Override
    public void updateProcessCategory(final int companyKey, final int categoryKey, final String categoryName,
            final String isSuspendedFlag)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE process_category \n");
        _sql.append("     SET category_name = :categoryName, \n");
        _sql.append("     is_suspended_flag = :isSuspendedFlag \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND category_key = :categoryKey");

        final SqlParameterSource _params = new MapSqlParameterSource("categoryKey", categoryKey)
                .addValue("companyKey", companyKey).addValue("categoryName", categoryName)
                .addValue("isSuspendedFlag", isSuspendedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), _params);

    }

    /**
     * Counts only processes that are activated ('Y') and not suspended ('N'). COUNT always returns
     * one row, so queryForObject gets 0 rather than an empty result.
     */
    @Override
    public int countActivatedProcessByCategory(final int companyKey, final int categoryKey)
    {
        final String _sql = " SELECT COUNT(p.process_key) \n" + " FROM process p \n"
                + " WHERE p.company_key = :companyKey \n" + "   AND p.category_key = :categoryKey \n"
                + "   AND p.is_activated_flag = 'Y'\n" + "   AND p.is_suspended_flag = 'N'\n";

        final MapSqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
                .addValue("categoryKey", categoryKey);
        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).queryForObject(_sql, params, Integer.class);
    }

    @Override
    public List<ProcessBase> loadProcesses(final int companyKey, final int categoryKey)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     p.company_key, \n");
        _sql.append("     p.category_key, \n");
        _sql.append("     c.category_name, \n");
        _sql.append("     p.process_key, \n");
        _sql.append("     p.process_id, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     p.process_type, \n");
        _sql.append("     p.is_applied_for_flag, \n");
        _sql.append("     p.is_activated_flag, \n");
        _sql.append("     p.is_suspended_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        // Inner join on category: a process whose category row is absent for this company is not
        // returned.
        _sql.append(" FROM process p, process_category c \n");
        _sql.append(" WHERE p.company_key = :companyKey \n");
        _sql.append("   AND p.category_key = :categoryKey \n");
        _sql.append("   AND c.category_key = p.category_key \n");
        _sql.append("   AND p.company_key = c.company_key \n");
        _sql.append("   ORDER BY p.category_key, p.process_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("categoryKey", categoryKey),
                BeanPropertyRowMapper.newInstance(ProcessBase.class));
    }

    /**
     * extraWhere is appended verbatim after the join conditions and before ORDER BY. It must
     * therefore begin with AND and may use no named parameter other than :companyKey, since
     * nothing else is bound. Null means no extra filter.
     */
    @Override
    public List<ProcessBase> findProcesses(final int companyKey, final Literal extraWhere)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     p.company_key, \n");
        _sql.append("     p.category_key, \n");
        _sql.append("     c.category_name, \n");
        _sql.append("     p.process_key, \n");
        _sql.append("     p.process_id, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     p.process_type, \n");
        _sql.append("     p.is_applied_for_flag, \n");
        _sql.append("     p.is_activated_flag, \n");
        _sql.append("     p.is_suspended_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append("    FROM process p, process_category c \n");
        _sql.append("    WHERE p.company_key = :companyKey \n");
        _sql.append("     AND c.category_key = p.category_key \n");
        _sql.append("     AND p.company_key = c.company_key \n");
        if (extraWhere != null)
        {
            _sql.append(extraWhere.toString());
            // The newline keeps the fragment apart from ORDER BY, even when the fragment ends
            // without whitespace.
            _sql.append("\n ");
        }
        _sql.append("     ORDER BY p.category_key, p.process_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(ProcessBase.class));
    }

    /**
     * Unlike loadProcesses, this query selects process_id under the label processID. An unknown
     * processKey, or a process without its category row, makes queryForObject throw.
     */
    @Override
    public ProcessBase loadProcess(final int companyKey, final int processKey)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     p.company_key, \n");
        _sql.append("     p.category_key, \n");
        _sql.append("     c.category_name, \n");
        _sql.append("     p.process_key, \n");
        _sql.append("     p.process_id AS processID, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     p.process_type, \n");
        _sql.append("     p.is_applied_for_flag, \n");
        _sql.append("     p.is_activated_flag, \n");
        _sql.append("     p.is_suspended_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append(" FROM process p, process_category c \n");
        _sql.append(" WHERE p.company_key = :companyKey \n");
        _sql.append("     AND p.process_key = :processKey \n");
        _sql.append("     AND p.company_key = c.company_key \n");
        _sql.append("     AND c.category_key = p.category_key");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("processKey", processKey),
                BeanPropertyRowMapper.newInstance(ProcessBase.class));
    }

    /**
     * Returns the project's process links, including those stored with process_key -999. The first
     * branch inner-joins process, so it returns only links whose process row exists. The second
     * branch adds the -999 rows with the label key 'wm.label.process_none' as their name and 'N'
     * as their signature flag.
     */
    @Override
    public List<ProjProcess> loadProjProcesses(final int companyKey, final int projObjKey)
    {
        final StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT \n");
        _sql.append("     s.company_key, \n");
        _sql.append("     s.proj_obj_key, \n");
        _sql.append("     s.uda_set, \n");
        _sql.append("     s.process_key, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     s.send_email_notify_flag, \n");
        _sql.append("     s.is_default_process_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append(" FROM proj_process s, process p \n");
        _sql.append(" WHERE s.company_key = :companyKey \n");
        _sql.append("     AND s.proj_obj_key = :projObjKey \n");
        _sql.append("     AND p.process_key = s.process_key \n");
        _sql.append("     AND s.company_key = p.company_key \n");

        // Both branches must keep the same column count and order, because UNION matches columns
        // by position. UNION also drops rows that are identical in every column.
        _sql.append(" UNION \n");
        _sql.append(" SELECT \n");
        _sql.append("     s.company_key, \n");
        _sql.append("     s.proj_obj_key, \n");
        _sql.append("     s.uda_set, \n");
        _sql.append("     s.process_key, \n");
        _sql.append("     'wm.label.process_none', \n");
        _sql.append("     s.send_email_notify_flag, \n");
        _sql.append("     s.is_default_process_flag, \n");
        _sql.append("     'N' as is_applied_signature_flag \n");
        _sql.append(" FROM proj_process s \n");
        _sql.append(" WHERE s.company_key = :companyKey \n");
        _sql.append("     AND s.proj_obj_key = :projObjKey \n");
        _sql.append("     AND s.process_key = -999 \n");

        // This ORDER BY sorts the whole union and uses unqualified output names. A table alias
        // here would not resolve.
        _sql.append("     ORDER BY uda_set, process_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(ProjProcess.class));
    }

    /**
     * Same as the two-key overload but limited to one uda_set. It has no ORDER BY, so row order is
     * not fixed.
     */
    @Override
    public List<ProjProcess> loadProjProcesses(final int companyKey, final int projObjKey, final int udaSet)
    {
        final StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT \n");
        _sql.append("     s.company_key, \n");
        _sql.append("     s.proj_obj_key, \n");
        _sql.append("     s.uda_set, \n");
        _sql.append("     s.process_key, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     s.send_email_notify_flag, \n");
        _sql.append("     s.is_default_process_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append(" FROM proj_process s, process p \n");
        _sql.append(" WHERE s.company_key = :companyKey \n");
        _sql.append("     AND s.proj_obj_key = :projObjKey \n");
        _sql.append("     AND s.uda_set = :udaSet \n");
        _sql.append("     AND p.process_key = s.process_key \n");
        _sql.append("     AND s.company_key = p.company_key \n");

        _sql.append(" UNION \n");
        _sql.append(" SELECT \n");
        _sql.append("     s.company_key, \n");
        _sql.append("     s.proj_obj_key, \n");
        _sql.append("     s.uda_set, \n");
        _sql.append("     s.process_key, \n");
        _sql.append("     'wm.label.process_none', \n");
        _sql.append("     s.send_email_notify_flag, \n");
        _sql.append("     s.is_default_process_flag, \n");
        _sql.append("     'N' as is_applied_signature_flag \n");
        _sql.append(" FROM proj_process s \n");
        _sql.append(" WHERE s.company_key = :companyKey \n");
        _sql.append("     AND s.proj_obj_key = :projObjKey \n");
        _sql.append("     AND s.uda_set = :udaSet \n");
        _sql.append("     AND s.process_key = -999");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey)
                        .addValue("udaSet", udaSet),
                BeanPropertyRowMapper.newInstance(ProjProcess.class));
    }

    /**
     * Inner join on process: links whose process row is absent, including the -999 rows, are not
     * returned.
     */
    @Override
    public List<ProjProcess> loadProjProcessesByProcessKey(final int companyKey, final int processKey)
    {
        final StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT \n");
        _sql.append("     s.company_key, \n");
        _sql.append("     s.proj_obj_key, \n");
        _sql.append("     s.uda_set, \n");
        _sql.append("     s.process_key, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     s.send_email_notify_flag, \n");
        _sql.append("     s.is_default_process_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append(" FROM proj_process s, process p \n");
        _sql.append(" WHERE s.company_key = :companyKey \n");
        _sql.append("     AND s.process_key = :processKey \n");
        _sql.append("     AND (p.process_key = s.process_key AND p.company_key = s.company_key)");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("processKey", processKey),
                BeanPropertyRowMapper.newInstance(ProjProcess.class));
    }

    /**
     * The caller supplies processKey. A new process is always inserted unsuspended ('N'), whatever
     * the other flags are.
     */
    @Override
    public void createProcess(final int companyKey, final int categoryKey, final int processKey, final String processID,
            final String processName, final String processType, final String isActivatedFlag,
            final String isAppliedForFlag, final String isAppliedSignatureFlag)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO process ( \n");
        _sql.append("     company_key, \n");
        _sql.append("     category_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     process_id, \n");
        _sql.append("     process_name, \n");
        _sql.append("     process_type, \n");
        _sql.append("     is_activated_flag, \n");
        _sql.append("     is_suspended_flag, \n");
        _sql.append("     is_applied_for_flag, \n");
        _sql.append("     is_applied_signature_flag \n");
        _sql.append(" ) VALUES (\n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :categoryKey, \n");
        _sql.append("     :processKey, \n");
        _sql.append("     :processID, \n");
        _sql.append("     :processName, \n");
        _sql.append("     :processType, \n");
        _sql.append("     :isActivatedFlag, \n");
        _sql.append("     'N', \n");
        _sql.append("     :isAppliedForFlag, \n");
        _sql.append("     :isAppliedSignatureFlag \n");
        _sql.append(" )");

        final SqlParameterSource _params = new MapSqlParameterSource("categoryKey", categoryKey)
                .addValue("companyKey", companyKey).addValue("processKey", processKey)
                .addValue("processID", processID).addValue("processName", processName)
                .addValue("processType", processType).addValue("isActivatedFlag", isActivatedFlag)
                .addValue("isAppliedForFlag", isAppliedForFlag)
                .addValue("isAppliedSignatureFlag", isAppliedSignatureFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
    }

    /**
     * Can move a process to another category. process_id, process_type and is_applied_for_flag are
     * never changed here. A key pair that matches no row updates nothing.
     */
    @Override
    public void updateProcess(final int companyKey, final int categoryKey, final int processKey,
            final String processName, final String isActivatedFlag, final String isSuspendedFlag,
            final String isAppliedSignatureFlag)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE process \n");
        _sql.append("     SET process_name = :processName, \n");
        _sql.append("     category_key = :categoryKey, \n");
        _sql.append("     is_activated_flag = :isActivatedFlag, \n");
        _sql.append("     is_suspended_flag = :isSuspendedFlag, \n");
        _sql.append("     is_applied_signature_flag = :isAppliedSignatureFlag \n");
        _sql.append("     WHERE \n");
        _sql.append("     company_key = :companyKey \n");
        _sql.append("     AND process_key = :processKey");

        final SqlParameterSource _params = new MapSqlParameterSource("categoryKey", categoryKey)
                .addValue("companyKey", companyKey).addValue("processKey", processKey)
                .addValue("processName", processName).addValue("isActivatedFlag", isActivatedFlag)
                .addValue("isSuspendedFlag", isSuspendedFlag)
                .addValue("isAppliedSignatureFlag", isAppliedSignatureFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
    }

    @Override
    public ProcessInstanceBase loadProcessInstance(final int companyKey, final int processInstanceKey)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     i.company_key, \n");
        _sql.append("     i.category_key, \n");
        _sql.append("     c.category_name, \n");
        _sql.append("     i.process_key, \n");
        _sql.append("     i.process_instance_key, \n");
        _sql.append("     i.obj_key, \n");
        _sql.append("     i.created_by, \n");
        _sql.append("     i.created_at, \n");
        _sql.append("     u.user_id AS createdByID, \n");
        _sql.append("     u.user_name AS createdByName, \n");
        _sql.append("     p.process_id AS processID, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     p.process_type, \n");
        _sql.append("     p.is_applied_for_flag, \n");
        _sql.append("     p.is_activated_flag, \n");
        _sql.append("     p.is_suspended_flag, \n");
        // The signature flag comes from the instance row, not the process, so it can differ from
        // the process's current setting.
        _sql.append("     i.is_applied_signature_flag \n");
        _sql.append(" FROM process p, \n");
        // The LEFT OUTER JOIN binds only to process_instance. An instance whose created_by has no
        // tm_user row is still returned, with createdByID and createdByName null.
        _sql.append("     process_instance i LEFT OUTER JOIN tm_user u \n");
        _sql.append("     ON (u.user_key = i.created_by), \n");
        _sql.append("     process_category c \n");
        _sql.append(" WHERE i.company_key = :companyKey \n");
        _sql.append("     AND i.process_instance_key = :processInstanceKey \n");
        _sql.append("     AND c.category_key = i.category_key \n");
        // The category's company is tied to the instance only through the process (c = p, p = i).
        // Dropping either condition would match categories with the same key in other companies.
        _sql.append("     AND p.company_key = c.company_key \n");
        _sql.append("     AND p.process_key = i.process_key \n");
        _sql.append("     AND i.company_key = p.company_key");

        // Throws if no instance matches, or if the joins yield more than one row.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("processInstanceKey", processInstanceKey),
                BeanPropertyRowMapper.newInstance(ProcessInstanceBase.class));
    }

    /**
     * Same joins as loadProcessInstance, for every instance of one obj_key, ordered by instance
     * key. created_at is not selected here. No match gives an empty list.
     */
    @Override
    public List<ProcessInstanceBase> loadProcessInstanceByObjKey(final int companyKey, final int objKey)
    {
        final StringBuilder sql = new StringBuilder();
        // Most fragments here end without a newline. Each next fragment must begin with
        // whitespace, or adjacent SQL tokens run together.
        sql.append("SELECT");
        sql.append("  i.company_key,");
        sql.append("  i.category_key,");
        sql.append("  c.category_name,");
        sql.append("  i.process_key,");
        sql.append("  i.process_instance_key,");
        sql.append("  i.obj_key,");
        sql.append("  i.created_by,");
        sql.append("  u.user_id AS createdByID,");
        sql.append("  u.user_name AS createdByName,");
        sql.append("  p.process_id AS processID,");
        sql.append("  p.process_name,");
        sql.append("  p.process_type,");
        sql.append("  p.is_applied_for_flag, \n");
        sql.append("  p.is_activated_flag, \n");
        sql.append("  p.is_suspended_flag, \n");
        sql.append("  i.is_applied_signature_flag");

        sql.append("  FROM process p,");
        sql.append("       process_instance i LEFT OUTER JOIN tm_user u");
        sql.append("       ON (u.user_key = i.created_by),");
        sql.append("       process_category c");

        sql.append("  WHERE i.company_key = :companyKey");
        sql.append("     AND i.obj_key = :objKey");
        sql.append("     AND c.category_key = i.category_key \n");
        sql.append("     AND p.company_key = c.company_key \n");
        sql.append("     AND p.process_key = i.process_key \n");
        sql.append("     AND i.company_key = p.company_key");
        sql.append("  ORDER BY i.process_instance_key");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("objKey",
                objKey);
        return getNamedParameterJdbcTemplate().query(sql.toString(), params,
                BeanPropertyRowMapper.newInstance(ProcessInstanceBase.class));

    }

}
