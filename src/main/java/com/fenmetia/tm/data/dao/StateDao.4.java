package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.StateCondDef;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.dao.mapper.StateCondDefRowMapper;
import com.fenmetia.tm.data.dao.mapper.StateTransitionCondRowMapper;
import com.fenmetia.tm.data.dao.mapper.TaskflowBaseRowMapper;
import java.util.List;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class StateDao extends DaoBase
  implements StateDaoIF
{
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
    // The row count is discarded, so callers cannot tell whether anything was deleted.
    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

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
   * Removes all owner rows of the object, for any owner value.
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
   * Inserts one auth rule for a state condition. preassignedUserKeys is stored as the string
   * given, and null is passed through unchanged.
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

    // Returns the affected row count, which is 1 for this single-row insert. requireNonNull fails
    // with a NullPointerException if no template is set.
    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Stores the current values and the origin values side by side. Nothing here copies one set into
   * the other, so the caller must supply both.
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

    // Returns the affected row count, which is 1 for this single-row insert.
    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Removes every auth rule of the state in a single statement.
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

  /**
   * Shared SELECT head with no WHERE clause. It ends with a newline so the clause a caller appends
   * starts on its own line. Without an appended filter it would read the whole table.
   */
  protected String generateStateTransitionCondSQL()
  {
    return " SELECT \ncompany_key, \nprocess_key, \nstate_transition_key, \nstate1_key, \nstate2_key, \nis_default_transition_flag, \ntype, \narg1, \nmath_symbol1, \narg2, \nmath_symbol2, \narg3 \nFROM state_transition_conditional \n";
  }

  /**
   * Transitions leaving state1Key. Returns an empty list, not null, when there are none.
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
   * Transitions entering state2Key. Returns an empty list, not null, when there are none.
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
    // VALUES entries match the column list by position, not by name, so mathPM fills math_symbol1
    // and mathSymbol fills math_symbol2. Reordering one list without the other stores values in
    // the wrong columns.
    _sql.append("     :mathPM, \n");
    _sql.append("     :arg2, \n");
    _sql.append("     :mathSymbol, \n");
    _sql.append("     :arg3 \n");
    _sql.append(" )");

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
   * Has no process filter. Matching transitions are removed from every process of the company.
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
   * Sets the state type and the default target together. If no row matches, zero rows change and
   * no error is raised.
   */
  public void updateStateDefaultTransition(int companyKey, int processKey, int stateKey, String stateType, int defaultStateKey)
  {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" UPDATE state_def \n");
    _sql.append("     SET state_type = :stateType, \n");
    _sql.append("         default_state_key = :defaultStateKey \n");
    // Each fragment starts with spaces because none ends with a newline. Without them
    // ":companyKey" and "AND" would run together into one token.
    _sql.append(" WHERE company_key = :companyKey");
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
   * sdaSet and udaSet are stored as given, as plain ints.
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
    // The leading space in " VALUES (" is what separates it from the closing parenthesis of the
    // column list.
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
   * Has no parent object or process filter. It removes that state's condition rows for every
   * parent object and process in the company.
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

    // queryForObject needs exactly one row. No row throws EmptyResultDataAccessException and
    // several rows throw IncorrectResultSizeDataAccessException, so a missing setting surfaces as
    // an exception rather than null.
    return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("parentObjKey", Integer.valueOf(parentObjKey))
      .addValue("processKey", Integer.valueOf(processKey))
      .addValue("stateKey", Integer.valueOf(stateKey)), new StateCondDefRowMapper());
  }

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

    // Returns an empty list when the process has no condition settings.
    return getNamedParameterJdbcTemplate().query(_sql.toString(), 
      new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("parentObjKey", Integer.valueOf(parentObjKey))
      .addValue("processKey", Integer.valueOf(processKey)), 
      new StateCondDefRowMapper());
  }

  /**
   * Workflow history of one object across all its process instances, one row per log entry.
   */
  public List<TaskflowBase> loadTaskflowBase(int companyKey, int objKey)
  {
    StringBuilder _sql = new StringBuilder();
    // The select list repeats display and both flag names for si and si2. They can only be told
    // apart by position, because a lookup by label returns the first match, which is the si
    // column.
    _sql.append(" SELECT pi.company_key, \n");
    _sql.append("        pi.process_instance_key, \n");
    _sql.append("        tl.state_instance_key, \n");
    _sql.append("        sti.state_instance2_key, \n");
    _sql.append("        p.category_key, \n");
    _sql.append("        p.process_name, \n");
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
    // LEFT JOINs keep log entries that have no state instance or transition instance. Columns from
    // si2, sti and si are then null.
    _sql.append(" LEFT JOIN state_instance si2 ON tl.state_instance_key = si2.state_instance_key \n");
    _sql.append(" LEFT JOIN state_transition_instance sti ON tl.state_transition_instance_key = sti.state_transition_instance_key \n");
    // si is the target state of the logged transition, while si2 is the state recorded on the log
    // entry itself.
    _sql.append(" LEFT JOIN state_instance si ON si.state_instance_key = sti.state_instance2_key \n");
    _sql.append(" WHERE pi.company_key = :companyKey AND \n");
    _sql.append("       obj_key = :objKey \n");
    // Rows come newest process instance first. Rows of the same instance have no defined order
    // among themselves.
    _sql.append(" ORDER BY pi.process_instance_key DESC \n");

    return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("objKey", Integer.valueOf(objKey)), new TaskflowBaseRowMapper());
  }

  /**
   * Removes the issue type's conditions under one uda_set that reference refNo in either argument.
   */
  public void deleteIssueStateCondDef(int companyKey, int issueTypeKey, int udaSet, int refNo) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM state_cond_def \n");
    _sql.append(" WHERE company_key = :companyKey AND \n");
    _sql.append("   parent_obj_key = :issueTypeKey AND \n");
    _sql.append("   uda_set = :udaSet AND \n");
    // refNo deletes the row whether it appears as the first or the second argument. One named
    // parameter used twice binds the same value in both places.
    _sql.append("   (arg1_key = :refNo OR \n");
    _sql.append("   arg2_key = :refNo) \n");
    SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
      .addValue("issueTypeKey", Integer.valueOf(issueTypeKey))
      .addValue("udaSet", Integer.valueOf(udaSet))
      .addValue("refNo", Integer.valueOf(refNo));
    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * This is the same statement as deleteIssueStateCondDef, with only the parameter name differing.
   * Any parent object key works here.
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
}
