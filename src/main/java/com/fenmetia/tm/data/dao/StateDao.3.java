package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class StateDao extends DaoBase implements StateDaoIF {

    /**
     * Inserts one state instance row with every column supplied by the caller. Any database error,
     * such as a rejected duplicate key, propagates to the caller unchanged.
     */
    @Override
    public void createStateInstance(int companyKey, int processKey, int processInstanceKey, int stateInstanceKey, int stateKey, String stateType,
                                    String stateInstanceName, String display, int permission, int due, String emailTo, String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers,
                                    String orgObjKeysForProjBrowsers, String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String externalWorkflowFlag,
                                    String isFinishedStateFlag, String isRejectedStateFlag, String isMultiDecisionFlag, int stateTranInstKeyForPass, int stateTranInstKeyForReject,
                                    String isConditionalStateFlag, String emailFlag, String pushNotificationFlag) {

        final StringBuilder _sql = new StringBuilder();
        // The column list and the VALUES list below are matched by position, with 25 entries each.
        // A column added, removed or moved in one list must be changed at the same place in the
        // other, or values land in the wrong columns.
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

        // Parameter names follow the Java arguments, not the column names; for example,
        // orgObjKeysForOrgSupervisors feeds org_keys_for_org_mgr. Every :name in the SQL needs an
        // entry here, or the template rejects the statement because no value was supplied.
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

        // requireNonNull makes a missing template fail here with a NullPointerException before any
        // SQL is sent.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Overwrites every editable column of one state definition, identified by company, process and
     * state key. If no row matches, nothing changes and no error is raised, because the row count
     * is discarded.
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


        // The two boolean switches are stored as "Y" or "N". The other flag arguments are written
        // exactly as the caller passes them, so their format is the caller's responsibility.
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
     * Sets the electors count of a single state instance. A key that matches nothing updates no
     * row, and the method returns without any sign of it.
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
     * Writes the same text into both display and state_instance_name, so the two columns are equal
     * after a rename. Returns the number of rows changed, which is 0 when the key matches nothing.
     */
    @Override
    public int updateStateInstanceDisplayName(int companyKey, int stateInstanceKey, String stateDisplayName) {
        final StringBuilder sql = new StringBuilder();
        // Each fragment starts with spaces because nothing else separates the fragments. Dropping
        // that leading whitespace would fuse tokens, as in "state_instanceSET". The "+" only joins
        // string literals, so the display name is still bound as a named parameter and is never
        // spliced into the SQL text.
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
     * Sets the finished and rejected flags in one statement, so they always change together.
     * Returns the affected row count, which is 0 for an unknown instance.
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
     * Returns the affected row count, so callers can detect a missing instance by a result of 0.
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
     * Links a process to a project and uda set. Both flag strings are stored exactly as given.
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
     * Removes the link that matches the project, uda set and process. If nothing matches, the call
     * has no effect and raises no error.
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
     * Updates only the name, display and three flags. Permission, due, recipients, transitions and
     * notification settings of the definition keep their current values.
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
     * state1_key and state2_key receive the arguments in the order they are passed, so swapping
     * them stores a different transition.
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
     * Instance-level counterpart of createStateTransition, which additionally ties the row to a
     * process instance.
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
     * Deletes only rows whose keys appear in this state1/state2 order. A transition stored with
     * the two keys the other way round is left in place.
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
     * Deletes one state definition. This statement does not touch transitions or instances that
     * refer to it.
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
     * The log key comes from the caller, so each call needs a fresh value.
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

}
