package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

	protected static final String UDAs_SQL;

	@Override
	public void deleteMarsReportRules(int reportKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM mars_report_rule WHERE report_key = :reportKey");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("reportKey", reportKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void deleteMarsReportRule(int reportKey, int udaRefNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM mars_report_rule \n");
		_sql.append(" WHERE report_key = :reportKey AND uda_ref_no = :udaRefNo");
		
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("reportKey", reportKey)
		.addValue("udaRefNo", udaRefNo);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public ActionStateDef loadActionStateDef(int stateKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     state_key, \n");
		_sql.append("     state_name AS name, \n");
		_sql.append("     description, \n");
		_sql.append("     is_finish_flag AS finishFlag, \n");
		_sql.append("     is_terminate_flag AS terminateFlag, \n");
		_sql.append("     is_archived_flag AS archiveFlag \n");
		_sql.append(" FROM action_state_def \n");
		_sql.append(" WHERE state_key = :stateKey");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("stateKey", stateKey); 
		
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, BeanPropertyRowMapper.newInstance(ActionStateDef.class));
	}
	
	@Override
	public List<ActionStateDef> loadActionStateDefs(int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     state_key, \n");
		_sql.append("     state_name AS name, \n");
		_sql.append("     description, \n");
		_sql.append("     is_finish_flag AS finishFlag, \n");
		_sql.append("     is_terminate_flag AS terminateFlag, \n");
		_sql.append("     is_archived_flag AS archiveFlag \n");
		_sql.append(" FROM action_state_def \n");
		_sql.append(" WHERE is_archived_flag = 'N' \n");
		_sql.append("     AND issue_type_key = :issueTypeKey \n");
		_sql.append(" ORDER BY state_key ASC");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("issueTypeKey", issueTypeKey); 
		
		return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(ActionStateDef.class));
	}
	
	@Override
	public void createActionStateDef(int issueTypeKey, int stateKey, String name, String description, String finishFlag, String terminateFlag, String archiveFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO action_state_def (\n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     state_key, \n");
		_sql.append("     state_name, \n");
		_sql.append("     description, \n");
		_sql.append("     is_finish_flag, \n");
		_sql.append("     is_terminate_flag, \n");
		_sql.append("     is_archived_flag ) \n");
		_sql.append(" VALUES ( \n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     :stateKey, \n");
		_sql.append("     :name, \n");
		_sql.append("     :description, \n");
		_sql.append("     :finishFlag, \n");
		_sql.append("     :terminateFlag, \n");
		_sql.append("     :archiveFlag)");
		
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("issueTypeKey", issueTypeKey)
		.addValue("stateKey", stateKey)
		.addValue("name", name)
		.addValue("description", description)
		.addValue("finishFlag", finishFlag)
		.addValue("terminateFlag", terminateFlag)
		.addValue("archiveFlag", archiveFlag);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateActionStateDef(int stateKey, String name, String description, String finishFlag, String terminateFlag, String archiveFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE action_state_def \n");
		_sql.append(" SET state_name = :name, \n");
		_sql.append("     description = :description, \n");
		_sql.append("     is_finish_flag = :finishFlag, \n");
		_sql.append("     is_terminate_flag = :terminateFlag, \n");
		_sql.append("     is_archived_flag = :archiveFlag \n");
		_sql.append(" WHERE \n");
		_sql.append("     state_key = :stateKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("stateKey", stateKey)
		.addValue("name", name)
		.addValue("description", description)
		.addValue("finishFlag", finishFlag)
		.addValue("terminateFlag", terminateFlag)
		.addValue("archiveFlag", archiveFlag);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public List<ActionProcess> loadActionProcesses(int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT \n");
		_sql.append("     ap.issue_type_key, \n");
		_sql.append("     ap.process_key, \n");
		_sql.append("     p.process_name, \n");
		_sql.append("     ap.is_default_process_flag AS defaultFlag \n");
		_sql.append(" FROM action_process ap, process p \n");
		_sql.append(" WHERE ap.process_key = p.process_key \n");
		_sql.append("     AND ap.issue_type_key = :issueTypeKey \n");
		_sql.append(" UNION \n");
		_sql.append(" SELECT \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     process_key, \n");
		_sql.append("     '', \n");
		_sql.append("     is_default_process_flag \n");
		_sql.append(" FROM action_process \n");
		_sql.append(" WHERE process_key = -999 \n");
		_sql.append("     AND issue_type_key = :issueTypeKey");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("issueTypeKey", issueTypeKey); 

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(ActionProcess.class));
	}

	@Override
	public void createActionProcess(int issueTypeKey, int processKey, String defaultFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO action_process \n");
		_sql.append(" VALUES (\n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     :processKey, \n");
		_sql.append("     :defaultFlag)");
		
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("issueTypeKey", issueTypeKey)
			.addValue("processKey", processKey)
			.addValue("defaultFlag", defaultFlag);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void deleteActionProcess(int issueTypeKey, int processKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM action_process \n");
		_sql.append(" WHERE issue_type_key = :issueTypeKey \n");
		_sql.append("     AND process_key = :processKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("issueTypeKey", issueTypeKey)
		.addValue("processKey", processKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	@Override
	public void updateActionProcess(int issueTypeKey, int processKey, String defaultFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE action_process \n");
		_sql.append(" SET is_default_process_flag = :defaultFlag \n");
		_sql.append(" WHERE issue_type_key = :issueTypeKey \n");
		_sql.append("     AND process_key = :processKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("issueTypeKey", issueTypeKey)
		.addValue("processKey", processKey)
		.addValue("defaultFlag", defaultFlag);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateIssueTypeIsEnabledFlag(int issueTypeKey, String issueTypeName, String description, String isArchivedFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE proj_mars_enabled SET \n");
		_sql.append("     issue_type_seq_no = 999 \n");
		_sql.append(" WHERE issue_type_key = :issueTypeKey");

		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("issueTypeKey", issueTypeKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	@Override
	public List<Integer> getIssueObjKeyByFieldValue(int companyKey, int rootObjKey, int issueType, String extraCondition) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT i.issue_obj_key \n");
		_sql.append("    FROM issue i \n");
		_sql.append("    WHERE i.company_key = :companyKey  \n");
		_sql.append("      AND i.root_obj_key = :rootObjKey \n");
		_sql.append("      AND i.issue_type = :issueType    \n");
		_sql.append("      AND i.is_archived_flag = 'N'     \n");
		if(extraCondition != null) {
			_sql.append(" ");
			_sql.append(extraCondition.toString());
			_sql.append("\n");
		}
		_sql.append("ORDER BY i.issue_obj_key ASC");

		List<Integer> issueObjKeys = getNamedParameterJdbcTemplate().queryForList(
			_sql.toString(), 
			new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey",rootObjKey).addValue("issueType", issueType),
			Integer.class
		);
		
		return issueObjKeys;
	}

	@Override
	public int getParentObjKeyByIssueObjKey(int companyKey, int rootObjKey, int issueObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT i.parent_obj_key \n");
		_sql.append(" FROM issue i \n");
		_sql.append(" WHERE i.company_key = :companyKey      \n");
		_sql.append("     AND i.root_obj_key = :rootObjKey   \n");
		_sql.append("     AND i.issue_obj_key = :issueObjKey \n");
		
		int parentObjKey = getNamedParameterJdbcTemplate().queryForObject(
			_sql.toString(), 
			new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("issueObjKey", issueObjKey), 
			Integer.class
		);
		
		return parentObjKey;
	}

	@Override
	public void archiveIssue(int issueObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE issue \n");
		_sql.append(" SET is_archived_flag = 'Y' \n");
		_sql.append(" WHERE issue_obj_key = :issueObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("issueObjKey", issueObjKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void unarchiveIssue(int issueObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE issue \n");
		_sql.append(" SET is_archived_flag = 'N' \n");
		_sql.append(" WHERE issue_obj_key = :issueObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("issueObjKey", issueObjKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void saveIssueTypeAttribute(String orderSelect, String sortOption, String appSelectId1, String appSelectId2, String appSelectId3, int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();
		String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
		
		_sql.append("UPDATE issue_type" + newLine);
		_sql.append("SET sort_field = :orderSelect," + newLine);
		_sql.append("sort_order = :sortOption," + newLine);
		_sql.append("app_field_list1 = :appSelectId1," + newLine);
		_sql.append("app_field_list2 = :appSelectId2," + newLine);
		_sql.append("app_field_list3 = :appSelectId3" + newLine);
		_sql.append("WHERE issue_type_key = :issueTypeKey" + newLine);
		
		SqlParameterSource params = new MapSqlParameterSource("orderSelect", orderSelect)
			.addValue("sortOption", sortOption)
			.addValue("appSelectId1", appSelectId1)
			.addValue("appSelectId2", appSelectId2)
			.addValue("appSelectId3", appSelectId3)
			.addValue("issueTypeKey", issueTypeKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public String[] getSortFieldAndSortOrder(int issueTypeKey) {

		String[] result = new String[2];
		StringBuilder _sql = new StringBuilder();
		String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
		
		_sql.append("SELECT sort_field, sort_order" + newLine);
		_sql.append("FROM issue_type" + newLine);
		_sql.append("WHERE issue_type_key = :issueTypeKey" + newLine);
		
		IssueType issueType = getNamedParameterJdbcTemplate()
				.queryForObject(_sql.toString(),new MapSqlParameterSource("issueTypeKey", issueTypeKey),BeanPropertyRowMapper.newInstance(IssueType.class));
		
		result[0] = issueType.getSortField();
		result[1] = issueType.getSortOrder();
		
		return result;
	}
	
	@Override
	public String getExtraWorkSheetIssueQuery(String worksheetsExtraWhere) {
		StringBuilder stb = new StringBuilder();
		stb.append("AND( \n");
		stb.append("    isu.root_obj_key not in( \n");
  		stb.append("        SELECT wsa_obj_key FROM worksheet_app \n");
		stb.append("    ) \n");
		stb.append(") \n");
 		stb.append(" UNION \n");
 		stb.append(this.generateWorkSheetIssueQueryStringV2() );
  		stb.append("  WHERE (isu.company_key = :companyKey \n");
  		stb.append("    AND isu.root_obj_key IN (SELECT wsa_obj_key \n");
		stb.append("      FROM worksheet_app \n");
  		stb.append("      WHERE mars_enabled_flag = 'Y') \n");
		stb.append("        ) \n");
		stb.append(worksheetsExtraWhere);
  		return stb.toString();
	}

	protected String generateWorkSheetIssueQueryStringV2() {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT DISTINCT \n");
		_sql.append("    isu.company_key, \n");
		_sql.append("    c.language, \n");
		_sql.append("    c.timezone_id, \n");
		_sql.append("    isu.issue_obj_key, \n");
		_sql.append("    isu.root_obj_key, \n");
		_sql.append("    wsa.wsa_name, \n");
		_sql.append("    isu.parent_obj_key, \n");
		_sql.append("    isu.process_key, \n");
		_sql.append("    isu.process_instance_key, \n");
		_sql.append("    isu.workflow_state_key, \n");
		_sql.append("    isu.workflow_state_instance_key, \n");
		_sql.append("    isu.issue_state_key, \n");
		_sql.append("    isd.state_name, \n");
		_sql.append("    pro.process_id, \n");
		_sql.append("    pro.process_name, \n");
		_sql.append("    s.display, \n");
		_sql.append("    s.is_multi_decision_flag, \n");
		_sql.append("    isd.is_finish_state_flag, \n");
		_sql.append("    isd.is_terminate_state_flag, \n");
		_sql.append("    s.is_finished_state_flag, \n");
		_sql.append("    s.is_rejected_state_flag, \n");
		_sql.append("    td.deadline, \n");
		_sql.append("    tow.todo_owner, \n");
		_sql.append("    isu.priority, \n");
		_sql.append("    ip.summary, \n");
		_sql.append("    isu.summary, \n");
		_sql.append("    isu.owner, \n");
		_sql.append("    ou.user_id, \n");
		_sql.append("    ou.user_name, \n");
		_sql.append("    ou.org_obj_key, \n");
		_sql.append("    ouorg.org_name, \n");
		_sql.append("    isu.manager, \n");
		_sql.append("    mu.user_id AS managerID, \n");
		_sql.append("    mu.user_name AS manager_name, \n");
		_sql.append("    mu.org_obj_key, \n");
		_sql.append("    muorg.org_name, \n");
		_sql.append("    isu.created_by, \n");
		_sql.append("    cu.user_id, \n");
		_sql.append("    cu.user_name, \n");
		_sql.append("    isu.created_at, \n");
		_sql.append("    o.obj_type, \n");
		_sql.append("    wsa.wsa_owner_key, \n");
		_sql.append("    0, \n");
		_sql.append("    wsam.wsam_owner_key, \n");
		_sql.append("    isu.plan_start, \n");
		_sql.append("    isu.plan_finish, \n");
		_sql.append("    isu.actual_finish, \n");
		_sql.append("    isu.issue_type, \n");
		_sql.append("    it.issue_type_name, \n");
		_sql.append("    it.processing_mode, \n");
		_sql.append("    isu.visibility, \n");
		_sql.append("    isu.knowledge_type, \n");
		_sql.append(UDAs_SQL);
		_sql.append("     isu.description, \n");
		_sql.append("     isu.solution, \n");
		_sql.append("     isu.memo, \n");
		_sql.append("     wsa.taskflow_enabled_flag, \n");
		_sql.append("     wou.org_obj_key, \n");
		_sql.append("     wsa.wsa_enabled_flag,   \n");
		_sql.append("     isu.is_archived_flag, \n");
		_sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
		_sql.append("     isu.last_modified_at, \n");
		_sql.append("     isu.originator_key, \n");
		_sql.append("     isu.originator_type, \n");
		_sql.append("     it.show_attachment_flag, \n");
		_sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
		_sql.append("     isu.error_code, \n");
		_sql.append("     isu.error_message, \n");
		_sql.append("     mi.meeting_instance_key, \n");
		_sql.append("     mi.summary, \n");
		_sql.append("     mi.start_date, \n");
		_sql.append("     mi.start_time, \n");
		_sql.append("     it.show_signature_record_flag \n");
		_sql.append(" FROM issue isu \n");
		_sql.append(" JOIN company c ON c.company_key = isu.company_key \n"); 
		_sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
		_sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
		_sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key \n");
		_sql.append("                                  AND ouorg.org_obj_key = ou.org_obj_key \n");
		_sql.append("                                  AND ouorg.type = ou.org_type) \n");
		_sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key \n");
		_sql.append("                                  AND muorg.org_obj_key = mu.org_obj_key \n");
		_sql.append("                                  AND muorg.type = mu.org_type) \n");
		_sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key \n");
		_sql.append("                                   AND isd.state_key = isu.issue_state_key) \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key \n");
		_sql.append("                        AND td.process_instance_key = isu.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key \n");
		_sql.append("                              AND tow.obj_type = 10 \n");
		_sql.append("                              AND tow.obj_key = isu.issue_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key \n");
		_sql.append("                           AND pro.process_key = isu.process_key) \n");
		_sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key \n");
		_sql.append("                                 AND ip.priority_key = isu.priority) \n");
		_sql.append(" LEFT JOIN worksheet_app wsa ON wsa.wsa_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN tm_user wou ON wou.user_key = wsa.wsa_owner_key \n");
		_sql.append(" LEFT JOIN wsa_master wsam on wsam.wsam_obj_key = isu.parent_obj_key \n");
		_sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
		_sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");

		return _sql.toString();
	}
	
}
