/*
 * Reads and writes the tables of a workflow engine through Spring's NamedParameterJdbcTemplate.
 * These cover process categories and process definitions and their assignment to projects, state
 * and transition definitions with conditional transitions and authorisation rules, and the
 * per-instance copies of all of these, plus taskflow logs, to-do owners, counter signs, email
 * rules and signature records. Most methods build one SQL statement as text, bind values by name
 * and run a single query or update, returning mapped beans, lists, counts or Optionals. The class
 * declares no fields, so the only shared state is the database and what DaoBase supplies.
 * Single-row reads through queryForObject let Spring's exceptions surface on zero or several rows
 * unless a method catches them. Order matters when deleting: state and transition instance deletes
 * first copy names into signature_record, and email rules found through state_instance must be
 * removed while those instances still exist.
 */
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
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.LatestExecutedProcessState;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.SignatureRecord;
import com.fenmetia.tm.data.StateCondDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.StateTransitionCondInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.TaskflowLog;
import com.fenmetia.tm.data.dao.mapper.CanRevokeProcessRowMapper;
import com.fenmetia.tm.data.dao.mapper.LatestExecutedProcessStateRowMapper;
import com.fenmetia.tm.data.dao.mapper.StateCondDefRowMapper;
import com.fenmetia.tm.data.dao.mapper.StateInstanceRowMapper;
import com.fenmetia.tm.data.dao.mapper.StateTransitionCondInstanceRowMapper;
import com.fenmetia.tm.data.dao.mapper.StateTransitionCondRowMapper;
import com.fenmetia.tm.data.dao.mapper.TaskflowBaseRowMapper;
import com.google.common.base.CaseFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. It declares no fields of its own, so every method works
 * only through its arguments and what DaoBase supplies: the named-parameter JDBC template getter
 * and the dbUtil helper used further down.
 */
@Repository
public class StateDao extends DaoBase implements StateDaoIF
{
    /**
     * Lists every category of the company with a count of its unsuspended processes. Example: a
     * category with three processes, one of them suspended, comes back with process_count 2.
     */
    @Override
    public List<ProcessCategory> loadProcessCategories(final int companyKey)
    {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     c.company_key, \n");
        _sql.append("     c.category_key, \n");
        _sql.append("     count(p.process_key) AS process_count, \n");
        _sql.append("     c.category_name, \n");
        _sql.append("     c.is_suspended_flag \n");
        _sql.append(" FROM process_category c \n");
        // Both conditions sit in the ON clause, not in WHERE, so a category whose processes are
        // all suspended, or that has none, still appears. count(p.process_key) skips the NULLs the
        // outer join produces and yields 0 for it. Matching on company_key as well keeps processes
        // of another company that reuse the category key out of the count.
        _sql.append(" LEFT OUTER JOIN process p ON p.category_key=c.category_key \n");
        _sql.append("     AND c.company_key = p.company_key \n");
        _sql.append("     AND p.is_suspended_flag='N' \n");
        _sql.append(" WHERE c.company_key = :companyKey \n");
        // Every selected column that is not aggregated is listed here, which gives exactly one row
        // per category.
        _sql.append(" GROUP BY c.company_key, \n");
        _sql.append("     c.category_key, \n");
        _sql.append("     c.category_name, \n");
        _sql.append("     c.is_suspended_flag");

        // query returns an empty list, not null, when the company has no categories; the count
        // comes back under the process_count alias.
        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(ProcessCategory.class));
    }

    /**
     * Runs the same count-per-category query, narrowed to one category key. An unknown category
     * forms no group at all, so queryForObject gets no row and throws
     * EmptyResultDataAccessException instead of returning a zero count.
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
     * Inserts a category under a key the caller chooses; nothing here generates or checks the key,
     * so it must not already be in use.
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
        // The literal 'N' means a new category never starts suspended; updateProcessCategory is
        // the method in this class that changes the flag.
        _sql.append("     'N')");

        // Values are looked up by placeholder name, so the order of the addValue calls need not
        // follow the column order.
        final SqlParameterSource _params = new MapSqlParameterSource("categoryKey", categoryKey)
                .addValue("companyKey", companyKey).addValue("categoryName", categoryName);
        getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
    }

    /**
     * Overwrites both the name and the suspended flag of one category, so both must be passed even
     * when only one changes. The update count is discarded, so an unknown key changes nothing and
     * raises nothing.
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
     * Counts the processes in the category that are both activated ('Y') and not suspended ('N').
     * COUNT always yields one row, so queryForObject does not throw for an empty category and
     * returns 0; the Integer is then unboxed into the int result.
     */
    @Override
    public int countActivatedProcessByCategory(final int companyKey, final int categoryKey)
    {
        final String _sql = " SELECT COUNT(p.process_key) \n" + " FROM process p \n"
                + " WHERE p.company_key = :companyKey \n" + "   AND p.category_key = :categoryKey \n"
                + "   AND p.is_activated_flag = 'Y'\n" + "   AND p.is_suspended_flag = 'N'\n";

        final MapSqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
                .addValue("categoryKey", categoryKey);
        // requireNonNull makes a null from the template getter fail here with a
        // NullPointerException rather than deeper in the call.
        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).queryForObject(_sql, params, Integer.class);
    }

    /**
     * Lists every process of one category together with its category name. The comma join acts as
     * an inner join, so a process with no category row for the same company is left out.
     */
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
        _sql.append(" FROM process p, process_category c \n");
        _sql.append(" WHERE p.company_key = :companyKey \n");
        _sql.append("   AND p.category_key = :categoryKey \n");
        _sql.append("   AND c.category_key = p.category_key \n");
        _sql.append("   AND p.company_key = c.company_key \n");
        // Sorting by category first and then by process key gives a stable order; with a single
        // category, only the process key decides.
        _sql.append("   ORDER BY p.category_key, p.process_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("categoryKey", categoryKey),
                BeanPropertyRowMapper.newInstance(ProcessBase.class));
    }

    /**
     * Works like loadProcesses but across all categories, with an optional filter built by the
     * caller. Only :companyKey is bound, so any other named placeholder inside extraWhere gets no
     * value and Spring rejects the statement.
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
        // A null extraWhere adds nothing. Otherwise its toString text goes in after the fixed
        // conditions and before ORDER BY, so it must begin with a connector such as AND for the
        // WHERE clause to stay valid.
        if (extraWhere != null)
        {
            _sql.append(extraWhere.toString());
            _sql.append("\n ");
        }
        _sql.append("     ORDER BY p.category_key, p.process_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(ProcessBase.class));
    }

    /**
     * Loads one process with its category name. Unlike the list queries, process_id is aliased to
     * processID here, the same alias loadProcessInstance uses. queryForObject throws when the
     * process key is unknown for the company.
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
     * Lists the processes assigned to one project across all its uda sets. The first branch of the
     * UNION returns assignments that point at a real process row, with that process's name and
     * signature flag.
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

        // The second branch returns assignment rows whose process_key is -999. They have no
        // process row to join, so the name column is filled with the fixed label-key string and
        // the signature flag with 'N'. A plain UNION, unlike UNION ALL, also drops duplicate
        // result rows.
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

        // An ORDER BY after a UNION sorts the combined result and can only name output columns,
        // which is why uda_set and process_key are unqualified.
        _sql.append("     ORDER BY uda_set, process_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(ProjProcess.class));
    }

    /**
     * Runs the same two-branch UNION as the project-wide overload, restricted to one uda set.
     * There is no ORDER BY here, so the database decides the row order.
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
        // The same :udaSet placeholder appears in both branches and is bound once for both.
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
     * Finds every project assignment of one process within the company. There is no second UNION
     * branch here, so a row appears only where a process row with the same key and company exists.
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
     * Inserts a process definition under a key the caller chooses. is_suspended_flag is always
     * stored as 'N'; the type and the other three flags are stored exactly as passed.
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
     * Rewrites the name, category and three flags of one process; process_id, process_type and
     * is_applied_for_flag keep their values from createProcess. Passing a different categoryKey
     * moves the process into that category.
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

    /**
     * Loads one process instance with its process definition, category name and creator. The
     * signature flag is read from the instance row, not from the process definition, so the two
     * can differ.
     */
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
        _sql.append("     i.is_applied_signature_flag \n");
        _sql.append(" FROM process p, \n");
        // The LEFT OUTER JOIN keeps the instance when created_by matches no user; createdByID and
        // createdByName then come back null. The other tables are comma-joined, so if the process
        // or category row is missing no row is returned and queryForObject throws.
        _sql.append("     process_instance i LEFT OUTER JOIN tm_user u \n");
        _sql.append("     ON (u.user_key = i.created_by), \n");
        _sql.append("     process_category c \n");
        _sql.append(" WHERE i.company_key = :companyKey \n");
        _sql.append("     AND i.process_instance_key = :processInstanceKey \n");
        _sql.append("     AND c.category_key = i.category_key \n");
        _sql.append("     AND p.company_key = c.company_key \n");
        _sql.append("     AND p.process_key = i.process_key \n");
        _sql.append("     AND i.company_key = p.company_key");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("processInstanceKey", processInstanceKey),
                BeanPropertyRowMapper.newInstance(ProcessInstanceBase.class));
    }

    /**
     * Lists every process instance attached to one object, lowest instance key first. It selects
     * the same columns as loadProcessInstance except created_at, and returns an empty list when
     * none exist.
     */
    @Override
    public List<ProcessInstanceBase> loadProcessInstanceByObjKey(final int companyKey, final int objKey)
    {
        final StringBuilder sql = new StringBuilder();
        // These fragments are joined without newlines. Each one begins with spaces so that a
        // column name and the keyword after it never run together.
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

    /**
 * SQL queries and inserts for state definitions, state instances, state transitions,
 * taskflow logs and authorisation conditions.
 */

    //insert
    @Override
    public void createProcessInstance(int companyKey, int categoryKey, int processKey, int processInstanceKey,
            int objKey, int createdBy, String createdAt, int sourceType,String isAppliedSignatureFlag) {
        // Inserts a process instance with every key supplied by the caller. createdAt is bound as
        // a String, so its text must be in a form the database accepts for created_at.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO process_instance ( \n");
        _sql.append("     company_key, \n");
        _sql.append("     category_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     process_instance_key, \n");
        _sql.append("     obj_key, \n");
        _sql.append("     created_by, \n");
        _sql.append("     created_at, \n");
        _sql.append("     source_type, \n");
        _sql.append("     is_applied_signature_flag \n");
        _sql.append(" ) VALUES (\n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :categoryKey, \n");
        _sql.append("     :processKey, \n");
        _sql.append("     :processInstanceKey, \n");
        _sql.append("     :objKey, \n");
        _sql.append("     :createdBy, \n");
        _sql.append("     :createdAt, \n");
        _sql.append("     :sourceType, \n");
        _sql.append("     :isAppliedSignatureFlag \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("categoryKey", categoryKey)
                .addValue("companyKey", companyKey)
                .addValue("processKey", processKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("objKey", objKey)
                .addValue("createdBy", createdBy)
                .addValue("createdAt", createdAt)
                .addValue("sourceType", sourceType)
                .addValue("isAppliedSignatureFlag", isAppliedSignatureFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    //select
    protected String generateStateDefSQL() {
        // Shared SELECT for state_def rows, ending at FROM and a newline so callers can append
        // their own WHERE and ORDER BY. The five org_keys columns are aliased to the StateDef
        // property names; the other columns keep their database names. The method is protected, so
        // a subclass can replace the text used by loadStateDefs and loadStateDef.
        return "SELECT company_key, \n"
                + "     process_key, \n"
                + "     state_key, \n"
                + "     state_type, \n"
                + "     state_name, \n"
                + "     display, \n"
                + "     permission, \n"
                + "     due, \n"
                + "     email_to, \n"
                + "     org_keys_for_pm AS orgObjKeysForProjMgrs, \n"
                + "     org_keys_for_worker AS orgObjKeysForProjWorkers, \n"
                + "     org_keys_for_browser AS orgObjKeysForProjBrowsers, \n"
                + "     org_keys_for_org_mgr AS orgObjKeysForOrgSupervisors, \n"
                + "     org_keys_for_org_member AS orgObjKeysForOrgMembers , \n"
                + "     external_workflow_flag, \n"
                + "     is_finished_state_flag, \n"
                + "     is_rejected_state_flag, \n"
                + "     is_multi_decision_flag, \n"
                + "     state_tran_key_for_pass, \n"
                + "     state_tran_key_for_reject, \n"
                + "     is_conditional_state_flag, \n"
                + "     default_state_key, \n"
                + "     email_flag, \n"
                + "     push_notification_flag \n"
                + " FROM  state_def \n";

    }

    /**
     * Lists every state definition of one process in state key order, or an empty list when the
     * process has none.
     */
    @Override
    public List<StateDef> loadStateDefs(int companyKey, int processKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateStateDefSQL());
        _sql.append(" WHERE company_key = :companyKey  \n");
        _sql.append("   AND process_key = :processKey \n");
        _sql.append(" ORDER BY state_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("processKey", processKey),
                BeanPropertyRowMapper.newInstance(StateDef.class));
    }

    protected String generateStateInstanceSQL() {
        // Shared SELECT for state instances, aliased as si so callers' WHERE clauses can refer to
        // it. The LEFT OUTER JOIN adds the ballot column, which is null for a state instance with
        // no view row. Each matching view row yields its own output row, so the single-row loaders
        // rely on the view holding at most one row per state instance.
        return "SELECT si.company_key, \n"
                + "     si.process_key, \n"
                + "     si.process_instance_key, \n"
                + "     si.state_instance_key, \n"
                + "     si.state_key, \n"
                + "     si.state_type, \n"
                + "     si.state_instance_name, \n"
                + "     si.display, \n"
                + "     si.permission, \n"
                + "     si.due, \n"
                + "     si.email_to, \n"
                + "     si.electors, \n"
                + "     tbv.ballot, \n"
                + "     si.org_keys_for_pm AS orgObjKeysForProjMgrs, \n"
                + "     si.org_keys_for_worker AS orgObjKeysForProjWorkers, \n"
                + "     si.org_keys_for_browser AS orgObjKeysForProjBrowsers, \n"
                + "     si.org_keys_for_org_mgr AS orgObjKeysForOrgSupervisors, \n"
                + "     si.org_keys_for_org_member AS orgObjKeysForOrgMembers, \n"
                + "     si.external_workflow_flag, \n"
                + "     si.is_finished_state_flag, \n"
                + "     si.is_rejected_state_flag, \n"
                + "     si.is_multi_decision_flag, \n"
                + "     si.state_tran_inst_key_for_pass, \n"
                + "     si.state_tran_inst_key_for_reject, \n"
                + "     si.is_conditional_state_flag, \n"
                + "     si.email_flag, \n"
                + "     si.push_notification_flag \n"
                + " FROM  state_instance si \n"
                + " LEFT OUTER JOIN taskflow_ballot_view tbv ON \n"
                + "     (tbv.process_instance_key = si.process_instance_key \n"
                + "     AND tbv.state_instance_key = si.state_instance_key \n"
                + "     ) \n";
    }

    /**
     * Lists the state instances of one process instance in key order, read through
     * StateInstanceRowMapper rather than the bean mapper used for definitions.
     */
    @Override
    public List<StateInstance> loadStateInstances(int companyKey, int processInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateStateInstanceSQL());
        _sql.append(" WHERE si.company_key = :companyKey  \n");
        _sql.append("   AND si.process_instance_key = :processInstanceKey \n");
        _sql.append(" ORDER BY si.state_instance_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("processInstanceKey", processInstanceKey), new StateInstanceRowMapper());
    }

    /**
     * Loads one state definition by process and state key; queryForObject throws
     * EmptyResultDataAccessException when it does not exist.
     */
    @Override
    public StateDef loadStateDef(int companyKey, int processKey, int stateKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateStateDefSQL());
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("   AND process_key = :processKey \n");
        _sql.append("   AND state_key = :stateKey");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("processKey", processKey)
                        .addValue("stateKey", stateKey),
                BeanPropertyRowMapper.newInstance(StateDef.class));
    }

    /**
     * Loads one state instance by its own key within the company, and throws when none matches.
     */
    @Override
    public StateInstance loadStateInstance(int companyKey, int stateInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateStateInstanceSQL());
        _sql.append(" WHERE si.company_key = :companyKey  \n");
        _sql.append("   AND si.state_instance_key = :stateInstanceKey");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("stateInstanceKey", stateInstanceKey),
                new StateInstanceRowMapper());
    }

    /**
     * Finds the state instance made from a given state definition within one process instance.
     * queryForObject expects exactly one: if the process instance holds two instances of that
     * definition, Spring throws IncorrectResultSizeDataAccessException.
     */
    @Override
    public StateInstance loadStateInstance(int companyKey, int processInstanceKey, int stateKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateStateInstanceSQL());
        _sql.append(" WHERE si.company_key = :companyKey  \n");
        // No newline is added here; the next fragment begins with spaces, which keeps the two
        // conditions apart.
        _sql.append("   AND si.process_instance_key = :processInstanceKey");
        _sql.append("   AND si.state_key = :stateKey");


        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("processInstanceKey", processInstanceKey)
                        .addValue("stateKey", stateKey),
                new StateInstanceRowMapper());
    }

    protected String generateStateTransitionSQL() {
        // Shared SELECT over state_transition definitions; callers append WHERE and ORDER BY.
        return "SELECT \n"
                + "company_key, \n"
                + "process_key, \n"
                + "state_transition_key, \n"
                + "state1_key, \n"
                + "state2_key, \n"
                + "action, \n"
                + "direction_flag \n"
                + "FROM state_transition \n";
    }

    /**
     * Lists the transitions leaving state1Key in one process. Sorting direction_flag in descending
     * order puts the transition with the highest flag value first.
     */
    @Override
    public List<StateTransition> loadStateTransitions(int companyKey, int processKey, int state1Key) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateStateTransitionSQL());
        _sql.append("    WHERE company_key = :companyKey \n");
        _sql.append("     AND process_key = :processKey \n");
        _sql.append("     AND state1_key = :state1Key \n");
        _sql.append("      ORDER BY direction_flag DESC");

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("processKey", processKey)
                .addValue("state1Key", state1Key);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(StateTransition.class));
    }

    /**
     * Mirrors loadStateTransitions for the other end: it lists the transitions arriving at
     * state2Key, in the same descending direction_flag order.
     */
    @Override
    public List<StateTransition> loadStateTransitionsFromState2(int companyKey, int processKey, int state2Key) {
        StringBuilder sql = new StringBuilder();
        sql.append(generateStateTransitionSQL());
        sql.append("    WHERE company_key = :companyKey \n");
        sql.append("     AND process_key = :processKey \n");
        sql.append("     AND state2_key = :state2Key \n");
        sql.append("      ORDER BY direction_flag DESC");

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("processKey", processKey)
                .addValue("state2Key", state2Key);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql.toString(), params,
                BeanPropertyRowMapper.newInstance(StateTransition.class));
    }

    /**
     * Lists the transition instances leaving one state instance, ordered by target state instance
     * key. There is no company condition; process_instance_key alone narrows the rows.
     */
    @Override
    public List<StateTransitionInstance> loadStateTransitionInstances(int processInstanceKey, int stateInstance1Key) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     company_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     process_instance_key AS processInstanceKey, \n");
        _sql.append("     state_transition_instance_key AS stateTransitionInstanceKey, \n");
        _sql.append("     state_instance1_key AS stateInstance1Key, \n");
        _sql.append("     state_instance2_key AS stateInstance2Key, \n");
        _sql.append("     action, \n");
        _sql.append("     direction_flag \n");
        _sql.append(" FROM state_transition_instance \n");

        _sql.append(" WHERE process_instance_key = :processInstanceKey \n");
        _sql.append("   AND state_instance1_key = :stateInstance1Key \n");

        _sql.append(" ORDER BY state_instance2_key");

        SqlParameterSource params = new MapSqlParameterSource("processInstanceKey", processInstanceKey)
                .addValue("stateInstance1Key", stateInstance1Key);

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(StateTransitionInstance.class));
    }

    /**
     * Loads one transition instance by key within the company, and throws when it is absent.
     */
    @Override
    public StateTransitionInstance loadStateTransitionInstance(int companyKey, int stateTransitionInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     company_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     process_instance_key AS processInstanceKey, \n");
        _sql.append("     state_transition_instance_key AS stateTransitionInstanceKey, \n");
        _sql.append("     state_instance1_key AS stateInstance1Key, \n");
        _sql.append("     state_instance2_key AS stateInstance2Key, \n");
        _sql.append("     action, \n");
        _sql.append("     direction_flag \n");
        _sql.append(" FROM state_transition_instance \n");

        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("   AND state_transition_instance_key = :stateTransitionInstanceKey \n");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("stateTransitionInstanceKey", stateTransitionInstanceKey);

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(StateTransitionInstance.class));
    }

    /**
     * Returns a list because nothing here limits a source/target pair of state instances to one
     * transition instance. Unlike the neighbouring lookups, it does not filter by process
     * instance.
     */
    @Override
    public List<StateTransitionInstance> loadStateTransitionInstance(int companyKey, int stateIns1Key, int stateIns2Key) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     company_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     process_instance_key AS processInstanceKey, \n");
        _sql.append("     state_transition_instance_key AS stateTransitionInstanceKey, \n");
        _sql.append("     state_instance1_key AS stateInstance1Key, \n");
        _sql.append("     state_instance2_key AS stateInstance2Key, \n");
        _sql.append("     action, \n");
        _sql.append("     direction_flag \n");
        _sql.append(" FROM state_transition_instance \n");

        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("   AND state_instance1_key = :stateIns1Key \n");
        _sql.append("   AND state_instance2_key = :stateIns2Key \n");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("stateIns1Key", stateIns1Key)
                .addValue("stateIns2Key", stateIns2Key);

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(StateTransitionInstance.class));
    }

    //select
    @Override
    public List<TaskflowLog> loadTaskflowLogs(int companyKey, int processInstanceKey) {
        // Lists the log entries of one process instance, with the executing user's id, name and
        // email, newest first.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     t.company_key, \n");
        _sql.append("     t.process_instance_key, \n");
        _sql.append("     t.state_instance_key, \n");
        _sql.append("     t.state_transition_instance_key, \n");
        _sql.append("     t.executed_by, \n");
        _sql.append("     t.executed_at, \n");
        _sql.append("     u.user_id AS executedByID, \n");
        _sql.append("     u.user_name AS executedByName, \n");
        _sql.append("     u.email AS executedByEmail \n");
        // tm_user is inner-joined on both company and user key, so a log entry whose executed_by
        // matches no user of that company is left out.
        _sql.append(" FROM taskflow_log t, tm_user u \n");

        _sql.append(" WHERE t.company_key = :companyKey \n");
        _sql.append("   AND t.process_instance_key = :processInstanceKey \n");
        _sql.append("   AND (u.company_key=t.company_key AND u.user_key = t.executed_by) \n");

        _sql.append(" ORDER BY executed_at DESC");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(TaskflowLog.class));
    }

    /**
     * Lists the authorisation conditions defined for one state of one process. There is no ORDER
     * BY, so the order is unspecified.
     */
    @Override
    public List<AuthToCondition> loadAuthToConditions(int companyKey, int processKey, int stateKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     company_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     state_key, \n");
        _sql.append("     cond_obj_key, \n");
        _sql.append("     auth_role, \n");
        _sql.append("     auth_to_org_key, \n");
        _sql.append("     org_role, \n");
        _sql.append("     auth_to_level, \n");
        _sql.append("     preassigned_user_keys \n");
        _sql.append(" FROM auth_to_condition \n");

        _sql.append(" WHERE company_key = :companyKey AND \n");
        _sql.append("   process_key = :processKey AND \n");
        _sql.append("   state_key = :stateKey");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("processKey", processKey)
                        .addValue("stateKey", stateKey),
                BeanPropertyRowMapper.newInstance(AuthToCondition.class));
    }

    /**
     * Lists the per-instance authorisation conditions of one state instance. Rows are matched on
     * process and state instance key only, with no company condition.
     */
    @Override
    //select
    public List<AuthToConditionInstance> loadAuthToConditionInstances(int processInstanceKey, int stateInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     process_instance_key, \n");
        _sql.append("     state_instance_key, \n");
        // Aliasing cond_instance_key to condObjKey gives instance rows the same property name that
        // definition rows take from cond_obj_key. The origin_* columns are read alongside their
        // current counterparts.
        _sql.append("     cond_instance_key AS condObjKey, \n");
        _sql.append("     auth_role, \n");
        _sql.append("     auth_to_org_key, \n");
        _sql.append("     org_role, \n");
        _sql.append("     auth_to_level, \n");
        _sql.append("     origin_auth_role, \n");
        _sql.append("     origin_auth_to_org_key, \n");
        _sql.append("     origin_org_role, \n");
        _sql.append("     origin_auth_to_level, \n");
        _sql.append("     preassigned_user_keys \n");
        _sql.append(" FROM auth_to_condition_instance \n");

        _sql.append(" WHERE process_instance_key = :processInstanceKey AND \n");
        _sql.append("   state_instance_key = :stateInstanceKey");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("processInstanceKey", processInstanceKey)
                        .addValue("stateInstanceKey", stateInstanceKey),
                BeanPropertyRowMapper.newInstance(AuthToConditionInstance.class));
    }

    //insert
    @Override
    public void createStateDef(int companyKey, int processKey, int stateKey, String stateType, String stateName, String display,
            int permission, int due, String emailTo, String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers,
            String orgObjKeysForProjBrowsers, String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers,
            String externalWorkflowFlag, String isFinishedStateFlag, String isRejectedStateFlag, String isMultiDecisionFlag,
            int stateTranKeyForPass, int stateTranKeyForReject, String isConditionalStateFlag, int defaultStateKey,
            boolean enableEmail, boolean enablePushNotification) {

        // Inserts a complete state definition. The two booleans become 'Y' or 'N' for email_flag
        // and push_notification_flag; every other flag is stored exactly as the string passed in.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO state_def(company_key, \n");
        _sql.append("      process_key, \n");
        _sql.append("      state_key, \n");
        _sql.append("      state_type, \n");
        _sql.append("      state_name, \n");
        _sql.append("      display, \n");
        _sql.append("      permission, \n");
        _sql.append("      due, \n");
        _sql.append("      email_to, \n");
        _sql.append("      org_keys_for_pm, \n");
        _sql.append("      org_keys_for_worker, \n");
        _sql.append("      org_keys_for_browser, \n");
        _sql.append("      org_keys_for_org_mgr, \n");
        _sql.append("      org_keys_for_org_member, \n");
        _sql.append("      external_workflow_flag, \n");
        _sql.append("      is_finished_state_flag, \n");
        _sql.append("      is_rejected_state_flag, \n");
        _sql.append("      is_multi_decision_flag, \n");
        _sql.append("      state_tran_key_for_pass, \n");
        _sql.append("      state_tran_key_for_reject, \n");
        _sql.append("      is_conditional_state_flag, \n");
        _sql.append("      default_state_key,\n");
        _sql.append("      email_flag,\n");
        _sql.append("      push_notification_flag\n");
        _sql.append("      ) \n");
        _sql.append(" VALUES( \n");
        _sql.append("      :companyKey, \n");
        _sql.append("      :processKey, \n");
        _sql.append("      :stateKey, \n");
        _sql.append("      :stateType, \n");
        _sql.append("      :stateName, \n");
        _sql.append("      :display, \n");
        _sql.append("      :permission, \n");
        _sql.append("      :due, \n");
        _sql.append("      :emailTo, \n");
        _sql.append("      :orgObjKeysForProjMgrs, \n");
        _sql.append("      :orgObjKeysForProjWorkers, \n");
        _sql.append("      :orgObjKeysForProjBrowsers, \n");
        _sql.append("      :orgObjKeysForOrgSupervisors, \n");
        _sql.append("      :orgObjKeysForOrgMembers, \n");
        _sql.append("      :externalWorkflowFlag, \n");
        _sql.append("      :isFinishedStateFlag, \n");
        _sql.append("      :isRejectedStateFlag, \n");
        _sql.append("      :isMultiDecisionFlag, \n");
        _sql.append("      :stateTranKeyForPass, \n");
        _sql.append("      :stateTranKeyForReject, \n");
        _sql.append("      :isConditionalStateFlag, \n");
        _sql.append("      :defaultStateKey, \n");
        _sql.append("      :emailFlag, \n");
        _sql.append("      :pushNotificationFlag \n");
        _sql.append("      )");

        // The names bound here must match the placeholders above one for one. A placeholder with
        // no bound value makes Spring throw when the statement runs.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processKey", processKey)
                .addValue("stateKey", stateKey)
                .addValue("stateType", stateType)
                .addValue("stateName", stateName)
                .addValue("display", display)
                .addValue("permission", permission)
                .addValue("due", due)
                .addValue("emailTo", emailTo)
                .addValue("orgObjKeysForProjMgrs", orgObjKeysForProjMgrs)
                .addValue("orgObjKeysForProjWorkers", orgObjKeysForProjWorkers)
                .addValue("orgObjKeysForProjBrowsers", orgObjKeysForProjBrowsers)
                .addValue("orgObjKeysForOrgSupervisors", orgObjKeysForOrgSupervisors)
                .addValue("orgObjKeysForOrgMembers", orgObjKeysForOrgMembers)
                .addValue("externalWorkflowFlag", externalWorkflowFlag)
                .addValue("isFinishedStateFlag", isFinishedStateFlag)
                .addValue("isRejectedStateFlag", isRejectedStateFlag)
                .addValue("isMultiDecisionFlag", isMultiDecisionFlag)
                .addValue("stateTranKeyForPass", stateTranKeyForPass)
                .addValue("stateTranKeyForReject", stateTranKeyForReject)
                .addValue("isConditionalStateFlag", isConditionalStateFlag)
                .addValue("defaultStateKey", defaultStateKey)
                .addValue("emailFlag", enableEmail ?
                        "Y" : "N")
                .addValue("pushNotificationFlag", enablePushNotification ?
                        "Y" : "N");

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts a state instance as a copy of a definition's settings plus its instance keys. Unlike
     * createStateDef, the email and push flags arrive as ready-made strings, and the pass/reject
     * targets are transition instance keys rather than definition keys.
     */
    @Override
    public void createStateInstance(int companyKey, int processKey, int processInstanceKey, int stateInstanceKey, int stateKey, String stateType,
                                    String stateInstanceName, String display, int permission, int due, String emailTo, String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers,
                                    String orgObjKeysForProjBrowsers, String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String externalWorkflowFlag,
                                    String isFinishedStateFlag, String isRejectedStateFlag, String isMultiDecisionFlag, int stateTranInstKeyForPass, int stateTranInstKeyForReject,
                                    String isConditionalStateFlag, String emailFlag, String pushNotificationFlag) {

        final StringBuilder _sql = new StringBuilder();
        // electors is not in the column list; updateStateInstanceElectors writes it later. The
        // ballot value is never stored here and comes from taskflow_ballot_view when state
        // instances are read.
        _sql.append(" INSERT INTO state_instance(company_key, \n");
        _sql.append("      process_key, \n");
        _sql.append("      process_instance_key, \n");
        _sql.append("      state_instance_key, \n");
        _sql.append("      state_key, \n");
        _sql.append("      state_type, \n");
        _sql.append("      state_instance_name, \n");
        _sql.append("      display, \n");
        _sql.append("      permission, \n");
        _sql.append("      due, \n");
        _sql.append("      email_to, \n");
        _sql.append("      org_keys_for_pm, \n");
        _sql.append("      org_keys_for_worker, \n");
        _sql.append("      org_keys_for_browser, \n");
        _sql.append("      org_keys_for_org_mgr, \n");
        _sql.append("      org_keys_for_org_member, \n");
        _sql.append("      external_workflow_flag,\n");
        _sql.append("      is_finished_state_flag, \n");
        _sql.append("      is_rejected_state_flag, \n");
        _sql.append("      is_multi_decision_flag, \n");
        _sql.append("      state_tran_inst_key_for_pass, \n");
        _sql.append("      state_tran_inst_key_for_reject, \n");
        _sql.append("      is_conditional_state_flag, \n");
        _sql.append("      email_flag, \n");
        _sql.append("      push_notification_flag \n");
        _sql.append(" ) \n");
        _sql.append(" VALUES( \n");
        _sql.append("      :companyKey, \n");
        _sql.append("      :processKey, \n");
        _sql.append("      :processInstanceKey, \n");
        _sql.append("      :stateInstanceKey, \n");
        _sql.append("      :stateKey, \n");
        _sql.append("      :stateType, \n");
        _sql.append("      :stateInstanceName, \n");
        _sql.append("      :display, \n");
        _sql.append("      :permission, \n");
        _sql.append("      :due, \n");
        _sql.append("      :emailTo, \n");
        _sql.append("      :orgObjKeysForProjMgrs, \n");
        _sql.append("      :orgObjKeysForProjWorkers, \n");
        _sql.append("      :orgObjKeysForProjBrowsers, \n");
        _sql.append("      :orgObjKeysForOrgSupervisors, \n");
        _sql.append("      :orgObjKeysForOrgMembers, \n");
        _sql.append("      :externalWorkflowFlag, \n");
        _sql.append("      :isFinishedStateFlag, \n");
        _sql.append("      :isRejectedStateFlag, \n");
        _sql.append("      :isMultiDecisionFlag, \n");
        _sql.append("      :stateTranInstKeyForPass, \n");
        _sql.append("      :stateTranInstKeyForReject, \n");
        _sql.append("      :isConditionalStateFlag, \n");
        _sql.append("      :emailFlag, \n");
        _sql.append("      :pushNotificationFlag \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processKey", processKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("stateKey", stateKey)
                .addValue("stateType", stateType)
                .addValue("stateInstanceName", stateInstanceName)
                .addValue("display", display)
                .addValue("permission", permission)
                .addValue("due", due)
                .addValue("emailTo", emailTo)
                .addValue("orgObjKeysForProjMgrs", orgObjKeysForProjMgrs)
                .addValue("orgObjKeysForProjWorkers", orgObjKeysForProjWorkers)
                .addValue("orgObjKeysForProjBrowsers", orgObjKeysForProjBrowsers)
                .addValue("orgObjKeysForOrgSupervisors", orgObjKeysForOrgSupervisors)
                .addValue("orgObjKeysForOrgMembers", orgObjKeysForOrgMembers)
                .addValue("externalWorkflowFlag", externalWorkflowFlag)
                .addValue("isFinishedStateFlag", isFinishedStateFlag)
                .addValue("isRejectedStateFlag", isRejectedStateFlag)
                .addValue("isMultiDecisionFlag", isMultiDecisionFlag)
                .addValue("stateTranInstKeyForPass", stateTranInstKeyForPass)
                .addValue("stateTranInstKeyForReject", stateTranInstKeyForReject)
                .addValue("isConditionalStateFlag", isConditionalStateFlag)
                .addValue("emailFlag", emailFlag)
                .addValue("pushNotificationFlag", pushNotificationFlag);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Rewrites every editable column of one state definition. state_type and
     * external_workflow_flag are left as they are; state_type changes only through
     * updateStateDefaultTransition. The booleans become 'Y' or 'N' as in createStateDef.
     */
    @Override
    public void updateStateDef(int companyKey, int processKey, int stateKey, String stateName, String display, int permission, int due, String emailTo,
                               String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers, String orgObjKeysForOrgSupervisors,
                               String orgObjKeysForOrgMembers, String isFinishedStateFlag, String isRejectedStateFlag, String isMultiDecisionFlag, int stateTranKeyForPass,
                               int stateTranKeyForReject, String isConditionalStateFlag, int defaultStateKey, boolean enableEmail, boolean enablePushNotification) {

        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE state_def \n");
        _sql.append("     SET state_name = :stateName, \n");
        _sql.append("     display = :display, \n");
        _sql.append("     permission = :permission, \n");
        _sql.append("     due = :due, \n");
        _sql.append("     email_to = :emailTo, \n");
        _sql.append("     org_keys_for_pm = :orgObjKeysForProjMgrs, \n");
        _sql.append("     org_keys_for_worker = :orgObjKeysForProjWorkers, \n");
        _sql.append("     org_keys_for_browser = :orgObjKeysForProjBrowsers, \n");
        _sql.append("     org_keys_for_org_mgr = :orgObjKeysForOrgSupervisors, \n");
        _sql.append("     org_keys_for_org_member = :orgObjKeysForOrgMembers, \n");
        _sql.append("     is_finished_state_flag = :isFinishedStateFlag, \n");
        _sql.append("     is_rejected_state_flag = :isRejectedStateFlag, \n");
        _sql.append("     is_multi_decision_flag = :isMultiDecisionFlag, \n");
        _sql.append("     state_tran_key_for_pass = :stateTranKeyForPass, \n");
        _sql.append("     state_tran_key_for_reject = :stateTranKeyForReject, \n");
        _sql.append("     is_conditional_state_flag = :isConditionalStateFlag, \n");
        _sql.append("     default_state_key = :defaultStateKey, \n");
        _sql.append("     email_flag = :emailFlag, \n");
        _sql.append("     push_notification_flag = :pushNotificationFlag \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("   AND process_key = :processKey \n");
        _sql.append("   AND state_key = :stateKey");


        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processKey", processKey)
                .addValue("stateKey", stateKey)
                .addValue("stateName", stateName)
                .addValue("display", display)
                .addValue("permission", permission)
                .addValue("due", due)
                .addValue("emailTo", emailTo)
                .addValue("orgObjKeysForProjMgrs", orgObjKeysForProjMgrs)
                .addValue("orgObjKeysForProjWorkers", orgObjKeysForProjWorkers)
                .addValue("orgObjKeysForProjBrowsers", orgObjKeysForProjBrowsers)
                .addValue("orgObjKeysForOrgSupervisors", orgObjKeysForOrgSupervisors)
                .addValue("orgObjKeysForOrgMembers", orgObjKeysForOrgMembers)
                .addValue("isFinishedStateFlag", isFinishedStateFlag)
                .addValue("isRejectedStateFlag", isRejectedStateFlag)
                .addValue("isMultiDecisionFlag", isMultiDecisionFlag)
                .addValue("stateTranKeyForPass", stateTranKeyForPass)
                .addValue("stateTranKeyForReject", stateTranKeyForReject)
                .addValue("isConditionalStateFlag", isConditionalStateFlag)
                .addValue("defaultStateKey", defaultStateKey)
                .addValue("emailFlag", enableEmail ? "Y" : "N")
                .addValue("pushNotificationFlag", enablePushNotification ? "Y" : "N");


        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Sets the electors count of one state instance; the update count is discarded.
     */
    @Override
    public void updateStateInstanceElectors(int companyKey, int stateInstanceKey, int electors) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE state_instance \n");
        _sql.append("     SET electors = :electors \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("   AND state_instance_key = :stateInstanceKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("electors", electors);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Renames one state instance: the same value goes into both display and state_instance_name.
     * Returns the number of rows changed, which is 0 for an unknown key.
     */
    @Override
    public int updateStateInstanceDisplayName(int companyKey, int stateInstanceKey, String stateDisplayName) {
        final StringBuilder sql = new StringBuilder();
        // The fragments are joined without newlines. Each begins with spaces, and the + only
        // attaches the placeholder text, so the single-line statement stays valid.
        sql.append("UPDATE state_instance");
        sql.append("  SET display = " + ":stateDisplayName,");
        sql.append("      state_instance_name = " + ":stateDisplayName");
        sql.append("  WHERE company_key = " + ":companyKey");
        sql.append("        AND state_instance_key = " + ":stateInstanceKey");

        final String query = sql.toString();
        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("stateDisplayName", stateDisplayName);

        return getNamedParameterJdbcTemplate().update(query, params);
    }

    /**
     * Sets the finished and rejected flags of one state instance together, exactly as passed, and
     * returns the number of rows changed.
     */
    @Override
    public int updateStateInstanceFlag(int companyKey, int stateInstanceKey, String isFinished, String isRejected) {
        final StringBuilder sql = new StringBuilder();
        sql.append("UPDATE state_instance");
        sql.append("  SET is_finished_state_flag = " + ":isFinished,");
        sql.append("      is_rejected_state_flag = " + ":isRejected");
        sql.append("  WHERE company_key = " + ":companyKey");
        sql.append("        AND state_instance_key = " + ":stateInstanceKey");

        final String query = sql.toString();
        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("isFinished", isFinished)
                .addValue("isRejected", isRejected);

        return getNamedParameterJdbcTemplate().update(query, params);
    }

    /**
     * Replaces the permission value of one state instance and returns the number of rows changed.
     */
    @Override
    public int updateStateInstancePermission(int companyKey, int stateInstanceKey, int permission) {
        final StringBuilder sql = new StringBuilder();
        sql.append("UPDATE state_instance");
        sql.append("  SET permission = " + ":permission");
        sql.append("  WHERE company_key = " + ":companyKey");
        sql.append("        AND state_instance_key = " + ":stateInstanceKey");

        final String query = sql.toString();
        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("permission", permission);

        return getNamedParameterJdbcTemplate().update(query, params);
    }

    /**
     * Assigns a process to one uda set of a project; both flags are stored exactly as passed.
     */
    @Override
    public void createProjProcess(int companyKey, int projObjKey, int udaSet, int processKey, String sendEmailNotifyFlag, String isDefaultProcessFlag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO proj_process( \n");
        _sql.append("     company_key, \n");
        _sql.append("     proj_obj_key, \n");
        _sql.append("     uda_set, \n");
        _sql.append("     process_key, \n");
        _sql.append("     send_email_notify_flag, \n");
        _sql.append("     is_default_process_flag) \n");
        _sql.append(" VALUES (\n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :projObjKey, \n");
        _sql.append("     :udaSet, \n");
        _sql.append("     :processKey, \n");
        _sql.append("     :sendEmailNotifyFlag, \n");
        _sql.append("     :isDefaultProcessFlag \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("udaSet", udaSet)
                .addValue("processKey", processKey)
                .addValue("sendEmailNotifyFlag", sendEmailNotifyFlag)
                .addValue("isDefaultProcessFlag", isDefaultProcessFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes one assignment matched by project, uda set and process key; the company is not part
     * of the match.
     */
    @Override
    public void deleteProjProcess(int projObjKey, int udaSet, int processKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM proj_process \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("   AND uda_set = :udaSet \n");
        _sql.append("   AND process_key = :processKey");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("udaSet", udaSet)
                .addValue("processKey", processKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Updates five columns of state_def matched on state_key alone, so every row with that state
     * key changes, whatever its company or process.
     */
    @Override
    public void updateStateAttributes(int stateKey, String stateName, String display, String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE state_def \n");
        _sql.append("     SET state_name = :stateName, \n");
        _sql.append("     display = :display, \n");
        _sql.append("     is_finished_state_flag = :isFinishedStateFlag, \n");
        _sql.append("     is_rejected_state_flag = :isRejectedStateFlag, \n");
        _sql.append("     is_conditional_state_flag = :isConditionalStateFlag \n");
        _sql.append(" WHERE state_key = :stateKey");

        SqlParameterSource params = new MapSqlParameterSource("stateKey", stateKey)
                .addValue("stateName", stateName)
                .addValue("display", display)
                .addValue("isFinishedStateFlag", isFinishedStateFlag)
                .addValue("isRejectedStateFlag", isRejectedStateFlag)
                .addValue("isConditionalStateFlag", isConditionalStateFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts one transition definition between two states of a process, under a key the caller
     * chooses.
     */
    @Override
    public void createStateTransition(int companyKey, int processKey, int stateTransitionKey, int state1Key, int state2Key, String action, String directionFlag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO state_transition( \n");
        _sql.append("     company_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     state_transition_key, \n");
        _sql.append("     state1_key, \n");
        _sql.append("     state2_key, \n");
        _sql.append("     action, \n");
        _sql.append("     direction_flag \n");
        _sql.append(" ) \n");
        _sql.append(" VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :processKey, \n");
        _sql.append("     :stateTransitionKey, \n");
        _sql.append("     :state1Key, \n");
        _sql.append("     :state2Key, \n");
        _sql.append("     :action, \n");
        _sql.append("     :directionFlag \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processKey", processKey)
                .addValue("stateTransitionKey", stateTransitionKey)
                .addValue("state1Key", state1Key)
                .addValue("state2Key", state2Key)
                .addValue("action", action)
                .addValue("directionFlag", directionFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts one transition instance between two state instances of a process instance.
     */
    @Override
    public void createStateTransitionInstance(int companyKey, int processKey, int processInstanceKey,
                                              int stateTransitionInstanceKey, int stateInstance1Key,
                                              int stateInstance2Key, String action, String directionFlag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO state_transition_instance( \n");
        _sql.append("     company_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     process_instance_key, \n");
        _sql.append("     state_transition_instance_key, \n");
        _sql.append("     state_instance1_key, \n");
        _sql.append("     state_instance2_key, \n");
        _sql.append("     action, \n");
        _sql.append("     direction_flag \n");
        _sql.append(" ) \n");
        _sql.append(" VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :processKey, \n");
        _sql.append("     :processInstanceKey, \n");
        _sql.append("     :stateTransitionInstanceKey, \n");
        _sql.append("     :stateInstance1Key, \n");
        _sql.append("     :stateInstance2Key, \n");
        _sql.append("     :action, \n");
        _sql.append("     :directionFlag \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processKey", processKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateTransitionInstanceKey", stateTransitionInstanceKey)
                .addValue("stateInstance1Key", stateInstance1Key)
                .addValue("stateInstance2Key", stateInstance2Key)
                .addValue("action", action)
                .addValue("directionFlag", directionFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes transition definitions by company and both endpoint states, in whatever process
     * holds that pair.
     */
    @Override
    public void deleteSpecificStateTransition(int companyKey, int state1Key, int state2Key) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM state_transition \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("   AND state1_key = :state1Key \n");
        _sql.append("   AND state2_key = :state2Key");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("state1Key", state1Key)
                .addValue("state2Key", state2Key);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes only the state_def row. Its transitions, conditions, authorisation conditions and
     * email rules live in other tables and are removed by their own delete methods.
     */
    @Override
    public void deleteStateDef(int companyKey, int processKey, int stateKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM state_def \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("   AND    process_key = :processKey \n");
        _sql.append("   AND state_key = :stateKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("processKey", processKey).addValue("stateKey", stateKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void createTodoOwnerMapping(int companyKey, int todoKey, int todoOwnerKey, String todoOwnerIsUserGroupFlag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO todo_owner_mapping (\n");
        _sql.append("     company_key, \n");
        _sql.append("     todo_key, \n");
        _sql.append("     todo_owner_key, \n");
        _sql.append("     todo_owner_is_user_group_flag, \n");
        _sql.append("     origin_todo_owner_key \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :todoKey, \n");
        _sql.append("     :todoOwnerKey, \n");
        _sql.append("     :todoOwnerIsUserGroupFlag, \n");
        _sql.append("     :todoOwnerKey \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("todoKey", todoKey)
                .addValue("todoOwnerKey", todoOwnerKey)
                .addValue("todoOwnerIsUserGroupFlag", todoOwnerIsUserGroupFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Writes one taskflow log entry. executed_at and reject_flag_for_ballot are not in the column
     * list, so they take whatever the columns default to. loadTaskflowLogs sorts by executed_at,
     * and loadExecutedUserKeysOfStateInstance filters on the flag.
     */
    @Override
    public void createTaskflowLog(int logKey, int companyKey, int processInstanceKey,
                                  int stateInstanceKey, int stateTransitionInstanceKey, int executedBy) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO taskflow_log (\n");
        _sql.append("     log_key, \n");
        _sql.append("     company_key, \n");
        _sql.append("     process_instance_key, \n");
        _sql.append("     state_instance_key, \n");
        _sql.append("     state_transition_instance_key, \n");
        _sql.append("     executed_by \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :logKey, \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :processInstanceKey, \n");
        _sql.append("     :stateInstanceKey, \n");
        _sql.append("     :stateTransitionInstanceKey, \n");
        _sql.append("     :executedBy \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("logKey", logKey)
                .addValue("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("stateTransitionInstanceKey", stateTransitionInstanceKey)
                .addValue("executedBy", executedBy);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes every owner mapping of one to-do within the company.
     */
    @Override
    public void deleteTodoOwnerMapping(int companyKey, int todoKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM todo_owner_mapping \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("   AND todo_key = :todoKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("todoKey", todoKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
  /**
   * Deletes the mappings of one to-do whose original owner is originOwnerKey. It matches the
   * origin column copied at insert time, not the current owner.
   */
  public void deleteTodoOwnerMappingByOwnerKey(int companyKey, int todoKey, int originOwnerKey)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM todo_owner_mapping \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("   AND todo_key = :todoKey \n");
    _sql.append("   AND origin_todo_owner_key = :originOwnerKey");
    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("todoKey", todoKey)
      .addValue("originOwnerKey", originOwnerKey);
    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Stores a display string for an object identified by key and type. getCounterSignDisplay reads
   * it back by joining on obj_key with a fixed obj_type.
   */
  public void createTodoOwner(int companyKey, int objKey, int objType, String todoOwner)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO todo_owner (\n");
    _sql.append("     company_key, \n");
    _sql.append("     obj_key, \n");
    _sql.append("     obj_type, \n");
    _sql.append("     todo_owner \n");
    _sql.append(" ) VALUES ( \n");
    _sql.append("     :companyKey, \n");
    _sql.append("     :objKey, \n");
    _sql.append("     :objType, \n");
    _sql.append("     :todoOwner \n");
    _sql.append(" )");

    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("objKey", Integer.valueOf(objKey))
      .addValue("objType", Integer.valueOf(objType))
      .addValue("todoOwner", todoOwner);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Deletes the to-do owner rows of one object and type within the company.
   */
  public void deleteTodoOwner(int companyKey, int objKey, int objType)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM todo_owner \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("   AND obj_type = :objType \n");
    _sql.append("   AND obj_key = :objKey");
    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("objKey", Integer.valueOf(objKey))
      .addValue("objType", Integer.valueOf(objType));

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Inserts one authorisation condition for a state definition and returns the number of rows
   * inserted.
   */
  public int createAuthToCondition(int companyKey, int processKey, int stateKey, int condObjKey, String authRole, int authToOrgKey, String orgRole, int authToLevel, String preassignedUserKeys)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO auth_to_condition (\n");
    _sql.append("     company_key, \n");
    _sql.append("     process_key, \n");
    _sql.append("     state_key, \n");
    _sql.append("     cond_obj_key, \n");
    _sql.append("     auth_role, \n");
    _sql.append("     auth_to_org_key, \n");
    _sql.append("     org_role, \n");
    _sql.append("     auth_to_level, \n");
    _sql.append("     preassigned_user_keys \n");
    _sql.append(" ) VALUES ( \n");
    _sql.append("     :companyKey, \n");
    _sql.append("     :processKey, \n");
    _sql.append("     :stateKey, \n");
    _sql.append("     :condObjKey, \n");
    _sql.append("     :authRole, \n");
    _sql.append("     :authToOrgKey, \n");
    _sql.append("     :orgRole, \n");
    _sql.append("     :authToLevel, \n");
    _sql.append("     :preassignedUserKeys \n");
    _sql.append(" )");

    SqlParameterSource params = new MapSqlParameterSource()
      .addValue("companyKey", Integer.valueOf(companyKey))
      .addValue("processKey", Integer.valueOf(processKey))
      .addValue("stateKey", Integer.valueOf(stateKey))
      .addValue("condObjKey", Integer.valueOf(condObjKey))
      .addValue("authRole", authRole)
      .addValue("authToOrgKey", Integer.valueOf(authToOrgKey))
      .addValue("orgRole", orgRole)
      .addValue("authToLevel", Integer.valueOf(authToLevel))
      .addValue("preassignedUserKeys", preassignedUserKeys);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Inserts the per-instance copy of an authorisation condition. Both the current values and the
   * origin_* values are written from separate arguments, so they are only equal if the caller
   * passes equal values. Returns the number of rows inserted.
   */
  public int createAuthToConditionInstance(int processInstanceKey, int stateInstanceKey, int condInstanceKey, String authRole, int authToOrgKey, String orgRole, int authToLevel, String preassignedUserKeys, String originAuthRole, int originAuthToOrgKey, String originOrgRole, int originAuthToLevel)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO auth_to_condition_instance (\n");
    _sql.append("     process_instance_key, \n");
    _sql.append("     state_instance_key, \n");
    _sql.append("     cond_instance_key, \n");
    _sql.append("     auth_role, \n");
    _sql.append("     auth_to_org_key, \n");
    _sql.append("     org_role, \n");
    _sql.append("     auth_to_level, \n");
    _sql.append("     origin_auth_role, \n");
    _sql.append("     origin_auth_to_org_key, \n");
    _sql.append("     origin_org_role, \n");
    _sql.append("     origin_auth_to_level, \n");
    _sql.append("     preassigned_user_keys \n");
    _sql.append(" ) VALUES ( \n");
    _sql.append("     :processInstanceKey, \n");
    _sql.append("     :stateInstanceKey, \n");
    _sql.append("     :condInstanceKey, \n");
    _sql.append("     :authRole, \n");
    _sql.append("     :authToOrgKey, \n");
    _sql.append("     :orgRole, \n");
    _sql.append("     :authToLevel, \n");
    _sql.append("     :originAuthRole, \n");
    _sql.append("     :originAuthToOrgKey, \n");
    _sql.append("     :originOrgRole, \n");
    _sql.append("     :originAuthToLevel, \n");
    _sql.append("     :preassignedUserKeys \n");
    _sql.append(" )");

    SqlParameterSource params = new MapSqlParameterSource()
      .addValue("processInstanceKey", Integer.valueOf(processInstanceKey))
      .addValue("stateInstanceKey", Integer.valueOf(stateInstanceKey))
      .addValue("condInstanceKey", Integer.valueOf(condInstanceKey))
      .addValue("authRole", authRole)
      .addValue("authToOrgKey", Integer.valueOf(authToOrgKey))
      .addValue("orgRole", orgRole)
      .addValue("authToLevel", Integer.valueOf(authToLevel))
      .addValue("originAuthRole", originAuthRole)
      .addValue("originAuthToOrgKey", Integer.valueOf(originAuthToOrgKey))
      .addValue("originOrgRole", originOrgRole)
      .addValue("originAuthToLevel", Integer.valueOf(originAuthToLevel))
      .addValue("preassignedUserKeys", preassignedUserKeys);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Deletes every authorisation condition of one state of one process.
   */
  public void deleteAuthToConditions(int companyKey, int processKey, int stateKey)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM auth_to_condition \n");
    _sql.append(" WHERE company_key = :companyKey AND \n");
    _sql.append("   process_key = :processKey AND \n");
    _sql.append("   state_key = :stateKey");
    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("processKey", Integer.valueOf(processKey))
      .addValue("stateKey", Integer.valueOf(stateKey));

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  protected String generateStateTransitionCondSQL()
  {
    // Shared SELECT over state_transition_conditional, written as one string with embedded
    // newlines; callers append WHERE.
    return " SELECT \ncompany_key, \nprocess_key, \nstate_transition_key, \nstate1_key, \nstate2_key, \nis_default_transition_flag, \ntype, \narg1, \nmath_symbol1, \narg2, \nmath_symbol2, \narg3 \nFROM state_transition_conditional \n";
  }

  /**
   * Lists the conditional transitions leaving state1Key, read through
   * StateTransitionCondRowMapper. There is no ORDER BY, so the order is unspecified.
   */
  public List<StateTransitionCond> loadStateTransitionCond(int companyKey, int processKey, int state1Key)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(generateStateTransitionCondSQL());
    _sql.append("    WHERE company_key = :companyKey \n");
    _sql.append("     AND process_key = :processKey \n");
    _sql.append("     AND state1_key = :state1Key \n");
    MapSqlParameterSource params = new MapSqlParameterSource()
      .addValue("companyKey", Integer.valueOf(companyKey))
      .addValue("processKey", Integer.valueOf(processKey))
      .addValue("state1Key", Integer.valueOf(state1Key));

    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), 
      params, 
      new StateTransitionCondRowMapper());
  }

  /**
   * Lists the conditional transitions arriving at state2Key in one process, without ordering.
   */
  public List<StateTransitionCond> loadStateTransitionCondFromState2(int companyKey, int processKey, int state2Key)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(generateStateTransitionCondSQL());
    _sql.append("    WHERE company_key = :companyKey \n");
    _sql.append("     AND process_key = :processKey \n");
    _sql.append("     AND state2_key = :state2Key \n");
    MapSqlParameterSource params = new MapSqlParameterSource()
      .addValue("companyKey", Integer.valueOf(companyKey))
      .addValue("processKey", Integer.valueOf(processKey))
      .addValue("state2Key", Integer.valueOf(state2Key));

    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new StateTransitionCondRowMapper());
  }

  /**
   * Inserts one conditional transition. The arguments are not in column order: mathPM is stored in
   * math_symbol1 and mathSymbol in math_symbol2.
   */
  public void createStateTransitionCond(int companyKey, int processKey, int stateTransitionKey, int state1Key, String type, int mathPM, int mathSymbol, String arg1, String arg2, String arg3, int state2Key, String isDefaultTransitionFlag)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO state_transition_conditional( \n");
    _sql.append("     company_key, \n");
    _sql.append("     process_key, \n");
    _sql.append("     is_default_transition_flag, \n");
    _sql.append("     state_transition_key, \n");
    _sql.append("     state1_key, \n");
    _sql.append("     state2_key, \n");
    _sql.append("     type, \n");
    _sql.append("     arg1, \n");
    _sql.append("     math_symbol1, \n");
    _sql.append("     arg2, \n");
    _sql.append("     math_symbol2, \n");
    _sql.append("     arg3 \n");
    _sql.append(" ) \n");
    _sql.append(" VALUES ( \n");
    _sql.append("     :companyKey, \n");
    _sql.append("     :processKey, \n");
    _sql.append("     :isDefaultTransitionFlag, \n");
    _sql.append("     :stateTransitionKey, \n");
    _sql.append("     :state1Key, \n");
    _sql.append("     :state2Key, \n");
    _sql.append("     :type, \n");
    _sql.append("     :arg1, \n");
    _sql.append("     :mathPM, \n");
    _sql.append("     :arg2, \n");
    _sql.append("     :mathSymbol, \n");
    _sql.append("     :arg3 \n");
    _sql.append(" )");

    // Both math values are ints turned into text with String.valueOf before binding; for example
    // mathPM 2 is stored as the string "2".
    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("processKey", Integer.valueOf(processKey))
      .addValue("isDefaultTransitionFlag", isDefaultTransitionFlag)
      .addValue("stateTransitionKey", Integer.valueOf(stateTransitionKey))
      .addValue("state1Key", Integer.valueOf(state1Key))
      .addValue("state2Key", Integer.valueOf(state2Key))
      .addValue("type", type)
      .addValue("arg1", arg1)
      .addValue("mathPM", String.valueOf(mathPM))
      .addValue("arg2", arg2)
      .addValue("mathSymbol", String.valueOf(mathSymbol))
      .addValue("arg3", arg3);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Deletes conditional transitions by company and both endpoint states, across processes.
   */
  public void deleteSpecificStateTransitionCond(int companyKey, int state1Key, int state2Key)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM state_transition_conditional \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("   AND state1_key = :state1Key \n");
    _sql.append("   AND state2_key = :state2Key");
    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("state1Key", Integer.valueOf(state1Key))
      .addValue("state2Key", Integer.valueOf(state2Key));

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Changes the type and default state of one state definition, two columns that updateStateDef
   * leaves untouched.
   */
  public void updateStateDefaultTransition(int companyKey, int processKey, int stateKey, String stateType, int defaultStateKey)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" UPDATE state_def \n");
    _sql.append("     SET state_type = :stateType, \n");
    _sql.append("         default_state_key = :defaultStateKey \n");
    _sql.append(" WHERE company_key = :companyKey");
    // Unquoted SQL identifiers are not case-sensitive, so process_Key refers to the process_key
    // column. The fragments have no newlines but each begins with spaces.
    _sql.append("  AND process_Key = :processKey");
    _sql.append("  AND state_key = :stateKey");
    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("processKey", Integer.valueOf(processKey))
      .addValue("stateKey", Integer.valueOf(stateKey))
      .addValue("stateType", stateType)
      .addValue("defaultStateKey", Integer.valueOf(defaultStateKey));

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Inserts one state condition definition; all eleven values are integers from the caller, its
   * own key included.
   */
  public void createStateCondDef(int companyKey, int stateCondDefKey, int parentObjKey, int processKey, int stateKey, int arg1Key, int arg2Key, int arg1Category, int arg2Category, int sdaSet, int udaSet)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO state_cond_def ( \n");
    _sql.append("     company_key, \n");
    _sql.append("     state_cond_def_key, \n");
    _sql.append("     parent_obj_key, \n");
    _sql.append("     process_key, \n");
    _sql.append("     state_key, \n");
    _sql.append("     arg1_key, \n");
    _sql.append("     arg2_key, \n");
    _sql.append("     arg1_category, \n");
    _sql.append("     arg2_category, \n");
    _sql.append("     sda_set, \n");
    _sql.append("     uda_set \n");
    _sql.append(" )    ");
    _sql.append(" VALUES (");
    _sql.append("     :companyKey, \n");
    _sql.append("     :stateCondDefKey, \n");
    _sql.append("     :parentObjKey, \n");
    _sql.append("     :processKey, \n");
    _sql.append("     :stateKey, \n");
    _sql.append("     :arg1Key, \n");
    _sql.append("     :arg2Key, \n");
    _sql.append("     :arg1Category, \n");
    _sql.append("     :arg2Category, \n");
    _sql.append("     :sdaSet, \n");
    _sql.append("     :udaSet \n");
    _sql.append(" )    ");

    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("stateCondDefKey", Integer.valueOf(stateCondDefKey))
      .addValue("parentObjKey", Integer.valueOf(parentObjKey))
      .addValue("processKey", Integer.valueOf(processKey))
      .addValue("stateKey", Integer.valueOf(stateKey))
      .addValue("arg1Key", Integer.valueOf(arg1Key))
      .addValue("arg2Key", Integer.valueOf(arg2Key))
      .addValue("arg1Category", Integer.valueOf(arg1Category))
      .addValue("arg2Category", Integer.valueOf(arg2Category))
      .addValue("sdaSet", Integer.valueOf(sdaSet))
      .addValue("udaSet", Integer.valueOf(udaSet));

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Deletes the condition definitions of a state key within the company, whatever their parent
   * object or process.
   */
  public void deleteStateCondDef(int companyKey, int stateKey)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM state_cond_def \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("   AND state_key = :stateKey \n");
    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("stateKey", Integer.valueOf(stateKey));

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Loads the single condition definition of one state under one parent and process.
   * queryForObject throws EmptyResultDataAccessException when none exists, and
   * IncorrectResultSizeDataAccessException when several match.
   */
  public StateCondDef loadProjProcessStateTranCondSetting(int companyKey, int parentObjKey, int processKey, int stateKey)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append("   \n");
    _sql.append(" SELECT state_cond_def_key, \n");
    _sql.append("        company_key, \n");
    _sql.append("        parent_obj_key, \n");
    _sql.append("        process_key, \n");
    _sql.append("        state_key, \n");
    _sql.append("        arg1_key, \n");
    _sql.append("        arg2_key, \n");
    _sql.append("        arg1_category, \n");
    _sql.append("        arg2_category, \n");
    _sql.append("        sda_set, \n");
    _sql.append("        uda_set \n");
    _sql.append(" FROM   state_cond_def \n");
    _sql.append(" WHERE  company_key = :companyKey \n");
    _sql.append("   AND  parent_obj_key = :parentObjKey \n");
    _sql.append("   AND  process_key = :processKey \n");
    _sql.append("   AND  state_key = :stateKey");

    return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("parentObjKey", Integer.valueOf(parentObjKey))
      .addValue("processKey", Integer.valueOf(processKey))
      .addValue("stateKey", Integer.valueOf(stateKey)), new StateCondDefRowMapper());
  }

  /**
   * Lists every condition definition of one process under one parent, without ordering.
   */
  public List<StateCondDef> loadAllProjProcessStateTranCondSetting(int companyKey, int parentObjKey, int processKey)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT state_cond_def_key, \n");
    _sql.append("        company_key, \n");
    _sql.append("        parent_obj_key, \n");
    _sql.append("        process_key, \n");
    _sql.append("        state_key, \n");
    _sql.append("        arg1_key, \n");
    _sql.append("        arg2_key, \n");
    _sql.append("        arg1_category, \n");
    _sql.append("        arg2_category, \n");
    _sql.append("        sda_set, \n");
    _sql.append("        uda_set \n");
    _sql.append(" FROM   state_cond_def \n");
    _sql.append(" WHERE  company_key = :companyKey \n");
    _sql.append("   AND  parent_obj_key = :parentObjKey \n");
    _sql.append("   AND  process_key = :processKey \n");

    return getNamedParameterJdbcTemplate().query(_sql.toString(), 
      new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("parentObjKey", Integer.valueOf(parentObjKey))
      .addValue("processKey", Integer.valueOf(processKey)), 
      new StateCondDefRowMapper());
  }

  /**
   * Returns one row per taskflow log entry for every process instance of an object, highest
   * process instance key first. Rows within one instance have no defined order.
   */
  public List<TaskflowBase> loadTaskflowBase(int companyKey, int objKey)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT pi.company_key, \n");
    _sql.append("        pi.process_instance_key, \n");
    _sql.append("        tl.state_instance_key, \n");
    _sql.append("        sti.state_instance2_key, \n");
    _sql.append("        p.category_key, \n");
    _sql.append("        p.process_name, \n");
    // si.display and si2.display, like the two pairs of flags, are selected without aliases and so
    // share column names. loadLatestExecutedProcessStatesByObjKeys selects the same data with
    // distinct aliases.
    _sql.append("        si.display, \n");
    _sql.append("        si2.display, \n");
    _sql.append("        tl.executed_at, \n");
    _sql.append("        tl.executed_by, \n");
    _sql.append("        si.is_finished_state_flag, \n");
    _sql.append("        si.is_rejected_state_flag, \n");
    _sql.append("        si2.is_finished_state_flag, \n");
    _sql.append("        si2.is_rejected_state_flag \n");
    _sql.append(" FROM process_instance pi \n");
    _sql.append(" INNER JOIN taskflow_log tl ON pi.process_instance_key = tl.process_instance_key \n");
    _sql.append(" INNER JOIN process p ON p.process_key = pi.process_key \n");
    // si2 is the state instance the log entry was written at, while sti and si follow the logged
    // transition to its target state instance. The LEFT JOINs keep the log row when either is
    // missing and leave those columns null.
    _sql.append(" LEFT JOIN state_instance si2 ON tl.state_instance_key = si2.state_instance_key \n");
    _sql.append(" LEFT JOIN state_transition_instance sti ON tl.state_transition_instance_key = sti.state_transition_instance_key \n");
    _sql.append(" LEFT JOIN state_instance si ON si.state_instance_key = sti.state_instance2_key \n");
    _sql.append(" WHERE pi.company_key = :companyKey AND \n");
    _sql.append("       obj_key = :objKey \n");
    _sql.append(" ORDER BY pi.process_instance_key DESC \n");

    return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("objKey", Integer.valueOf(objKey)), new TaskflowBaseRowMapper());
  }

  /**
   * Deletes the condition definitions of one parent and uda set that use refNo as either argument
   * key; issueTypeKey is matched against parent_obj_key.
   */
  public void deleteIssueStateCondDef(int companyKey, int issueTypeKey, int udaSet, int refNo) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM state_cond_def \n");
    _sql.append(" WHERE company_key = :companyKey AND \n");
    _sql.append("   parent_obj_key = :issueTypeKey AND \n");
    _sql.append("   uda_set = :udaSet AND \n");
    // :refNo appears twice but is bound once, so both get the same value. The parentheses keep the
    // OR from overriding the ANDs before it.
    _sql.append("   (arg1_key = :refNo OR \n");
    _sql.append("   arg2_key = :refNo) \n");
    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("issueTypeKey", Integer.valueOf(issueTypeKey))
      .addValue("udaSet", Integer.valueOf(udaSet))
      .addValue("refNo", Integer.valueOf(refNo));
    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Runs the same delete as deleteIssueStateCondDef, with the parent given as a project key.
   */
  public void deleteStateCondDefByUdaSet(int companyKey, int projObjKey, int udaSet, int refNo) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM state_cond_def \n");
    _sql.append(" WHERE company_key = :companyKey AND \n");
    _sql.append("   parent_obj_key = :projObjKey AND \n");
    _sql.append("   uda_set = :udaSet AND \n");
    _sql.append("   (arg1_key = :refNo OR \n");
    _sql.append("   arg2_key = :refNo) \n");
    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("projObjKey", Integer.valueOf(projObjKey))
      .addValue("udaSet", Integer.valueOf(udaSet))
      .addValue("refNo", Integer.valueOf(refNo));
    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

	/**
	 * Deletes the condition definitions of one sda set that use refNo as either argument key,
	 * across all parents and processes of the company.
	 */
	@Override
	public void deleteStateCondDefBySdaSet(int companyKey, int sdaSet, int refNo) {
	    StringBuilder _sql = new StringBuilder();
	    _sql.append(" DELETE FROM state_cond_def \n");
	    _sql.append(" WHERE company_key = :companyKey AND \n");
	    _sql.append("   sda_set = :sdaSet AND \n");
	    _sql.append("   (arg1_key = :refNo OR \n");
	    _sql.append("   arg2_key = :refNo) \n");

	    SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
	    		.addValue("sdaSet", sdaSet)
	    		.addValue("refNo", refNo);
	    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
	
	/**
	 * Inserts a per-instance copy of a conditional transition, together with the argument keys and
	 * categories of its condition definition, keyed by the transition instance.
	 */
	@Override
	public void createStateTransitionCondInstance(int stateTransitionInsKey,
			int companyKey, int parentObjKey, int processKey, int processInstanceKey, int stateInstance1Key, int stateInstance2Key, String isDefaultTransitionFlag, String type, 
			String arg1, String mathSymbol1, String arg2, String mathSymbol2, String arg3, 
			int arg1Key, int arg2Key, int arg1Category, int arg2Category, int sdaSet, int udaSet) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO state_trans_cond_instance ( \n");
        _sql.append("     state_transition_instance_key, \n");
        _sql.append("     company_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     process_instance_key, \n");
        _sql.append("     state_instance1_key, \n");
        _sql.append("     state_instance2_key, \n");
        _sql.append("     is_default_transition_flag, \n");
        _sql.append("     type, \n");
        _sql.append("     arg1, \n");
        _sql.append("     math_symbol1, \n");
        _sql.append("     arg2, \n");
        _sql.append("     math_symbol2, \n");
        _sql.append("     arg3, \n");
        _sql.append("     arg1_key, \n");
        _sql.append("     arg2_key, \n");
        _sql.append("     arg1_category, \n");
        _sql.append("     arg2_category, \n");
        _sql.append("     sda_set, \n");
        _sql.append("     uda_set \n");
        _sql.append(" )    " );
        _sql.append(" VALUES (");
        _sql.append("     :stateTransitionInsKey, \n");
        _sql.append("     :companyKey, \n");
        // No newline follows this placeholder; the next fragment begins with spaces.
        _sql.append("     :parentObjKey,");
        _sql.append("     :processKey, \n");
        _sql.append("     :processInstanceKey, \n");
        _sql.append("     :stateInstance1Key, \n");
        _sql.append("     :stateInstance2Key, \n");
        _sql.append("     :isDefaultTransitionFlag, \n");
        _sql.append("     :type, \n");
        _sql.append("     :arg1, \n");
        _sql.append("     :mathSymbol1, \n");
        _sql.append("     :arg2, \n");
        _sql.append("     :mathSymbol2, \n");
        _sql.append("     :arg3, \n");
        _sql.append("     :arg1Key, \n");
        _sql.append("     :arg2Key, \n");
        _sql.append("     :arg1Category, \n");
        _sql.append("     :arg2Category, \n");
        _sql.append("     :sdaSet, \n");
        _sql.append("     :udaSet \n");
        _sql.append(" )    " );
        
        SqlParameterSource params = new MapSqlParameterSource("stateTransitionInsKey", stateTransitionInsKey)
        		.addValue("companyKey", companyKey)
        		.addValue("parentObjKey", parentObjKey)
        		.addValue("processKey", processKey)
        		.addValue("processInstanceKey", processInstanceKey)
        		.addValue("stateInstance1Key", stateInstance1Key)
        		.addValue("stateInstance2Key", stateInstance2Key)
        		.addValue("isDefaultTransitionFlag", isDefaultTransitionFlag)
        		.addValue("type", type)
        		.addValue("arg1", arg1)
        		.addValue("mathSymbol1", mathSymbol1)
        		.addValue("arg2", arg2)
        		.addValue("mathSymbol2", mathSymbol2)
        		.addValue("arg3", arg3)
        		.addValue("arg1Key", arg1Key)
        		.addValue("arg2Key", arg2Key)
        		.addValue("arg1Category", arg1Category)
        		.addValue("arg2Category", arg2Category)
        		.addValue("sdaSet", sdaSet)
        		.addValue("udaSet", udaSet);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Lists the conditional-transition instances leaving one state instance: stateInstanceKey is
	 * matched against state_instance1_key, the source side.
	 */
	@Override
	public List<StateTransitionCondInstance> loadStateTransitionCondInstance(int companyKey,int processInstanceKey,int stateInstanceKey)
	{ 
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT state_transition_instance_key, \n");
        _sql.append("        company_key, \n");
        _sql.append("        parent_obj_key, \n");
        _sql.append("        process_key, \n");
        _sql.append("        process_instance_key, \n");
        _sql.append("        state_instance1_key, \n");
        _sql.append("        state_instance2_key, \n");
        _sql.append("        is_default_transition_flag, \n");
        _sql.append("        type, \n");
        _sql.append("        arg1, \n");
        _sql.append("        math_symbol1, \n");
        _sql.append("        arg2, \n");
        _sql.append("        math_symbol2, \n");
        _sql.append("        arg3, \n");
        _sql.append("        arg1_key, \n");
        _sql.append("        arg2_key, \n");
        _sql.append("        arg1_category, \n");
        _sql.append("        arg2_category, \n");
        _sql.append("        sda_set, \n");
        _sql.append("        uda_set \n");
        _sql.append(" FROM state_trans_cond_instance \n");
        _sql.append(" WHERE company_key = :companyKey AND \n");
        _sql.append("       process_instance_key = :processInstanceKey AND \n");
        _sql.append("       state_instance1_key = :stateInstanceKey \n");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), 
        		new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("processInstanceKey", processInstanceKey)
        		.addValue("stateInstanceKey", stateInstanceKey), 
        		new StateTransitionCondInstanceRowMapper());
	}
	
	/**
     * Delete process instance only!!!
     */
    @Override
    public int deleteProcessInstance(int companyKey, int processInstanceKey) {
        // Returns the number of rows deleted, which is 0 when the key is unknown.
        String sql = "DELETE FROM process_instance WHERE process_instance_key = :processInstanceKey AND company_key = :companyKey";
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);
        return getNamedParameterJdbcTemplate().update(sql, params);
    }
    
    /**
     * Returns the number of state instances deleted, not the number of signature records updated.
     */
    @Override
    public int deleteStateInstances(int companyKey, int processInstanceKey) {
    	// Copy the state instance names into the signature records before the rows are deleted
    	updateStateInstanceNameOfSignatureRecord(companyKey, processInstanceKey);

        // The delete runs after the copy because the copy's subquery reads state_instance;
        // deleting first would leave empty names with nothing to fill them from.
        String sql = "DELETE FROM state_instance WHERE process_instance_key = :processInstanceKey AND company_key = :companyKey";
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);
        return getNamedParameterJdbcTemplate().update(sql, params);
    }

    @Override
    public int deleteStateTransitionInstances(int companyKey, int processInstanceKey) {
    	// Copy the transition actions into the signature records before the rows are deleted
      	updateStateTransitionInstanceNameOfSignatureRecord(companyKey, processInstanceKey);
    	
        // Uses the same order as deleteStateInstances: names are copied first because the subquery
        // reads state_transition_instance.
        String sql = "DELETE FROM state_transition_instance WHERE process_instance_key = :processInstanceKey AND company_key = :companyKey";
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);
        return getNamedParameterJdbcTemplate().update(sql, params);
    }
    
    /**
     * For each signature record of the process instance, a non-empty state_instance_name is kept,
     * and an empty or null one is filled from the matching state instance. If no state instance
     * matches, the scalar subquery yields NULL and the name stays null.
     */
    protected void updateStateInstanceNameOfSignatureRecord(int companyKey, int processInstanceKey) {
        StringBuilder _sql = new StringBuilder();
            _sql.append("UPDATE signature_record s \n");
            _sql.append("SET state_instance_name = \n");
            _sql.append("   CASE \n");
            _sql.append("       WHEN s.state_instance_name = '' OR s.state_instance_name IS NULL THEN \n");
            _sql.append("           (SELECT si.state_instance_name \n");
            _sql.append("           FROM state_instance si \n");
            _sql.append("           WHERE s.company_key = si.company_key \n");
            _sql.append("           AND s.process_instance_key = si.process_instance_key \n");
            _sql.append("           AND s.state_instance_key = si.state_instance_key) \n");
            _sql.append("       ELSE \n");
            _sql.append("           s.state_instance_name \n");
            _sql.append("   END \n");
            // The 0 is appended as a literal, so signature records whose state_instance_key is 0
            // are never filled.
            _sql.append("WHERE s.state_instance_key <> ").append(0).append(" \n");
            _sql.append("AND s.company_key = :companyKey \n");
            _sql.append("AND s.process_instance_key = :processInstanceKey");

            MapSqlParameterSource parameters = new MapSqlParameterSource();
            parameters.addValue("companyKey", companyKey);
            parameters.addValue("processInstanceKey", processInstanceKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), parameters);
    }
    
    /**
     * Fills empty or null transition names on the process instance's signature records with the
     * action of the matching transition instance, and keeps names already set.
     */
    protected void updateStateTransitionInstanceNameOfSignatureRecord(int companyKey, int processInstanceKey) {
    	// Special transition instance keys that have no row in state_transition_instance
    	List<Integer> stateTransitionInstanceKeyConstants = List.of(
    			0, 1, 
    			-777, -7771, -771);
    	
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE signature_record s \n");
        _sql.append("SET state_transition_instance_name = \n");
        _sql.append("   CASE \n");
        _sql.append("       WHEN s.state_transition_instance_name = '' OR s.state_transition_instance_name IS NULL THEN \n");
        _sql.append("           (SELECT sti.action \n");
        _sql.append("           FROM state_transition_instance sti \n");
        _sql.append("           WHERE s.company_key = sti.company_key \n");
        _sql.append("           AND s.process_instance_key = sti.process_instance_key \n");
        _sql.append("           AND s.state_transition_instance_key = sti.state_transition_instance_key) \n");
        _sql.append("       ELSE \n");
        _sql.append("           s.state_transition_instance_name \n");
        _sql.append("   END \n");
        // The listed keys are inlined as text: the stream produces "0,1,-777,-7771,-771", giving
        // NOT IN (0,1,-777,-7771,-771). They come from the fixed list above, not from arguments.
        _sql.append("WHERE s.state_transition_instance_key NOT IN (").append(stateTransitionInstanceKeyConstants.stream().map(String::valueOf).collect(Collectors.joining(","))).append(") \n");
        _sql.append("AND s.company_key = :companyKey \n");
        _sql.append("AND s.process_instance_key = :processInstanceKey");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("companyKey", companyKey);
        parameters.addValue("processInstanceKey", processInstanceKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), parameters);
    }

    /**
     * Deletes all condition instances of one process instance and returns how many were deleted.
     */
    @Override
    public int deleteStateTransitionConditionInstances(int companyKey, int processInstanceKey) {
        String sql = "DELETE FROM state_trans_cond_instance WHERE process_instance_key = :processInstanceKey AND company_key = :companyKey";
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);
        return getNamedParameterJdbcTemplate().update(sql, params);
    }

    /**
     * Returns the first row for the object, or empty when there is none. There is no ORDER BY, so
     * with several rows the database decides which comes first.
     */
    @Override
	public Optional<CanRevokeProcess> loadCanRevokeProcess(int objKey) {
		String sql = "SELECT * FROM can_revoke_process WHERE obj_key = :objKey";
		SqlParameterSource params = new MapSqlParameterSource("objKey", objKey);
		List<CanRevokeProcess> canRevokeProcesses = getNamedParameterJdbcTemplate().query(sql, params, new CanRevokeProcessRowMapper());
		if ( canRevokeProcesses.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(canRevokeProcesses.get(0));
    }
    
	@Override
	public Optional<CanRevokeProcess> loadCanRevokeIssueSubstitutionProcess(int processInstanceKey, int stateInstanceKey) {
		// Non-positive keys return empty without querying the database.
		if (processInstanceKey <= 0 || stateInstanceKey <= 0) {
			return Optional.empty();
		}
		// The join condition carries all the filters: the issue must belong to the given process
		// instance and workflow state instance, and its issue_obj_key must have a revoke row.
		String sql = "SELECT crp.* FROM can_revoke_process crp\n"
				+ "INNER JOIN issue i ON (i.process_instance_key = :processInstanceKey AND\n"
				+ "i.workflow_state_instance_key = :stateInstanceKey AND\n"
				+ "i.issue_obj_key = crp.obj_key)\n";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("processInstanceKey", processInstanceKey)
				.addValue("stateInstanceKey", stateInstanceKey);
		// findAny picks one matching row; when several match, which one is unspecified.
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
					.query(sql, params, new CanRevokeProcessRowMapper()).stream().findAny();
	}

	/**
	 * Inserts one revoke row, storing the boolean as 'Y' or 'N'. Returns the number of rows
	 * inserted.
	 */
	@Override
    public int insertCanRevokeProcess(int objKey, int processStarterKey, boolean canRevoke) {
    	String sql = "INSERT INTO can_revoke_process(obj_key, process_starter_key, can_revoke) VALUES(:objKey, :processStarterKey, :canRevoke)";
    	SqlParameterSource params = new MapSqlParameterSource("objKey", objKey)
    							.addValue("processStarterKey", processStarterKey)
    							.addValue("canRevoke", canRevoke ? "Y" : "N");
    	return getNamedParameterJdbcTemplate().update(sql, params);
    }
    
    /**
     * Updates the starter and flag of the object's revoke rows. Returns 0 when the object has
     * none; no row is inserted in that case.
     */
    @Override
    public int updateCanRevokeProcess(int objKey, int processStarterKey, boolean canRevoke) {
		String sql = "UPDATE can_revoke_process SET process_starter_key = :processStarterKey, can_revoke = :canRevoke WHERE obj_key = :objKey";
		SqlParameterSource params = new MapSqlParameterSource("objKey", objKey)
										.addValue("processStarterKey", processStarterKey)
										.addValue("canRevoke", canRevoke ? "Y" : "N");
		return getNamedParameterJdbcTemplate().update(sql, params);
    }
    
    /**
     * Keeps a running counter per process instance, state instance and transition instance.
     * Example: the first call for a triple finds no row, so the UPDATE returns 0 and a row with
     * total 1 is inserted; a second call raises it to 2. last_user_key always holds the user of
     * the latest call.
     */
    @Override
    public void updateMultiFilledStateTotalOriginTodo(int companyKey, int processInstanceKey, int stateInstanceKey,
            int stateTransitionInstanceKey, int userKey) {
		// One row per state instance and transition; each call counts one more origin to-do.
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("processInstanceKey", processInstanceKey).addValue("stateInstanceKey", stateInstanceKey)
				.addValue("stateTransitionInstanceKey", stateTransitionInstanceKey).addValue("userKey", userKey);
		// Calls for one process instance wait here for each other's transaction to end, so two calls
		// before any row exists do not both insert.
		getNamedParameterJdbcTemplate().queryForList("SELECT pg_advisory_xact_lock(:processInstanceKey)", params);
		// The advisory lock only covers this UPDATE and the INSERT when the caller runs the method
		// inside one transaction. Outside a transaction, the SELECT's own transaction ends at once
		// and releases the lock.
		int n = getNamedParameterJdbcTemplate().update("UPDATE multi_filled_state_total_origin_todo"
				+ " SET total_origin_todo = total_origin_todo + 1, last_user_key = :userKey"
				+ " WHERE process_instance_key = :processInstanceKey AND state_instance_key = :stateInstanceKey"
				+ " AND state_transition_instance_key = :stateTransitionInstanceKey", params);
		// A row is inserted, with total 1, only when the UPDATE changed nothing. companyKey is
		// used only here, since the UPDATE matches without it.
		if (n == 0)
			getNamedParameterJdbcTemplate().update("INSERT INTO multi_filled_state_total_origin_todo(company_key,"
					+ " process_instance_key, state_instance_key, state_transition_instance_key, total_origin_todo,"
					+ " last_user_key) VALUES(:companyKey, :processInstanceKey, :stateInstanceKey,"
					+ " :stateTransitionInstanceKey, 1, :userKey)", params);
    }

    /**
     * Removes the counters for every transition instance of one state instance and returns how
     * many were removed.
     */
    @Override
    public int deleteMultiFilledStateTotalOriginTodo(int processInstanceKey, int stateInstanceKey) {
		SqlParameterSource params = new MapSqlParameterSource("processInstanceKey", processInstanceKey)
				.addValue("stateInstanceKey", stateInstanceKey);
		return getNamedParameterJdbcTemplate().update("DELETE FROM multi_filled_state_total_origin_todo"
				+ " WHERE process_instance_key = :processInstanceKey AND state_instance_key = :stateInstanceKey", params);
    }

    /**
     * Deletes every revoke row of the object and returns the count.
     */
    @Override
    public int deleteCanRevokeProcessByObjKey(int objKey) {
		String sql = "DELETE FROM can_revoke_process WHERE obj_key = :objKey";
		SqlParameterSource params = new MapSqlParameterSource("objKey", objKey);
		return getNamedParameterJdbcTemplate().update(sql, params);
    }

    /**
     * Public SELECT shared by the email rule setting loaders. The LEFT JOIN on state_key alone
     * keeps a setting whose state definition is missing, with state_name and display null.
     */
    public String generateStateEmailRuleSettingSQL() {
    	return "SELECT se.rule_obj_key, se.state_key, se.rule_name, se.before_or_after,\n"
    			+ "  se.email_time_diff, se.repeat_every_n_day, se.subject, se.email_to, se.extra_email_to,\n"
    			+ "  s.state_name, s.display,\n"
    			+ "  se.email_flag, se.push_notification_flag, se.push_notification_keys, se.push_notification_names\n"
    			+ "  FROM state_email_rule_setting se\n"
    			+ "  LEFT JOIN state_def s ON se.state_key = s.state_key\n";
    }
    
	/**
	 * Returns the first matching setting; no row gives Optional.empty rather than an exception.
	 */
	@Override
	public Optional<StateEmailRuleSetting> loadStateEmailRuleSettingByRuleObjKey(int ruleObjKey) {
		String sql = generateStateEmailRuleSettingSQL() + "  WHERE se.rule_obj_key = :ruleObjKey";
		SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.query(sql, params, BeanPropertyRowMapper.newInstance(StateEmailRuleSetting.class)).stream().findFirst();
	}
	
	/**
	 * Lists every email rule setting attached to one state key, or an empty list.
	 */
	@Override
	public List<StateEmailRuleSetting> loadStateEmailRuleSettingsByStateKey(int stateKey) {
		String sql = generateStateEmailRuleSettingSQL() + "  WHERE se.state_key = :stateKey";
		SqlParameterSource params = new MapSqlParameterSource("stateKey", stateKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.query(sql, params, BeanPropertyRowMapper.newInstance(StateEmailRuleSetting.class));
	}
	
	/**
	 * Inserts a setting under the rule_obj_key the caller put on the bean; the values come from
	 * the same builder the update uses.
	 */
	@Override
	public int createStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting) {
		String sql = "INSERT INTO state_email_rule_setting(\n"
				+ "  rule_obj_key, state_key, rule_name, before_or_after, email_time_diff,\n"
				+ "  repeat_every_n_day, subject, email_to, extra_email_to,\n"
				+ "  email_flag, push_notification_flag, push_notification_keys, push_notification_names) VALUES(\n"
				+ "  :ruleObjKey, :stateKey, :ruleName, :beforeOrAfter, :emailTimeDiff,\n"
				+ "  :repeatEveryNDay, :subject, :emailTo, :extraEmailTo,\n"
				+ "  :emailFlag, :pushNotificationFlag, :pushNotificationKeys, :pushNotificationNames\n"
				+ ")";
		SqlParameterSource params = getStateEmailRuleSettingParams(stateEmailRuleSetting);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
	}
	
	/**
	 * Overwrites every column of the setting, state_key included, so a rule can be moved to
	 * another state. Returns 0 when the rule key is unknown.
	 */
	@Override
	public int updateStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting) {
		String sql = "UPDATE state_email_rule_setting\n"
				+ "  SET state_key = :stateKey,\n"
				+ "      rule_name = :ruleName,\n"
				+ "      before_or_after = :beforeOrAfter,\n"
				+ "      email_time_diff = :emailTimeDiff,\n"
				+ "      repeat_every_n_day = :repeatEveryNDay,\n"
				+ "      subject = :subject,\n"
				+ "      email_to = :emailTo,\n"
				+ "      extra_email_to = :extraEmailTo,\n"
				+ "      email_flag = :emailFlag,\n"
				+ "      push_notification_flag = :pushNotificationFlag,\n"
				+ "      push_notification_keys = :pushNotificationKeys,\n"
				+ "      push_notification_names = :pushNotificationNames\n"
				+ "  WHERE rule_obj_key = :ruleObjKey";
		SqlParameterSource params = getStateEmailRuleSettingParams(stateEmailRuleSetting);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
	}
	
	/**
	 * Deletes one setting by key and returns the count.
	 */
	@Override
	public int deleteStateEmailRuleSettingByRuleObjKey(int ruleObjKey) {
		String sql = "DELETE FROM state_email_rule_setting WHERE rule_obj_key = :ruleObjKey";
		SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);
		return getNamedParameterJdbcTemplate().update(sql, params);
	}
	
	/**
	 * Deletes every setting of one state key and returns the count.
	 */
	@Override
	public int deleteStateEmailRuleSettingByStateKey(int stateKey) {
		String sql = "DELETE FROM state_email_rule_setting WHERE state_key = :stateKey";
		SqlParameterSource params = new MapSqlParameterSource("stateKey", stateKey);
		return getNamedParameterJdbcTemplate().update(sql, params);
	}
	
	/**
	 * Reads all thirteen properties into named parameters. Every placeholder in both the insert
	 * and the update gets its value here, so a new column has to be added to this builder as well.
	 */
	private SqlParameterSource getStateEmailRuleSettingParams(StateEmailRuleSetting setting) {
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("ruleObjKey", setting.getRuleObjKey())
				.addValue("stateKey", setting.getStateKey())
				.addValue("ruleName", setting.getRuleName())
				.addValue("beforeOrAfter", setting.getBeforeOrAfter())
				.addValue("emailTimeDiff", setting.getEmailTimeDiff())
				.addValue("repeatEveryNDay", setting.getRepeatEveryNDay())
				.addValue("subject", setting.getSubject())
				.addValue("emailTo", setting.getEmailTo())
				.addValue("extraEmailTo", setting.getExtraEmailTo())
				.addValue("emailFlag", setting.getEmailFlag())
				.addValue("pushNotificationFlag", setting.getPushNotificationFlag())
				.addValue("pushNotificationKeys", setting.getPushNotificationKeys())
				.addValue("pushNotificationNames", setting.getPushNotificationNames());
		return params;
	}
	
	/**
	 * SELECT * leaves the matching of column names to StateInstanceEmailRule properties to the row
	 * mapper.
	 */
	@Override
	public List<StateInstanceEmailRule> loadStateInstanceEmailRuleByStateInstanceKey(int stateInstanceKey) {
		String sql = "SELECT * FROM state_instance_email_rule WHERE state_instance_key = :stateInstanceKey";
		SqlParameterSource params = new MapSqlParameterSource("stateInstanceKey", stateInstanceKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.query(sql, params, BeanPropertyRowMapper.newInstance(StateInstanceEmailRule.class));
	}
  /**
   * Loads one rule by key: the first row when several match, empty when none does.
   */
  @Override
  public Optional<StateInstanceEmailRule> loadStateInstanceEmailRuleByRuleObjKey(final int ruleObjKey) {
    final String sql = "SELECT * FROM state_instance_email_rule WHERE rule_obj_key = :ruleObjKey";

    final SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);

    final List<StateInstanceEmailRule> result =
        getNamedParameterJdbcTemplate().query(sql, params, BeanPropertyRowMapper.newInstance(StateInstanceEmailRule.class));

    if (result.isEmpty()) {
      return Optional.empty();
    }

    return Optional.of(result.get(0));
  }

  /**
   * Inserts one per-instance email rule using the shared parameter builder, and returns the number
   * of rows inserted.
   */
  @Override
  public int createStateInstanceEmailRule(final StateInstanceEmailRule stateInstanceEmailRule) {
    final String sql = "INSERT INTO state_instance_email_rule(\n" +
        "  rule_obj_key, state_instance_key, obj_key, uda_set, proj_obj_key, executed_by,\n" +
        "  time_to_send, repeat_every_n_day,\n" +
        "  subject, email_to_user_id, extra_email_to,\n" +
        "  email_flag, push_notification_flag, push_notification_keys, push_notification_names\n" +
        ") VALUES (\n" +
        "  :ruleObjKey, :stateInstanceKey, :objKey, :udaSet, :projObjKey, :executedBy,\n" +
        "  :timeToSend, :repeatEveryNDay,\n" +
        "  :subject, :emailToUserId, :extraEmailTo,\n" +
        "  :emailFlag, :pushNotificationFlag, :pushNotificationKeys, :pushNotificationNames)";

    final SqlParameterSource params = getStateInstanceEmailRuleParams(stateInstanceEmailRule);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
  }

  /**
   * Deletes all rules of one state instance and returns the count.
   */
  @Override
  public int deleteStateInstanceEmailRuleByStateInstanceKey(final int stateInstanceKey) {
    final String sql = "DELETE FROM state_instance_email_rule WHERE state_instance_key = :stateInstanceKey";
    final SqlParameterSource params = new MapSqlParameterSource("stateInstanceKey", stateInstanceKey);

    return getNamedParameterJdbcTemplate().update(sql, params);
  }

  /**
   * Deletes one rule by key and returns the count.
   */
  @Override
  public int deleteStateInstanceEmailRuleByRuleObjKey(final int ruleObjKey) {
    final String sql = "DELETE FROM state_instance_email_rule WHERE rule_obj_key = :ruleObjKey";
    final SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);

    return getNamedParameterJdbcTemplate().update(sql, params);
  }

  /**
   * Deletes the rules of every state instance created from one state definition. The subquery
   * reads state_instance, so this must run while those instances still exist; afterwards it
   * matches nothing.
   */
  @Override
  public int deleteStateInstanceEmailRuleByStateKey(final int stateKey) {
    final StringBuilder sql = new StringBuilder();

    // The fragments are joined without newlines; each begins with spaces so the keywords stay
    // apart.
    sql.append("DELETE FROM state_instance_email_rule");
    sql.append("  WHERE state_instance_key IN (");
    sql.append("    SELECT state_instance_key FROM state_instance WHERE state_key = :stateKey");
    sql.append("  )");

    final SqlParameterSource params = new MapSqlParameterSource("stateKey", stateKey);

    return getNamedParameterJdbcTemplate().update(sql.toString(), params);
  }

  /**
   * Reads fifteen properties to fill the insert's fifteen placeholders by name.
   */
  private SqlParameterSource getStateInstanceEmailRuleParams(final StateInstanceEmailRule rule) {
    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("ruleObjKey", rule.getRuleObjKey())
        .addValue("stateInstanceKey", rule.getStateInstanceKey())
        .addValue("objKey", rule.getObjKey())
        .addValue("udaSet", rule.getUdaSet())
        .addValue("projObjKey", rule.getProjObjKey())
        .addValue("executedBy", rule.getExecutedBy())
        .addValue("timeToSend", rule.getTimeToSend())
        .addValue("repeatEveryNDay", rule.getRepeatEveryNDay())
        .addValue("subject", rule.getSubject())
        .addValue("emailToUserId", rule.getEmailToUserId())
        .addValue("extraEmailTo", rule.getExtraEmailTo())
        .addValue("emailFlag", rule.getEmailFlag())
        .addValue("pushNotificationFlag", rule.getPushNotificationFlag())
        .addValue("pushNotificationKeys", rule.getPushNotificationKeys())
        .addValue("pushNotificationNames", rule.getPushNotificationNames());

    return params;
  }

  /**
   * Lists the taskflow log rows of every process instance attached to any of the given objects,
   * highest process instance key first. Every log row is returned; the query does not reduce them
   * to a latest one per object. An empty set returns a new empty list without querying.
   */
  @Override
  public List<LatestExecutedProcessState> loadLatestExecutedProcessStatesByObjKeys(final int companyKey,
      final Set<Integer> objKeys) {
    if (objKeys.size() == 0) {
      return new ArrayList<>();
    }

    final StringBuilder sql = new StringBuilder();

    sql.append(" SELECT pi.company_key, \n");
    sql.append("        pi.process_instance_key, \n");
    sql.append("        tl.state_instance_key, \n");
    sql.append("        sti.state_instance2_key, \n");
    sql.append("        p.category_key, \n");
    sql.append("        p.process_name, \n");
    // These aliases keep the target state instance's display and flags (si) apart from those of
    // the state instance the log was written at (si2), which share names in loadTaskflowBase.
    sql.append("        si.display as state_display, \n");
    sql.append("        si2.display as state2_display, \n");
    sql.append("        tl.executed_at, \n");
    sql.append("        tl.executed_by, \n");
    sql.append("        si.is_finished_state_flag as is_finished_state_flag1, \n");
    sql.append("        si.is_rejected_state_flag as is_rejected_state_flag1, \n");
    sql.append("        si2.is_finished_state_flag as is_finished_state_flag2, \n");
    sql.append("        si2.is_rejected_state_flag as is_rejected_state_flag2, \n");
    sql.append("        pi.obj_key \n");
    sql.append(" FROM process_instance pi \n");
    sql.append(" INNER JOIN taskflow_log tl ON pi.process_instance_key = tl.process_instance_key \n");
    sql.append(" INNER JOIN process p ON p.process_key = pi.process_key \n");
    sql.append(" LEFT JOIN state_instance si2 ON tl.state_instance_key = si2.state_instance_key \n");
    sql.append(" LEFT JOIN state_transition_instance sti ON tl.state_transition_instance_key = sti.state_transition_instance_key \n");
    sql.append(" LEFT JOIN state_instance si ON si.state_instance_key = sti.state_instance2_key \n");
    sql.append(" WHERE pi.company_key = :companyKey \n");

    // The set is copied into a list because the dbUtil helper takes a List.
    final List<Integer> list = new ArrayList<>(objKeys);

    // The clause from dbUtil is appended right after the company condition, for column pi.obj_key
    // with the given indent. Only :companyKey is bound, so the object keys travel in the generated
    // text.
    sql.append(dbUtil.generateInClauseForIntegerList(list, "pi.obj_key", "       "));

    sql.append(" ORDER BY pi.process_instance_key DESC \n");

    return getNamedParameterJdbcTemplate().query(
        sql.toString(),
        new MapSqlParameterSource("companyKey", companyKey),
        new LatestExecutedProcessStateRowMapper());
  }

  /**
   * Maps each object key to its revoke row. An empty set returns an empty HashMap without
   * querying.
   */
  @Override
  public Map<Integer, CanRevokeProcess> loadCanRevokeProcessesByObjKeys(final Set<Integer> objKeys) {
    if (objKeys.size() == 0) {
      return new HashMap<>();
    }

    final List<Integer> list = new ArrayList<>(objKeys);

    // The generated clause starts with " AND", which is cut off here
    final String sql = "SELECT * FROM can_revoke_process WHERE " +
        dbUtil.generateInClauseForIntegerList(list, "obj_key", "").substring(4);

    // The overload without parameters is used because every value is already in the SQL text.
    // Collectors.toMap throws IllegalStateException if two rows share an obj_key, and the
    // resulting map has no defined order.
    return getNamedParameterJdbcTemplate().query(sql, new CanRevokeProcessRowMapper())
                                          .stream()
                                          .collect(Collectors.toMap(CanRevokeProcess::getObjKey, c -> c));
  }

  /**
   * Inserts the header row of a counter sign; targetType is stored in counter_sign_obj_type.
   * Recipients go into a separate table through insertProcessCounterSignUser.
   */
  @Override
  public void insertProcessCounterSign(final int companyKey, final int counterSignObjKey, final String targetType,
      final int targetObjKey, final int targetProcessKey, final int targetProcessInstanceKey,
      final int targetStateKey, final int targetStateInstanceKey, final int fromUserKey, final int todoKey) {

    final StringBuilder sql = new StringBuilder();
    sql.append(" INSERT INTO process_counter_sign( \n");
    sql.append("     company_key, \n");
    sql.append("     counter_sign_obj_key, \n");
    sql.append("     counter_sign_obj_type, \n");
    sql.append("     target_obj_key, \n");
    sql.append("     target_process_key, \n");
    sql.append("     target_process_instance_key, \n");
    sql.append("     target_state_key, \n");
    sql.append("     target_state_instance_key, \n");
    sql.append("     from_user_key,  \n");
    sql.append("     todo_key  \n");
    sql.append(" ) VALUES ( \n");
    sql.append("     :companyKey, \n");
    sql.append("     :counterSignObjKey, \n");
    sql.append("     :counterSignObjType, \n");
    sql.append("     :targetObjKey, \n");
    sql.append("     :targetProcessKey, \n");
    sql.append("     :targetProcessInstanceKey, \n");
    sql.append("     :targetStateKey, \n");
    sql.append("     :targetStateInstanceKey, \n");
    sql.append("     :fromUserKey, \n");
    sql.append("     :todoKey \n");
    sql.append(" )");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("counterSignObjKey", counterSignObjKey)
        .addValue("counterSignObjType", targetType)
        .addValue("targetObjKey", targetObjKey)
        .addValue("targetProcessKey", targetProcessKey)
        .addValue("targetProcessInstanceKey", targetProcessInstanceKey)
        .addValue("targetStateKey", targetStateKey)
        .addValue("targetStateInstanceKey", targetStateInstanceKey)
        .addValue("fromUserKey", fromUserKey)
        .addValue("todoKey", todoKey);

    getNamedParameterJdbcTemplate().update(sql.toString(), params);
  }

  /**
   * Adds one recipient to a counter sign; it is called once per user.
   */
  @Override
  public void insertProcessCounterSignUser(final int counterSignObjKey, final int toUserKey) {

    final StringBuilder sql = new StringBuilder();
    sql.append(" INSERT INTO process_counter_sign_user( \n");
    sql.append("     counter_sign_obj_key, \n");
    sql.append("     to_user_key  \n");
    sql.append(" ) VALUES ( \n");
    sql.append("     :counterSignObjKey, \n");
    sql.append("     :toUserKey \n");
    sql.append(" )");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("counterSignObjKey", counterSignObjKey)
        .addValue("toUserKey", toUserKey);

    getNamedParameterJdbcTemplate().update(sql.toString(), params);
  }

  /**
   * Deletes the counter sign headers matched by company, type and all five target keys. Recipient
   * rows stay; deleteProcessCounterSignUser removes them by counter sign key, which can no longer
   * be found by target once the header is gone.
   */
  @Override
  public void deleteProcessCounterSign(final int companyKey, final String targetType, final int targetObjKey,
      final int targetProcessKey, final int targetProcessInstanceKey, final int targetStateKey,
      final int targetStateInstanceKey) {

    final StringBuilder sql = new StringBuilder();
    sql.append(" DELETE FROM process_counter_sign \n");
    sql.append(" WHERE company_key = :companyKey \n");
    sql.append("     AND counter_sign_obj_type = :counterSignObjType \n");
    sql.append("     AND target_obj_key = :targetObjKey \n");
    sql.append("     AND target_process_key = :targetProcessKey \n");
    sql.append("     AND target_process_instance_key = :targetProcessInstanceKey \n");
    sql.append("     AND target_state_key = :targetStateKey \n");
    sql.append("     AND target_state_instance_key = :targetStateInstanceKey");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("counterSignObjType", targetType)
        .addValue("targetObjKey", targetObjKey)
        .addValue("targetProcessKey", targetProcessKey)
        .addValue("targetProcessInstanceKey", targetProcessInstanceKey)
        .addValue("targetStateKey", targetStateKey)
        .addValue("targetStateInstanceKey", targetStateInstanceKey);

    getNamedParameterJdbcTemplate().update(sql.toString(), params);

  }

  /**
   * Deletes every recipient of one counter sign.
   */
  @Override
  public void deleteProcessCounterSignUser(final int counterSignObjKey) {

    final StringBuilder sql = new StringBuilder();
    sql.append(" DELETE FROM process_counter_sign_user \n");
    sql.append(" WHERE counter_sign_obj_key = :counterSignObjKey \n");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("counterSignObjKey", counterSignObjKey);

    getNamedParameterJdbcTemplate().update(sql.toString(), params);

  }

  /**
   * Shared SELECT over process_counter_sign, ending with FROM so callers can append WHERE.
   */
  protected String generateProcessCounterSignSQL() {
    final String _sql = "SELECT company_key,\n" +
        "counter_sign_obj_key,\n" +
        "counter_sign_obj_type,\n" +
        "target_obj_key,\n" +
        "target_process_key,\n" +
        "target_process_instance_key,\n" +
        "target_state_key,\n" +
        "target_state_instance_key,\n" +
        "from_user_key,\n" +
        "todo_key\n" +
        "FROM process_counter_sign  \n";
    return _sql;
  }

  /**
   * Returns one row per counter sign recipient for the issue, with the sender's and recipient's
   * names and ids.
   */
  @Override
  public List<ProcessCounterSign> getProcessCounterSignByIssue(final int issueObjKey) {

    // The inner joins drop counter signs that have no recipients or whose issue has no to_do row
    // with obj_type 10. Each further matching to_do row repeats the recipient rows. The users are
    // LEFT JOINed, so a missing user gives null names.
    final String sql = "SELECT pcs.*, pcsu.to_user_key,\n" +
        "u1.user_name as from_user_name, u1.user_id as from_user_id,\n" +
        "u2.user_name as to_user_name, u2.user_id as to_user_id\n" +
        "FROM process_counter_sign pcs\n" +
        "INNER JOIN issue i ON i.issue_obj_key = pcs.target_obj_key AND i.company_key = pcs.company_key\n" +
        "  AND i.process_instance_key = pcs.target_process_instance_key\n" +
        "INNER JOIN to_do t ON t.obj_key = i.issue_obj_key AND t.obj_type = 10\n" +
        "INNER JOIN process_counter_sign_user pcsu ON pcsu.counter_sign_obj_key = pcs.counter_sign_obj_key\n" +
        "LEFT JOIN tm_user u1 ON u1.user_key = pcs.from_user_key\n" +
        "LEFT JOIN tm_user u2 ON u2.user_key = pcsu.to_user_key\n" +
        "WHERE pcs.target_obj_key = :issueObjKey";

    final SqlParameterSource params = new MapSqlParameterSource("issueObjKey", issueObjKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
        .query(
            sql,
            params,
            BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
  }

  /**
   * Loads the counter sign of one target within the company, or null when none exists.
   */
  @Override
  public ProcessCounterSign getProcessCounterSign(final int companyKey, final String targetType, final int targetObjKey,
      final int targetProcessKey, final int targetProcessInstanceKey, final int targetStateKey,
      final int targetStateInstanceKey, final String extraWhere) {
    final StringBuilder _sql = new StringBuilder();
    _sql.append(generateProcessCounterSignSQL());

    _sql.append("WHERE company_key = :companyKey \n");
    _sql.append("      AND counter_sign_obj_type = :counterSignObjType \n");
    _sql.append("      AND target_obj_key = :targetObjKey \n");
    _sql.append("      AND target_process_key = :targetProcessKey \n");
    _sql.append("      AND target_process_instance_key = :targetProcessInstanceKey \n");
    _sql.append("      AND target_state_key = :targetStateKey \n");
    _sql.append("      AND target_state_instance_key = :targetStateInstanceKey \n");

    // extraWhere must not be null, since length() is called on it. An empty string adds nothing;
    // anything else is appended as is after the fixed conditions and must begin with a connector
    // such as AND.
    if (extraWhere.length() > 0) {
      _sql.append(extraWhere + " \n");
    }

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("counterSignObjType", targetType)
        .addValue("targetObjKey", targetObjKey)
        .addValue("targetProcessKey", targetProcessKey)
        .addValue("targetProcessInstanceKey", targetProcessInstanceKey)
        .addValue("targetStateKey", targetStateKey)
        .addValue("targetStateInstanceKey", targetStateInstanceKey);

    // Only the no-row case becomes null; several matching rows still throw
    // IncorrectResultSizeDataAccessException.
    try {
      return getNamedParameterJdbcTemplate().queryForObject(
          _sql.toString(),
          params,
          BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
    } catch (EmptyResultDataAccessException e) {
      return null;
    }
  }

  /**
   * Runs the same lookup as getProcessCounterSign, without the company condition.
   */
  @Override
  public ProcessCounterSign getProcessCounterSignByObj(final String targetType, final int targetObjKey,
      final int targetProcessKey, final int targetProcessInstanceKey, final int targetStateKey,
      final int targetStateInstanceKey, final String extraWhere) {
    final StringBuilder _sql = new StringBuilder();
    _sql.append(generateProcessCounterSignSQL());

    _sql.append("WHERE counter_sign_obj_type = :counterSignObjType \n");
    _sql.append("      AND target_obj_key = :targetObjKey \n");
    _sql.append("      AND target_process_key = :targetProcessKey \n");
    _sql.append("      AND target_process_instance_key = :targetProcessInstanceKey \n");
    _sql.append("      AND target_state_key = :targetStateKey \n");
    _sql.append("      AND target_state_instance_key = :targetStateInstanceKey \n");

    // The same extraWhere rule applies: it must be non-null, and it is appended as is when
    // non-empty.
    if (extraWhere.length() > 0) {
      _sql.append(extraWhere + " \n");
    }

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("counterSignObjType", targetType)
        .addValue("targetObjKey", targetObjKey)
        .addValue("targetProcessKey", targetProcessKey)
        .addValue("targetProcessInstanceKey", targetProcessInstanceKey)
        .addValue("targetStateKey", targetStateKey)
        .addValue("targetStateInstanceKey", targetStateInstanceKey);

    try {
      return getNamedParameterJdbcTemplate().queryForObject(
          _sql.toString(),
          params,
          BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
    } catch (EmptyResultDataAccessException e) {
      return null;
    }
  }

  /**
   * Loads one counter sign by its key, optionally narrowed by extraWhere, and returns null when it
   * is absent.
   */
  @Override
  public ProcessCounterSign getProcessCounterSignByCounterSignKey(final int companyKey,
      final int counterSignObjKey, final String extraWhere) {
    final StringBuilder _sql = new StringBuilder();
    _sql.append(generateProcessCounterSignSQL());

    _sql.append("WHERE company_key = :companyKey \n");
    _sql.append("      AND counter_sign_obj_key = :counterSignObjKey \n");

    // extraWhere must be non-null here too; a non-empty value is appended after the key condition.
    if (extraWhere.length() > 0) {
      _sql.append(extraWhere + " \n");
    }

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("counterSignObjKey", counterSignObjKey);

    try {
      return getNamedParameterJdbcTemplate().queryForObject(
          _sql.toString(),
          params,
          BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
    } catch (EmptyResultDataAccessException e) {
      return null;
    }
  }

  /**
   * Loads the counter signs whose keys are in the set. An empty set returns an empty list without
   * querying.
   */
  @Override
  public List<ProcessCounterSign> getProcessCounterSignByKeys(final int companyKey, final Set<Integer> counterSignObjKeys) {
    if (counterSignObjKeys.size() == 0) {
      return new ArrayList<>();
    }

    // The keys are inlined as text: a set holding 3 and 7 gives IN (3,7) or IN (7,3), depending on
    // the set's iteration order.
    final String sql = generateProcessCounterSignSQL() +
        "\n" +
        "WHERE company_key = :companyKey\n" +
        "AND counter_sign_obj_key IN (" + counterSignObjKeys.stream()
                                                            .map(String::valueOf)
                                                            .collect(Collectors.joining(",")) + ")\n";

    final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
        .query(
            sql,
            params,
            BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
  }

  /**
   * Runs the same query as getProcessCounterSignByKeys, built with a StringBuilder; for these
   * integers Objects.toString gives the same text as String.valueOf.
   */
  @Override
  public List<ProcessCounterSign> getProcessCounterSignsByKeys(final int companyKey, final Set<Integer> keys) {
    if (keys.size() == 0) {
      return new ArrayList<>();
    }

    final StringBuilder sql = new StringBuilder();

    sql.append(generateProcessCounterSignSQL());
    sql.append("WHERE company_key = :companyKey \n");
    sql.append("AND counter_sign_obj_key IN (").append(keys.stream().map(Objects::toString).collect(Collectors.joining(","))).append(")");

    final MapSqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
        .query(
            sql.toString(),
            params,
            BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
  }

  /**
   * Lists the recipient user keys of one counter sign, or an empty list when there are none.
   */
  @Override
  public List<Integer> getCounterSignToUserList(final int counterSignObjKey) {
    final StringBuilder _sql = new StringBuilder();

    _sql.append("SELECT to_user_key  \n");
    _sql.append("FROM process_counter_sign_user  \n");
    _sql.append("WHERE counter_sign_obj_key = :counterSignObjKey \n");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("counterSignObjKey", counterSignObjKey);


    return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, Integer.class);
  }

  /**
   * Links the counter sign to a to-do key, replacing any earlier one.
   */
  @Override
  public void updateToDoKeyToCounterSign(final int counterSignObjKey, final int todoKey) {
    final StringBuilder sql = new StringBuilder();
    sql.append(" UPDATE process_counter_sign  \n");
    sql.append(" SET todo_key = :todoKey \n");
    sql.append(" WHERE counter_sign_obj_key = :counterSignObjKey \n");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("counterSignObjKey", counterSignObjKey)
        .addValue("todoKey", todoKey);

    getNamedParameterJdbcTemplate().update(sql.toString(), params);
  }


	/**
	 * <pre>
	 * 설명 : 합의, 참조, 수신처인 사용자 리스트 조회
	 * </pre>
	 *
	 */
	@Override
	public List<Integer> getCounterSignToUserListByTypeAndObjKey(
			String targetObjType, int targetObjKey
			, int companyKey, int targetProcessKey ,int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey ){
               
		// Joins each matching counter sign header to its recipients and returns their user keys.
		// There is no DISTINCT, so a user listed under several matching headers appears once per
		// header.
		StringBuilder _sql = new StringBuilder();

		_sql.append("SELECT pcsu.to_user_key  \n");
		_sql.append("  FROM process_counter_sign pcs  \n");
		_sql.append("  INNER JOIN process_counter_sign_user pcsu ON pcsu.counter_sign_obj_key = pcs.counter_sign_obj_key \n");
		_sql.append("  WHERE pcs.target_obj_key= :targetObjKey \n");
		_sql.append("  AND pcs.counter_sign_obj_type= :targetObjType \n");
		_sql.append("  AND pcs.company_key= :companyKey \n");
		_sql.append("  AND pcs.target_process_key= :targetProcessKey \n");
		_sql.append("  AND pcs.target_process_instance_key= :targetProcessInstanceKey \n");
		_sql.append("  AND pcs.target_state_key= :targetStateKey \n");
		_sql.append("  AND pcs.target_state_instance_key= :targetStateInstanceKey \n");
    
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("targetObjKey",targetObjKey)
				.addValue("targetObjType",targetObjType)
				.addValue("companyKey",companyKey)
				.addValue("targetProcessKey",targetProcessKey)
				.addValue("targetProcessInstanceKey",targetProcessInstanceKey)
				.addValue("targetStateKey",targetStateKey)
				.addValue("targetStateInstanceKey",targetStateInstanceKey);
        
		return getNamedParameterJdbcTemplate().queryForList(_sql.toString(),params,Integer.class);	
	}

	@Override
	public void deleteToDoOwnerMappingByUser(int companyKey, int toDoKey, int userKey)
	{
		StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM todo_owner_mapping  \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append(" AND todo_key = :toDoKey \n");
        sql.append(" AND todo_owner_key = :userKey \n");
        
        
        SqlParameterSource params = new MapSqlParameterSource()
                    .addValue("companyKey", companyKey)
                    .addValue("toDoKey", toDoKey)
                    .addValue("userKey", userKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * <pre>
	 * 설명 : 결재선의 협조자 표시 문자열 조회
	 * </pre>
	 * 
	 */
	@Override
	public String getCounterSignDisplay(String targetType, int targetObjKey, int targetProcessKey, int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey) {
		
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT tdo.todo_owner  \n");
		_sql.append(" FROM process_counter_sign pcs \n");
		_sql.append(" INNER JOIN todo_owner tdo ON tdo.obj_key = pcs.counter_sign_obj_key \n");
		_sql.append(" WHERE pcs.counter_sign_obj_type=:targetType \n");
		_sql.append("     AND pcs.target_obj_key = :targetObjKey \n");
		_sql.append("     AND pcs.target_process_key = :targetProcessKey \n");
		_sql.append("     AND pcs.target_process_instance_key = :targetProcessInstanceKey \n");
		_sql.append("     AND pcs.target_state_key = :targetStateKey \n");
		_sql.append("     AND pcs.target_state_instance_key = :targetStateInstanceKey \n");
		_sql.append("     AND tdo.obj_type=:objType    \n");


		// queryForObject expects exactly one string: no matching row throws
		// EmptyResultDataAccessException, and several throw
		// IncorrectResultSizeDataAccessException. obj_type is bound to the fixed value 23, and
		// there is no company condition.
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString()
	    		, new MapSqlParameterSource("targetType",targetType)
	    		  .addValue("targetObjKey",targetObjKey)
	    		  .addValue("targetProcessKey",targetProcessKey)
	    		  .addValue("targetProcessInstanceKey",targetProcessInstanceKey)
	    		  .addValue("targetStateKey",targetStateKey)
	    		  .addValue("targetStateInstanceKey",targetStateInstanceKey)
	    		  .addValue("objType", 23), String.class);	
	}
	
	@Override
	public String getCounterSignDisplayOfSetting(String targetType, int targetObjKey, int targetProcessKey, int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey){
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT u.user_name \n");
		_sql.append("FROM tm_user u  \n");
		_sql.append("  INNER JOIN process_counter_sign pcs ON pcs.company_key = u.company_key \n");
		_sql.append("  INNER JOIN process_counter_sign_user pcsu ON pcsu.counter_sign_obj_key = pcs.counter_sign_obj_key AND pcsu.to_user_key= u.user_key \n");
		_sql.append("WHERE pcs.counter_sign_obj_type=:targetType \n");
		_sql.append("AND pcs.target_obj_key = :targetObjKey \n");
		_sql.append("AND pcs.target_process_key = :targetProcessKey \n");
		_sql.append("AND pcs.target_process_instance_key = :targetProcessInstanceKey \n");
		_sql.append("AND pcs.target_state_key = :targetStateKey \n");
		_sql.append("AND pcs.target_state_instance_key = :targetStateInstanceKey \n");

		SqlParameterSource params = new MapSqlParameterSource("targetType",targetType)
				.addValue("targetObjKey", targetObjKey)
				.addValue("targetProcessKey", targetProcessKey)
				.addValue("targetProcessInstanceKey", targetProcessInstanceKey)
				.addValue("targetStateKey", targetStateKey)
				.addValue("targetStateInstanceKey", targetStateInstanceKey);

		try {
			List<String> counterSignList = getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
					params, String.class);
			// The names are joined with commas in the order the database returns them: names "A"
			// and "B" give "A,B", and an empty list gives "".
			return String.join(",", counterSignList);
		} catch (EmptyResultDataAccessException e) {
			return "";
		}
	}

	/**
	 * Builds a "name(id)" entry for every recipient of one counter sign and joins the entries with
	 * commas.
	 */
	@Override
	public String getCounterSignDisplay(int counterSignKey) {
		// Both joins are LEFT JOINs, so a counter sign with no recipients, or a recipient with no
		// user row, still yields a row with a null name and id.
		String sql = "SELECT u.user_name, u.user_id FROM process_counter_sign pcs\n" +
				"LEFT JOIN process_counter_sign_user pcsu ON pcsu.counter_sign_obj_key = pcs.counter_sign_obj_key\n" +
				"LEFT JOIN tm_user u ON u.user_key = pcsu.to_user_key\n" +
				"WHERE pcs.counter_sign_obj_key = :counterSignKey";

		MapSqlParameterSource params = new MapSqlParameterSource(
				"counterSignKey", counterSignKey
		);

		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, params).stream().map(entry -> {
			Map<String, Object> newEntry = new HashMap<>();

			for (String key : entry.keySet()) {
				// Column labels are converted from lower_underscore to lowerCamel, so user_name
				// becomes userName and user_id becomes userId, the keys read below.
				String newKey = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key);
				newEntry.put(newKey, entry.get(key));
			}

			return newEntry;
		}).map(entry -> {
			String userName = entry.get("userName") != null ? entry.get("userName").toString() : "";
			String userId = entry.get("userId") != null ? entry.get("userId").toString() : "";

			// A row without a user name becomes an empty string, which still takes its place in
			// the join; if it is the only row, the whole result is "".
			if (userName.isEmpty()) {
				return "";
			}

			// For userName "A" and userId "a1" the entry is "A(a1)"; a name with a null id gives
			// "A()".
			return String.format("%s(%s)", userName, userId);
		}).collect(Collectors.joining(","));
	}
	
	/**
	 * <pre>
	 * 설명 : 활성화 여부와 중지 여부로 카테고리의 프로세스 리스트 조회
	 * </pre>
	 * 
	 */
	@Override
	public List<ProcessBase> loadProcessesOfIsActivatedFlagAndIsSuspendedFlag(int companyKey, int categoryKey, String isActivatedFlag, String isSuspendedFlag){
		
		// Returns the same listing as loadProcesses, narrowed to processes with the given
		// activated and suspended flags.
		StringBuilder _sql = new StringBuilder();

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
            _sql.append(" FROM process p, process_category c \n");
            _sql.append(" WHERE p.company_key = :companyKey \n");
            _sql.append("   AND p.category_key = :categoryKey \n");
            _sql.append("   AND c.category_key = p.category_key \n");
            _sql.append("   AND p.company_key = c.company_key \n");
            _sql.append("   AND p.is_activated_flag = :isActivatedFlag \n");
            _sql.append("   AND p.is_suspended_flag = :isSuspendedFlag \n");
        	_sql.append("   ORDER BY p.category_key, p.process_key");
        	
		 return getNamedParameterJdbcTemplate().query(_sql.toString(),new MapSqlParameterSource("companyKey",companyKey)
                 .addValue("categoryKey", categoryKey)
                 .addValue("isActivatedFlag", isActivatedFlag)
                 .addValue("isSuspendedFlag", isSuspendedFlag)
                 , BeanPropertyRowMapper.newInstance(ProcessBase.class));
	}
	
	/**
	 * <pre>
	 * 설명 : 해당 프로세스 인스턴스의 taskflow_log 에 reject_flag_for_ballot 을 "Y" 로 설정함
	 * </pre>
	 * 
	 */
	@Override
    public void updateTaskflowLogSetRejectFlagForBallotToY(int companyKey, int processInstanceKey) {
        // Sets reject_flag_for_ballot to 'Y' on every log entry of the process instance in the
        // company. loadExecutedUserKeysOfStateInstance then leaves those entries out.
        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE taskflow_log SET \n");
        sql.append(" reject_flag_for_ballot = 'Y' \n");
        sql.append(" WHERE company_key = :companyKey AND \n");
        sql.append(" process_instance_key = :processInstanceKey \n");

        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);
        
        getNamedParameterJdbcTemplate().update(sql.toString(),params);
    }
    
	/**
	 * Returns the distinct users whose logged transition at the state instance is that instance's
	 * pass transition and whose entry is not marked 'Y'.
	 */
	@Override
	public List<Integer> loadExecutedUserKeysOfStateInstance(int companyKey, int stateInstanceKey)
	{
		final StringBuilder sql = new StringBuilder();

        sql.append(" SELECT DISTINCT tfl.executed_by \n");
        sql.append(" FROM taskflow_log tfl \n");
        // Joining on both process instance and state instance keys ties each log row to its own
        // state instance, so the comparison below uses that instance's
        // state_tran_inst_key_for_pass.
        sql.append("   INNER JOIN state_instance si ON si.process_instance_key = tfl.process_instance_key \n");
        sql.append("                              AND si.state_instance_key = tfl.state_instance_key \n");
        sql.append(" WHERE tfl.company_key = :companyKey \n");
        sql.append("   AND tfl.state_instance_key = :stateInstanceKey \n");
        sql.append("   AND tfl.state_transition_instance_key = si.state_tran_inst_key_for_pass \n");
        // Under SQL's three-valued logic, a NULL flag also fails the <> 'Y' test, so only entries
        // with a non-null flag other than 'Y' count.
        sql.append("   AND tfl.reject_flag_for_ballot <> 'Y' \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("stateInstanceKey", stateInstanceKey);

        return getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class);
	}

	/**
	 * Inserts one signature record with the names as they stand when it is saved. Empty or null
	 * names are filled later by the copy steps in deleteStateInstances and
	 * deleteStateTransitionInstances, or replaced on reading in getSignatureRecords.
	 */
	@Override
	public void saveSignatureRecord(SignatureRecord signatureRecord) {
		StringBuilder _sql = new StringBuilder();
		
		// signature_key is not written here; getSignatureRecords reads it back from the table.
		_sql.append("INSERT INTO signature_record ( \n");
		_sql.append("    company_key, \n");
		_sql.append("    issue_obj_key, \n");
		_sql.append("    process_instance_key, \n");
		_sql.append("    state_instance_key, \n");
		_sql.append("    state_instance_name, \n");
		_sql.append("    executed_at, \n");
		_sql.append("    executed_by_user_key, \n");
		_sql.append("    state_transition_instance_key, \n");
		_sql.append("    state_transition_instance_name, \n");
		_sql.append("    memo, \n");
		_sql.append("    org_key, \n");
		_sql.append("    counter_sign_info, \n");
		_sql.append("    signature_file_name, \n");
		_sql.append("    record_type, \n");
		_sql.append("    origin_executed_log, \n");
		_sql.append("    annotation_file_name \n");
		_sql.append(") VALUES ( \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :issueObjKey, \n");
		_sql.append("    :processInstanceKey, \n");
		_sql.append("    :stateInstanceKey, \n");
		_sql.append("    :stateInstanceName, \n");
		_sql.append("    :executedAt, \n");
		_sql.append("    :executedByUserKey, \n");
		_sql.append("    :stateTransitionInstanceKey, \n");
		_sql.append("    :stateTransitionInstanceName, \n");
		_sql.append("    :memo, \n");
		_sql.append("    :orgKey, \n");
		_sql.append("    :counterSignInfo, \n");
		_sql.append("    :signatureFileName, \n");
		_sql.append("    :recordType, \n");
		_sql.append("    :originExecutedLog, \n");
		_sql.append("    :annotationFileName \n");
		_sql.append(")");
		
		MapSqlParameterSource sqlParameter = new MapSqlParameterSource();
        sqlParameter.addValue("companyKey", signatureRecord.getCompanyKey());
        sqlParameter.addValue("issueObjKey", signatureRecord.getIssueObjKey());
        sqlParameter.addValue("processInstanceKey", signatureRecord.getProcessInstanceKey());
        sqlParameter.addValue("stateInstanceKey", signatureRecord.getStateInstanceKey());
        sqlParameter.addValue("stateInstanceName", signatureRecord.getStateInstanceName());
        sqlParameter.addValue("executedAt", signatureRecord.getExecutedAt());
        sqlParameter.addValue("executedByUserKey", signatureRecord.getExecutedByUserKey());
        sqlParameter.addValue("stateTransitionInstanceKey", signatureRecord.getStateTransitionInstanceKey());
        sqlParameter.addValue("stateTransitionInstanceName", signatureRecord.getStateTransitionInstanceName());
        sqlParameter.addValue("memo", signatureRecord.getMemo());
        sqlParameter.addValue("orgKey", signatureRecord.getOrgKey());
        sqlParameter.addValue("counterSignInfo", signatureRecord.getCounterSignInfo());
        sqlParameter.addValue("signatureFileName", signatureRecord.getSignatureFileName());
        sqlParameter.addValue("recordType", signatureRecord.getRecordType());
        sqlParameter.addValue("originExecutedLog", signatureRecord.getOriginExecutedLog());
        sqlParameter.addValue("annotationFileName", signatureRecord.getAnnotationFileName());

        getNamedParameterJdbcTemplate().update(_sql.toString(), sqlParameter);
    }

    /**
     * Returns the signature records of one issue grouped by process instance, with fallback names
     * and the looked-up user and organisation names.
     */
    @Override
    public Map<Integer, List<SignatureRecord>> getSignatureRecords(final int issueObjKey, final int companyKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT \n");
        _sql.append("    s.signature_key, \n");
        _sql.append("    s.company_key, \n");
        _sql.append("    s.issue_obj_key, \n");
        _sql.append("    s.process_instance_key, \n");
        _sql.append("    s.state_instance_key, \n");
        // An empty or null stored name is replaced by the current state instance name. The
        // subquery matches on the key only and yields NULL when that state instance no longer
        // exists; the transition name below works the same way.
        _sql.append("    (CASE \n");
        _sql.append("        WHEN s.state_instance_name= '' OR s.state_instance_name IS NULL \n");
        _sql.append("        THEN (SELECT si.state_instance_name FROM state_instance si WHERE s.state_instance_key = si.state_instance_key) \n");
        _sql.append("        ELSE s.state_instance_name \n");
        _sql.append("    END) AS state_instance_name, \n");
        _sql.append("    s.executed_at, \n");
        _sql.append("    s.executed_by_user_key, \n");
        // Scalar subqueries look up the executing user's name and id within the company; each is
        // NULL when no user matches.
        _sql.append("    (SELECT t.user_name FROM tm_user t WHERE s.executed_by_user_key = t.user_key AND s.company_key = t.company_key) AS executed_by_user_name, \n");
        _sql.append("    (SELECT t.user_id FROM tm_user t WHERE s.executed_by_user_key = t.user_key AND s.company_key = t.company_key) AS executed_by_user_id, \n");
        _sql.append("    s.state_transition_instance_key, \n");
        _sql.append("    (CASE \n");
        _sql.append("        WHEN s.state_transition_instance_name= '' OR s.state_transition_instance_name IS NULL \n");
        _sql.append("        THEN (SELECT sti.action FROM state_transition_instance sti WHERE s.state_transition_instance_key = sti.state_transition_instance_key) \n");
        _sql.append("        ELSE s.state_transition_instance_name \n");
        _sql.append("    END) AS state_transition_instance_name, \n");
        _sql.append("    s.memo, \n");
        _sql.append("    s.org_key, \n");
        // The organisation name is looked up only among organisation rows whose type is 0, a
        // number concatenated directly into the text.
        _sql.append("    (SELECT o.org_name FROM organization o WHERE s.org_key = o.org_obj_key AND s.company_key = o.company_key AND o.type = " + 0 + ") AS org_name, \n");
        _sql.append("    s.counter_sign_info, \n");
        _sql.append("    s.signature_file_name, \n");
        _sql.append("    s.record_type, \n");
        _sql.append("    s.origin_executed_log, \n");
        _sql.append("    s.annotation_file_name \n");
        _sql.append(" FROM signature_record s \n");
        _sql.append(" WHERE s.issue_obj_key = :issueObjKey \n");
        _sql.append(" AND s.company_key = :companyKey \n");
        _sql.append(" ORDER BY s.process_instance_key ASC, s.executed_at ASC");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("issueObjKey", issueObjKey);
        parameters.addValue("companyKey", companyKey);
        // No records give an empty list and so an empty map. The groupingBy below fills a
        // LinkedHashMap, so the groups keep the order of first appearance, which the ORDER BY
        // makes ascending process instance key. Rows of instances 5, 5 and 8 become 5 with two
        // records followed by 8 with one, each list in executed_at order.
        List<SignatureRecord> signatureRecords = getNamedParameterJdbcTemplate().query(_sql.toString(), parameters, BeanPropertyRowMapper.newInstance(SignatureRecord.class));

        // processInstanceKey로 grouping
        return signatureRecords.stream().collect(Collectors.groupingBy(SignatureRecord::getProcessInstanceKey, LinkedHashMap::new, Collectors.toList()));
    }

	/**
	 * Reads the same records with no fallback or lookup: names come back as stored, there are no
	 * user or organisation names, and annotation_file_name is not selected. Rows are ordered and
	 * grouped as in getSignatureRecords.
	 */
	@Override
	public Map<Integer, List<SignatureRecord>> getSignatureRecordsForTest(final int issueObjKey, final int companyKey) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT \n");
		_sql.append("    signature_key, \n");
		_sql.append("    company_key, \n");
		_sql.append("    issue_obj_key, \n");
		_sql.append("    process_instance_key, \n");
		_sql.append("    state_instance_key, \n");
		_sql.append("    state_instance_name, \n");
		_sql.append("    executed_at, \n");
		_sql.append("    executed_by_user_key, \n");
		_sql.append("    state_transition_instance_key, \n");
		_sql.append("    state_transition_instance_name, \n");
		_sql.append("    memo, \n");
		_sql.append("    org_key, \n");
		_sql.append("    counter_sign_info, \n");
		_sql.append("    signature_file_name, \n");
		_sql.append("    record_type, \n");
		_sql.append("    origin_executed_log \n");
		_sql.append(" FROM signature_record \n");
		_sql.append(" WHERE issue_obj_key = :issueObjKey \n");
		_sql.append(" AND company_key = :companyKey \n");
		_sql.append(" ORDER BY process_instance_key ASC, executed_at ASC");

		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("issueObjKey", issueObjKey);
		parameters.addValue("companyKey", companyKey);
		List<SignatureRecord> signatureRecords = getNamedParameterJdbcTemplate().query(_sql.toString(), parameters, BeanPropertyRowMapper.newInstance(SignatureRecord.class));

		// processInstanceKey로 grouping
		return signatureRecords.stream().collect(Collectors.groupingBy(SignatureRecord::getProcessInstanceKey, LinkedHashMap::new, Collectors.toList()));
	}
}
