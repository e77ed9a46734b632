package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.SignatureRecord;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.google.common.base.CaseFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository for counter-sign, to-do owner, process, taskflow log and signature record SQL. Every
 * query binds values through named parameters rather than concatenating them into the SQL text.
 */
@Repository
public class StateDao extends DaoBase implements StateDaoIF {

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
               
		// Returns one user key per matching process_counter_sign_user row. There is no DISTINCT,
		// so a user linked through two matching counter-sign rows appears twice. No match gives an
		// empty list.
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

	/**
	 * Removes one user's ownership of a to-do within a company. The affected row count is ignored,
	 * so deleting a mapping that does not exist passes silently.
	 */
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
		
		// queryForObject expects exactly one row. No row throws EmptyResultDataAccessException and
		// several rows throw IncorrectResultSizeDataAccessException. Neither is caught here,
		// unlike getCounterSignDisplayOfSetting.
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
		// tdo.obj_type is fixed to 23 in the parameters below, not supplied by the caller.
		_sql.append("     AND tdo.obj_type=:objType    \n");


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
		// Builds a comma-separated list of user names from the counter-sign users. Names come in
		// database row order, because there is no ORDER BY. For example, rows "A" and "B" give
		// "A,B".
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT u.user_name \n");
		_sql.append("FROM tm_user u  \n");
		// The join on company_key keeps users to the same company as the counter-sign row.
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

		// queryForList returns an empty list when nothing matches, and joining that list gives "".
		// The catch returns that same empty string.
		try {
			List<String> counterSignList = getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
					params, String.class);
			return String.join(",", counterSignList);
		} catch (EmptyResultDataAccessException e) {
			return "";
		}
	}

	@Override
	public String getCounterSignDisplay(int counterSignKey) {
		// The LEFT JOINs keep a counter-sign with no users, or with a user key missing from
		// tm_user, as a row whose name and id are null.
		String sql = "SELECT u.user_name, u.user_id FROM process_counter_sign pcs\n" +
				"LEFT JOIN process_counter_sign_user pcsu ON pcsu.counter_sign_obj_key = pcs.counter_sign_obj_key\n" +
				"LEFT JOIN tm_user u ON u.user_key = pcsu.to_user_key\n" +
				"WHERE pcs.counter_sign_obj_key = :counterSignKey";

		MapSqlParameterSource params = new MapSqlParameterSource(
				"counterSignKey", counterSignKey
		);

		// Each row becomes one entry, and entries are joined with ",". An unknown counterSignKey
		// yields no rows and returns "".
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, params).stream().map(entry -> {
			Map<String, Object> newEntry = new HashMap<>();

			for (String key : entry.keySet()) {
				// Converts column labels to camel case, for example "user_name" to "userName". The
				// lookups below depend on these keys.
				String newKey = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key);
				newEntry.put(newKey, entry.get(key));
			}

			return newEntry;
		}).map(entry -> {
			// Null values from the outer joins become "" so that toString is never called on null.
			String userName = entry.get("userName") != null ? entry.get("userName").toString() : "";
			String userId = entry.get("userId") != null ? entry.get("userId").toString() : "";

			// A row without a name still adds an empty entry to the join. For example, rows (A,
			// a1), (null, null), (B, b2) give "A(a1),,B(b2)".
			if (userName.isEmpty()) {
				return "";
			}

			// Formats as name(id), for example "A(a1)".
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
		
		// Loads the processes of one category whose flags match exactly. The flags are compared as
		// strings, so the caller must pass the stored form.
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
        	// Sorted by category and then by process key. Since the category is fixed, the result
        	// is effectively in process key order.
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
        // Marks every taskflow_log row of the process instance, whatever its state.
        // loadExecutedUserKeysOfStateInstance then leaves these rows out.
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
    
	@Override
	public List<Integer> loadExecutedUserKeysOfStateInstance(int companyKey, int stateInstanceKey)
	{
		final StringBuilder sql = new StringBuilder();

        // DISTINCT counts a user once even if several log rows match.
        sql.append(" SELECT DISTINCT tfl.executed_by \n");
        sql.append(" FROM taskflow_log tfl \n");
        sql.append("   INNER JOIN state_instance si ON si.process_instance_key = tfl.process_instance_key \n");
        sql.append("                              AND si.state_instance_key = tfl.state_instance_key \n");
        sql.append(" WHERE tfl.company_key = :companyKey \n");
        sql.append("   AND tfl.state_instance_key = :stateInstanceKey \n");
        // Only log rows of the transition stored as the state instance's pass transition count.
        sql.append("   AND tfl.state_transition_instance_key = si.state_tran_inst_key_for_pass \n");
        // "<> 'Y'" is never true for NULL, so rows whose reject_flag_for_ballot is NULL are
        // excluded too.
        sql.append("   AND tfl.reject_flag_for_ballot <> 'Y' \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("stateInstanceKey", stateInstanceKey);

        return getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class);
	}

	@Override
	public void saveSignatureRecord(SignatureRecord signatureRecord) {
		StringBuilder _sql = new StringBuilder();
		
		// Each column lines up by position with the named parameter in the VALUES list. Add or
		// remove columns in both lists together.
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
		
		// Values are taken as the getters return them. A null getter result binds as NULL.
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

    @Override
    public Map<Integer, List<SignatureRecord>> getSignatureRecords(final int issueObjKey, final int companyKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT \n");
        _sql.append("    s.signature_key, \n");
        _sql.append("    s.company_key, \n");
        _sql.append("    s.issue_obj_key, \n");
        _sql.append("    s.process_instance_key, \n");
        _sql.append("    s.state_instance_key, \n");
        // When the stored name is empty or NULL, the current name is read from state_instance.
        // Each scalar subquery here must return at most one row, or the database raises an error.
        _sql.append("    (CASE \n");
        _sql.append("        WHEN s.state_instance_name= '' OR s.state_instance_name IS NULL \n");
        _sql.append("        THEN (SELECT si.state_instance_name FROM state_instance si WHERE s.state_instance_key = si.state_instance_key) \n");
        _sql.append("        ELSE s.state_instance_name \n");
        _sql.append("    END) AS state_instance_name, \n");
        _sql.append("    s.executed_at, \n");
        _sql.append("    s.executed_by_user_key, \n");
        // The executor's name and id are looked up within the same company. A missing user gives
        // NULL.
        _sql.append("    (SELECT t.user_name FROM tm_user t WHERE s.executed_by_user_key = t.user_key AND s.company_key = t.company_key) AS executed_by_user_name, \n");
        _sql.append("    (SELECT t.user_id FROM tm_user t WHERE s.executed_by_user_key = t.user_key AND s.company_key = t.company_key) AS executed_by_user_id, \n");
        _sql.append("    s.state_transition_instance_key, \n");
        // Uses the same fallback as the state name, reading state_transition_instance.action.
        _sql.append("    (CASE \n");
        _sql.append("        WHEN s.state_transition_instance_name= '' OR s.state_transition_instance_name IS NULL \n");
        _sql.append("        THEN (SELECT sti.action FROM state_transition_instance sti WHERE s.state_transition_instance_key = sti.state_transition_instance_key) \n");
        _sql.append("        ELSE s.state_transition_instance_name \n");
        _sql.append("    END) AS state_transition_instance_name, \n");
        _sql.append("    s.memo, \n");
        _sql.append("    s.org_key, \n");
        // The organization name is restricted to o.type = 0.
        _sql.append("    (SELECT o.org_name FROM organization o WHERE s.org_key = o.org_obj_key AND s.company_key = o.company_key AND o.type = " + 0 + ") AS org_name, \n");
        _sql.append("    s.counter_sign_info, \n");
        _sql.append("    s.signature_file_name, \n");
        _sql.append("    s.record_type, \n");
        _sql.append("    s.origin_executed_log, \n");
        _sql.append("    s.annotation_file_name \n");
        _sql.append(" FROM signature_record s \n");
        _sql.append(" WHERE s.issue_obj_key = :issueObjKey \n");
        _sql.append(" AND s.company_key = :companyKey \n");
        // This order decides the result shape. The LinkedHashMap grouping keeps groups in
        // ascending process_instance_key order, and each group's records stay sorted by
        // executed_at.
        _sql.append(" ORDER BY s.process_instance_key ASC, s.executed_at ASC");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("issueObjKey", issueObjKey);
        parameters.addValue("companyKey", companyKey);
        List<SignatureRecord> signatureRecords = getNamedParameterJdbcTemplate().query(_sql.toString(), parameters, BeanPropertyRowMapper.newInstance(SignatureRecord.class));

        // processInstanceKey로 grouping
        return signatureRecords.stream().collect(Collectors.groupingBy(SignatureRecord::getProcessInstanceKey, LinkedHashMap::new, Collectors.toList()));
    }

	@Override
	public Map<Integer, List<SignatureRecord>> getSignatureRecordsForTest(final int issueObjKey, final int companyKey) {
		// Returns the stored column values only. There is no fallback for empty names, no user or
		// organization names, and no annotation_file_name. Grouping and ordering match
		// getSignatureRecords.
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
