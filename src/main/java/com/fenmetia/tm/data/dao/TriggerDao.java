/*
 * Reads and writes the data of the trigger-rule engine through named-parameter SQL. This covers
 * rules and their optional external service, rule conditions, custom parameters, mail and
 * task-notification settings, daily mail repeaters, notification records, trigger logs, external
 * services with their arguments, and process-to-service bindings with their security tokens. Every
 * method builds its statement in a fresh StringBuilder and binds its arguments by name through a
 * MapSqlParameterSource. It then runs the statement on the NamedParameterJdbcTemplate supplied by
 * DaoBase, so the class keeps no state of its own between calls. Single-row loads go through
 * queryForObject and throw when zero or several rows match, while list loads return an empty list.
 * Rules and external services are archived by setting is_archived_flag to 'Y', whereas conditions,
 * parameters, repeaters and notification records are deleted outright.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.ExternalServiceParam;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TriggerLog;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.TriggerMailRepeater;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.ExternalServiceRowMapper;
import com.fenmetia.tm.data.dao.mapper.RuleParameterRowMapper;
import com.fenmetia.tm.data.dao.mapper.TriggerMailRowMapper;
import com.fenmetia.tm.data.dao.mapper.TriggerRuleRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean implementing TriggerDaoIF. Each method issues exactly one SQL statement,
 * so any all-or-nothing grouping of several calls depends on a transaction opened outside these
 * methods. An example is deleting a rule's conditions and then inserting new ones.
 */
@Repository
public class TriggerDao extends DaoBase implements TriggerDaoIF
{
    
    /**
     * Loads an existing trigger rule.
     */
    @Override
    public Rule loadRule(int projObjKey, int ruleObjKey)
    {
	// Selects the rule columns plus the connection details of the rule's external service. The
	// LEFT OUTER JOIN keeps a rule that has no matching external_service row, in which case every
	// s.* column comes back as SQL NULL to the mapper. The same column list is used by the
	// rule-key overload and by loadTriggerRules, which share TriggerRuleRowMapper.
	StringBuilder _sql = new StringBuilder();
	
	// Each fragment starts with spaces and ends with a space and newline, so consecutive appends
	// never fuse two SQL tokens. Without that padding, for example, s.is_async and FROM would run
	// together into one word.
	_sql.append(" SELECT r.rule_obj_key, \n");
	_sql.append("    r.proj_obj_key, \n");
	_sql.append("    r.rule_name, \n");
	_sql.append("    r.apply_for_flag, \n");
	_sql.append("    r.to_email_flag, \n");
	_sql.append("    r.to_alert_flag, \n");
	_sql.append("    r.to_moveto_flag, \n");
	_sql.append("    r.to_set_value_flag, \n");
	_sql.append("    r.to_archive_flag, \n");
	_sql.append("    r.to_do_remote_call_flag, \n");
	_sql.append("    r.service_obj_key, \n");
	_sql.append("    r.alert_obj_key, \n");
	_sql.append("    r.moveto_obj_key, \n");
	_sql.append("    r.uda_set, \n");
	_sql.append("    r.uda_ref_no, \n");
	_sql.append("    r.uda_value, \n");
	_sql.append("    r.is_enabled_flag, \n");
	_sql.append("    r.is_archived_flag, \n");
	_sql.append("    s.remote_protocol, \n");
	_sql.append("    s.remote_host, \n");
	_sql.append("    s.remote_tcp_port, \n");
	_sql.append("    s.remote_url_path, \n");
	_sql.append("    s.remote_client_class, \n");
	_sql.append("    s.return_type, \n");
	_sql.append("    s.op_namespace_uri, \n");
	_sql.append("    s.op_name, \n");
	_sql.append("    s.op_soap_action, \n");
	_sql.append("    s.is_local, \n");
	_sql.append("    s.is_async \n");
	_sql.append(" FROM trigger_rule r LEFT OUTER JOIN external_service s ON \n");
	_sql.append("    (s.service_obj_key = r.service_obj_key) \n");
	// Both keys must match, so a rule key that belongs to another project yields no row.
	_sql.append(" WHERE r.proj_obj_key = :projObjKey AND r.rule_obj_key = :ruleObjKey");
	
	// queryForObject expects exactly one row. No match raises EmptyResultDataAccessException and
	// more than one raises IncorrectResultSizeDataAccessException, so an unknown key gives the
	// caller an exception rather than null. Values are bound by the template, not spliced into the
	// SQL text.
	return (Rule)this.getNamedParameterJdbcTemplate().queryForObject(
		_sql.toString(), 
		new MapSqlParameterSource("projObjKey",projObjKey).addValue("ruleObjKey",ruleObjKey),
		new TriggerRuleRowMapper());
	
    }

    /**
     * Loads an existing trigger rule without project object key.
     */
    @Override
    public Rule loadRule(int ruleObjKey)
    {
	// Same column list and join as the project-scoped overload, but filtered on the rule key
	// alone, so it finds the rule whichever project owns it. Neither overload tests
	// is_archived_flag, so a rule archived by deleteRule is still returned here.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT r.rule_obj_key, \n");
	_sql.append("    r.proj_obj_key, \n");
	_sql.append("    r.rule_name, \n");
	_sql.append("    r.apply_for_flag, \n");
	_sql.append("    r.to_email_flag, \n");
	_sql.append("    r.to_alert_flag, \n");
	_sql.append("    r.to_moveto_flag, \n");
	_sql.append("    r.to_set_value_flag, \n");
	_sql.append("    r.to_archive_flag, \n");
	_sql.append("    r.to_do_remote_call_flag, \n");
	_sql.append("    r.service_obj_key, \n");
	_sql.append("    r.alert_obj_key, \n");
	_sql.append("    r.moveto_obj_key, \n");
	_sql.append("    r.uda_set, \n");
	_sql.append("    r.uda_ref_no, \n");
	_sql.append("    r.uda_value, \n");
	_sql.append("    r.is_enabled_flag, \n");
	_sql.append("    r.is_archived_flag, \n");
	_sql.append("    s.remote_protocol, \n");
	_sql.append("    s.remote_host, \n");
	_sql.append("    s.remote_tcp_port, \n");
	_sql.append("    s.remote_url_path, \n");
	_sql.append("    s.remote_client_class, \n");
	_sql.append("    s.return_type, \n");
	_sql.append("    s.op_namespace_uri, \n");
	_sql.append("    s.op_name, \n");
	_sql.append("    s.op_soap_action, \n");
	_sql.append("    s.is_local, \n");
	_sql.append("    s.is_async \n");
	_sql.append(" FROM trigger_rule r LEFT OUTER JOIN external_service s ON \n");
	_sql.append("    (s.service_obj_key = r.service_obj_key) \n");
	_sql.append(" WHERE r.rule_obj_key = :ruleObjKey");
	
	// Fails through queryForObject if the key matches no rule; with rule_obj_key as the only
	// filter, more than one match also fails.
	return (Rule)this.getNamedParameterJdbcTemplate().queryForObject(
		_sql.toString(), 
		new MapSqlParameterSource("ruleObjKey",ruleObjKey),
		new TriggerRuleRowMapper());
	
    }

    /**
     * Loads an existing trigger condition
     */
    @Override
    public Condition loadCondition(int condObjKey, int ruleObjKey)
    {
	// Reads one condition matched on both its own key and its rule's key. A condition key paired
	// with the wrong rule therefore finds nothing and makes queryForObject throw, instead of
	// returning another rule's condition.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT cond_obj_key, \n");
	_sql.append("    rule_obj_key, \n");
	_sql.append("    case_on, \n");
	_sql.append("    uda_set, \n");
	_sql.append("    uda_ref_no, \n");
	_sql.append("    operator, \n");
	_sql.append("    threshold, \n");
	_sql.append("    tolerance, \n");
	_sql.append("    is_floating_condition_flag, \n");
	_sql.append("    logical_operator \n");
	_sql.append(" FROM trigger_condition \n");
	_sql.append(" WHERE cond_obj_key = :condObjKey AND rule_obj_key = :ruleObjKey");
		
	// The parameter source is filled in the opposite order to the WHERE clause; order does not
	// matter because values are matched to placeholders by name.
	return (Condition)this.getNamedParameterJdbcTemplate().queryForObject(
		_sql.toString(), 
		new MapSqlParameterSource("ruleObjKey",ruleObjKey).addValue("condObjKey",condObjKey),
		BeanPropertyRowMapper.newInstance(Condition.class));

    }

    /**
     * Loads the configured trigger mail.
     */
    @Override
    public TriggerMail loadTriggerMail(int companyKey, int projObjKey,
	    int ruleObjKey)
    {
	// Loads the mail settings of one rule, scoped by company, project and rule together. All three
	// filters must single out one tm_mail row, or queryForObject throws.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT mail_obj_key, \n");
	_sql.append("     rule_obj_key, \n");
	_sql.append("     company_key, \n");
	_sql.append("     proj_obj_key, \n");
	_sql.append("     repeat_gap, \n");
	_sql.append("     mail_to, \n");
	_sql.append("     sub_teams, \n");
	_sql.append("     rcpt_list, \n");
	_sql.append("     user_group_list, \n");
	_sql.append("     contact_list, \n");
	_sql.append("     uid_specified_in_uda, \n");
	// The column is read under the label funcMgrOfUidSpecifiedInUda, which differs from its stored
	// name func_mgr_uid_specified_in_uda. TriggerMailRowMapper receives the label, while
	// createTriggerMail and updateTriggerMail write the stored name, so the alias and the mapper
	// have to change together.
	_sql.append("     func_mgr_uid_specified_in_uda AS funcMgrOfUidSpecifiedInUda, \n");
	_sql.append("     subject, \n");
	_sql.append("     body \n");
	_sql.append(" FROM tm_mail \n");
	_sql.append(" WHERE company_key = :companyKey AND \n");
	_sql.append("      proj_obj_key = :projObjKey AND \n");
	_sql.append("      rule_obj_key = :ruleObjKey");
		
	return (TriggerMail)this.getNamedParameterJdbcTemplate().queryForObject(
		_sql.toString(), 
		new MapSqlParameterSource(
			"companyKey", companyKey).addValue(
				"projObjKey",projObjKey).addValue(
					"ruleObjKey",ruleObjKey),
		new TriggerMailRowMapper());
    }

    /**
     * Loads the configured task notification of a rule.
     */
    @Override
    public TaskNotification loadTaskNotification(int companyKey, int projObjKey,
	    int ruleObjKey)
    {
	// Reads a rule's task-notification settings for one company and project; exactly one matching
	// row is expected, otherwise queryForObject throws.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT notify_obj_key, \n");
	_sql.append("     rule_obj_key, \n");
	_sql.append("     company_key, \n");
	_sql.append("     proj_obj_key, \n");
	// The two condition-key columns are relabelled main_cond_key and additional_cond_keys. The row
	// mapper sees those labels rather than the stored names that createTaskNotification and
	// updateTaskNotification write.
	_sql.append("     main_cond_obj_key AS main_cond_key, \n");
	_sql.append("     additional_cond_obj_keys AS additional_cond_keys, \n");
	_sql.append("     notify_type_flag, \n");
	_sql.append("     send_as_outlook_event_flag \n");
	_sql.append(" FROM task_notification \n");
	_sql.append(" WHERE company_key = :companyKey AND \n");
	_sql.append("      proj_obj_key = :projObjKey AND \n");
	_sql.append("      rule_obj_key = :ruleObjKey");
		
	return (TaskNotification)this.getNamedParameterJdbcTemplate().queryForObject(
		_sql.toString(), 
		new MapSqlParameterSource(
			"companyKey", companyKey).addValue(
				"projObjKey",projObjKey).addValue(
					"ruleObjKey",ruleObjKey),
		BeanPropertyRowMapper.newInstance(TaskNotification.class));
    }

    /**
     * Loads the already notified object keys of tasks.
     */
    @Override
    public List<Integer> loadNotifiedObjKeys(int companyKey, int projObjKey,
	    int ruleObjKey, int noticedAt)
    {
	// Returns the obj_key of every task_notification_record row stamped with exactly this
	// noticedAt for the company, project and rule. A noticedAt with no rows gives an empty list,
	// not an exception, because queryForList does not require a match.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT obj_key \n");
	_sql.append(" FROM task_notification_record \n");
	_sql.append(" WHERE company_key = :companyKey AND \n");
	_sql.append("     proj_obj_key = :projObjKey AND \n");
	_sql.append("     rule_obj_key = :ruleObjKey AND \n");
	_sql.append("     noticed_at = :noticedAt");
	
        // queryForList with Integer.class converts the single obj_key column of each row into an
        // Integer element.
        return this.getNamedParameterJdbcTemplate().queryForList(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue(
                        "projObjKey", projObjKey).addValue("ruleObjKey",
                        ruleObjKey).addValue("noticedAt", noticedAt),
                Integer.class);
    }

    /**
     * Gets the list of configured trigger rules of a project.
     */
    @Override
    public List<Rule> loadTriggerRules(int projObjKey)
    {
	// Lists a project's rules with the same joined service columns as loadRule, but keeps only
	// those whose is_archived_flag equals 'N'. A rule archived by deleteRule drops out here, while
	// loadRule can still fetch it.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT r.rule_obj_key, \n");
	_sql.append("    r.proj_obj_key, \n");
	_sql.append("    r.rule_name, \n");
	_sql.append("    r.apply_for_flag, \n");
	_sql.append("    r.to_email_flag, \n");
	_sql.append("    r.to_alert_flag, \n");
	_sql.append("    r.to_moveto_flag, \n");
	_sql.append("    r.to_set_value_flag, \n");
	_sql.append("    r.to_archive_flag, \n");
	_sql.append("    r.to_do_remote_call_flag, \n");
	_sql.append("    r.service_obj_key, \n");
	_sql.append("    r.alert_obj_key, \n");
	_sql.append("    r.moveto_obj_key, \n");
	_sql.append("    r.uda_set, \n");
	_sql.append("    r.uda_ref_no, \n");
	_sql.append("    r.uda_value, \n");
	_sql.append("    r.is_enabled_flag, \n");
	_sql.append("    r.is_archived_flag, \n");
	_sql.append("    s.remote_protocol, \n");
	_sql.append("    s.remote_host, \n");
	_sql.append("    s.remote_tcp_port, \n");
	_sql.append("    s.remote_url_path, \n");
	_sql.append("    s.remote_client_class, \n");
	_sql.append("    s.return_type, \n");
	_sql.append("    s.op_namespace_uri, \n");
	_sql.append("    s.op_name, \n");
	_sql.append("    s.op_soap_action, \n");
	_sql.append("    s.is_local, \n");
	_sql.append("    s.is_async \n");
	_sql.append(" FROM trigger_rule r LEFT OUTER JOIN external_service s ON \n");
	_sql.append("    (s.service_obj_key = r.service_obj_key) \n");
	_sql.append(" WHERE r.proj_obj_key = :projObjKey \n");
	// The equality test also excludes a rule whose flag is NULL or any value other than 'N';
	// disabled rules are still listed, since is_enabled_flag is not tested.
	_sql.append("    AND r.is_archived_flag = 'N'");
	
	// query maps every row through TriggerRuleRowMapper and returns an empty list when the project
	// has no unarchived rule.
	return this.getNamedParameterJdbcTemplate().query(
		_sql.toString(), 
		new MapSqlParameterSource("projObjKey", projObjKey),
		new TriggerRuleRowMapper());

    }

    /**
     * Gets the configured trigger conditions of a rule.
     */
    @Override
    public List<Condition> loadTriggerConditions(int ruleObjKey)
    {
	// Lists all conditions of one rule in ascending cond_obj_key, so keys stored as 12, 7 and 30
	// come back as 7, 12, 30. A rule without conditions gives an empty list.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT cond_obj_key, \n");
	_sql.append("    rule_obj_key, \n");
	_sql.append("    case_on, \n");
	_sql.append("    uda_set, \n");
	_sql.append("    uda_ref_no, \n");
	_sql.append("    operator, \n");
	_sql.append("    threshold, \n");
	_sql.append("    tolerance, \n");
	_sql.append("    is_floating_condition_flag, \n");
	_sql.append("    logical_operator \n");
	_sql.append(" FROM trigger_condition \n");
	_sql.append(" WHERE rule_obj_key = :ruleObjKey \n");
	_sql.append(" ORDER BY cond_obj_key ASC");
		
	return this.getNamedParameterJdbcTemplate().query(
		_sql.toString(), 
		new MapSqlParameterSource("ruleObjKey",ruleObjKey),
		BeanPropertyRowMapper.newInstance(Condition.class));
    }

    /**
     * Loads trigger conditions containing a UDA criteria
     * belonging to a project
     */
    @Override
    public List<Condition> loadConditionsByUda(int projObjKey,
	    int udaSet, int udaRefNo)
    {
	// Finds a project's conditions that test a given uda_set and uda_ref_no, limited to the six
	// case_on codes listed below. Rules are matched through a subquery on trigger_rule that
	// ignores the archived and enabled flags, so conditions of archived or disabled rules are
	// returned as well.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT cond_obj_key, \n");
	_sql.append("    rule_obj_key, \n");
	_sql.append("    case_on, \n");
	_sql.append("    uda_set, \n");
	_sql.append("    uda_ref_no, \n");
	_sql.append("    operator, \n");
	_sql.append("    threshold, \n");
	_sql.append("    tolerance, \n");
	_sql.append("    is_floating_condition_flag, \n");
	_sql.append("    logical_operator \n");
	_sql.append(" FROM trigger_condition \n");
	_sql.append(" WHERE uda_set = :udaSet \n");
	_sql.append("     AND case_on IN (104,109,111,112,200,300) \n");
	_sql.append("     AND uda_ref_no = :udaRefNo \n");
	// The IN subquery ties each condition to the project through its rule, because
	// trigger_condition itself holds no project key.
	_sql.append("     AND rule_obj_key IN ( \n");
	_sql.append("         SELECT rule_obj_key FROM trigger_rule \n");
	_sql.append("         WHERE proj_obj_key = :projObjKey \n");
	_sql.append("     ) \n");
	_sql.append(" ORDER BY cond_obj_key ASC");
	
	return this.getNamedParameterJdbcTemplate().query(
		_sql.toString(), 
		new MapSqlParameterSource("udaSet", udaSet).addValue(
			"udaRefNo", udaRefNo).addValue(
				"projObjKey", projObjKey),
		BeanPropertyRowMapper.newInstance(Condition.class));
	
    }

    /**
     * Loads trigger conditions containing a SDA criteria
     * belonging to a project
     */
    @Override
    public List<Condition> loadConditionsBySda(int projObjKey,
	    int udaSet, int sdaRefNo)
    {
	// Same shape as loadConditionsByUda, but the SDA reference number is compared with the
	// uda_ref_no column and only case_on codes 105 and 110 qualify. Since those codes are disjoint
	// from the six in loadConditionsByUda, the two lookups never return the same condition, even
	// when udaRefNo equals sdaRefNo.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT cond_obj_key, \n");
	_sql.append("    rule_obj_key, \n");
	_sql.append("    case_on, \n");
	_sql.append("    uda_set, \n");
	_sql.append("    uda_ref_no, \n");
	_sql.append("    operator, \n");
	_sql.append("    threshold, \n");
	_sql.append("    tolerance, \n");
	_sql.append("    is_floating_condition_flag, \n");
	_sql.append("    logical_operator \n");
	_sql.append(" FROM trigger_condition \n");
	_sql.append(" WHERE uda_set = :udaSet \n");
	_sql.append("     AND (case_on = 105 OR case_on = 110) \n");
	_sql.append("     AND uda_ref_no = :sdaRefNo \n");
	_sql.append("     AND rule_obj_key IN ( \n");
	_sql.append("         SELECT rule_obj_key FROM trigger_rule \n");
	_sql.append("         WHERE proj_obj_key = :projObjKey \n");
	_sql.append("     ) \n");
	_sql.append(" ORDER BY cond_obj_key ASC");
	
	// The reference number is bound under the name sdaRefNo to match its placeholder, while the
	// set is still bound as udaSet.
	return this.getNamedParameterJdbcTemplate().query(
		_sql.toString(), 
		new MapSqlParameterSource("udaSet", udaSet).addValue(
			"sdaRefNo", sdaRefNo).addValue(
				"projObjKey", projObjKey),
		BeanPropertyRowMapper.newInstance(Condition.class));
	
    }

    /**
     * Gets the listing of configured custom parameters of a rule
     */
    @Override
    public List<RuleParameter> loadRuleParameters(int companyKey,
	    int ruleObjKey)
    {
	// Pairs each stored parameter value of a rule with the argument of the rule's external service
	// that has the same seq_no. This places the argument's name, data type and description beside
	// the stored value_col and value.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT t.rule_obj_key, \n");
	_sql.append("      t.param_obj_Key, \n");
	_sql.append("      t.seq_no, \n");
	_sql.append("      e.name, \n");
	_sql.append("      e.data_type, \n");
	_sql.append("      e.description, \n");
	_sql.append("      t.value_col, \n");
	_sql.append("      t.value \n");
	// These are inner joins written in the WHERE clause. A trigger_param row is returned only if
	// its rule exists and the rule's service has an external_service_param at the same seq_no. A
	// rule whose service_obj_key matches no argument, or a value whose position no longer exists,
	// yields no row for that value.
	_sql.append(" FROM trigger_param t, trigger_rule r, external_service_param e\n");
	_sql.append(" WHERE t.company_key = :companyKey \n");
	_sql.append("      AND t.rule_obj_key = :ruleObjKey \n");
	_sql.append("      AND r.rule_obj_key = t.rule_obj_key \n");
	_sql.append("      AND e.service_obj_key = r.service_obj_key \n");
	_sql.append("      AND e.seq_no = t.seq_no \n");
	// Ascending seq_no returns values in argument order, e.g. stored positions 3, 1, 2 come back
	// as 1, 2, 3.
	_sql.append(" ORDER BY t.seq_no ASC");
		
	// RuleParameterRowMapper builds one RuleParameter per joined row; an empty list means no
	// matching values, not an error.
	return this.getNamedParameterJdbcTemplate().query(
		_sql.toString(),
		new MapSqlParameterSource("companyKey", companyKey).addValue(
			"ruleObjKey", ruleObjKey),
		new RuleParameterRowMapper());

    }

    /**
     * Gets the listing of configured task listing e-mails.
     */
    @Override
    public List<TriggerMailRepeater> loadAllTriggerMailRepeaters(int today)
    {
        	// Collects every repeater due on the given day across all companies. begin_at must not
        	// be later than today, last_applied_at must be earlier than today, and the rule must
        	// be enabled and not archived. With today = 10, a row with begin_at 5 and
        	// last_applied_at 9 is returned. Once updateMailRepeaterLastAppliedAt has set
        	// last_applied_at to 10, the row is skipped until today reaches 11.
        	StringBuilder _sql = new StringBuilder();
        	
        	_sql.append(" SELECT rep.mail_obj_key, \n");
        	_sql.append("    rul.rule_obj_key, \n");
        	_sql.append("    rep.company_key, \n");
        	_sql.append("    rep.proj_obj_key, \n");
        	_sql.append("    p.status AS proj_status, \n");
        	_sql.append("    psi.is_finished_state_flag AS proj_is_finished_state_flag, \n");
        	_sql.append("    psi.is_rejected_state_flag AS proj_is_rejected_state_flag, \n");
        	_sql.append("    rep.obj_key, \n");
        	_sql.append("    o.obj_type, \n");
        	_sql.append("    rep.main_cond_obj_key AS main_condition_obj_key, \n");
        	_sql.append("    rep.additional_cond_obj_keys AS additional_condition_obj_keys, \n");
        	_sql.append("    rep.begin_at, \n");
        	_sql.append("    rep.last_applied_at \n");
        	// The first branch covers repeaters whose obj_key exists in obj_ref and takes obj_type
        	// from there. The comma joins make obj_ref, trigger_rule and project inner joins.
        	// state_instance is outer-joined, so a project without a state instance still yields a
        	// row, with NULL finished and rejected flags.
        	_sql.append(" FROM tm_mail_repeater rep, obj_ref o, trigger_rule rul, project p \n");
        	_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        	_sql.append("      psi.state_instance_key = p.state_instance_key \n");
        	_sql.append("      ) \n");
        	_sql.append(" WHERE rep.begin_at <= :today \n");
        	_sql.append("      AND rep.last_applied_at < :today \n");
        	_sql.append("      AND o.obj_key = rep.obj_key \n");
        	_sql.append("      AND rul.rule_obj_key=rep.rule_obj_key \n");
        	_sql.append("      AND rul.is_enabled_flag='Y' \n");
        	// The test is not-equal-to 'Y', so any archive value other than 'Y' passes, while a
        	// NULL flag makes the comparison unknown and drops the row; is_enabled_flag must be
        	// exactly 'Y'.
        	_sql.append("      AND rul.is_archived_flag<>'Y' \n");
        	_sql.append("      AND p.proj_obj_key = rep.proj_obj_key \n");
        	// UNION merges the two branches and removes rows identical in every column. Their
        	// obj_key tests exclude each other: the first requires a match in obj_ref, the second
        	// requires none.
        	_sql.append(" UNION \n");
        	_sql.append(" SELECT rep.mail_obj_key, \n");
        	_sql.append("      rul.rule_obj_key, \n");
        	_sql.append("      rep.company_key, \n");
        	_sql.append("      rep.proj_obj_key, \n");
        	_sql.append("      p.status AS proj_status, \n");
        	_sql.append("      psi.is_finished_state_flag AS proj_is_finished_state_flag, \n");
        	_sql.append("      psi.is_rejected_state_flag AS proj_is_rejected_state_flag, \n");
        	_sql.append("      rep.obj_key, \n");
        	// Repeaters whose object has no obj_ref row get the literal 6 in the obj_type
        	// position. The result column takes its name from the first branch, so the mapper
        	// still sees it as obj_type.
        	_sql.append("      6, \n");
        	_sql.append("      rep.main_cond_obj_key AS main_condition_obj_key, \n");
        	_sql.append("      rep.additional_cond_obj_keys AS additional_condition_obj_keys, \n");
        	_sql.append("      rep.begin_at, \n");
        	_sql.append("      rep.last_applied_at \n");
        	_sql.append(" FROM tm_mail_repeater rep, trigger_rule rul, project p \n");
        	_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        	_sql.append("      psi.state_instance_key = p.state_instance_key \n");
        	_sql.append("      ) \n");
        	_sql.append(" WHERE rep.begin_at <= :today \n");
        	_sql.append("      AND rep.last_applied_at < :today \n");
        	// NOT IN selects exactly the repeaters the first branch cannot join. The remaining
        	// filters repeat those of the first branch, so both halves apply the same day and rule
        	// checks.
        	_sql.append("      AND rep.obj_key NOT IN (SELECT obj_key FROM obj_ref) \n");
        	_sql.append("      AND rul.rule_obj_key=rep.rule_obj_key \n");
        	_sql.append("      AND rul.is_enabled_flag='Y' \n");
        	_sql.append("      AND rul.is_archived_flag<>'Y' \n");
        	_sql.append("      AND p.proj_obj_key = rep.proj_obj_key \n");
        	// This ORDER BY sorts the combined result, company ascending and then obj_key
        	// descending. For example, (company 1, obj 50), (company 2, obj 10) and (company 1,
        	// obj 70) come out as 1/70, 1/50, 2/10.
        	_sql.append(" ORDER BY company_key ASC, obj_key DESC");
        	
        	// today is the only named value but occurs four times, twice in each branch; the
        	// template binds every occurrence to the same integer.
        	return this.getNamedParameterJdbcTemplate().query(
        		_sql.toString(), 
        		new MapSqlParameterSource("today", today),
        		BeanPropertyRowMapper.newInstance(TriggerMailRepeater.class));
    }

    /**
     * Gets the configured external web service details.
     */
    @Override
    public ExternalService loadExternalService(int companyKey,
	    int serviceObjKey)
    {
	// Loads one external service by company and service key, whatever its archive or enabled
	// flags. A service key owned by another company matches nothing and makes queryForObject
	// throw.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT company_key, \n");
	_sql.append("    service_obj_key, \n");
	_sql.append("    service_name, \n");
	_sql.append("    is_enabled_flag, \n");
	_sql.append("    is_archived_flag, \n");
	_sql.append("    remote_url_path, \n");
	_sql.append("    op_namespace_uri, \n");
	_sql.append("    op_name, \n");
	_sql.append("    op_soap_action, \n");
	_sql.append("    remote_host, \n");
	_sql.append("    remote_protocol, \n");
	_sql.append("    remote_tcp_port, \n");
	_sql.append("    remote_client_class, \n");
	_sql.append("    return_type, \n");
	_sql.append("    proj_access_list, \n");
	_sql.append("    is_local, \n");
	_sql.append("    is_async \n");
	_sql.append(" FROM external_service \n");
	_sql.append(" WHERE company_key = :companyKey AND service_obj_key = :serviceObjKey");
		
	// ExternalServiceRowMapper is shared with loadExternalServices and loadProcessExternalService,
	// which select the same seventeen columns in the same order as this query.
	return (ExternalService)this.getNamedParameterJdbcTemplate().queryForObject(
		_sql.toString(), 
		new MapSqlParameterSource("companyKey", companyKey).addValue(
			"serviceObjKey", serviceObjKey),
		new ExternalServiceRowMapper());

    }

    /**
     * Gets the configured external web services
     */
    @Override
    public List<ExternalService> loadExternalServices(int companyKey)
    {
	// Lists a company's services whose is_archived_flag equals 'N'. Disabled services are still
	// included, because only the archive flag is tested.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT company_key, \n");
	_sql.append("    service_obj_key, \n");
	_sql.append("    service_name, \n");
	_sql.append("    is_enabled_flag, \n");
	_sql.append("    is_archived_flag, \n");
	_sql.append("    remote_url_path, \n");
	_sql.append("    op_namespace_uri, \n");
	_sql.append("    op_name, \n");
	_sql.append("    op_soap_action, \n");
	_sql.append("    remote_host, \n");
	_sql.append("    remote_protocol, \n");
	_sql.append("    remote_tcp_port, \n");
	_sql.append("    remote_client_class, \n");
	_sql.append("    return_type, \n");
	_sql.append("    proj_access_list, \n");
	_sql.append("    is_local, \n");
	_sql.append("    is_async \n");
	_sql.append(" FROM external_service \n");
	_sql.append(" WHERE company_key = :companyKey AND is_archived_flag='N'");
	
	return this.getNamedParameterJdbcTemplate().query(
		_sql.toString(),
		new MapSqlParameterSource("companyKey", companyKey),
		new ExternalServiceRowMapper());

    }

    /**
     * Loads all trigger logs by an object
     */
    @Override
    public List<TriggerLog> loadTriggerLogs(int objKey)
    {
      	// Reads the log entries of one object, highest trigger_log_key first, each joined to the
      	// user who triggered it within the same company.
      	StringBuilder _sql = new StringBuilder();
    	
    	_sql.append(" SELECT t.trigger_log_key, \n");
    	_sql.append("    t.company_key, \n");
    	_sql.append("    t.obj_key, \n");
    	_sql.append("    t.triggered_at, \n");
    	_sql.append("    t.triggered_by, \n");
    	_sql.append("    u.user_id, \n");
    	_sql.append("    u.user_name, \n");
    	_sql.append("    t.action \n");
    	// The join to tm_user is an inner join, so an entry whose triggered_by has no tm_user row
    	// in that company is not returned.
    	_sql.append(" FROM trigger_log t, tm_user u \n");
    	_sql.append(" WHERE obj_key = :objKey \n");
    	_sql.append("      AND (u.company_key = t.company_key AND \n");
    	_sql.append("      u.user_key = t.triggered_by) \n");
    	_sql.append(" ORDER BY trigger_log_key DESC");
    	
    	// The lambda passes the ResultSet, positioned on the current row, to the TriggerLog
    	// constructor, which reads the columns itself; rowNum is not used.
    	return this.getNamedParameterJdbcTemplate().query(
    		_sql.toString(), 
    		new MapSqlParameterSource("objKey", objKey),
    		(rs, rowNum) -> new TriggerLog(rs));
    }

    /**
     * Creates a trigger mail repeater for an object.
     */
    @Override
    public void createTriggerMailRepeater(int mailObjKey, int ruleObjKey,
	    int companyKey, int projObjKey, int objKey, int mainCondObjKey,
	    String additionalCondObjKeys, int beginAt, int lastAppliedAt)
    {
	// Inserts one repeater row for an object under a rule, with every value, including begin_at
	// and last_applied_at, supplied by the caller. A row inserted with last_applied_at equal to
	// today is therefore not picked up by loadAllTriggerMailRepeaters until a later day value.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" INSERT INTO tm_mail_repeater(mail_obj_key, \n");
	_sql.append("     rule_obj_key, \n");
	_sql.append("     company_key, \n");
	_sql.append("     proj_obj_key, \n");
	_sql.append("     obj_key, \n");
	_sql.append("     main_cond_obj_key, \n");
	_sql.append("     additional_cond_obj_keys, \n");
	_sql.append("     begin_at, \n");
	_sql.append("     last_applied_at \n");
	_sql.append(" ) VALUES (:mailObjKey, \n");
	_sql.append("     :ruleObjKey, \n");
	_sql.append("     :companyKey, \n");
	_sql.append("     :projObjKey, \n");
	_sql.append("     :objKey, \n");
	_sql.append("     :mainCondObjKey, \n");
	_sql.append("     :additionalCondObjKeys, \n");
	_sql.append("     :beginAt, \n");
	_sql.append("     :lastAppliedAt \n");
	_sql.append(" )");
	
	// Each placeholder in the statement needs an entry with the same name here.
	// NamedParameterJdbcTemplate throws when it expands a placeholder for which no value was
	// supplied.
	SqlParameterSource params = new MapSqlParameterSource("mailObjKey", mailObjKey).addValue(
		"ruleObjKey", ruleObjKey).addValue(
			"companyKey", companyKey).addValue(
				"projObjKey", projObjKey).addValue(
					"objKey", objKey).addValue(
						"mainCondObjKey", mainCondObjKey).addValue(
							"additionalCondObjKeys", additionalCondObjKeys).addValue(
								"beginAt",beginAt).addValue(
									"lastAppliedAt", lastAppliedAt);

	// update returns the affected row count, which this method discards. A duplicate key or other
	// constraint violation surfaces as a Spring DataAccessException from the template.
	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	
    }

    /**
     * Creates a configuration for a task notification.
     */
    @Override
    public void createTaskNotification(int notifyObjKey,
	    int ruleObjKey, int companyKey, int projObjKey, int mainCondObjKey,
	    String additionalCondObjKeys, String notifyTypeFlag,
	    String sendAsOutlookEventFlag)
    {
	// Inserts the notification settings of a rule. The additionalCondObjKeys string is stored
	// unchanged and read back by loadTaskNotification under the label additional_cond_keys.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" INSERT INTO task_notification(notify_obj_key, \n");
	_sql.append("     rule_obj_key, \n");
	_sql.append("     company_key, \n");
	_sql.append("     proj_obj_key, \n");
	_sql.append("     main_cond_obj_key, \n");
	_sql.append("     additional_cond_obj_keys, \n");
	_sql.append("     notify_type_flag, \n");
	_sql.append("     send_as_outlook_event_flag \n");
	_sql.append(" ) VALUES (:notifyObjKey, \n");
	_sql.append("     :ruleObjKey, \n");
	_sql.append("     :companyKey, \n");
	_sql.append("     :projObjKey, \n");
	_sql.append("     :mainCondObjKey, \n");
	_sql.append("     :additionalCondObjKeys, \n");
	_sql.append("     :notifyTypeFlag, \n");
	_sql.append("     :sendAsOutlookEventFlag \n");
	_sql.append(" )");
	
	SqlParameterSource params = new MapSqlParameterSource(
		"notifyObjKey", notifyObjKey).addValue(
			"ruleObjKey", ruleObjKey).addValue(
				"companyKey", companyKey).addValue(
					"projObjKey", projObjKey).addValue(
						"mainCondObjKey", mainCondObjKey).addValue(
							"additionalCondObjKeys", additionalCondObjKeys).addValue(
								"notifyTypeFlag",notifyTypeFlag).addValue(
									"sendAsOutlookEventFlag", sendAsOutlookEventFlag);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Records that a task has been notified by a rule.
     */
    @Override
    public void createTaskNotificationRecord(int companyKey, int projObjKey,
	    int ruleObjKey, int objKey, int noticedAt)
    {
	// Stamps one object as notified by a rule at noticedAt. loadNotifiedObjKeys reads these rows
	// back for the same company, project, rule and noticedAt, and
	// deleteTaskNotificationRecordNotNoticedAt clears the company's rows carrying any other
	// noticedAt.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" INSERT INTO task_notification_record ( \n");
	_sql.append("    company_key, \n");
	_sql.append("    proj_obj_key, \n");
	_sql.append("    rule_obj_key, \n");
	_sql.append("    obj_key, \n");
	_sql.append("    noticed_at \n");
	_sql.append(" ) VALUES ( \n");
	_sql.append("    :companyKey, \n");
	_sql.append("    :projObjKey, \n");
	_sql.append("    :ruleObjKey, \n");
	_sql.append("    :objKey, \n");
	_sql.append("    :noticedAt \n");
	_sql.append(" )");
	
	SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue(
		"projObjKey", projObjKey).addValue(
			"ruleObjKey", ruleObjKey).addValue(
				"objKey", objKey).addValue(
					"noticedAt", noticedAt);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Creates a trigger rule.
     */
    @Override
    public void createTriggerRule(int ruleObjKey, int projObjKey, 
            String ruleName, String applyForFlag, String toEmailFlag,
	    String toAlertFlag, String toMovetoFlag, String toSetValueFlag,
	    String toArchiveFlag, String toDoRemoteCallFlag, int serviceObjKey, int alertObjKey,
	    int movetoObjKey, int udaSet, int udaRefNo, String udaValue, String isEnabledFlag)
    {
	// Inserts a new rule with is_archived_flag fixed to 'N' in the SQL text, so a new rule always
	// qualifies for loadTriggerRules; the enabled flag comes from the caller.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" INSERT INTO trigger_rule (rule_obj_key, \n");
	_sql.append("      proj_obj_key, \n");
	_sql.append("      rule_name, \n");
	_sql.append("      apply_for_flag, \n");
	_sql.append("      to_email_flag, \n");
	_sql.append("      to_alert_flag, \n");
	_sql.append("      to_moveto_flag, \n");
	_sql.append("      to_set_value_flag, \n");
	_sql.append("      to_archive_flag, \n");
	_sql.append("      to_do_remote_call_flag, \n");
	_sql.append("      service_obj_key, \n");
	_sql.append("      alert_obj_key, \n");
	_sql.append("      moveto_obj_key, \n");
	_sql.append("      uda_set, \n");
	_sql.append("      uda_ref_no, \n");
	_sql.append("      uda_value, \n");
	_sql.append("      is_enabled_flag, \n");
	_sql.append("      is_archived_flag) \n");
	_sql.append(" VALUES ( \n");
	_sql.append("      :ruleObjKey, \n");
	_sql.append("      :projObjKey, \n");
	_sql.append("      :ruleName, \n");
	_sql.append("      :applyForFlag, \n");
	_sql.append("      :toEmailFlag, \n");
	_sql.append("      :toAlertFlag, \n");
	_sql.append("      :toMovetoFlag, \n");
	_sql.append("      :toSetValueFlag, \n");
	_sql.append("      :toArchiveFlag, \n");
	_sql.append("      :toDoRemoteCallFlag, \n");
	_sql.append("      :serviceObjKey, \n");
	_sql.append("      :alertObjKey, \n");
	_sql.append("      :movetoObjKey, \n");
	_sql.append("      :udaSet, \n");
	_sql.append("      :udaRefNo, \n");
	_sql.append("      :udaValue, \n");
	_sql.append("      :isEnabledFlag, \n");
	_sql.append("      'N' \n");
	_sql.append(" )");
	
	// Seventeen values are supplied, one per placeholder; is_archived_flag needs none because its
	// value is written literally in the statement.
	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey).addValue(
		"projObjKey", projObjKey).addValue(
			"ruleName", ruleName).addValue(
				"applyForFlag", applyForFlag).addValue(
					"toEmailFlag", toEmailFlag).addValue(
						"toAlertFlag", toAlertFlag).addValue(
							"toMovetoFlag", toMovetoFlag).addValue(
								"toSetValueFlag", toSetValueFlag).addValue(
									"toArchiveFlag", toArchiveFlag).addValue(
										"toDoRemoteCallFlag", toDoRemoteCallFlag).addValue(
											"serviceObjKey", serviceObjKey).addValue(
												"alertObjKey", alertObjKey).addValue(
													"movetoObjKey", movetoObjKey).addValue(
														"udaSet", udaSet).addValue(
															"udaRefNo", udaRefNo).addValue(
																"udaValue", udaValue).addValue(
																	"isEnabledFlag", isEnabledFlag);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    /**
     * Creates a trigger condition.
     */
    @Override
    public void createTriggerCondition(int condObjKey, int ruleObjKey,
	    int caseOn, int udaSet, int udaRefNo, int operator,
	    String threshold, String tolerance, String isFloatingConditionFlag,
	    String logicalOperator)
    {
	// Inserts one condition row, storing operator and caseOn as integers and threshold and
	// tolerance as the given strings, without parsing them here. The caseOn value decides which
	// lookups find the condition later: loadConditionsByUda returns only codes 104, 109, 111, 112,
	// 200 and 300, and loadConditionsBySda returns only 105 and 110.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" INSERT INTO trigger_condition (cond_obj_key, \n");
	_sql.append("      rule_obj_key, \n");
	_sql.append("      case_on, \n");
	_sql.append("      uda_set, \n");
	_sql.append("      uda_ref_no, \n");
	_sql.append("      operator, \n");
	_sql.append("      threshold, \n");
	_sql.append("      tolerance, \n");
	_sql.append("      is_floating_condition_flag, \n");
	_sql.append("      logical_operator \n");
	_sql.append(" ) VALUES ( \n");
	_sql.append("      :condObjKey, \n");
	_sql.append("      :ruleObjKey, \n");
	_sql.append("      :caseOn, \n");
	_sql.append("      :udaSet, \n");
	_sql.append("      :udaRefNo, \n");
	_sql.append("      :operator, \n");
	_sql.append("      :threshold, \n");
	_sql.append("      :tolerance, \n");
	_sql.append("      :isFloatingConditionFlag, \n");
	_sql.append("      :logicalOperator \n");
	_sql.append(" )");

	SqlParameterSource params = new MapSqlParameterSource("condObjKey", condObjKey).addValue(
		"ruleObjKey", ruleObjKey).addValue(
			"caseOn", caseOn).addValue(
				"udaSet", udaSet).addValue(
					"udaRefNo", udaRefNo).addValue(
						"operator", operator).addValue(
							"threshold", threshold).addValue(
								"tolerance", tolerance).addValue(
									"isFloatingConditionFlag", isFloatingConditionFlag).addValue(
										"logicalOperator", logicalOperator);	

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Creates a custom parameter of a trigger rule.
     */
    @Override
    public void createRuleParameter(int companyKey, int ruleObjKey,
	    int paramObjKey, int seqNO, int valueColumn,
	    String value)
    {
	// Stores one value of a rule's custom parameter. seqNO must equal the seq_no of an argument of
	// the rule's external service for loadRuleParameters to return the value, because that query
	// joins on seq_no.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" INSERT INTO trigger_param (company_key, \n");
	_sql.append("    rule_obj_key, \n");
	_sql.append("    param_obj_key, \n");
	_sql.append("    seq_no, \n");
	_sql.append("    value_col, \n");
	_sql.append("    value \n");
	_sql.append(" ) VALUES ( \n");
	_sql.append("    :companyKey, \n");
	_sql.append("    :ruleObjKey, \n");
	_sql.append("    :paramObjKey, \n");
	_sql.append("    :seqNO, \n");
	_sql.append("    :valueColumn, \n");
	_sql.append("    :value \n");
	_sql.append(" )");


	SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue(
		"ruleObjKey", ruleObjKey).addValue(
			"paramObjKey", paramObjKey).addValue(
				"seqNO", seqNO).addValue(
					"valueColumn", valueColumn).addValue(
						"value", value);	

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Creates mail notification configuration for a trigger rule.
     */
    @Override
    public void createTriggerMail(int mailObjKey, int ruleObjKey,
	    int companyKey, int projObjKey, int repeatGap, String mailTo,
	    String subTeams, String rcptList, String userGroupList,
	    String contactList, String uidSpecifiedInUda,
	    String funcMgrOfUidSpecifiedInUda, String subject, String body)
    {
	// Inserts the mail settings of a rule with all recipient lists and texts stored as given.
	// func_mgr_uid_specified_in_uda is written under its stored name, which loadTriggerMail reads
	// back under a different label.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" INSERT INTO tm_mail (mail_obj_key, \n");
	_sql.append("     rule_obj_key, \n");
	_sql.append("     company_key, \n");
	_sql.append("     proj_obj_key, \n");
	_sql.append("     repeat_gap, \n");
	_sql.append("     mail_to, \n");
	_sql.append("     sub_teams, \n");
	_sql.append("     rcpt_list, \n");
	_sql.append("     user_group_list, \n");
	_sql.append("     contact_list, \n");
	_sql.append("     uid_specified_in_uda, \n");
	_sql.append("     func_mgr_uid_specified_in_uda, \n");
	_sql.append("     subject, \n");
	_sql.append("     body \n");
	_sql.append(" ) VALUES ( \n");
	_sql.append("     :mailObjKey, \n");
	_sql.append("     :ruleObjKey, \n");
	_sql.append("     :companyKey, \n");
	_sql.append("     :projObjKey, \n");
	_sql.append("     :repeatGap, \n");
	_sql.append("     :mailTo, \n");
	_sql.append("     :subTeams, \n");
	_sql.append("     :rcptList, \n");
	_sql.append("     :userGroupList, \n");
	_sql.append("     :contactList, \n");
	_sql.append("     :uidSpecifiedInUda, \n");
	_sql.append("     :funcMgrOfUidSpecifiedInUda, \n");
	_sql.append("     :subject, \n");
	_sql.append("     :body \n");
	_sql.append(" )");

	SqlParameterSource params = new MapSqlParameterSource("mailObjKey", mailObjKey).addValue(
		"ruleObjKey", ruleObjKey).addValue(
			"companyKey", companyKey).addValue(
				"projObjKey", projObjKey).addValue(
					"repeatGap", repeatGap).addValue(
						"mailTo", mailTo).addValue(
							"subTeams", subTeams).addValue(
								"rcptList", rcptList).addValue(
									"userGroupList", userGroupList).addValue(
										"contactList", contactList).addValue(
											"uidSpecifiedInUda", uidSpecifiedInUda).addValue(
												"funcMgrOfUidSpecifiedInUda",funcMgrOfUidSpecifiedInUda).addValue(
													"subject", subject).addValue(
														"body", body);	

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Logs a trigger process.
     */
    @Override
    public void createTriggerLog(int triggerLogKey, int companyKey,
	    int objKey, int triggeredBy, String action)
    {
	// Writes one log entry whose triggered_at comes from the database's now() when the statement
	// runs, not from the application clock. The key, company, object, user key and action text
	// come from the caller.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" INSERT INTO trigger_log(trigger_log_key, \n");
	_sql.append("     company_key, \n");
	_sql.append("     obj_key, \n");
	_sql.append("     triggered_at, \n");
	_sql.append("     triggered_by, \n");
	_sql.append("     action \n");
	_sql.append(" ) VALUES (:triggerLogKey, \n");
	_sql.append("     :companyKey, \n");
	_sql.append("     :objKey, \n");
	_sql.append("     now(), \n");
	_sql.append("     :triggeredBy, \n");
	_sql.append("     :action \n");
	_sql.append(" )");

	SqlParameterSource params = new MapSqlParameterSource("triggerLogKey", triggerLogKey).addValue(
		"companyKey", companyKey).addValue(
			"objKey", objKey).addValue(
				"triggeredBy",triggeredBy).addValue(
					"action", action);	

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Creates external web service reference.
     */
    @Override
    public void createExternalService(int companyKey, int serviceObjKey,
            String serviceName, String isEnabledFlag, String isArchivedFlag, 
            String remoteUrlPath, String opNamespaceUri, String opName,
	    String opSoapAction, String remoteHost, String remoteProtocol,
	    String remoteTcpPort, String remoteClientClass, int returnType,
	    String projAccessList, String isLocal, String isAsync)
    {
	// Inserts an external service with both the enabled and archived flags supplied by the caller,
	// unlike createTriggerRule, which fixes its archive flag. Passing anything but 'N' for
	// isArchivedFlag keeps the new service out of loadExternalServices.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" INSERT INTO external_service(company_key, \n");
	_sql.append("      service_obj_key, \n");
	_sql.append("      service_name, \n");
	_sql.append("      is_enabled_flag, \n");
	_sql.append("      is_archived_flag, \n");
	_sql.append("      remote_url_path, \n");
	_sql.append("      op_namespace_uri, \n");
	_sql.append("      op_name, \n");
	_sql.append("      op_soap_action, \n");
	_sql.append("      remote_host, \n");
	_sql.append("      remote_protocol, \n");
	_sql.append("      remote_tcp_port, \n");
	_sql.append("      remote_client_class, \n");
	_sql.append("      return_type, \n");
	_sql.append("      proj_access_list, \n");
	_sql.append("      is_local, \n");
	_sql.append("      is_async \n");
	_sql.append(" ) VALUES (:companyKey, \n");
	_sql.append("      :serviceObjKey, \n");
	_sql.append("      :serviceName, \n");
	_sql.append("      :isEnabledFlag, \n");
	_sql.append("      :isArchivedFlag, \n");
	_sql.append("      :remoteUrlPath, \n");
	_sql.append("      :opNamespaceUri, \n");
	_sql.append("      :opName, \n");
	_sql.append("      :opSoapAction, \n");
	_sql.append("      :remoteHost, \n");
	_sql.append("      :remoteProtocol, \n");
	_sql.append("      :remoteTcpPort, \n");
	_sql.append("      :remoteClientClass, \n");
	_sql.append("      :returnType, \n");
	_sql.append("      :projAccessList, \n");
	_sql.append("      :isLocal, \n");
	_sql.append("      :isAsync \n");
	_sql.append(" )");

	SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue(
		"serviceObjKey", serviceObjKey).addValue(
			"serviceName", serviceName).addValue(
				"isEnabledFlag", isEnabledFlag).addValue(
					"isArchivedFlag", isArchivedFlag).addValue(
						"remoteUrlPath", remoteUrlPath).addValue(
							"opNamespaceUri", opNamespaceUri).addValue(
								"opName", opName).addValue(
									"opSoapAction", opSoapAction).addValue(
										"remoteHost", remoteHost).addValue(
											"remoteProtocol", remoteProtocol).addValue(
												"remoteTcpPort",remoteTcpPort).addValue(
													"remoteClientClass",remoteClientClass).addValue(
														"returnType", returnType).addValue(
															"projAccessList", projAccessList).addValue(
																"isLocal", isLocal).addValue(
																	"isAsync", isAsync);	

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Modifies external web service reference.
     */
    @Override
    public void updateExternalService(int companyKey, int serviceObjKey,
            String serviceName, String remoteUrlPath, String opNamespaceUri,
	    String opName, String opSoapAction, String remoteHost,
	    String remoteProtocol, String remoteTcpPort, String remoteClientClass,
	    int returnType, String projAccessList, String isLocal,
            String isAsync)
    {
	// Rewrites the descriptive and connection columns of a service, but leaves company_key,
	// service_obj_key, is_enabled_flag and is_archived_flag untouched. Within this class, those
	// flags change after insertion only through enableExternalService, disableExternalService and
	// deleteExternalService.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE external_service SET service_name = :serviceName, \n");
	_sql.append("        remote_url_path = :remoteUrlPath, \n");
	_sql.append("        op_namespace_uri = :opNamespaceUri, \n");
	_sql.append("        op_name = :opName, \n");
	_sql.append("        op_soap_action = :opSoapAction, \n");
	_sql.append("        remote_host = :remoteHost, \n");
	_sql.append("        remote_protocol = :remoteProtocol, \n");
	_sql.append("        remote_tcp_port = :remoteTcpPort, \n");
	_sql.append("        remote_client_class = :remoteClientClass, \n");
	_sql.append("        return_type = :returnType, \n");
	_sql.append("        proj_access_list = :projAccessList, \n");
	_sql.append("        is_local = :isLocal, \n");
	_sql.append("        is_Async = :isAsync \n");
	// Matching on company_key as well as service_obj_key means a service key from another company
	// updates zero rows. No error is raised, since the count from update is discarded.
	_sql.append(" WHERE company_key = :companyKey AND service_obj_key = :serviceObjKey");

	SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue(
		"serviceObjKey", serviceObjKey).addValue(
			"serviceName", serviceName).addValue(
				"remoteUrlPath", remoteUrlPath).addValue(
					"opNamespaceUri", opNamespaceUri).addValue(
						"opName", opName).addValue(
							"opSoapAction",opSoapAction).addValue(
								"remoteHost", remoteHost).addValue(
									"remoteProtocol", remoteProtocol).addValue(
										"remoteTcpPort", remoteTcpPort).addValue(
											"remoteClientClass", remoteClientClass).addValue(
												"returnType",returnType).addValue(
													"projAccessList", projAccessList).addValue(
														"isLocal", isLocal).addValue(
															"isAsync", isAsync);	

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Enables trigger rule.
     */
    @Override
    public void enableRule(int ruleObjKey)
    {
	// Sets the flag to 'Y' on the row with this rule key; an unknown key changes nothing and
	// raises no error.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE trigger_rule \n");
	_sql.append("      SET is_enabled_flag='Y' \n");
	_sql.append(" WHERE rule_obj_key = :ruleObjKey");

	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);
	
	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Writes only the enabled and archived flags taken from the given Rule, leaving the name,
     * actions and service links as stored. A null rule fails with a NullPointerException on the
     * first getter, and any value the getters return is written as it is.
     */
    @Override
    public void updateRule(Rule rule)
    {
	StringBuilder _sql = new StringBuilder();

	_sql.append(" UPDATE trigger_rule \n");
	_sql.append("      SET is_enabled_flag = :isEnabledFlag, \n");
	_sql.append("          is_archived_flag = :isArchivedFlag \n");
	_sql.append(" WHERE rule_obj_key = :ruleObjKey");

	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", rule.getRuleObjKey())
		.addValue("isEnabledFlag", rule.getIsEnabledFlag())
		.addValue("isArchivedFlag", rule.getIsArchivedFlag());

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Disables trigger rule.
     */
    @Override
    public void disableRule(int ruleObjKey)
    {
	// Counterpart of enableRule. The rule keeps its conditions, parameters and repeaters, but
	// loadAllTriggerMailRepeaters skips its repeaters because it requires is_enabled_flag to be
	// 'Y'.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE trigger_rule \n");
	_sql.append("      SET is_enabled_flag='N' \n");
	_sql.append("      WHERE rule_obj_key = :ruleObjKey");

	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);
	
	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes/archives trigger rule.
     */
    @Override
    public void deleteRule(int ruleObjKey)
    {
	// Archives instead of deleting, so the row stays and loadRule still finds it, while
	// loadTriggerRules and loadAllTriggerMailRepeaters exclude it. updateTriggerRule resets the
	// flag to 'N', which makes the rule visible again.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE trigger_rule \n");
	_sql.append("      SET is_archived_flag='Y' \n");
	_sql.append(" WHERE rule_obj_key = :ruleObjKey");

	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes trigger condition.
     */
    @Override
    public void deleteCondition(int ruleObjKey, int condObjKey)
    {
	// Removes one condition only when it belongs to the given rule; a mismatched pair deletes
	// nothing.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" DELETE FROM trigger_condition \n");
	_sql.append(" WHERE rule_obj_key = :ruleObjKey \n");
	_sql.append("      AND cond_obj_key = :condObjKey");

	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey).addValue(
		"condObjKey", condObjKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes all trigger conditions of a rule.
     */
    @Override
    public void deleteCondition(int ruleObjKey)
    {
	// Overload that removes every condition of the rule in one statement; afterwards
	// loadTriggerConditions returns an empty list for it.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" DELETE FROM trigger_condition \n");
	_sql.append("    WHERE rule_obj_key = :ruleObjKey");

	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes custom parameters of a trigger rule.
     */
    @Override
    public void deleteRuleParameter(int companyKey, int ruleObjKey)
    {
	// Deletes all stored parameter values of the rule within the company; the argument definitions
	// in external_service_param are not touched.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" DELETE FROM trigger_param \n");
	_sql.append(" WHERE company_key = :companyKey \n");
	_sql.append("    AND rule_obj_key = :ruleObjKey");

	SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue(
		"ruleObjKey", ruleObjKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes task listing repeater of an object.
     */
    @Override
    public void deleteTriggerMailRepeater(int ruleObjKey, int objObjKey)
    {
	// Removes the repeater of one object under one rule. The parameter source adds the two values
	// in the opposite order to the WHERE clause, which makes no difference because binding is by
	// name.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" DELETE FROM tm_mail_repeater \n");
	_sql.append(" WHERE rule_obj_key = :ruleObjKey \n");
	_sql.append("    AND obj_key = :objObjKey");

	SqlParameterSource params = new MapSqlParameterSource("objObjKey", objObjKey).addValue(
		"ruleObjKey", ruleObjKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Saves the latest e-mail delivery day of an object's repeater.
     */
    @Override
    public void updateMailRepeaterLastAppliedAt(int ruleObjKey, int objObjKey,
	    int today)
    {
	// Stamps the repeater with the day it was processed. Because loadAllTriggerMailRepeaters
	// requires last_applied_at < today, setting it to today keeps the row out of further reads for
	// that day value; e.g. today = 15 hides it until 16.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE tm_mail_repeater \n");
	_sql.append("    SET last_applied_at = :today \n");
	_sql.append(" WHERE rule_obj_key = :ruleObjKey \n");
	_sql.append("    AND obj_key = :objObjKey");
	
	SqlParameterSource params = new MapSqlParameterSource("objObjKey", objObjKey).addValue(
		"ruleObjKey", ruleObjKey).addValue("today", today);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes all task listing repeaters of a rule.
     */
    @Override
    public void deleteTriggerMailRepeater(int ruleObjKey)
    {
	// Overload removing every repeater of the rule, for all objects at once.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" DELETE FROM tm_mail_repeater \n");
	_sql.append(" WHERE rule_obj_key = :ruleObjKey");
	
	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);
	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Updates details of an object's listing e-mail schedule.
     */
    @Override
    public void updateTriggerMailRepeater(int ruleObjKey, int objKey,
	    int mainCondObjKey, String additionalCondObjKeys)
    {
	// Replaces the condition references of one object's repeater and leaves begin_at and
	// last_applied_at as they are, so the repeater keeps its place in the daily schedule.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE tm_mail_repeater \n");
	_sql.append("    SET main_cond_obj_key = :mainCondObjKey, \n");
	_sql.append("    additional_cond_obj_keys = :additionalCondObjKeys \n");
	_sql.append("      WHERE obj_key = :objKey \n");
	_sql.append("      AND rule_obj_key = :ruleObjKey");

	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey).addValue(
		"mainCondObjKey", mainCondObjKey).addValue(
			"additionalCondObjKeys", additionalCondObjKeys).addValue(
				"objKey", objKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Modifies trigger mail definitions.
     */
    @Override
    public void updateTriggerMail(int mailObjKey, int repeatGap,
	    String mailTo, String subTeams, String rcptList,
	    String userGroupList, String contactList, String uidSpecifiedInUda,
	    String funcMgrOfUidSpecifiedInUda, String subject)
    {
	// Rewrites the mail settings identified by mail_obj_key alone. Body, rule, company and project
	// are not in the SET list, so the body stays as createTriggerMail stored it.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE tm_mail \n");
	_sql.append("    SET repeat_gap = :repeatGap, \n");
	_sql.append("    mail_to = :mailTo, \n");
	_sql.append("    sub_teams = :subTeams, \n");
	_sql.append("    rcpt_list = :rcptList, \n");
	_sql.append("    user_group_list = :userGroupList, \n");
	_sql.append("    contact_list = :contactList, \n");
	_sql.append("    uid_specified_in_uda = :uidSpecifiedInUda, \n");
	_sql.append("    func_mgr_uid_specified_in_uda = :funcMgrOfUidSpecifiedInUda, \n");
	_sql.append("    subject = :subject \n");
	_sql.append(" WHERE mail_obj_key = :mailObjKey");
	
	SqlParameterSource params = new MapSqlParameterSource("mailObjKey", mailObjKey).addValue(
		"repeatGap",repeatGap).addValue(
			"mailTo", mailTo).addValue(
				"subTeams", subTeams).addValue(
					"rcptList", rcptList).addValue(
						"userGroupList", userGroupList).addValue(
							"contactList", contactList).addValue(
								"uidSpecifiedInUda", uidSpecifiedInUda).addValue(
									"funcMgrOfUidSpecifiedInUda", funcMgrOfUidSpecifiedInUda).addValue(
										"subject", subject);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    /**
     * Modifies trigger notification details.
     */
    @Override
    public void updateTaskNotification(int notifyObjKey, int mainCondObjKey,
	    String additionalCondObjKeys, String notifyTypeFlag,
	    String sendAsOutlookEventFlag)
    {
	// Rewrites the notification settings identified by notify_obj_key; the rule, company and
	// project keys stay unchanged.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE task_notification SET \n");
	_sql.append("    main_cond_obj_key = :mainCondObjKey, \n");
	_sql.append("    additional_cond_obj_keys = :additionalCondObjKeys, \n");
	_sql.append("    notify_type_flag = :notifyTypeFlag, \n");
	_sql.append("    send_as_outlook_event_flag = :sendAsOutlookEventFlag \n");
	_sql.append("    WHERE notify_obj_key = :notifyObjKey");
	
	SqlParameterSource params = new MapSqlParameterSource("notifyObjKey", notifyObjKey).addValue(
		"mainCondObjKey",mainCondObjKey).addValue(
			"additionalCondObjKeys", additionalCondObjKeys).addValue(
				"notifyTypeFlag", notifyTypeFlag).addValue(
					"sendAsOutlookEventFlag",sendAsOutlookEventFlag);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes task notification log.
     */
    @Override
    public void deleteTaskNotificationRecord(int ruleObjKey)
    {
	// Deletes every notification record of the rule across all companies, projects and noticedAt
	// values, so loadNotifiedObjKeys returns an empty list for it afterwards.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" DELETE FROM task_notification_record \n");
	_sql.append(" WHERE rule_obj_key = :ruleObjKey");

	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);
	
	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes task notification records of a company not noticed at the given time.
     */
    @Override
    public void deleteTaskNotificationRecordNotNoticedAt(int companyKey,
	    int noticedAt)
    {
	// Keeps only the company's records stamped with noticedAt. For noticedAt = 20, rows at 19 and
	// 21 are deleted while rows at 20 stay; rows of other companies are not touched.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" DELETE FROM task_notification_record \n");
	_sql.append("      WHERE company_key = :companyKey AND noticed_at <> :noticedAt");

	SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue(
		"noticedAt",noticedAt);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Adds a new external web service parameter(argument).
     */
    @Override
    public void createExternalServiceParam(int paramObjKey, int serviceObjKey,
	    int seqNo, String name, int dataType, String description)
    {
	// Adds one argument definition. seqNo is the position that loadRuleParameters joins against
	// trigger_param.seq_no and that loadExternalServiceParameters sorts by.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" INSERT INTO external_service_param(param_obj_key, \n");
	_sql.append("        service_obj_key, \n");
	_sql.append("        seq_no, \n");
	_sql.append("        name, \n");
	_sql.append("        data_type, \n");
	_sql.append("        description \n");
	_sql.append(" ) VALUES (:paramObjKey, \n");
	_sql.append("        :serviceObjKey, \n");
	_sql.append("        :seqNo, \n");
	_sql.append("        :name, \n");
	_sql.append("        :dataType, \n");
	_sql.append("        :description \n");
	_sql.append(" )");
	
	SqlParameterSource params = new MapSqlParameterSource("paramObjKey", paramObjKey).addValue(
		"serviceObjKey",serviceObjKey).addValue(
			"seqNo", seqNo).addValue(
				"name", name).addValue(
					"dataType", dataType).addValue(
						"description", description);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Modifies an external web service parameter/argument.
     */
    @Override
    public void updateExternalServiceParam(int paramObjKey, int serviceObjKey,
	    int seqNo, String name, int dataType, String description)
    {
	// Matches on both parameter and service key. Changing seqNo here stops loadRuleParameters from
	// pairing any stored trigger_param value that still carries the old position.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE external_service_param SET seq_no = :seqNo, \n");
	_sql.append("        name = :name, \n");
	_sql.append("        data_type = :dataType, \n");
	_sql.append("        description = :description \n");
	_sql.append("    WHERE param_obj_key = :paramObjKey AND service_obj_key = :serviceObjKey");
	
	SqlParameterSource params = new MapSqlParameterSource("paramObjKey", paramObjKey).addValue(
		"serviceObjKey",serviceObjKey).addValue(
			"seqNo", seqNo).addValue(
				"name", name).addValue(
					"dataType", dataType).addValue(
						"description", description);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Updates the name of a task notification rule.
     */
    @Override
    public void renameTaskNotificationRule(int ruleObjKey, int projObjKey,
	    String ruleName)
    {
	// Changes only the name, and only when the rule belongs to the given project; a mismatch
	// updates nothing.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE trigger_rule SET \n");
	_sql.append("    rule_name = :ruleName \n");
	_sql.append(" WHERE rule_obj_key = :ruleObjKey \n");
	_sql.append("    AND proj_obj_key = :projObjKey");
	
	SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey).addValue(
		"projObjKey", projObjKey).addValue("ruleName", ruleName);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Disables an external web service reference (archived)
     */
    @Override
    public void deleteExternalService(int companyKey, int serviceObjKey)
    {
	// Archives rather than deletes. loadExternalServices stops listing the service, while
	// loadExternalService and loadProcessExternalService can still return it because they ignore
	// the flag.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE external_service SET is_archived_flag = 'Y' \n");
	_sql.append(" WHERE company_key = :companyKey AND service_obj_key = :serviceObjKey");

	SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue(
		"serviceObjKey", serviceObjKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Enables an external web service reference.
     */
    @Override
    public void enableExternalService(int companyKey, int serviceObjKey)
    {
	// Only is_enabled_flag changes, so an archived service stays archived.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE external_service SET is_enabled_flag = 'Y' \n");
	_sql.append(" WHERE company_key = :companyKey AND service_obj_key = :serviceObjKey");

	SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue(
		"serviceObjKey", serviceObjKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Disables an external web service reference.
     */
    @Override
    public void disableExternalService(int companyKey, int serviceObjKey)
    {
	// Clears the enabled flag without archiving, so loadExternalServices still lists the service.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE external_service SET is_enabled_flag = 'N' \n");
	_sql.append("    WHERE company_key = :companyKey AND service_obj_key = :serviceObjKey");

	SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue(
		"serviceObjKey", serviceObjKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes external web service's argument/parameter
     */
    @Override
    public void deleteExternalServiceParam(int serviceObjKey)
    {
	// Deletes every argument definition of the service, with no company filter. Stored
	// trigger_param values that joined to them are then no longer returned by loadRuleParameters.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" DELETE FROM external_service_param \n");
	_sql.append("    WHERE service_obj_key = :serviceObjKey");
	
	SqlParameterSource params = new MapSqlParameterSource("serviceObjKey", serviceObjKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Gets external web service's argument configuration.
     */
    @Override
    public List<ExternalServiceParam> loadExternalServiceParameters(
	    int serviceObjKey)
    {
	// Lists the argument definitions in ascending seq_no; a service without arguments gives an
	// empty list.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" SELECT param_obj_key, \n");
	_sql.append("    service_obj_key, \n");
	_sql.append("    seq_no, \n");
	_sql.append("    name, \n");
	_sql.append("    data_type, \n");
	_sql.append("    description \n");
	_sql.append(" FROM external_service_param \n");
	_sql.append(" WHERE service_obj_key = :serviceObjKey \n");
	_sql.append(" ORDER BY seq_no ASC");
	
	return this.getNamedParameterJdbcTemplate().query(
		_sql.toString(), 
		new MapSqlParameterSource("serviceObjKey", serviceObjKey),
		BeanPropertyRowMapper.newInstance(ExternalServiceParam.class));

    }

    /**
     * Modifies details of a trigger rule.
     */
    @Override
    public void updateTriggerRule(int ruleObjKey, int projObjKey, 
            String ruleName, String applyForFlag, String toEmailFlag,
	    String toAlertFlag, String toMovetoFlag, String toSetValueFlag,
	    String toArchiveFlag, String toDoRemoteCallFlag, int serviceObjKey, int alertObjKey,
	    int movetoObjKey, int udaSet, int udaRefNo, String udaValue, String isEnabledFlag)
    {
	// Rewrites every rule column except the key, including proj_obj_key, which can move the rule
	// to another project. It also sets is_archived_flag back to 'N', so an archived rule is
	// restored by a full update.
	StringBuilder _sql = new StringBuilder();
	
	_sql.append(" UPDATE trigger_rule SET proj_obj_key = :projObjKey, \n");
	_sql.append("       rule_name = :ruleName, \n");
	_sql.append("       apply_for_flag = :applyForFlag, \n");
	_sql.append("       to_email_flag = :toEmailFlag, \n");
	_sql.append("       to_alert_flag = :toAlertFlag, \n");
	_sql.append("       to_moveto_flag = :toMovetoFlag, \n");
	_sql.append("       to_set_value_flag = :toSetValueFlag, \n");
	_sql.append("       to_archive_flag = :toArchiveFlag, \n");
	_sql.append("       to_do_remote_call_flag = :toDoRemoteCallFlag, \n");
	_sql.append("       service_obj_key = :serviceObjKey, \n");
	_sql.append("       alert_obj_key = :alertObjKey, \n");
	_sql.append("       moveto_obj_key = :movetoObjKey, \n");
	_sql.append("       uda_set = :udaSet, \n");
	_sql.append("       uda_ref_no = :udaRefNo, \n");
	_sql.append("       uda_value = :udaValue, \n");
	_sql.append("       is_enabled_flag = :isEnabledFlag, \n");
	_sql.append("       is_archived_flag = 'N' \n");
	_sql.append("    WHERE rule_obj_key = :ruleObjKey");

	SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey).addValue(
		"ruleName", ruleName).addValue(
			"applyForFlag", applyForFlag).addValue(
				"toEmailFlag", toEmailFlag).addValue(
					"toAlertFlag", toAlertFlag).addValue(
						"toMovetoFlag", toMovetoFlag).addValue(
							"toSetValueFlag",toSetValueFlag).addValue(
								"toArchiveFlag", toArchiveFlag).addValue(
									"toDoRemoteCallFlag", toDoRemoteCallFlag).addValue(
										"serviceObjKey", serviceObjKey).addValue(
											"alertObjKey", alertObjKey).addValue(
												"movetoObjKey", movetoObjKey).addValue(
													"udaSet", udaSet).addValue(
														"udaRefNo", udaRefNo).addValue(
															"udaValue",udaValue).addValue(
																"isEnabledFlag", isEnabledFlag).addValue(
																	"'N'",'N').addValue(
																		"ruleObjKey", ruleObjKey);

	this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

	/**
	 * Records that a process uses an external service, together with its security token, and
	 * returns the row count reported by update, which is 1 when the single-row insert succeeds.
	 */
	@Override
	public int bindExternalService(int companyKey, int processKey, int serviceObjKey, String securityToken) 
	{
		final StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO process_external_service(company_key, process_key, service_obj_key, security_token)");
		sql.append("  VALUES(:companyKey, :processKey, :serviceObjKey, :securityToken)");
		
		final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
			.addValue("processKey", processKey)
			.addValue("serviceObjKey", serviceObjKey)
			.addValue("securityToken", securityToken);
		
		return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}
	
	/**
	 * Returns every token stored for the process in the company, one entry per binding row. The
	 * list is empty for an unbound process and holds several tokens if the process is bound to
	 * several services.
	 */
	@Override
	public List<String> loadOriginalSecurityToken(int companyKey, int processKey) 
	{
		final StringBuilder sql = new StringBuilder();
		sql.append("SELECT security_token FROM process_external_service");
		sql.append("  WHERE company_key = :companyKey AND process_key = :processKey");
		
		final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
			.addValue("processKey", processKey);
		
		return getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, String.class);
	}
	
	/**
	 * Overwrites the token on every binding row of the process, whatever service each row refers
	 * to, and returns how many rows changed; 0 means the process has no binding.
	 */
	@Override
	public int updateSecurityToken(int companyKey, int processKey, String securityToken) 
	{
		final StringBuilder sql = new StringBuilder();
		sql.append("UPDATE process_external_service SET security_token = :securityToken");
		sql.append("  WHERE company_key = :companyKey AND process_key = :processKey");
		
		final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
			.addValue("processKey", processKey)
			.addValue("securityToken", securityToken);
		
		return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}
	
	/**
	 * Fetches the service bound to the process through an inner join on the binding row. The
	 * company and process filters sit in the ON clause, which for an inner join filters the same
	 * way a WHERE clause would.
	 */
	@Override
	public ExternalService loadProcessExternalService(int companyKey, int processKey)
	{
		final StringBuilder sql = new StringBuilder();
		// Fragments here carry no newline; each starts with spaces, so, for example,
		// s.company_key, and s.service_obj_key, stay separate tokens.
		sql.append("SELECT s.company_key,");
		sql.append("  s.service_obj_key,");
		sql.append("  s.service_name,");
		sql.append("  s.is_enabled_flag,");
		sql.append("  s.is_archived_flag,");
		sql.append("  s.remote_url_path,");
		sql.append("  s.op_namespace_uri,");
		sql.append("  s.op_name,");
		sql.append("  s.op_soap_action,");
		sql.append("  s.remote_host,");
		sql.append("  s.remote_protocol,");
		sql.append("  s.remote_tcp_port,");
		sql.append("  s.remote_client_class,");
		sql.append("  s.return_type,");
		sql.append("  s.proj_access_list,");
		sql.append("  s.is_local,");
		sql.append("  s.is_async");
		sql.append("  FROM external_service s");
		sql.append("  INNER JOIN process_external_service p");
		sql.append("    ON s.service_obj_key = p.service_obj_key AND");
		sql.append("       p.company_key = :companyKey AND");
		sql.append("       p.process_key = :processKey");
		
		final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
			.addValue("processKey", processKey);
		
		// queryForObject needs exactly one bound service. An unbound process raises
		// EmptyResultDataAccessException, and a process bound to two services raises
		// IncorrectResultSizeDataAccessException.
		return (ExternalService)this.getNamedParameterJdbcTemplate().queryForObject(
			sql.toString(), 
			params,
			new ExternalServiceRowMapper());
	}
	
	/**
	 * Reads the token of one specific binding, matching the service key as well, unlike
	 * loadOriginalSecurityToken. A missing binding makes queryForObject throw, while a present row
	 * whose token is NULL returns null.
	 */
	@Override
	public String loadProcessExternalServiceSecurityToken(int companyKey, int processKey, int serviceObjKey)
	{
		final StringBuilder sql = new StringBuilder();
		sql.append("SELECT security_token FROM process_external_service");
		sql.append("  WHERE company_key = :companyKey AND");
		sql.append("        process_key = :processKey AND");
		sql.append("        service_obj_key = :serviceObjKey");
		
		final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
			.addValue("processKey", processKey)
			.addValue("serviceObjKey", serviceObjKey);
		
		return getNamedParameterJdbcTemplate().queryForObject(
				sql.toString(), 
				params,
				String.class);
	}
	
	/**
	 * Reports whether the process has any binding row in the company: no rows gives false, while
	 * one or more gives true. For example, a process bound to two services still returns true. The
	 * service keys are loaded only so that they can be counted.
	 */
	@Override
	public boolean isCurrentProcessExternal(int companyKey, int processKey)
	{
		final StringBuilder sql = new StringBuilder();
		sql.append("SELECT service_obj_key FROM process_external_service");
		sql.append("  WHERE company_key = :companyKey AND");
		sql.append("        process_key = :processKey");
		
		final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
			.addValue("processKey", processKey);
		
		final List<Integer> services = getNamedParameterJdbcTemplate().queryForList(
				sql.toString(), 
				params,
				Integer.class);
		
		return (services.size() > 0);
	}
}
