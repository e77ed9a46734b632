package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import com.google.common.base.CaseFormat;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Data access for issue types, issue states, show settings, related-issue auto-fill settings and
 * leave records. Queries go through the shared JDBC templates from DaoBase.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

	@Override
	public List<IssueType> getProjIssueTypeByGroup(int companyKey, int projObjKey, int groupKey, boolean isTaskFlowEnabled, String extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT it.* \n");
		_sql.append(" FROM issue_type it  \n");
		_sql.append(" INNER JOIN issue_type_group itg ON itg.company_key = it.company_key \n");
		_sql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = it.issue_type_key \n");
		_sql.append(" INNER JOIN proj_mars_enabled pme ON pme.issue_type_key = it.issue_type_key AND pme.company_key = it.company_key \n");
		_sql.append(" WHERE pme.proj_obj_key= :projObjKey \n");
		_sql.append(" AND pme.company_key= :companyKey \n");
		_sql.append(" AND itg.issue_type_group_key= :groupKey \n");

		// Without task flow, only issue types with processing_mode 'S' are listed.
		if (!isTaskFlowEnabled)
			_sql.append(" AND it.processing_mode='S' \n");

		// extraWhere is appended as-is after the fixed conditions and before ORDER BY, so it must
		// begin with its own connector such as AND. Null adds nothing.
		if (extraWhere != null)
			_sql.append(" ").append(extraWhere).append(" \n");

		_sql.append(" ORDER BY it.issue_type_key \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("groupKey", groupKey);

		List<IssueType> issueTypeList = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueType.class));
		return issueTypeList;
	}


	@Override
	public void insertIsShowTask(int companyKey, int projObjKey, int issueTypeKey, String isShowTask, int taskKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO proj_task_show_setting( \n");
		_sql.append("     company_key, \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     task_obj_key, \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     is_show_task \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :projObjKey, \n");
		_sql.append("     :taskKey, \n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     :isShowTask \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("taskKey", taskKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("isShowTask", isShowTask);

		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}


	@Override
	public List<ProjIssueType> getSeqOrderByIssueTypeListInProj(int companyKey, int projObjKey, List<Integer> issueTypeKeyList) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT p.* \n");
		_sql.append(" FROM proj_mars_enabled p  \n");
		_sql.append(" INNER JOIN issue_type it ON it.issue_type_key = p.issue_type_key  \n");
		// The list is expanded into one bind placeholder per element.
		_sql.append(" WHERE p.issue_type_key IN (:issueTypeKeyList)  \n");
		_sql.append(" AND p.company_key=:companyKey \n");
		_sql.append(" AND p.proj_obj_key=:projObjKey \n");
		// issue_type_key is the last sort key, which gives a fixed order when sequence and coding
		// numbers tie.
		_sql.append(" ORDER BY p.issue_type_seq_no ASC, it.issue_type_coding_no ASC, it.issue_type_key ASC \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("issueTypeKeyList", issueTypeKeyList);

		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(ProjIssueType.class));
	}


	@Override
	public int getProjIssueTypeCountOfShowSetting(int companyKey, int projObjKey, int issueTypeKey, String isShowTask, int taskKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COUNT(ptss.issue_type_key) \n");
		_sql.append(" FROM proj_task_show_setting ptss \n");
		_sql.append(" WHERE ptss.company_key = :companyKey   \n");
		_sql.append("     AND ptss.proj_obj_key= :projObjKey \n");
		_sql.append("     AND ptss.task_obj_key= :taskKey   \n");
		_sql.append("     AND ptss.issue_type_key = :issueTypeKey \n");
		_sql.append("     AND ptss.is_show_task = :isShowTask \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("taskKey", taskKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("isShowTask", isShowTask);

		// COUNT always yields exactly one row, so queryForObject never sees an empty result here.
		return (Integer) this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
	}


	@Override
	public List<Issue> getProjIssueByIssueTypeKey(int companyKey, int projObjKey, int taskObjKey, int issueTypeKey, String extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT i.issue_obj_key, i.last_modified_at, i.plan_finish, i.issue_state_key, i.is_archived_flag \n");
		_sql.append(" FROM issue i \n");
		_sql.append(" WHERE i.is_archived_flag='N'      \n");
		_sql.append("     AND i.company_key = :companyKey   \n");
		_sql.append("     AND i.root_obj_key = :projObjKey \n");
		_sql.append("     AND i.parent_obj_key = :taskObjKey   \n");
		_sql.append("     AND i.issue_type = :issueTypeKey \n");
		// extraWhere must come before the ORDER BY line, because appending it after ORDER BY would
		// put conditions inside the sort clause.
		if (extraWhere != null)
			_sql.append(" ").append(extraWhere).append(" \n");
		_sql.append("     ORDER BY i.last_modified_at DESC \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("taskObjKey", taskObjKey)
				.addValue("issueTypeKey", issueTypeKey);

		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(Issue.class));

	}


	@Override
	public List<IssueStateDef> loadIssueStateDefsOrderByDefine(int issueTypeKey, String extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT issue_type_key, \n");
		_sql.append("     state_key, \n");
		_sql.append("     state_name, \n");
		_sql.append("     description, \n");
		_sql.append("     is_finish_state_flag, \n");
		_sql.append("     is_terminate_state_flag, \n");
		_sql.append("     is_archived_flag \n");
		_sql.append(" FROM issue_state_def \n");
		_sql.append(" WHERE issue_type_key = :issueTypeKey \n");
		_sql.append("     AND is_archived_flag = 'N' \n");
		// extraWhere is added after the archived filter. This query has no ORDER BY, so rows come
		// back in whatever order the database gives.
		if (extraWhere != null)
			_sql.append(" ").append(extraWhere).append(" \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("issueTypeKey", issueTypeKey);

		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueStateDef.class));
	}


	@Override
	public int getProjIssueTypeCountOfStatusKey(int companyKey, int projObjKey, int taskKey, int issueTypeKey, int stateKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COUNT(isd.issue_type_key) \n");
		_sql.append(" FROM issue_state_def isd \n");
		// An issue counts only when its type, company and current state match a non-archived state
		// definition.
		_sql.append(" INNER JOIN issue i ON i.issue_type= isd.issue_type_key AND i.company_key = isd.company_key AND i.issue_state_key=isd.state_key \n");
		_sql.append(" WHERE isd.is_archived_flag = 'N'   \n");
		_sql.append("     AND i.is_archived_flag = 'N' \n");
		_sql.append("     AND i.company_key= :companyKey \n");
		_sql.append("     AND i.root_obj_key= :projObjKey \n");
		_sql.append("     AND i.parent_obj_key= :taskKey   \n");
		_sql.append("     AND i.issue_type = :issueTypeKey \n");
		_sql.append("     AND i.issue_state_key = :stateKey \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("taskKey", taskKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("stateKey", stateKey);

		return (Integer) this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
	}


	@Override
	public int getIssueStateDefCount(int issueStateKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COUNT(isd.issue_type_key) \n");
		_sql.append(" FROM issue_state_def isd \n");
		// This count covers every issue type and company, and includes archived definitions.
		_sql.append(" WHERE isd.state_key = :issueStateKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("issueStateKey", issueStateKey);

		return (Integer) this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
	}


	protected List<Map<String, Integer>> getRelatedIssueAutoFilledFields(String where) {
		// The where text is appended after a newline and must start with its own WHERE keyword.
		String sql = "SELECT * FROM related_issue_autofilled\n" + where;
		List<String> fields = List.of("issue_type_from", "issue_type_to", "uda_ref_no_from", "uda_ref_no_to");

		// Each row is returned keyed by the camel-case form of its column name
		return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).query(sql, (rs, rowNum) -> {
			Map<String, Integer> row = new HashMap<>();

			for (String f : fields) {
				// The key "uda_ref_no_from" becomes "udaRefNoFrom", the same keys the save method
				// reads. getInt returns 0 for a SQL NULL column.
				row.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, f), rs.getInt(f));
			}

			return row;
		});
	}


	@Override
	public List<Map<String, Integer>> getRelatedIssueAutoFilledFields(int companyKey, int issueTypeKeyFrom, int issueTypeKeyTo) {
		String where = "WHERE company_key = " + companyKey + " AND issue_type_from = " + issueTypeKeyFrom + " AND issue_type_to = " + issueTypeKeyTo;
		return getRelatedIssueAutoFilledFields(where);
	}


	@Override
	public List<Map<String, Integer>> getRelatedIssueAutoFilledFieldsTo(int companyKey, int issueTypeKeyTo) {
		String where = "WHERE company_key = " + companyKey + " AND issue_type_to = " + issueTypeKeyTo;
		return getRelatedIssueAutoFilledFields(where);
	}


	@Override
	public void saveRelatedIssueAutoFilledFields(int companyKey, int issueTypeKeyFrom, int issueTypeKeyTo, List<Map<String, Integer>> autoFilledFields) {
		// Replace the existing settings of this issue type pair with the given rows
		String sql = "DELETE FROM related_issue_autofilled\n" +
				"WHERE company_key = :companyKey AND issue_type_from = :issueTypeKeyFrom AND issue_type_to = :issueTypeKeyTo";

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("issueTypeKeyFrom", issueTypeKeyFrom)
				.addValue("issueTypeKeyTo", issueTypeKeyTo);

		Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(sql, params);

		// This positional insert relies on the table's column order matching the fields list
		// below: company key, from type, to type, from ref no, to ref no.
		sql = "INSERT INTO related_issue_autofilled VALUES(?, ?, ?, ?, ?)";

		// This writes the pair keys into the caller's maps, so the maps must be mutable, and
		// callers see the added entries afterwards.
		autoFilledFields.forEach(row -> {
			row.put("companyKey", companyKey);
			row.put("issueTypeFrom", issueTypeKeyFrom);
			row.put("issueTypeTo", issueTypeKeyTo);
		});

		List<String> fields = List.of("companyKey", "issueTypeFrom", "issueTypeTo", "udaRefNoFrom", "udaRefNoTo");

		this.getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				for (int k = 0; k < fields.size(); k++) {
					// Each row needs Integer values for udaRefNoFrom and udaRefNoTo. A missing key
					// gives null, and unboxing it for setInt throws NullPointerException.
					ps.setInt(k + 1, autoFilledFields.get(i).get(fields.get(k)));
				}
			}

			@Override
			public int getBatchSize() {
				return autoFilledFields.size();
			}
		});
	}


	@Override
	public int deleteAutoFilledSetting(int companyKey, int issueTypeKey, int refNo) {
		String sql = "DELETE FROM related_issue_autofilled\n" +
				"WHERE company_key = :companyKey AND (\n" +
				"(issue_type_from = :issueTypeKey AND uda_ref_no_from = :refNo) OR \n" +
				"(issue_type_to = :issueTypeKey AND uda_ref_no_to = :refNo))";

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("refNo", refNo);

		// Removes a setting where the field appears on either side, from or to. Returns the number
		// of rows removed.
		return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(sql, params);
	}


	@Override
	public int setIssueOriginator(int issueObjKey, int originatorKey, int originatorType) {
		String sql = "UPDATE issue SET originator_key = :originatorKey, originator_type = :originatorType\n"
				+ "WHERE issue_obj_key = :issueObjKey";

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("issueObjKey", issueObjKey)
				.addValue("originatorKey", originatorKey)
				.addValue("originatorType", originatorType);

		// Returns the number of rows updated, which is 0 when no issue has that key.
		return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(sql, params);
	}


	@Override
	public Optional<Issue> findIssueWithProcessInstance(int companyKey, int processInstanceKey) {
		String sql = generateIssueSQL() + "WHERE isu.company_key = :companyKey AND isu.process_instance_key = :processInstanceKey";
		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("processInstanceKey", processInstanceKey);

		return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
				.query(sql, params, new IssueRowMapper())
				.stream()
				.peek(i -> {
					// Every issue returned by this lookup is reported with task flow enabled.
					// Document delivery issues are also reported as belonging to a project that is
					// not archived.
					i.setIsTaskFlowEnabledFlag("Y");
					if (i.isDocDeliveryIssue())
						i.setIsProjArchivedFlag("N");
				})
				.findAny();
	}


	@Override
	public List<Issue> findAllIssueWithOriginator(int companyKey, int originatorKey, int originatorType) {
		String sql = generateIssueSQL() + "WHERE isu.company_key = :companyKey AND isu.originator_key = :originatorKey AND isu.originator_type = :originatorType";
		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("originatorKey", originatorKey)
				.addValue("originatorType", originatorType);

		return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
				.query(sql, params, new IssueRowMapper());
	}


	@Override
	public Issue getLeaveRecordIssueOfYear(int companyKey, String year, int leaveRecordIssueType, int wsaKey, int masterKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateIssueSQL());
		_sql.append(" LEFT JOIN leave_manage_issue_type lmit ON (lmit.leave_record_issue_type= isu.issue_type AND lmit.wsa_obj_key= isu.root_obj_key AND lmit.company_key = isu.company_key) \n");
		_sql.append(" WHERE isu.company_key = :companyKey \n");
		_sql.append(" AND isu.issue_type = :leaveRecordIssueType \n");
		_sql.append(" AND isu.root_obj_key = :wsaKey \n");
		_sql.append(" AND isu.uda0 = :year \n");
		_sql.append(" AND isu.parent_obj_key = :masterKey \n");
		_sql.append(" AND isu.is_archived_flag = 'N' \n");
		// LIMIT 1 keeps queryForObject from failing when several open records match. The record
		// kept is the one with the smallest uda0, then the smallest issue_obj_key.
		_sql.append("     ORDER BY isu.uda0, isu.issue_obj_key ASC LIMIT 1 \n");
		try {
			// uda0 is compared for equality with the year wrapped in commas, so a year "Y" is
			// bound as ",Y,". The stored value must carry those commas too. If nothing matches,
			// the exception below turns the empty result into null.
			return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("year", "," + year + ",").addValue("wsaKey", wsaKey).addValue("leaveRecordIssueType", leaveRecordIssueType).addValue("masterKey", masterKey), new IssueRowMapper());
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}


	@Override
	public void updateCanUseHolidayForLeaveManage(Map<String, Float> holidayMap, int companyKey, int updateRecordIssueKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE issue SET");
		sql.append(" uda3=:specialHolidayCanUse, \n");
		sql.append(" uda2=:specialHolidayUsed, \n");
		sql.append(" uda6=:sickHolidayCanUse, \n");
		sql.append(" uda5=:sickHolidayUsed, \n");
		sql.append(" uda9=:personalHolidayCanUse, \n");
		sql.append(" uda8=:personalHolidayUsed \n");
		sql.append(" WHERE issue_obj_key = :updateRecordIssueKey \n");
		sql.append("     AND company_key = :companyKey");

		// Map.get returns null for an absent key, so a missing entry sets that uda column to NULL.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("updateRecordIssueKey", updateRecordIssueKey)
				.addValue("companyKey", companyKey)
				.addValue("specialHolidayCanUse", holidayMap.get("specialHolidayCanUse"))
				.addValue("specialHolidayUsed", holidayMap.get("specialHolidayUsed"))
				.addValue("sickHolidayCanUse", holidayMap.get("sickHolidayCanUse"))
				.addValue("sickHolidayUsed", holidayMap.get("sickHolidayUsed"))
				.addValue("personalHolidayCanUse", holidayMap.get("personalHolidayCanUse"))
				.addValue("personalHolidayUsed", holidayMap.get("personalHolidayUsed"));

		this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}


	@Override
	public Issue getLeaveRecordIssueInSettlement(int companyKey, int leaveRecordIssueType, String leaveEndDate, int wsaKey, int masterKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateIssueSQL());
		_sql.append(" LEFT JOIN leave_manage_issue_type lmit ON (lmit.leave_record_issue_type= isu.issue_type AND lmit.wsa_obj_key= isu.root_obj_key AND lmit.company_key = isu.company_key) \n");
		_sql.append(" WHERE isu.company_key = :companyKey \n");
		_sql.append(" AND isu.issue_type = :leaveRecordIssueType \n");
		// leaveEndDate is bound as a string, so this comparison follows the column's string
		// ordering.
		_sql.append(" AND isu.uda10 >= :leaveEndDate \n");
		_sql.append(" AND isu.root_obj_key = :wsaKey \n");
		_sql.append(" AND isu.parent_obj_key = :masterKey \n");
		_sql.append(" AND isu.is_archived_flag = 'N' \n");
		_sql.append("     ORDER BY isu.uda0, isu.issue_obj_key ASC LIMIT 1 \n");
		try {
			return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("leaveRecordIssueType", leaveRecordIssueType).addValue("leaveEndDate", leaveEndDate).addValue("wsaKey", wsaKey).addValue("masterKey", masterKey), new IssueRowMapper());
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}


	@Override
	public boolean isLeaveRecordIssueInSettlementHasOverInSettlement(int companyKey, int wsaKey, int leaveRecordIssueType, String leaveStartDate, String leaveEndDate, int masterKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COUNT(isu.issue_obj_key)  \n");
		_sql.append(" FROM issue isu  \n");
		_sql.append(" LEFT JOIN leave_manage_issue_type lmit ON lmit.company_key = isu.company_key AND lmit.leave_record_issue_type=isu.issue_type AND isu.root_obj_key=lmit.wsa_obj_key  \n");
		_sql.append(" WHERE isu.company_key = :companyKey      \n");
		_sql.append("     AND isu.root_obj_key = :wsaKey   \n");
		_sql.append("     AND isu.issue_type= :leaveRecordIssueType \n");
		_sql.append("     AND isu.uda10 >= :leaveStartDate \n");
		_sql.append("     AND isu.uda10 <= :leaveEndDate \n");
		_sql.append(" AND isu.parent_obj_key = :masterKey \n");

		// COUNT never returns null, so unboxing into int cannot fail.
		int resultCount = this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("wsaKey", wsaKey).addValue("leaveRecordIssueType", leaveRecordIssueType).addValue("leaveStartDate", leaveStartDate).addValue("leaveEndDate", leaveEndDate).addValue("masterKey", masterKey), Integer.class);
		if (resultCount > 0)
			return true;
		return false;
	}

}
