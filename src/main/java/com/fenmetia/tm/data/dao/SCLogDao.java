/*
 * Reads and writes log rows in sc_log and their attachment rows in sc_log_attachment through the
 * named-parameter JDBC template inherited from DaoBase. The three list loaders run one shared
 * SELECT that joins each log to its attachments and to its creating user; they differ only in
 * their WHERE filter and sort order. Each insert writes one row per call, with every key supplied
 * by the caller. createSCLog stamps created_at with the database clock via now(), which is the one
 * expression the subclasses replace.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.SCLog;
import com.fenmetia.tm.data.SCLogAttachment;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class SCLogDao extends DaoBase implements SCLogDaoIF
{
	/**
	 * Returns the logs of one draft of a project, highest process_instance_key first and newest
	 * first within each; with instance keys 7 and 5, all rows of 7 come before those of 5. Returns
	 * an empty list, not null, when nothing matches.
	 */
	@Override
	public List<SCLog> loadSCLogsByScheduleDraft(int projObjKey, int draftKey)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT s.draft_key, \n");
		_sql.append("     s.process_instance_key, \n");
		_sql.append("     s.created_at, \n");
		_sql.append("     s.created_by, \n");
		// Aliased so the creator's name and id come out as createdByName and createdById, separate
		// from the log's own created_by key.
		_sql.append("     u.user_name AS createdByName, \n");
		_sql.append("     u.user_id AS createdById, \n");
		_sql.append("     s.sc_log_type, \n");
		_sql.append("     s.log_short_data, \n");
		_sql.append("     s.log_long_data, \n");
		_sql.append("     a.attach_obj_key, \n");
		_sql.append("     a.attach_summary AS summary, \n");
		_sql.append("     a.app_long_data, \n");
		_sql.append("     a.app_short_data \n");
		_sql.append(" FROM sc_log  s \n");
		// The outer join keeps logs that have no attachments and gives them null attachment
		// columns. A log with three attachments yields three rows that repeat the log columns, so
		// the list holds one SCLog per attachment, not one per log.
		_sql.append(" LEFT OUTER JOIN sc_log_attachment a ON (\n");
		// An attachment is found only if it was written with the log's company_key and with the
		// log's sc_log_key as its parent_obj_key.
		_sql.append("   a.company_key = s.company_key AND \n");
		_sql.append("   a.parent_obj_key = s.sc_log_key) \n");
		// A created_by with no tm_user row still returns the log, with null createdByName and
		// createdById.
		_sql.append(" LEFT JOIN tm_user u ON u.user_key=s.created_by \n");
		_sql.append(" WHERE s.proj_obj_key = :projObjKey \n");
		_sql.append("   AND s.draft_key = :draftKey \n");
		_sql.append(" ORDER BY s.process_instance_key DESC, s.created_at DESC");

		return getNamedParameterJdbcTemplate().query( _sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey)
				.addValue("draftKey", draftKey),
				BeanPropertyRowMapper.newInstance(SCLog.class));
	}

	/**
	 * Uses the same columns, joins and order as the draft loader but spans every draft, so rows of
	 * different drafts under one process instance interleave by created_at.
	 */
	@Override
	public List<SCLog> loadSCLogsByProjectObjKey(int projObjKey)
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT s.draft_key, \n");
		sql.append("     s.process_instance_key, \n");
		sql.append("     s.created_at, \n");
		sql.append("     s.created_by, \n");
		sql.append("     u.user_name AS createdByName, \n");
		sql.append("     u.user_id AS createdById, \n");
		sql.append("     s.sc_log_type, \n");
		sql.append("     s.log_short_data, \n");
		sql.append("     s.log_long_data, \n");
		sql.append("     a.attach_obj_key, \n");
		sql.append("     a.attach_summary AS summary, \n");
		sql.append("     a.app_long_data, \n");
		sql.append("     a.app_short_data \n");
		sql.append(" FROM sc_log  s \n");
		sql.append(" LEFT OUTER JOIN sc_log_attachment a ON (\n");
		sql.append("   a.company_key = s.company_key AND \n");
		sql.append("   a.parent_obj_key = s.sc_log_key) \n");
		sql.append(" LEFT JOIN tm_user u ON u.user_key=s.created_by \n");
		sql.append(" WHERE s.proj_obj_key = :projObjKey \n");
		sql.append(" ORDER BY s.process_instance_key DESC, s.created_at DESC");

		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey);

		return getNamedParameterJdbcTemplate().query( sql.toString(), params,
				BeanPropertyRowMapper.newInstance(SCLog.class));
	}

	/**
	 * Sorted by draft_key descending, then created_at descending: with drafts 3 and 2, all rows of
	 * draft 3 come first, newest first.
	 */
	@Override
	public List<SCLog> loadSCLogsByProcessInstance(int projObjKey, int processInstanceKey)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT s.draft_key, \n");
		_sql.append("     s.process_instance_key, \n");
		_sql.append("     s.created_at, \n");
		_sql.append("     s.created_by, \n");
		_sql.append("     u.user_name AS createdByName, \n");
		_sql.append("     u.user_id AS createdById, \n");
		_sql.append("     s.sc_log_type, \n");
		_sql.append("     s.log_short_data, \n");
		_sql.append("     s.log_long_data, \n");
		_sql.append("     a.attach_obj_key, \n");
		_sql.append("     a.attach_summary AS summary, \n");
		_sql.append("     a.app_long_data, \n");
		_sql.append("     a.app_short_data \n");
		_sql.append(" FROM sc_log  s \n");
		_sql.append(" LEFT OUTER JOIN sc_log_attachment a ON (\n");
		_sql.append("     a.company_key = s.company_key AND \n");
		_sql.append("     a.parent_obj_key = s.sc_log_key) \n");
		_sql.append(" LEFT JOIN tm_user u ON u.user_key=s.created_by \n");
		_sql.append(" WHERE s.proj_obj_key = :projObjKey \n");
		_sql.append(" AND s.process_instance_key = :processInstanceKey \n");
		_sql.append(" ORDER BY s.draft_key DESC, s.created_at DESC");

		return getNamedParameterJdbcTemplate().query(
				_sql.toString(), new MapSqlParameterSource("projObjKey", projObjKey)
					.addValue("processInstanceKey", processInstanceKey),
				BeanPropertyRowMapper.newInstance(SCLog.class));
	}


	/**
	 * Looks up one attachment by its key alone and also returns file_size, which the list queries
	 * leave out. queryForObject throws EmptyResultDataAccessException when no row matches and
	 * IncorrectResultSizeDataAccessException when more than one does, so a missing key surfaces as
	 * an exception, not null.
	 */
	@Override
	public SCLogAttachment loadSCLogAttachment(int attachObjKey)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT attach_obj_key, \n");
		_sql.append("     file_size, \n");
		_sql.append("     attach_summary AS summary, \n");
		_sql.append("     app_long_data, \n");
		_sql.append("     app_short_data \n");
		_sql.append(" FROM sc_log_attachment \n");
		_sql.append(" WHERE attach_obj_key = :attachObjKey");

		return (SCLogAttachment)getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("attachObjKey", attachObjKey),
				BeanPropertyRowMapper.newInstance(SCLogAttachment.class));
	}


	/**
	 * Inserts one log under the caller's scLogKey; the method neither generates nor checks that
	 * key.
	 */
	@Override
	public void createSCLog(int companyKey, int projObjKey, int draftKey,
			int processInstanceKey, int scLogKey, int createdBy, String scLogType,
			String logShortData, String logLongData)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" INSERT INTO sc_log(\n");
		_sql.append("     sc_log_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     draft_key, \n");
		_sql.append("     process_instance_key, \n");
		_sql.append("     created_at, \n");
		_sql.append("     created_by, \n");
		_sql.append("     sc_log_type, \n");
		_sql.append("     log_short_data, \n");
		_sql.append("     log_long_data) \n");
		_sql.append(" VALUES( \n");
		_sql.append("     :scLogKey, \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :projObjKey, \n");
		_sql.append("     :draftKey, \n");
		_sql.append("     :processInstanceKey, \n");
		// created_at comes from the database clock at insert time, not from the application.
		_sql.append("     now(), \n");
		_sql.append("     :createdBy, \n");
		_sql.append("     :scLogType, \n");
		_sql.append("     :logShortData, \n");
		_sql.append("     :logLongData \n");
		_sql.append(" )");

		// Parameters bind by name, so the addValue order need not follow the column list; a null
		// string is bound as SQL NULL.
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
			.addValue("projObjKey", projObjKey)
			.addValue("draftKey", draftKey)
			.addValue("processInstanceKey", processInstanceKey)
			.addValue("scLogKey", scLogKey)
			.addValue("createdBy", createdBy)
			.addValue("scLogType", scLogType)
			.addValue("logShortData", logShortData)
			.addValue("logLongData", logLongData);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * For the log loaders to return this attachment, parentObjKey must equal the owning log's
	 * sc_log_key and companyKey must equal its company_key. rootObjKey is stored, but none of the
	 * queries here read it.
	 */
	@Override
	public void createSCLogAttachment(int companyKey, int rootObjKey, int attachObjKey, int	parentObjKey,
			int file_size, String summary, String appLongData, String appShortData)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" INSERT INTO sc_log_attachment(\n");
		_sql.append("     company_key, \n");
		_sql.append("     root_obj_key, \n");
		_sql.append("     attach_obj_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     file_size, \n");
		_sql.append("     attach_summary, \n");
		_sql.append("     app_long_data, \n");
		_sql.append("     app_short_data \n");
		_sql.append(" ) \n");
		_sql.append(" VALUES( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :rootObjKey, \n");
		_sql.append("     :attachObjKey, \n");
		_sql.append("     :parentObjKey, \n");
		// :file_size must match the addValue key below exactly; a mismatch makes the template fail
		// for a missing parameter value.
		_sql.append("     :file_size, \n");
		_sql.append("     :summary, \n");
		_sql.append("     :appLongData, \n");
		_sql.append("     :appShortData)");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
			.addValue("rootObjKey", rootObjKey)
			.addValue("attachObjKey", attachObjKey)
			.addValue("parentObjKey", parentObjKey)
			.addValue("file_size", file_size)
			.addValue("summary", summary)
			.addValue("appLongData", appLongData)
			.addValue("appShortData", appShortData);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
