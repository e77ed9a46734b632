package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.TaskflowLog;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.StateInstanceRowMapper;
import java.util.List;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * SQL queries and inserts for state definitions, state instances, state transitions,
 * taskflow logs and authorisation conditions.
 */
@Repository
public class StateDao extends DaoBase implements StateDaoIF {

    //insert
    @Override
    public void createProcessInstance(int companyKey, int categoryKey, int processKey, int processInstanceKey,
            int objKey, int createdBy, String createdAt, int sourceType,String isAppliedSignatureFlag) {
        // Inserts one process_instance row from the values given. Nothing here checks that the
        // keys exist or are unique.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO process_instance ( \n");
        _sql.append("     company_key, \n");
        _sql.append("     category_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     process_instance_key, \n");
        _sql.append("     obj_key, \n");
        _sql.append("     created_by, \n");
        // created_at is bound from a String. Converting it to the column type is left to the
        // database, so its format must be one the database accepts.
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

        // Named parameters bind by name, so the order of addValue calls does not matter. Every
        // :name in the SQL must have a matching entry here, or the update fails.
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
        // Returns only the SELECT and FROM part, ending in a newline, so callers can append their
        // own WHERE and ORDER BY. It is protected so subclasses can reuse the column list. The
        // org_keys_* columns are renamed in the result set, so rows are read under the alias
        // names, not the column names.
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
     * Returns every state of the process ordered by state_key, or an empty list when none are
     * defined.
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

    /**
     * The same pattern as generateStateDefSQL. Every column is qualified with si, so appended
     * conditions must use si. too, or they may clash with columns of the ballot view.
     */
    protected String generateStateInstanceSQL() {
        // The LEFT OUTER JOIN keeps a state instance with no ballot row and gives it a null
        // ballot. A state instance that matches several ballot rows yields one result row per
        // match. That matters to callers expecting a single row through queryForObject.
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
     * Returns the process instance's states in key order, empty when there are none. The row
     * mapper is StateInstanceRowMapper, not the bean mapper used for definitions.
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

    @Override
    public StateDef loadStateDef(int companyKey, int processKey, int stateKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateStateDefSQL());
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("   AND process_key = :processKey \n");
        _sql.append("   AND state_key = :stateKey");

        // Throws EmptyResultDataAccessException when the state is not defined for this company and
        // process. Null is never returned.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("processKey", processKey)
                        .addValue("stateKey", stateKey),
                BeanPropertyRowMapper.newInstance(StateDef.class));
    }

    @Override
    public StateInstance loadStateInstance(int companyKey, int stateInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateStateInstanceSQL());
        _sql.append(" WHERE si.company_key = :companyKey  \n");
        _sql.append("   AND si.state_instance_key = :stateInstanceKey");

        // The same single-row rule applies here. A missing key, or more than one ballot row for
        // the instance, ends in an exception rather than null.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("stateInstanceKey", stateInstanceKey),
                new StateInstanceRowMapper());
    }

    @Override
    public StateInstance loadStateInstance(int companyKey, int processInstanceKey, int stateKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateStateInstanceSQL());
        _sql.append(" WHERE si.company_key = :companyKey  \n");
        _sql.append("   AND si.process_instance_key = :processInstanceKey");
        // The leading spaces of this fragment are the only separator after :processInstanceKey,
        // because the previous append ends without a newline. Keep them, or the clauses run
        // together into invalid SQL.
        _sql.append("   AND si.state_key = :stateKey");


        // queryForObject needs exactly one row. Spring throws EmptyResultDataAccessException when
        // nothing matches and IncorrectResultSizeDataAccessException when several rows match.
        // Several rows can come from more than one instance of the same state in this process
        // instance, or from the ballot join.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("processInstanceKey", processInstanceKey)
                        .addValue("stateKey", stateKey),
                new StateInstanceRowMapper());
    }

    protected String generateStateTransitionSQL() {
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
     * Lists the transitions leaving the given state within one process of one company.
     */
    @Override
    public List<StateTransition> loadStateTransitions(int companyKey, int processKey, int state1Key) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateStateTransitionSQL());
        _sql.append("    WHERE company_key = :companyKey \n");
        _sql.append("     AND process_key = :processKey \n");
        _sql.append("     AND state1_key = :state1Key \n");
        // Rows are sorted by direction_flag from highest to lowest. Transitions with equal flags
        // have no defined order, so callers should not depend on it.
        _sql.append("      ORDER BY direction_flag DESC");

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("processKey", processKey)
                .addValue("state1Key", state1Key);

        // requireNonNull makes an unset template fail at once with a NullPointerException.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(StateTransition.class));
    }

    @Override
    public List<StateTransition> loadStateTransitionsFromState2(int companyKey, int processKey, int state2Key) {
        StringBuilder sql = new StringBuilder();
        sql.append(generateStateTransitionSQL());
        sql.append("    WHERE company_key = :companyKey \n");
        sql.append("     AND process_key = :processKey \n");
        sql.append("     AND state2_key = :state2Key \n");
        // The same ordering as loadStateTransitions, but matched on the target state (state2_key)
        // instead of the source state.
        sql.append("      ORDER BY direction_flag DESC");

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("processKey", processKey)
                .addValue("state2Key", state2Key);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql.toString(), params,
                BeanPropertyRowMapper.newInstance(StateTransition.class));
    }

    /**
     * Lists the transition instances leaving the given state instance within one process instance.
     */
    @Override
    public List<StateTransitionInstance> loadStateTransitionInstances(int processInstanceKey, int stateInstance1Key) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     company_key, \n");
        _sql.append("     process_key, \n");
        // The aliases rename the snake_case columns in the result set. The three queries on
        // state_transition_instance must keep the same column list and aliases to map the same
        // way.
        _sql.append("     process_instance_key AS processInstanceKey, \n");
        _sql.append("     state_transition_instance_key AS stateTransitionInstanceKey, \n");
        _sql.append("     state_instance1_key AS stateInstance1Key, \n");
        _sql.append("     state_instance2_key AS stateInstance2Key, \n");
        _sql.append("     action, \n");
        _sql.append("     direction_flag \n");
        _sql.append(" FROM state_transition_instance \n");

        _sql.append(" WHERE process_instance_key = :processInstanceKey \n");
        _sql.append("   AND state_instance1_key = :stateInstance1Key \n");

        // Sorted by target state instance key, so transitions come back in a stable order.
        _sql.append(" ORDER BY state_instance2_key");

        SqlParameterSource params = new MapSqlParameterSource("processInstanceKey", processInstanceKey)
                .addValue("stateInstance1Key", stateInstance1Key);

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(StateTransitionInstance.class));
    }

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

        // Throws EmptyResultDataAccessException when no transition instance has this key in this
        // company.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(StateTransitionInstance.class));
    }

    @Override
    public List<StateTransitionInstance> loadStateTransitionInstance(int companyKey, int stateIns1Key, int stateIns2Key) {
        // Despite the singular name, this returns a list, empty when no transition links the two
        // state instances.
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
        // Reads the taskflow log of one process instance, joined with the user who executed each
        // step.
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
        // This is an inner join written with a comma and WHERE. A log entry whose executed_by has
        // no tm_user row in the same company is dropped from the result, not returned with empty
        // user fields.
        _sql.append(" FROM taskflow_log t, tm_user u \n");

        _sql.append(" WHERE t.company_key = :companyKey \n");
        _sql.append("   AND t.process_instance_key = :processInstanceKey \n");
        _sql.append("   AND (u.company_key=t.company_key AND u.user_key = t.executed_by) \n");

        // Newest entries come first. Entries sharing the same executed_at have no defined relative
        // order.
        _sql.append(" ORDER BY executed_at DESC");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(TaskflowLog.class));
    }

    /**
     * Returns every auth condition of the state, or an empty list. No ORDER BY, so the row order
     * is unspecified.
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

    @Override
    //select
    public List<AuthToConditionInstance> loadAuthToConditionInstances(int processInstanceKey, int stateInstanceKey) {
        // cond_instance_key is aliased to condObjKey, so instance rows carry the value under the
        // same name used for cond_obj_key in the definitions. The origin_* columns are read
        // alongside the current auth values.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     process_instance_key, \n");
        _sql.append("     state_instance_key, \n");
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

        // The column list and the VALUES list are matched by position. Adding or moving a column
        // means changing both lists, plus the matching parameter, in the same order.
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

        // The two booleans become "Y" or "N"; for example, enableEmail = true stores email_flag as
        // "Y". The other flag columns are passed through as the caller's strings, with no
        // conversion or check here.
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

        // Runs the insert; any database constraint violation surfaces as a Spring
        // DataAccessException.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }
}
