package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.StateTransitionCondInstance;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.CanRevokeProcessRowMapper;
import com.fenmetia.tm.data.dao.mapper.StateTransitionCondInstanceRowMapper;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class StateDao extends DaoBase implements StateDaoIF {

	/**
	 * Removes every definition in the set that refers to refNo through either argument key. The
	 * single named parameter refNo is bound once and used in both places.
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
	 * Inserts exactly one row. Null String arguments are bound as SQL NULL.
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
        
        // Each name added here must match a placeholder in the statement above. A placeholder with
        // no value makes the update fail when it runs.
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
	 * Matches stateInstanceKey against state_instance1_key only. Rows where that instance appears
	 * only as state_instance2_key are not returned. An empty list means no match.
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
        // Touches process_instance only. States, transitions and transition conditions are removed
        // by the separate delete methods in this class. Returns the number of rows deleted, 0 when
        // nothing matched.
        String sql = "DELETE FROM process_instance WHERE process_instance_key = :processInstanceKey AND company_key = :companyKey";
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);
        return getNamedParameterJdbcTemplate().update(sql, params);
    }
    
    /**
     * The signature records must be updated before the delete: the update reads names from
     * state_instance, so after the delete its subquery finds nothing and empty names stay empty.
     */
    @Override
    public int deleteStateInstances(int companyKey, int processInstanceKey) {
    	// Copy the state instance names into the signature records before the rows are deleted
    	updateStateInstanceNameOfSignatureRecord(companyKey, processInstanceKey);

        String sql = "DELETE FROM state_instance WHERE process_instance_key = :processInstanceKey AND company_key = :companyKey";
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);
        return getNamedParameterJdbcTemplate().update(sql, params);
    }

    /**
     * As with state instances, the transition actions are copied first because the subquery reads
     * the rows this method then deletes.
     */
    @Override
    public int deleteStateTransitionInstances(int companyKey, int processInstanceKey) {
    	// Copy the transition actions into the signature records before the rows are deleted
      	updateStateTransitionInstanceNameOfSignatureRecord(companyKey, processInstanceKey);
    	
        String sql = "DELETE FROM state_transition_instance WHERE process_instance_key = :processInstanceKey AND company_key = :companyKey";
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);
        return getNamedParameterJdbcTemplate().update(sql, params);
    }
    
    /**
     * Fills state_instance_name only where it is empty or NULL, so names already on a signature
     * record are never overwritten. Rows whose state_instance_key is 0 are left out. If no
     * matching state_instance row exists, the scalar subquery yields NULL and the name stays NULL.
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
            // The 0 is appended as a literal, not a bind parameter, so it becomes part of the SQL
            // text.
            _sql.append("WHERE s.state_instance_key <> ").append(0).append(" \n");
            _sql.append("AND s.company_key = :companyKey \n");
            _sql.append("AND s.process_instance_key = :processInstanceKey");

            MapSqlParameterSource parameters = new MapSqlParameterSource();
            parameters.addValue("companyKey", companyKey);
            parameters.addValue("processInstanceKey", processInstanceKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), parameters);
    }
    
    /**
     * Copies each transition's action into state_transition_instance_name where that name is empty
     * or NULL. The existing names are kept, and the special keys below are skipped.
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
        // The keys are joined into literal SQL, here "0,1,-777,-7771,-771". Only integer constants
        // go into this string, never caller input. Every entry added to the list must stay
        // numeric, or the statement will not parse.
        _sql.append("WHERE s.state_transition_instance_key NOT IN (").append(stateTransitionInstanceKeyConstants.stream().map(String::valueOf).collect(Collectors.joining(","))).append(") \n");
        _sql.append("AND s.company_key = :companyKey \n");
        _sql.append("AND s.process_instance_key = :processInstanceKey");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("companyKey", companyKey);
        parameters.addValue("processInstanceKey", processInstanceKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), parameters);
    }

    @Override
    public int deleteStateTransitionConditionInstances(int companyKey, int processInstanceKey) {
        String sql = "DELETE FROM state_trans_cond_instance WHERE process_instance_key = :processInstanceKey AND company_key = :companyKey";
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("processInstanceKey", processInstanceKey);
        return getNamedParameterJdbcTemplate().update(sql, params);
    }

    @Override
	public Optional<CanRevokeProcess> loadCanRevokeProcess(int objKey) {
		// There is no ORDER BY, so if several rows share objKey, which one comes first is not
		// fixed.
		String sql = "SELECT * FROM can_revoke_process WHERE obj_key = :objKey";
		SqlParameterSource params = new MapSqlParameterSource("objKey", objKey);
		List<CanRevokeProcess> canRevokeProcesses = getNamedParameterJdbcTemplate().query(sql, params, new CanRevokeProcessRowMapper());
		// No row gives an empty Optional rather than null.
		if ( canRevokeProcesses.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(canRevokeProcesses.get(0));
    }
    
	@Override
	public Optional<CanRevokeProcess> loadCanRevokeIssueSubstitutionProcess(int processInstanceKey, int stateInstanceKey) {
		// Keys of zero or below return empty without querying.
		if (processInstanceKey <= 0 || stateInstanceKey <= 0) {
			return Optional.empty();
		}
		// Because this is an inner join, the filters in ON behave like a WHERE clause. Only
		// can_revoke_process rows linked to an issue of that process and state instance come back.
		String sql = "SELECT crp.* FROM can_revoke_process crp\n"
				+ "INNER JOIN issue i ON (i.process_instance_key = :processInstanceKey AND\n"
				+ "i.workflow_state_instance_key = :stateInstanceKey AND\n"
				+ "i.issue_obj_key = crp.obj_key)\n";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("processInstanceKey", processInstanceKey)
				.addValue("stateInstanceKey", stateInstanceKey);
		// requireNonNull fails at once with a NullPointerException if no template is available.
		// findAny returns an arbitrary row when several match.
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
					.query(sql, params, new CanRevokeProcessRowMapper()).stream().findAny();
	}

	@Override
    public int insertCanRevokeProcess(int objKey, int processStarterKey, boolean canRevoke) {
    	String sql = "INSERT INTO can_revoke_process(obj_key, process_starter_key, can_revoke) VALUES(:objKey, :processStarterKey, :canRevoke)";
    	SqlParameterSource params = new MapSqlParameterSource("objKey", objKey)
    							.addValue("processStarterKey", processStarterKey)
    							.addValue("canRevoke", canRevoke ? "Y" : "N");
    	return getNamedParameterJdbcTemplate().update(sql, params);
    }
    
    @Override
    public int updateCanRevokeProcess(int objKey, int processStarterKey, boolean canRevoke) {
		// Changes only an existing row. When no row has objKey, this returns 0 and inserts
		// nothing.
		String sql = "UPDATE can_revoke_process SET process_starter_key = :processStarterKey, can_revoke = :canRevoke WHERE obj_key = :objKey";
		SqlParameterSource params = new MapSqlParameterSource("objKey", objKey)
										.addValue("processStarterKey", processStarterKey)
										.addValue("canRevoke", canRevoke ? "Y" : "N");
		return getNamedParameterJdbcTemplate().update(sql, params);
    }
    
    @Override
    public int deleteCanRevokeProcessByObjKey(int objKey) {
		String sql = "DELETE FROM can_revoke_process WHERE obj_key = :objKey";
		SqlParameterSource params = new MapSqlParameterSource("objKey", objKey);
		return getNamedParameterJdbcTemplate().update(sql, params);
    }

    /**
     * This is the shared SELECT. Callers append their own WHERE clause, which starts with spaces
     * so it joins cleanly. With the LEFT JOIN, a rule whose state_key has no state_def row is
     * still returned, with state_name and display NULL.
     */
    public String generateStateEmailRuleSettingSQL() {
    	return "SELECT se.rule_obj_key, se.state_key, se.rule_name, se.before_or_after,\n"
    			+ "  se.email_time_diff, se.repeat_every_n_day, se.subject, se.email_to, se.extra_email_to,\n"
    			+ "  s.state_name, s.display,\n"
    			+ "  se.email_flag, se.push_notification_flag, se.push_notification_keys, se.push_notification_names\n"
    			+ "  FROM state_email_rule_setting se\n"
    			+ "  LEFT JOIN state_def s ON se.state_key = s.state_key\n";
    }
    
	@Override
	public Optional<StateEmailRuleSetting> loadStateEmailRuleSettingByRuleObjKey(int ruleObjKey) {
		// findFirst gives an empty Optional when no rule has this key.
		String sql = generateStateEmailRuleSettingSQL() + "  WHERE se.rule_obj_key = :ruleObjKey";
		SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.query(sql, params, BeanPropertyRowMapper.newInstance(StateEmailRuleSetting.class)).stream().findFirst();
	}
	
	@Override
	public List<StateEmailRuleSetting> loadStateEmailRuleSettingsByStateKey(int stateKey) {
		// Returns every rule for the state, or an empty list if there are none.
		String sql = generateStateEmailRuleSettingSQL() + "  WHERE se.state_key = :stateKey";
		SqlParameterSource params = new MapSqlParameterSource("stateKey", stateKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.query(sql, params, BeanPropertyRowMapper.newInstance(StateEmailRuleSetting.class));
	}
	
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
		// The insert and the update share the same parameter set, so a column added to one
		// statement must also be added in getStateEmailRuleSettingParams.
		SqlParameterSource params = getStateEmailRuleSettingParams(stateEmailRuleSetting);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
	}
	
	@Override
	public int updateStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting) {
		// rule_obj_key is used only in the WHERE clause, so an update never changes a rule's key.
		// An unknown key updates nothing and returns 0.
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
	
	@Override
	public int deleteStateEmailRuleSettingByRuleObjKey(int ruleObjKey) {
		String sql = "DELETE FROM state_email_rule_setting WHERE rule_obj_key = :ruleObjKey";
		SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);
		return getNamedParameterJdbcTemplate().update(sql, params);
	}
	
	/**
	 * Removes every rule attached to the state and returns how many were deleted.
	 */
	@Override
	public int deleteStateEmailRuleSettingByStateKey(int stateKey) {
		String sql = "DELETE FROM state_email_rule_setting WHERE state_key = :stateKey";
		SqlParameterSource params = new MapSqlParameterSource("stateKey", stateKey);
		return getNamedParameterJdbcTemplate().update(sql, params);
	}
	
	/**
	 * Binds every placeholder used by both the insert and the update. Values that are null are
	 * bound as SQL NULL.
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
	
	@Override
	public List<StateInstanceEmailRule> loadStateInstanceEmailRuleByStateInstanceKey(int stateInstanceKey) {
		// Returns all rules for the state instance, or an empty list when there are none.
		String sql = "SELECT * FROM state_instance_email_rule WHERE state_instance_key = :stateInstanceKey";
		SqlParameterSource params = new MapSqlParameterSource("stateInstanceKey", stateInstanceKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.query(sql, params, BeanPropertyRowMapper.newInstance(StateInstanceEmailRule.class));
	}
}
