package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.dao.mapper.ActionRowMapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Loads actions, each joined with its company, creator, owner, owner's organization, issue,
 * project, process, workflow state and to-do data; archived actions are never returned.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {
	@Override
	public Map<Integer,List<Action>> loadActionsByIssueObjKeys(Set<Integer> issueObjKeys) {
		Map<Integer,List<Action>> result = new HashMap<>();
		
		// An empty set returns an empty map without querying, since "IN ()" is not valid SQL; a
		// null set throws NullPointerException here.
		if(issueObjKeys.size() == 0) return result;
		
		// comma-separated list of the integer keys for the IN clause
		StringBuilder keys = new StringBuilder();
		// Each element is unboxed, so a null key throws; the list holds only digits, minus signs
		// and commas, e.g. {3, 7} gives "3,7" in the set's iteration order.
		for(int issueObjKey : issueObjKeys) {
			if(keys.length() > 0) keys.append(",");
			keys.append(issueObjKey);
		}
		
		StringBuilder _sql = new StringBuilder();
		
		// Both methods use this select list and ActionRowMapper, so any column change must be made
		// in both queries and kept in step with the mapper.
		_sql.append(" SELECT isu.company_key, \n");
		_sql.append("     c.language, \n");
		_sql.append("     c.timezone_id, \n");
		_sql.append("     isu.root_obj_key, \n");
		_sql.append("     rp.proj_name, \n");
		_sql.append("     a.issue_obj_key, \n");
		_sql.append("     a.action_obj_key, \n");
		_sql.append("     a.summary, \n");
		_sql.append("     a.description, \n");
		_sql.append("     a.action_state_key, \n");
		_sql.append("     a.created_by, \n");
		_sql.append("     cu.user_id, \n");
		_sql.append("     cu.user_name, \n");
		_sql.append("     a.owner, \n");
		_sql.append("     ou.user_id, \n");
		_sql.append("     ou.user_name, \n");
		_sql.append("     ou.org_obj_key, \n");
		_sql.append("     ouorg.org_name, \n");
		_sql.append("     a.created_at, \n");
		_sql.append("     a.plan_start, \n");
		_sql.append("     a.plan_finish, \n");
		_sql.append("     a.actual_finish, \n");
		_sql.append("     a.memo, \n");
		_sql.append("     isu.owner, \n");
		_sql.append("     a.process_key, \n");
		_sql.append("     a.process_instance_key, \n");
		_sql.append("     a.workflow_state_key, \n");
		_sql.append("     a.workflow_state_instance_key, \n");
		_sql.append("     pro.process_id, \n");
		_sql.append("     pro.process_name, \n");
		_sql.append("     s.display, \n");
		_sql.append("     s.is_multi_decision_flag, \n");
		_sql.append("     asd.is_finish_flag, \n");
		_sql.append("     asd.is_terminate_flag, \n");
		_sql.append("     s.is_finished_state_flag, \n");
		_sql.append("     s.is_rejected_state_flag, \n");
		_sql.append("     td.deadline, \n");
		_sql.append("     tow.todo_owner, \n");
		_sql.append("     a.is_archived_flag, \n");
		_sql.append("     asd.state_name, \n");
		_sql.append("     it.action_processing_mode \n");
		_sql.append(" FROM action a \n");
		// The inner joins drop any action whose company, creator, owner, owner's organization,
		// issue or issue type row is missing.
		_sql.append(" JOIN company c ON c.company_key = a.company_key \n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by \n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner \n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key AND \n");
		_sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) \n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.issue_obj_key in (" + keys + ") \n");
		_sql.append("     AND a.is_archived_flag = 'N' \n");
		// Grouping below keeps row order, so each issue's list is sorted by ascending
		// action_obj_key.
		_sql.append(" ORDER BY action_obj_key ASC");
		
		// No parameter source is passed because the keys are already written into the IN clause.
		List<Action> queryResult = this.getNamedParameterJdbcTemplate().query(_sql.toString(), new ActionRowMapper());
		
		// Issues with no unarchived actions get no map entry at all, not an empty list.
		for(Action action : queryResult) {
			if(!result.containsKey(action.getIssueObjKey())) {
				result.put(action.getIssueObjKey(), new ArrayList<>());
			}
			
			result.get(action.getIssueObjKey()).add(action);
		}
		
		return result;
	}

	@Override
	public List<Action> findActionsByCompany(int companyKey, final Literal extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT isu.company_key, \n");
		_sql.append("     c.language, \n");
		_sql.append("     c.timezone_id, \n");
		_sql.append("     isu.root_obj_key, \n");
		_sql.append("     rp.proj_name, \n");
		_sql.append("     a.issue_obj_key, \n");
		_sql.append("     a.action_obj_key, \n");
		_sql.append("     a.summary, \n");
		_sql.append("     a.description, \n");
		_sql.append("     a.action_state_key, \n");
		_sql.append("     a.created_by, \n");
		_sql.append("     cu.user_id, \n");
		_sql.append("     cu.user_name, \n");
		_sql.append("     a.owner, \n");
		_sql.append("     ou.user_id, \n");
		_sql.append("     ou.user_name, \n");
		_sql.append("     ou.org_obj_key, \n");
		_sql.append("     ouorg.org_name, \n");
		_sql.append("     a.created_at, \n");
		_sql.append("     a.plan_start, \n");
		_sql.append("     a.plan_finish, \n");
		_sql.append("     a.actual_finish, \n");
		_sql.append("     a.memo, \n");
		_sql.append("     isu.owner, \n");
		_sql.append("     a.process_key, \n");
		_sql.append("     a.process_instance_key, \n");
		_sql.append("     a.workflow_state_key, \n");
		_sql.append("     a.workflow_state_instance_key, \n");
		_sql.append("     pro.process_id, \n");
		_sql.append("     pro.process_name, \n");
		_sql.append("     s.display, \n");
		_sql.append("     s.is_multi_decision_flag, \n");
		_sql.append("     asd.is_finish_flag, \n");
		_sql.append("     asd.is_terminate_flag, \n");
		_sql.append("     s.is_finished_state_flag, \n");
		_sql.append("     s.is_rejected_state_flag, \n");
		_sql.append("     td.deadline, \n");
		_sql.append("     tow.todo_owner, \n");
		_sql.append("     a.is_archived_flag, \n");
		_sql.append("     asd.state_name, \n");
		_sql.append("     it.action_processing_mode \n");
		_sql.append(" FROM action a \n");
		_sql.append(" JOIN company c ON c.company_key = a.company_key \n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by \n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner \n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key \n");
		_sql.append("     AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) \n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.company_key = :companyKey \n");
		_sql.append("     AND a.is_archived_flag = 'N' \n");
		// Appended as written after the archived condition, so the text must begin with its own
		// connector such as AND; the result has no defined order unless it adds an ORDER BY.
		if(extraWhere != null) {
			_sql.append(" " + extraWhere.toString() + " ");
		}
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new ActionRowMapper());
	}
}
